/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.StdQTConstants (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std;

public interface StdQTConstants
{
    // media types are four-character codes
    public static final int soundMediaType = 0x736F756E; // 'soun'
    public static final int videoMediaType = 0x76696465; // 'vide'
    public static final int textMediaType = 0x74657874;  // 'text'
    public static final int newMovieActive = 1;
}
