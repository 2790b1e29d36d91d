/*
 * Stand-in for the QuickTime for Java binding class quicktime.util.QTHandleRef (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.util;

import quicktime.QTException;

public class QTHandleRef
{
    public int getSize() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void copyToArray(int offset, byte[] dst, int dstOffset, int length) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void copyToArray(int offset, short[] dst, int dstOffset, int length) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
