package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.img.RuntimeImgException;

/**
 * Decoder for single-image BMP streams; only image index 0 is ever decoded.
 */
public class BMPImageDecoder extends ImageDecoderImpl {
  /**
   * DISCUSSION
   *   This constructor takes an input stream and decoding parameter 
   * as input. 
   * 
   * PARAMETERS
   *   src
   *        stream from which data is read. 
   *   param[in]
   *        parameters used to customize decoding process.
   */
  public BMPImageDecoder(InputStream src, ImageDecodeParam param) {
    super(src, param);
  }
  /**
   * DISCUSSION
   *   This method takes the image index as input. 
   *   If index is 0, it creates the BMPImage object on the input stream,
   * builds the corresponding java image and returns to the caller.
   *   If index is not 0, it throws a runtime exception by stating that
   * image index must be 0.
   * 
   * PARAMETERS
   *   index[in]
   *        If index is not 0, the method throws a runtime exception.
   *   
   * RETURNS
   *   The decoded java.awt.image.RenderedImage instance.
   *   
   * @see java.awt.image.RenderedImage
   */
  public RenderedImage decodeAsRenderedImage(int index) throws IOException {
    // Any other index, including negative, fails with a runtime error rather than IOException.
    if (index != 0) throw new RuntimeImgException(560);
    //now build the java image.
    return new BMPImage(super.input);
  }

}
