package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * Encoding parameters for GIF images. By default the image is
 * not interlaced.
 */
 
public class GIFEncodeParam implements ImageEncodeParam, Cloneable {

  //Flag indicating whether we will be creating an interlaced GIF.
  private boolean interlaced = false;
    
    /**
     * Interlacing is off unless setInterlaced(true) is called.
     */
    public GIFEncodeParam() {
        interlaced = false;
    }

    /**
     * Returns a boolean specifying whether or not the coded image
     * will be interlaced.
     */

    public boolean isInterlaced() {
        return interlaced;
    }

    /**
     * Sets a boolean specifying whether or not the coded
     * image will be interlaced.
     *
     * @param interlaced      Is it interlaced?
     */
    public void setInterlaced(boolean interlaced) {
      this.interlaced = interlaced;
    }

    /**
     * interlaced is a primitive, so the shallow copy is enough and a clone never shares state with
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
