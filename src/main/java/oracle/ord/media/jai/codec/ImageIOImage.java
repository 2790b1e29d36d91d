package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageInputStream;

import oracle.ord.media.img.RuntimeImgException;

import org.w3c.dom.Node;

/**
 * An image decoded by the JDK's ImageIO reader of a format, from the stream's current position:
 * a single tile holding the whole page, plus the page's ImageIO metadata for the subclasses that
 * turn it into properties.
 */
class ImageIOImage extends RasterImage
{
  /**
   * This is null when the reader gives no metadata for the page; nativeValue and nativeAttribute
   * then return null.
   */
  protected final IIOMetadata metadata;

  /** A page past the last one gives error 731. */
  ImageIOImage(SeekableStream input, String formatName, int page) throws IOException
  {
    // The first reader registered for the name is used.
    Iterator readers = ImageIO.getImageReadersByFormatName(formatName);
    // Error 705 means the JDK has no reader for this format.
    if (!readers.hasNext())
      throw new RuntimeImgException("No ImageIO reader for " + formatName, 705);
    ImageReader reader = (ImageReader)readers.next();
    try
    {
      // The stream is not forward-only, so getNumImages(true) may scan it; metadata is kept for
      // getImageMetadata.
      reader.setInput(new MemoryCacheImageInputStream(input), false, false);
      // Pages count from 0, so a one-page file accepts only page 0.
      if (page >= reader.getNumImages(true))
        throw new RuntimeImgException(731);
      setImage(reader.read(page));
      metadata = reader.getImageMetadata(page);
    }
    finally
    {
      // The reader is disposed whether reading succeeded or threw.
      reader.dispose();
    }
  }

  /** The value of the first node of that name in the native metadata tree, or null. */
  String nativeValue(String nodeName)
  {
    if (metadata == null)
      return null;
    // The search is depth-first from the root, so the first match in document order wins.
    Node found = find(metadata.getAsTree(metadata.getNativeMetadataFormatName()), nodeName);
    if (found == null)
      return null;
    // A value can sit on the node itself or, as text, on its first child.
    if (found.getNodeValue() != null)
      return found.getNodeValue();
    return found.getFirstChild() == null ? null : found.getFirstChild().getNodeValue();
  }

  /** The value of an attribute of the first node of that name in the native metadata tree, or null. */
  String nativeAttribute(String nodeName, String attribute)
  {
    if (metadata == null)
      return null;
    Node found = find(metadata.getAsTree(metadata.getNativeMetadataFormatName()), nodeName);
    // A node without that attribute gives null.
    Node value = found == null ? null : found.getAttributes().getNamedItem(attribute);
    return value == null ? null : value.getNodeValue();
  }

  private static Node find(Node node, String name)
  {
    // The search recurses once per tree level.
    if (node.getNodeName().equals(name))
      return node;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      Node found = find(child, name);
      if (found != null)
        return found;
    }
    return null;
  }
}
