/*
 * Reads the header of a BMP-family image (Windows bitmaps and OS/2 bitmap arrays, icons and
 * pointers) and records its format, size, bit depth, colour space, compression and resolution as
 * annotation attributes. parse switches the stream to little-endian, then bmpClassify checks the
 * two signature bytes and passes control either to a version-1 reader or to bmpBmHandling, which
 * picks a V2, V3 or V4 reader from the info-header size; the V4 reader builds on the V3 one. The
 * readers fill shared fields in stream order, and saveToAnnotation copies those fields out
 * afterwards, so it must run after classification. Progress is reported as task steps 0 to 10.
 */
package oracle.ord.media.annotator.parsers.bmp;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

public class BmpParser extends Parser 
{
  /**
   * Two-byte signatures compared against the first two bytes of the stream; pairs sharing a first
   * byte, such as 'B','M' and 'B','A', are told apart only by the second byte.
   */
  private static final byte ms_yBmpWinVer1        = (byte) '0';
  private static final byte ms_yBmpWinIden0       = (byte) 'B';
  private static final byte ms_yBmpWinIden1       = (byte) 'M';
  private static final byte ms_yBmpOsBitmap0      = (byte) 'B';
  private static final byte ms_yBmpOsBitmap1      = (byte) 'A';
  private static final byte ms_yBmpOsColorIcon0   = (byte) 'C';
  private static final byte ms_yBmpOsColorIcon1   = (byte) 'I';
  private static final byte ms_yBmpOsColorPnt0    = (byte) 'C';
  private static final byte ms_yBmpOsColorPnt1    = (byte) 'P';
  private static final byte ms_yBmpOsIcon0        = (byte) 'I';
  private static final byte ms_yBmpOsIcon1        = (byte) 'C';
  private static final byte ms_yBmpOsPnt0         = (byte) 'P';
  private static final byte ms_yBmpOsPnt1         = (byte) 'T';
  
  /**
   * Only the first two bytes are ever filled, by bmpClassify.
   */
  private byte[] m_yaImageHeader;
  private String m_szImageFormat;
  private String m_szImageVersion;
  /**
   * Set only by assignCompressor, which only the V3 path (and V4 through it) calls, so V1 and V2
   * images leave these two fields unassigned.
   */
  private String m_szImageCompressor;
  private String m_szImageCompressorFullName;
  private String m_szImageColorSpace;
  private int    m_iImageBitsPerPixel;

  private long   m_lImageHeight;
  private long   m_lImageWidth;
  /**
   * Pixels per inch after conversion in bmpV3Handling; left at 0.0 on the V1 and V2 paths, which
   * saveToAnnotation uses to omit resolution attributes.
   */
  private double m_dImageHDensity;
  private double m_dImageVDensity;
  private int    m_iImageCount;

  private long   m_lResourceLength;
  private int    m_iHeaderSize;
  /**
   * Defaults to 1, which assignColorSpace maps to RGB; only bmpV4Handling overwrites it from the
   * stream.
   */
  private int    m_iCSType = 1;

  //-------------------------------------------------------------------------
  private void assignColorSpace()
  {
    // A 1-bit image is reported as monochrome whatever colour-space type the header gives.
    if (m_iImageBitsPerPixel == 1)
      m_szImageColorSpace = "Monchorome";
    else
    {
      // Any type value other than 0, 1 or 2 yields "Unknown".
      switch ( m_iCSType ) 
      {
      case 0: //LCS_CALIBRATED_RGB
      case 1: //LCS_DEVICE_RGB
        m_szImageColorSpace = "RGB";
        break;
      case 2: //LCS_DEVICE_CMYK
        m_szImageColorSpace = "CMYK";
        break;
      default:
        m_szImageColorSpace = "Unknown";
        break;
      }
    }
  }

  //-------------------------------------------------------------------------
  private void assignCompressor(int comp)
  {
    // Maps the info-header compression field to a short code and a readable name; any value not
    // listed falls to "Unknown" for both.
    switch ( comp ) 
    {
    case 0: // No compression
      m_szImageCompressor = "BCA_UNCOMP";
      m_szImageCompressorFullName = "Uncompressed";
      break;
    case 2:
      m_szImageCompressor = "BCA_RLE4";
      m_szImageCompressorFullName = "Run-length encoded, 4bits/pixel";
      break;
    case 1:
      m_szImageCompressor = "BCA_RLE8";
      m_szImageCompressorFullName = "Run-length encoded, 8 bit/pixel";
      break;

    case 3:
      m_szImageCompressor = "BCA_RLE24";
      m_szImageCompressorFullName = "Run-length encoded, 24 bit/pixel";
      break;
    default:
      m_szImageCompressor = "Unknown";
      m_szImageCompressorFullName = "Unknown";
      break;
    }
  }

