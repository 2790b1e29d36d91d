package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.codec.ccitt.Fax3Encoder;
import oracle.ord.media.codec.ccitt.Fax4Encoder;
import oracle.ord.media.img.CvtOps;

/**
 * Writes an image as an RPIX file (see RPIXCodec) as its RPIXEncodeParam asks: black and white as
 * 1 bit a pixel, gray as one band of 8 bits, anything else as red, green and blue in the bands
 * the channels name, stored in the interleave, pixel order and scanline order given. FAX3 and
 * FAX4 compression (Fax3Encoder, Fax4Encoder) apply to black and white only; an image of another
 * kind is made black and white for them.
 */
public class RPIXImageEncoder extends ImageEncoderImpl
{
  public RPIXImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
  }

  public void encode(RenderedImage im) throws IOException
  {
    // A missing or foreign parameter gets the defaults of a new RPIXEncodeParam.
    RPIXEncodeParam p = param instanceof RPIXEncodeParam ? (RPIXEncodeParam)param
                                                         : new RPIXEncodeParam();
    int compression = p.getCompression();
    int kind = PixelData.kind(im);
    // The CCITT encoders take packed 1-bit rows only, so other kinds are made black and white
    // before buffering.
    if (compression != RPIXEncodeParam.COMPRESSION_NONE && kind != PixelData.MONO)
    {
      im = CvtOps.enforceMonochrome(im);
      kind = PixelData.MONO;
    }
    BufferedImage bi = PixelData.buffered(im);
    int w = bi.getWidth();
    int h = bi.getHeight();
    boolean reverse = p.getPixelOrder() == RPIXEncodeParam.PIXEL_ORDER_REVERSE;
    boolean inverse = p.getScanlineOrder() == RPIXEncodeParam.SCANLINE_ORDER_INVERSE;
    int bands = kind == PixelData.MONO || kind == PixelData.GRAY ? 1 : 3;
    // One band is written as red band 1 with green and blue 0, which the reader takes as gray.
    int[] channel = bands == 1 ? new int[] { 1, 0, 0 }
                    : new int[] { p.getRedChannel(), p.getGreenChannel(), p.getBlueChannel() };

    byte[] stored;
    if (kind == PixelData.MONO)
    {
      byte[] bits = PixelData.mono(bi);
      int stride = (w + 7) / 8;
      // The array starts zeroed, so only set bits are copied, to their mirrored place. Row padding
      // stays zero.
      stored = new byte[bits.length];
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          if ((bits[y * stride + x / 8] & (0x80 >> (x % 8))) != 0)
          {
            int sx = reverse ? w - 1 - x : x;
            int sy = inverse ? h - 1 - y : y;
            stored[sy * stride + sx / 8] |= (byte)(0x80 >> (sx % 8));
          }
    }
    else
    {
      byte[] samples = bands == 1 ? PixelData.gray(bi) : PixelData.rgb(bi);
      stored = new byte[samples.length];
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          for (int c = 0; c < bands; c++)
            stored[RPIXImage.index(p.getInterleave(), bands, w, h, channel[c] - 1,
                                   reverse ? w - 1 - x : x, inverse ? h - 1 - y : y)]
              = samples[bands * (y * w + x) + c];
    }

    // Nothing reaches output before the final flush; output is left open.
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(output));
    out.write(RPIXImage.MAGIC);
    // The data offset is 32, so the pixel data follows the header directly.
    out.writeInt(RPIXImage.HEADER_SIZE);
    out.writeInt(w);
    out.writeInt(h);
    // These 16 bytes fill header bytes 16 to 31: nine fields, then seven zeros.
    out.write(new byte[] { (byte)bands, (byte)(kind == PixelData.MONO ? 1 : 8),
                           (byte)channel[0], (byte)channel[1], (byte)channel[2],
                           (byte)p.getInterleave(), (byte)p.getPixelOrder(),
                           (byte)p.getScanlineOrder(), (byte)compression,
                           0, 0, 0, 0, 0, 0, 0 });
    if (compression == RPIXEncodeParam.COMPRESSION_FAX3)
      new Fax3Encoder(out, w).compress(stored);
    else if (compression == RPIXEncodeParam.COMPRESSION_FAX4)
      new Fax4Encoder(out, w).compress(stored);
    else
      out.write(stored);
    out.flush();
  }
}
