package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Represents the leaf atoms i.e. the atoms that don't have any child atom.
 */
public class LeafAtom extends Atom
{

  /**
   * Constructs a LeafAtom object.
   * 
   * @param inFccAtom the type of the Atom
   * @param atomSize the size of the Atom
   * @param _qtp the QtParser
   */
  public LeafAtom(FourCC inFccAtom, int atomSize, QtParser _qtp)
  {
    super(inFccAtom, atomSize, _qtp);
  }

  /**
   * This method is responsible for parsing the atom.
   * 
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public long ParseAtom(MADataInputStream mdis) throws IOException
  {
    Status.Trace("LeafAtom.ParseAtom", "Atom type = " + m_fccAtom +
        ", Atom size = " +
        m_iAtomSize);

    // The caller already read the header, so only the body is skipped.
    mdis.skipBytes(m_iSizeLeft);
    // Returns the full size, header included, which is what Atom.ParseAtom sums and checks.
    return (long) m_iAtomSize;
  }

}
