/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.PlanarImage: the base of the project's
 * decoded images. Subclasses set the layout fields and supply getTile(); this class answers the
 * rest of RenderedImage from them and keeps the image's properties (an unknown name gives
 * java.awt.Image.UndefinedProperty).
 */
package javax.media.jai;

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

public abstract class PlanarImage implements RenderedImage
{
  protected int minX;
  protected int minY;
  protected int width;
  protected int height;
  protected int tileGridXOffset;
  protected int tileGridYOffset;
  protected int tileWidth;
  protected int tileHeight;
  protected SampleModel sampleModel;
  protected ColorModel colorModel;

  /** The image's properties by lower-case name; a subclass may put its own table here. */
  protected Hashtable properties = new Hashtable();

  public PlanarImage()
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
    return properties.isEmpty() ? null : (String[])properties.keySet().toArray(new String[0]);
  }

  public abstract Raster getTile(int tileX, int tileY);

  public Vector<RenderedImage> getSources() { return null; }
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

  public int getMinTileX() { return Math.floorDiv(minX - tileGridXOffset, tileWidth); }
  public int getMinTileY() { return Math.floorDiv(minY - tileGridYOffset, tileHeight); }
  public int getNumXTiles()
  {
    return Math.floorDiv(minX + width - 1 - tileGridXOffset, tileWidth) - getMinTileX() + 1;
  }
  public int getNumYTiles()
  {
    return Math.floorDiv(minY + height - 1 - tileGridYOffset, tileHeight) - getMinTileY() + 1;
  }

  public Rectangle getBounds()
  {
    return new Rectangle(minX, minY, width, height);
  }

  public Raster getData()
  {
    return getData(getBounds());
  }

  /**
   * A null rect throws NullPointerException in this stub, whereas JAI's getData returns the whole
   * image for null.
   */
  public Raster getData(Rectangle rect)
  {
    SampleModel sm = sampleModel.createCompatibleSampleModel(rect.width, rect.height);
    WritableRaster dst = Raster.createWritableRaster(sm, new Point(rect.x, rect.y));
    copyInto(dst);
    return dst;
  }

  public WritableRaster copyData(WritableRaster raster)
  {
    if (raster == null)
      raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height),
                                           new Point(minX, minY));
    copyInto(raster);
    return raster;
  }

  /** Copies the part of the image that lies inside the raster's bounds into it, tile by tile. */
  private void copyInto(WritableRaster dst)
  {
    Rectangle want = dst.getBounds().intersection(getBounds());
    if (want.isEmpty())
      return;
    int tx0 = Math.floorDiv(want.x - tileGridXOffset, tileWidth);
    int ty0 = Math.floorDiv(want.y - tileGridYOffset, tileHeight);
    int tx1 = Math.floorDiv(want.x + want.width - 1 - tileGridXOffset, tileWidth);
    int ty1 = Math.floorDiv(want.y + want.height - 1 - tileGridYOffset, tileHeight);
    for (int ty = ty0; ty <= ty1; ty++)
      for (int tx = tx0; tx <= tx1; tx++)
      {
        Raster tile = getTile(tx, ty);
        Rectangle part = tile.getBounds().intersection(want);
        if (!part.isEmpty())
          dst.setRect(tile.createChild(part.x, part.y, part.width, part.height,
                                       part.x, part.y, null));
      }
  }
}
