package oracle.ord.media.codec.jpeg;

import java.io.InputStream;

/**
 * Factory of the JPEG decoder.
 */
public class JPEGCodec
{
  /**
   * Not instantiable; only the static factory is used.
   */
  private JPEGCodec()
  {
  }

  /** Creates a decoder reading the JPEG stream from its current position. */
  public static JPEGImageDecoder createJPEGDecoder(InputStream src)
  {
    return new JPEGImageDecoderImpl(src);
  }
}
