package oracle.ord.media.annotator.parsers.mov;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

/**
 * This class is the Annotation Wrapper for Quicktime <br>
 * It creates the QtAtom objects for all the Atoms in the file and creates the
 * corresponding annotations.
 */
public class QtParser extends Parser
{
  private Vector m_vctAtoms;

  private Vector m_vctStbls;

  private Vector m_vctSerqt;

  /**
   * This stays null until setTextSamplesForAllTrakcs stores a table, and extraction uses that as
   * its done flag.
   */
  private SampleAnnsInTracks m_textSampleAnnsInTracks = null;

  private long m_lBytesRead;

  private boolean m_bFoundMoov;

  // status reporter
  private Status m_stts;

  // The mdat atom
  private mdatAtom m_mdatAtom;

  /**
   * Constructs a QtParser object.
   */
  public QtParser()
  {
    m_vctAtoms = new Vector();
    m_vctStbls = new Vector();
    m_vctSerqt = new Vector();
    m_textSampleAnnsInTracks = null;
    m_lBytesRead = 0;
    m_bFoundMoov = false;
    m_mdatAtom = null;
    m_stts = Status.getStatus();
  }

  /**
   * Prints the parsed QuickTime Atom hierarchy to the destination.
   */
  public void Print()
  {
    Enumeration tmpEnum;
    tmpEnum = m_vctAtoms.elements();
    while (tmpEnum.hasMoreElements())
      ( (Atom) tmpEnum.nextElement()).Print();
  }

  private boolean areSamplesExtractedFromMdat()
  {
    return m_textSampleAnnsInTracks != null;
  }

  String createStringWithStreamEncoding(byte[] utf8Value)
  {
    return m_madisResource.createStringWithStreamEncoding(utf8Value);
  }

  /**
   * Method for extracting samples from the tracks.
   * 
   * @throws ParserException if a Parser exception occurs
   */
  public void extractSamples() throws ParserException
  {
    // If ExtractTextTrack is disabled, this returns without adding anything.
    OperationDesc opDesc =
    m_pd.getOperationDesc("ExtractTextTrack");
    boolean extractTextTrack;
    try
    {
      extractTextTrack = opDesc.isEnabled();
    }
    catch (DescriptorException de)
    {
      throw new ParserException("Cannot check operation status", de);
    }
    if (!extractTextTrack)
      return;

    if (!m_annInst.getDescriptor().
        getProperty("Name").equals("TextAnn"))
    {
      throw new ParserException
          ("QtParser can only extract from text tracks");
    }

    // The mdat is parsed at most once per parser, and later calls for other tracks reuse the
    // stored samples.
    if (!areSamplesExtractedFromMdat())
      extractSamplesFromMdat();

    Integer trackId = (Integer) m_annInst.getAttribute("MEDIA_TRACK_ID");
    // Hashtable rejects a null key, so the annotation must carry MEDIA_TRACK_ID. Removing hands a
    // track's samples out only once.
    Vector sampleAnnsOfTrack = m_textSampleAnnsInTracks.remove(trackId);

    if (sampleAnnsOfTrack != null)
    {
      Enumeration samples = sampleAnnsOfTrack.elements();
      while (samples.hasMoreElements())
        m_annInst.addSubAnnotation
            ((Annotation)
            samples.nextElement());
    }
    else if
        (m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved
            (trackId))
    {
      // A second request for the same track fails, while a track that never had samples returns
      // with nothing added.
      throw new ParserException
          ("QtParser can't extract from the same track twice");
    }
  }

  private void extractSamplesFromMdat() throws ParserException
  {
    // Requests must exist before the mdat is parsed, and setMdat must have been called first.
    initSampleExtractionRequests();
    try
    {
      m_mdatAtom.setAnnotationFactory(m_annFactory);
      m_mdatAtom.ParseAtom(m_madisResource);
    }
    catch (IOException e)
    {
      throw new ParserException("Error while parsing mdat");
    }
  }

  /**
   * Returns a boolean on whether the moov is found
   * 
   * @return true if moov is found, else returns false
   */
  public boolean getBMoovFound()
  {
    return m_bFoundMoov;
  }

  /**
   * Returns the number of bytes read
   * 
   * @return number of bytes read
   */
  public long getBytesRead()
  {
    return m_lBytesRead;
  }

