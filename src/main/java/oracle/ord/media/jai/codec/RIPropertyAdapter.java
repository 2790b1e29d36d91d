/*
 * Wraps a RenderedImage so that properties can be attached without changing the source. Every
 * pixel, layout and tile call passes straight through to the source. getProperty and
 * getPropertyNames lay a local table over the source's properties. Names are lower-cased when
 * stored, so lookups in the local table ignore case.
 */
package oracle.ord.media.jai.codec;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Lets properties be set on any RenderedImage: the pixels and layout are the source's, a property
 * set here hides the source's property of the same name, and other names are asked of the source.
 */
public class RIPropertyAdapter implements RenderedImage
{
  private final RenderedImage source;
  /**
   * Keys are lower-case names. A Hashtable rejects null values, so setProperty with a null value
   * throws instead of clearing a property.
   */
  private final Hashtable properties = new Hashtable();

  public RIPropertyAdapter(RenderedImage source)
  {
    this.source = source;
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name.toLowerCase(), value);
  }

  public Object getProperty(String name)
  {
    Object value = properties.get(name.toLowerCase());
    // A local value wins. Only when none is stored is the source asked, and a null from it becomes
    // Image.UndefinedProperty. For example, after setProperty("Compression", v),
    // getProperty("COMPRESSION") returns v.
    if (value != null)
      return value;
    // The source is asked with the name as given, not lower-cased.
    value = source.getProperty(name);
    return value == null ? Image.UndefinedProperty : value;
  }

  public String[] getPropertyNames()
  {
    // Insertion order puts local names first. Because source names are lower-cased before adding,
    // a source "Compression" merges with a local "compression" into one entry.
    Set<String> names = new LinkedHashSet<String>();
    for (Object key : properties.keySet())
      names.add(key.toString());
    String[] sourceNames = source.getPropertyNames();
    if (sourceNames != null)
      for (String name : sourceNames)
        names.add(name.toLowerCase());
    // With no names at all this returns null rather than an empty array, as RenderedImage allows.
    return names.isEmpty() ? null : names.toArray(new String[0]);
  }

  public Vector getSources()
  {
    Vector sources = new Vector();
    sources.add(source);
    return sources;
  }

  public ColorModel getColorModel() { return source.getColorModel(); }
  public SampleModel getSampleModel() { return source.getSampleModel(); }
  public int getWidth() { return source.getWidth(); }
  public int getHeight() { return source.getHeight(); }
  public int getMinX() { return source.getMinX(); }
  public int getMinY() { return source.getMinY(); }
  public int getNumXTiles() { return source.getNumXTiles(); }
  public int getNumYTiles() { return source.getNumYTiles(); }
  public int getMinTileX() { return source.getMinTileX(); }
  public int getMinTileY() { return source.getMinTileY(); }
  public int getTileWidth() { return source.getTileWidth(); }
  public int getTileHeight() { return source.getTileHeight(); }
  public int getTileGridXOffset() { return source.getTileGridXOffset(); }
  public int getTileGridYOffset() { return source.getTileGridYOffset(); }
  public Raster getTile(int tileX, int tileY) { return source.getTile(tileX, tileY); }
  public Raster getData() { return source.getData(); }
  public Raster getData(Rectangle rect) { return source.getData(rect); }
  public WritableRaster copyData(WritableRaster raster) { return source.copyData(raster); }
}
