package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.CvtOps;

/**
 * Writes a PNG image (Deflate, not interlaced) with the JDK's ImageIO.
 */
public class PNGImageEncoder extends ImageEncoderImpl
{
  public PNGImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    ImageIOWriter.write(ImageIOWriter.writer("png"), CvtOps.wrapOpImage(im), null, null, output);
  }
}
