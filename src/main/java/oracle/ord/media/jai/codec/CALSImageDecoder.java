package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

/** CALSImageDecoder class is extended from ImageDecoderImpl. """Decode""" here does nothing 
    but creates a CALSImage out of the provided input stream. A CALSImage object behaves like
    a RenderedImage. All subsequent actions on the image is to call methods of this object.
 */

public class CALSImageDecoder extends ImageDecoderImpl  
{
  /**
   * The stream is stored by the superclass and passed on to CALSImage.
   */
  public CALSImageDecoder (SeekableStream input, ImageDecodeParam param) {
    super(input,param);
    //filler only.  stored input in the super
  }


  /** decode calls  doesn't really decode but rather returns a pointer to a 
      new CALSImage.
   */

  public RenderedImage decodeAsRenderedImage (int page)
    throws IOException
  {  
    // A CALS stream holds one page, so only page 0 is valid.
    if (page != 0) 
      throw new RuntimeImgException(560);

    // No pixels are decoded here; the returned image decodes on its first getTile call.
    return new CALSImage(input);
  }

  
}
