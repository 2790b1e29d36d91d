/*
 * Turns a textual image-conversion command into parsed options and checks them against per-format
 * capability tables before any encoder is built. The constructor first rewrites double-quoted
 * localized numbers, then hands each verb to a parse method that fills a value field and its has
 * flag, and finally runs the source and destination checks and builds a decode parameter from an
 * optional headerless descriptor. adjustCvtOptions later fills unspecified content and compression
 * from the actual image, relaxing fields until the result passes verifyOutputLegal, and
 * setupEncodeParam turns the final fields into a format-specific encode parameter in encParam.
 * Every capability table is indexed first by a format's position in supportFormats and then by a
 * feature code, so these orders must stay aligned.
 */
package oracle.ord.media.img;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.image.RenderedImage;
import java.io.PrintStream;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;

import oracle.ord.media.jai.codec.BMPEncodeParam;
import oracle.ord.media.jai.codec.JPEGEncodeParam;
import oracle.ord.media.jai.codec.PICTEncodeParam;
import oracle.ord.media.jai.codec.PNMEncodeParam;
import oracle.ord.media.jai.codec.RASFEncodeParam;
import oracle.ord.media.jai.codec.RAWDecodeParam;
import oracle.ord.media.jai.codec.RPIXDecodeParam;
import oracle.ord.media.jai.codec.RPIXEncodeParam;
import oracle.ord.media.jai.codec.TGAFEncodeParam;
import oracle.ord.media.jai.codec.TIFFEncodeParam;

/**
 * Parses and checks the list of conversion verbs.
 *
 * verb ::= cut | fileformat | scale | xScale | yScale | fixed | maxScale |
 *          content | compression | quality
 *
 * cut ::= cut(x, y, width, height)
 * format ::= fileFormat(BMP | TGA | RAS | PPM | PGM | PBM | PICT | TIFF | JPEG |
 *                       RPIX | GIF)
 * scale ::= scale(scaleFactor)
 * xScale ::= xScale(scaleFactor)
 * yScale ::= yScale(scaleFactor)
 * fixed ::= fixedScale(X, Y)
 * maxScale ::= maxScale(X, Y)
 * content ::= contentFormat([bitDepth] BIT
 *                          [BIP | BIL | BSQ]
 *                          [LUT | DRCT]
 *                          [GRAY | RGB])
 *                         [A | T] => accepted only when parsing a content
 *                                    description taken from the image
 * compression ::= compressionFormat([NONE | JPEG | SUNRLE | BMPRLE | TARGARLE |
 *                                    LZW | LZWHDIFF | FAX3 | FAX4 | HUFFMAN3 |
 *                                    PACKBITS | GIFLZW | DEFLATE |
 *                                    ASCII | RAW])
 * quality ::= compressionQuality([MAXINTEGRITY | LOWCOMP | MEDCOMP | HIGHCOMP |
 *                                 MAXCOMPRATIO])
 *
 * bitDepth ::= [0-9]+
 *
 * scaleFactor is a floating point number.
 * 
 */
public class CvtCommand
{
   /**
    * Created with local debugging off; isLocalDebug gates the diagnostics verb, the headerless
    * dump and the final print in setupEncodeParam.
    */
   private static DebugPrinter debugPrinter = new DebugPrinter(false);

   /**
    * Holds the command after NLSReformatCommand, so parentheses and angle brackets are already
    * blanks and quoted numbers are plain numbers.
    */
   String       command = null;
   String       inputFormat = null;
   /**
    * parsedFormat keeps the fileformat argument upper-cased as typed, while outputFormat holds the
    * codec name it maps to and starts out equal to the input format.
    */
   String       parsedFormat = null;
   String       outputFormat = null;
   /**
    * Each value field has a has flag; the checks and the encode setup read a value only when its
    * flag is set, so these defaults matter only to print and to the fallbacks in adjustCvtOptions.
    */
   float        xScale = 1.0F;
   boolean      hasXScale = false;
   float        yScale = 1.0F;
   boolean      hasYScale = false;
   /**
    * Shared by fixedScale and maxScale; verifyOutputLegal forbids both verbs together, so only one
    * of them owns these values at a time.
    */
   int          xSize = 0;
   int          ySize = 0;
   boolean      hasFixedScale = false;
   boolean      hasMaxScale = false;
   int          x = 0;
   int          y = 0;
   int          width = 0;
   int          height = 0;
   boolean      hasCut = false;
   /**
    * Content fields use the LAYOUT_, PIXINTERP_ and COLORSPACE_ codes; bitDepth 0 with hasContent
    * false means content was never requested or was dropped in adjustCvtOptions.
    */
   int          bitDepth = 0;
   int          layout = LAYOUT_UNSPEC;
   int          pixInterp = PIXINTERP_UNSPEC;
   int          colorSpace = COLORSPACE_UNSPEC;
   boolean      hasContent = false;
   /**
    * Defaults to 0, which is COMPRESS_NONE; adjustCvtOptions relies on this to reject a quality
    * verb when no compression was ever set.
    */
   int          compression = 0;
   boolean      hasCompression = false;
   int          compressionQuality = 0;
   boolean      hasCompressionQuality = false;
   int          channelOrder = 0;
   boolean      hasChannelOrder = false;
   /**
    * Holds one or three band numbers, each later required by verifyOutputLegal to lie in 1..255.
    */
   int[]        inputChannels = null;
   boolean      hasInputChannels = false;
   int          interleave = 0;
   boolean      hasInterleave = false;
   int          pixelOrder = 0;
   boolean      hasPixelOrder = false;
   int          scanlineOrder = 0;
   boolean      hasScanlineOrder = false;
   boolean      hasDiagnostics = false;
   boolean      hasTiling = false;
   int          pageNum = 0;
   boolean      hasPageNum = false;
   int          ditherType = 0;
   boolean      hasDitherType = false;
   /**
    * decParam comes from the headerless descriptor or is created for RPIX input channels; encParam
    * is filled only by setupEncodeParam.
    */
   ImageDecodeParam decParam = null;
   ImageEncodeParam encParam = null;

   /* Codes used in content specification */
   static final int LAYOUT_BIP = 0;
   /**
    * The layout codes equal the indexes of the bip, bil, bsq and empty patterns in parseContent,
    * and they are also the column order of layoutSupport.
    */
   static final int LAYOUT_BIL = 1;
   static final int LAYOUT_BSQ = 2;
   static final int LAYOUT_UNSPEC = 3;

   /**
    * Match the pattern order lut, drct and empty in parseContent, so the index that nextPattern
    * returns is stored directly.
    */
   static final int PIXINTERP_LUT = 0;
   static final int PIXINTERP_DIRECT = 1;
   static final int PIXINTERP_UNSPEC = 2;

   /**
    * GRAY and RGB equal the first two colour pattern indexes in parseContent; MONO is set only by
    * the monochrome keyword and shares the value 2 with the grey pattern index, which is why
    * parseContent remaps index 2.
    */
   static final int COLORSPACE_GRAY = 0;
   static final int COLORSPACE_RGB = 1;
   static final int COLORSPACE_MONO = 2;
   static final int COLORSPACE_UNSPEC = 3;


   /* Codes used in compression specification */
   static final int COMPRESS_NONE = 0;
   /**
    * Each code is also a column of compressionSupport, so that table's column order must follow
    * these values.
    */
   static final int COMPRESS_JPEG = 1;
   static final int COMPRESS_SUNRLE = 2;
   static final int COMPRESS_BMPRLE = 3;
   static final int COMPRESS_TARGARLE = 4;
   static final int COMPRESS_LZW = 5;
   static final int COMPRESS_LZWHDIFF = 6;
   static final int COMPRESS_FAX3 = 7;
   static final int COMPRESS_FAX4 = 8;
   static final int COMPRESS_HUFFMAN = 9;
   static final int COMPRESS_PACKBITS = 10;
   static final int COMPRESS_GIFLZW = 11;
   static final int COMPRESS_DEFLATE = 12;
   static final int COMPRESS_ASCII = 13;
   static final int COMPRESS_RAW = 14;

   /* Codes used in compression quality specification */
   static final int QUALITY_MAX_INTEGRITY = 0;
   /**
    * These codes index the columns of compQualitySupport.
    */
   static final int QUALITY_LOW_COMP = 1;
   static final int QUALITY_MED_COMP = 2;
   static final int QUALITY_HIGH_COMP = 3;
   static final int QUALITY_MAX_COMP_RATIO = 4;

   /* Codes used in RPIX specification */
   static final int ORDER_RGB = 0;
   /**
    * Channel order codes index the columns of channelOrderSupport.
    */
   static final int ORDER_RBG = 1;
   static final int ORDER_GRB = 2;
   static final int ORDER_GBR = 3;
   static final int ORDER_BRG = 4;
   static final int ORDER_BGR = 5;
   /**
    * The interleave codes have the same values as LAYOUT_BIP to LAYOUT_BSQ, which lets
    * verifyOutputLegal compare interleave with layout and lets verifyDestVerbSupport judge
    * interleave with layoutSupport.
    */
   static final int INTERLEAVE_BIP = 0;
   static final int INTERLEAVE_BIL = 1;
   static final int INTERLEAVE_BSQ = 2;
   /**
    * Pixel and scanline codes index pixelOrderSupport and scanlineOrderSupport.
    */
   static final int PIXEL_ORDER_NORMAL = 0;
   static final int PIXEL_ORDER_REVERSE = 1;
   static final int SCANLINE_ORDER_NORMAL = 0;
   static final int SCANLINE_ORDER_INVERSE = 1;

