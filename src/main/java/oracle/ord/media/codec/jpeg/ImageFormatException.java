package oracle.ord.media.codec.jpeg;

/**
 * Thrown when a JPEG stream or its decode parameters are not in a form the decoder can handle.
 * It is unchecked: the decoder throws it from methods that declare nothing.
 */
public class ImageFormatException extends RuntimeException
{
  /**
   * Message only; read errors are folded into the message text.
   */
  public ImageFormatException(String message)
  {
    super(message);
  }
}
