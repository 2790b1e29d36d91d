/*
 * Stand-in for the QuickTime for Java binding class quicktime.qd.text.ScrpSTElement (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.qd.text;

import quicktime.qd.QDColor;

public class ScrpSTElement
{
    private QDColor m_color;
    private int m_font;
    private int m_face;

    /**
     * Fields are never set; getColor gives null.
     */
    public QDColor getColor()
    {
        return m_color;
    }

    public int getFont()
    {
        return m_font;
    }

    public int getFace()
    {
        return m_face;
    }
}
