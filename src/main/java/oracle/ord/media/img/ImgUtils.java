package oracle.ord.media.img;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.jai.PlanarImage;

import oracle.ord.media.jai.codec.RIPropertyAdapter;
import oracle.ord.media.jai.codec.SimpleRenderedImage;
import oracle.ord.media.jai.io.BfileInputStream;
import oracle.ord.media.jai.io.BlobInputStream;

public class ImgUtils
{
  /**
   * Built with the local flag off, so writeImageInfo prints only when the global debug status is
   * ALL.
   */
  private static DebugPrinter debugPrinter = new DebugPrinter(false);

  /** Returns true if the color model of the image has a grayscale color
      space. This is true not only of color models whose color space is
      CS_GRAY, but also of some IndexColorModels whose entries are all
      identical.
  */
  public static boolean colorModelIsGray(ColorModel clrmodel)
  {
    // An IndexColorModel with an RGB space counts as gray when every LUT entry has red equal to
    // green equal to blue; any other non-gray space is not gray.
    ColorSpace cs = clrmodel.getColorSpace();

    // if it's GRAY, we're done
    if (cs.getType() == ColorSpace.TYPE_GRAY)
      return true;
    else if (!(clrmodel instanceof IndexColorModel)
             || cs.getType() != ColorSpace.TYPE_RGB)
      return false;
    else
    {
      IndexColorModel icm = ((IndexColorModel)clrmodel);
      int i, len = icm.getMapSize();
      byte[] redarr = new byte[len], grnarr = new byte[len],
        blbarr = new byte[len];

      icm.getReds(redarr);
      icm.getGreens(grnarr);
      icm.getBlues(blbarr);

      // Reading entry 0 directly means a zero-size map would throw ArrayIndexOutOfBounds here.
      if (redarr[0] != grnarr[0] || grnarr[0] != blbarr[0])
        return false;
      else
      {
        for (i = 1; i < len; i++)
          if (redarr[i] != grnarr[i] || grnarr[i] != blbarr[i])
            return false;
      }

      return true;
    }
  }  // colorModelIsGray()

  /** Returns true if the color model is an IndexColorModel whose LUT is
      a gray ramp, i.e. entry i holds the value i in the red, green and
      blue channels.
  */
  public static boolean colorModelIsGrayRamp(ColorModel clrmodel)
  {
    // can't be ramp if it isn't IndexColorModel
    if (!(clrmodel instanceof IndexColorModel))
      return false;
    else
    {
      IndexColorModel icm = (IndexColorModel)clrmodel;
      int len = icm.getMapSize(), i;
      byte[] redarr = new byte[len], grnarr = new byte[len],
        blbarr = new byte[len];

      icm.getReds(redarr);
      icm.getGreens(grnarr);
      icm.getBlues(blbarr);

      // Bytes are masked to 0 to 255, so entry i must equal i exactly; a map longer than 256
      // entries can never pass.
      for (i = 0; i < len; i++)
        if (((redarr[i] & 0xFF) != i
             || (grnarr[i] & 0xFF) != i
             || (blbarr[i] & 0xFF) != i))
        {
          return false;
        }

      return true;
    }
  }  // colorModelIsGrayRamp()

  /** Returns true if the color model of the image is black & white. In Oracle
      interMedia, black & white is a grayscale with a bit depth of 1. For an
      IndexColorModel every LUT entry must be gray with the value 0, 1 or 0xFF.
  */
  public static boolean colorModelIsMonochrome(ColorModel clrmodel)
  {
    // Only 1-bit models qualify. A non-indexed 1-bit model is accepted without checking its
    // colors.
    if (ImgUtils.imBitDepth(clrmodel) == 1)
    {
      if (!(clrmodel instanceof IndexColorModel))
        return true;
      else
      {
        IndexColorModel icm = ((IndexColorModel)clrmodel);
        int i, len = icm.getMapSize();
        byte[] redarr = new byte[len], grnarr = new byte[len],
          blbarr = new byte[len];

        icm.getReds( redarr );
        icm.getGreens( grnarr );
        icm.getBlues( blbarr );

        // Each entry must be gray, with a value of 0, 1 or 0xFF, for example (0,0,0) and
        // (255,255,255).
        for (i = 0; i < len; i++)
          if (redarr[i] != grnarr[i] || redarr[i] != blbarr[i] 
              || (redarr[i] != 0x0 && redarr[i] != 0x1 && redarr[i] != (byte)0xFF))
            return false;
      }

      return true;
    }
    else
      return false;
  }  // colorModelIsMonochrome()

