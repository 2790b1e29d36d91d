/*
 * Stand-in for the QuickTime for Java binding class quicktime.std.movies.media.Media (a native media engine that is not
 * served and cannot run on this machine). Written from the calls in parsers/qt4java and
 * gui/AnnotatorGUI: it behaves as a machine without QuickTime, where no session can be opened
 * (QTSession.open throws QTException), so every call that needs the engine throws QTException.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.movies.Track;
import quicktime.util.QTHandleRef;

public class Media
{
    /**
     * The media handler's description: its subtype is the media type.
     */
    public static class HandlerDescription
    {
        public int subType;
    }

    /**
     * A media sample: its data.
     */
    public static class Sample
    {
        public QTHandleRef data;
    }

    /**
     * A run of sample references.
     */
    public static class SampleReferences
    {
        public java.util.List<SampleReference> sampleRefs = new java.util.ArrayList<SampleReference>();
    }

    public static class SampleReference
    {
        private int m_iDurationPerSample;

        /**
         * Never set here, so always 0.
         */
        public int getDurationPerSample()
        {
            return m_iDurationPerSample;
        }
    }

    public static Media fromTrack(Track track) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public HandlerDescription getHandlerDescription() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getLanguage() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getTimeScale() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getCreationTime() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getModificationTime() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getDuration() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getSampleDescriptionCount() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public SampleReferences getSampleReferences(int index, int count) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public int getSampleCount() throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public SampleInfo getSampleReference(int time, int maxSamples) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }

    public Sample getSample(int size, int time, int maxSamples) throws QTException
    {
        throw new QTException("QuickTime is not available on this machine");
    }
}