  //-------------------------------------------------------------------------
  private void bmpBmHandling() throws ParserException
  {
    try
    {
      // Reads the 32-bit field right after the signature; the stream must already be
      // little-endian, as parse arranges.
      m_lResourceLength = m_madisResource.readUnsignedInt();
      m_annTaskMan.setTaskCurrent(3, "Read in the Logical Screen Description block.");
      // Moves past the 8 bytes between that field and the info-header size, so the next read lands
      // on the size that selects the layout.
      m_madisResource.skipBytes(8); //Skip two Dwords
      m_annTaskMan.setTaskCurrent(4, "Skip three Dwords.");
      // The unsigned 32-bit size is narrowed to int; only 12, 40 and 108 pick a dedicated reader.
      m_iHeaderSize = (new Long(m_madisResource.readUnsignedInt())).intValue();
      switch (m_iHeaderSize)
      {
      // These cases replace the format and version strings chosen by bmpClassify; the default case
      // keeps them.
      case 12:  //OS/2BMPV2
        m_szImageFormat = "Bitmap BitmapArray Version 2";
        m_szImageVersion = "BMP/BM/V2";
        Status.Trace("This is a BMP file version 2.");
        bmpV2Handling();
        break;
      case 40:  //Windows V3
        m_szImageFormat = "Bitmap BitmapArray Version 3";
        m_szImageVersion = "BMP/BM/V3";
        Status.Trace("This is a BMP file version 3.");
        bmpV3Handling();
        break;
      case 108:
        m_szImageFormat = "Bitmap BitmapArray Version 4";
        m_szImageVersion = "BMP/BM/V4";
        Status.Trace("This is a BMP file version 4.");
        bmpV4Handling();
        break;
      default:
        Status.Trace("This is a BMP file, with unknown version.");
        // An unrecognised header size is read with the 12-byte layout, taking width and height as
        // 16-bit values.
        bmpV2Handling();
        break;
      } // end of switch on header size
    } //end of try
    catch (IOException e)
    {
      throw new ParserException(
                "IOException raised while reading the BMP/BM " +
                "(microsoft format) header information.", e);
    }
  }

  //-------------------------------------------------------------------------
  private void bmpClassify() throws ParserException
  {
    try
    {
      // Signature bytes are read straight from the stream, so every later read in the dispatched
      // handler continues from offset 2.
      m_yaImageHeader = new byte[200];
      // A short read of the signature is treated as a failure rather than guessing the type.
      if (m_madisResource.read(m_yaImageHeader, 0, 2) != 2)
        throw new ParserException(
                      " The first two bytes of the image file " +
                      "cannot be read.");

      // The '0','0' signature is checked first and is the only one routed to bmpV1Handling; every
      // other accepted signature goes through bmpBmHandling.
      if ((m_yaImageHeader[0] == ms_yBmpWinVer1) &&
          (m_yaImageHeader[1] == ms_yBmpWinVer1))
      {
        m_szImageFormat  = "Bitmap";
        m_szImageVersion = "BMP/BM";
        m_annTaskMan.setTaskCurrent(2,
                          " This is a MicroSoft bmp file.");
        bmpV1Handling();
      }
      else
      if ((m_yaImageHeader[0] == ms_yBmpWinIden0)  &&
          (m_yaImageHeader[1] == ms_yBmpWinIden1))
      {
        m_szImageFormat  = "Bitmap";
        m_szImageVersion = "BMP/BM";
        m_annTaskMan.setTaskCurrent(2,
                          " This is a MicroSoft bmp file.");
        bmpBmHandling();
      }
      else 
      if ((m_yaImageHeader[0] == ms_yBmpOsBitmap0) &&
          (m_yaImageHeader[1] == ms_yBmpOsBitmap1))
      {
        m_szImageFormat  = "Bitmap Array";
        m_szImageVersion = "BMP/BA";
        m_annTaskMan.setTaskCurrent(2,
                     " This is an OS/2 bitmap array file.");
        bmpBmHandling();
      }      
      else 
      if ((m_yaImageHeader[0] == ms_yBmpOsColorIcon0) &&
          (m_yaImageHeader[1] == ms_yBmpOsColorIcon1))
      {
        m_szImageFormat  = "Bitmap Color Icon";
        m_szImageVersion = "BMP/CI";
        m_annTaskMan.setTaskCurrent(2,
                            " This is an OS/2 color icon file.");
        bmpBmHandling();
      }
      else
      if ((m_yaImageHeader[0] == ms_yBmpOsColorPnt0) &&
          (m_yaImageHeader[1] == ms_yBmpOsColorPnt1))
      {
        m_szImageFormat  = "Bitmap Color Pointer";
        m_szImageVersion = "BMP/CP";
        m_annTaskMan.setTaskCurrent(2,
                            " This is an OS/2 color pointer file.");
        bmpBmHandling();
      }
      else
      if ((m_yaImageHeader[0] == ms_yBmpOsIcon0) &&
          (m_yaImageHeader[1] == ms_yBmpOsIcon1))
      {
        m_szImageFormat  =  "Bitmap Icon";
        m_szImageVersion =  "BMP/IC";
        m_annTaskMan.setTaskCurrent(2,
                            " This is an OS/2 icon file.");
        bmpBmHandling();
      }
      else
      if ((m_yaImageHeader[0] == ms_yBmpOsPnt0) &&
          (m_yaImageHeader[1] == ms_yBmpOsPnt1))
      {
        m_szImageFormat  = "Bitmap Pointer";
        m_szImageVersion = "BMP/PT";
        m_annTaskMan.setTaskCurrent(2,
                            " This is an OS/2 pointer file.");
        bmpBmHandling();
      }
      else
        throw new ParserException("This image file is not a BMP.");
    } //end of try
    catch (IOException e)
    {
      throw new ParserException(
                    "IOException raised while reading the first " +
                    "two bytes from input stream", e);
    }
  }

