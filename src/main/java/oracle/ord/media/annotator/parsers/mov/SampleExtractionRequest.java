package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

/**
 * This class Represents one sample Extraction Request while extracting the
 * samples. <br>
 * It is used in many parts in the Atom structure and one instance was
 * associated with one sample.
 *
 */
public class SampleExtractionRequest
{
  /**
   * Start time of the sample
   */
  public int m_iSampleStartTime;

  /**
   * Duration of the sample
   */
  public int m_iSampleDuration;
  /**
   * Starting offset of the sample
   */
  public long   m_iSampleOffset;
  /**
   * Length of the sample
   */
  public int m_iSampleLength;
  /**
   * Time Scale for the sample.
   */
  public int m_iTimeScale;

  /**
   * TrackNumber of the sample. It is used to identify the track to which this
   * sample belongs to.
   */
  public Integer m_iTrackNum;

  /**
   * Constructs a <code>SampleExtractionRequest</code> object
   *
   * @param SampleStartTime the start time of the sample
   * @param SampleDuration the duration of the sample
   * @param SampleOffset the offset of the sample
   * @param SampleLength the length of the sample
   * @param scale the time scale
   * @param trackNum the track number
   */
  public SampleExtractionRequest(int SampleStartTime, int SampleDuration,
                                 long SampleOffset, int SampleLength, int scale,
                                 Integer trackNum)
  {
    m_iSampleStartTime = SampleStartTime;
    m_iSampleDuration = SampleDuration;
    m_iSampleOffset = SampleOffset;
    m_iSampleLength = SampleLength;
    m_iTimeScale = scale;
    m_iTrackNum = trackNum;
  }

  // inserts the request keeping the vector sorted by sample offset
  static public void AddSortedRequest(Vector v, SampleExtractionRequest ser)
  {
    SampleExtractionRequest temp = null;
    int s = 0;
    // This is a linear scan, so n inserts cost O(n²) comparisons.
    for (s = 0; s < v.size(); s++)
    {
      temp = (SampleExtractionRequest) v.elementAt(s);
      // Stops at the first strictly larger offset, so equal offsets stay in insertion order. For
      // example, inserting 20 into offsets 10, 20, 20, 30 places it at index 3.
      if (temp.m_iSampleOffset > ser.m_iSampleOffset)
        break;
    }
    // When no offset is larger, s equals the size and the request is appended.
    v.insertElementAt(ser, s);
    return;
  }

}
