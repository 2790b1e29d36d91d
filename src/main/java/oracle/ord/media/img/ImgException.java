/*
 * Defines a checked exception that carries a numeric image error code and, when built from a
 * database exception, that exception's message as well. Readable messages come from two parallel
 * tables: the code at position i of errorCodeIndices uses the text at position i of
 * englishErrorStrings. formatErrorNumberString does the lookup, and the constructors either use
 * it, use the caller's text, or prefix the caller's text with the code. Callers read the code and
 * the database message back through the getters.
 */
package oracle.ord.media.img;

import oracle.jdbc.driver.OracleSQLException;

public class ImgException extends Exception
{
  public static final int UNSPECIFIED_ERROR = 0;
  /**
   * Stays 0 (UNSPECIFIED_ERROR) for the no-argument and message-only constructors, since only the
   * code-taking constructors assign it.
   */
  private int imgErrorCode = UNSPECIFIED_ERROR;
  /**
   * Assigned only by the OracleSQLException constructor; hasDBErrorMessage tests it against null.
   */
  private String dbErrorMsg = null;

  /**
   * Runtime failures use the low codes 1 and 2.
   */
  public final static int ENV_INIT_FAILURE = 1;
  public final static int UNHANDLED_EXCEPTION = 2;



  	/**
  	 * Parse-stage codes are literal values, so 530, 531 and 599 sit apart from the offset-based
  	 * codes below.
  	 */
  	public final static int PARSE_INTERNAL_FAILURE = 530;
    public final static int EMPTY_COMMAND = 531;
    public final static int INTERNAL_FAILURE = 599;

  /**
   * The codes below are offsets from this base: 502 for INVALID_SCALE_VALUE, 505 and 506 for the
   * CUT errors, 510 for SYNTAX_ERROR.
   */
  private static final int GEN_ERROR_BASE = 502;
  	public final static int INVALID_SCALE_VALUE = GEN_ERROR_BASE;
    public final static int MISSING_CUT_VALUE = INVALID_SCALE_VALUE+3;
    public final static int EXTRA_CUT_VALUE = INVALID_SCALE_VALUE+4;
    public final static int SYNTAX_ERROR = INVALID_SCALE_VALUE+8;
  
    /**
     * Scaling, channel and parameter parse errors take the consecutive values 512 to 521.
     */
    public final static int INVALID_SCALE_SPEC = 512;
    public final static int MISSING_SCALE_VALUE = 513;
    public final static int EXTRA_SCALE_VALUE = 514;
    public final static int IMPROPER_CHANNEL_VALUES = 515;
    public final static int CHANNEL_RANGE_ERROR = 516;
    public final static int REQ_PARAMETER_MISSING = 517;
    public final static int ILLEGAL_DIMENSION = 518;
    public final static int ILLEGAL_PARAMETER_COMBO = 519;
    public final static int INVALID_NUM_BANDS = 520;
    public final static int INVALID_DATA_OFFSET = 521;

    /**
     * Token, verb, quoting, locale and foreign-description parse errors take 522 to 526.
     */
    public final static int TOKEN_FORMAT_ERROR = 522;
    public final static int INVALID_VERB = 523;
    public final static int MISMATCHED_QUOTES = 524;
    public final static int LOCALE_CVT_ERROR = 525;

    public final static int HDRLSS_PARSE_FAILURE = 526;
    
    /**
     * Validate-stage errors take 540 to 552.
     */
    public final static int INTERLEAVE_CONFLICT = 540;
    public final static int INVALID_CONTENT_SPEC = 541;
    public final static int INVALID_CONTENT_SUFFIX = 542;
    public final static int INVALID_COMPRESSION_SPEC = 543;
    public final static int INVALID_COMPQUAL_SPEC = 544;
    public final static int INVALID_CUT_VALUES = 545;
    public final static int INVALID_PAGE = 546;
    public final static int INVALID_CHANNEL_ORDER = 547;
    public final static int INVALID_INTERLEAVE = 548;
    public final static int INVALID_PIXEL_ORDER = 549;
    public final static int INVALID_SCANLINE_ORDER = 550;
    public final static int INVALID_DITHER_TYPE = 551;
    public final static int INVALID_INPUT_CHANNEL = 552;

    /**
     * Source-capability errors take 560 and 561.
     */
    public final static int SRC_PAGE_NO_SUPPORT = 560;
    public final static int SRC_CHANNEL_NO_SUPPORT = 561;

