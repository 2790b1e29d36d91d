package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for Sun raster images: whether the pixels are run-length (SUNRLE) compressed; not by default.
 */
public class RASFEncodeParam implements ImageEncodeParam
{
  /**
   * Off unless setCompressed(true) is called.
   */
  private boolean compressed = false;

  public RASFEncodeParam()
  {
  }

  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }

  public boolean isCompressed()
  {
    return compressed;
  }
}