  //-------------------------------------------------------------------------
  private void bmpV1Handling() throws ParserException
  {
    try
    {
      m_szImageFormat = "Bitmap BitmapArray Version 1";
      m_szImageVersion = "BMP/BM/V1";
      // This layout uses 16-bit fields throughout, unlike the 32-bit fields read by bmpBmHandling.
      m_lResourceLength = (long )m_madisResource.readUnsignedShort();
      // Read in the Logical Screen Descriptor Block.
      m_annTaskMan.setTaskCurrent(3, "Read in the Logical Screen Description block.");
      m_lImageWidth  = (long )m_madisResource.readUnsignedShort();
      m_lImageHeight = (long )m_madisResource.readUnsignedShort();
      Status.Verbose("\nImageHeight is in number of scan line, instead of " +
                       "number of pixels like that of ImageWidth. " +
                       "Anyway, the ImageHeight is " + m_lImageHeight +
                       " number of scan.");

      m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");
      // Moves past three bytes so the next single-byte read is the bits-per-pixel value.
      m_madisResource.skipBytes(3);
      m_iImageBitsPerPixel = m_madisResource.readUnsignedByte();
      if (m_iImageBitsPerPixel == 1)
        m_szImageColorSpace = "Monchorome";
      else
        m_szImageColorSpace = "RGB";
      m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");
    } //end of try
    catch (IOException e)
    {
      throw new ParserException(
                    "IOException raised while reading the BMP/BM " +
                    "(microsoft format) header information.", e);
    }
  }

  //-------------------------------------------------------------------------
  private void bmpV2Handling() throws ParserException
  {
    try
    {
      // Width and height are signed 16-bit values widened to long; negative values are kept as
      // read, without taking the absolute value as bmpV3Handling does.
      m_lImageWidth  = (new Integer(m_madisResource.readShort())).longValue();
      m_lImageHeight = (new Integer(m_madisResource.readShort())).longValue();

      m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");
      // Skips the 16-bit plane count that sits between the dimensions and the bit depth.
      m_madisResource.skipBytes(2);
      m_iImageBitsPerPixel = m_madisResource.readUnsignedShort();
      if (m_iImageBitsPerPixel == 1)
        m_szImageColorSpace = "Monchorome";
      else
        m_szImageColorSpace = "RGB";
      m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");
    } //end of try
    catch(IOException ae)
    {
      throw new ParserException(
                    "IOException raised while reading the BMP/BM " +
                    "(microsoft format) header information.", ae);
    }
  }

