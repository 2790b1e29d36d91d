/*
 * Stand-in for the QuickTime for Java binding class quicktime.util.EndianOrder (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.util;

public class EndianOrder
{
    /**
     * Turns a short read in the machine's byte order into big-endian order.
     */
    public static short flipNativeToBigEndian16(short s)
    {
        if (java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN)
            return s;
        return Short.reverseBytes(s);
    }
}
