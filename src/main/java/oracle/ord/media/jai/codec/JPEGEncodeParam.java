package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for JPEG images: the quality, from 0 (smallest) to 1 (best); 0.75 by
 * default.
 */
public class JPEGEncodeParam implements ImageEncodeParam
{
  private float quality = 0.75F;

  public JPEGEncodeParam()
  {
  }

  /**
   * The value is not range-checked here; ImageIO rejects a quality outside 0 to 1 when writing.
   */
  public void setQuality(float quality)
  {
    this.quality = quality;
  }

  public float getQuality()
  {
    return quality;
  }
}
