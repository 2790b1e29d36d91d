/*
 * Collects descriptive metadata from TIFF directory tags into public fields that callers read
 * afterwards. A caller can ask TagInterested whether a tag number is handled, then pass the tag
 * and its decoded values to TagSwitcher. TagSwitcher routes each tag to one private parser, which
 * casts elements of the Vector to Integer or String and updates the shared fields. Some parsers
 * depend on what earlier calls stored: the colour space reads the bits per pixel, and the
 * densities and the resolution unit convert each other depending on which arrives first.
 * TagSwitcher returns a message for unrecognised tags and bad densities, and null otherwise.
 */
package oracle.ord.media.annotator.parsers.tiff;

import java.util.Vector;

public class TiffTagAdapter
{
  // Tag Decaration
  public static final int MS_I_TAG_UNSIGNED_YET    = -9999;
  public static final int MS_I_TIFF_COMPRESSOR     = 0x0103; // 259; Interested
  public static final int MS_I_TIFF_IMAGE_HEIGHT   = 0x0101; // 257; Interested
  public static final int MS_I_TIFF_IMAGE_WIDTH    = 0x0100; // 256; Interested
  public static final int MS_I_TIFF_COLORSPACE     = 0x0106; // 262; Interested
  public static final int MS_I_TIFF_BITS_PER_SAMPLE    = 0x0102; // 258 Color Only : Interested
  public static final int MS_I_TIFF_DOCUMENT_NAME  = 0x010d; // 269: Interested
  public static final int MS_I_TIFF_PAGE_NAME      = 0x011d; // 285: Interested
  public static final int MS_I_TIFF_IMAGE_DESCRIPT = 0x010e; // 270: Interested
  public static final int MS_I_TIFF_MAKER_VENDOR   = 0x010f; // 271: Interested
  public static final int MS_I_TIFF_MAKER_MODEL    = 0x0110; // 272: Interested
  public static final int MS_I_TIFF_SOFTWARE       = 0x0131; // 305: Interested
  public static final int MS_I_TIFF_DATETIME       = 0x0132; // 306: Interested
  public static final int MS_I_TIFF_ARTIST         = 0x013b; // 315: Interested
  public static final int MS_I_TIFF_HOST_COMPUTER     = 0x013c; // 316: Interested  
  public static final int MS_I_TIFF_RESOLUTION_UNIT   = 0x0128; // 296: Interested
  public static final int MS_I_TIFF_X_RESOLUTION      = 0x011a; // 282: Interested
  public static final int MS_I_TIFF_Y_RESOLUTION      = 0x011b; // 283: Interested

  // Data
  // File Header
  public String m_szImageFormat;
  public String m_szImageVersion;
  
  // Image Tags
  public String m_szImageCompressor;
  public String m_szImageCompressorFullName;
  public String m_szImageColorSpace = null;
  /**
   * Set once, from the first bits-per-sample tag, as the sum of its per-sample values.
   */
  public int    m_iImageBitsPerPixel = MS_I_TAG_UNSIGNED_YET;
  public long   m_lImageHeight = MS_I_TAG_UNSIGNED_YET;
  public long   m_lImageWidth = MS_I_TAG_UNSIGNED_YET;
  public int    m_iImageResolutionUnit = MS_I_TAG_UNSIGNED_YET;
  /**
   * Holds the raw numerator/denominator ratio until a resolution unit is known. After that it
   * holds the ratio converted by ResolutionTransform.
   */
  public double m_dImageHDensity = MS_I_TAG_UNSIGNED_YET;
  public double m_dImageVDensity = MS_I_TAG_UNSIGNED_YET;
  public int    m_iImageCount;
  public String m_szImageDocName;
  public String m_szImagePageName;
  public String m_szImageImageDescript;
  public String m_szImageMaker;
  public String m_szImageModel;
  public String m_szImageSoftware;
  public String m_szImageDate;
  public String m_szImageArtist;
  public String m_szImageHost;
  /**
   * Null until the first text tag arrives; TiffCommentParser then appends the value of every text
   * tag here.
   */
  public String m_szImageComment = null;
  
  public TiffTagAdapter()
  {
    super();
    // Starts the dimensions at 0 rather than the marker, so the larger-value comparisons in the
    // height and width parsers accept the first real value.
    m_lImageHeight = 0;
    m_lImageWidth = 0;
  }

