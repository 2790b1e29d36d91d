package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

/**
 * A Targa image: an 18-byte little-endian header (identification length, colour map type, image
 * type, first colour map entry, colour map length, colour map entry size, x and y origin, width,
 * height, pixel size, descriptor), the identification, the colour map, then the pixels. Image
 * types 1 and 9 are palette images (8-bit indices), 2 and 10 colour (15/16, 24 or 32 bits, blue
 * first; alpha is dropped), 3 and 11 gray (8 bits); 9 to 11 are run-length coded in packets
 * whose first byte holds, below its top bit, one less than the number of pixels, and with the top
 * bit set one pixel to repeat, else that many pixels. Rows run bottom-up unless descriptor bit 5
 * is set, right to left if bit 4 is set. The property "compression" is "TARGARLE" for the coded
 * types, else "NONE".
 */
class TGAFImage extends RasterImage
{
  static final int TYPE_MAPPED = 1;
  static final int TYPE_TRUECOLOR = 2;
  static final int TYPE_GRAY = 3;
  static final int RLE = 8;

  private final SeekableStream input;
  private int count;
  private boolean repeat;
  private final byte[] pixel = new byte[4];

  TGAFImage(SeekableStream input) throws IOException
  {
    this.input = input;
    byte[] hd = new byte[18];
    input.readFully(hd);
    int idLength = hd[0] & 0xFF;
    int mapType = hd[1] & 0xFF;
    int type = hd[2] & 0xFF;
    int mapFirst = le(hd, 3);
    int mapLength = le(hd, 5);
    int mapEntryBits = hd[7] & 0xFF;
    int w = le(hd, 12);
    int h = le(hd, 14);
    int bits = hd[16] & 0xFF;
    int descriptor = hd[17] & 0xFF;
    int base = type & ~RLE;
    // Any other type or pixel size stops decoding with error 703 before the rest of the stream is
    // read.
    if (w <= 0 || h <= 0 || base < TYPE_MAPPED || base > TYPE_GRAY
        || (base != TYPE_TRUECOLOR && bits != 8)
        || (base == TYPE_TRUECOLOR && bits != 15 && bits != 16 && bits != 24 && bits != 32))
      throw new RuntimeImgException("Unsupported Targa file", 703);
    // The identification field is not used.
    input.skip(idLength);

    // Map entries take whole bytes, so 15 and 16 bits give 2 and 24 gives 3. The map is read
    // whenever map type is 1, even for colour or gray images, so that the pixels start after it.
    byte[] map = new byte[mapType == 1 ? mapLength * ((mapEntryBits + 7) / 8) : 0];
    input.readFully(map);
    BufferedImage image;
    if (base == TYPE_MAPPED)
    {
      // Entries go at mapFirst + i, so indices below mapFirst stay black. Math.max keeps the model
      // at one or more entries when the map is empty.
      int n = mapFirst + mapLength;
      byte[][] p = new byte[3][Math.max(n, 1)];
      for (int i = 0; i < mapLength; i++)
        color(map, i * ((mapEntryBits + 7) / 8), mapEntryBits, p, mapFirst + i);
      image = lut(w, h, new IndexColorModel(8, p[0].length, p[0], p[1], p[2]));
    }
    else if (base == TYPE_GRAY)
      image = gray(w, h);
    else
      image = rgb(w, h);

    byte[] data = data(image);
    // 15 and 16 bits give 2 bytes, 24 gives 3 and 32 gives 4; color reads only the first three, so
    // alpha is dropped.
    int bytes = (bits + 7) / 8;
    boolean rle = (type & RLE) != 0;
    boolean topDown = (descriptor & 0x20) != 0;
    boolean rightToLeft = (descriptor & 0x10) != 0;
    byte[][] rgb = new byte[3][1];
    for (int row = 0; row < h; row++)
    {
      // Bottom-up is the default: the first row in the file goes to y = h - 1.
      int y = topDown ? row : h - 1 - row;
      for (int col = 0; col < w; col++)
      {
        int x = rightToLeft ? w - 1 - col : col;
        nextPixel(bytes, rle);
        if (base == TYPE_TRUECOLOR)
        {
          color(pixel, 0, bits, rgb, 0);
          // Three bytes a pixel, stored red, green, blue as color returns them.
          int d = 3 * (y * w + x);
          data[d] = rgb[0][0];
          data[d + 1] = rgb[1][0];
          data[d + 2] = rgb[2][0];
        }
        else
          data[y * w + x] = pixel[0];
      }
    }
    setImage(image);
    setProperty("compression", rle ? "TARGARLE" : "NONE");
  }

  private static int le(byte[] b, int off)
  {
    return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
  }

  /** Entry i of the red, green and blue arrays from a colour of 15/16, 24 or 32 bits at off. */
  private static void color(byte[] src, int off, int bits, byte[][] p, int i)
  {
    // 5 bits a channel, red at bits 10 to 14; bit 15 is ignored. Scaling maps 31 to 255 and 16 to
    // 131.
    if (bits <= 16)
    {
      int v = le(src, off);
      p[0][i] = (byte)(((v >> 10) & 0x1F) * 255 / 31);
      p[1][i] = (byte)(((v >> 5) & 0x1F) * 255 / 31);
      p[2][i] = (byte)((v & 0x1F) * 255 / 31);
    }
    else
    {
      // 24- and 32-bit colours are stored blue, green, red.
      p[0][i] = src[off + 2];
      p[1][i] = src[off + 1];
      p[2][i] = src[off];
    }
  }

  /** Reads the next pixel's bytes into pixel, through the run-length packets if rle. */
  private void nextPixel(int bytes, boolean rle) throws IOException
  {
    // count and repeat carry over between calls, so a packet may run on into the next row.
    if (rle)
    {
      if (count == 0)
      {
        int c = input.read();
        if (c < 0)
          throw new EOFException();
        // Header 0x83 gives a packet of 4 copies of one pixel; 0x03 gives 4 pixels read one by
        // one.
        count = (c & 0x7F) + 1;
        repeat = (c & 0x80) != 0;
        input.readFully(pixel, 0, bytes);
      }
      else if (!repeat)
        input.readFully(pixel, 0, bytes);
      count--;
    }
    else
      input.readFully(pixel, 0, bytes);
  }
}
