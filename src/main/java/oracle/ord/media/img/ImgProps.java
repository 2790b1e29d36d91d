package oracle.ord.media.img;

import java.util.Properties;

/**
 * This class is a container for the properties structure. Since we want to provide
 * consistent access to the properties we create an easy-to-use container. We also
 * fill in this class ourselves, rather than relying on somebody else to do so.
 *
 * @see java.util.Properties
 */
public class ImgProps
{

  /**
   * fileFormat is a required property
   */
  String fileFormat = null;

  /**
   * contentFormat is an optional property
   */
  String contentFormat = null;

  /**
   * compressionFormat is an optional property
   */
  String compressionFormat = null;

  /**
   * These stay 0 until something sets them; 0 means not known, not an empty image.
   */
  int height = 0;
  int width = 0;
  long length = 0;

  /**
   * The raw Properties object, made up based on the fields above.
   * Anybody who edits contentFormat, compressionFormat, etc. should
   * call syncPropsToFields() so that getProperties() returns the most
   * recent values.
   */
  Properties formatProps = null;

  /**
   * The three format strings start as "UNKNOWN" rather than null, so syncPropsToFields never
   * passes null to setProperty, which would throw.
   */
  protected ImgProps()
  {
    fileFormat = "UNKNOWN";
    contentFormat = "UNKNOWN";
    compressionFormat = "UNKNOWN";
  }

  public String getCompressionFormat()
  {
    return compressionFormat;
  }

  public String getContentFormat()
  {
    return contentFormat;
  }

  public String getFileFormat()
  {
    return fileFormat;
  }

  public int getHeight()
  {
    return height;
  }

  public long getLength()
  {
    return length;
  }

  /**
   * Returns null until syncPropsToFields has run once, and returns the live object rather than a
   * copy.
   */
  public Properties getProperties()
  {
    return formatProps;
  }

  public int getWidth()
  {
    return width;
  }

  /**
   * This method is somewhat of an internal method. It doesn't really hurt if
   * anybody calls it, though... it just keeps the raw Properties up-to-date
   * with all of the member data in this class.
   */
  void syncPropsToFields()
  {
    // check to see if we have formatProps yet or not
    if (formatProps == null)
      formatProps = new Properties();

    // Overwrites the same six keys on each call; other keys already in formatProps are kept. A
    // null format field throws here.
    formatProps.setProperty("fileFormat", fileFormat);
    formatProps.setProperty("contentFormat", contentFormat);
    formatProps.setProperty("compressionFormat", compressionFormat);
    formatProps.setProperty("height", new Integer(height).toString());
    formatProps.setProperty("width", new Integer(width).toString());
    formatProps.setProperty("length", new Long(length).toString());
  }
}
