package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;

/**
 * Decoder for TIFF streams: the JDK's ImageIO decodes the page asked for (a page that does not
 * exist gives error 731), and the page's tags give the "compression" property (NONE,
 * CCITT_G3_1D, CCITT_G3_2D, CCITT_G4_2D, LZW, LZWHDIFF, JPEG, PACKBITS, DEFLATE or UNKNOWN) and,
 * for gray samples read into a palette, "pixel_interpretation" = "direct".
 */
public class TIFFImageDecoder extends ImageDecoderImpl
{
  public TIFFImageDecoder(SeekableStream input, ImageDecodeParam param)
  {
    super(input, param);
  }

  public RenderedImage decodeAsRenderedImage(int page) throws IOException
  {
    ImageIOImage image = new ImageIOImage(input, "tiff", page);
    // These tags are those of the page that was decoded.
    TIFFDirectory dir = TIFFDirectory.createFromMetadata(image.metadata);

    // A missing Compression tag counts as 1, no compression.
    int compression = intField(dir, BaselineTIFFTagSet.TAG_COMPRESSION, 1);
    String name;
    switch (compression)
    {
      case 1: name = "NONE"; break;
      case 2: name = "CCITT_G3_1D"; break;
      case 3: name = "CCITT_G3_2D"; break;
      case 4: name = "CCITT_G4_2D"; break;
      case 5: name = "LZW"; break;
      // 6 is the old-style JPEG code and 8 the older deflate code; they share names with 7 and
      // 32946.
      case 6: case 7: name = "JPEG"; break;
      case 32773: name = "PACKBITS"; break;
      case 8: case 32946: name = "DEFLATE"; break;
      default: name = "UNKNOWN"; break;
    }
    // Only LZW is told apart by the predictor: Predictor 2 (horizontal differencing) gives
    // LZWHDIFF.
    if (compression == 5 && intField(dir, BaselineTIFFTagSet.TAG_PREDICTOR, 1) == 2)
      name = "LZWHDIFF";
    image.setProperty("compression", name);

    // -1 when the tag is missing. 0 and 1 are WhiteIsZero and BlackIsZero; for gray data read into
    // a palette of more than 1 bit, the samples are marked as levels rather than indices.
    int photometric = intField(dir, BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION, -1);
    if ((photometric == 0 || photometric == 1) && image.getColorModel() instanceof IndexColorModel
        && image.getColorModel().getPixelSize() > 1)
      image.setProperty("pixel_interpretation", "direct");
    return image;
  }

  private static int intField(TIFFDirectory dir, int tag, int defaultValue)
  {
    TIFFField field = dir.getTIFFField(tag);
    // Only the first value of the field is used.
    return field == null ? defaultValue : field.getAsInt(0);
  }
}
