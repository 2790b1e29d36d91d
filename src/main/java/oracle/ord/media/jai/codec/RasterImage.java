package oracle.ord.media.jai.codec;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Base of the images this package decodes (PNM, RPIX, Sun raster, Targa, PCX, and those ImageIO
 * reads): a single tile holding the whole image, which the subclass fills in. The factories make the four kinds
 * these formats hold; their pixel bytes are reached with data():
 * monochrome (1 bit a pixel, rows padded to a byte, high bit first, a set bit white), 8-bit gray,
 * 8-bit palette, and 24-bit colour (bytes red, green, blue).
 */
abstract class RasterImage extends SimpleRenderedImage
{
  private Raster raster;

  protected void setImage(BufferedImage image)
  {
    // The image's own raster is kept, so getTile returns the pixels written through data().
    raster = image.getRaster();
    minX = 0;
    minY = 0;
    // One tile covers the whole image, so tile size equals image size.
    tileWidth = width = image.getWidth();
    tileHeight = height = image.getHeight();
    sampleModel = image.getSampleModel();
    colorModel = image.getColorModel();
  }

  public Raster getTile(int tileX, int tileY)
  {
    // Only tile (0, 0) exists.
    if (tileX != 0 || tileY != 0)
      throw new IllegalArgumentException("Illegal tile requested from an image of one tile.");
    return raster;
  }

  static BufferedImage mono(int w, int h)
  {
    return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
  }

  static BufferedImage gray(int w, int h)
  {
    return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
  }

  /** A palette image; below 8 bits the pixels are packed. */
  static BufferedImage lut(int w, int h, IndexColorModel icm)
  {
    // TYPE_BYTE_BINARY packs 1, 2 or 4-bit indices, high bits first.
    if (icm.getPixelSize() < 8)
      return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, icm);
    return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
  }

  static BufferedImage rgb(int w, int h)
  {
    ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                                                     false, false, Transparency.OPAQUE,
                                                     DataBuffer.TYPE_BYTE);
    // The stride is 3 * w with offsets 0, 1 and 2, so data() holds red, green and blue for each
    // pixel without row padding.
    WritableRaster r = Raster.createWritableRaster(
      new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, w, h, 3, 3 * w, new int[] { 0, 1, 2 }),
      null);
    return new BufferedImage(cm, r, false, null);
  }

  static byte[] data(BufferedImage image)
  {
    // Every factory here makes a byte buffer, so the cast holds for their images.
    return ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
  }
}
