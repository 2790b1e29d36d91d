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
 * A subclass of <code>ImageCodec</code> that handles the portable anymap format (PNM), and the
 * base of <code>PBMCodec</code>, <code>PGMCodec</code> and <code>PPMCodec</code>, which differ
 * only in their variant: each creates <code>PNMImageDecoder</code> and a
 * <code>PNMImageEncoder</code> of its variant; a <code>PNMEncodeParam</code> chooses the text
 * (ASCII) or binary (RAW) form. PNM writes a bitmap, graymap or pixmap as the image's content
 * asks and decodes any of them. Every anymap file is a PBM ("P1"/"P4"), PGM ("P2"/"P5") or PPM
 * ("P3"/"P6") file, which those codecs recognise; PNM recognises no stream itself, since Codecs
 * registers it before PPMCodec and the first codec that recognises a stream decodes it, so every
 * PPM file would read as PNM.
 */
public class PNMCodec extends ImageCodec
{
  private final String formatName;
  private final int variant;

  public PNMCodec()
  {
    // The generic codec recognises no stream and picks its variant at encode time.
    this("pnm", PNMEncodeParam.VARIANT_PNM);
  }

  /**
   * The variant equals its text magic digit (1 PBM, 2 PGM, 3 PPM); the binary digit is 3 more.
   */
  PNMCodec(String formatName, int variant)
  {
    this.formatName = formatName;
    this.variant = variant;
  }

  /** Byte-sized samples only; the parameter, if any, must be a PNMEncodeParam. */
  public boolean canEncodeImage(RenderedImage im, ImageEncodeParam param)
  {
    if (im.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
      return false;
    return param == null || param instanceof PNMEncodeParam;
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new PNMImageDecoder(src, param);
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    // Every variant decodes any anymap; only the encoder depends on the variant.
    return new PNMImageEncoder(dst, param, variant);
  }

  public String getFormatName()
  {
    return formatName;
  }

  public int getNumHeaderBytes()
  {
    // "P", the digit and one white-space byte.
    return 3;
  }

  /** "P" and the variant's text or binary digit, followed by white space; nothing for PNM. */
  public boolean isFormatRecognized(byte[] header)
  {
    // For example, PGM (variant 2) accepts "P2" or "P5" followed by a space, tab or newline.
    return variant != PNMEncodeParam.VARIANT_PNM && header[0] == 'P'
           && (header[1] == '0' + variant || header[1] == '0' + variant + 3)
           && Character.isWhitespace((char)header[2]);
  }
}
