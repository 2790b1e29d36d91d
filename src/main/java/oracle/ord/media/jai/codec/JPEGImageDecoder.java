package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.img.RuntimeImgException;

/**
 * An ImageDecoder implementation for the JPEG image format.
 *
 */
public class JPEGImageDecoder extends ImageDecoderImpl {

public JPEGImageDecoder(SeekableStream input, ImageDecodeParam decodeParam) {
  super(input, decodeParam);
}

public JPEGImageDecoder(InputStream input, ImageDecodeParam decodeParam) {
  super(input, decodeParam);
}

/**
 * Returns a RenderedImage decoded from the supplied stream.
 * @param page The page index; only page 0 is supported.
 * @return An instance of JPEGImage which is the rendered image.
 */
public RenderedImage decodeAsRenderedImage(int page) throws IOException {
  if (page != 0)
    throw new RuntimeImgException(560);

  // Construction reads only the header; pixels are decoded later by getTile.
  return new JPEGImage(input);
}

}