   /**
    * Values that parseDitherType stores through ditherTypeMap.
    */
   static final int DITHER_ERROR_DIFFUSION        = 0;
   static final int DITHER_ORDERED_DITHER         = 1;

   /* Codes used to specify formats */

   private static final String[] supportFormats = {  "bmp", "cals", "fpix",
      "gif", "jpeg", "pbm", "pcx", "pgm", "pict", "png", "pnm", "ppm",
      "ras", "rpix", "tga", "tiff", "wbmp"   };

   /**
    * Each FORMAT_ value is the position of the name in supportFormats and the row of every
    * capability table; the verify methods find that row by searching supportFormats for the codec
    * name.
    */
   static final int FORMAT_BMP = 0;
   static final int FORMAT_CALS = 1;
   static final int FORMAT_FPIX = 2;
   static final int FORMAT_GIF = 3;
   static final int FORMAT_JPEG = 4;
   static final int FORMAT_PBM = 5;
   static final int FORMAT_PCX = 6;
   static final int FORMAT_PGM = 7;
   static final int FORMAT_PICT = 8;
   static final int FORMAT_PNG = 9;
   static final int FORMAT_PNM = 10;
   static final int FORMAT_PPM = 11;
   static final int FORMAT_RAS = 12;
   static final int FORMAT_RPIX = 13;
   static final int FORMAT_TGA = 14;
   static final int FORMAT_TIFF = 15;
   static final int FORMAT_WBMP = 16;


   /*******************************************************************\
    *------------------ Format Capability Tables --------------------*
   \*******************************************************************/

   private static final boolean T = true;
   /**
    * Short aliases that keep the capability rows readable.
    */
   private static final boolean F = false;

   /**
    * One entry per format; the false entries, FPIX and PCX, make verifyDestVerbSupport reject
    * those as outputs with 580 while verifySourceVerbSupport still accepts them as inputs.
    */
   private static final boolean[] outputSupport =
      { T, T, F, T, T, T, F, T, T, T, T, T, T, T, T, T, T };

   /**
    * Column indexes into each bitDepthSupport row; UNSPEC_BITS has no column and is only the
    * starting value before verifyDestVerbSupport picks one.
    */
   static final int GRAY_BITS = 0;
   static final int RGB_BITS = 1;
   static final int MONO_BITS = 2;
   static final int LUT_BITS = 3;
   static final int UNSPEC_BITS = 4;

   /**
    * For each format and colour column, the bit depths it can write; an empty list accepts no
    * depth. For example an 8-bit LUT image to GIF finds 8 in {4, 8}, while 4-bit gray to JPEG
    * finds nothing in {8} and fails with 581.
    */
   private static final int[][][] bitDepthSupport =
   {
      //gray, rgb,    mono,lut
      { { 4, 8 }, { 24 }, { 1 }, { 4, 8 } },               // 0 BMP
      { {}, {}, { 1 }, {} },                               // 1 CALS
      { {}, {}, {}, {} },                                  // 2 FPIX
      { { 4, 8 }, {}, { 1 }, { 4, 8 } },                   // 3 GIF
      { { 8 }, { 24 }, {}, {} },                           // 4 JPEG
      { {}, {}, { 1 }, {} },                               // 5 PBM
      { {}, {}, {}, {} },                                  // 6 PCX
      { { 8 }, {}, {}, {} },                               // 7 PGM
      { { 8 }, { 24 }, { 1 }, { 8 } },                     // 8 PICT
      { { 4, 8 }, { 24 }, { 1 }, { 4, 8 } },               // 9 PNG
      { { 8 }, { 24 }, { 1 }, {} },                        // 10 PNM
      { {}, { 24 }, {}, {} },                              // 11 PPM
      { { 8 }, { 24 }, { 1 }, { 8 } },                     // 12 RAS
      { { 8 }, { 24 }, { 1 }, {} },                        // 13 RPIX
      { { 8 }, { 24 }, {}, { 8 } },                        // 14 TGA
      { { 4, 8 }, { 24 }, { 1 }, { 4, 8 } },               // 15 TIFF
      { {}, {}, { 1 }, {} } };                             // 16 WBMP

   /**
    * Rows are formats and columns are layout codes including unspecified; only RPIX accepts BIL or
    * BSQ, and the same table judges the interleave verb.
    */
   private static final boolean[][] layoutSupport =
   {
      //bip,   bil,   bsq,   unspecified
      { T,     false, false, T }, //0 BMP
      { true,  false, false, true }, //1 CALS
      { false, false, false, false }, //2 FPIX
      { true,  false, false, T }, //3 GIF
      { T,     false, false, T }, //4 JPEG
      { T,     false, false, T }, //5 PBM
      { false, false, false, false }, //6 PCX
      { T,     false, false, T }, //7 PGM
      { T,     false, false, T }, //8 PICT
      { T,     false, false, T }, //9 PNG
      { T,     false, false, T }, //10 PNM
      { T,     false, false, T }, //11 PPM
      { T,     false, false, T }, //12 RAS
      { true,  true,  true,  true }, //13 RPIX
      { T,     false, false, T }, //14 TGA
      { T,     false, false, T }, //15 TIFF
      { T,     false, false, T } }; //16 WBMP

   /**
    * The empty rows make compareSupport return false for any compression, so a compression verb
    * aimed at FPIX or PCX fails with 583.
    */
   private static final boolean[][] compressionSupport =
   {
      //none   jpeg   sunrle bmprle targarle lzw    lzwhdiff fax3  fax4 huffman packbits giflzw deflate ascii raw
      { T,     false, false, T,     false,   false, false,   false, false,false, false,  false, false,  false, false }, // 0 BMP
      { false, false, false, false, false,   false, false,   false, T,    false, false,  false, false,  false, false }, // 1 CALS
      { },                                                                                                            // 2 FPIX
      { false, false, false, false, false,   false, false,   false, false,false, false,  T,     false,  false, false }, // 3 GIF
      { false, T,     false, false, false,   false, false,   false, false,false, false,  false, false,  false, false }, // 4 JPEG
      { false, false, false, false, false,   false, false,   false, false,false, false,  false, false,  T,     T },     // 5 PBM
      { },                                                                                                            // 6 PCX
      { false, false, false, false, false,   false, false,   false, false,false, false,  false, false,  T,     T },     // 7 PGM
      { false, T,     false, false, false,   false, false,   false, false,false, T,      false, false,  false, false }, // 8 PICT
      { false, false, false, false, false,   false, false,   false, false,false, false,  false, T,      false, false }, // 9 PNG
      { false, false, false, false, false,   false, false,   false, false,false, false,  false, false,  T,     T },     // 10 PNM
      { false, false, false, false, false,   false, false,   false, false,false, false,  false, false,  T,     T },     // 11 PPM
      { T,     false, T,     false, false,   false, false,   false, false,false, false,  false, false,  false, false }, // 12 RAS
      { T,     false, false, false, false,   false, false,   T,     T,    false, false,  false, false,  false, false }, // 13 RPIX
      { T,     false, false, false, T,       false, false,   false, false,false, false,  false, false,  false, false }, // 14 TGA
      { T,     T,     false, false, false,   T,     T,       T,     T,    T,     T,      false, T,      false, false }, // 15 TIFF
      { T,     false, false, false, false,   false, false,   false, false,false, false,  false, false,  false, false } }; // 16 WBMP

   /**
    * Only JPEG, PICT and TIFF accept a quality level; the two-entry rows are short, and
    * compareSupport treats any column past a row's end as unsupported.
    */
   private static final boolean[][] compQualitySupport =
   {
      //max_int lowcomp medcomp highcomp max_comp_r
      {false, false, false, false, false},  //0 BMP
      {false, false, false, false, false},  //1 CALS
      {false, false},                       //2 FPIX
      {false, false, false, false, false},  //3 GIF
      {true,  true,  true,  true,  true},   //4 JPEG
      {false, false, false, false, false},  //5 PBM
      {false, false},                       //6 PCX
      {false, false, false, false, false},  //7 PGM
      {true,  true,  true,  true,  true},   //8 PICT
      {false, false, false, false, false},  //9 PNG
      {false, false, false, false, false},  //10 PNM
      {false, false, false, false, false},  //11 PPM
      {false, false, false, false, false},  //12 RAS
      {false, false, false, false, false},  //13 RPIX
      {false, false, false, false, false},  //14 TGA
      {true,  true,  true,  true,  true},   //15 TIFF
      {false, false, false, false, false},  //16 WBMP
   };

   /**
    * Rows holding a single true accept only ORDER_RGB, since compareSupport answers false past a
    * row's end; only RPIX accepts every order.
    */
   private static final boolean[][] channelOrderSupport =
   {
      //RGB, RBG, GRB, GBR, BRG, BGR
      { T, },  //0 BMP
      { },  //1 CALS
      { },  //2 FPIX
      { T, },  //3 GIF
      { T, },  //4 JPEG
      { },  //5 PBM
      { },  //6 PCX
      { },  //7 PGM
      { T, },  //8 PICT
      { T, },  //9 PNG
      { T, },  //10 PNM
      { T, },  //11 PPM
      { T, },  //12 RAS
      { true,  true,  true,  true,  true,  true }, //13 RPIX
      { T, },  //14 TGA
      { T, },  //15 TIFF
      { }, //16 WBMP
   };


