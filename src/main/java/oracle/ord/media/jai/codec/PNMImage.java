package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

/**
 * A portable anymap decoded from its header ("P1" to "P6", width, height and, but for bitmaps,
 * the largest sample value, separated by white space and "#" comments) and its samples: P1 to
 * P3 in decimal text, P4 to P6 in binary (bitmap rows packed, a set bit black; samples above 255
 * take two bytes). P1/P4 give a monochrome image, P2/P5 8-bit gray, P3/P6 24-bit colour, with
 * samples scaled to 0..255. The property "compression" is "ASCII" for P1 to P3 and "RAW" for P4
 * to P6.
 */
class PNMImage extends RasterImage
{
  private final SeekableStream input;

  PNMImage(SeekableStream input) throws IOException
  {
    this.input = input;
    if (input.read() != 'P')
      throw new RuntimeImgException("Not a PNM file", 705);
    // End of stream gives -1, which lands outside 1..6 and is refused the same way.
    int variant = input.read() - '0';
    if (variant < 1 || variant > 6)
      throw new RuntimeImgException("Not a PNM file", 705);
    boolean ascii = variant <= 3;
    int kind = (variant - 1) % 3;           // 0 bitmap, 1 graymap, 2 pixmap
    int w = nextNumber();
    int h = nextNumber();
    // Bitmaps have no maxval field; 1 is used so that the range check passes.
    int maxval = kind == 0 ? 1 : nextNumber();
    // Binary samples are at most two bytes, so maxval may not exceed 65535.
    if (w <= 0 || h <= 0 || maxval <= 0 || maxval > 65535)
      throw new RuntimeImgException("Invalid PNM header", 703);

    BufferedImage image;
    if (kind == 0)
    {
      image = mono(w, h);
      byte[] data = data(image);
      int stride = (w + 7) / 8;
      if (ascii)
      {
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++)
            if (nextBit() == 0)
              data[y * stride + x / 8] |= (byte)(0x80 >> (x % 8));
      }
      else
      {
        // P4 rows are padded to whole bytes, which is exactly the (w + 7) / 8 stride, so the whole
        // buffer is read at once.
        input.readFully(data);
        for (int i = 0; i < data.length; i++)
          data[i] = (byte)~data[i];
      }
    }
    else
    {
      image = kind == 1 ? gray(w, h) : rgb(w, h);
      byte[] data = data(image);
      for (int i = 0; i < data.length; i++)
      {
        int v;
        if (ascii)
          v = nextNumber();
        else if (maxval < 256)
          v = readByte();
        else
          v = (readByte() << 8) | readByte();
        // Values above maxval are clamped, then scaled to 0..255. For example, maxval 65535 and v
        // 32768 give 127.
        data[i] = (byte)(maxval == 255 ? v : Math.min(v, maxval) * 255 / maxval);
      }
    }
    setImage(image);
    setProperty("compression", ascii ? "ASCII" : "RAW");
  }

  private int readByte() throws IOException
  {
    int c = input.read();
    if (c < 0)
      throw new EOFException();
    return c;
  }

  /** The next character that is neither white space nor part of a comment. */
  private int nextSignificant() throws IOException
  {
    // A "#" comment runs to the end of its line; that line end then counts as white space.
    int c = readByte();
    while (true)
    {
      if (c == '#')
        while (c != '\n' && c != '\r')
          c = readByte();
      else if (!Character.isWhitespace((char)c))
        return c;
      c = readByte();
    }
  }

  /**
   * A decimal number; the character that ends it is consumed, which after the header is the
   * single white space before binary samples.
   */
  private int nextNumber() throws IOException
  {
    int c = nextSignificant();
    if (c < '0' || c > '9')
      throw new RuntimeImgException("Invalid PNM number", 703);
    int v = 0;
    while (c >= '0' && c <= '9')
    {
      v = v * 10 + c - '0';
      // A plain read, so end of stream simply ends the number; the character that ends it is not
      // put back.
      c = input.read();
    }
    return v;
  }

  /** A bitmap digit of P1, which needs no white space between digits. */
  private int nextBit() throws IOException
  {
    int c = nextSignificant();
    if (c != '0' && c != '1')
      throw new RuntimeImgException("Invalid PBM digit", 703);
    return c - '0';
  }
}
