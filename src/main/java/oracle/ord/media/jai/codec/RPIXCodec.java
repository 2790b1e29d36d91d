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
 * A subclass of <code>ImageCodec</code> that handles raw pixels: RPIX files, and headerless input
 * that a <code>RAWDecodeParam</code> describes (CvtCore forces this codec for it). It creates
 * <code>RPIXImageDecoder</code> and <code>RPIXImageEncoder</code>; an
 * <code>RPIXDecodeParam</code> chooses the bands to read, an <code>RPIXEncodeParam</code> the
 * way to write them.
 *
 * <p>An RPIX file is a 32-byte header followed, at the data offset, by the pixel data. Numbers of
 * 4 bytes are big-endian and unsigned; codes are those of RPIXEncodeParam:
 * <pre>
 *  offset size  field
 *   0      4    magic "RPIX"
 *   4      4    data offset: where the pixel data starts, from the start of the file (32 as written)
 *   8      4    width in pixels
 *  12      4    height in pixels
 *  16      1    number of bands: 1 or 3
 *  17      1    bits a sample: 8, or 1 for black and white (one band)
 *  18      1    band holding red, from 1; for one band, the band read as gray
 *  19      1    band holding green; 0 for a gray (or black and white) image
 *  20      1    band holding blue; 0 for a gray (or black and white) image
 *  21      1    interleave: 1 BIP (pixel by pixel), 2 BIL (line by line), 3 BSQ (band by band)
 *  22      1    pixel order: 1 left to right, 2 right to left
 *  23      1    scanline order: 1 top to bottom, 2 bottom to top
 *  24      1    compression: 1 none, 2 CCITT group 3 (2D, Fax3Encoder), 3 CCITT group 4
 *               (Fax4Encoder); 2 and 3 only at 1 bit, interleave 1 and normal orders
 *  25      7    zero
 * </pre>
 * Uncompressed 8-bit samples take one byte each, in the interleave given; 1-bit rows are packed
 * high bit first, padded to a byte, a set bit black. The headerless descriptor gives the same
 * fields but bits a sample, which is 8 without compression and 1 with it.
 */
public final class RPIXCodec extends ImageCodec
{
  public RPIXCodec() {}

  /** Byte-sized samples only; the parameter, if any, must be an RPIXEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // Only byte transfer types are accepted, since the encoder writes 8-bit samples or packed
    // bits.
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    // A parameter of any other class makes the image unencodable here, rather than being ignored.
    return param == null || param instanceof RPIXEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new RPIXImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new RPIXImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    // This is the name under which the codec is looked up.
    return "rpix";
  }

  public int getNumHeaderBytes()
  {
    // Four bytes are enough to test the magic in isFormatRecognized, which reads header[0] to
    // header[3].
    return 4;
  }

  /** The magic "RPIX". */
  public boolean isFormatRecognized(byte[] header)
  {
    return header[0] == 'R' && header[1] == 'P' && header[2] == 'I' && header[3] == 'X';
  }
}
