package oracle.ord.media.annotator.annotations;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when an annotation or one of its attribute values can't be built,
 * e.g. while importing an annotation from XML.
 */
public class AnnotationException extends AnnotatorException
{
    public AnnotationException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps e as the cause; the message then ends with the cause's message.
     */
    public AnnotationException(String msg, Exception e)
    {
        super(msg, e);
    }
}