  //-------------------------------------------------------------------------
  private void bmpV3Handling() throws ParserException
  {
    try
    {
      // The width is read as an unsigned 32-bit value. The height is signed, negative for
      // top-down images, so its absolute value is kept.
      m_lImageWidth  = m_madisResource.readUnsignedInt();
      m_lImageHeight = Math.abs(m_madisResource.readInt());
      m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");
      m_madisResource.skipBytes(2); // skip 16-bit planes
      m_iImageBitsPerPixel = m_madisResource.readUnsignedShort();
      if (m_iImageBitsPerPixel == 1)
        m_szImageColorSpace = "Monchorome";
      else
        m_szImageColorSpace = "RGB";
      m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");
      // The unsigned 32-bit compression code is narrowed to int before lookup.
      assignCompressor((new Long(m_madisResource.readUnsignedInt()).intValue()));
      // read in image size, which is not used at all
      m_madisResource.readUnsignedInt();
      // Header densities are in pixels per metre; dividing by 39.37 inches per metre gives pixels
      // per inch, for example 2835 / 39.37 ≈ 72.0.
      m_dImageHDensity =  (new Long(m_madisResource.readUnsignedInt())).doubleValue();
      m_dImageVDensity =  (new Long(m_madisResource.readUnsignedInt())).doubleValue();
      m_dImageHDensity /= 39.37;
      m_dImageVDensity /= 39.37;
      m_annTaskMan.setTaskCurrent(7, "Read in the densities.");
      Status.Trace("Image H-Density=" + m_dImageHDensity +
                    ",  V-Density=" + m_dImageVDensity);
      // read in number of colors in color index
      m_madisResource.readUnsignedInt();
      // read in number of important colors in color index
      m_madisResource.readUnsignedInt();
    } //end of try
    catch (IOException ae)
    {
      throw new ParserException(
                    "IOException raised while reading the BMP/BM " +
                    "(microsoft format) header information.", ae);
    }
  }

  //-------------------------------------------------------------------------
  private void bmpV4Handling() throws ParserException
  {
    try
    {
      // The V4 header begins with the same 40 bytes as V3, so the V3 reader handles them first.
      bmpV3Handling();
      // Skips the four 32-bit red, green, blue and alpha channel masks that precede the
      // colour-space type in the V4 layout.
      m_madisResource.skipBytes(16);
      m_iCSType = (new Long(m_madisResource.readUnsignedInt())).intValue();
      // Runs after bits per pixel is known, since a 1-bit image overrides the type.
      assignColorSpace();
    } //end of try
    catch (IOException ae)
    {
      throw new ParserException(
                    "IOException raised while reading the BMP/BM " +
                    "(microsoft format) header information.", ae);
    }
  }

  //-------------------------------------------------------------------------
  public void extractSamples() throws ParserException
  {
    // Only reports a status message and marks the task done; no sample data is read.
    m_sStatus.Report((short)0,"ImageParser will give thumbnails shortly.");
    m_annTaskMan.done();
  }

  //-------------------------------------------------------------------------
  public void parse() throws ParserException
  {
    // Must come before any read, because all multi-byte BMP header fields are little-endian.
    m_madisResource.setLittleEndian(true);
    // Declares a progress range of 0 to 10; the readers report the intermediate steps.
    m_annTaskMan.setTask(0, 10);
    m_annTaskMan.setTaskCurrent(0, "Parsing an BMP file...");
    // Throws ParserException for a non-BMP signature or a read failure, in which case no
    // attributes are saved.
    bmpClassify();
    m_annTaskMan.setTaskCurrent(10, "Now, finally, post the results.");
    saveToAnnotation();
    m_annTaskMan.done();
  }

  //-------------------------------------------------------------------------
  public void saveToAnnotation()
  {
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", m_szImageFormat);
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", m_szImageVersion);
    m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));
    m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));
    m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
    m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel));
    // Both resolution attributes are written together when either density is positive, so a 0.0
    // value can appear beside a non-zero one.
    if (m_dImageHDensity > 0 || m_dImageVDensity > 0)
    {
      m_annInst.setAttribute("IMAGE_HORIZONTAL_RES", new Double(m_dImageHDensity));
      m_annInst.setAttribute("IMAGE_VERTICAL_RES", new Double(m_dImageVDensity));
    }
    // On the V1 and V2 paths the compressor fields were never assigned, so these attributes
    // receive whatever those fields hold by default.
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szImageCompressorFullName);
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szImageCompressor);
  }

  //-------------------------------------------------------------------------
}