   /**
    * Only RPIX accepts reverse pixel order.
    */
   private static final boolean[][] pixelOrderSupport =
   {
      //normal, reverse
      {true, false}, //0 BMP
      {true, false}, //1 CALS
      {false, false}, //2 FPIX
      {true, false}, //3 GIF
      {true, false}, //4 JPEG
      {true, false}, //5 PBM
      {false, false}, //6 PCX
      {true, false}, //7 PGM
      {true, false}, //8 PICT
      {true, false}, //9 PNG
      {true, false}, //10 PNM
      {true, false}, //11 PPM
      {true, false}, //12 RAS
      {true,  true}, //13 RPIX
      {true, false}, //14 TGA
      {true, false}, //15 TIFF
      {true, false} //16 WBMP
   };

   /**
    * Only BMP and RPIX accept inverse scanline order.
    */
   private static final boolean[][] scanlineOrderSupport =
   {
      //normal, inverse
      {true,  true}, //0 BMP
      {true, false}, //1 CALS
      {false, false}, //2 FPIX
      {true, false}, //3 GIF
      {true, false}, //4 JPEG
      {true, false}, //5 PBM
      {false, false}, //6 PCX
      {true, false}, //7 PGM
      {true, false}, //8 PICT
      {true, false}, //9 PNG
      {true, false}, //10 PNM
      {true, false}, //11 PPM
      {true, false}, //12 RAS
      {true,  true}, //13 RPIX
      {true, false}, //14 TGA
      {true, false}, //15 TIFF
      {true, false}  //16 WBMP
   };


   /*******************************************************************\
    *----------------------- Command Strings ------------------------*
   \*******************************************************************/

   private static Object[][] compressionMap = {
            { "none", new int[]{COMPRESS_NONE} },
            { "jpeg", new int[]{COMPRESS_JPEG} },
            { "sunrle", new int[]{COMPRESS_SUNRLE} },
            { "bmprle", new int[]{COMPRESS_BMPRLE} },
            { "targarle", new int[]{COMPRESS_TARGARLE} },
            { "lzw", new int[]{COMPRESS_LZW} },
            { "lzwhdiff", new int[]{COMPRESS_LZWHDIFF} },
            { "fax3", new int[]{COMPRESS_FAX3} },
            { "fax4", new int[]{COMPRESS_FAX4} },
            { "huffman3", new int[]{COMPRESS_HUFFMAN} },
            { "packbits", new int[]{COMPRESS_PACKBITS} },
            { "giflzw", new int[]{COMPRESS_GIFLZW} },
            { "deflate", new int[]{COMPRESS_DEFLATE} },
            { "ascii", new int[]{COMPRESS_ASCII} },
            { "raw", new int[]{COMPRESS_RAW} }
   };

   /**
    * Each map stores its code wrapped in a one-element int array, which mapIntToString and
    * mapStringToInt unwrap; keys are upper case, but lookups ignore case.
    */
   private static Object[][] compQualMap = {
            { "MAXINTEGRITY", new int[]{QUALITY_MAX_INTEGRITY} },
            { "LOWCOMP", new int[]{QUALITY_LOW_COMP} },
            { "MEDCOMP", new int[]{QUALITY_MED_COMP} },
            { "HIGHCOMP", new int[]{QUALITY_HIGH_COMP} },
            { "MAXCOMPRATIO", new int[]{QUALITY_MAX_COMP_RATIO} }
   };

   private static Object[][] channelOrderMap = {
            { "RGB", new int[]{ORDER_RGB} },
            { "RBG", new int[]{ORDER_RBG} },
            { "GRB", new int[]{ORDER_GRB} },
            { "GBR", new int[]{ORDER_GBR} },
            { "BRG", new int[]{ORDER_BRG} },
            { "BGR", new int[]{ORDER_BGR} }
   };

   private static Object[][] interleaveMap = {
            { "BIP", new int[]{INTERLEAVE_BIP} },
            { "BIL", new int[]{INTERLEAVE_BIL} },
            { "BSQ", new int[]{INTERLEAVE_BSQ} }
   };

   private static Object[][] pixelOrderMap = {
            { "NORMAL", new int[]{PIXEL_ORDER_NORMAL} },
            { "REVERSE", new int[]{PIXEL_ORDER_REVERSE} }
   };

   private static Object[][] scanlineOrderMap = {
            { "NORMAL", new int[]{SCANLINE_ORDER_NORMAL} },
            { "INVERSE", new int[]{SCANLINE_ORDER_INVERSE} }
   };

   private static Object[][] ditherTypeMap = {
            { "ERRORDIFFUSION", new int[]{DITHER_ERROR_DIFFUSION} },
            { "ORDEREDDITHER", new int[]{DITHER_ORDERED_DITHER} }
   };

   /* Main Constructor */
   /**
    * Constructor for CvtCommand.
    * @param command text of the command
    * @param inFormat codec name of the input format
    * @param descriptor description of the headerless input format
    **/
   public CvtCommand( String command, String inFormat, String descriptor )
                           throws ImgException
   {
      // A null or empty command is refused before any locale lookup is attempted.
      if ( command == null || command.length() == 0 )
         throw new ImgException( 531 );   //Error -- Empty command


      /***************  First take care of NLS formatting  *****************/

      this.command = NLSReformatCommand( command ); //Handle localized #s


      /*******************  Parse the command into tokens  *****************/

      StringParser st = new StringParser( this.command );
      String     str;

      // A command that holds nothing but separators after reformatting gets the same empty-command
      // code.
      if ( !st.skip().hasMoreTokens() )
         throw new ImgException( 531 );   //Error -- Empty command

      // Both start as the input codec name; only a fileformat verb changes outputFormat, so a
      // command without one converts to the same format.
      inputFormat = inFormat;
      outputFormat = inFormat;  //Default output format is same as input

      // Any non-ImgException raised while parsing verbs becomes 530, while ImgExceptions are
      // rethrown unchanged so their specific codes survive.
      try
      {
      // Verbs are separated by blanks or commas, and since parentheses are already blanks,
      // scale(0.5) and scale=0.5 both arrive as a word followed by its argument.
      while ( st.skip( " ," ).hasMoreTokens() )
      {
         //Grab the next word
         str = st.nextToken( " =" ).toLowerCase();
                 //Advance past equal sign
         st.skip( " =" );
         // Verb names are matched after lower-casing, so FileFormat and FILEFORMAT both reach
         // parseFileFormat; a repeated verb overwrites the earlier values except the scale verbs,
         // which refuse repeats, and diagnostics is recognized only in local debug mode, otherwise
         // giving 523.
         if ( str.equals( "fileformat" ) )
            parseFileFormat( st );
         else if ( str.equals( "cut" ) )
            parseCut( st );
         else if ( str.equals( "scale" ) )
            parseScale( st );
         else if ( str.equals( "xscale" ) )
            parseXScale( st );
         else if ( str.equals( "yscale" ) )
            parseYScale( st );
         else if ( str.equals( "fixedscale" ) )
            parseFixedScale( st );
         else if ( str.equals( "maxscale" ) )
            parseMaxScale( st );
         else if ( str.equals( "contentformat" ) )
            parseContent( st );
         else if ( str.equals( "compressionformat" ) )
            parseCompression( st );
         else if ( str.equals( "compressionquality" ) )
            parseCompressionQuality( st );
         else if ( str.equals( "channelorder" ) )
            parseChannelOrder( st );
         else if ( str.equals( "inputchannels" ) )
            parseInputChannels( st );
         else if ( str.equals( "interleave" ) )
            parseInterleave( st );
         else if ( str.equals( "pixelorder" ) )
            parsePixelOrder( st );
         else if ( str.equals( "scanlineorder" ) )
            parseScanlineOrder( st );
         else if ( str.equals( "dither" ) )
            parseDitherType( st );
         else if (str.equals("page"))
            parsePageNum( st );
         else if (str.equals("tiled"))
            hasTiling = true;
         else if ( debugPrinter.isLocalDebug() && str.equals( "diagnostics" ) )
            hasDiagnostics = true;
         else
            throw new ImgException( "Couldn't parse '" + str + "'", 523 );
         //Unrecognized command string
      }
      }
      catch ( ImgException imgE )
      {
         // Rethrown as is so the per-verb error code is not flattened into 530.
         throw imgE;
      }
      catch ( Exception e )
      {
         throw new ImgException( 530 ); //Invalid verb argument
      }


      /*************  Parse the headerless descriptor (if any)  ************/

         verifySourceVerbSupport();
         // The source check runs first, so an unknown or null input format fails with 705 before
         // any output rule; verifyOutputLegal then checks cross-verb conflicts and calls
         // verifyDestVerbSupport.
         verifyOutputLegal();

         // A non-empty descriptor describes an input that carries no header of its own.
         if (descriptor != null && descriptor.length() > 0)
         {
            try
            {
               decParam = parseHeaderlessDesc(descriptor);
            }
            catch (ImgException imgE)
            {
               throw imgE;
            }
            catch (Exception e)
            {
               // For example a data offset with non-hex digits makes Long.parseLong throw
               // NumberFormatException, reported here as 526.
               throw new ImgException(526); //Invalid number for headerless desc
            }
         }

         // Input channels apply only to RPIX input; verifySourceVerbSupport has already thrown 561
         // for this verb on any other input.
         if (inputFormat.equals("rpix") && hasInputChannels)
         {
            if (decParam == null)
               decParam = new RPIXDecodeParam();

            // A decode parameter produced from a headerless descriptor must also be an
            // RPIXDecodeParam to take channels, otherwise the command fails with 716.
            if (!(decParam instanceof RPIXDecodeParam))
               throw new ImgException(716); //Invalid argument for codec

            // parseInputChannels guarantees a length of 1 or 3, so one value selects a gray band
            // and three select red, green and blue bands.
            if (inputChannels.length == 1)
               ((RPIXDecodeParam)decParam).setGray(inputChannels[0]);
            else
               ((RPIXDecodeParam)decParam).setRGB(inputChannels[0],
                                                  inputChannels[1],
                                                  inputChannels[2]);
         }
   }

