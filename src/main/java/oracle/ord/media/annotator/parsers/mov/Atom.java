package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Defines the basic abstraction for all atoms.
 */
public abstract class Atom
{
  /**
   * Every atom starts with a 4-byte size and a 4-byte type, and the size counts these 8 bytes too.
   */
  protected static final int        ATOM_HEADER_LENGTH = 8;

  protected FourCC                     m_fccAtom;
  protected int                        m_iAtomSize;
  protected int                        m_iSizeLeft;

  protected Vector                     m_vctAtoms;

  protected Status                    m_sStatus          = Status.getStatus();

  protected QtParser                    m_qtp;

  //AnnotationFactory
  protected AnnotationFactory        m_annFactory;

  /**
   * Constructs an Atom object.
   * 
   * @param inFccAtom the type of the atom
   * @param atomSize the size of the atom
   * @param _qtp the QtParser
   */
  protected Atom(FourCC inFccAtom, int atomSize, QtParser _qtp)
  {
    m_fccAtom = inFccAtom;
    m_iAtomSize = atomSize;
    m_vctAtoms = new Vector();
    // This is the body length after the header. For example, a 100-byte atom has 92 bytes left,
    // and a size below 8 makes this negative.
    m_iSizeLeft = m_iAtomSize - ATOM_HEADER_LENGTH;
    m_qtp = _qtp;
  }

  /**
   * The base returns null, but ParseAtom calls ParseAtom on the result. Any subclass whose atom
   * holds children must override this and return a non-null atom.
   */
  protected Atom AtomDispatcher(FourCC fcc, int atomSize)
  {
    return null;
  }

  /**
   * Method for creating the atoms dynamically.
   * 
   * @param mdis the input stream
   * @param _qtp the QtParser
   * @throws IOException if an I/O error occurs
   * @throws ParserException the parser exception
   * @throws ParsingSuspended if parsing is suspended
   */
  public static Atom CreateOuterAtom(MADataInputStream mdis, QtParser _qtp)
      throws IOException, QtParser.ParsingSuspended, ParserException
  {
    Atom atom = null;
    int atomLength;
    FourCC atomType;

    atomLength = mdis.readInt();
    atomType = mdis.readFourCC();

    // Only moov, mdat and pnot get their own classes at the top level. Other listed types are
    // skipped whole, and an unknown type stops the parse with ParserException.
    switch (atomType.intValue()) 
    {
      case 0x6D6F6F76: // moov
        DebugLog("Created a moovAtom");
        atom = new moovAtom(atomType, atomLength, _qtp);
        break;
      case 0x6D646174: // mdat
        DebugLog("Created a mdatAtom");
        atom = new mdatAtom(atomType, atomLength, _qtp);
        break;
      case 0x706E6F74: // pnot
        DebugLog("Created a pnotAtom");
        atom = new pnotAtom(atomType, atomLength, _qtp);
        break;
      case 0x636C6970: // clip
      case 0x636D6F76: // cmov
      case 0x636D7664: // cmvd
      case 0x6372676E: // crgn
      case 0x63746162: // ctab
      case 0x64636F6D: // dcom
      case 0x64696E66: // dinf
      case 0x64726566: // dref
      case 0x65647473: // edts
      case 0x66726565: // free
      case 0x676D6864: // gmhd
      case 0x676D696E: // gmin
      case 0x68646C72: // hdlr
      case 0x696D6170: // imap
      case 0x6B6D6174: // kmat
      case 0x6C6F6164: // load
      case 0x6D617474: // matt
      case 0x6D646864: // mdhd
      case 0x6D646961: // mdia
      case 0x6D696E66: // minf
      case 0x6D766864: // mvhd
      case 0x736B6970: // skip
      case 0x736D6864: // smhd
      case 0x7374626C: // stbl
      case 0x7374636F: // stco
      case 0x73747363: // stsc
      case 0x73747364: // stsd
      case 0x73747368: // stsh
      case 0x73747373: // stss
      case 0x7374737A: // stsz
      case 0x73747473: // stts
      case 0x746B6864: // tkhd
      case 0x7472616B: // trak
      case 0x74726566: // tref
      case 0x75647461: // udta
      case 0x766D6864: // vmhd
      case 0x77696465: // wide
        // These atoms are skipped
        atom = new LeafAtom(atomType, atomLength, _qtp);
        break;
      default:
        throw new ParserException("Got invalid Qt Atom type," + "int value: <" +
            atomType.intValue() + ">" + "char value: <" + atomType.toString() +
            ">");
    }
    return atom;
  }

