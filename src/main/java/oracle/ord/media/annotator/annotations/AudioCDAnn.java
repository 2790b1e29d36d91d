package oracle.ord.media.annotator.annotations;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Annotation of an audio CD. Its sub-annotations are the tracks; the lead-out
 * (the end of the last track) is kept apart from them. The CDDB disc id is
 * computed from the tracks' and the lead-out's start times
 * (AUDIO_CD_TRACK_MINUTE, AUDIO_CD_TRACK_SECOND).
 */
public class AudioCDAnn extends Annotation
{
    /**
     * The lead-out is not a sub-annotation, so it is never counted as a track.
     */
    private Annotation m_annLeadOut;

    public AudioCDAnn()
    {
        super();
        // AudioCDParser times the disc and its tracks in whole seconds and reads
        // MEDIA_TIMESCALE from both; the tracks get the disc's when added.
        setAttribute("MEDIA_TIMESCALE", new Float(1.0F));
    }

    public synchronized void addSubAnnotation(Annotation ann)
    {
        super.addSubAnnotation(ann);
        // Runs after the track is attached; a track that already has its own MEDIA_TIMESCALE keeps
        // it.
        setTimeScale(ann);
    }

    /**
     * Returns the tracks, lead-out excluded.
     */
    public Vector GetTracks()
    {
        // A new Vector, so changing it doesn't change the disc's tracks.
        Vector vctTracks = new Vector();
        for (Enumeration e = getSubAnnotations(); e.hasMoreElements();)
            vctTracks.addElement(e.nextElement());
        return vctTracks;
    }

    public Enumeration GetTracksEnum()
    {
        return getSubAnnotations();
    }

    public void setLeadOutTrack(Annotation leadOut)
    {
        m_annLeadOut = leadOut;
    }

    private void setTimeScale(Annotation track)
    {
        if (track != null && track.getAttribute("MEDIA_TIMESCALE") == null)
            track.setAttribute("MEDIA_TIMESCALE", getAttribute("MEDIA_TIMESCALE"));
    }

    /**
     * Returns the CDDB disc id: the sum of the digits of every track's start in
     * seconds, modulo 255, in the top byte, the playing length in seconds (lead-out
     * start minus first track start) in the next two bytes, and the number of
     * tracks in the low byte.
     */
    public long GetCDid()
    {
        Vector vctTracks = GetTracks();
        int nTracks = vctTracks.size();
        // Without tracks or a lead-out there is no id; 0 is returned.
        if (nTracks == 0 || m_annLeadOut == null)
            return 0;

        long lDigitSum = 0;
        for (int i = 0; i < nTracks; i++)
            lDigitSum += digitSum(startSeconds((Annotation) vctTracks.elementAt(i)));

        // E.g. tracks at 0:02 and 3:30 with the lead-out at 7:00: digit sums 2+3=5, length
        // 420-2=418, 2 tracks, id (5<<24)|(418<<8)|2 = 0x0501A202.
        long lLength = startSeconds(m_annLeadOut) - startSeconds((Annotation) vctTracks.elementAt(0));

        return ((lDigitSum % 255) << 24) | (lLength << 8) | nTracks;
    }

    private static long startSeconds(Annotation track)
    {
        Integer min = (Integer) track.getAttribute("AUDIO_CD_TRACK_MINUTE");
        Integer sec = (Integer) track.getAttribute("AUDIO_CD_TRACK_SECOND");
        // A missing minute or second counts as 0.
        return ((min == null) ? 0 : min.intValue()) * 60 + ((sec == null) ? 0 : sec.intValue());
    }

    private static long digitSum(long n)
    {
        long sum = 0;
        // Zero gives a digit sum of 0.
        while (n > 0)
        {
            sum += n % 10;
            n /= 10;
        }
        return sum;
    }
}
