package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a Targa file (see TGAFImage), rows top-down: gray (and black and white) as
 * type 3, a palette image as type 1 with a 24-bit colour map, anything else as 24-bit type 2.
 * TGAFEncodeParam.isCompressed() chooses the run-length coded type (TARGARLE); packets do not
 * cross rows. The file ends with the version 2 footer.
 */
public class TGAFImageEncoder extends ImageEncoderImpl
{
  /**
   * This is the 18-byte footer signature, NUL included.
   */
  private static final byte[] SIGNATURE = "TRUEVISION-XFILE.\0".getBytes();

  public TGAFImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    // A null parameter or one of another class writes uncompressed.
    boolean rle = param instanceof TGAFEncodeParam && ((TGAFEncodeParam)param).isCompressed();
    BufferedImage bi = PixelData.buffered(im);
    int w = bi.getWidth();
    int h = bi.getHeight();
    int kind = PixelData.kind(bi);
    byte[] map = new byte[0];
    byte[] src;
    int bytes = 1;
    int type;
    if (kind == PixelData.LUT)
    {
      type = TGAFImage.TYPE_MAPPED;
      src = PixelData.indices(bi);
      byte[][] p = PixelData.palette((IndexColorModel)bi.getColorModel());
      // The map holds 24-bit entries stored blue, green, red.
      map = new byte[3 * p[0].length];
      for (int i = 0; i < p[0].length; i++)
      {
        map[3 * i] = p[2][i];
        map[3 * i + 1] = p[1][i];
        map[3 * i + 2] = p[0][i];
      }
    }
    else if (kind == PixelData.RGB)
    {
      type = TGAFImage.TYPE_TRUECOLOR;
      bytes = 3;
      src = PixelData.bgr(bi);
    }
    else
    {
      type = TGAFImage.TYPE_GRAY;
      src = PixelData.gray(bi);
    }

    OutputStream out = new BufferedOutputStream(output);
    int mapLength = map.length / 3;
    byte[] hd = new byte[18];
    hd[1] = (byte)(mapLength > 0 ? 1 : 0);
    hd[2] = (byte)(type | (rle ? TGAFImage.RLE : 0));
    // The map length is 16-bit little-endian at bytes 5 and 6.
    hd[5] = (byte)mapLength;
    hd[6] = (byte)(mapLength >> 8);
    hd[7] = (byte)(mapLength > 0 ? 24 : 0);
    hd[12] = (byte)w;
    hd[13] = (byte)(w >> 8);
    hd[14] = (byte)h;
    hd[15] = (byte)(h >> 8);
    hd[16] = (byte)(8 * bytes);
    // Descriptor bit 5 marks rows as top-down, which is the order in which src is written.
    hd[17] = 0x20;
    out.write(hd);
    out.write(map);
    int stride = w * bytes;
    for (int y = 0; y < h; y++)
      if (rle)
        writeRLERow(out, src, y * stride, w, bytes);
      else
        out.write(src, y * stride, stride);
    // The 8 zero bytes are the extension and developer area offsets, so neither area is present.
    out.write(new byte[8]);
    out.write(SIGNATURE);
    // The buffer is flushed but output is not closed.
    out.flush();
  }

  /** A row as packets of at most 128 pixels: runs of two or more repeat, the rest are raw. */
  private static void writeRLERow(OutputStream out, byte[] src, int off, int w, int bytes)
    throws IOException
  {
    int x = 0;
    while (x < w)
    {
      int run = 1;
      // A run stops at 128 because the 7-bit count holds one less than the pixel count.
      while (x + run < w && run < 128 && same(src, off, x, x + run, bytes))
        run++;
      if (run >= 2)
      {
        // For example, A A A B C C gives 0x82 A, then 0x00 B, then 0x81 C.
        out.write(0x80 | (run - 1));
        out.write(src, off + x * bytes, bytes);
        x += run;
      }
      else
      {
        int n = 1;
        // A raw packet stops before a pixel that equals the next one, so that pair can start a
        // run.
        while (x + n < w && n < 128 && !(x + n + 1 < w && same(src, off, x + n, x + n + 1, bytes)))
          n++;
        out.write(n - 1);
        out.write(src, off + x * bytes, n * bytes);
        x += n;
      }
    }
  }

  private static boolean same(byte[] src, int off, int a, int b, int bytes)
  {
    for (int i = 0; i < bytes; i++)
      if (src[off + a * bytes + i] != src[off + b * bytes + i])
        return false;
    return true;
  }
}
