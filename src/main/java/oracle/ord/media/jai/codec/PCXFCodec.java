package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.OutputStream;

/**
 * A subclass of <code>ImageCodec</code> that handles the PCX format, for reading only: it creates
 * <code>PCXFImageDecoder</code>; CvtCommand refuses PCX as an output format.
 */
public final class PCXFCodec extends ImageCodec
{
  public PCXFCodec() {}

  /** No image: PCX is read only. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // This always returns false, so this codec is never chosen for writing.
    return false;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new PCXFImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    // There is no PCX encoder.
    return null;
  }

  public String getFormatName()
  {
    return "pcx";
  }

  public int getNumHeaderBytes()
  {
    // Four bytes cover the manufacturer, version, encoding and bits per pixel.
    return 4;
  }

  /** 0x0A, a version (0, 2, 3, 4 or 5), encoding 0 or 1, and 1, 2, 4 or 8 bits a pixel. */
  public boolean isFormatRecognized(byte[] header)
  {
    // Bytes are signed, so a high byte such as 0x85 reads as -123 and fails the range checks.
    int version = header[1];
    int bits = header[3];
    // Version 1 is refused, as is any encoding other than 0 or 1.
    return header[0] == 0x0A && (version == 0 || (version >= 2 && version <= 5))
           && (header[2] == 0 || header[2] == 1)
           && (bits == 1 || bits == 2 || bits == 4 || bits == 8);
  }
}