  /**
   * Returns the vector of SampleExtractionRequest, which is used in extracting
   * 
   * @return the vector
   */
  public Vector getSerqt()
  {
    return m_vctSerqt;
  }

  /**
   * Returns the vector of stbls
   * 
   * @return the vector
   */
  public Vector getStbls()
  {
    return m_vctStbls;
  }

  private void initSampleExtractionRequests()
  {
    Enumeration tracks = m_vctStbls.elements();
    stblAtom track;
    while (tracks.hasMoreElements())
    {
      track = (stblAtom) tracks.nextElement();
      track.setAnnotationFactory(m_annFactory);
      int timeScale = track.getTimeScale();
      Integer trackNum = new Integer(track.getTrackID());

      // Only text tracks get extraction requests.
      if (!track.hasMediaType(0x74657874)) // text
        continue;
      stscAtom stscatom = track.GetstscAtom();
      stcoAtom stcoatom = track.GetstcoAtom();
      stszAtom stszatom = track.GetstszAtom();
      sttsAtom sttsatom = track.GetsttsAtom();

      // Sample numbers are 1-based and keep counting across all chunks of the track.
      int samplenumber = 1;
      Enumeration stscTable = stscatom.GetSampleToChunkTable().elements();
      stscAtom.SampleToChunkEntry stsce = null;
      stscAtom.SampleToChunkEntry stsceNext = null;
      // A track with an empty sample-to-chunk table gets no requests.
      if (!stscTable.hasMoreElements())
        continue;
      stsce = (stscAtom.SampleToChunkEntry) stscTable.nextElement();
      Vector stcoTable = stcoatom.GetChunkOffsetTable();
      do
      {
        int stcoNext = 0;
        int chunknumber = stsce.GetFirstChunk();
        // Each entry covers chunks from its first chunk up to the next entry's first chunk. For
        // example, entries at chunk 1 with 3 samples and chunk 4 with 1 sample, over 5 offsets,
        // give chunks 1-3 holding samples 1-9, then 2 chunks holding samples 10-11.
        if (stscTable.hasMoreElements())
        {
          stsceNext = (stscAtom.SampleToChunkEntry) stscTable.nextElement();
          stcoNext = stsceNext.GetFirstChunk();
          // number of chunks covered by the current entry
          stcoNext = stcoNext - chunknumber;
        }
        else
        {
          // the last entry covers all remaining chunks
          stcoNext = stcoTable.size() - chunknumber + 1;
        }
        int iSamplesPerChunk = stsce.GetSamplesPerChunk();
        for (int i = 0; i < stcoNext; i++)
        {
          SampleExtractionRequest ser = null;
          // Chunk numbers are 1-based, but the offset table is 0-based.
          int chunkIndex = chunknumber + i - 1;
          // A chunk beyond the offset table ends this entry without advancing the sample number.
          if (chunkIndex < 0 || chunkIndex >= stcoTable.size())
            break;
          // The samples of a chunk follow each other from the chunk's start offset.
          int offset = ( (Integer) stcoTable.elementAt(chunkIndex)).intValue();
          for (int k = 0; k < iSamplesPerChunk; k++)
          {
            int samplesize = stszatom.GetSampleSizeFromNumber(k + samplenumber);
            int startTime = sttsatom.GetSampleStartTime(k + samplenumber);
            int sampleDuration = sttsatom.GetSampleDuration(k + samplenumber);
            ser = new SampleExtractionRequest(startTime, sampleDuration,
                                              offset, samplesize, timeScale, trackNum);
            // Keeps m_vctSerqt ordered by offset, and it is the same vector that getSerqt returns.
            SampleExtractionRequest.
                AddSortedRequest(m_vctSerqt, ser);
            offset += samplesize;
          }
          samplenumber += iSamplesPerChunk;
        }
        stsce = stsceNext;
        stsceNext = null;
      }
      while (stsce != null);
    }
  }

  /**
   * Inherited from Parser.
   * 
   * @inheritDoc
   */
  public boolean isExtractable(Annotation ann)
  {
    // first check that this parser can extract
    // from the specified annotation
    if (!ann.getName().equals("TextAnn"))
      return false;

    Integer trackId = (Integer) ann.getAttribute("MEDIA_TRACK_ID");
    if (trackId == null)
      return false;

    // A track whose samples were already handed out cannot be extracted again.
    if (areSamplesExtractedFromMdat() &&
        m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved(trackId))
    {
      return false;
    }
    // now check for the descriptor
    try
    {
      return m_pd.isEnabledAndExecutable("ExtractTextTrack");
    }
    catch (DescriptorException de)
    {
      return false;
    }
  }

