/*
 * Reads a QuickTime chunk offset table and keeps each offset as an Integer in a Vector, in file
 * order. ParseAtom must run first: it creates the Vector that GetChunkOffsetFromNumber,
 * GetChunkOffsetTable and Print read. Before ParseAtom runs, that Vector is null.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stcoAtom extends Atom
{
  // Constants.
  private static final int const_VersionLength = 1;
  private static final int const_FlagsLength   = 3;

  // Local variables.
  private int    m_iNumberOfEntries;
  private Vector m_vctChunkOffsetTable; // Vector of Integers.

  public stcoAtom(FourCC parentType, int atomSize, QtParser parser)
  {
    super(parentType, atomSize, parser);
  }

  //Helpers
  public int GetChunkOffsetFromNumber(int number)
  {
    // Chunk numbers are 1-based, so chunk 1 maps to element 0. A number of 0, or one above the
    // entry count, makes elementAt throw ArrayIndexOutOfBoundsException.
    return ((Integer)m_vctChunkOffsetTable.elementAt(number-1)).intValue();
  }

  public Vector GetChunkOffsetTable()
  {
    return m_vctChunkOffsetTable;
  }

  public long ParseAtom(MADataInputStream db) throws IOException
  {
    db.startBlock(m_iSizeLeft);

    // The one-byte version and three flag bytes are skipped unread, which leaves the stream at the
    // four-byte entry count.
    db.skipBytes(const_VersionLength+const_FlagsLength);
    m_iNumberOfEntries = db.readInt();
    m_vctChunkOffsetTable = new Vector();

    for (int i = 0; i < m_iNumberOfEntries; i++)
    {
      int iCurrentSampleOffset = db.readInt();
      m_vctChunkOffsetTable.addElement((Object)new Integer(iCurrentSampleOffset));
    }
    db.endBlock(m_fccAtom);
    return m_iAtomSize;
  }

  public void Print()
  {
    super.Print();
    Enumeration vectorEnum = m_vctChunkOffsetTable.elements();
    // Rows are numbered from 1, matching the numbering GetChunkOffsetFromNumber expects.
    int iChunkNumber = 1;
    Print( "+-----------------------------+\n" +
           "| Chunk Number | Chunk Offset |\n" +
           "+-----------------------------+");

    while (vectorEnum.hasMoreElements())
    {
      int iChunkOffset = ((Integer)(vectorEnum.nextElement())).intValue();
      Print("| \t"+iChunkNumber+"\t" +
                     "| \t"+iChunkOffset+"\t |");
      iChunkNumber++;
    }
    Print("+-----------------------------+");
  }
}
