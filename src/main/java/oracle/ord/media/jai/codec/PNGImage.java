package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.io.IOException;

/**
 * A PNG image decoded by the JDK's ImageIO. Its "interlace_method" property is "None" or
 * "Adam7".
 */
class PNGImage extends ImageIOImage
{
  PNGImage(SeekableStream input, PNGDecodeParam param) throws IOException
  {
    super(input, "png", 0);
    String interlace = nativeAttribute("IHDR", "interlaceMethod");
    setProperty("interlace_method", "adam7".equalsIgnoreCase(interlace) ? "Adam7" : "None");
  }
}
