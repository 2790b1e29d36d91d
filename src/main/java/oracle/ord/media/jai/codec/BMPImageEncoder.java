/*
 * Encodes one image as BMP through the JDK's ImageIO writer: encode reads BMPEncodeParam (defaults
 * when absent), adjusts the image with CvtOps, picks BI_RLE4 or BI_RLE8 when compression is asked
 * for, sets top-down order if requested, and hands the result to ImageIOWriter.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;

import oracle.ord.media.img.CvtOps;

/**
 * Writes a BMP image with the JDK's ImageIO. Run-length compression is BI_RLE4 for a 4-bit
 * palette and BI_RLE8 otherwise; an image without an 8- or 4-bit palette is dithered to an
 * 8-bit one first.
 */
public class BMPImageEncoder extends ImageEncoderImpl
{
  public BMPImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    BMPEncodeParam bmpParam = param == null ? new BMPEncodeParam() : (BMPEncodeParam)param;
    ImageWriter writer = ImageIOWriter.writer("bmp");
    ImageWriteParam writeParam = writer.getDefaultWriteParam();
    RenderedImage image = CvtOps.wrapOpImage(im);
    // An 8-bit-sample palette of 16 entries or fewer is passed through ditherToRGB with 4, so that
    // it can reach the BI_RLE4 choice below.
    if (image.getColorModel() instanceof IndexColorModel && image.getSampleModel().getSampleSize(0) == 8
        && ((IndexColorModel)image.getColorModel()).getMapSize() <= 16)
      image = CvtOps.ditherToRGB(image, 4);

    if (bmpParam.isCompressed())
    {
      int bits = image.getSampleModel().getSampleSize(0);
      // Bits are read from the image after that step; a 24-bit RGB image, for example, has no
      // IndexColorModel and is dithered to 8 bits, giving BI_RLE8.
      if (!(image.getColorModel() instanceof IndexColorModel) || (bits != 4 && bits != 8))
      {
        image = CvtOps.ditherToRGB(image, 8);
        bits = 8;
      }
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      writeParam.setCompressionType(bits == 4 ? "BI_RLE4" : "BI_RLE8");
    }
    if (bmpParam.isTopDown())
      ((BMPImageWriteParam)writeParam).setTopDown(true);

    ImageIOWriter.write(writer, image, writeParam, null, output);
  }
}
