/*
 * Stand-in for the QuickTime for Java binding class quicktime.QTSession (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime;

public class QTSession
{
    public static boolean isInitialized()
    {
        return false;
    }

    public static void open() throws QTException
    {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public static void close()
    {
    }

    public static int getQTMajorVersion()
    {
        // Fixed at 0; QuickTime reports its installed version.
        return 0;
    }

    public static int getQTMinorVersion()
    {
        return 0;
    }
}
