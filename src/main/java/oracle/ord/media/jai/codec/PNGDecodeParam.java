package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;

/**
 * Decoding parameters for PNG images. No parameters are currently defined.
 */
public class PNGDecodeParam implements ImageDecodeParam
{
  /**
   * PNGCodec casts decode parameters to this type.
   */
  public PNGDecodeParam()
  {
  }
}
