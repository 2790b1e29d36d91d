/*
 * Reads a QuickTime sample-to-chunk table into a Vector of SampleToChunkEntry objects, one per
 * three-int record, in file order. ParseAtom fills the table. GetChunkNumberFromSample,
 * GetSampleToChunkTable and Print only read it, so they depend on ParseAtom having run. The inner
 * entry class holds each record's first chunk, samples-per-chunk count and sample description ID.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

// chunk is a contiguous set of samples for one track
public class stscAtom extends Atom
{
  // Constants.
  private static final int const_VersionLength = 1;
  private static final int const_FlagsLength   = 3;

  // Local Variables.
  private int    m_iNumEntries;
  /**
   * Entries keep the order they had in the atom, and the lookup below depends on that order.
   */
  private Vector m_vctSampleToChunkTable; // Vector of SampleToChunkEntries

  public stscAtom(FourCC parentFCC, int atomSize, QtParser parser)
  {
    super(parentFCC, atomSize, parser);
  }

  // Returns the first chunk of the matching table entry and the number
  // of samples counted before that entry
  public int[] GetChunkNumberFromSample(int nSample)
  {
    // Requires ParseAtom to have run and the table to hold at least one entry, because sce is
    // dereferenced after the loop. The loop adds each entry's samples-per-chunk value, once per
    // entry, until the running sum reaches nSample. For entries (first chunk 1, 10 samples) and
    // (first chunk 3, 5 samples) with nSample 12, the sums are 10 and then 15. It stops on the
    // second entry and returns {3, 10}. A sample past the final sum falls through to the last
    // entry.
    Enumeration e = m_vctSampleToChunkTable.elements();
    boolean bFound = false;
    int nSamplesSoFar = 0;
    SampleToChunkEntry sce = null;
    while(!bFound && e.hasMoreElements())
    {
      sce = (SampleToChunkEntry)e.nextElement();
      nSamplesSoFar += sce.GetSamplesPerChunk();
      if(nSample <= nSamplesSoFar)
        bFound = true;
    }
    int[] tmpInt = new int[2];
    tmpInt[0] = sce.GetFirstChunk();
    // Subtracting the matched entry's own count back out gives the sum over the entries before it.
    tmpInt[1] = nSamplesSoFar - sce.GetSamplesPerChunk();
    return tmpInt;
  }

  public Vector GetSampleToChunkTable()
  {
    return m_vctSampleToChunkTable;
  }

  public long ParseAtom(MADataInputStream db) throws IOException
  {
    db.startBlock(m_iSizeLeft);
    db.skipBytes(const_VersionLength+const_FlagsLength);
    m_iNumEntries = db.readInt();
    m_vctSampleToChunkTable = new Vector();

    for (int i = 0; i < m_iNumEntries; i++)
    {
      // The reads must stay in this order, first chunk, samples per chunk, description ID, because
      // the stream holds each record that way.
      int iFirstChunk         = db.readInt();
      int iSamplesPerChunk    = db.readInt();
      int iSampleDescriptionID= db.readInt();
      SampleToChunkEntry
        sampleToChunkEntry = new SampleToChunkEntry(iFirstChunk,
          iSamplesPerChunk, iSampleDescriptionID);
      m_vctSampleToChunkTable.addElement(sampleToChunkEntry);
    }
    db.endBlock(m_fccAtom);
    return m_iAtomSize;
  }

  public void Print()
  {
    super.Print();
    Print( "+--------------------------------------------------+\n" +
           "| First Chunk | Samples per Chunk | Sample Desc ID |\n" +
           "+----- --------------------------------------------+");

    SampleToChunkEntry sampleToChunkEntry;
    Enumeration e = m_vctSampleToChunkTable.elements();
    while (e.hasMoreElements())
    {
      sampleToChunkEntry = (SampleToChunkEntry)e.nextElement();
      Print("| \t"  + sampleToChunkEntry.GetFirstChunk()    +"\t" +
                     "| \t"  + sampleToChunkEntry.GetSamplesPerChunk()+"\t" +
                     "| \t"  + sampleToChunkEntry.GetSampleDescription()+
                     "\t |");
    }
    Print("+--------------------------------------------------+");
  }

  // Inner class to represent the table's entries as objects
  public class SampleToChunkEntry
  {
    /**
     * Package-visible fields that only the constructor sets; the getters below return them
     * unchanged.
     */
    int m_iFirstChunk;
    int m_iSamplesPerChunk;
    int m_iSampleDescription;

    public SampleToChunkEntry(int iFirstChunk, int iSampleCount, int iSampleDesc)
    {
      m_iFirstChunk      = iFirstChunk;
      m_iSamplesPerChunk = iSampleCount;
      m_iSampleDescription = iSampleDesc;
    }

    public int GetFirstChunk()
    {
      return m_iFirstChunk;
    }
   public int GetSampleDescription()
    {
      return m_iSampleDescription;
    }

    public int GetSamplesPerChunk()
    {
      return m_iSamplesPerChunk;
    }
  }
}
