/*
 * Decodes a PICT stream for JAI. The decoder keeps the seekable input from its constructor and
 * hands it on unread to PICTImage, which does all parsing and conversion.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

public class PICTImageDecoder extends ImageDecoderImpl 
{
  public PICTImageDecoder(SeekableStream input, ImageDecodeParam param) 
  {
    super(input, param);
  }
  
  public RenderedImage decodeAsRenderedImage(int page) 
    throws IOException 
  {
    // Only page 0 exists; any other index throws error 560.
    if(page != 0)
    {
      throw new 
        RuntimeImgException(560);
    }

    return new PICTImage(this.input);
  }
}
