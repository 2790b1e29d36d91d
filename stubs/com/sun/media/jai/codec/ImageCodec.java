/*
 * Stand-in for Java Advanced Imaging's codec class com.sun.media.jai.codec.ImageCodec: the
 * registry of codecs by format name and the base class of each codec. Written from its callers in
 * this repository. The registry keeps the order of first registration, and registering a codec of
 * a name already present replaces it in place; callers take the first codec that recognises a
 * stream.
 */
package com.sun.media.jai.codec;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ImageCodec
{
  private static final Map<String, ImageCodec> codecs = new LinkedHashMap<String, ImageCodec>();

  protected ImageCodec()
  {
  }

  public static synchronized void registerCodec(ImageCodec codec)
  {
    codecs.put(codec.getFormatName().toLowerCase(), codec);
  }

  public static synchronized ImageCodec getCodec(String name)
  {
    return name == null ? null : codecs.get(name.toLowerCase());
  }

  public static synchronized Enumeration getCodecs()
  {
    return Collections.enumeration(new java.util.ArrayList<ImageCodec>(codecs.values()));
  }

  /** Returns null when no codec of that name is registered. */
  public static ImageDecoder createImageDecoder(String name, SeekableStream src,
                                                ImageDecodeParam param)
  {
    ImageCodec codec = getCodec(name);
    return codec == null ? null : codec.createImageDecoder(src, param);
  }

  /** Returns null when no codec of that name is registered. */
  public static ImageEncoder createImageEncoder(String name, OutputStream dst,
                                                ImageEncodeParam param)
  {
    ImageCodec codec = getCodec(name);
    return codec == null ? null : codec.createImageEncoder(dst, param);
  }

  /**
   * A ComponentColorModel for the sample model: 1 band gray, 2 gray with alpha, 3 sRGB, 4 sRGB
   * with alpha; null for other band counts.
   */
  public static ColorModel createComponentColorModel(SampleModel sm)
  {
    int bands = sm.getNumBands();
    if (bands < 1 || bands > 4)
      return null;
    ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
    boolean alpha = bands == 2 || bands == 4;
    return new ComponentColorModel(cs, sm.getSampleSize(), alpha, false,
                                   alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                                   sm.getDataType());
  }

  public abstract String getFormatName();

  /** Number of leading bytes isFormatRecognized(byte[]) looks at; 0 when it reads the stream. */
  public int getNumHeaderBytes()
  {
    return 0;
  }

  public boolean isFormatRecognized(byte[] header)
  {
    return false;
  }

  public boolean isFormatRecognized(SeekableStream src) throws IOException
  {
    byte[] header = new byte[getNumHeaderBytes()];
    src.readFully(header);
    return isFormatRecognized(header);
  }

  public abstract boolean canEncodeImage(RenderedImage im, ImageEncodeParam param);

  protected abstract ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param);

  protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);
}
