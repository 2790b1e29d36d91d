/*
 * Stand-in for Java Advanced Imaging's codec interface com.sun.media.jai.codec.ImageDecoder:
 * the members its callers in this repository use.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * JAI's ImageDecoder also declares getNumPages, decodeAsRaster, getParam and getInputStream, which
 * this stub omits.
 */
public interface ImageDecoder
{
  /** Decodes the first page. */
  RenderedImage decodeAsRenderedImage() throws IOException;

  /** Decodes the given page (0-based). */
  RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