  /** Returns an array of Strings representing the names of formats
      that can be decoded using the given stream. Currently, this method
      assumes that the codec will attempt to decode from file position 0.
      Note that this implies that some ImageCodec objects may cause
      side-effects on the stream.
  */
  public static String[] getDecoderNames(SeekableStream src) throws IOException
  {
    // At least one repositioning method is needed, because probing each codec must leave the
    // stream where it started.
    if (!src.canSeekBackwards() && !src.markSupported())
      throw new IllegalArgumentException("src stream must support seeking "
                                         + "backwards or marking.");

    int numHeaderBytes;
    Enumeration codecList = ImageCodec.getCodecs();
    Vector strVec = new Vector();

    while (codecList.hasMoreElements())
    {
      ImageCodec current = (ImageCodec)codecList.nextElement();
      numHeaderBytes = current.getNumHeaderBytes();

      // Codecs that need no fixed header read the stream itself from position 0, which is
      // impossible without backward seeks, so they are skipped.
      if (numHeaderBytes == 0 && src.canSeekBackwards() == false)
        continue;

      try
      {
        if (numHeaderBytes > 0)
        {
          // The mark limit equals the header size, so reset after readFully returns to the marked
          // point.
          src.mark(numHeaderBytes);
          byte[] headerBytes = new byte[numHeaderBytes];
          try
          {
            src.readFully(headerBytes);
          }
          finally
          {
            src.reset();
          }
          if (current.isFormatRecognized(headerBytes))
            strVec.add(current.getFormatName());
        }
        else
        {
          // Probes from the start of the stream, then restores the caller's position.
          long originalPosition = src.getFilePointer();
          src.seek(0);
          try
          {
            if (current.isFormatRecognized(src))
              strVec.add(current.getFormatName());
          }
          finally
          {
            src.seek(originalPosition);
          }
        }
      }
      catch (java.io.EOFException e)
      {
        // Ignore - format will not be recognized.
      }
    }

    int numDecoders = strVec.size();
    String[] decoders = new String[numDecoders];
    for (int num = 0; num < numDecoders; num++)
      decoders[num] = (String)(strVec.elementAt(num));

    return decoders;
  } // getDecoderNames()

  /** Returns the bit depth of the given color model: for a
      ComponentColorModel the size of the first component times the number
      of components, otherwise the pixel size.
  */
  public static int imBitDepth(ColorModel cmodel)
  {
    if (cmodel instanceof ComponentColorModel)
    {
      int intSizeArray[] = cmodel.getComponentSize();
      // Assumes all components share the first one's size, for example 8 bits times 3 components
      // gives 24.
      return intSizeArray[0]*intSizeArray.length;
    }
    else return cmodel.getPixelSize();
  }

  public static int imBitDepth(RenderedImage image)
  {
    ColorModel cm = image.getColorModel();
    int imageBitDepth = 0;
    Object depthObject = image.getProperty("bit_depth");

    // A "bit_depth" property, if present, overrides the color model's sizes; it must parse as an
    // int or NumberFormatException is thrown.
    if (depthObject != null && Image.UndefinedProperty != depthObject)
      imageBitDepth = Integer.parseInt(depthObject.toString());

    if (cm instanceof ComponentColorModel)
    {
      if (imageBitDepth != 0)
        return imageBitDepth * cm.getNumComponents();
      else
        return cm.getComponentSize(0) * cm.getNumComponents();
    }
    else if (imageBitDepth != 0)
      return imageBitDepth;
    else
      return cm.getPixelSize();
  }

