/*
 * Stand-in for Java Advanced Imaging's codec interface com.sun.media.jai.codec.ImageEncoder.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * JAI's ImageEncoder also has encode(Raster, ColorModel) and the parameter and output stream
 * accessors.
 */
public interface ImageEncoder
{
  /** Encodes the image onto the encoder's output stream. */
  void encode(RenderedImage im) throws IOException;
}
