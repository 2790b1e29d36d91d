package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for PICT images: the compression (1 PackBits, 2 JPEG; 0 when not set) and
 * the JPEG quality word (MAXINTEGRITY, LOWCOMP, MEDCOMP, HIGHCOMP or MAXCOMPRATIO; null when not
 * set).
 */
public class PICTEncodeParam implements ImageEncodeParam
{
  /**
   * 0 means that no compression was chosen.
   */
  private int compression = 0;
  /**
   * null means that no quality word was chosen.
   */
  private String compressionQuality = null;

  public PICTEncodeParam()
  {
  }

  /**
   * The value is stored as given; no range is checked here.
   */
  public void setCompression(int compression)
  {
    this.compression = compression;
  }

  public int getCompression()
  {
    return compression;
  }

  public void setCompressionQuality(String compressionQuality)
  {
    this.compressionQuality = compressionQuality;
  }

  public String getCompressionQuality()
  {
    return compressionQuality;
  }
}
