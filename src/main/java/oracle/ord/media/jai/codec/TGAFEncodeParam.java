package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for Targa images: whether the pixels are run-length (TARGARLE) compressed; not by default.
 */
public class TGAFEncodeParam implements ImageEncodeParam
{
  /**
   * Uncompressed writes types 1 to 3; compressed adds the run-length bit, giving 9 to 11.
   */
  private boolean compressed = false;

  public TGAFEncodeParam()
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
