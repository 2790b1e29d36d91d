package oracle.ord.media.jai.codec;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the decoded images that are not PlanarImages: a subclass sets the layout fields and
 * supplies getTile(), and this class answers the rest of RenderedImage from them. Property names
 * are kept in lower case; an unknown name gives Image.UndefinedProperty.
 */
public abstract class SimpleRenderedImage implements RenderedImage
{
  protected int minX;
  protected int minY;
  protected int width;
  protected int height;
  protected int tileWidth;
  protected int tileHeight;
  protected int tileGridXOffset = 0;
  protected int tileGridYOffset = 0;
  protected SampleModel sampleModel = null;
  protected ColorModel colorModel = null;
  protected Hashtable properties = new Hashtable();

  public SimpleRenderedImage()
  {
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name.toLowerCase(), value);
  }

  public Object getProperty(String name)
  {
    Object value = properties.get(name.toLowerCase());
    return value == null ? Image.UndefinedProperty : value;
  }

  public String[] getPropertyNames()
  {
    if (properties.isEmpty())
      return null;
    String[] names = new String[properties.size()];
    int i = 0;
    for (Object key : properties.keySet())
      names[i++] = key.toString();
    return names;
  }

  /** The x coordinate of the left edge of the tile column tx. */
  public int tileXToX(int tx)
  {
    return tx * tileWidth + tileGridXOffset;
  }

  /** The y coordinate of the top edge of the tile row ty. */
  public int tileYToY(int ty)
  {
    return ty * tileHeight + tileGridYOffset;
  }

  public int XToTileX(int x)
  {
    return Math.floorDiv(x - tileGridXOffset, tileWidth);
  }

  public int YToTileY(int y)
  {
    return Math.floorDiv(y - tileGridYOffset, tileHeight);
  }

  public Rectangle getBounds()
  {
    return new Rectangle(minX, minY, width, height);
  }

  public abstract Raster getTile(int tileX, int tileY);

  public Vector getSources() { return null; }
  public ColorModel getColorModel() { return colorModel; }
  public SampleModel getSampleModel() { return sampleModel; }
  public int getWidth() { return width; }
  public int getHeight() { return height; }
  public int getMinX() { return minX; }
  public int getMinY() { return minY; }
  public int getTileWidth() { return tileWidth; }
  public int getTileHeight() { return tileHeight; }
  public int getTileGridXOffset() { return tileGridXOffset; }
  public int getTileGridYOffset() { return tileGridYOffset; }
  public int getMinTileX() { return XToTileX(minX); }
  public int getMinTileY() { return YToTileY(minY); }
  public int getNumXTiles() { return XToTileX(minX + width - 1) - getMinTileX() + 1; }
  public int getNumYTiles() { return YToTileY(minY + height - 1) - getMinTileY() + 1; }

  public Raster getData()
  {
    return getData(getBounds());
  }

  public Raster getData(Rectangle rect)
  {
    WritableRaster dst = Raster.createWritableRaster(
      sampleModel.createCompatibleSampleModel(rect.width, rect.height), new Point(rect.x, rect.y));
    return copyData(dst);
  }

  /** Copies the part of the image inside the raster's bounds into it, tile by tile. */
  public WritableRaster copyData(WritableRaster dst)
  {
    if (dst == null)
      dst = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height),
                                        new Point(minX, minY));
    Rectangle want = dst.getBounds().intersection(getBounds());
    if (want.isEmpty())
      return dst;
    for (int ty = YToTileY(want.y); ty <= YToTileY(want.y + want.height - 1); ty++)
      for (int tx = XToTileX(want.x); tx <= XToTileX(want.x + want.width - 1); tx++)
      {
        Raster tile = getTile(tx, ty);
        Rectangle part = tile.getBounds().intersection(want);
        if (!part.isEmpty())
          dst.setRect(tile.createChild(part.x, part.y, part.width, part.height,
                                       part.x, part.y, null));
      }
    return dst;
  }
}
