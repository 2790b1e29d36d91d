package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The PICT codec ("pict"). Decoding and encoding go through the database's native converter
 * (PICTImageDecoder, PICTImageEncoder). A PICT file is a 512-byte file header, the picture size
 * (2 bytes) and frame (8 bytes), then the version opcode: 0x11 0x01 (version 1) or
 * 0x00 0x11 0x02 0xFF (version 2).
 */
public final class PICTCodec extends ImageCodec
{
  public PICTCodec() {}

  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // The intermediate GIF or BMP is written from byte data only.
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    // Null is accepted; a parameter of any other type refuses the image.
    return param == null || param instanceof PICTEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new PICTImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new PICTImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "pict";
  }

  /** The stream is read from its start; a stream too short for the version opcode is not PICT. */
  public boolean isFormatRecognized(SeekableStream stream) throws IOException
  {
    // The 512-byte file header, 2-byte size and 8-byte frame put the version opcode at offset 522.
    // 526 bytes cover the four-byte version 2 opcode.
    byte[] b = new byte[526];
    int n = 0;
    while (n < b.length)
    {
      // A read may return fewer bytes than asked for, so the loop runs until the buffer is full or
      // the stream ends.
      int r = stream.read(b, n, b.length - n);
      if (r < 0)
        break;
      n += r;
    }
    // Version 1 needs only the two bytes at 522 and 523, so 524 bytes suffice.
    if (n >= 524 && b[522] == 0x11 && b[523] == 0x01)
      return true;
    return n == 526 && b[522] == 0x00 && b[523] == 0x11 && b[524] == 0x02 && b[525] == (byte)0xFF;
  }
}