   /**
    * Rewrites the command so later parsing sees only locale-neutral numbers. Text outside double
    * quotes is copied unchanged, and each quoted token is parsed with the locale's NumberFormat
    * and replaced by its Number.toString plus a blank. For example, in a locale whose decimal
    * separator is a comma, scale("1,5") becomes scale followed by 1.5; an unclosed quote gives 524
    * and an unparseable quoted token 525.
    */
   private static String NLSReformatCommand( String command ) throws ImgException {
      Locale    locale = null;
      // The client side uses the JVM default locale; otherwise the locale is read through
      // ImgDBUtils, and an SQLException there also becomes 525.
      if ( CvtCore.isClientSide() )
         locale = Locale.getDefault();
      else {
         try {
            locale = ImgDBUtils.GetLocaleFromNLS();
         }
         catch ( SQLException e ) {
            throw new ImgException( 525 ); //failed to get locale
         }
      }

      // (, ), < and > act as delimiters, so replace them with spaces
      // to make it easier to extract double quoted numbers
      String    delimiters = "()<>";
      StringBuffer sb = new StringBuffer( command );
      // Characters are replaced in place, so the length and positions stay those of the original
      // command and a quote right after an opening parenthesis is still found.
      for ( int i = 0; i < sb.length(); i++ )
         if ( delimiters.indexOf( sb.charAt( i ) ) > -1 )
            sb.setCharAt( i, ' ' );
      String    command2 = sb.toString();  // command2 will have no parenthesis

      NumberFormat nf = NumberFormat.getInstance( locale );
      String    reformattedCommand = "";
      StringParser st = new StringParser( command2 );
      String    token;
      int       startPos;
      int       endPos;
      // Each pass consumes either one unquoted run or one quoted number, so the loop alternates
      // between the two.
      while ( st.hasMoreTokens() )
      {
         if ( st.currentChar() != '"' )
         {
            //find the next opening quote or when no more data
            startPos = st.getCurrentPos();
            // skipTo stops at the next quote or at the end of the data, so a trailing run with no
            // quotes is copied whole.
            endPos = st.skipTo( "\"" ).getCurrentPos();
            reformattedCommand += st.getData().substring( startPos, endPos );
         }
         else
         {
            // Steps past the opening quote and any blanks so the token starts at the number
            // itself.
            startPos = st.skip( "\" " ).getCurrentPos();
            endPos = st.skipTo( "\"" ).getCurrentPos();
            token = st.getData().substring( startPos, endPos );
            //if there is no closing quote( the string we get is till the end)
            if ( st.currentChar() != '"' )
               throw new ImgException( 524 ); //Wanted double quote
            // Steps over the closing quote so the next pass does not take it for an opening one.
            st.skipChar();
            try {
               //parse the number with the locale's number format
               Number res = nf.parse( token );
               // The appended blank keeps the number apart from whatever text directly follows the
               // closing quote.
               reformattedCommand += res.toString() + " ";
            }
            catch ( Exception e )
            {
               throw new ImgException( 525 ); //Invalid localized number
            }
         }
      }
      return reformattedCommand;
   }

