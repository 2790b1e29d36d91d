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
 * A subclass of <code>ImageCodec</code> that handles the Sun raster format: it creates
 * <code>RASFImageDecoder</code> and <code>RASFImageEncoder</code>; a <code>RASFEncodeParam</code>
 * chooses run-length (SUNRLE) compression.
 */
public final class RASFCodec extends ImageCodec
{
  public RASFCodec() {}

  /** Byte-sized samples only; the parameter, if any, must be a RASFEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    // Null is accepted; a parameter of any other type refuses the image.
    return param == null || param instanceof RASFEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new RASFImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new RASFImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "ras";
  }

  public int getNumHeaderBytes()
  {
    // Exactly the four magic bytes.
    return 4;
  }

  /** The magic number 0x59a66a95. */
  public boolean isFormatRecognized(byte[] header)
  {
    // The big-endian bytes of RASFImage.MAGIC.
    return header[0] == (byte)0x59 && header[1] == (byte)0xa6 && header[2] == (byte)0x6a
           && header[3] == (byte)0x95;
  }
}
