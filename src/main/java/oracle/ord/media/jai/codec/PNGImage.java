package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * A PNG image decoded by the JDK's ImageIO. Its "interlace_method" property is "None" or
 * "Adam7"; gray samples of 2 or 4 bits, which ImageIO reads into a palette, have
 * "pixel_interpretation" = "direct".
 */
class PNGImage extends ImageIOImage
{
  PNGImage(SeekableStream input, PNGDecodeParam param) throws IOException
  {
    super(input, "png", 0);
    String interlace = nativeAttribute("IHDR", "interlaceMethod");
    // Any other interlace value, or a missing one, reads as "None".
    setProperty("interlace_method", "adam7".equalsIgnoreCase(interlace) ? "Adam7" : "None");
    // Marks a gray PNG that was loaded as a palette, so that PNGImageEncoder writes it back as
    // gray samples.
    if ("Grayscale".equals(nativeAttribute("IHDR", "colorType"))
        && getColorModel() instanceof IndexColorModel && getColorModel().getPixelSize() > 1)
      setProperty("pixel_interpretation", "direct");
  }
}