   /**
    * Completes the options from the actual image before encoding. When no content verb was given,
    * it adopts the image's own content description and, if that fails the output checks, releases
    * layout, then interpretation, then colour space, and finally drops the content altogether.
    * When no compression was chosen and input and output formats match, it also tries to keep the
    * image's compression, but only if the content would not change. It ends by rejecting a quality
    * level that is left with no compression.
    */
   public void adjustCvtOptions(RenderedImage image) throws ImgException
   {
      String formatString = null;
      boolean contentCompOK = true;

         if (!hasContent)
         {
            //Try to get an output format
            try
            {
               if (formatString == null)
                  formatString = PropsCore.findContentFormat(image);

               // Parsed with suffix true, because a description taken from the image may end in
               // the A or T suffix that command verbs may not use.
               parseContent(new StringParser(formatString), true);
               // Four tries: a 24-bit RGB image sent to GIF fails every check since GIF lists no
               // RGB depths; layout and interpretation are released in turn, then colour space,
               // after which verifyDestVerbSupport throws 510, and the fourth failure clears
               // bitDepth and hasContent so no content is imposed.
               for (int loop = 0; loop < 4; loop++)
               {
                  try
                  {
                     verifyOutputLegal();
                     // Leaving on the first success keeps as much of the image's description as
                     // the output format accepts.
                     break; // Successful resolution of unspecified fields
                  }
                  catch (ImgException e)
                  {
                     //First time through, release layout only.
                     //Second time through, release interpretation too
                     //Third time through, release color space too
                     //Fourth time through, release all and kill output too...
                     switch (loop)
                     {
                        case 0:
                           layout = LAYOUT_UNSPEC;
                           break;
                        case 1:
                           pixInterp = PIXINTERP_UNSPEC;
                           break;
                        case 2:
                           colorSpace = COLORSPACE_UNSPEC;
                           break;
                        case 3:
                           bitDepth = 0;
                           hasContent = false;
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
            catch (ImgException imgE)
            {
               //Give up on the description
               hasContent = false;
            }
         }


         // Same format in and out, whether or not a fileformat verb named it.
         if ( !hasCompression
                     && inputFormat.equals(outputFormat) )
         {
            //Conversion done from same format to same format can spare the
            //cost of an encode and decode iff:
            //    1) no content change (or the whole thing would be changed
            //                           and unspecified items are irrelevant)
            //    2) no format change (already know this)
            //    3) compression verb had no effect

            if ( hasContent )
            {
               //parseContent will reset these, so we have to preserve them in
               //the unspecified case...
               int oldBitDepth = bitDepth;
               int oldLayout = layout;
               int oldInterp = pixInterp;
               int oldColorSpace = colorSpace;

               // The image's description is parsed into the live fields and compared with the
               // saved ones; any difference or a parse failure means the conversion changes
               // content, so the image's compression is not kept. A description adopted in the
               // block above matches itself unless fields were released to unspecified there,
               // since the reparse fills them back in.
               try
               {
                  if ( formatString == null )
                     formatString = PropsCore.findContentFormat( image );

                  parseContent( new StringParser( formatString ), true );
                  if ( !(bitDepth == oldBitDepth
                                 && layout == oldLayout
                                 && pixInterp == oldInterp
                                 && colorSpace == oldColorSpace) )
                     contentCompOK = false;  //Content has changed...
               }
               catch ( ImgException imgE )
               {
                  contentCompOK = false;
               }

               // The command's content is restored whatever the comparison found, so only
               // contentCompOK carries the outcome.
               bitDepth = oldBitDepth;
               layout = oldLayout;
               pixInterp = oldInterp;
               colorSpace = oldColorSpace;
            }


            // For example a TIFF to TIFF conversion that only scales keeps its source's
            // compression when verifyOutputLegal accepts it; otherwise compression falls back to
            // none with the flag cleared.
            if ( contentCompOK )
            {
               //Content stayed the same, so try to keep the image's compression
               try
               {
                  formatString = PropsCore.findCompressionFormat( image );
                  parseCompression( new StringParser( formatString ) );
                  verifyOutputLegal();
               }
               catch ( ImgException imgE )
               {
                  //Give up on the description
                  compression = COMPRESS_NONE;
                  hasCompression = false;
               }
            }
         }


         // compression reads 0, COMPRESS_NONE, both when none was named and when none was ever
         // set, so a quality verb left without any compression fails here, such as TIFF output
         // whose image compression could not be kept.
         if ( compression == COMPRESS_NONE && hasCompressionQuality )
            throw new ImgException(584); //Compression quality with no compression
   }

   /**
    * Looks up one feature for one format; a row shorter than the feature code answers false
    * instead of throwing, which is how the empty and short rows mean unsupported. A format code
    * past the table's end is an internal error, 599.
    */
   private boolean compareSupport(int formatCode, int featureCode,
                                  boolean[][] supportTable)
                                    throws ImgException
   {
      boolean yep = false;

      if (formatCode >= supportTable.length)
         throw new ImgException( "Format not in support table", 599 );

      if (featureCode >= supportTable[formatCode].length)
         yep = false;
      else
         yep = supportTable[formatCode][featureCode];

      return yep;
   }


   /**
    * Linear search by code; returns null when no entry holds it, which print would then show as
    * the text null.
    */
   public static String mapIntToString(Object[][] table, int code)
   {
      for (int i = 0; i < table.length; i++)
         if (((int[])table[i][1])[0] == code)
            return (String)table[i][0];
      return null;
   }

   /**
    * Case-insensitive linear search; -1 signals an unknown word, and each parse method turns that
    * into its own error code.
    */
   public static int mapStringToInt(Object[][] table, String word)
   {
      for (int i = 0; i < table.length; i++)
         if (((String)table[i][0]).compareToIgnoreCase(word) == 0)
            return ((int[])table[i][1])[0];
      return -1;
   }


   private void parseChannelOrder(StringParser st) throws ImgException
   {
      // The argument is the next word up to a blank or comma; whether the output format accepts
      // the order is checked later in verifyDestVerbSupport.
      String str = st.nextToken(", ");
      channelOrder = mapStringToInt(channelOrderMap, str);
      if (channelOrder == -1)
         throw new ImgException(547); //Invalid channel order code
      hasChannelOrder = true;
   }


   private void parseCompression(StringParser st) throws ImgException
   {
      String str = st.nextToken(", ");
      // Always overwrites compression, so an explicit compressionFormat beats the one
      // parseFileFormat implies whichever verb comes first.
      compression = mapStringToInt(compressionMap, str);
      if (compression == -1)
         throw new ImgException(543); //Invalid compression specifier
      hasCompression = true;
   }

   private void parseCompressionQuality(StringParser st) throws ImgException
   {
      String str = st.nextToken(", ");
      // Only the name is checked here; verifyOutputLegal requires JPEG compression when both verbs
      // are present, and adjustCvtOptions refuses a quality with no compression.
      compressionQuality = mapStringToInt(compQualMap, str);
      if (compressionQuality == -1)
         throw new ImgException(544); //Invalid compression quality code
      hasCompressionQuality = true;
   }


   private void parseContent(StringParser st) throws ImgException
   {
      // Command verbs may not carry the A or T suffix.
      parseContent(st, false);
   }

   /**
    * Reads one content word and matches it piece by piece: an optional monochrome keyword, else a
    * bit depth, the word bit, an optional layout, an optional interpretation and a colour space
    * that may be left out only after LUT. Pattern indexes go straight into the fields, so
    * 8bitbsqlutgrey yields bitDepth 8, LAYOUT_BSQ, PIXINTERP_LUT and, after remapping,
    * COLORSPACE_GRAY. Fields assigned before a failing piece stay set, which is why
    * adjustCvtOptions saves and restores them.
    */
   private void parseContent(StringParser st, boolean suffix)
                           throws ImgException
   {
      String str = st.nextToken(", ");
      // A fresh parser over just this word, so the junk check below measures against the word's
      // own end.
      st = new StringParser(str);

      // Monochrome sets depth 1 and the MONO colour space directly and returns before the junk
      // check.
      if (st.nextPattern(new String[]
                      { "monochrome", ""})
            == 0)  //MONOCHROME was called out explicitly
         {
            bitDepth = 1;
            colorSpace = COLORSPACE_MONO;
            hasContent = true;
            return;
         }


      try
      {
         bitDepth = st.nextInteger();

         // The result is discarded; the call only consumes the required word.
         st.nextPattern(new String[]{"bit"});

         layout = st.nextPattern(new String[]
               { "bip", "bil", "bsq", "" });

         pixInterp = st.nextPattern(new String[]
               { "lut", "drct", "" });

         // After LUT the colour space may be omitted; otherwise one of the three spellings must
         // follow.
         if (pixInterp == PIXINTERP_LUT)
            colorSpace = st.nextPattern(new String[]
                        {"gray", "rgb", "grey", ""});
         else
            colorSpace = st.nextPattern(new String[]
                        {"gray", "rgb", "grey"});

          // Index 2 is the grey spelling and index 3 the empty match; both are remapped because
          // their raw values would read as COLORSPACE_MONO and COLORSPACE_UNSPEC.
          if (colorSpace == 2)
            colorSpace = COLORSPACE_GRAY;  //GREY = GRAY
          else if (colorSpace == 3)
            colorSpace = COLORSPACE_RGB;   //Unspecified means RGB

         // A gray description may be followed by the word scale, which is consumed and ignored.
         if (colorSpace == COLORSPACE_GRAY)
            st.nextPattern(new String[] {"scale", ""});
                                 //SCALE is irrelevant but optional

          if (suffix)
          {
             st.nextPattern(new String[] {"a", "t", ""});
                                   //Optional A or T suffix
          }
      }
      catch (ImgException imgE)
      {
         // Any failure inside the description becomes 541, so the caller cannot tell which piece
         // failed.
         throw new ImgException(541); //Invalid content description
      }


      // Anything left over but a blank, such as the trailing x in 24bitrgbx, is refused with 542.
      if (    st.getCurrentPos() < st.getData().length()
           && st.getData().charAt(st.getCurrentPos()) != ' ')
         throw new ImgException(542); //Junk after content description

      hasContent = true;
   }


   /**
    * Reads exactly four integers; a missing one arrives from nextInteger as 530 and becomes 505.
    * Negative values pass here and are refused with 545 by verifyOutputLegal.
    */
   private void parseCut(StringParser st) throws ImgException
   {
      try
      {
         x = st.nextInteger();
         y = st.skip(" ,").nextInteger();
         width = st.skip(" ,").nextInteger();
         height = st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(505);  //Not enough values for CUT
         else
            throw imgE;
      }

      // Probe for a fifth number: 530 means none follows and the cut is accepted, while a number
      // there means too many values.
      try
      {
         st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasCut = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(506); //Too many values for CUT
   }

   private void parseDitherType(StringParser st) throws ImgException
   {
      // The word is looked up case-insensitively in ditherTypeMap; an unknown word gives 551.
      String str = st.nextToken(", ");
      ditherType = mapStringToInt(ditherTypeMap, str);
      if (ditherType == -1)
         throw new ImgException(551); //Invalid dithering type

      hasDitherType = true;
   }

   /**
    * Maps the typed name to a codec name through Codecs; whether that codec can be written is
    * checked later by verifyDestVerbSupport. JPEG, CALS, GIF and PNG also get an implied
    * compression when none was given yet, matching the single compression each of their
    * compressionSupport rows allows.
    */
   private void parseFileFormat(StringParser st) throws ImgException
   {
      parsedFormat = st.nextToken(", ").toUpperCase();
      outputFormat = Codecs.fileFormatToCodecName( parsedFormat );

      //Some formats imply a compression when none was given

      if ( !hasCompression )
      {
         if ( outputFormat.equals( "jpeg" ) )
         {
            hasCompression = true;
            compression = COMPRESS_JPEG;
         }
         else if ( outputFormat.equals( "cals" ) )
         {
            hasCompression = true;
            compression = COMPRESS_FAX4;
         }
         else if (outputFormat.equals("gif"))
         {
            hasCompression = true;
            compression = COMPRESS_GIFLZW;
         }
         else if (outputFormat.equals("png"))
         {
            hasCompression = true;
            compression = COMPRESS_DEFLATE;
         }
      }
   }

   /**
    * Expects two integers: a missing X gives 502, a missing Y 513 and a third number 514; zero or
    * negative sizes are refused later by verifyOutputLegal.
    */
   private void parseFixedScale(StringParser st) throws ImgException
   {
      try
      {
         xSize = st.nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(502);  //Missing X value for FIXEDSCALE
         else
            throw imgE;
      }

      try
      {
         ySize = st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(513);  //Missing Y value for FIXEDSCALE
         else
            throw imgE;
      }

      // Probe for a third number: 530 means none follows, so the fixed size is accepted.
      try
      {
         st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasFixedScale = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(514); //Too many values for FIXEDSCALE
   }

   /**
    * Reads a blank- or comma-separated descriptor in fixed order: two size integers, compression,
    * a hex data offset with a 0x prefix, pixel order, scanline order, interleave, band count and
    * three band numbers. Keyword matches are shifted by one, so NONE, CCITTG3 and CCITTG4 become 1
    * to 3 and each two-way order becomes 1 or 2. For example "640 480 NONE 0x200 NORM NORM BIP 3 1
    * 2 3" gives compression 1, offset 512 and RGB bands 1, 2 and 3.
    */
   private RAWDecodeParam parseHeaderlessDesc(String str)
                     throws ImgException
   {
      RAWDecodeParam rdp = null;

      StringParser st = new StringParser(str);

      //Image size
      rdp = new RAWDecodeParam(st.skip().nextInteger(),
                               st.skip(" ,").nextInteger());

      //Compression
      rdp.setRawCompression(st.skip(" ,").nextPattern
                           (new String[] { "NONE", "CCITTG3", "CCITTG4" })
                                 + 1);

      //Data offset
      st.skip(" ,").nextPattern( new String[]{ "0x", "0X" });
      // The digits after the prefix are parsed in base 16, so 0x200 gives 512.
      rdp.setRawDataOffset(
                          Long.parseLong(st.skip(" ,").nextToken(), 16));

      //Pixel order
      rdp.setRawPixelOrder(st.skip(" ,").nextPattern
                           (new String[] { "NORM", "REV" })
                                 + 1);

      //Scanline order
      rdp.setRawScanlineOrder(st.skip(" ,").nextPattern
                           (new String[] { "NORM", "INV" })
                                 + 1);

      //Interleave
      rdp.setRawInterleave(st.skip(" ,").nextPattern
                           (new String[] { "BIP", "BIL", "BSQ" })
                                 + 1);

      //Num bands
      rdp.setRawNumBands(st.skip(" ,").nextInteger());
      // A zero green or blue band number selects a single gray band taken from the first number,
      // as with 1 0 0.
      int r = st.skip(" ,").nextInteger();
      int g = st.skip(" ,").nextInteger();
      int b = st.skip(" ,").nextInteger();
      if (g == 0 || b == 0)
         rdp.setRawGray(r);
      else
         rdp.setRawRGB(r,g,b);


      // Dumps the decoded fields only in local debug mode.
      if (debugPrinter.isLocalDebug())
      {
         debugPrinter.print("Headerless Info:");
         debugPrinter.print("- Size: " + rdp.getRawHeight() + "x"
                                       + rdp.getRawWidth());
         debugPrinter.print("- Data offset: " + rdp.getRawDataOffset());
         debugPrinter.print("- Compression: " + rdp.getRawCompression());
         debugPrinter.print("- Pixel order: " + rdp.getRawPixelOrder());
         debugPrinter.print("- Scanline order: " + rdp.getRawScanlineOrder());
         debugPrinter.print("- Interleave: " + rdp.getRawInterleave());
         debugPrinter.print("- Num bands: " + rdp.getRawNumBands());
         if (rdp.isRawGray())
            debugPrinter.print("- Gray band: " + rdp.getRawGrayBand());
         else
         {
            debugPrinter.print("- Red band: " + rdp.getRawRedBand());
            debugPrinter.print("- Green band: " + rdp.getRawGreenBand());
            debugPrinter.print("- Blue band: " + rdp.getRawBlueBand());
         }
      }

      return rdp;
   }


   /**
    * Reads up to three integers, stopping quietly at the first that fails, then requires a count
    * of 1 or 3 and probes for a fourth. For example inputChannels(2) stores {2} and (1,2,3) stores
    * {1,2,3}, while (1,2) fails with the count 515 and (1,2,3,4) with the too-many 515.
    */
   private void parseInputChannels(StringParser st) throws ImgException
   {
      int[]        ch = new int[3];
      int          n = 0;

      try
      {
         for (int i = 0; i < ch.length; i++)
         {
            ch[n] = st.skip(" ,").nextInteger();
            n++;
         }
      }
      catch (ImgException e)
      {}

      if (n == 0 || n == 2)
      {
         throw new ImgException("Must specify 1 or 3 input channels", 515);
      }

      try
      {
         st.skip(" ,").nextInteger();
      }
      catch (ImgException e0)
      {
         // 530 means no further number follows, so the values read are copied into an array of
         // exactly n entries.
         if (e0.getErrorCode() == 530)
         {
            inputChannels = new int[n];
            for ( int i = 0; i < n; i++ )
               inputChannels[i] = ch[i];
            hasInputChannels = true;
            return;
         }
         else
            throw e0;
      }

      throw new ImgException("Too many input channel values", 515);
   }


   private void parseInterleave(StringParser st) throws ImgException
   {
      // An interleave must be accepted by the output's layoutSupport row and, when content also
      // names a layout, agree with it or fail with 540.
      String str = st.nextToken(", ");
      interleave = mapStringToInt(interleaveMap, str);
      if (interleave == -1)
         throw new ImgException(548); //Invalid interleave code
      hasInterleave = true;
   }


   private void parseMaxScale(StringParser st) throws ImgException
   {
      try
      {
         xSize = st.nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(502);  //Missing X value for MAXSCALE
         else
            throw imgE;
      }

      try
      {
         ySize = st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(513);  //Missing Y value for MAXSCALE
         else
            throw imgE;
      }

      try
      {
         st.skip(" ,").nextInteger();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasMaxScale = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(514); //Too many values for MAXSCALE
   }

   private void parsePageNum( StringParser st ) throws ImgException
   {
      // Zero is accepted; only negative page numbers are refused.
      pageNum = st.nextInteger();
      if (pageNum < 0)
         throw new ImgException(546); //Invalid page number
      hasPageNum = true;
   }


   private void parsePixelOrder(StringParser st) throws ImgException
   {
      // Only NORMAL and REVERSE are known; only RPIX output accepts REVERSE.
      String str = st.nextToken(", ");
      pixelOrder = mapStringToInt(pixelOrderMap, str);
      if (pixelOrder == -1)
         throw new ImgException(549); //Invalid pixel order code
      hasPixelOrder = true;
   }


   /**
    * One float sets both axes; it conflicts with any earlier xScale or yScale, and by setting both
    * flags it makes any later one conflict too. A second number gives 514, and zero or negative
    * factors pass here but fail with 502 in verifyOutputLegal.
    */
   private void parseScale(StringParser st) throws ImgException
   {
      if (hasXScale || hasYScale)
         throw new ImgException(512); //Redundant XSCALE or YSCALE

      try
      {
         xScale = st.nextFloat();
         yScale = xScale;
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(502);  //Missing value for SCALE
         else
            throw imgE;
      }

      try
      {
         st.skip(" ,").nextFloat();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasXScale = true;
            hasYScale = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(514); //Too many values for SCALE
   }


   private void parseScanlineOrder(StringParser st) throws ImgException
   {
      String str = st.nextToken(", ");
      scanlineOrder = mapStringToInt(scanlineOrderMap, str);
      if (scanlineOrder == -1)
         throw new ImgException(550); //Invalid scanline order code
      hasScanlineOrder = true;
   }


   private void parseXScale(StringParser st) throws ImgException
   {
      // Only a repeated xScale, or one after scale, is refused; xScale together with yScale gives
      // independent factors.
      if (hasXScale)
         throw new ImgException(512); //Redundant XSCALE

      try
      {
         xScale = st.nextFloat();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(502);  //Missing value for XSCALE
         else
            throw imgE;
      }

      try
      {
         st.skip(" ,").nextFloat();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasXScale = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(514); //Too many values for XSCALE
   }


   private void parseYScale(StringParser st) throws ImgException
   {
      // Refuses a repeated yScale or one after scale; it combines freely with xScale.
      if (hasYScale)
         throw new ImgException(512); //Redundant YSCALE

      try
      {
         yScale = st.nextFloat();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
            throw new ImgException(502);  //Missing value for YSCALE
         else
            throw imgE;
      }

      try
      {
         st.skip(" ,").nextFloat();
      }
      catch (ImgException imgE)
      {
         if (imgE.getErrorCode() == 530)
         {
            hasYScale = true;
            return;
         }
         else
            throw imgE;
      }

      throw new ImgException(514); //Too many values for YSCALE
   }


   /**
    * Writes each option whose flag is set, rebuilding the content word from its codes, for example
    * 8BITLUTGRAY; setupEncodeParam calls it in local debug mode.
    */
   void print(PrintStream out)
   {
      out.println("Command: " + command);
      out.println("_ parsed as:");
      if (parsedFormat != null)
         out.println("_   format: " + parsedFormat
                        + " (" + outputFormat + ")");
      if (hasCut)
         out.println("_      cut: " + x + ", " + y
                        + "   " + width + ", " + height);
      if (hasXScale || hasYScale)
         out.println("_    scale: " + xScale + ", " + yScale);
      if (hasFixedScale)
         out.println("_    fixed: " + xSize + ", " + ySize);
      if (hasMaxScale)
         out.println("_      max: " + xSize + ", " + ySize);
      if (hasContent)
      {
         if (colorSpace == COLORSPACE_MONO)
            out.println("_  content: MONOCHROME");
         else
         {
            // Unspecified layout and interpretation add nothing, so the rebuilt word shows only
            // what is set, such as 24BITRGB.
            String s = bitDepth + "BIT";
            switch (layout)
            {
               case LAYOUT_BIP:
                  s += "BIP";
                  break;
               case LAYOUT_BIL:
                  s += "BIL";
                  break;
               case LAYOUT_BSQ:
                  s += "BSQ";
                  break;
               default:
                  break;
            }
            switch (pixInterp)
            {
               case PIXINTERP_LUT:
                  s += "LUT";
                  break;
               case PIXINTERP_DIRECT:
                  s += "DRCT";
                  break;
               default:
                  break;
            }
            switch (colorSpace)
            {
               case COLORSPACE_GRAY:
                  s += "GRAY";
                  break;
               case COLORSPACE_RGB:
                  s += "RGB";
                  break;
               default:
                  break;
            }
            out.println("_  content: " + s);
         }
      }
      if (hasCompression)
         out.println("_ compress: " + mapIntToString(compressionMap, compression));
      if (hasCompressionQuality)
         out.println("_  quality: " + mapIntToString(compQualMap, compressionQuality));
      if (hasChannelOrder)
         out.println("_    order: " + mapIntToString(channelOrderMap, channelOrder));
      if (hasInputChannels)
      {
         // inputChannels holds one or three entries, so the second and third exist whenever the
         // length exceeds one.
         String s = String.valueOf(inputChannels[0]);
         if ( inputChannels.length > 1)
            s += " " + inputChannels[1] + " " + inputChannels[2];
         out.println("_ channels: " + s);
      }
      if (hasInterleave)
         out.println("interleave: " + mapIntToString(interleaveMap, interleave));
      if (hasPixelOrder)
         out.println("_ pixelOrd: " + mapIntToString(pixelOrderMap, pixelOrder));
      if (hasScanlineOrder)
         out.println("_scanlineO: " + mapIntToString(scanlineOrderMap, scanlineOrder));
      if (hasDitherType)
         out.println("ditherType: " + mapIntToString(ditherTypeMap, ditherType));
      if (hasPageNum)
         out.println("_   page #: " + pageNum);
      if (hasTiling)
         out.println("tiling on");
      if (hasDiagnostics)
         out.println("diagnostics on");
   }



   /**
    * Finds the output format's row by name and checks each set option against the capability
    * tables; a name missing from supportFormats gives 713 and a known format that cannot be
    * written gives 580.
    */
   private void verifyDestVerbSupport () throws ImgException
   {
      int formatCode = -1;

      for (int i = 0; i < supportFormats.length; i++)
         if (supportFormats[i].equals(outputFormat))
            formatCode = i;

      if (formatCode < 0)
         throw new ImgException(713); //Unsupported file format

      if (outputSupport[formatCode] == false)
         throw new ImgException(580); //Unsupported output file format




      if (hasContent)
      {
         int      j;
         boolean match = false;
         int      colorSpaceCode = UNSPEC_BITS;

         // The depth column is chosen by priority: LUT wins over the colour space, then mono, gray
         // and RGB. An unspecified colour space without LUT has no column and throws 510, one of
         // the failures adjustCvtOptions steps through.
         if (pixInterp == PIXINTERP_LUT)
            colorSpaceCode = LUT_BITS;
         else if (colorSpace == COLORSPACE_MONO)
            colorSpaceCode = MONO_BITS;
         else if (colorSpace == COLORSPACE_GRAY)
            colorSpaceCode = GRAY_BITS;
         else if (colorSpace == COLORSPACE_RGB)
            colorSpaceCode = RGB_BITS;
         else
            throw new ImgException("No color space specified", 510); //Serious bug

         // For example 24-bit RGB to PNG finds 24 in {24}, while 16-bit gray to PNG finds nothing
         // in {4, 8} and fails with 581.
         for (j = 0; j < bitDepthSupport[formatCode][colorSpaceCode].length;
                     j++)
            if (bitDepthSupport[formatCode][colorSpaceCode][j] == bitDepth)
            {
               match = true;
               break;
            }

         if (match == false)
            throw new ImgException(581); //Unsupported bit depth/color space
      }


      // The unspecified-layout column is true for every writable format, so content that names no
      // layout always passes this check.
      if ( hasContent && !compareSupport( formatCode, layout, layoutSupport ) )
         throw new ImgException( 582 ); //Unsupported layout


      if ( hasCompression
                  && !compareSupport( formatCode, compression, compressionSupport ) )
         throw new ImgException( 583 ); //Unsupported compression pattern


      if ( hasCompressionQuality
                  && !compareSupport( formatCode, compressionQuality, compQualitySupport ) )
         throw new ImgException( 584 ); //Unsupported compression quality level


      if ( hasChannelOrder
                  && !compareSupport( formatCode, channelOrder, channelOrderSupport ) )
         throw new ImgException( 585 ); //Unsupported channel order code


      // Interleave codes equal layout codes, so the layout table also judges the interleave verb.
      if ( hasInterleave
                  && !compareSupport( formatCode, interleave, layoutSupport ) )
         throw new ImgException( 582 ); //Unsupported interleave code


      if ( hasPixelOrder
                  && !compareSupport( formatCode, pixelOrder, pixelOrderSupport ) )
         throw new ImgException( 586 ); //Unsupported pixel order


      if ( hasScanlineOrder
                  && !compareSupport( formatCode, scanlineOrder, scanlineOrderSupport ) )
         throw new ImgException( 587 ); //Unsupported scanline order
   }


   /**
    * Checks the rules that span several verbs before the per-format tables. Scale factors may not
    * mix with fixed or max sizes, fixed and max sizes may not mix, and all of them must be
    * positive; cut values may not be negative. Input channel numbers must lie in 1..255, an
    * interleave must agree with a specified layout, and some compressions need particular content.
    */
   public void verifyOutputLegal() throws ImgException
   {
      // For example scale(0.5) together with fixedScale(100,100) fails with 512.
      if ((hasXScale || hasYScale) && (hasFixedScale || hasMaxScale)
            || (hasFixedScale && hasMaxScale))
         throw new ImgException(512); //Conflicting scales

      if ((hasXScale && xScale <= 0) || (hasYScale && yScale <= 0)
            || ((hasFixedScale || hasMaxScale) && (xSize <= 0 || ySize <= 0)) )
         throw new ImgException(502); //Zero or negative scale given

      if (hasCut && (x < 0 || y < 0 || width < 0 || height < 0))
         throw new ImgException(545); //Negative cut verb values

      if (hasInputChannels) {
	  // A channel number of 0 is refused as well as anything above 255.
	  for (int i=0; i <inputChannels.length; i++) {
	      if (inputChannels[i] <= 0 || inputChannels[i] > 255)
		  throw new ImgException(552); //Invalid input channel
	  }
      }


      // Layout and interleave share the values 0 to 2, so a BIL layout with a BSQ interleave is a
      // mismatch while an unspecified layout accepts any interleave.
      if (hasInterleave && hasContent
                  && layout != LAYOUT_UNSPEC && layout != interleave)
         throw new ImgException(540); //Layout mismatch


      // Applied only once content is known, which is why adjustCvtOptions runs these checks again
      // after adopting the image's content. BMP RLE needs 4 to 8 bits, RPIX compression other than
      // none needs monochrome, JPEG in PICT or TIFF needs 8-bit gray or 24-bit RGB, and TIFF fax
      // or Huffman needs monochrome.
      if (hasCompression && hasContent)
      {
         if (outputFormat.equals("bmp") && compression == COMPRESS_BMPRLE
                     && (bitDepth < 4 || bitDepth > 8))
            throw new ImgException(583); //Illegal compression command
         else if (outputFormat.equals("rpix") && compression != COMPRESS_NONE
                    && colorSpace != COLORSPACE_MONO)
            throw new ImgException(583); //Illegal compression command
         else if (outputFormat.equals("pict") && compression == COMPRESS_JPEG
                     && (    (bitDepth != 8 || colorSpace != COLORSPACE_GRAY)
                          && (bitDepth != 24 || colorSpace != COLORSPACE_RGB)))
            throw new ImgException(583); //Illegal compression command
         else if (outputFormat.equals("tiff"))
         {
            if (compression == COMPRESS_JPEG
                     && (    (bitDepth != 8 || colorSpace != COLORSPACE_GRAY)
                          && (bitDepth != 24 || colorSpace != COLORSPACE_RGB)))
               throw new ImgException(583); //Illegal compression command

            if (    (compression == COMPRESS_HUFFMAN
                        || compression == COMPRESS_FAX3
                        || compression == COMPRESS_FAX4)
                  && colorSpace != COLORSPACE_MONO)
               throw new ImgException(583); //Illegal compression command
         }
      }


      // A named compression other than JPEG cannot carry a quality level; with no compression
      // named, adjustCvtOptions makes the final check.
      if (hasCompression && hasCompressionQuality
            && compression != COMPRESS_JPEG)
         throw new ImgException(584); //Compression quality without JPEG compression


      // Runs last, so cross-verb errors are reported ahead of format-support errors.
      verifyDestVerbSupport();
   }


   /**
    * Checks only that the input format is known, else 705, and that input channels are used only
    * with RPIX input, else 561.
    */
   private void verifySourceVerbSupport () throws ImgException
   {
      int formatCode = -1;

      for (int i = 0; i < supportFormats.length; i++)
         if (supportFormats[i].equals(inputFormat))
            formatCode = i;

      if (formatCode < 0)
         throw new ImgException(705); //Unsupported input format

      if (hasInputChannels)
      {
	  if (formatCode != FORMAT_RPIX)
              throw new ImgException(561);
      }
   }


   /**
    * Builds encParam for the output format from the flags left by the constructor and
    * adjustCvtOptions, so compression adopted from the image reaches the encoder only if
    * adjustCvtOptions has already run. Each branch creates a parameter object only when a relevant
    * option is set and otherwise stores null, leaving the codec defaults. Formats with no branch,
    * such as GIF and PNG, leave encParam as it was.
    */
   public void setupEncodeParam()
                  throws ImgException
   {

      if (outputFormat.equals("bmp"))
      {
         // Refuses BMP RLE combined with normal scanline order, which setTopDown below would turn
         // into top-down rows.
         if (hasCompression && compression == COMPRESS_BMPRLE
                 && hasScanlineOrder && scanlineOrder == SCANLINE_ORDER_NORMAL)
             throw new ImgException(583); //Illegal compression command

         BMPEncodeParam bmpEP = null;

         if (hasCompression)
         {
            if (bmpEP == null)
               bmpEP = new BMPEncodeParam();
 
            // Any compression other than BMPRLE, including none, selects uncompressed BMP.
            bmpEP.setCompressed(compression == COMPRESS_BMPRLE);
         }

         if (hasScanlineOrder)
         {
            if (bmpEP == null)
               bmpEP = new BMPEncodeParam();

            // Normal scanline order sets top-down; inverse sets it off.
            bmpEP.setTopDown(scanlineOrder == SCANLINE_ORDER_NORMAL);
         }

         encParam = bmpEP;
      }


      if (outputFormat.equals("tga"))
      {
         TGAFEncodeParam tgaEP = null;

         if (hasCompression)
         {
            if (tgaEP == null)
               tgaEP = new TGAFEncodeParam();

            // Only TARGARLE turns compression on; none or any other code leaves it off.
            tgaEP.setCompressed(compression == COMPRESS_TARGARLE);
         }

         encParam = tgaEP;
      }


      if (outputFormat.equals("ras"))
      {
         RASFEncodeParam rasEP = null;

         if (hasCompression)
         {
            if (rasEP == null)
               rasEP = new RASFEncodeParam();

            // Only SUNRLE turns compression on; none or any other code leaves it off.
            rasEP.setCompressed(compression == COMPRESS_SUNRLE);
         }

         encParam = rasEP;
      }


      if (outputFormat.equals("pbm") || outputFormat.equals("pgm")
                || outputFormat.equals("ppm") || outputFormat.equals("pnm"))
      {
         PNMEncodeParam pnmEP = null;

         if (hasCompression)
         {
            pnmEP = new PNMEncodeParam();
            // Only the raw keyword sets raw; ascii or any other compression sets it false.
            pnmEP.setRaw(compression == COMPRESS_RAW);
         }

         encParam = pnmEP;
      }


      if (outputFormat.equals("pict"))
      {
         PICTEncodeParam pictEP = null;

         if (hasCompression)
         {
            pictEP = new PICTEncodeParam();
            // Only JPEG and PackBits change the PICT compression setting; any other compression
            // keeps the parameter's default.
            switch (compression)
            {
               case COMPRESS_JPEG:
                  pictEP.setCompression(2);
                  break;
               case COMPRESS_PACKBITS:
                  pictEP.setCompression(1);
                  break;
               default:
                  break;
            }
         }

         if (hasCompressionQuality)
         {
            if (pictEP == null)
               pictEP = new PICTEncodeParam();

            // PICT takes the quality level by the same names the command uses.
            switch (compressionQuality)
            {
               case QUALITY_MAX_INTEGRITY:
                  pictEP.setCompressionQuality("MAXINTEGRITY");
                  break;
               case QUALITY_LOW_COMP:
                  pictEP.setCompressionQuality("LOWCOMP");
                  break;
               case QUALITY_MED_COMP:
                  pictEP.setCompressionQuality("MEDCOMP");
                  break;
               case QUALITY_HIGH_COMP:
                  pictEP.setCompressionQuality("HIGHCOMP");
                  break;
               case QUALITY_MAX_COMP_RATIO:
                  pictEP.setCompressionQuality("MAXCOMPRATIO");
                  break;
               default:
                  break;
            }
         }

         encParam = pictEP;
      }


      if (outputFormat.equals("tiff"))
      {
         TIFFEncodeParam tiffEP = null;

         if (hasCompression)
         {
            tiffEP = new TIFFEncodeParam();
            // Each compression code is translated into the numeric value the TIFF parameter takes,
            // and LZWHDIFF is LZW with the horizontal differencing predictor switched on. Codes
            // with no case, such as SUNRLE, keep the default, but compressionSupport has already
            // refused them for TIFF.
            switch (compression)
            {
               case COMPRESS_NONE:
                  tiffEP.setCompression(1);
                  break;
               case COMPRESS_JPEG:
                  tiffEP.setCompression(7);
                  //compression quality dealt with below
                  break;
               case COMPRESS_LZW:
                  tiffEP.setCompression(5);
                  break;
               case COMPRESS_LZWHDIFF:
                  tiffEP.setCompression(5);
                  tiffEP.setHDiffPredictor(true);
                  break;
               case COMPRESS_FAX3:
                  tiffEP.setCompression(3);
                  break;
               case COMPRESS_FAX4:
                  tiffEP.setCompression(4);
                  break;
               case COMPRESS_HUFFMAN:
                  tiffEP.setCompression(2);
                  break;
               case COMPRESS_PACKBITS:
                  tiffEP.setCompression(32773);
                  break;
               case COMPRESS_DEFLATE:
                  tiffEP.setCompression(32946);
                  break;
               default:
                  break;
            }
         }
	 
	 // Tiling is applied only for TIFF output; other branches never read hasTiling.
	 if (hasTiling)
          {
            if (tiffEP == null)
               tiffEP = new TIFFEncodeParam();
            tiffEP.setWriteTiled(true);
          }

         if (hasCompressionQuality)
         {
            if (tiffEP == null)
               tiffEP = new TIFFEncodeParam();

            // The five levels map to a descending scale from 0.95 for MAXINTEGRITY to 0.15 for
            // MAXCOMPRATIO; the JPEG branch below uses the same values.
            switch (compressionQuality)
            {
               case QUALITY_MAX_INTEGRITY:
                  tiffEP.setCompressionQuality(0.95F);
                  break;
               case QUALITY_LOW_COMP:
                  tiffEP.setCompressionQuality(0.75F);
                  break;
               case QUALITY_MED_COMP:
                  tiffEP.setCompressionQuality(0.45F);
                  break;
               case QUALITY_HIGH_COMP:
                  tiffEP.setCompressionQuality(0.3F);
                  break;
               case QUALITY_MAX_COMP_RATIO:
                  tiffEP.setCompressionQuality(0.15F);
                  break;
               default:
                  break;
            }
         }

         encParam = tiffEP;
      }


      if (outputFormat.equals("jpeg"))
      {
         JPEGEncodeParam jpegEP = null;

         // JPEG output takes only a quality level; its compression is always JPEG, implied by
         // parseFileFormat or required by compressionSupport.
         if (hasCompressionQuality)
         {
            jpegEP = new JPEGEncodeParam();
            switch (compressionQuality)
            {
               case QUALITY_MAX_INTEGRITY:
                  jpegEP.setQuality(0.95F);
                  break;
               case QUALITY_LOW_COMP:
                  jpegEP.setQuality(0.75F);
                  break;
               case QUALITY_MED_COMP:
                  jpegEP.setQuality(0.45F);
                  break;
               case QUALITY_HIGH_COMP:
                  jpegEP.setQuality(0.3F);
                  break;
               case QUALITY_MAX_COMP_RATIO:
                  jpegEP.setQuality(0.15F);
                  break;
               default:
                  break;
            }
         }

         encParam = jpegEP;
      }


      if (outputFormat.equals("rpix"))
      {
         RPIXEncodeParam rpixEP = null;
         boolean notPlain = false;

         // FAX3 and FAX4 mark the output as not plain for the check below; any other compression
         // code is written uncompressed.
         if (hasCompression)
         {
            if (rpixEP == null)
               rpixEP = new RPIXEncodeParam();

            switch (compression)
            {
               case COMPRESS_FAX3:
                  rpixEP.setCompression(RPIXEncodeParam.COMPRESSION_FAX3);
                  notPlain = true;
                  break;
               case COMPRESS_FAX4:
                  rpixEP.setCompression(RPIXEncodeParam.COMPRESSION_FAX4);
                  notPlain = true;
                  break;
               default:
                  rpixEP.setCompression(RPIXEncodeParam.COMPRESSION_NONE);
                  break;
            }
         }


         if (hasChannelOrder)
         {
            if (rpixEP == null)
               rpixEP = new RPIXEncodeParam();

            // In each case the arguments are the 1-based positions of red, green and blue within
            // the named order, so BGR gives 3, 2, 1 and GBR gives 3, 1, 2.
            switch (channelOrder)
            {
               case ORDER_RBG:
                  rpixEP.setChannels(1, 3, 2);
                  break;
               case ORDER_GRB:
                  rpixEP.setChannels(2, 1, 3);
                  break;
               case ORDER_GBR:
                  rpixEP.setChannels(3, 1, 2);
                  break;
               case ORDER_BRG:
                  rpixEP.setChannels(2, 3, 1);
                  break;
               case ORDER_BGR:
                  rpixEP.setChannels(3, 2, 1);
                  break;
               default:
                  rpixEP.setChannels(1, 2, 3);
                  break;
            }
         }


         if (hasPixelOrder)
         {
            if (rpixEP == null)
               rpixEP = new RPIXEncodeParam();

            switch (pixelOrder)
            {
               case PIXEL_ORDER_REVERSE:
                  rpixEP.setPixelOrder(RPIXEncodeParam.PIXEL_ORDER_REVERSE);
                  break;
               default:
                  rpixEP.setPixelOrder(RPIXEncodeParam.PIXEL_ORDER_NORMAL);
                  break;
            }
         }


         if (hasScanlineOrder)
         {
            if (rpixEP == null)
               rpixEP = new RPIXEncodeParam();

            switch (scanlineOrder)
            {
               case SCANLINE_ORDER_INVERSE:
                  rpixEP.setScanlineOrder(RPIXEncodeParam.SCANLINE_ORDER_INVERSE);
                  break;
               default:
                  rpixEP.setScanlineOrder(RPIXEncodeParam.SCANLINE_ORDER_NORMAL);
                  break;
            }
         }


         if (hasContent || hasInterleave)
         {
            int layoutPostInterleave = layout;

            if (rpixEP == null)
               rpixEP = new RPIXEncodeParam();

            // An explicit content layout wins; the interleave verb fills in only when the layout
            // is unspecified, and BIP is the fallback.
            if (hasInterleave & layout == LAYOUT_UNSPEC)
               layoutPostInterleave = interleave;

            switch (layoutPostInterleave)
            {
               case LAYOUT_BIL:
                  rpixEP.setInterleave(RPIXEncodeParam.INTERLEAVE_BIL);
                  break;
               case LAYOUT_BSQ:
                  rpixEP.setInterleave(RPIXEncodeParam.INTERLEAVE_BSQ);
                  break;
               default:
                  rpixEP.setInterleave(RPIXEncodeParam.INTERLEAVE_BIP);
                  break;
            }
         }


         // Fax-compressed RPIX is allowed only in its plain form: BIL or BSQ layout or interleave,
         // any channel order verb, reversed pixels or inverted scanlines give 583.
         if (notPlain)
         {
            if (    (hasContent && (layout == LAYOUT_BIL || layout == LAYOUT_BSQ))
                 || (hasInterleave && (interleave == INTERLEAVE_BIL || interleave == INTERLEAVE_BSQ))
                 || (hasChannelOrder)
                 || (hasPixelOrder && pixelOrder == PIXEL_ORDER_REVERSE)
                 || (hasScanlineOrder && scanlineOrder == SCANLINE_ORDER_INVERSE))
                  throw new ImgException(583); //Illegal compression command
         }

         encParam = rpixEP;
      }



       // In local debug mode the final options are printed to standard output.
       if ( debugPrinter.isLocalDebug() )
	       print(System.out);


   }
}
