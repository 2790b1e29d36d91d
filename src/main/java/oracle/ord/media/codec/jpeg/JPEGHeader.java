/*
 * Reads a JPEG stream marker by marker from the start of image through the start of scan segment.
 * Each segment with a length is copied byte for byte into a buffer, and the frame, table, JFIF and
 * Adobe segments are noted along the way. readHeader then works out the colour encoding and stores
 * the copied bytes in the returned parameters, which writeHeader writes out unchanged.
 */
package oracle.ord.media.codec.jpeg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the markers of a JPEG stream from the start of image up to and including the start of
 * scan header, leaving the stream at the first byte of the scan data, and writes such a header
 * out again.
 */
public class JPEGHeader
{
  public JPEGHeader()
  {
  }

  /**
   * Parses the header from the stream. Image info not found in the stream is taken from the given
   * parameters, if any.
   */
  public JPEGDecodeParam readHeader(JPEGDecodeParam param, InputStream in)
    throws ImageFormatException
  {
    JPEGDecodeParam result = new JPEGDecodeParam();
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataInputStream data = new DataInputStream(in);
    boolean jfif = false;
    // -1 stands for no Adobe segment seen; otherwise it holds the transform byte of that segment.
    int adobeTransform = -1;
    boolean quantTables = false;
    boolean huffTables = false;
    byte[] componentIds = null;

    try
    {
      // The second byte is read only when the first one is 0xFF.
      if (data.readUnsignedByte() != 0xFF || data.readUnsignedByte() != 0xD8)
        throw new ImageFormatException("Not a JPEG stream: no start of image marker");
      header.write(0xFF);
      header.write(0xD8);

      while (true)
      {
        int marker = data.readUnsignedByte();
        if (marker != 0xFF)
          throw new ImageFormatException("JPEG marker expected");
        // A marker may be preceded by any number of 0xFF fill bytes, and these are skipped.
        while (marker == 0xFF)
          marker = data.readUnsignedByte();
        // Start of image, RST0..RST7 and TEM have no length field, so they are skipped and not
        // copied.
        if (marker == 0xD8 || (marker >= 0xD0 && marker <= 0xD7) || marker == 0x01)
          continue;
        if (marker == 0xD9)
          throw new ImageFormatException("JPEG stream ends before the start of scan");

        // The length counts its own two bytes; for example, a length of 17 means 15 body bytes
        // follow.
        int length = data.readUnsignedShort();
        if (length < 2)
          throw new ImageFormatException("Bad JPEG segment length");
        byte[] body = new byte[length - 2];
        data.readFully(body);
        // The marker and length are written back as read, so the buffer matches the stream up to
        // the scan data.
        header.write(0xFF);
        header.write(marker);
        header.write(length >> 8);
        header.write(length & 0xFF);
        header.write(body);

        // A frame body holds precision, height, width and a component count, then three bytes per
        // component, of which the first is the id. Ids past the end of the body stay 0.
        if (isStartOfFrame(marker) && body.length >= 6)
        {
          result.height = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
          result.width = ((body[3] & 0xFF) << 8) | (body[4] & 0xFF);
          result.numComponents = body[5] & 0xFF;
          componentIds = new byte[result.numComponents];
          for (int i = 0; i < result.numComponents && 6 + 3 * i < body.length; i++)
            componentIds[i] = body[6 + 3 * i];
          result.imageInfoValid = true;
        }
        else if (marker == 0xDB)
          quantTables = true;
        else if (marker == 0xC4)
          huffTables = true;
        else if (marker == 0xE0 && body.length >= 5 && body[0] == 'J' && body[1] == 'F'
                 && body[2] == 'I' && body[3] == 'F' && body[4] == 0)
          jfif = true;
        else if (marker == 0xEE && body.length >= 12 && body[0] == 'A' && body[1] == 'd'
                 && body[2] == 'o' && body[3] == 'b' && body[4] == 'e')
          adobeTransform = body[11] & 0xFF;
        else if (marker == 0xDA)
          break;
      }
    }
    catch (EOFException e)
    {
      // Running out of input anywhere before the start of scan segment ends up here.
      throw new ImageFormatException("JPEG header is truncated");
    }
    catch (IOException e)
    {
      throw new ImageFormatException("Unable to read the JPEG header: " + e.getMessage());
    }

    // The given parameters are used only when the stream has no frame. In that case their colour
    // id is taken as is.
    if (!result.imageInfoValid && param != null && param.isImageInfoValid())
    {
      result.width = param.getWidth();
      result.height = param.getHeight();
      result.numComponents = param.getNumComponents();
      result.encodedColorID = param.getEncodedColorID();
      result.imageInfoValid = true;
    }
    else
      result.encodedColorID = colorId(result.numComponents, jfif, adobeTransform, componentIds);
    // The table info is valid only when both a DQT (0xDB) and a DHT (0xC4) segment were found.
    result.tableInfoValid = quantTables && huffTables;
    result.headerBytes = header.toByteArray();
    return result;
  }

  /** Writes the header bytes held by the parameters. */
  public void writeHeader(JPEGDecodeParam param, OutputStream out)
  {
    try
    {
      out.write(param.headerBytes);
      out.flush();
    }
    catch (IOException e)
    {
      throw new ImageFormatException("Unable to write the JPEG header: " + e.getMessage());
    }
  }

  private static boolean isStartOfFrame(int marker)
  {
    // The start of frame markers are 0xC0 to 0xCF, except DHT (0xC4), 0xC8 and DAC (0xCC).
    return marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8
           && marker != 0xCC;
  }

  /** The colour encoding follows the JFIF and Adobe markers, else the component ids. */
  private static int colorId(int numComponents, boolean jfif, int adobeTransform,
                             byte[] componentIds)
  {
    switch (numComponents)
    {
      case 1:
        return JPEGDecodeParam.COLOR_ID_GRAY;
      case 3:
        // For three components, a JFIF marker or Adobe transform 1 means YCbCr. Adobe transform 0
        // or component ids 'R','G','B' mean RGB. Anything else defaults to YCbCr.
        if (jfif || adobeTransform == 1)
          return JPEGDecodeParam.COLOR_ID_YCbCr;
        if (adobeTransform == 0
            || (componentIds != null && componentIds[0] == 'R' && componentIds[1] == 'G'
                && componentIds[2] == 'B'))
          return JPEGDecodeParam.COLOR_ID_RGB;
        return JPEGDecodeParam.COLOR_ID_YCbCr;
      case 4:
        // For four components, Adobe transform 2 means YCCK; every other case is CMYK.
        return adobeTransform == 2 ? JPEGDecodeParam.COLOR_ID_YCCK : JPEGDecodeParam.COLOR_ID_CMYK;
      default:
        return JPEGDecodeParam.COLOR_ID_UNKNOWN;
    }
  }
}