  /**
   * Converts a density to dots per inch using the stored unit. Inch passes the value through, and
   * centimeter multiplies by 2.54, so 118 per cm gives 299.72. Unit 1, an unknown unit or no unit
   * yet all yield the marker.
   */
  private double ResolutionTransform(double density)
  {
    double dpi=MS_I_TAG_UNSIGNED_YET;
    if(m_iImageResolutionUnit != MS_I_TAG_UNSIGNED_YET)
      {
	switch (m_iImageResolutionUnit)
	  {
          case 1: //TIFF_NO_UNIT
            break;
          case 2: //TIFF_INCH
            dpi=density;
            break;
          case 3: //TIFF_CENTIMETER
            dpi=density*2.54;
            break;
          default:
            //Undefined Unit
            dpi=MS_I_TAG_UNSIGNED_YET;
            break;
	  }// end switch
      } // end if: Unit is defined
    return dpi;
  }

  /**
   * The cases fall through without breaks, so any listed tag increments the counter at least once:
   * width reaches 17 and Y resolution reaches 1. Only unlisted tags leave it at 0, and the count
   * is used only for this test.
   */
  public static boolean TagInterested(int tag)
  {
    int ImageTagNumber = 0; //How many image tags we are interested.
    switch(tag)
      {
      case MS_I_TIFF_IMAGE_WIDTH : ImageTagNumber++;
      case MS_I_TIFF_IMAGE_HEIGHT: ImageTagNumber++;
      case MS_I_TIFF_BITS_PER_SAMPLE : ImageTagNumber++;
      case MS_I_TIFF_COMPRESSOR : ImageTagNumber++;
      case MS_I_TIFF_COLORSPACE : ImageTagNumber++;
      case MS_I_TIFF_DOCUMENT_NAME : ImageTagNumber++;
      case MS_I_TIFF_PAGE_NAME : ImageTagNumber++;
      case MS_I_TIFF_IMAGE_DESCRIPT : ImageTagNumber++;
      case MS_I_TIFF_MAKER_VENDOR : ImageTagNumber++;
      case MS_I_TIFF_MAKER_MODEL : ImageTagNumber++;
      case MS_I_TIFF_SOFTWARE : ImageTagNumber++;
      case MS_I_TIFF_DATETIME : ImageTagNumber++;
      case MS_I_TIFF_ARTIST : ImageTagNumber++;
      case MS_I_TIFF_HOST_COMPUTER : ImageTagNumber++;
      case MS_I_TIFF_RESOLUTION_UNIT : ImageTagNumber++;
      case MS_I_TIFF_X_RESOLUTION : ImageTagNumber++;
      case MS_I_TIFF_Y_RESOLUTION : ImageTagNumber++;
      default: break;
      }// end switch
    if (ImageTagNumber > 0)
      return true;
    else
      return false;

    
  }
  /**
   * Only unrecognised tags and the two density parsers produce a non-null result. The nine text
   * tags all share TiffCommentParser, so their values end up joined in one comment string.
   */
  public String TagSwitcher(int tag, Vector vValue)
  {
    String toReturn = null;
    switch(tag)
      {
      case MS_I_TIFF_IMAGE_WIDTH :  TiffImageWidthParser( vValue);
        break;
      case MS_I_TIFF_IMAGE_HEIGHT: TiffImageHeightParser( vValue);
        break;
      case MS_I_TIFF_BITS_PER_SAMPLE :  TiffBitsPerSampleParser( vValue);
        break;
      case MS_I_TIFF_COMPRESSOR : TiffCompressorParser( vValue);
        break;
      case MS_I_TIFF_COLORSPACE : TiffColorSpaceParser( vValue);
        break;
      case MS_I_TIFF_DOCUMENT_NAME : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_PAGE_NAME : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_IMAGE_DESCRIPT : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_MAKER_VENDOR : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_MAKER_MODEL : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_SOFTWARE : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_DATETIME : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_ARTIST : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_HOST_COMPUTER : TiffCommentParser( vValue);
        break;
      case MS_I_TIFF_RESOLUTION_UNIT :  TiffResolutionUnitParser( vValue);
        break;
      case MS_I_TIFF_X_RESOLUTION : toReturn=TiffXDensityParser( vValue);
        break;
      case MS_I_TIFF_Y_RESOLUTION : toReturn=TiffYDensityParser( vValue);
        break;
      default: 
	{
	  toReturn = "Warning: unrecognized tag " + tag +".";
	  break;
          }
	// end switch
      }
    return toReturn;
  }

  
  /**
   * Sums every per-sample value, so 8, 8, 8 gives 24 bits per pixel; each element must be an
   * Integer or the cast throws. Only the first tag's sum is stored, and later tags are summed but
   * ignored.
   */
  private void TiffBitsPerSampleParser(Vector value)
  {
    int iSuppoSum = 0;
    for(int i = 0; i < value.size() ; i ++)
      {
	iSuppoSum += ((Integer)value.elementAt(i)).intValue();
      } //end for
    if (m_iImageBitsPerPixel == MS_I_TAG_UNSIGNED_YET)
      {
	m_iImageBitsPerPixel = iSuppoSum;
      }
  }

