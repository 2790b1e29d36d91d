/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.movies.media.DataRef (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.movies.media;

import quicktime.QTException;

public class DataRef
{
    public DataRef(String url) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
