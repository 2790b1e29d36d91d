package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.OutputStream;

/**
 * A subclass of <code>ImageCodec</code> that handles the GIF format.
 *
 * <p> This class is used to create instances of
 * <code>GIFImageEncoder</code> and <code>GIFImageDecoder</code>.
 * Instances of <code>GIFEncodeParam</code> or <code>GIFDecodeParam</code>
 * may be used to specify encoding and decoding parameters, respectively.
 */

public final class GIFCodec extends ImageCodec 
{
  /**
   * These cache the classes found with Class.forName, so each name is looked up once. The fields
   * are static and not synchronized, so two threads may both do the lookup, with the same result.
   */
  static Class cachedDecodeParamClass = null;
  static Class cachedEncodeParamClass = null;

  public GIFCodec () {}

  public boolean canEncodeImage (RenderedImage im, ImageEncodeParam param) 
  {
    //it means it's NOT encodable
    int transferType = im.getSampleModel().getTransferType();
    // Only byte-sized sample data can be written as GIF; any wider or floating-point type is
    // refused.
    if (transferType == DataBuffer.TYPE_USHORT ||
        transferType == DataBuffer.TYPE_SHORT ||
        transferType == DataBuffer.TYPE_INT ||
        transferType == DataBuffer.TYPE_FLOAT ||
        transferType == DataBuffer.TYPE_DOUBLE) {
            return false;
    }

    // A null param is accepted, and the encoder then uses its own defaults.
    if (param != null && !(param instanceof GIFEncodeParam)) {
      return false;
    }
    return true;
  }

  //Called from getDecodeParamClass() and getEncodeParamClass(). 
  static Class loadClass(String name) 
  {
    try {
      return Class.forName(name);
    } 
    catch (ClassNotFoundException e) {
      // A missing class becomes an Error, not a checked exception, so the getters need no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  //Creates a GIFImageDecoder reading from the given stream
  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param) {
    return new GIFImageDecoder(src, param);
    
  }

  //Creates a GIFImageEncoder writing to the given stream
  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param) 
  {
    return new GIFImageEncoder(dst, param);
    
  }

  public Class getDecodeParamClass() 
  {
    if (cachedDecodeParamClass != null)
      return cachedDecodeParamClass;
    else
      return cachedDecodeParamClass = loadClass("oracle.ord.media.jai.codec.GIFDecodeParam");
  }

  public Class getEncodeParamClass() 
  {
    if (cachedEncodeParamClass != null)
      return cachedEncodeParamClass;
    else
      return cachedEncodeParamClass = loadClass("oracle.ord.media.jai.codec.GIFEncodeParam");
  }

  //The name of this format is in lower case, as appearing here.
  public String getFormatName() {
    return "gif";
  }

  /**
   * Matches the four bytes tested in isFormatRecognized.
   */
  public int getNumHeaderBytes() 
  {
    return 4;
  }

  //When passed in bytes have 47 49 46 38 ("GIF8") in the right order, we return true.
  //This prefix is shared by the GIF87a and GIF89a formats.
  public boolean isFormatRecognized (byte[] header) 
  {
    // Assumes header holds at least four bytes; a shorter array throws
    // ArrayIndexOutOfBoundsException.
    return ( header[0]==(byte)0x47 && header[1]==(byte)0x49 
                                   && header[2]==(byte)0x46 
                                   && header[3]==(byte)0x38 ); 
  }
}
