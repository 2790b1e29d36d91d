package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;

/**
 * Decoding parameters for GIF images. No parameters are currently defined.
 */
 
public class GIFDecodeParam implements ImageDecodeParam, Cloneable {

    /**
     * Constructs an <code>GIFDecodeParam</code>. 
     */
    public GIFDecodeParam() {}

    /**
     * The class has no fields, so the shallow copy from Object.clone is complete.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
