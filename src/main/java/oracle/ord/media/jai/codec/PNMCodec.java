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
 * A subclass of <code>ImageCodec</code> that handles the portable anymap format (PNM): it writes a
 * bitmap, graymap or pixmap as the image's content asks (see <code>PNMImageEncoder</code>) and
 * decodes any of them. Every anymap file is a PBM, PGM or PPM file, which those codecs
 * recognise; this codec recognises no stream itself, since Codecs registers it before PPMCodec and
 * the first codec that recognises a stream decodes it, so every PPM file would read as PNM.
 */
public final class PNMCodec extends ImageCodec
{
  public PNMCodec() {}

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
    return new PNMImageEncoder(dst, param, PNMEncodeParam.VARIANT_PNM);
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
    return "pnm";
  }

  public int getNumHeaderBytes()
  {
    return 3;
  }

  /** Claims no stream: see the class comment. */
  public boolean isFormatRecognized(byte[] header)
  {
    return false;
  }
}
