package oracle.ord.media.img;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The image operations of a conversion: crop, scale, and the colour changes to monochrome, gray,
 * RGB and a dithered palette. Each takes the image as CvtCore passes it and returns a new
 * BufferedImage that carries the source's properties. Dithering is error diffusion unless the
 * image property "im_dither_type" is "ordered_dither".
 */
public class CvtOps
{
  /** 4x4 ordered-dither thresholds, 0 to 15. */
  private static final int[][] BAYER = {
    { 0, 8, 2, 10 }, { 12, 4, 14, 6 }, { 3, 11, 1, 9 }, { 15, 7, 13, 5 } };

  /**
   * Makes the image one BufferedImage with its properties, ready for the other operations and
   * the writers. A palette narrower than its samples (a GIF's table of fewer than 256 colours)
   * is widened to their size, with the same colours and transparent index.
   */
  public static RenderedImage wrapOpImage(RenderedImage src)
  {
    BufferedImage in = toBuffered(src);
    ColorModel cm = in.getColorModel();
    int bits = in.getSampleModel().getSampleSize(0);
    // Only a palette with fewer bits than its samples is rebuilt, e.g. a 32-colour (5-bit) palette
    // in 8-bit samples becomes an 8-bit model with 32 entries; the raster is reused.
    if (!(cm instanceof IndexColorModel) || cm.getPixelSize() >= bits)
      return in;
    IndexColorModel icm = (IndexColorModel)cm;
    int[] rgbs = new int[icm.getMapSize()];
    icm.getRGBs(rgbs);
    return make(new IndexColorModel(bits, rgbs.length, rgbs, 0, icm.hasAlpha(),
                                    icm.getTransparentPixel(), icm.getTransferType()),
                in.getRaster(), in);
  }

  /** Cuts out the rectangle, clipped to the image; a rectangle outside the image is refused. */
  public static RenderedImage crop(RenderedImage src, int x, int y, int w, int h)
  {
    BufferedImage in = toBuffered(src);
    // Clipped first, e.g. x=-10, w=30 on a 100-pixel-wide image gives x=0, w=20.
    Rectangle r = new Rectangle(x, y, w, h).intersection(
      new Rectangle(0, 0, in.getWidth(), in.getHeight()));
    if (r.isEmpty())
      throw new IllegalArgumentException("cut rectangle lies outside the image");
    WritableRaster dst = in.getRaster().createCompatibleWritableRaster(r.width, r.height);
    // The child is translated to (0, 0) so it lines up with dst; setRect copies the pixels, so the
    // result doesn't share the source's raster.
    dst.setRect(in.getRaster().createChild(r.x, r.y, r.width, r.height, 0, 0, null));
    return make(in.getColorModel(), dst, src);
  }

  /** Scales width and height by the factors. */
  public static RenderedImage scaleXandY(RenderedImage src, float xScale, float yScale)
  {
    // Rounded per axis, e.g. 101 * 0.5 gives 51; resize raises a result of 0 to 1.
    return resize(toBuffered(src), Math.round(src.getWidth() * xScale),
                  Math.round(src.getHeight() * yScale), src);
  }

  /** Scales to exactly w by h pixels. */
  public static RenderedImage scaleFixed(RenderedImage src, int w, int h)
  {
    return resize(toBuffered(src), w, h, src);
  }

  /** Scales, keeping the aspect ratio, to the largest size that fits in w by h pixels. */
  public static RenderedImage scaleMax(RenderedImage src, int w, int h)
  {
    // The smaller factor wins, e.g. 400x200 into 100x100 gives factor 0.25 and 100x50.
    double f = Math.min((double)w / src.getWidth(), (double)h / src.getHeight());
    return resize(toBuffered(src), (int)Math.round(src.getWidth() * f),
                  (int)Math.round(src.getHeight() * f), src);
  }

