package oracle.ord.media.annotator.descriptors;

import oracle.ord.media.annotator.AnnotatorException;

/***************************************************************************
 *  Descriptor exception class.
 ***************************************************************************
 */
public class DescriptorException extends AnnotatorException
{

  /**
   * Wraps a cause with no message of its own.
   */
  public DescriptorException(Exception ex)
  {
    super(ex);
  }

  /**
   * Create a new DescriptorException
   * @param szMsg
   */
  public DescriptorException(String szMsg)
  {
    super(szMsg);
  }

  /**
   * Create a new DescriptorException
   * @param szMsg
   * @param ex
   */
  public DescriptorException(String szMsg, Exception ex)
  {
    // Keeps the cause so the original failure stays visible.
    super(szMsg, ex);
  }
}
