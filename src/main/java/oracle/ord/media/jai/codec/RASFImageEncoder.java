package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a Sun raster file (see RASFImage): black and white at depth 1, gray at
 * depth 8 without a colour map, a palette image at depth 8 with its map, anything else at depth
 * 24 (blue, green, red). RASFEncodeParam.isCompressed() chooses type 2 (SUNRLE) over type 1.
 */
public class RASFImageEncoder extends ImageEncoderImpl
{
  public RASFImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    boolean rle = param instanceof RASFEncodeParam && ((RASFEncodeParam)param).isCompressed();
    BufferedImage bi = PixelData.buffered(im);
    int w = bi.getWidth();
    int h = bi.getHeight();
    int kind = PixelData.kind(bi);
    // Depth 1 for black and white, 24 for colour, and 8 for gray and palette images.
    int depth = kind == PixelData.MONO ? 1 : kind == PixelData.RGB ? 24 : 8;
    byte[] map = new byte[0];
    byte[] src;
    int srcStride;
    if (kind == PixelData.MONO)
    {
      src = PixelData.mono(bi);
      srcStride = (w + 7) / 8;
    }
    else if (kind == PixelData.GRAY)
    {
      src = PixelData.gray(bi);
      srcStride = w;
    }
    else if (kind == PixelData.LUT)
    {
      src = PixelData.indices(bi);
      srcStride = w;
      byte[][] p = PixelData.palette((IndexColorModel)bi.getColorModel());
      int n = p[0].length;
      map = new byte[3 * n];
      for (int c = 0; c < 3; c++)
        System.arraycopy(p[c], 0, map, c * n, n);
    }
    else
    {
      src = PixelData.bgr(bi);
      srcStride = 3 * w;
    }

    // Sun raster rows are padded to a multiple of 16 bits. For example, w = 3 at depth 24 gives
    // (72 + 15) / 16 * 2 = 10 bytes against 9 of pixels.
    int rowBytes = (w * depth + 15) / 16 * 2;
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    byte[] row = new byte[rowBytes];
    for (int y = 0; y < h; y++)
    {
      // Only srcStride bytes are copied, so the padding bytes at the end of row are never written
      // and stay zero for every row.
      System.arraycopy(src, y * srcStride, row, 0, srcStride);
      pixels.write(row);
    }
    byte[] body = rle ? encodeRLE(pixels.toByteArray()) : pixels.toByteArray();

    DataOutputStream out = new DataOutputStream(output);
    out.writeInt(RASFImage.MAGIC);
    out.writeInt(w);
    out.writeInt(h);
    out.writeInt(depth);
    // The length is that of the body as written, after any compression.
    out.writeInt(body.length);
    out.writeInt(rle ? RASFImage.TYPE_BYTE_ENCODED : RASFImage.TYPE_STANDARD);
    // The map type is 1 only when a palette was copied; otherwise it is 0 with a map length of 0.
    out.writeInt(map.length > 0 ? 1 : 0);
    out.writeInt(map.length);
    out.write(map);
    out.write(body);
    out.flush();
  }

  /** Runs of three or more, and every 0x80, become 0x80 n v; other bytes stay as they are. */
  static byte[] encodeRLE(byte[] in)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < in.length; )
    {
      int run = 1;
      // A run stops at 256 because the count byte holds run - 1, which must fit 0..255.
      while (i + run < in.length && run < 256 && in[i + run] == in[i])
        run++;
      if (run >= 3 || in[i] == (byte)0x80)
      {
        // A single or doubled 0x80 is escaped one byte at a time as 0x80 0, with no value byte.
        // For example, 80 80 becomes 80 00 80 00, and five 0x41 bytes become 80 04 41.
        if (run < 3)
          run = 1;
        out.write(0x80);
        out.write(run - 1);
        if (run > 1)
          out.write(in[i]);
        i += run;
      }
      else
        out.write(in[i++]);
    }
    return out.toByteArray();
  }
}
