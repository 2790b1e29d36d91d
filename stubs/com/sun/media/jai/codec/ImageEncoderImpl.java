/*
 * Stand-in for Java Advanced Imaging's codec class com.sun.media.jai.codec.ImageEncoderImpl: the
 * base of the project's encoders, holding the output stream and the encoding parameters.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageEncoderImpl implements ImageEncoder
{
  protected OutputStream output;
  protected ImageEncodeParam param;

  public ImageEncoderImpl(OutputStream output, ImageEncodeParam param)
  {
    this.output = output;
    this.param = param;
  }

  public abstract void encode(RenderedImage im) throws IOException;
}
