package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.OutputStream;

/**
 * A subclass of <code>ImageCodec</code> that handles the Targa format: it creates
 * <code>TGAFImageDecoder</code> and <code>TGAFImageEncoder</code>; a <code>TGAFEncodeParam</code>
 * chooses run-length (TARGARLE) compression. A Targa file has no signature at its start, so a
 * stream is recognised by a header whose fields hold values TGAFImage reads.
 */
public final class TGAFCodec extends ImageCodec
{
  public TGAFCodec() {}

  /** Byte-sized samples only; the parameter, if any, must be a TGAFEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    return param == null || param instanceof TGAFEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new TGAFImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new TGAFImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "tga";
  }

  public int getNumHeaderBytes()
  {
    return 18;
  }

  /**
   * Colour map type 0, or 1 for a palette image with 15- to 32-bit entries; image type 1-3 or
   * 9-11; a width and height; 8-bit pixels but for colour, which has 15, 16, 24 or 32; the
   * descriptor's top two bits clear.
   */
  public boolean isFormatRecognized(byte[] header)
  {
    int mapType = header[1] & 0xFF;
    int type = header[2] & 0xFF;
    // Clearing the run-length bit leaves the base type, so type 10 gives base 2 and type 9 gives
    // base 1.
    int base = type & ~TGAFImage.RLE;
    int mapBits = header[7] & 0xFF;
    int bits = header[16] & 0xFF;
    if (type != base && type != (base | TGAFImage.RLE) || base < 1 || base > 3)
      return false;
    // A palette image must have colour map type 1 and the other types 0; any other map type is
    // refused.
    if ((base == TGAFImage.TYPE_MAPPED) != (mapType == 1) || mapType > 1)
      return false;
    if (mapType == 1 && mapBits != 15 && mapBits != 16 && mapBits != 24 && mapBits != 32)
      return false;
    // Only colour images may use more than 8 bits a pixel; palette indices and gray levels are one
    // byte.
    if (base == TGAFImage.TYPE_TRUECOLOR ? bits != 15 && bits != 16 && bits != 24 && bits != 32
                                         : bits != 8)
      return false;
    // Width and height are 16-bit little-endian, so bytes 0x00 0x01 give 256; zero in either is
    // refused.
    int w = (header[12] & 0xFF) | ((header[13] & 0xFF) << 8);
    int h = (header[14] & 0xFF) | ((header[15] & 0xFF) << 8);
    // The two top descriptor bits must be clear.
    return w > 0 && h > 0 && (header[17] & 0xC0) == 0;
  }
}
