/*
 * Decodes a PNG stream for JAI by passing the input and its PNGDecodeParam to PNGImage; only page
 * 0 is accepted.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.img.RuntimeImgException;

public class PNGImageDecoder extends ImageDecoderImpl 
{
  public PNGImageDecoder(InputStream input, PNGDecodeParam param) 
  {
    super(input, param);
  }
  
  public RenderedImage decodeAsRenderedImage(int page) 
    throws IOException 
  {
    if(page != 0)
    {
      throw new 
        RuntimeImgException(560);
    }

    // The cast holds because the constructor only takes a PNGDecodeParam, or null, as the param.
    return new PNGImage(this.input, (PNGDecodeParam)this.param);
  }
}
