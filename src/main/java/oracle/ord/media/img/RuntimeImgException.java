package oracle.ord.media.img;

import oracle.jdbc.driver.OracleSQLException;

/**
 * Thrown during imaging calculations internally when an exception condition has
 * occurred.
 * <p>
 * Runtime Exceptions are a convenience to programmers and are rarely appropriate.
 * In this case, rather than greatly increasing the number of "throws" within a
 * various imaging processes, RunTime Exceptions are used internally and all
 * Java Exceptions are failure conditions typically of infrequent occurrence.
 * Due to their rare deployment, the RunTimeImgException should always be
 * caught by the function that instantiated the computation and translated into
 * an "ImgException"
 */

 public class RuntimeImgException extends RuntimeException
{
  /**
   * Subclasses must be caught and converted with getImgException before they leave an imaging
   * call.
   */
  public final static int     UNSPECIFIED_ERROR = 0;
  private int                 imgErrorCode = UNSPECIFIED_ERROR;
  private OracleSQLException  embeddedException = null;
  
  /**
   * Constructs a RuntimeImgException.
   */
  public RuntimeImgException()                
  { super();
  }
  
  public RuntimeImgException(int imgErrorCode)
  { super(ImgException.formatErrorNumberString(imgErrorCode));
    this.imgErrorCode = imgErrorCode;
  }
  
  public RuntimeImgException(int               imgErrorCode,
                             OracleSQLException embeddedException)
  { super(ImgException.formatErrorNumberString(imgErrorCode) + "\n" + 
                       embeddedException.getMessage());
    this.imgErrorCode      = imgErrorCode;
    this.embeddedException = embeddedException;
  }
  
  public RuntimeImgException (String errorString)
  { super(errorString);
  }
  
  
  public RuntimeImgException (String errorString, int imgErrorCode)
  { super("IMG-00" + imgErrorCode + ": " + errorString);
    this.imgErrorCode = imgErrorCode;
  }
    
  public OracleSQLException getDBException()
  {
    return this.embeddedException;
  }

  public int getErrorCode()
  { return this.imgErrorCode;
  }
  
  /**
   * The database exception is kept when present; otherwise the message text, including any number
   * prefix, is carried over.
   */
  public ImgException getImgException()
  { 
    if (hasDBException())
      return new ImgException(imgErrorCode, getDBException());
    else
      return new ImgException(imgErrorCode, getMessage());
  }

  public boolean hasDBException()
  { return embeddedException != null;
  }
}
