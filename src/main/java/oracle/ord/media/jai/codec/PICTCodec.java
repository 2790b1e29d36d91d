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
 * Placeholder of the PICT codec ("pict") until issue 8 writes it: it is registered under its
 * format name, recognises no stream and encodes no image.
 */
public final class PICTCodec extends ImageCodec
{
  public PICTCodec() {}

  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    return false;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return null;
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return null;
  }

  public Class getDecodeParamClass()
  {
    return null;
  }

  public Class getEncodeParamClass()
  {
    return null;
  }

  public String getFormatName()
  {
    return "pict";
  }
}