    /**
     * Destination-capability errors take 580 to 587.
     */
    public final static int OUTPUT_NO_SUPPORT = 580;
    public final static int DEST_CONTENT_NO_SUPPORT = 581;
    public final static int DEST_INTERLEAVE_NO_SUPPORT = 582;
    public final static int DEST_COMPRESSION_NO_SUPPORT = 583;
    public final static int DEST_COMPQUAL_NO_SUPPORT = 584;
    public final static int DEST_CHANNEL_ORDER_NO_SUPPORT = 585;
    public final static int DEST_PIXEL_ORDER_NO_SUPPORT = 586;
    public final static int DEST_SCANLINE_ORDER_NO_SUPPORT = 587;

  /*
    Image processing functions errors
    codes 701 - 720
  */
  private final static int PROCESS_ERROR_BASE = 701;
    /**
     * Offsets from 701 are not consecutive: SRC_ACCESS_FAILURE is 707 and DEST_ACCESS_FAILURE is
     * 710. The last code, UNEXPECTED_DATA_CONDITION, is 720.
     */
    public final static int SRC_EMPTY = PROCESS_ERROR_BASE;
    public final static int JAI_INIT_FAILURE = PROCESS_ERROR_BASE+1;
    public final static int INPUT_READ_FAILURE = PROCESS_ERROR_BASE+2;
    public final static int INPUT_READ_FAILURE2 = PROCESS_ERROR_BASE+3;
    public final static int UNSUPPORTED_SRC_FORMAT = PROCESS_ERROR_BASE+4;
    public final static int UNSUPPORTED_SRC_FORMAT2 = PROCESS_ERROR_BASE+5;
    public final static int SRC_ACCESS_FAILURE = PROCESS_ERROR_BASE+6;
    public final static int DEST_ACCESS_FAILURE = PROCESS_ERROR_BASE+9;
    public final static int SET_PROPS_FAILURE = PROCESS_ERROR_BASE+10;
    public final static int DEST_ACCESS_FAILURE2 = PROCESS_ERROR_BASE+11;
    public final static int UNSUPPORTED_DEST_FORMAT = PROCESS_ERROR_BASE+12;
    public final static int IMG_PROC_FAILURE = PROCESS_ERROR_BASE+13;
    public final static int BFILE_OPEN_FAILURE = PROCESS_ERROR_BASE+14;
    public final static int BAD_SRC_VERB = PROCESS_ERROR_BASE+15;
    public final static int BAD_DEST_VERB = PROCESS_ERROR_BASE+16;
    public final static int TMPLOB_COPY_SELF = PROCESS_ERROR_BASE+17;  
    public final static int UNEXPECTED_CODE_CONDITION = PROCESS_ERROR_BASE+18;
    public final static int UNEXPECTED_DATA_CONDITION = PROCESS_ERROR_BASE+19;

  /*
    cvtTo errors: 730 - 732
  */
  private final static int CVT_ERROR_BASE = 730;
    /**
     * Conversion errors are 730, 731 and 732.
     */
    public final static int CVT_SRC_EMPTY = CVT_ERROR_BASE;
    public final static int PAGE_NOT_FOUND = CVT_ERROR_BASE+1;
    public final static int CHANNEL_NOT_FOUND = CVT_ERROR_BASE+2;


