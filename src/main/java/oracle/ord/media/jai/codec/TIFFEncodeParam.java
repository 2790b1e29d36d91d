package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for TIFF images: the Compression tag value (1 none, 2 CCITT modified
 * Huffman, 3 group 3 fax, 4 group 4 fax, 5 LZW, 7 JPEG, 32773 PackBits, 32946 Deflate), the
 * horizontal differencing predictor, tiled output and the JPEG quality (0 to 1).
 */
public class TIFFEncodeParam implements ImageEncodeParam
{
  /**
   * Codes the encoder does not list, as well as 1, are written uncompressed.
   */
  private int compression = 1;
  /**
   * When set, the encoder adds the Predictor tag with horizontal differencing (2).
   */
  private boolean hDiffPredictor = false;
  /**
   * When set, tiles are squares of up to 256 pixels a side.
   */
  private boolean writeTiled = false;
  /**
   * This is used only with compression 7.
   */
  private float compressionQuality = 0.75F;

  public TIFFEncodeParam()
  {
  }

  public void setCompression(int compression)
  {
    this.compression = compression;
  }

  public int getCompression()
  {
    return compression;
  }

  public void setHDiffPredictor(boolean hDiffPredictor)
  {
    this.hDiffPredictor = hDiffPredictor;
  }

  public boolean getHDiffPredictor()
  {
    return hDiffPredictor;
  }

  public void setWriteTiled(boolean writeTiled)
  {
    this.writeTiled = writeTiled;
  }

  public boolean getWriteTiled()
  {
    return writeTiled;
  }

  public void setCompressionQuality(float compressionQuality)
  {
    this.compressionQuality = compressionQuality;
  }

  public float getCompressionQuality()
  {
    return compressionQuality;
  }
}
