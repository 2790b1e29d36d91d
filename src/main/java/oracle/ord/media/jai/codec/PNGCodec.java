/*
 * Connects PNG to the JAI codec registry. It recognises a stream by the eight-byte PNG signature
 * and reports that many header bytes to read first. Decoding and encoding go to PNGImageDecoder
 * and PNGImageEncoder.
 */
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
 * A subclass of <code>ImageCodec</code> that handles the PNG format: it creates
 * <code>PNGImageDecoder</code> and <code>PNGImageEncoder</code>, which hand the work on to the
 * JDK's ImageIO.
 */
public final class PNGCodec extends ImageCodec
{
  /**
   * The length of this array is the header size reported by getNumHeaderBytes and the number of
   * bytes that isFormatRecognized compares.
   */
  private static final byte[] SIGNATURE =
    { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };

  public PNGCodec() {}

  /** Byte and short samples only. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    // The encode parameter is ignored, and only the transfer type decides: byte, unsigned short
    // and int samples are accepted.
    int transferType = im.getSampleModel().getTransferType();
    return transferType == DataBuffer.TYPE_BYTE || transferType == DataBuffer.TYPE_USHORT
           || transferType == DataBuffer.TYPE_INT;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    // Because of this cast, a decode parameter that is not a PNGDecodeParam throws
    // ClassCastException here, while null is passed through.
    return new PNGImageDecoder(src, (PNGDecodeParam)param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    return new PNGImageEncoder(dst, param);
  }

  public String getFormatName()
  {
    return "png";
  }

  public int getNumHeaderBytes()
  {
    return SIGNATURE.length;
  }

  public boolean isFormatRecognized(byte[] header)
  {
    // The loop returns false at the first differing byte. For example, a GIF header fails at index
    // 0, since 'G' is not 0x89.
    for (int i = 0; i < SIGNATURE.length; i++)
      if (header[i] != SIGNATURE[i])
        return false;
    return true;
  }
}