  /**
   * The order of this table matters, because formatErrorNumberString uses an entry's position to
   * pick its text from englishErrorStrings. A code added or removed here must get its string at
   * the same position there, or every message after it shifts by one.
   */
  private static final int[] errorCodeIndices =
  {
    ENV_INIT_FAILURE,
    UNHANDLED_EXCEPTION,
    PARSE_INTERNAL_FAILURE,
    EMPTY_COMMAND,
    INTERNAL_FAILURE,
    INVALID_SCALE_VALUE,
    MISSING_CUT_VALUE,
    EXTRA_CUT_VALUE,
    SYNTAX_ERROR,
    INVALID_SCALE_SPEC,
    MISSING_SCALE_VALUE,
    EXTRA_SCALE_VALUE,
    IMPROPER_CHANNEL_VALUES,
    CHANNEL_RANGE_ERROR,
    REQ_PARAMETER_MISSING,
    ILLEGAL_DIMENSION,
    ILLEGAL_PARAMETER_COMBO,
    INVALID_NUM_BANDS,
    INVALID_DATA_OFFSET,
    TOKEN_FORMAT_ERROR,
    INVALID_VERB,
    MISMATCHED_QUOTES,
    LOCALE_CVT_ERROR,
    HDRLSS_PARSE_FAILURE,
    
    // validate stage errors
    INTERLEAVE_CONFLICT,
    INVALID_CONTENT_SPEC,
    INVALID_CONTENT_SUFFIX,
    INVALID_COMPRESSION_SPEC,
    INVALID_COMPQUAL_SPEC,
    INVALID_CUT_VALUES,
    INVALID_PAGE,
    INVALID_CHANNEL_ORDER,
    INVALID_INTERLEAVE,
    INVALID_PIXEL_ORDER,
    INVALID_SCANLINE_ORDER,
    INVALID_DITHER_TYPE,
    INVALID_INPUT_CHANNEL,

    //  src validate
    SRC_PAGE_NO_SUPPORT,
    SRC_CHANNEL_NO_SUPPORT,

    //  dest caps errors
    OUTPUT_NO_SUPPORT,
    DEST_CONTENT_NO_SUPPORT,
    DEST_INTERLEAVE_NO_SUPPORT,
    DEST_COMPRESSION_NO_SUPPORT,
    DEST_COMPQUAL_NO_SUPPORT,
    DEST_CHANNEL_ORDER_NO_SUPPORT,
    DEST_PIXEL_ORDER_NO_SUPPORT,
    DEST_SCANLINE_ORDER_NO_SUPPORT,

    // imageprocess

    SRC_EMPTY,
    JAI_INIT_FAILURE,
    INPUT_READ_FAILURE,
    INPUT_READ_FAILURE2,
    UNSUPPORTED_SRC_FORMAT,
    UNSUPPORTED_SRC_FORMAT2,
    SRC_ACCESS_FAILURE,
    DEST_ACCESS_FAILURE,
    SET_PROPS_FAILURE,
    DEST_ACCESS_FAILURE2,
    UNSUPPORTED_DEST_FORMAT,
    IMG_PROC_FAILURE,
    BFILE_OPEN_FAILURE,
    BAD_SRC_VERB,
    BAD_DEST_VERB,
    TMPLOB_COPY_SELF,
    UNEXPECTED_CODE_CONDITION,
    UNEXPECTED_DATA_CONDITION,

    // cvtTo
    CVT_SRC_EMPTY,
    PAGE_NOT_FOUND,
    CHANNEL_NOT_FOUND,
  };

  /**
   * Some entries repeat the same text, for example the two "unable to read image data" lines for
   * 703 and 704. Such codes can then be told apart only by the number in the message.
   */
  private static final String[] englishErrorStrings =
  {

    // runtime errors
    "unable to initialize Oracle81 interMedia environment",
    "unrecoverable error",

    // parse errors
    "internal error while parsing command",
    "empty or null image processing command",
    "internal error",
    "invalid scale value",
    "missing value in CUT rectangle",
    "extra value in CUT rectangle",
    "(syntax error)",
    "multiple incompatible scaling parameters found",
    "missing value in scaling operation",
    "extra value in scaling operation",
    "incorrect number of input channels",
    "default channel out of range",
    "height or width not present in parameter string",
    "invalid value for height or width",
    "illegal combination of parameters",
    "invalid value for numberOfBands",
    "invalid value for dataOffset",

    "invalid format for parameter value",
    "invalid process verb",
    "mismatched quotes",
    "locale error",
    "error parsing foreign image description",

    // validate errors
    "contentFormat and interleave conflict",
    "invalid contentFormat specified",
    "contentFormat includes invalid extra information",
    "invalid compressionFormat specified",
    "invalid compressionQuality specified",
    "invalid cut values specified",
    "invalid page number specified",
    "invalid channelOrder specified",
    "invalid interleave specified",
    "invalid pixelOrder specfied",
    "invalid scanlineOrder specified",
    "invalid dither type specified",
    "invalid inputChannels specified",

    //  src validate
    "input format does not support page selection",
    "input format does not support channel selection",

    // dest caps errors
    "specified format does not support output",
    "output format does not support the specified contentFormat",
    "output format does not support the specified interleave",
    "output format does not support the specified compressionFormat", 
    "output format does not support the specified compressionQuality",
    "output format does not support the specified channelOrder",
    "output format does not support the specified pixelOrder",
    "output format does not support the specified scanlineOrder",

    // process errors
    "unable to set the properties of an empty image",
    "unable to initialize image processing environment",
    "unable to read image data",
    "unable to read image data",
    "unsupported or corrupted input format",
    "unsupported or corrupted input format",
    "unable to access image data",
    "unable to write to destination image",
    "unable to set properties of destination image",
    "unable to write to destination image",
    "unsupported destination image format",
    "internal error - image processing failed",
    "unable to open image stored in a BFILE",
    "source image format does not support process options",
    "destination image format does not support process options",
    "same Temporary LOB cannot be used as both source and destination",
    "image processing internal error",
    "image processing internal error",

    // cvtTo errors
    "unable to process empty image",
    "specified page could be found in input image",
    "specified inputChannels could not be found in input image",
  };