  /** Returns true if the Lut is Black is zero type. Only applicable for 
      black and white images (1bit)
  */

  public static boolean lutIsBlackIsZero(ColorModel clrmodel)
  {
    if(clrmodel instanceof IndexColorModel)
    {
       IndexColorModel icm = ((IndexColorModel)clrmodel);
       byte[] redarr = new byte[icm.getMapSize()];
       icm.getReds(redarr);
       // True when LUT entry 0 has red 0; nothing is checked beyond entry 0.
       if(redarr[0] == 0)
         return true;
    }
    return false;
  } // lutIsBlackIsZero();

  public static RenderedImage printImageInfo(RenderedImage image)
  {
    return printImageInfo(image, "Image Info:");
  }


  public static RenderedImage printImageInfo(RenderedImage image, String title)
  {
    return writeImageInfo(image, title, System.out);
  }


  /**
   * Return the length of a SeekableStream in bytes. If the SeekableStream
   * is a BlobInputStream or BfileInputStream, the length is obtained from
   * the database; otherwise the stream is read to its end and then reset
   * to its original position. Failures throw a RuntimeImgException.
   */
  public static long seekableStreamLength(SeekableStream stream)
  {
    // For the database streams the length comes from the LOB and the stream position is untouched.
    long ret = 0;
    long origPos = 0;

    // obtain the length from the database where possible
    if (stream instanceof BlobInputStream)
    {
      try
      {
        ret = ((BlobInputStream) stream).getBLOB().length();
      }
      catch (SQLException e)
      {
        throw new RuntimeImgException(ImgException.SRC_ACCESS_FAILURE);
      }
    } // if BlobInputStream
    else if (stream instanceof BfileInputStream)
    {
      try
      {
        ret = ((BfileInputStream) stream).getBFILE().length();
      }
      catch (SQLException e)
      {
        throw new RuntimeImgException(ImgException.SRC_ACCESS_FAILURE);
      }
    } // if BfileInputStream
    else
    {
      // Otherwise the stream is read to its end in 1 KB chunks, and the final position becomes the
      // length.
      byte[] buf = new byte[1024];

      try
      {
        origPos = stream.getFilePointer();
        // Stops on a 0 or negative read; an EOFException is treated as reaching the end.
        while (stream.read(buf, 0, buf.length) > 0) { /* */ }
      }
      catch (EOFException e)
      {
        // eat this on the assumption that we have read the whole thing
      }
      catch (IOException e)
      {
        // we shouldn't get this exception
        throw new RuntimeImgException(ImgException.SRC_ACCESS_FAILURE);
      }

      try
      {
        // The position after draining is the total length in bytes, counted from 0, not the
        // remaining bytes from origPos.
        ret = stream.getFilePointer();

        // reset back to the origPos
        stream.seek(origPos);
      }
      catch (IOException e)
      {
        // we shouldn't get this exception
        throw new RuntimeImgException(ImgException.SRC_ACCESS_FAILURE);
      }
    } // else

    return ret;
  } // seekableStreamLength()


  /**
   * Set a property on any type of RenderedImage.
   * <br>
   * @param srcImage - The Source image on which the property is set.
   * @param name - The name of the property.
   * @param value - The value of the property.
   * @return a wrapped RenderedImage.
   */
  public static RenderedImage setProperty(RenderedImage srcImage,
                                          String name,
                                          Object value)
  {
    RenderedImage dstImage = null;

    // Image types that already hold properties are changed in place and returned. Any other type
    // gets a new wrapper, so callers must use the returned image.
    if (srcImage instanceof PlanarImage)
    {
      ((PlanarImage)srcImage).setProperty(name, value);
      dstImage = srcImage;
    }
    else if (srcImage instanceof SimpleRenderedImage)
    {
      ((SimpleRenderedImage)srcImage).setProperty(name, value);
      dstImage = srcImage;
    }
    else
    {
      // These are anonymous properties so lets wrap it so that we can add
      // ours!
      dstImage = new RIPropertyAdapter(srcImage);
      ((RIPropertyAdapter)dstImage).setProperty(name, value);
    }
    return dstImage;
  } // setProperty()


