/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.image.ImageDescription (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.std.movies.media.SampleDescription;

public class ImageDescription extends SampleDescription
{
    public int getDepth() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public float getVRes() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public float getHRes() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public String getName() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
