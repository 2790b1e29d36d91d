package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * This class will encapsulate errors in PropertiesGroup class
 */

public class PropertiesGroupException extends AnnotatorException
{
  //
  // Constructors
  //

  public  PropertiesGroupException(Exception e)
  {
    // Wraps a DOM failure raised while reading values.
    super(e);
  }

  /**
   * Keeps both the description and the cause.
   */
  public  PropertiesGroupException(String szErrorDescription, Exception e)
  {
    super(szErrorDescription, e);
  }

}