  public static RenderedImage writeImageInfo(RenderedImage image, String info,
                                             PrintStream s)
  {
    // Does nothing unless debugging applies, returning the image untouched so the call can be
    // chained.
    if (debugPrinter.isLocalDebug() == false)
      return image;

    ColorModel cm = image.getColorModel();
    int num;

    SampleModel sm = image.getSampleModel();

    s.println(info);
    s.println("  Image:");
    s.println("    size:   " + image.getWidth() +
                    " x " + image.getHeight());

    s.println("  SampleModel:");
    s.println("    class:  " + sm.getClass().getName());
    s.println("    bands:  " + sm.getNumBands());
    s.println("    width:  " + sm.getWidth());
    s.println("    height: " + sm.getHeight());
    s.print(  "    type:   ");
    switch(sm.getDataType()) {
    case DataBuffer.TYPE_BYTE:
        s.println("TYPE_BYTE");
        break;
    case DataBuffer.TYPE_USHORT:
        s.println("TYPE_USHORT");
        break;
    case DataBuffer.TYPE_SHORT:
        s.println("TYPE_SHORT");
        break;
    case DataBuffer.TYPE_INT:
        s.println("TYPE_INT");
        break;
    case DataBuffer.TYPE_FLOAT:
        s.println("TYPE_FLOAT");
        break;
    case DataBuffer.TYPE_DOUBLE:
        s.println("TYPE_DOUBLE");
        break;
    case DataBuffer.TYPE_UNDEFINED:
        s.println("TYPE_UNDEFINED");
        break;
    default:
        s.println("unknown type (" + sm.getDataType() + ")");
        break;
    }
    int[] sampleSizes = sm.getSampleSize();
    s.print(  "    sample sizes:");
    for (num = 0; num < sampleSizes.length; num++)
        s.print(" " + sampleSizes[num]);
    s.println("");
    if (sm instanceof ComponentSampleModel)
    {
        int[] bandOffsets =
            ((ComponentSampleModel)sm).getBandOffsets();
        s.print(  "    band offsets:");
        for (num = 0; num < bandOffsets.length; num++)
            s.print(" " + bandOffsets[num]);
        s.println("");
    }
    s.println("  ColorModel:");
    s.println("    class:  " + cm.getClass().getName());
    s.print(  "    cspace: ");
    switch(cm.getColorSpace().getType())
    {
      case ColorSpace.TYPE_RGB:
          s.println("RGB: " + cm.getColorSpace().toString());
          if (cm instanceof IndexColorModel)
          {
            // Checks run in order from most specific to least, since a monochrome LUT can also be
            // gray.
            if (colorModelIsMonochrome(cm))
              s.println("            (monochrome LUT)");
            else if (colorModelIsGrayRamp(cm))
              s.println("            (grayramp LUT)");
            else if (colorModelIsGray(cm))
              s.println("            (gray LUT)");
          }
          break;

      case ColorSpace.TYPE_GRAY:
          s.println("GRAY: " + cm.getColorSpace().toString());
          break;

      default:
          s.println("unknown space (" +
                                  cm.getColorSpace().getType() + ")");
          break;
    }

    s.print("    bits:   pixel: " + cm.getPixelSize() + "  comp: ");
    int[] componentSizes = cm.getComponentSize();
    for (num = 0; num < componentSizes.length; num++)
        s.print(" " + componentSizes[num]);
    s.println("");
    s.println("    # comp: " + cm.getNumComponents());
    s.println("    alpha?: " + ( cm.hasAlpha() ? "true" : "false" ));

    return image;
  } // writeImageInfo()
}  // class ImgUtils
