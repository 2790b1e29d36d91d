package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Clipping region atom. Only the region size and bounding box are kept; the region operation data
 * is discarded.
 */
public class crgnAtom extends Atom {
  private short m_sRegionSize;
  private Rectangle m_rcRegionBox;

  public crgnAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  public long ParseAtom(MADataInputStream madis) throws IOException {
    /*
     * region {
     *   short	rgnSize;
     *   Rect	rgnRect;
     *   int	rgnOp[2 (size - 10) / 4];
     * }
     */

    /* Read region size. */
    m_sRegionSize = madis.readShort();

    /* Read region rect. */
    m_rcRegionBox = madis.readRectangle();

    /* Thow away rgnOp data. We have read 10 bytes up to here. */
    madis.skipBytes(m_iAtomSize - 18);

    return m_iAtomSize;
  }

  public void Print() {
    super.Print();
    Print("\t Clipping Region Size: \t" + m_sRegionSize + "\n" +
          "\t Clipping Region Box: \t" + m_rcRegionBox + "\n");
  }
}
