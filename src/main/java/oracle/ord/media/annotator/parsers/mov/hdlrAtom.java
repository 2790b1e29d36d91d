/*
 * Reads a handler atom: the version, the component type and subtype, and a component name,
 * skipping the flags, manufacturer and reserved fields. The getters expose the type and subtype to
 * other code. SaveIntoAnnotation marks MPEG handlers before handing on to the base class.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class hdlrAtom extends Atom {

  private byte m_cVersion;
  private String m_sCompName; 
  private FourCC m_fccCompType; 
  private FourCC m_fccCompSubtype;

  public hdlrAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  public FourCC GetCompSubtype() {
    return m_fccCompSubtype;
  }

  public FourCC GetCompType() {
    return m_fccCompType;
  }

  public long ParseAtom(MADataInputStream madis) throws IOException {

    // The reads are bracketed by startBlock with the remaining size and endBlock with this atom's
    // own type.
    madis.startBlock(m_iSizeLeft);

    /* Read the Version. */
    m_cVersion = madis.readByte();

    /* Read 3 bytes, flags. */
    madis.skipBytes(3);	

    /* Read the component type. */
    m_fccCompType = madis.readFourCC();

    /* Read the component subtype. */
    m_fccCompSubtype = madis.readFourCC();

    /* Read the component manufacturer. */
    madis.skipBytes(4);
    
    /* Read the reserved flags. */
    madis.skipBytes(4);

    /* Read the reserved mask. */
    madis.skipBytes(4);

    /* Read the component name. */
    m_sCompName = madis.readPascalString();

    madis.endBlock(m_fccAtom);

    return m_iAtomSize;
  }

  public void Print() {
    super.Print();
    Print("\t Version: \t\t" + m_cVersion +
          "\n" +
          "\t Component Name: \t" + m_sCompName +
          "\n" +
          "\t Component Subtype: \t" + m_fccCompSubtype + 
          "\n" +
          "\t Component Type: \t" + m_fccCompType + "\n");
  }

  /**
   * Requires ParseAtom to have run, because equals is called on the subtype. The MPEG encoding is
   * set before the base class stores its own attributes.
   */
  public void SaveIntoAnnotation(Annotation ann) {
    if (m_fccCompSubtype.equals(CONST.MEDIATYPE_MPEG)) // 'MPEG'
        ann.setAttribute("MEDIA_FORMAT_ENCODING", new String("MPEG"));
    super.SaveIntoAnnotation(ann);
  }
}
