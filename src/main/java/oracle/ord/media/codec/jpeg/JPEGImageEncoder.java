package oracle.ord.media.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.OutputStream;

/** An interface for converting images contained in a Raster or BufferedImage to
  * a JPEG Image.  This interface is intended for use in cases where complete control
  * of the JPEG encoder is required.
  *
  * @see JPEGEncodeParam
  */
public interface JPEGImageEncoder
{
  /**
   * Encodes a Raster to the destination stream.
   */
  public void encode(Raster ras) throws IOException,ImageFormatException;

  /**
   * Encodes a BufferedImage to the destination stream.
   */

  public void encode(BufferedImage bi) throws IOException,ImageFormatException;

  /** Encodes a Raster to the destination stream using the supplied coding parameters.
    *
    * @param param JPEGEncodeParam object containing coding parameters.
    */
  public void encode(Raster ras, JPEGEncodeParam param) throws IOException,ImageFormatException;

  /** Encodes a BufferedImage to the destination stream using the supplied coding parameters.
    *
    * @param param JPEGEncodeParam object containing coding parameters.
    */
  public void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException,ImageFormatException;

  /** Returns the colorID matching the color model of a BufferedImage. This is a convenience 
    * method for the case where the output color model must match that of the input image.
    * @param colorModel ColorModel of the image to be encoded.
    * @return int colorID for use in JPEGEncodeParam.
    * @see JPEGEncodeParam
    */
  public int getDefaultColorId(ColorModel colorModel);
 
  /** Returns a JPEGEncodeParam instance with encode parameters inferred
    * from the given JPEGDecodeParam and the output image's settings.
    * The param is initialized with default values for the indicated
    * output image type.
    * 
    * @param dec_param JPEGDecodeParam
    * @return JPEGEncodeParam
    * 
    * @exception ImageFormatException if there are problems
    * 
    * @see JPEGDecodeParam
    * @see JPEGEncodeParam
    * 
    */
  public JPEGEncodeParam getDefaultJPEGEncodeParam(JPEGDecodeParam dec_param) 
                                           throws ImageFormatException;


  /**
   * Returns a JPEGEncodeParam instance which is
   * initialized to encode an image of the type specified in bimg
   * with the color conversion and subsampling implied by the image's
   * ColorModel.  The param contains default tables.
   */

  public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bufferedImage) 
                                 throws ImageFormatException;


  /**
   * Returns a JPEGEncodeParam instance which is
   * initialized to encode an image of the type specified 
   * in encodedColor and raster.
   * The param contains default tables.
   */
  public JPEGEncodeParam getDefaultJPEGEncodeParam(Raster raster,
                                                   int encodedColor) 
                                 throws ImageFormatException;

               
  /**
   * Returns a JPEGEncodeParam instance which is
   * initialized to encode an image of the type specified in 
   * encodedColor and numberOfComponents.
   * 
   * The param contains default tables.
   */

  public JPEGEncodeParam getDefaultJPEGEncodeParam(int encodedColor,
                                                   int numberOfComponents) 
                                 throws ImageFormatException;

  /** Gets a current copy of the JPEGEncodeBean.
    * @return JPEGEncodeParam
    * @see JPEGEncodeParam
    */
  public JPEGEncodeParam getJPEGEncodeParam();

  /**
   * Returns the outputstream associated with this encoder object. 
   * @return The OutputStream in which JPEG data is deposited.
   */
  public OutputStream getOutputStream();
 
  /** Sets the JPEGEncodeBean for this encoder.
    * @param param JPEGEncodeParam to be set.
    * @see JPEGEncodeParam
    */
  public void setJPEGEncodeParam(JPEGEncodeParam param);
}
