/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.movies.Track (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.qd.Pict;
import quicktime.std.movies.media.UserData;

public class Track
{
    public int getID() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public Pict getPict(int time) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public UserData getUserData() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
