package oracle.ord.media.jai.codec;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

import oracle.ord.media.img.CvtOps;
import oracle.ord.media.img.ImgUtils;

/**
 * The pixels of an image to encode, in the plain forms the encoders of this package write:
 * packed monochrome rows (high bit first, a set bit black), one gray byte a pixel, one palette
 * index byte a pixel, or red, green and blue (or blue, green and red) bytes a pixel.
 */
final class PixelData
{
  static final int MONO = 0;
  static final int GRAY = 1;
  static final int LUT = 2;
  static final int RGB = 3;

  private PixelData()
  {
  }

  /** MONO for 1-bit black and white, GRAY for a gray model or gray palette, LUT, else RGB. */
  static int kind(RenderedImage im)
  {
    ColorModel cm = im.getColorModel();
    // The order matters: a model that is both monochrome and gray counts as MONO, and a gray
    // palette counts as GRAY before LUT.
    if (ImgUtils.colorModelIsMonochrome(cm))
      return MONO;
    if (ImgUtils.colorModelIsGray(cm))
      return GRAY;
    if (cm instanceof IndexColorModel)
      return LUT;
    return RGB;
  }

  static BufferedImage buffered(RenderedImage im)
  {
    // The cast requires wrapOpImage to return a BufferedImage; anything else raises
    // ClassCastException.
    return (BufferedImage)CvtOps.wrapOpImage(im);
  }

  static int gray(BufferedImage im, Raster r, int x, int y)
  {
    ColorModel cm = im.getColorModel();
    // Non-palette gray samples are scaled from their bit depth. For example, a 4-bit sample of 10
    // gives 10 * 255 / 15 = 170.
    if (cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY && !(cm instanceof IndexColorModel))
    {
      int bits = cm.getComponentSize(0);
      int v = r.getSample(x, y, 0);
      return bits == 8 ? v : v * 255 / ((1 << bits) - 1);
    }
    int p = im.getRGB(x, y);
    // The weights 77 + 151 + 28 sum to 256, so the shift by 8 keeps the result within 0..255. Pure
    // white gives 255.
    return (((p >> 16) & 0xFF) * 77 + ((p >> 8) & 0xFF) * 151 + (p & 0xFF) * 28) >> 8;
  }

  static byte[] mono(BufferedImage im)
  {
    int w = im.getWidth();
    int h = im.getHeight();
    int stride = (w + 7) / 8;
    byte[] out = new byte[stride * h];
    Raster r = im.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        if (gray(im, r, x, y) < 128)
          out[y * stride + x / 8] |= (byte)(0x80 >> (x % 8));
    return out;
  }

  static byte[] gray(BufferedImage im)
  {
    int w = im.getWidth();
    int h = im.getHeight();
    byte[] out = new byte[w * h];
    Raster r = im.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        out[y * w + x] = (byte)gray(im, r, x, y);
    return out;
  }

  static byte[] indices(BufferedImage im)
  {
    int w = im.getWidth();
    int h = im.getHeight();
    byte[] out = new byte[w * h];
    Raster r = im.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        out[y * w + x] = (byte)r.getSample(x, y, 0);
    return out;
  }

  static byte[] rgb(BufferedImage im)
  {
    int w = im.getWidth();
    int h = im.getHeight();
    byte[] out = new byte[3 * w * h];
    // Monochrome and gray images go through gray(), so their sample depth is honoured. The gray
    // value is copied to all three bytes, so 0x40 becomes 0x404040.
    boolean gray = kind(im) != LUT && kind(im) != RGB;
    Raster r = im.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        int i = 3 * (y * w + x);
        int p = gray ? gray(im, r, x, y) * 0x010101 : im.getRGB(x, y);
        // The alpha in the top byte of getRGB is dropped.
        out[i] = (byte)(p >> 16);
        out[i + 1] = (byte)(p >> 8);
        out[i + 2] = (byte)p;
      }
    return out;
  }

  /** Blue, green and red bytes a pixel. */
  static byte[] bgr(BufferedImage im)
  {
    byte[] out = rgb(im);
    for (int i = 0; i < out.length; i += 3)
    {
      byte red = out[i];
      out[i] = out[i + 2];
      out[i + 2] = red;
    }
    return out;
  }

  /** The palette as red, green and blue arrays of its size. */
  static byte[][] palette(IndexColorModel icm)
  {
    byte[][] p = new byte[3][icm.getMapSize()];
    icm.getReds(p[0]);
    icm.getGreens(p[1]);
    icm.getBlues(p[2]);
    return p;
  }
}
