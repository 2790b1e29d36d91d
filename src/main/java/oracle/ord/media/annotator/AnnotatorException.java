package oracle.ord.media.annotator;

/**
 * Root of the annotator's checked exceptions. An exception built around another
 * one keeps it as its cause, and its message ends with the cause's message, so a
 * report that prints only the message still tells what failed underneath.
 */
public class AnnotatorException extends Exception
{
    public AnnotatorException(String msg)
    {
        super(msg);
    }

    public AnnotatorException(Exception e)
    {
        // The message becomes the cause's toString(); getMessage recognizes this and doesn't
        // append the cause a second time.
        super(e);
    }

    public AnnotatorException(String msg, Exception e)
    {
        super(msg, e);
    }

    /**
     * Returns the message, followed by the cause's message when there is one.
     */
    public String getMessage()
    {
        String msg = super.getMessage();
        Throwable cause = getCause();
        // Without a cause or a message there is nothing to join; a message equal to the cause's
        // toString() comes from the cause-only constructor.
        if (cause == null || msg == null || msg.equals(cause.toString()))
            return msg;
        return msg + ": " + cause.getMessage();
    }
}
