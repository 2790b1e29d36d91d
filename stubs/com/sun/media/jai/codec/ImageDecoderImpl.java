/*
 * Stand-in for Java Advanced Imaging's codec class com.sun.media.jai.codec.ImageDecoderImpl: the
 * base of the project's decoders, holding the input stream and the decoding parameters.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageDecoderImpl implements ImageDecoder
{
  protected SeekableStream input;
  protected ImageDecodeParam param;

  public ImageDecoderImpl(SeekableStream input, ImageDecodeParam param)
  {
    this.input = input;
    this.param = param;
  }

  /**
   * A stream that is already a SeekableStream is kept as it is (callers test its class); any other
   * stream is wrapped.
   */
  public ImageDecoderImpl(InputStream input, ImageDecodeParam param)
  {
    this.input = SeekableStream.wrapInputStream(input, true);
    this.param = param;
  }

  public RenderedImage decodeAsRenderedImage() throws IOException
  {
    return decodeAsRenderedImage(0);
  }

  public abstract RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
