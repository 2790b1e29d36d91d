package oracle.ord.media.annotator.parsers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown by parsers when the media can't be read, parsed or extracted.
 */
public class ParserException extends AnnotatorException
{
    public ParserException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps e as the cause; getMessage appends its message to msg.
     */
    public ParserException(String msg, Exception e)
    {
        super(msg, e);
    }
}
