/*
 * Stand-in for the QuickTime for Java binding class quicktime.qd.QDRect (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.qd;

public class QDRect
{
    private int m_x, m_y, m_width, m_height;

    /**
     * Fields are never set; all read 0.
     */
    public int getX()
    {
        return m_x;
    }

    public int getY()
    {
        return m_y;
    }

    public int getWidth()
    {
        return m_width;
    }

    public int getHeight()
    {
        return m_height;
    }
}
