package oracle.ord.media.annotator.parsers.mov;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * This Class represents the PICT atom.
 */
public class PICTAtom extends Atom
{

  /**
   * Constructs a PICTAtom.
   * 
   * @param inFccAtom the type of the Atom
   * @param atomSize the size of the Atom
   * @param _qtp the QtParser
   */
  public PICTAtom(FourCC inFccAtom, int atomSize, QtParser _qtp)
  {
    super(inFccAtom, atomSize, _qtp);
  }

  /**
   * This method is responsible for parsing the atom.
   * 
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public long Parse(MADataInputStream mdis) throws IOException
  {
    // This leaves out the 8-byte header and 8 more bytes, so an atom under 16 bytes gives a
    // negative length.
    int sizeLeft = m_iAtomSize - ATOM_HEADER_LENGTH - 8;
    FileOutputStream pictOut = new FileOutputStream(Files.createTempFile("PICT_Temp", null).toFile());
    String str = mdis.readString(sizeLeft);
    pictOut.write(str.getBytes());
    pictOut.close();
    // Returns the full declared size, header included, as the other atoms do.
    return (long) m_iAtomSize;
  }

}
