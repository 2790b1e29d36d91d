/*
 * Stand-in for the QuickTime for Java binding class quicktime.qd.QDColor (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.qd;

public class QDColor
{
    private int m_rgb;

    /**
     * Never set; always 0.
     */
    public int getRGB()
    {
        return m_rgb;
    }
}
