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
 * A subclass of <code>ImageCodec</code> that handles the portable pixmap format (PPM, "P3" in text
 * and "P6" in binary): it creates <code>PNMImageDecoder</code> and <code>PNMImageEncoder</code>;
 * a <code>PNMEncodeParam</code> chooses the text (ASCII) or binary (RAW) form.
 */
public final class PPMCodec extends ImageCodec
{
  public PPMCodec() {}

  /** Byte-sized samples only; the parameter, if any, must be a PNMEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    return param == null || param instanceof PNMEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new PNMImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new PNMImageEncoder(dst, param, PNMEncodeParam.VARIANT_PPM);
  }

  public Class getDecodeParamClass()
  {
    return Object.class;
  }

  public Class getEncodeParamClass()
  {
    return PNMEncodeParam.class;
  }

  public String getFormatName()
  {
    return "ppm";
  }

  public int getNumHeaderBytes()
  {
    return 3;
  }

  /** "P3" or "P6" followed by white space. */
  public boolean isFormatRecognized(byte[] header)
  {
    return header[0] == 'P' && (header[1] == '3' || header[1] == '6')
           && Character.isWhitespace((char)header[2]);
  }
}
