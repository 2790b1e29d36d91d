package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for BMP images: run-length compression (BI_RLE8 or BI_RLE4, by the
 * image's bit depth) and top-down row order. By default neither is used.
 */
public class BMPEncodeParam implements ImageEncodeParam
{
  /**
   * A new object gives uncompressed rows stored bottom-up.
   */
  private boolean compressed = false;
  private boolean topDown = false;

  public BMPEncodeParam()
  {
  }

  /**
   * The encoder picks BI_RLE4 or BI_RLE8 from the bit depth.
   */
  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }

  public boolean isCompressed()
  {
    return compressed;
  }

  public void setTopDown(boolean topDown)
  {
    this.topDown = topDown;
  }

  public boolean isTopDown()
  {
    return topDown;
  }
}
