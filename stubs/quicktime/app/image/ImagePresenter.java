/*
 * Stand-in for the QuickTime for Java binding class quicktime.app.image.ImagePresenter (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.app.image;

import quicktime.QTException;
import quicktime.qd.Pict;

public class ImagePresenter
{
    public static ImagePresenter fromPict(Pict pict) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
