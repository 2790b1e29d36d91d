package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.OutputStream;

/**
 * A subclass of <code>ImageCodec</code> that handles the JPEG (JFIF) format: decoding goes
 * through <code>JPEGImageDecoder</code> and the database's JPEG decoder, encoding through
 * <code>JPEGImageEncoder</code> and the JDK's ImageIO.
 */
public final class JPEGCodec extends ImageCodec
{
  public JPEGCodec() {}

  /** Byte samples only; the parameters, if any, must be JPEGEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // Byte and int transfer types pass; all others are refused.
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE
        && im.getSampleModel().getTransferType() != DataBuffer.TYPE_INT)
      return false;
    // A null parameter is accepted; the encoder then uses quality 0.75.
    return param == null || param instanceof JPEGEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new JPEGImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new JPEGImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "jpeg";
  }

  public int getNumHeaderBytes()
  {
    // Three bytes cover the SOI marker FF D8 and the first byte of the next marker.
    return 3;
  }

  /** A start of image marker followed by another marker. */
  public boolean isFormatRecognized(byte[] header)
  {
    // The casts are needed because Java bytes are signed: 0xFF as an int is 255, which no byte
    // equals.
    return header[0] == (byte)0xFF && header[1] == (byte)0xD8 && header[2] == (byte)0xFF;
  }
}
