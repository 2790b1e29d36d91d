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
 * A subclass of <code>ImageCodec</code> that handles the TIFF format: it creates
 * <code>TIFFImageDecoder</code> and <code>TIFFImageEncoder</code>, which hand the work on to the
 * JDK's ImageIO.
 */
public final class TIFFCodec extends ImageCodec
{
  public TIFFCodec() {}

  /** Byte and short samples; the parameters, if any, must be TIFFEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    int transferType = im.getSampleModel().getTransferType();
    if (transferType != DataBuffer.TYPE_BYTE && transferType != DataBuffer.TYPE_USHORT
        && transferType != DataBuffer.TYPE_INT)
      return false;
    // TIFFImageEncoder casts the parameter to TIFFEncodeParam, so other parameter classes are
    // refused here.
    return param == null || param instanceof TIFFEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new TIFFImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new TIFFImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "tiff";
  }

  public int getNumHeaderBytes()
  {
    // Two byte-order bytes, then 42 as a 16-bit number in that order.
    return 4;
  }

  /** "II*\0" (little-endian) or "MM\0*" (big-endian). */
  public boolean isFormatRecognized(byte[] header)
  {
    // 42 is 0x2A: little-endian files hold 2A 00 and big-endian files hold 00 2A.
    return (header[0] == 'I' && header[1] == 'I' && header[2] == 42 && header[3] == 0)
           || (header[0] == 'M' && header[1] == 'M' && header[2] == 0 && header[3] == 42);
  }
}
