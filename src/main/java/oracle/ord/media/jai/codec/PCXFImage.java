package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

/**
 * A PCX image: a 128-byte little-endian header (0x0A, version, encoding, bits a pixel per plane,
 * window x/y min and max, resolution, 16-colour palette at 16, planes at 65, bytes a row per plane
 * at 66), then each row plane after plane, run-length coded when encoding is 1 (a byte with its
 * top two bits set holds in its low six the count of the byte after it). One plane of 1 bit is
 * black and white; 1 bit in 4 planes, or 2 or 4 bits in one, index the header palette; 8 bits in
 * one plane index the 256-colour palette that follows 0x0C at the end of the file (gray without
 * it); 8 bits in 3 planes are red, green and blue. The property "compression" is "PCXRLE" for
 * encoding 1, else "NONE".
 */
class PCXFImage extends RasterImage
{
  private final SeekableStream input;
  private int count;
  private int value;
  private boolean rle;

  PCXFImage(SeekableStream input) throws IOException
  {
    this.input = input;
    byte[] hd = new byte[128];
    input.readFully(hd);
    if (hd[0] != 0x0A)
      throw new RuntimeImgException("Not a PCX file", 705);
    // Only encoding 1 turns on run-length decoding in next(); with any other value every byte is
    // taken as it stands.
    rle = hd[2] == 1;
    int bits = hd[3] & 0xFF;
    // The window bounds are inclusive, so xmin 0 and xmax 639 give a width of 640.
    int w = le(hd, 8) - le(hd, 4) + 1;
    int h = le(hd, 10) - le(hd, 6) + 1;
    int planes = hd[65] & 0xFF;
    int rowBytes = le(hd, 66);
    // Each plane row must hold at least w * bits bits. For example, 640 pixels at 1 bit need
    // rowBytes of at least 80, which keeps the row copies below inside each row.
    if (w <= 0 || h <= 0 || rowBytes * 8 < w * bits)
      throw new RuntimeImgException("Invalid PCX header", 703);

    // Every row is decoded before the palette is looked for, so the stream is then just past the
    // pixel data. The run state of next() carries across row and plane ends, so a run may cross
    // them.
    byte[][] rows = new byte[h][planes * rowBytes];
    for (int y = 0; y < h; y++)
      for (int i = 0; i < rows[y].length; i++)
        rows[y][i] = (byte)next();

    BufferedImage image;
    if (bits == 1 && planes == 1)
    {
      image = mono(w, h);
      byte[] data = data(image);
      int stride = (w + 7) / 8;
      for (int y = 0; y < h; y++)
        System.arraycopy(rows[y], 0, data, y * stride, stride);
    }
    else if (bits == 8 && planes == 3)
    {
      image = rgb(w, h);
      byte[] data = data(image);
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          for (int c = 0; c < 3; c++)
            data[3 * (y * w + x) + c] = rows[y][c * rowBytes + x];
    }
    else if (bits == 8 && planes == 1)
    {
      // The 0x0C marker and 256 red, green and blue triples. A shorter or unmarked tail falls back
      // to gray.
      byte[] pal = new byte[769];
      int got = 0;
      for (int n; got < pal.length && (n = input.read(pal, got, pal.length - got)) > 0; )
        got += n;
      if (got == pal.length && pal[0] == 0x0C)
      {
        byte[][] p = new byte[3][256];
        for (int i = 0; i < 256; i++)
          for (int c = 0; c < 3; c++)
            p[c][i] = pal[1 + 3 * i + c];
        image = lut(w, h, new IndexColorModel(8, 256, p[0], p[1], p[2]));
      }
      else
        image = gray(w, h);
      byte[] data = data(image);
      for (int y = 0; y < h; y++)
        System.arraycopy(rows[y], 0, data, y * w, w);
    }
    else if ((bits == 1 && planes <= 4) || ((bits == 2 || bits == 4) && planes == 1))
    {
      // For example, 1 bit in 4 planes gives depth 4, which takes 16 entries of the header palette
      // at offset 16.
      int depth = bits * planes;
      int n = 1 << depth;
      byte[][] p = new byte[3][n];
      for (int i = 0; i < n; i++)
        for (int c = 0; c < 3; c++)
          p[c][i] = hd[16 + 3 * i + c];
      // Depth 3 (1 bit in 3 planes) is given a 4-bit model; depths 1, 2 and 4 keep their own size.
      image = lut(w, h, new IndexColorModel(depth <= 2 ? depth : 4, n, p[0], p[1], p[2]));
      WritableRaster r = image.getRaster();
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          int v = 0;
          for (int plane = 0; plane < planes; plane++)
          {
            // The bit offset of pixel x within one plane row. With 2 bits, x = 5 starts at bit 10:
            // byte 1, shifted right by 8 - 2 - 2 = 4.
            int bit = x * bits;
            int b = rows[y][plane * rowBytes + bit / 8] & 0xFF;
            // Plane p supplies bits p * bits and up of the index, so plane 0 holds the lowest
            // bits.
            v |= ((b >> (8 - bits - bit % 8)) & ((1 << bits) - 1)) << (plane * bits);
          }
          r.setSample(x, y, 0, v);
        }
    }
    else
      throw new RuntimeImgException("Unsupported PCX file", 703);
    setImage(image);
    setProperty("compression", rle ? "PCXRLE" : "NONE");
  }

  private static int le(byte[] b, int off)
  {
    return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
  }

  /**
   * One decoded byte. The pending run lives in count and value, so it survives between calls. A
   * run count of 0 yields no byte, and the byte after it is read instead. End of stream raises
   * EOFException.
   */
  private int next() throws IOException
  {
    if (count > 0)
    {
      count--;
      return value;
    }
    int c = input.read();
    if (c < 0)
      throw new EOFException();
    // Without run-length coding every byte is literal; with it, only bytes below 0xC0 are.
    if (!rle || (c & 0xC0) != 0xC0)
      return c;
    count = c & 0x3F;
    value = input.read();
    if (value < 0)
      throw new EOFException();
    if (count == 0)
      return next();
    count--;
    return value;
  }
}
