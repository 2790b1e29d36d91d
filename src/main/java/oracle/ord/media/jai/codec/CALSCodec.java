/*
 * Plugs a CALS codec into the JAI codec framework. It creates CALSImageDecoder and
 * CALSImageEncoder on the given streams, and it only accepts images for encoding when their sample
 * model transfer type is byte. It recognizes a stream when each of the first eleven 128-byte
 * records starts with the expected header keyword.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

public final class CALSCodec extends ImageCodec {
    /**
     * Keywords in record order, one per 128-byte record; the seventh also requires the literal
     * value "1".
     */
    private static final String[] calsIde = {
            "srcdocid: ", "dstdocid: ", "txtfilid: ", "figid: ", "srcgph: ", 
            "doccls: ", "rtype: 1", "rorient: ", "rpelcnt: ", "rdensty: ", 
            "notes: " };
    /**
     * Filled lazily by getDecodeParamClass on its first call, then reused.
     */
    static Class objectClass;

    public boolean canEncodeImage(RenderedImage image, 
                                  ImageEncodeParam param) {
        if (image.getSampleModel().getTransferType() != DataBuffer.TYPE_BYTE)
            return false;
        return true;
    }
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked lookup failure as an error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected ImageDecoder createImageDecoder(SeekableStream s, 
                                              ImageDecodeParam decodeParam) {
        return new CALSImageDecoder(s, decodeParam);
    }
    
    protected ImageEncoder createImageEncoder(OutputStream s, 
                                              ImageEncodeParam encodeParam) {
        return new CALSImageEncoder(s, encodeParam);
    }

    public Class getDecodeParamClass() {
        return (objectClass != null ? objectClass 
                                    : (objectClass = classForName("java.lang.Object")));
    }

    public Class getEncodeParamClass() {
        return null;
    }

    public String getFormatName() {
        return "cals";
    }
    
    public int getNumHeaderBytes() {
        return 0;
    }
    
    public boolean isFormatRecognized(SeekableStream stream) throws IOException {
        Object unused = null;
        byte[] buffer = new byte[128];
        try {
            // each 128-byte header record must start with the expected CALS keyword
            for (int i = 0; i < 11; i++) {
                stream.read(buffer, 0, 128);
                // The keyword must sit at position 0; for example, a record beginning "rpelcnt:
                // 1728" matches index 8.
                if ((new String(buffer)).indexOf(calsIde[i]) != 0)
                    return false;
            }
            return true;
        } catch (EOFException e) {
            // An end-of-stream exception during any read counts as not recognized.
            return false;
        }
    }
    
}