  /**
   * Maps the code in the first element to a colour space name, and each call overwrites the
   * previous name. Codes 0 and 1 read the stored bits per pixel: 1 gives MONOCHROME, and anything
   * else, including the marker when bits per sample has not been parsed yet, gives GRAYSCALE.
   */
  private void TiffColorSpaceParser(Vector value)
  {
    final int TccWhiteisZero   = 0;
    final int TccBlackisZero   = 1;
    final int TccRgb           = 2;
    final int TccPalette       = 3; 
    final int TccTMask         = 4;
    final int TccCmyk          = 5;
    final int TccYcbcr         = 6;
    final int TccCielab        = 8;
    
    switch( ((Integer)(value.elementAt(0))).intValue())
      {
      case TccWhiteisZero:
      case TccBlackisZero:
	if(m_iImageBitsPerPixel == 1)
	  m_szImageColorSpace = "MONOCHROME";
	else
	  m_szImageColorSpace = "GRAYSCALE";
	break;
      case TccRgb:
      case TccPalette:
	m_szImageColorSpace = "RGB";
	break;
      case TccTMask:
	m_szImageColorSpace = "MONOCHROME/Transparency";
	break;
      case TccCmyk:
	m_szImageColorSpace = "CMYK";
	break;
      case TccYcbcr:
	m_szImageColorSpace = "YCbCr";
	break;
      case TccCielab:
	m_szImageColorSpace = "CIELab";
	break;
      default:
	m_szImageColorSpace = "UNKNOWN";
      }// End Switch
  }

  /**
   * Appends the first element, which must be a String, followed by a space. For example, "Scanner"
   * then "Page1" give "Scanner Page1 ". An empty Vector throws.
   */
  private void TiffCommentParser(Vector value)
  {
    if(m_szImageComment == null)
      m_szImageComment = "";
        
    m_szImageComment = m_szImageComment + (String)value.elementAt(0) + " ";
  }

  /**
   * Maps the compression code in the first element to a short name and a long name. Code 32771 is
   * reported as Uncompressed, unlisted codes as Unknown, and a later tag overwrites an earlier
   * one.
   */
  private void TiffCompressorParser(Vector value)
  {
    final int TccUncompressed  = 1;
    final int TccCcitt1D       = 2;
    final int TccGroup3Fax     = 3; 
    final int TccGroup4Fax     = 4;
    final int TccLzw           = 5;
    final int TccJpeg          = 6;
    final int TccPackBits      = 32773;
    final int TccNonStandardJpeg = 32771;
    
    int intTemp;
    
    intTemp = ((Integer)(value.elementAt(0))).intValue();
    
    switch(intTemp)
      {
      case TccUncompressed:
      case TccNonStandardJpeg: 
	m_szImageCompressor = "Uncompressed";
	m_szImageCompressorFullName = "Uncompressed";
	break;
      case  TccCcitt1D :
        m_szImageCompressor = "CCITT1d";
	m_szImageCompressorFullName = "CCITT Group 3 1-Dimensional Modified Huffman Run Length Encoding.(CCITT: International Telegraph and Telephone Consultative Committee)";
        break;
      case   TccGroup3Fax :
        m_szImageCompressor = "FAX3 (aka: CCITT G3)";
	m_szImageCompressorFullName = "Facsimile-compatible CCITT Group 3. (CCITT: International Telegraph and Telephone Consultative Committee)";
        break;
      case    TccGroup4Fax :
        m_szImageCompressor ="FAX4 (aka: CCITT G4)";
	m_szImageCompressorFullName = "Facsimile-compatible CCITT Group 4. (CCITT: International Telegraph and Telephone Consultative Committee)";
        break;
      case     TccLzw:
        m_szImageCompressor = "LZW";
	m_szImageCompressorFullName = "Lempel Ziv Welch algorithm";
	break;
      case      TccJpeg:
        m_szImageCompressor = "JPEG";
	m_szImageCompressorFullName = "Joint Photographic Experts Group";
        break;
      case     TccPackBits:
	m_szImageCompressor = "Packbits";
	m_szImageCompressorFullName = "Packed Bits";
	break;
      default:
        m_szImageCompressor = "Unknown";
	m_szImageCompressorFullName = "Unknown";
        break;
      }
  }

