package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.img.RuntimeImgException;

/**
 * A Sun raster image: a header of eight big-endian 32-bit words (magic 0x59a66a95, width,
 * height, depth, length of the pixel data, type, colour map type, colour map length), the colour
 * map (all reds, then greens, then blues), then rows padded to 16 bits. Depth 1 is black and
 * white (a set bit black), depth 8 a palette image, or gray without a map, depth 24 and 32 colour
 * (blue, green, red, with a pad byte first at 32; red first for type 3). Type 2 run-length codes
 * the pixel bytes: 0x80 n v is n + 1 bytes v, 0x80 0 is one byte 0x80. The property
 * "compression" is "SUNRLE" for type 2, else "NONE".
 */
class RASFImage extends RasterImage
{
  static final int MAGIC = 0x59a66a95;
  static final int TYPE_STANDARD = 1;
  static final int TYPE_BYTE_ENCODED = 2;
  static final int TYPE_RGB = 3;

  private InputStream pixels;

  RASFImage(SeekableStream input) throws IOException
  {
    DataInputStream in = new DataInputStream(input);
    if (in.readInt() != MAGIC)
      throw new RuntimeImgException("Not a Sun raster file", 705);
    int w = in.readInt();
    int h = in.readInt();
    int depth = in.readInt();
    // The length of the pixel data is read and ignored; row sizes come from the width and depth.
    in.readInt();
    int type = in.readInt();
    int mapType = in.readInt();
    int mapLength = in.readInt();
    if (w <= 0 || h <= 0 || type > TYPE_RGB || mapType > 1
        || (depth != 1 && depth != 8 && depth != 24 && depth != 32))
      throw new RuntimeImgException("Unsupported Sun raster file", 703);
    // The map is read whatever the map type, so that the stream reaches the pixel data.
    byte[] map = new byte[mapLength];
    in.readFully(map);
    // The run-length decoding sits beneath readRow, so a run may cross the end of a row.
    pixels = type == TYPE_BYTE_ENCODED ? new RLEInput(in) : in;

    // Rows are padded to 16 bits. For example, width 3 at depth 24 is 72 bits, which gives 10
    // bytes.
    int rowBytes = (w * depth + 15) / 16 * 2;
    byte[] row = new byte[rowBytes];
    BufferedImage image;
    if (depth == 1)
    {
      image = mono(w, h);
      byte[] data = data(image);
      int stride = (w + 7) / 8;
      for (int y = 0; y < h; y++)
      {
        readRow(row);
        for (int i = 0; i < stride; i++)
          data[y * stride + i] = (byte)~row[i];
      }
    }
    else if (depth == 8)
    {
      if (mapType == 1 && mapLength >= 3)
      {
        // The map holds n reds, then n greens, then n blues; any bytes past 3n are not used.
        int n = mapLength / 3;
        byte[] r = new byte[n];
        byte[] g = new byte[n];
        byte[] b = new byte[n];
        System.arraycopy(map, 0, r, 0, n);
        System.arraycopy(map, n, g, 0, n);
        System.arraycopy(map, 2 * n, b, 0, n);
        image = lut(w, h, new IndexColorModel(8, n, r, g, b));
      }
      else
        image = gray(w, h);
      byte[] data = data(image);
      for (int y = 0; y < h; y++)
      {
        readRow(row);
        System.arraycopy(row, 0, data, y * w, w);
      }
    }
    else
    {
      image = rgb(w, h);
      byte[] data = data(image);
      int step = depth / 8;
      // pad is 0 at depth 24 and 1 at depth 32, which skips the leading pad byte.
      int pad = step - 3;
      for (int y = 0; y < h; y++)
      {
        readRow(row);
        for (int x = 0; x < w; x++)
        {
          // For example, at depth 32 pixel x = 2 occupies bytes 9 to 11, after pad byte 8.
          int s = x * step + pad;
          int d = 3 * (y * w + x);
          // Every type other than 3 stores blue first.
          boolean bgr = type != TYPE_RGB;
          data[d] = row[bgr ? s + 2 : s];
          data[d + 1] = row[s + 1];
          data[d + 2] = row[bgr ? s : s + 2];
        }
      }
    }
    setImage(image);
    setProperty("compression", type == TYPE_BYTE_ENCODED ? "SUNRLE" : "NONE");
  }

  private void readRow(byte[] row) throws IOException
  {
    for (int n = 0; n < row.length; )
    {
      int got = pixels.read(row, n, row.length - n);
      if (got < 0)
        throw new EOFException();
      n += got;
    }
  }

  /** The bytes of a type 2 (byte-encoded) raster, decoded. */
  private static class RLEInput extends InputStream
  {
    private final InputStream in;
    private int count;
    private int value;

    RLEInput(InputStream in)
    {
      this.in = in;
    }

    /**
     * 0x80 n v yields n + 1 bytes of v: one now and n left in count. 0x80 0 yields a single 0x80.
     * End of stream inside a run code returns -1.
     */
    public int read() throws IOException
    {
      if (count > 0)
      {
        count--;
        return value;
      }
      int c = in.read();
      if (c != 0x80)
        return c;
      int n = in.read();
      if (n < 0)
        return -1;
      if (n == 0)
        return 0x80;
      value = in.read();
      if (value < 0)
        return -1;
      count = n;
      return value;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      // Byte by byte. At end of stream it returns the count read so far, or -1 if none was read.
      for (int i = 0; i < len; i++)
      {
        int c = read();
        if (c < 0)
          return i == 0 ? -1 : i;
        b[off + i] = (byte)c;
      }
      return len;
    }
  }
}
