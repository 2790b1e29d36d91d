/*
 * Reads the compression type of a compressed movie and skips the rest of the atom; cmovAtom passes
 * this type on to the following cmvd atom.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class dcomAtom extends Atom {

  private FourCC m_fccCompressionType;

  public dcomAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  public FourCC GetCompressionType() {
    return m_fccCompressionType;
  }

  public long ParseAtom(MADataInputStream madis) throws IOException {
    m_fccCompressionType = madis.readFourCC();
    // The four type bytes count against the remaining size, so the skip lands on the atom's end.
    m_iSizeLeft -= 4;
    madis.skipBytes(m_iSizeLeft);
    return m_iAtomSize;
  } 

  public void Print() {
    super.Print();
    Print("\t Compression Type: \t\t" + 

    m_fccCompressionType + "\n");
  }
}
