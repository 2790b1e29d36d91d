/*
 * Stand-in for the QuickTime for Java binding class quicktime.app.image.QTImageProducer (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.app.image;

import quicktime.QTException;

public class QTImageProducer implements java.awt.image.ImageProducer
{
    public QTImageProducer(ImagePresenter presenter, java.awt.Dimension size) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public void addConsumer(java.awt.image.ImageConsumer ic)
    {
    }

    public boolean isConsumer(java.awt.image.ImageConsumer ic)
    {
        return false;
    }

    public void removeConsumer(java.awt.image.ImageConsumer ic)
    {
    }

    public void startProduction(java.awt.image.ImageConsumer ic)
    {
    }

    public void requestTopDownLeftRightResend(java.awt.image.ImageConsumer ic)
    {
    }
}
