/*
 * Encodes an image as PNG through an ImageIO writer after wrapping it with CvtOps. If the image
 * has a palette of more than one bit per pixel and its pixel_interpretation is not "direct", the
 * default metadata is changed to the Palette colour type and given a PLTE copied from the palette,
 * so palette indices are written. In all other cases the metadata stays null and ImageIO chooses
 * the layout.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import oracle.ord.media.img.CvtOps;

import org.w3c.dom.Element;

/**
 * Writes a PNG image (Deflate, not interlaced) with the JDK's ImageIO. ImageIO writes a gray
 * palette as gray samples; a palette of more than two entries stays a palette here unless the
 * image's "pixel_interpretation" is "direct".
 */
public class PNGImageEncoder extends ImageEncoderImpl
{
  /**
   * This is the native PNG metadata format name, used both to read the tree and to set it back.
   */
  private static final String FORMAT = "javax_imageio_png_1.0";

  public PNGImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    RenderedImage image = CvtOps.wrapOpImage(im);
    ImageWriter writer = ImageIOWriter.writer("png");
    IIOMetadata metadata = null;
    // A 1-bit palette skips this branch, while 4-bit and 8-bit palettes take it.
    if (image.getColorModel() instanceof IndexColorModel && image.getColorModel().getPixelSize() > 1
        && !"direct".equals(image.getProperty("pixel_interpretation")))
    {
      IndexColorModel icm = (IndexColorModel)image.getColorModel();
      metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
      IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree(FORMAT);
      ((Element)root.getElementsByTagName("IHDR").item(0)).setAttribute("colorType", "Palette");
      IIOMetadataNode plte = new IIOMetadataNode("PLTE");
      // One PLTEEntry is added per map entry, indexed from 0; for example, a 16-entry map gives
      // indices 0 to 15.
      for (int i = 0; i < icm.getMapSize(); i++)
      {
        IIOMetadataNode entry = new IIOMetadataNode("PLTEEntry");
        entry.setAttribute("index", Integer.toString(i));
        entry.setAttribute("red", Integer.toString(icm.getRed(i)));
        entry.setAttribute("green", Integer.toString(icm.getGreen(i)));
        entry.setAttribute("blue", Integer.toString(icm.getBlue(i)));
        plte.appendChild(entry);
      }
      root.appendChild(plte);
      metadata.setFromTree(FORMAT, root);
    }
    ImageIOWriter.write(writer, image, null, metadata, output);
  }
}
