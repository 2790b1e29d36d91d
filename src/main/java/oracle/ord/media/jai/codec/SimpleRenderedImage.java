package oracle.ord.media.jai.codec;

import javax.media.jai.PlanarImage;

/**
 * Base of the decoded images of this package: a subclass sets the layout fields and supplies
 * getTile(), and PlanarImage answers the rest of RenderedImage from them and keeps the
 * properties. Property names are kept in lower case; an unknown name gives
 * Image.UndefinedProperty.
 */
public abstract class SimpleRenderedImage extends PlanarImage
{
}