  /**
   * Method for parsing the input stream.
   * 
   * @throws ParserException if a Parser exception occurs
   */
  public void parse() throws ParserException
  {
    while (true)
    {
      try
      {
        // Probes one byte and resets, so end of stream ends the loop without consuming atom data.
        m_madisResource.mark(1);
        m_madisResource.readByte();
        // there is something to read in the stream
        m_madisResource.reset();
      }
      catch (java.io.EOFException e)
      {
        break;
      }
      catch (IOException ioe)
      {
        throw new ParserException("Cannot read from the input stream", ioe);
      }

      try
      {
        Atom outerAtom;
        outerAtom = Atom.CreateOuterAtom(m_madisResource, this);
        // Adds each outer atom's declared size, header included.
        m_lBytesRead += outerAtom.ParseAtom(m_madisResource);
        m_vctAtoms.addElement(outerAtom);
      }
      catch (ParsingSuspended s)
      {
        // ParsingSuspended extends IOException, so it must be caught first. It ends the loop
        // normally, and atoms parsed so far are still saved and printed.
        break;
      }
      catch (IOException e)
      {
        m_sStatus.ReportError((short) 1, e);
        throw new ParserException("ParseAtom failed");
      }
    }
    saveToAnnotation();
    Print();
  }

  public void saveToAnnotation()
  {
    Enumeration tmpEnum;
    tmpEnum = m_vctAtoms.elements();
    while (tmpEnum.hasMoreElements())
    {
      Atom atom = (Atom)tmpEnum.nextElement();
      atom.setAnnotationFactory(m_annFactory);
      atom.SaveIntoAnnotation(this.m_annInst);
    }

  }
  /**
   * Sets the <code>Moov</code> found variable to true
   */
  public void setBMoovFound()
  {
    m_bFoundMoov = true;
  }

  /**
   * sets the mdat atom to the specified value.
   * 
   * @param _mdat the mdat atom
   */
  public void setMdat(mdatAtom _mdat)
  {
    m_mdatAtom = _mdat;
  }

  void setTextSamplesForAllTrakcs(SampleAnnsInTracks saIt)
  {
    this.m_textSampleAnnsInTracks = saIt;
  }

  /**
   * Represents exception thrown when the parsing of the Atom tree from
   * <code>mov</code> file has to be stopped
   */
  public static class ParsingSuspended extends IOException
  {
    /**
     * Default constructor
     */
    public ParsingSuspended()
    {}

    /**
     * Constructor with message of the exception
     */
    public ParsingSuspended(String message)
    {
      super("Parsing Suspended: " + message);
    }
  }

  static class SampleAnnsInTracks
  {
    // map from track number to a vector of annotations,
    // each annotation represents a sample of that track
    private Hashtable m_htSampleAnnsInTracks = new Hashtable();
    // A vector of removed track numbers (whose samples annotations are
    // already extracted as Annotation object)
    private Vector m_vctTracksRemoved = new Vector();

    /**
     * Tells a track already handed out apart from one that never had samples.
     */
    boolean isSampleAnnsOfTrackRemoved(Integer trackId)
    {
      return this.m_vctTracksRemoved.contains(trackId);
    }

    public void put(Integer trackNumber, Annotation sample)
    {
      Vector sampleAnns = (Vector) m_htSampleAnnsInTracks.get(trackNumber);
      if (sampleAnns == null)
      {
        sampleAnns = new Vector();
        m_htSampleAnnsInTracks.put(trackNumber, sampleAnns);
      }
      // Samples keep the order in which they were put.
      sampleAnns.addElement(sample);
    }

    public Vector remove(Integer trackId)
    {
      Vector sampleAnns = (Vector) m_htSampleAnnsInTracks.remove(trackId);
      if (sampleAnns != null)
      {
        // Track with specified ID is found, and it is removed.
        m_vctTracksRemoved.addElement(trackId);
      }
      return sampleAnns;
    }
  }

}