  /**
   * Keeps the largest height seen across calls; the first element must be an Integer.
   */
  private void TiffImageHeightParser(Vector value)
  {
    long tempHeight;
    tempHeight = ((Integer)value.elementAt(0)).longValue();
    if (tempHeight > m_lImageHeight)
      m_lImageHeight = tempHeight;
  }

  /**
   * Keeps the largest width seen across calls, in the same way as the height.
   */
  private void TiffImageWidthParser(Vector value)
  {
    long tempWidth;
    tempWidth = ((Integer)value.elementAt(0)).longValue();
    if (tempWidth > m_lImageWidth)
      m_lImageWidth = tempWidth;
  }

  /**
   * Only the first unit is stored, even if it is outside 1 to 3, which also produces a message. On
   * that first unit, any density parsed earlier without a unit is converted now. For example, an X
   * density of 118 read before unit 3 becomes 299.72.
   */
  private String TiffResolutionUnitParser(Vector value)
  {
    int iTemp;
    String toReturn = null;
    iTemp = ((Integer)value.elementAt(0)).intValue();
    // Captured before the assignment below changes the field, so the conversions that follow run
    // only on the first unit and never convert a density twice.
    boolean bFirstUnit = (m_iImageResolutionUnit == MS_I_TAG_UNSIGNED_YET);

    if(m_iImageResolutionUnit == MS_I_TAG_UNSIGNED_YET)                                        
      m_iImageResolutionUnit = iTemp;        
    
    if((iTemp <1) || (iTemp >3))
       toReturn = "Unrecognized Resolution unit.";

    if (bFirstUnit && m_dImageHDensity != MS_I_TAG_UNSIGNED_YET)
      m_dImageHDensity=ResolutionTransform(m_dImageHDensity);
    if (bFirstUnit && m_dImageVDensity != MS_I_TAG_UNSIGNED_YET)
      m_dImageVDensity=ResolutionTransform(m_dImageVDensity);

    return toReturn;
  }

  /**
   * Reads a rational as two Integers, numerator then denominator, so 300 and 1 give 300.0. A null
   * or empty Vector leaves the density unchanged, and a single element throws. A zero denominator
   * stores 0 and returns an error message. With a unit of 1 to 3 already stored the ratio is
   * converted at once; otherwise the unit parser converts it later.
   */
  private String TiffXDensityParser(Vector value)
  {
    double fltTemp1;
    double fltTemp2;
    String toReturn = null;
    if(value == null)
      return null;
    if(value.size() == 0)
      return null;

    fltTemp1 = ((Integer)value.elementAt(0)).intValue();
    fltTemp2 = ((Integer)value.elementAt(1)).intValue();

    if (fltTemp2==0)
      {
	m_dImageHDensity = 0;
	toReturn = "Error: The denominator of the X density is zero.";
      }
    else
      m_dImageHDensity=fltTemp1/fltTemp2;

    // Unit 1 falls in this range, and ResolutionTransform returns the marker for it.
    if((m_iImageResolutionUnit > 0) && (m_iImageResolutionUnit < 4))
      m_dImageHDensity=ResolutionTransform(m_dImageHDensity);

    return toReturn;
  }

  /**
   * Works the same way as the X parser, but for the vertical density and with its own error
   * message.
   */
  private String TiffYDensityParser(Vector value)
  {
    double fltTemp1;
    double fltTemp2;
    String toReturn = null;
    if(value == null)
      return null;
    if(value.size() == 0)
      return null;

    fltTemp1 = ((Integer)value.elementAt(0)).intValue();
    fltTemp2 = ((Integer)value.elementAt(1)).intValue();

    if (fltTemp2==0)
      {
	m_dImageVDensity = 0;
	toReturn = "Error: The denominator of the Y density is zero.";
      }
    else
      m_dImageVDensity=fltTemp1/fltTemp2;

    if((m_iImageResolutionUnit > 0) && (m_iImageResolutionUnit <4))
      m_dImageVDensity=ResolutionTransform(m_dImageVDensity);

    return toReturn;
  }
}
