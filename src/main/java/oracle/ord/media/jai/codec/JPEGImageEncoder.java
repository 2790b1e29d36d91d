package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import oracle.ord.media.img.CvtOps;
import oracle.ord.media.img.ImgUtils;

/**
 * Writes a JFIF image with the JDK's ImageIO at the quality of the JPEGEncodeParam (0.75 without
 * one). A gray image is written as 8-bit gray, any other as 24-bit colour.
 */
public class JPEGImageEncoder extends ImageEncoderImpl
{
  public JPEGImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    // With no parameter the quality is 0.75; any other parameter type fails this cast.
    JPEGEncodeParam jpegParam = param == null ? new JPEGEncodeParam() : (JPEGEncodeParam)param;
    ImageWriter writer = ImageIOWriter.writer("jpeg");
    ImageWriteParam writeParam = writer.getDefaultWriteParam();
    // ImageIO accepts a compression quality only in explicit mode.
    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    writeParam.setCompressionQuality(jpegParam.getQuality());
    ImageIOWriter.write(writer, toGrayOrRGB(im), writeParam, null, output);
  }

  /** The image as 8-bit gray when its colours are gray, else as 24-bit RGB. */
  static RenderedImage toGrayOrRGB(RenderedImage im)
  {
    ColorModel cm = im.getColorModel();
    if (ImgUtils.colorModelIsGray(cm))
    {
      // Gray that is already 8-bit component data is passed through wrapped, without conversion.
      if (cm instanceof ComponentColorModel && cm.getComponentSize(0) == 8)
        return CvtOps.wrapOpImage(im);
      // Any other gray model, such as 16-bit or a gray palette, becomes 8-bit direct gray.
      return CvtOps.enforceGray(im, 8, PIXINTERP_DIRECT);
    }
    // Every non-gray image becomes 24-bit direct RGB.
    return CvtOps.enforceRGB(im, 24, PIXINTERP_DIRECT);
  }

  /** CvtCommand's code for a direct (not LUT) pixel interpretation. */
  private static final int PIXINTERP_DIRECT = 1;
}
