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
 * A subclass of <code>ImageCodec</code> that handles the BMP format: it creates
 * <code>BMPImageDecoder</code> and <code>BMPImageEncoder</code>, which hand the work on to the
 * JDK's ImageIO.
 */
public final class BMPCodec extends ImageCodec
{
  public BMPCodec() {}

  /** Byte and short samples only; the parameters, if any, must be BMPEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // Byte, unsigned short and int transfer types pass; any other, such as float, is refused.
    int transferType = im.getSampleModel().getTransferType();
    if (transferType != DataBuffer.TYPE_BYTE && transferType != DataBuffer.TYPE_USHORT
        && transferType != DataBuffer.TYPE_INT)
      return false;
    // A null parameter is accepted; the encoder then uses a default BMPEncodeParam.
    return param == null || param instanceof BMPEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new BMPImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new BMPImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "bmp";
  }

  public int getNumHeaderBytes()
  {
    // Two bytes are enough for the "BM" signature that isFormatRecognized checks.
    return 2;
  }

  /** "BM" starts a BMP file. */
  public boolean isFormatRecognized(byte[] header)
  {
    // The header must hold at least getNumHeaderBytes() bytes.
    return header[0] == 'B' && header[1] == 'M';
  }
}
