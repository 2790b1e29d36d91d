/*
 * Writes the image as WBMP through ImageIO's wbmp writer after CvtOps.wrapOpImage, with no write
 * parameters or metadata; the encode parameter is not read, and WBMPCodec admits only one-band
 * 1-bit images.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.CvtOps;

/**
 * Writes a 1-bit image as WBMP (type 0) with the JDK's ImageIO.
 */
public class WBMPImageEncoder extends ImageEncoderImpl
{
  public WBMPImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    ImageIOWriter.write(ImageIOWriter.writer("wbmp"), CvtOps.wrapOpImage(im), null, null, output);
  }
}