  /** Makes the image black and white (1 bit), dithering its gray levels. */
  public static RenderedImage enforceMonochrome(RenderedImage src)
  {
    // An image that is already monochrome is returned without dithering.
    if (ImgUtils.colorModelIsMonochrome(src.getColorModel()))
      return toBuffered(src);
    BufferedImage in = toBuffered(src);
    float[][] gray = { luminance(in) };
    // Two levels: index 0 is black and 1 is white, matching the palette below.
    int[] index = dither(gray, in.getWidth(), in.getHeight(), new int[] { 2 }, isOrdered(src));
    byte[] bw = { 0, (byte)0xFF };
    return indexed(new IndexColorModel(1, 2, bw, bw, bw), index, in.getWidth(), in.getHeight(),
                   src);
  }

  /**
   * Makes the image gray of 4 or 8 bits: 8 bits without a LUT is a gray component image, with a
   * LUT a gray-ramp palette; 4 bits is a dithered 16-level gray palette, marked as direct gray
   * unless a LUT is asked for.
   */
  public static RenderedImage enforceGray(RenderedImage src, int bitDepth, int pixInterp)
  {
    BufferedImage in = toBuffered(src);
    ColorModel cm = in.getColorModel();
    int w = in.getWidth();
    int h = in.getHeight();
    boolean lut = pixInterp == CvtCommand.PIXINTERP_LUT;

    // Any depth other than 1 or 4 takes the 8-bit path.
    if (bitDepth == 1)
      return enforceMonochrome(src);
    if (bitDepth != 4)
    {
      if (!lut && cm instanceof ComponentColorModel && cm.getNumComponents() == 1
          && cm.getComponentSize(0) == 8)
        return in;
      if (lut && ImgUtils.colorModelIsGrayRamp(cm))
        return in;
      float[] gray = luminance(in);
      if (lut)
      {
        int[] index = new int[gray.length];
        for (int i = 0; i < gray.length; i++)
          index[i] = Math.round(gray[i]);
        return indexed(grayRamp(8), index, w, h, src);
      }
      BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
      WritableRaster r = out.getRaster();
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          r.setSample(x, y, 0, Math.round(gray[y * w + x]));
      return make(out.getColorModel(), r, src);
    }

    int[] index = dither(new float[][] { luminance(in) }, w, h, new int[] { 16 }, isOrdered(src));
    BufferedImage out = (BufferedImage)indexed(grayRamp(4), index, w, h, src);
    // A BufferedImage's properties are fixed when it is built, so the image is rebuilt to add
    // pixel_interpretation.
    if (!lut)
    {
      Hashtable props = properties(src);
      props.put("pixel_interpretation", "direct");
      out = new BufferedImage(out.getColorModel(), out.getRaster(), false, props);
    }
    return out;
  }

