/*
 * Plugs GIF decoding into the JAI codec decoder framework: only page 0 is accepted, and each call
 * builds a new GIFImage that reads the header and block descriptors from the stream at once.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;

import oracle.ord.media.img.RuntimeImgException;

/**
 * An ImageDecoder for decoding an image in GIF.
 */
public class GIFImageDecoder extends ImageDecoderImpl {

    public GIFImageDecoder(SeekableStream input,ImageDecodeParam param) {
        super(input,param);
    }

    public RenderedImage decodeAsRenderedImage(int page)
        throws IOException {
        if (page != 0)
            throw new RuntimeImgException(560);

        // The stored param must be a GIFDecodeParam or null; any other ImageDecodeParam type makes
        // this cast throw ClassCastException.
        return new GIFImage(input,(GIFDecodeParam)param);
    }
}
