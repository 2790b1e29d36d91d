package oracle.ord.media.codec.jpeg;

import java.util.Properties;

/**
 * What a JPEG header says about the image: size, number of components and their colour
 * encoding, whether the frame (image info) and the quantization and Huffman tables (table info)
 * were found, and the header bytes themselves, which JPEGHeader.writeHeader writes out again.
 */
public class JPEGDecodeParam implements Cloneable
{
  /** Encoded colour ids. */
  public static final int COLOR_ID_UNKNOWN = 0;
  public static final int COLOR_ID_GRAY = 1;
  public static final int COLOR_ID_RGB = 2;
  public static final int COLOR_ID_YCbCr = 3;
  public static final int COLOR_ID_CMYK = 4;
  public static final int COLOR_ID_YCCK = 11;

  /**
   * Package fields, filled in by JPEGHeader.readHeader.
   */
  int width;
  int height;
  int numComponents;
  int encodedColorID = COLOR_ID_UNKNOWN;
  boolean imageInfoValid;
  boolean tableInfoValid;
  /**
   * Starts empty rather than null, so clone and writeHeader can always use it.
   */
  byte[] headerBytes = new byte[0];
  Properties properties = new Properties();

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getNumComponents()
  {
    return numComponents;
  }

  public int getEncodedColorID()
  {
    return encodedColorID;
  }

  public boolean isImageInfoValid()
  {
    return imageInfoValid;
  }

  public boolean isTableInfoValid()
  {
    return tableInfoValid;
  }

  public Properties getProperties()
  {
    return properties;
  }

  public Object clone()
  {
    try
    {
      // The array and the properties are copied too, so changes to a copy never reach the
      // original's header bytes or properties.
      JPEGDecodeParam copy = (JPEGDecodeParam)super.clone();
      copy.headerBytes = headerBytes.clone();
      copy.properties = (Properties)properties.clone();
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      // Unreachable in practice: the class implements Cloneable.
      throw new InternalError(e.getMessage());
    }
  }
}