  public ImgException()
  {
    super();
  } // ImgException()


  public ImgException(int errorCode)
  {
    // The message is looked up from the code. For example, 531 gives "IMG-00531: empty or null
    // image processing command".
    super(formatErrorNumberString(errorCode));
    imgErrorCode = errorCode;
  } // ImgException(int)


  /**
   * Creates an exception with the given message instead of the default,
   * which is based on the error code.
   *
   * @param message a String message specifying the error
   * @param errorCode the error code for the exception
   */
  public ImgException(int errorCode, String message)
  {
    // Uses the caller's text as is, with no "IMG-00" prefix and no table lookup, but still records
    // the code.
    super(message);
    imgErrorCode = errorCode;
  } // ImgException(int, String)


  /**
   * This constructor takes the original OracleSQLException and stores it's
   * message. We still overwrite the standard message, since that's what
   * the client sees, but we also store the db error message.
   *
   * The client can retrieve an error message from the database using
   * getDBErrorMessage().
   */
  public ImgException(int errorCode, OracleSQLException exc)
  {
    // exc must be non-null, because getMessage is called on it. The visible message is the
    // formatted code, a newline, then the database text, and the database text is also kept on its
    // own.
    super(formatErrorNumberString(errorCode) + "\n" + exc.getMessage());
    imgErrorCode = errorCode;
    dbErrorMsg = exc.getMessage();
  } // ImgException(int, OracleSQLException)


  /**
   * Creates an exception whose message is the given message prefixed with
   * the error number.
   *
   * @param message a String message specifying the error
   * @param errorCode the error code for the exception
   */
  public ImgException(String message, int errorCode)
  {
    // Prefixes the caller's text with the code without consulting the table. For example, ("bad
    // token", 522) gives "IMG-00522: bad token".
    super(new String("IMG-00" + errorCode + ": " + message));
    imgErrorCode = errorCode;
  } // ImgException(String, int)


  /**
   * Leaves the code at UNSPECIFIED_ERROR and the database message at null.
   */
  public ImgException(String message)
  {
    super(message);
  } // ImgException(String)

  
  /**
   * Given an error numeric identifier, return a user-readable message that
   * goes with it. Unknown identifiers get a generic message.
   *
   * @param error the index for the error
   * @return a String with a user-readable error message
   */
  static String formatErrorNumberString(int error)
  {
    // The index must outlive the loop only so it can select the matching entry of
    // englishErrorStrings.
    int err_index;

    // Linear search that returns on the first match. Because the prefix is the literal "IMG-00"
    // plus the decimal code, code 1 comes out as "IMG-001", while 531 comes out as "IMG-00531".
    for( err_index = 0; err_index < errorCodeIndices.length; err_index++ )
    {
      if (errorCodeIndices[err_index] == error)
        return (new String("IMG-00" +  error + ": "
                           + englishErrorStrings[err_index]));
    }
    
    // Any code not in the table, including 0, falls through to here. For example, 9999 gives
    // "interMedia image error IMG-009999".
    return (new String("interMedia image error IMG-00"+error));
  } // formatErrorNumberString()


  /**
   * Retrieve the DB part of the ImgException specified in the constructor.
   */
  public String getDBErrorMessage()
  {
    // Returns null unless the OracleSQLException constructor was used. Even then it returns null
    // if that exception's message was null.
    return dbErrorMsg;
  } // getDBErrorMessage()


  /**
   * Retrieve the error code associated with this error.
   */
  public int getErrorCode()
  {
    // Returns the code passed to a code-taking constructor, or 0 for the other constructors.
    return imgErrorCode;
  } // getErrorCode()


  /**
   * Where the error was sourced from the DB, we might have an extra error
   * message associated with it.
   */
  public boolean hasDBErrorMessage()
  {
    // Returns true only when the stored database message is non-null, so it is false after every
    // constructor except the OracleSQLException one.
    return dbErrorMsg != null;
  } // hasDBErrorMessage()

} // class ImgException
