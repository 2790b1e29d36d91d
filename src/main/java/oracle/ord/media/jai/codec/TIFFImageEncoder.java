/*
 * Writes one image as TIFF through an ImageIO writer. The TIFFEncodeParam picks the ImageIO
 * compression type, and some types convert the image first. It may also ask for explicit tiling,
 * or for metadata built from the writer's defaults with a Predictor field added.
 * ImageIOWriter.write then sends the image, the write parameters and that metadata, or null, to
 * the output.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;

import oracle.ord.media.img.CvtOps;
import oracle.ord.media.img.ImgUtils;

/**
 * Writes a TIFF image with the JDK's ImageIO, with the compression, predictor, tiling and JPEG
 * quality of the TIFFEncodeParam (uncompressed strips without one). The fax compressions make
 * the image monochrome first, and JPEG makes it 8-bit gray or 24-bit colour.
 */
public class TIFFImageEncoder extends ImageEncoderImpl
{
  /** Tiles are squares of this size at most, a multiple of 16 as TIFF asks. */
  private static final int MAX_TILE_SIZE = 256;

  public TIFFImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    // The parameter must be null or a TIFFEncodeParam, the only kinds TIFFCodec.canEncodeImage
    // admits; a default TIFFEncodeParam has compression 1, so it gives uncompressed strips.
    TIFFEncodeParam tiffParam = param == null ? new TIFFEncodeParam() : (TIFFEncodeParam)param;
    ImageWriter writer = ImageIOWriter.writer("tiff");
    ImageWriteParam writeParam = writer.getDefaultWriteParam();
    RenderedImage image = CvtOps.wrapOpImage(im);

    // Compression values with no case here, such as 1 or an unlisted number, leave type null, and
    // compression is then disabled instead of failing.
    String type = null;
    switch (tiffParam.getCompression())
    {
      case 2: type = "CCITT RLE"; break;
      case 3: type = "CCITT T.4"; break;
      case 4: type = "CCITT T.6"; break;
      case 5: type = "LZW"; break;
      case 7: type = "JPEG"; break;
      case 32773: type = "PackBits"; break;
      case 32946: type = "Deflate"; break;
      default: break;
    }
    if (type == null)
      writeParam.setCompressionMode(ImageWriteParam.MODE_DISABLED);
    else
    {
      // The CCITT types code bilevel images only, so any other colour model is turned monochrome
      // before the writer sees it.
      if (type.startsWith("CCITT") && !ImgUtils.colorModelIsMonochrome(image.getColorModel()))
        image = CvtOps.enforceMonochrome(image);
      // This conversion comes before the metadata below is built, so the Predictor metadata
      // matches the image that is actually written.
      if (type.equals("JPEG"))
        image = JPEGImageEncoder.toGrayOrRGB(image);
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      writeParam.setCompressionType(type);
      // Quality is set only for JPEG, because the lossless types take no quality.
      if (type.equals("JPEG"))
        writeParam.setCompressionQuality(tiffParam.getCompressionQuality());
    }

    if (tiffParam.getWriteTiled())
    {
      writeParam.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
      // Tiles start at offset 0,0 in both directions and use the sizes from tileSize.
      writeParam.setTiling(tileSize(image.getWidth()), tileSize(image.getHeight()), 0, 0);
    }

    IIOMetadata metadata = null;
    if (tiffParam.getHDiffPredictor())
    {
      // The default metadata comes from the final image and the write parameters, so the directory
      // already holds the chosen compression and tiling; the added Predictor field, value 2
      // (horizontal differencing), is one SHORT.
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(
        writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam));
      dir.addTIFFField(new TIFFField(
        BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_PREDICTOR),
        TIFFTag.TIFF_SHORT, 1,
        new char[] { (char)BaselineTIFFTagSet.PREDICTOR_HORIZONTAL_DIFFERENCING }));
      metadata = dir.getAsMetadata();
    }

    ImageIOWriter.write(writer, image, writeParam, metadata, output);
  }

  /**
   * Rounds the size up to a multiple of 16 and caps it at MAX_TILE_SIZE: a width of 100 gives
   * (100+15)/16*16 = 112, and a width of 1000 gives 256.
   */
  private static int tileSize(int imageSize)
  {
    return Math.min(MAX_TILE_SIZE, (imageSize + 15) / 16 * 16);
  }
}
