/*
 * Holds the settings for encoding an image as RPIX, for handing to a JAI codec as an
 * ImageEncodeParam: the channel order, interleave, pixel order, scanline order and compression,
 * each an int code. The constructor fills in defaults, the getters read the fields back, and most
 * setters check the new value against the constants below before storing it, throwing ImgException
 * with code 599 if it does not match. Since every field is a primitive, a clone shares no state
 * with the original.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

import oracle.ord.media.img.ImgException;

public class RPIXEncodeParam implements ImageEncodeParam, Cloneable {

    /**
     * The field defaults of 0 match none of the constants, which all start at 1; the constructor
     * replaces every one of them.
     */
    int redChannel        = 0;
    int greenChannel      = 0;
    int blueChannel       = 0;
    int interleave        = 0;
    int pixelOrder        = 0;
    int scanlineOrder     = 0;
    int compression       = 0;
    
    public static final int INTERLEAVE_BIP        = 1;
    public static final int INTERLEAVE_BIL        = 2;
    public static final int INTERLEAVE_BSQ        = 3;
    public static final int PIXEL_ORDER_NORMAL    = 1;
    public static final int PIXEL_ORDER_REVERSE   = 2;
    public static final int SCANLINE_ORDER_NORMAL = 1;
    public static final int SCANLINE_ORDER_INVERSE= 2;
    public static final int COMPRESSION_NONE      = 1;
    public static final int COMPRESSION_FAX3      = 2;
    public static final int COMPRESSION_FAX4      = 3;

    /**
     * The defaults are channels 1, 2, 3 for red, green and blue, pixel interleave (BIP), normal
     * pixel and scanline order, and no compression.
     */
    public RPIXEncodeParam() {
        redChannel       = 1; 
        greenChannel     = 2; 
        blueChannel      = 3; 
        interleave       = INTERLEAVE_BIP;
        pixelOrder       = PIXEL_ORDER_NORMAL;
        scanlineOrder    = SCANLINE_ORDER_NORMAL;
        compression      = COMPRESSION_NONE;
    }

    /**
     * Object.clone makes a field-by-field copy, and with only int fields, later setter calls on
     * the copy leave the original unchanged.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getBlueChannel() {
        return blueChannel;
    }

    public int getCompression() {
        return compression;
    }

    public int getGreenChannel() {
        return greenChannel;
    }

    public int getInterleave() {
        return interleave;
    }

    public int getPixelOrder() {
        return pixelOrder;
    }

    public int getRedChannel() {
        return redChannel;
    }

    public int getScanlineOrder() {
        return scanlineOrder;
    }

    public void setChannels(int redChannel, int greenChannel, int blueChannel)
                            throws ImgException {
        // Each channel must be 1 to 3 and no two may be equal, so the call accepts only the orders
        // of 1, 2, 3. For example, (3, 2, 1) is stored, while (1, 1, 3) or (0, 2, 3) throws. The
        // trailing greenChannel != 0 is always true once the range checks pass.
        if ( ( redChannel          < 1) ||
             (greenChannel         < 1) ||
             ( blueChannel         < 1) ||
             ( redChannel          >3) ||
             (greenChannel         >3) ||
             ( blueChannel         >3) ||
             ( redChannel         ==greenChannel) ||
             ( redChannel         ==blueChannel) ||
             (greenChannel        ==blueChannel) &&
             (greenChannel         != 0) )
            throw new ImgException("Illegal value set for RPIX channel"
                                    ,599);

        // The three fields are assigned only after the whole check passes, so a rejected call
        // leaves the old mapping in place.
        this.redChannel   = redChannel;
        this.greenChannel = greenChannel;
        this.blueChannel  = blueChannel;
    }

    public void setCompression(int compression) throws ImgException {

        switch (interleave) {
            case INTERLEAVE_BIP:
            case INTERLEAVE_BIL:
            case INTERLEAVE_BSQ:
                this.compression = compression;
                break;

            default:
                throw new ImgException("Illegal value set for RPIX image compression"
                                                ,599);
        }
    }

    public void setInterleave(int interleave) throws ImgException {

        // Any value outside BIP, BIL and BSQ throws, and the current interleave is kept.
        switch (interleave) {
            case INTERLEAVE_BIP:
            case INTERLEAVE_BIL:
            case INTERLEAVE_BSQ:
                this.interleave = interleave;
                break;
            default:
                throw new ImgException("Illegal value set for RPIX image interleave"
                                        ,599);
        }
    }

    public void setPixelOrder(int pixelOrder) throws ImgException {

        // Only NORMAL or REVERSE is accepted, and the old value stays on a throw.
        switch (pixelOrder) {
            case PIXEL_ORDER_NORMAL:
            case PIXEL_ORDER_REVERSE:
                this.pixelOrder = pixelOrder;
                break;
            default:
                throw new ImgException("Illegal value set for RPIX image pixel order"
                                        ,599);
        }
    }

    public void setScanlineOrder(int scanlineOrder) throws ImgException {
        // Only NORMAL or INVERSE is accepted, and the old value stays on a throw.
        switch (scanlineOrder) {
            case SCANLINE_ORDER_NORMAL:
            case SCANLINE_ORDER_INVERSE:
                this.scanlineOrder = scanlineOrder;
                break;
            default:
                throw  new ImgException("Illegal value set for RPIX image scanline order"
                                        , 599);
        }
    }
}