  protected static void DebugLog(String str)
  {
  }

  /**
   * This method is responsible for parsing the atom.
   * 
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public long ParseAtom(MADataInputStream mdis) throws IOException
  {
    Status.Trace("Atom.ParseAtom", "Atom type = " + m_fccAtom + ", Atom size = " +
        m_iAtomSize);

    Atom atom;

    int iCurrentPosition = 0;
    long iBytesRead = 0;

    // A body of zero bytes adds no children.
    while (m_iSizeLeft - iCurrentPosition > 0) 
    {
      int iCurrentSize = mdis.readInt();
      FourCC fccCurrentType = mdis.readFourCC();
      // A child must hold at least its own header and fit in what is left, which also keeps a zero
      // size from looping forever.
      if (iCurrentSize < ATOM_HEADER_LENGTH ||
          iCurrentSize > m_iSizeLeft - iCurrentPosition)
      {
        throw new IOException("Invalid child atom size (" + iCurrentSize +
            ") in " + m_fccAtom + " atom");
      }
      // The position advances by the declared child size before the child is parsed, so it
      // includes the child's header.
      iCurrentPosition += iCurrentSize;
      atom = AtomDispatcher(fccCurrentType, iCurrentSize);
      // The child reads only its body, since its header was read above, and returns its full
      // declared size.
      iBytesRead += atom.ParseAtom(mdis);
      m_vctAtoms.addElement(atom);
    }

    // The summed child results must equal the declared sizes walked, so a child returning anything
    // else fails this atom.
    if (iBytesRead != iCurrentPosition)
    {
      // Something went wrong in parsing
      throw new IOException("Mismatch between read bytes (" + iCurrentPosition +
          ") and parsed bytes (" + iBytesRead + ") in " + m_fccAtom + " atom");
    }
    // Returns the declared size, header included, so a parent can add it to its own count.
    return (long) m_iAtomSize;
  }

  /**
   * This method prints the information of this atom and its child atoms.
   */
  public void Print()
  {
    Print("Atom Type = " + m_fccAtom + ", Atom Size = " + m_iAtomSize);
    Enumeration tmpEnum = m_vctAtoms.elements();
    while (tmpEnum.hasMoreElements())
      ( (Atom) tmpEnum.nextElement()).Print();
  }

  /**
   * This method prints the input string.
   */
  protected void Print(String str)
  {
    m_sStatus.Report((short) 2, str);
  }

  /**
   * This method is responsible for Saving all the information into the
   * annotation.
   */
  public void SaveIntoAnnotation(Annotation ann)
  {
    Enumeration tmpEnum = m_vctAtoms.elements();
    Atom atom;
    while (tmpEnum.hasMoreElements())
    {
      atom = (Atom) tmpEnum.nextElement();
      // Each child gets this atom's factory before saving, so the factory must be set on the outer
      // atom first.
      atom.setAnnotationFactory(this.m_annFactory);
      atom.SaveIntoAnnotation(ann);
    }
  }

  /**
   * Sets the annotation factory.
   * 
   * @param annFactory the annotation factory
   */
  public void setAnnotationFactory(AnnotationFactory annFactory)
  {
    m_annFactory = annFactory;
  }

}
