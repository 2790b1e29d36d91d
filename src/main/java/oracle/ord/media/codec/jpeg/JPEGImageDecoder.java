package oracle.ord.media.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;

/**
 * A decoder of one JPEG stream; JPEGImageDecoderImpl is its implementation and
 * JPEGCodec.createJPEGDecoder creates it.
 */
public interface JPEGImageDecoder
{
  /** Decodes the image into a raster with one byte band per encoded component. */
  Raster decodeAsRaster() throws IOException, ImageFormatException;

  /** Reads the header, if not read yet, and returns a copy of the decode parameters. */
  JPEGDecodeParam getJPEGDecodeParam();
}
