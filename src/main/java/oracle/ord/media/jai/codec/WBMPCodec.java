package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A subclass of <code>ImageCodec</code> that handles the wireless bitmap (WBMP, type 0) format:
 * it creates <code>WBMPImageDecoder</code> and <code>WBMPImageEncoder</code>, which hand the work
 * on to the JDK's ImageIO. A WBMP file has no signature, so a stream is recognised when its header
 * reads as type 0 and its length is exactly that of the pixels the header announces.
 */
public final class WBMPCodec extends ImageCodec
{
  public WBMPCodec() {}

  /** Only 1-bit images of one band can be written. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    SampleModel sm = im.getSampleModel();
    // The parameter is not looked at.
    return sm instanceof MultiPixelPackedSampleModel && sm.getNumBands() == 1
           && sm.getSampleSize(0) == 1;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new WBMPImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new WBMPImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "wbmp";
  }

  public int getNumHeaderBytes()
  {
    // No fixed header is used, because recognition reads the stream itself.
    return 0;
  }

  public boolean isFormatRecognized(SeekableStream src) throws IOException
  {
    // Type 0 is followed by a fixed header byte that must also be 0.
    if (readMultiByteInteger(src) != 0 || src.read() != 0)
      return false;
    long width = readMultiByteInteger(src);
    long height = readMultiByteInteger(src);
    if (width <= 0 || height <= 0)
      return false;
    // Counts every remaining byte to the end of the stream.
    long length = 0;
    byte[] buf = new byte[4096];
    for (int n; (n = src.read(buf, 0, buf.length)) > 0; )
      length += n;
    // Rows are padded to whole bytes: width 10 and height 3 need 2 * 3 = 6 bytes; extra or missing
    // bytes fail.
    return length == (width + 7) / 8 * height;
  }

  /** A WBMP number: 7 bits a byte, most significant first, the top bit set on all but the last. */
  private static long readMultiByteInteger(SeekableStream src) throws IOException
  {
    long value = 0;
    // At most 5 bytes (35 bits) are read; longer or cut-off numbers give -1, which fails the
    // checks. 0x81 0x00 gives 128.
    for (int i = 0; i < 5; i++)
    {
      int b = src.read();
      if (b < 0)
        return -1;
      value = (value << 7) | (b & 0x7F);
      if ((b & 0x80) == 0)
        return value;
    }
    return -1;
  }
}
