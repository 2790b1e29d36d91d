/*
 * Decodes an image from a seekable stream, or takes an already decoded RenderedImage, and fills an
 * ImgProps with its file format, height, width, content format, compression format and, for
 * streams, byte length. Stream input goes through a privileged action to GetPropsMethod. That
 * method picks the first decoder name ImgUtils reports, decodes with JAI, tags the result with a
 * "codec_name" property and passes it to the RenderedImage variant. The two format finders read
 * that tag and other decoder-set properties to build string codes. Failures leave the public entry
 * points as ImgException, with unexpected ones mapped to error 2. A per-thread flag marks client
 * calls and is handed to Codecs.registerCodecs before each stream decode.
 */
package oracle.ord.media.img;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class PropsCore
{
  private static DebugPrinter debugPrinter = new DebugPrinter(false);
  /**
   * Set, for the calling thread alone, around one client call.
   */
  private static final ThreadLocal<Boolean> clientSideInvoker =
                                            ThreadLocal.withInitial(() -> Boolean.FALSE);
  
  
  /**
   * Runs GetPropsMethod inside AccessController.doPrivileged, so permission checks made during
   * decoding stop at this class's protection domain instead of reaching the caller's.
   */
  public static ImgProps GetProps(final SeekableStream  stream)
                                                          throws ImgException
  {
    try
    {
      return (ImgProps) AccessController.doPrivileged(
                          new PrivilegedExceptionAction()
                          {
                            public Object run() throws ImgException
                                                  { return GetPropsMethod(stream); }
                          });
    }
    
    catch (PrivilegedActionException ex)
    {
      // run() can only throw the checked ImgException, so the wrapped exception is always an
      // ImgException and is rethrown unwrapped.
      throw (ImgException) ex.getException();
    }

    catch (RuntimeImgException ex)
    {
      // RuntimeImgException is unchecked, so doPrivileged lets it through unwrapped; it is turned
      // into a checked ImgException carrying the same code.
      throw ex.getImgException();
    }
    
    catch (Exception ex)
    {
      debugPrinter.print(ex);
      // Anything else, such as a ClassCastException from a non-String "codec_name" or a
      // NullPointerException from an absent decoder property, is logged and reported as the
      // generic error 2.
      throw new ImgException(2);
    }
    catch (Throwable ex)
    {
      debugPrinter.print(ex);
      // Errors end as error 2 too, so callers only ever see ImgException from this method.
      throw new ImgException(2);
    }
  }
      
  /**
   * Works on an image decoded elsewhere and skips doPrivileged; the image must carry a String
   * "codec_name" property, otherwise the cast in GetPropsMethod fails and error 2 is thrown. No
   * stream length is recorded on this path.
   */
  public static ImgProps GetProps(RenderedImage  renderedImage)
                                                          throws ImgException
  {
    try
    {
      return GetPropsMethod(renderedImage);
    }
    
    catch (ImgException ex)
    {
      // Rethrown as is so the catch-all clauses below do not turn a specific code into error 2.
      throw ex;
    }

    catch (RuntimeImgException ex)
    {
      throw ex.getImgException();
    }
    
    catch (Exception ex)
    {
      debugPrinter.print(ex);
      throw new ImgException(2);
    }
    catch (Throwable ex)
    {
      debugPrinter.print(ex);
      throw new ImgException(2);
    }
  }
  
  public static ImgProps GetPropsClient(SeekableStream  stream)
                                                           throws ImgException
  {
    // Marks this thread as a client call for the nested decode; the finally block resets it to
    // FALSE even when decoding throws, so later calls on the same thread start unflagged.
    clientSideInvoker.set(Boolean.TRUE);
    try
    {
      return GetProps(stream);
    }
    finally
    {
      clientSideInvoker.set(Boolean.FALSE);
    }
  }

  public static ImgProps GetPropsClient(RenderedImage  renderedImage)
                                                           throws ImgException
  {
    // Same flag handling as the stream variant, although within this class the flag is read only
    // by the stream variant of GetPropsMethod.
    clientSideInvoker.set(Boolean.TRUE);
    try
    {
      return GetProps(renderedImage);
    }
    finally
    {
      clientSideInvoker.set(Boolean.FALSE);
    }
  }
  
  private static ImgProps GetPropsMethod(SeekableStream  stream)
                                                           throws ImgException
  {
    // Codecs are registered before any decoder lookup, passing whether this thread came in through
    // GetPropsClient.
    Codecs.registerCodecs(clientSideInvoker.get());
    
    // Check for recognized format, and then decode.
    ImageDecoder       decoder = null;
    RenderedImage      renderedImage = null;
    String[]           decoderClaims;
    // Asks which decoders claim the stream; an IllegalArgumentException maps to 702 and an
    // IOException to 703.
    try                { decoderClaims = ImgUtils.getDecoderNames(stream); }
    catch (IllegalArgumentException ex)
                       // Image decoding threw an unspecified error
                       { throw new ImgException(702); }
    catch (IOException ex)
                       // The file stream could not be read
                       { throw new ImgException(703); }
    
    // No claimant means the format is not recognised: a stream of length zero, such as an empty
    // BLOB, is reported as 701, and any other length as 705.
    if (decoderClaims == null  ||  
        decoderClaims.length == 0)
    {
      if (ImgUtils.seekableStreamLength(stream) == 0)
        throw new ImgException(701);
      else
        throw new ImgException(705);
    }
    
    // Only the first claimant is used, so for claims {"png", "x"} the png decoder is built; the
    // null argument passes no decode parameters.
    decoder = ImageCodec.createImageDecoder(decoderClaims[0], stream, null);

    // Decode the image.
    try
    {
      // The decoder name is attached as "codec_name" because GetPropsMethod(RenderedImage) and
      // findCompressionFormat read it to choose the file and compression formats.
      renderedImage = ImgUtils.setProperty(decoder.decodeAsRenderedImage(),
                                           "codec_name", decoderClaims[0]);
    }
    
    catch (RuntimeImgException ex)
    {
      // Converted here so a code chosen deeper inside decoding survives instead of falling to the
      // generic 703 below.
      throw ex.getImgException();
    }
    
    catch (Exception ex)
    {
      // Any other failure while decoding is reported as error 703.
      debugPrinter.print(ex);
      throw new ImgException(703);
    }

    // Start copying properties.
    ImgProps properties = GetPropsMethod(renderedImage);
    
    // Record the stream length.
    properties.length = ImgUtils.seekableStreamLength(stream);
    
    // Finish copying properties.
    properties.syncPropsToFields();
    
    // The nested call already synced once, before the length was known; the second
    // syncPropsToFields runs after length is set.
    return properties;
  }
  
  private static ImgProps GetPropsMethod(RenderedImage  renderedImage)
                                                           throws ImgException
  {
    // A fresh ImgProps is built on each call and its fields are assigned directly; length is not
    // set here.
    ImgProps           properties = new ImgProps();
    
    // Start copying properties.
    properties.fileFormat = Codecs.codecNameToFileFormat((String) renderedImage.getProperty("codec_name"));
    properties.height = renderedImage.getHeight();
    properties.width = renderedImage.getWidth();
    properties.contentFormat = findContentFormat(renderedImage);
    properties.compressionFormat = findCompressionFormat(renderedImage);
    
    // Finish copying properties.
    properties.syncPropsToFields();
    
    return properties;
  }

  /**
   * Builds the compression code from "codec_name" plus decoder properties. GIF, JPEG and PNG get
   * "-" and the upper-cased interlace_method appended unless it is absent or NONE. For example,
   * png with interlace_method "Adam7" gives "DEFLATE-ADAM7", and gif with "NONE" gives "GIFLZW".
   */
  public static String findCompressionFormat(RenderedImage renderedImage) throws ImgException
  {
    // Gets suffix for GIF and PNG.
    String         interlaceStr = "";
    Object         interlacingTypeObj = renderedImage.getProperty("interlace_method");

    // RenderedImage.getProperty returns Image.UndefinedProperty for an unset name, so both that
    // and null are excluded before the cast to String.
    if (Image.UndefinedProperty != interlacingTypeObj  &&
        null != interlacingTypeObj                     &&
        0 != ((String)  interlacingTypeObj).compareToIgnoreCase("NONE"))
      interlaceStr = "-" + ((String) interlacingTypeObj).toUpperCase();
    
    // Look up codec name
    String codecName = (String) renderedImage.getProperty("codec_name");

    // Start mapping.
    if (0 == codecName.compareToIgnoreCase("fpx"))
      return "JPEG";
    if (0 == codecName.compareToIgnoreCase("gif"))
      return "GIFLZW" + interlaceStr;
    if (0 == codecName.compareToIgnoreCase("jpeg"))
      return "JPEG" + interlaceStr;
    if (0 == codecName.compareToIgnoreCase("png"))
      return "DEFLATE" + interlaceStr;
    if (0 == codecName.compareToIgnoreCase("wbmp"))
      return "NONE";
    // BMP reports BMPRLE only for the two RLE compression values; any other value, or an unset
    // property, gives NONE.
    if (0 == codecName.compareToIgnoreCase("bmp"))
      if (renderedImage.getProperty("compression").equals("BI_RLE8")  ||
          renderedImage.getProperty("compression").equals("BI_RLE4"))
        return "BMPRLE";
      else
        return "NONE";
    // The PNM family returns ASCII or RAW from the decoder's compression property; any other value
    // falls through the later codec checks, none of which match, and ends at UNKNOWN.
    if (0 == codecName.compareToIgnoreCase("pbm")  ||
        0 == codecName.compareToIgnoreCase("pgm")  ||
        0 == codecName.compareToIgnoreCase("ppm")  ||
        0 == codecName.compareToIgnoreCase("pnm"))
        {
          Object pnmRawOrBinary = renderedImage.getProperty("compression");
          if (pnmRawOrBinary.equals("ASCII"))
    	  return "ASCII";  
	  if(pnmRawOrBinary.equals("RAW"))
	  return "RAW";
	}
    // TIFF compression names are translated into this module's codes, e.g. CCITT_G3_1D becomes
    // HUFFMAN3 and CCITT_G4_2D becomes FAX4; unlisted values give UNKNOWN.
    if (0 == codecName.compareToIgnoreCase("tiff"))
      {
        String compression = (String)renderedImage.getProperty("compression");
        if (compression.equals("NONE"))
          return "NONE";
        else if (compression.equals("CCITT_G3_1D"))
          return "HUFFMAN3";
        else if (compression.equals("CCITT_G3_2D"))
          return "FAX3";
        else if (compression.equals("CCITT_G4_2D"))
          return "FAX4";
        else if (compression.equals("LZW"))
          return "LZW";
        else if (compression.equals("LZWHDIFF"))
          return "LZWHDIFF";
        else if (compression.equals("PACKBITS"))
          return "PACKBITS";
        else if (compression.equals("JPEG"))
          return "JPEG";
        else if (compression.equals("DEFLATE"))
          return "DEFLATE";
        else
          return "UNKNOWN";
      }
    // rpix values map as for TIFF, but only NONE, FAX3 and FAX4 are recognised.
    if (0 == codecName.compareToIgnoreCase("rpix"))
      {
        String compression = (String)renderedImage.getProperty("compression");
        if (compression.equals("NONE"))
          return "NONE";
        else if (compression.equals("CCITT_G3_2D"))
          return "FAX3";
        else if (compression.equals("CCITT_G4_2D"))
          return "FAX4";
        else
          return "UNKNOWN";
      }
    // These formats pass the decoder's compression property through unchanged, so its exact
    // spelling becomes the returned code.
    if (0 == codecName.compareToIgnoreCase("ras") )
      return (String) renderedImage.getProperty("compression");
    if (0 == codecName.compareToIgnoreCase("pcx"))
      return (String) renderedImage.getProperty("compression");
    if (0 == codecName.compareToIgnoreCase("cals") )
      return (String) renderedImage.getProperty("compression");
    if (0 == codecName.compareToIgnoreCase("pict") )
      return (String) renderedImage.getProperty("compression");
    if (0 == codecName.compareToIgnoreCase("tga") )
      return (String) renderedImage.getProperty("compression");
    // Any codec name not matched above gives UNKNOWN.
    return "UNKNOWN";
  }

  /**
   * Concatenates bit depth plus "BIT", the sample layout unless it is BIP, "LUT" for an indexed
   * palette not marked direct, the colour space name, then T or A for alpha. For example, an
   * indexed RGB palette with a transparent index and no sample_layout, with imBitDepth returning
   * 8, yields "8BITLUTRGBT". Monochrome returns early with no depth or alpha part.
   */
  public static String findContentFormat(RenderedImage renderedImage) throws ImgException
  {
    String         extraLUT = "";
    String         spaceName = "";
    String         nbitsString = "";
    String         sepAlpha = "";
    String         interleavingType = "";

    // Image code (e.g. "8BITLUTRGB")
    String         imContentFormat;
    ColorModel     imColorModel = renderedImage.getColorModel();

    // Check for monochrome

    if ( ImgUtils.colorModelIsMonochrome(imColorModel) )
      return "MONOCHROME";

    // Check if colorspace is unrecognized
    switch (imColorModel.getColorSpace().getType())
      {
        // Only these five colour space types get a name; any other type returns RAW at once,
        // before layout, depth and alpha are examined.
        case ColorSpace.TYPE_Lab:
          spaceName = "Lab";
          break;
        case ColorSpace.TYPE_Luv:
          spaceName = "Luv";
          break;
        case ColorSpace.TYPE_YCbCr:
          spaceName = "YCbCr";
          break;
        case ColorSpace.TYPE_RGB:
          spaceName = "RGB";
          break;
        case ColorSpace.TYPE_GRAY:
          spaceName = "GRAY";
          break;
        default:        // Unrecognized space, set as RAW
          return "RAW";
      }

    // A layout that is BIP, unset or null adds nothing; any other value, e.g. "BIL", is inserted
    // as is, giving codes like "24BITBILRGB".
    Object sampleLayout = renderedImage.getProperty("sample_layout");
    if (null != sampleLayout  &&  
        Image.UndefinedProperty != sampleLayout  && 
        !sampleLayout.equals("BIP") )
       interleavingType = sampleLayout.toString();

    // Determine the number of bits per pixel.
    nbitsString = new Integer(ImgUtils.imBitDepth(renderedImage)).toString()
                         + "BIT";
    
    // If the image contains indexed colormap
    if (imColorModel instanceof IndexColorModel)
    {
      // LUT is set first and then cleared when the decoder marks the pixels as "direct"; a
      // grey-ramp palette also replaces the colour space name with GRAY, so an 8-bit grey palette
      // gives "8BITLUTGRAY".
      extraLUT = "LUT";
    // Check if the "Direct" property is set, meaning that, as opposed for
    // example to GIF, this image does not used an indexed color scheme.
      Object pixelInterpretation = renderedImage.getProperty("pixel_interpretation");
      if (   Image.UndefinedProperty != pixelInterpretation
          && null                    != pixelInterpretation
          && pixelInterpretation.equals("direct"))
        extraLUT = "";
      // If the color model is actually a grey scale ramp, then set the space
      // name to GRAY instead.
      if (ImgUtils.colorModelIsGray(imColorModel))
        spaceName = "GRAY";
    }

    // Check for separate alpha channel
    if (imColorModel.hasAlpha())
    { // If there's a transparency index, then this image's
      // alpha is separate, just tied to a transparent color.
      if (     (imColorModel instanceof IndexColorModel)
           &&  (((IndexColorModel) imColorModel).getTransparentPixel() != -1)) 
        sepAlpha = "T";
      else
        sepAlpha = "A";
    }

    // Calculate image code.
    imContentFormat = nbitsString + interleavingType + extraLUT + spaceName;

    // Append the T or A for a separate alpha channel.
    imContentFormat += sepAlpha;

    return imContentFormat;
  }
}
