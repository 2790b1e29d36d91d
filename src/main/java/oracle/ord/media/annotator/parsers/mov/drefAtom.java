package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Data reference atom: version byte, three flag bytes, then a counted list of size-prefixed
 * entries. The entry contents are skipped.
 */
public class drefAtom extends Atom {

  private byte m_cVersion;
  private int m_iNumEntries;

  private short m_sRegionSize;
  private long m_lRegionBox;

  public drefAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  public long ParseAtom(MADataInputStream madis) throws IOException {
    /* Read the Version. */
    m_cVersion = madis.readByte();

    /* Read the flags. */
    madis.skipBytes(3);	

    m_iNumEntries = madis.readInt();

    // Each entry's size includes its own 4-byte size field, so iSize - 4 bytes remain. An entry of
    // size 12 skips 8 more. A count of zero reads nothing further.
    for (int i = 0; i < m_iNumEntries; i++) {
      /* Read the size of this entry. */
      int iSize = madis.readInt();

      /* It has already read in the four bytes for the size. Skip the rest. */
      madis.skipBytes(iSize-4);
    }

    return m_iAtomSize;
  }

  public void Print() {
    super.Print();
    Print("\t Version: \t\t" + m_cVersion +
          "\n" +
          "\t Number of Entries: \t" + m_iNumEntries);
  }
}