  /**
   * Makes the image RGB: 24 bits is a 3-byte colour image; 4 or 8 bits is a palette of that
   * size, reached by dithering (ditherToRGB) unless the image already has one.
   */
  public static RenderedImage enforceRGB(RenderedImage src, int bitDepth, int pixInterp)
  {
    BufferedImage in = toBuffered(src);
    ColorModel cm = in.getColorModel();
    // Only 4 and 8 bits give a palette; every other depth gives 24-bit RGB.
    if (bitDepth == 4 || bitDepth == 8)
    {
      if (cm instanceof IndexColorModel && cm.getPixelSize() == bitDepth)
        return in;
      return ditherToRGB(in, bitDepth);
    }

    // Already 8-bit RGB without alpha: returned as it is.
    if (cm instanceof ComponentColorModel && cm.getNumComponents() == 3 && !cm.hasAlpha()
        && cm.getColorSpace().getType() == ColorSpace.TYPE_RGB && cm.getComponentSize(0) == 8)
      return in;
    int w = in.getWidth();
    int h = in.getHeight();
    int[] argb = argb(in);
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
    WritableRaster r = out.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        int p = argb[y * w + x];
        // Band 0 of TYPE_3BYTE_BGR is red even though its bytes are stored blue first; alpha is
        // dropped.
        r.setSample(x, y, 0, (p >> 16) & 0xFF);
        r.setSample(x, y, 1, (p >> 8) & 0xFF);
        r.setSample(x, y, 2, p & 0xFF);
      }
    return make(out.getColorModel(), r, src);
  }

  /**
   * Reduces a colour image to a palette of at most 2^bits colours: the image's own colours when
   * there are no more than that, else a colour cube reached by dithering.
   */
  public static RenderedImage ditherToRGB(RenderedImage src, int bits)
  {
    BufferedImage in = toBuffered(src);
    int w = in.getWidth();
    int h = in.getHeight();
    int size = 1 << bits;
    int[] argb = argb(in);

    Map<Integer, Integer> colours = new HashMap<Integer, Integer>();
    // Counting stops once there are more colours than palette entries, so a busy image isn't
    // mapped in full. Alpha is ignored.
    for (int i = 0; i < argb.length && colours.size() <= size; i++)
      if (!colours.containsKey(argb[i] & 0xFFFFFF))
        colours.put(argb[i] & 0xFFFFFF, colours.size());
    if (colours.size() <= size)
    {
      // Entries are in first-seen order; unused entries stay black.
      byte[] r = new byte[size];
      byte[] g = new byte[size];
      byte[] b = new byte[size];
      for (Map.Entry<Integer, Integer> e : colours.entrySet())
      {
        r[e.getValue()] = (byte)(e.getKey() >> 16);
        g[e.getValue()] = (byte)(e.getKey() >> 8);
        b[e.getValue()] = (byte)(int)e.getKey();
      }
      int[] index = new int[argb.length];
      for (int i = 0; i < argb.length; i++)
        index[i] = colours.get(argb[i] & 0xFFFFFF);
      return indexed(new IndexColorModel(bits, size, r, g, b), index, w, h, src);
    }

    int[] levels = { 1, 1, 1 };
    // Levels grow green, red, blue in turn while the product fits: 8 bits gives {6,7,6} (252
    // colours) and 4 bits gives {2,3,2} (12 colours).
    for (int c = 1; ; c = (c + 2) % 3)
    {
      levels[c]++;
      if (levels[0] * levels[1] * levels[2] > size)
      {
        levels[c]--;
        break;
      }
    }
    float[][] ch = new float[3][argb.length];
    for (int i = 0; i < argb.length; i++)
    {
      ch[0][i] = (argb[i] >> 16) & 0xFF;
      ch[1][i] = (argb[i] >> 8) & 0xFF;
      ch[2][i] = argb[i] & 0xFF;
    }
    int[] index = dither(ch, w, h, levels, isOrdered(src));
    byte[] r = new byte[size];
    byte[] g = new byte[size];
    byte[] b = new byte[size];
    for (int ri = 0; ri < levels[0]; ri++)
      for (int gi = 0; gi < levels[1]; gi++)
        for (int bi = 0; bi < levels[2]; bi++)
        {
          // The same mixed radix that dither uses, e.g. levels (2,3,1) of {6,7,6} give index
          // (2*7+3)*6+1 = 103.
          int i = (ri * levels[1] + gi) * levels[2] + bi;
          r[i] = (byte)level(ri, levels[0]);
          g[i] = (byte)level(gi, levels[1]);
          b[i] = (byte)level(bi, levels[2]);
        }
    return indexed(new IndexColorModel(bits, size, r, g, b), index, w, h, src);
  }

  /** The image as a BufferedImage at (0, 0) with the image's properties. */
  static BufferedImage toBuffered(RenderedImage src)
  {
    // A BufferedImage is returned itself, not copied.
    if (src instanceof BufferedImage)
      return (BufferedImage)src;
    WritableRaster r = Raster.createWritableRaster(
      src.getSampleModel().createCompatibleSampleModel(src.getWidth(), src.getHeight()), null);
    // Translating the target makes the source's minimum corner land at (0, 0).
    src.copyData(r.createWritableTranslatedChild(src.getMinX(), src.getMinY()));
    return make(src.getColorModel(), r, src);
  }

  private static BufferedImage make(ColorModel cm, WritableRaster r, RenderedImage propertySource)
  {
    return new BufferedImage(cm, r, cm.isAlphaPremultiplied(), properties(propertySource));
  }

  private static Hashtable properties(RenderedImage src)
  {
    Hashtable props = new Hashtable();
    String[] names = src.getPropertyNames();
    if (names != null)
      for (String name : names)
      {
        Object value = src.getProperty(name);
        // Missing properties come back as UndefinedProperty, and a Hashtable can't hold null, so
        // both are left out.
        if (value != null && value != Image.UndefinedProperty)
          props.put(name, value);
      }
    return props;
  }

  private static boolean isOrdered(RenderedImage src)
  {
    // Comparing from the literal handles a missing property.
    return "ordered_dither".equals(src.getProperty("im_dither_type"));
  }

  /** Nearest neighbour for palettes and packed pixels, bilinear otherwise. */
  private static RenderedImage resize(BufferedImage in, int w, int h, RenderedImage src)
  {
    // Each side is at least 1 pixel.
    w = Math.max(1, w);
    h = Math.max(1, h);
    int sw = in.getWidth();
    int sh = in.getHeight();
    WritableRaster sr = in.getRaster();
    WritableRaster dr = sr.createCompatibleWritableRaster(w, h);
    double fx = (double)sw / w;
    double fy = (double)sh / h;
    ColorModel cm = in.getColorModel();

    // Palettes and packed pixels take nearest neighbour, since blending indices or packed bits
    // would not give the colours in between.
    if (cm instanceof IndexColorModel || cm.getPixelSize() < 8)
    {
      Object pixel = null;
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          // Samples at pixel centres, e.g. 4 to 2 pixels wide: fx=2, so x=0 reads 1 and x=1 reads
          // 3.
          pixel = sr.getDataElements(Math.min(sw - 1, (int)((x + 0.5) * fx)),
                                     Math.min(sh - 1, (int)((y + 0.5) * fy)), pixel);
          dr.setDataElements(x, y, pixel);
        }
    }
    else
    {
      for (int y = 0; y < h; y++)
      {
        // Pixel centres are aligned and clamped to the edges, e.g. 2 to 4 pixels: fx=0.5, x=1 maps
        // to 0.25, weights 0.75 and 0.25.
        double py = Math.max(0, Math.min(sh - 1, (y + 0.5) * fy - 0.5));
        int y0 = (int)py;
        int y1 = Math.min(sh - 1, y0 + 1);
        double wy = py - y0;
        for (int x = 0; x < w; x++)
        {
          double px = Math.max(0, Math.min(sw - 1, (x + 0.5) * fx - 0.5));
          int x0 = (int)px;
          int x1 = Math.min(sw - 1, x0 + 1);
          double wx = px - x0;
          for (int b = 0; b < sr.getNumBands(); b++)
          {
            double top = sr.getSampleDouble(x0, y0, b) * (1 - wx) + sr.getSampleDouble(x1, y0, b) * wx;
            double bottom = sr.getSampleDouble(x0, y1, b) * (1 - wx) + sr.getSampleDouble(x1, y1, b) * wx;
            dr.setSample(x, y, b, (int)Math.round(top * (1 - wy) + bottom * wy));
          }
        }
      }
    }
    return make(cm, dr, src);
  }

  /** sRGB of each pixel, row by row; a gray component image gives its samples as they are. */
  private static int[] argb(BufferedImage in)
  {
    int w = in.getWidth();
    int h = in.getHeight();
    int[] out = new int[w * h];
    ColorModel cm = in.getColorModel();
    if (cm instanceof ComponentColorModel && cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY)
    {
      Raster r = in.getRaster();
      // Gray samples are scaled to 0..255 with rounding rather than passed through getRGB's colour
      // conversion, e.g. a 16-bit 32768 gives 128.
      int max = (1 << cm.getComponentSize(0)) - 1;
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          int v = (r.getSample(x, y, 0) * 255 + max / 2) / max;
          out[y * w + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
        }
    }
    else
      in.getRGB(0, 0, w, h, out, 0, w);
    return out;
  }

  private static float[] luminance(BufferedImage in)
  {
    int[] argb = argb(in);
    float[] gray = new float[argb.length];
    for (int i = 0; i < argb.length; i++)
      gray[i] = 0.299f * ((argb[i] >> 16) & 0xFF) + 0.587f * ((argb[i] >> 8) & 0xFF)
                + 0.114f * (argb[i] & 0xFF);
    return gray;
  }

  /** Value of level k of n levels spread evenly over 0..255. */
  private static int level(int k, int n)
  {
    // Rounds half up, e.g. level 1 of 3 is 128; a single level is 0.
    return n < 2 ? 0 : Math.round(k * 255f / (n - 1));
  }

  /**
   * Quantizes each channel (values 0..255) to its number of evenly spread levels, by ordered
   * dither or by Floyd-Steinberg error diffusion, and returns the palette index of each pixel
   * (the channels' level numbers in mixed radix, the first channel most significant).
   */
  private static int[] dither(float[][] ch, int w, int h, int[] levels, boolean ordered)
  {
    int[] index = new int[w * h];
    for (int c = 0; c < ch.length; c++)
    {
      // Each channel diffuses its error on its own copy, so the caller's channel values are
      // untouched.
      float[] v = ch[c].clone();
      int n = levels[c];
      // Step between levels, e.g. 255 for 2 levels and 17 for 16.
      float step = n < 2 ? 255f : 255f / (n - 1);
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          int i = y * w + x;
          float value = v[i];
          if (ordered)
            value += ((BAYER[y & 3][x & 3] + 0.5f) / 16f - 0.5f) * step;
          int k = Math.max(0, Math.min(n - 1, Math.round(value / step)));
          // Channels are folded in order, so the first channel ends up most significant.
          index[i] = index[i] * n + k;
          if (!ordered)
          {
            // The error is measured against the level value actually chosen, and includes the
            // error already diffused into this pixel.
            float err = v[i] - level(k, n);
            // Floyd-Steinberg: 7/16 goes right, 3/16 below left, 5/16 below and 1/16 below right;
            // shares that would fall outside the image are dropped.
            if (x + 1 < w)
              v[i + 1] += err * 7 / 16;
            if (y + 1 < h)
            {
              if (x > 0)
                v[i + w - 1] += err * 3 / 16;
              v[i + w] += err * 5 / 16;
              if (x + 1 < w)
                v[i + w + 1] += err / 16;
            }
          }
        }
    }
    return index;
  }

  private static IndexColorModel grayRamp(int bits)
  {
    int size = 1 << bits;
    byte[] gray = new byte[size];
    // Even gray steps, e.g. 16 entries of 0, 17, 34, ... 255.
    for (int i = 0; i < size; i++)
      gray[i] = (byte)level(i, size);
    return new IndexColorModel(bits, size, gray, gray, gray);
  }

  /** A palette image of the given indices; below 8 bits the pixels are packed. */
  private static RenderedImage indexed(IndexColorModel icm, int[] index, int w, int h,
                                       RenderedImage propertySource)
  {
    // Below 8 bits TYPE_BYTE_BINARY packs 1, 2 or 4 bits per pixel; the palette is passed in so
    // the raster matches it.
    BufferedImage out = icm.getPixelSize() < 8
      ? new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, icm)
      : new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
    WritableRaster r = out.getRaster();
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        r.setSample(x, y, 0, index[y * w + x]);
    // Rebuilt only to attach the properties, which can't be added afterwards.
    return make(icm, r, propertySource);
  }
}
