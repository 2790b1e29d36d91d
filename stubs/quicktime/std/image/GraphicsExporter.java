/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.image.GraphicsExporter (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.qd.Pict;

public class GraphicsExporter
{
    public GraphicsExporter(int type) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void setInputPicture(Pict pict) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void setOutputFileTypeAndCreator(int type, int creator) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void setOutputFile(QTFile file) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void doExport() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
