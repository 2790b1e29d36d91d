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
 * A subclass of <code>ImageCodec</code> that handles the portable graymap format (PGM, "P2" in text
 * and "P5" in binary): it creates <code>PNMImageDecoder</code> and <code>PNMImageEncoder</code>;
 * a <code>PNMEncodeParam</code> chooses the text (ASCII) or binary (RAW) form.
 */
public final class PGMCodec extends ImageCodec
{
  public PGMCodec() {}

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
    return new PNMImageEncoder(dst, param, PNMEncodeParam.VARIANT_PGM);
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
    return "pgm";
  }

  public int getNumHeaderBytes()
  {
    return 3;
  }

  /** "P2" or "P5" followed by white space. */
  public boolean isFormatRecognized(byte[] header)
  {
    return header[0] == 'P' && (header[1] == '2' || header[1] == '5')
           && Character.isWhitespace((char)header[2]);
  }
}
