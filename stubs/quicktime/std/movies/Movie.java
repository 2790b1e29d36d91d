/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.movies.Movie (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.qd.Pict;
import quicktime.qd.QDRect;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.UserData;

public class Movie
{
    public static Movie fromFile(OpenMovieFile file) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public static Movie fromDataRef(DataRef ref, int flags) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getTrackCount() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public Track getIndTrack(int index) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getPosterTime() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getTimeScale() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public Pict getPict(int time) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getCreationTime() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getModificationTime() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getDuration() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public QDRect getBox() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public UserData getUserData() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
