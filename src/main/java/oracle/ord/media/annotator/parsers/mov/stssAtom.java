/*
 * Reads a QuickTime sync-sample table, a list of sample numbers that are key frames, into a Vector
 * of Integers in file order. ParseAtom builds that Vector, and GetKeyFrameEnumeration and Print
 * walk it afterwards.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/* The stss declares the key frames within an arbitrary time-chunk
*/
public class stssAtom extends Atom
{
   // Constants
  private static final int const_iVersionLength = 1;
  private static final int const_iFlagsLength   = 3;

  // Local Variables
  private int    m_iNumberOfEntries;
  private Vector m_vSynchSampleTable;

  public stssAtom(FourCC parentFCC, int atomSize, QtParser parser)
  {
    super(parentFCC, atomSize, parser);
   }

  public Enumeration GetKeyFrameEnumeration()
  {
    // Each element is an Integer sample number, in the order the atom stored them. Before
    // ParseAtom runs the Vector is null.
    return m_vSynchSampleTable.elements();
  }

  public long ParseAtom(MADataInputStream db) throws IOException
  {
    db.startBlock(m_iSizeLeft);

    // Version and flags, four bytes in all, are skipped, since nothing here uses them.
    db.skipBytes(const_iVersionLength+const_iFlagsLength);
    m_iNumberOfEntries = db.readInt();
    m_vSynchSampleTable = new Vector();

    for (int i = 0; i < m_iNumberOfEntries; i++)
    {
      int iSyncSample = db.readInt();
      m_vSynchSampleTable.addElement(new Integer(iSyncSample));
    }
    db.endBlock(m_fccAtom);
    return m_iAtomSize;
  }

  public void Print()
  {
    super.Print();
    Print( "+--------------------------+\n" +
           "| Key Frame Sample Numbers |\n" +
           "+--------------------------+");
    Enumeration e = m_vSynchSampleTable.elements();
    while (e.hasMoreElements())
    {
      int iSyncSample = ((Integer)e.nextElement()).intValue();
      // The count itself is not printed; one row appears per stored sample number.
      Print("|     \t" + iSyncSample +"\t     |");
    }
    Print("+--------------------------+");
  }
}
