package oracle.ord.media.annotator.handlers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * An exception handler for the AnnotationHandler class.
 */
public class AnnotationHandlerException extends AnnotatorException
{

    /**
     * Constructor
     * @param e nested exception
     */
    public AnnotationHandlerException(Exception e)
    {
        // Wraps an exception with no message of its own, for when the cause alone says what
        // failed.
        super(e);
    }

    /**
     * Constructor
     * @param msg exception message
     */
    public AnnotationHandlerException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor
     * @param msg exception message
     * @param e nested exception
     */
    public AnnotationHandlerException(String msg, Exception e)
    {
        // Used throughout the handler so that listeners get a short description together with the
        // underlying cause.
        super(msg, e);
    }
}
