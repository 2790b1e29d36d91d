package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.CvtOps;

/**
 * Writes an image as a portable anymap. The variant is the codec's, or the parameter's when the
 * codec is the generic PNM one; for PNM it follows the image: a bitmap for black and white, a
 * graymap for gray, a pixmap otherwise. An image of another kind is made monochrome (PBM) or
 * gray (PGM) first by CvtOps. PNMEncodeParam.getRaw() chooses the binary (P4-P6, the default) or
 * the text (P1-P3) form; text lines hold at most 70 characters.
 */
public class PNMImageEncoder extends ImageEncoderImpl
{
  /** CvtCommand's code for a direct (not LUT) pixel interpretation. */
  private static final int PIXINTERP_DIRECT = 1;

  private final int codecVariant;

  public PNMImageEncoder(OutputStream output, ImageEncodeParam param, int codecVariant)
  {
    super(output, param);
    this.codecVariant = codecVariant;
  }

  public void encode(RenderedImage im) throws IOException
  {
    // No parameter, or one of another type, falls back to PNMEncodeParam's defaults.
    PNMEncodeParam p = param instanceof PNMEncodeParam ? (PNMEncodeParam)param : new PNMEncodeParam();
    // A specific codec's variant overrides the parameter's.
    int variant = codecVariant != PNMEncodeParam.VARIANT_PNM ? codecVariant : p.getVariant();
    if (variant == PNMEncodeParam.VARIANT_PNM)
      switch (PixelData.kind(im))
      {
        case PixelData.MONO:
          variant = PNMEncodeParam.VARIANT_PBM;
          break;
        case PixelData.GRAY:
          variant = PNMEncodeParam.VARIANT_PGM;
          break;
        default:
          variant = PNMEncodeParam.VARIANT_PPM;
          break;
      }
    // Only PBM and PGM convert the image; PPM takes any kind, since PixelData.rgb reads every
    // kind.
    if (variant == PNMEncodeParam.VARIANT_PBM && PixelData.kind(im) != PixelData.MONO)
      im = CvtOps.enforceMonochrome(im);
    else if (variant == PNMEncodeParam.VARIANT_PGM && PixelData.kind(im) != PixelData.GRAY)
      im = CvtOps.enforceGray(im, 8, PIXINTERP_DIRECT);
    // buffered() casts, so the wrapped image must be a BufferedImage.
    BufferedImage bi = PixelData.buffered(im);
    int w = bi.getWidth();
    int h = bi.getHeight();
    boolean raw = p.getRaw();

    OutputStream out = new BufferedOutputStream(output);
    // The text magic digit equals the variant and the binary digit adds 3, so raw PGM is "P5".
    int magic = variant + (raw ? 3 : 0);
    // maxval is always 255, since every sample is written as one byte. PBM has no maxval line.
    out.write(("P" + magic + "\n" + w + " " + h + "\n"
               + (variant == PNMEncodeParam.VARIANT_PBM ? "" : "255\n")).getBytes("US-ASCII"));
    if (variant == PNMEncodeParam.VARIANT_PBM)
    {
      // Set bits in PixelData.mono are black, as a 1 is in PBM, so no inversion is needed.
      byte[] bits = PixelData.mono(bi);
      if (raw)
        out.write(bits);
      else
      {
        int stride = (w + 7) / 8;
        StringBuilder line = new StringBuilder();
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++)
            text(out, line, (bits[y * stride + x / 8] >> (7 - x % 8) & 1) == 1 ? "1" : "0");
        // Writes the last, partly filled line.
        flush(out, line);
      }
    }
    else
    {
      byte[] samples = variant == PNMEncodeParam.VARIANT_PGM ? PixelData.gray(bi) : PixelData.rgb(bi);
      if (raw)
        out.write(samples);
      else
      {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < samples.length; i++)
          text(out, line, Integer.toString(samples[i] & 0xFF));
        flush(out, line);
      }
    }
    // Flushes the buffer only; output itself stays open.
    out.flush();
  }

  private static void text(OutputStream out, StringBuilder line, String word) throws IOException
  {
    // Counting the separating space, a line that would pass 70 characters is written first. For
    // example, 67 characters plus " 255" makes 71, so the line is flushed.
    if (line.length() + word.length() + 1 > 70)
      flush(out, line);
    if (line.length() > 0)
      line.append(' ');
    line.append(word);
  }

  private static void flush(OutputStream out, StringBuilder line) throws IOException
  {
    // An empty line writes nothing, so no blank line appears.
    if (line.length() > 0)
      out.write((line + "\n").getBytes("US-ASCII"));
    line.setLength(0);
  }
}
