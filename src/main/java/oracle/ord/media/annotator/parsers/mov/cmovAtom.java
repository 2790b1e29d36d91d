/*
 * Dispatches the children of a compressed movie atom, remembering the dcom child so that the later
 * cmvd child can be built with its compression type.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;

public class cmovAtom extends Atom {

  private dcomAtom m_dcomAtom;
  private cmvdAtom m_cmvdAtom;

  public cmovAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  /**
   * Taken from the parser when the object is built, after the superclass constructor has run.
   */
  private Vector m_vctStbls = m_qtp.getStbls();
  private int m_iSizeRead = 8;

  protected Atom AtomDispatcher(FourCC atomType, int atomSize) {
    Atom a;
    switch (atomType.intValue()) {
      // dcom atom
      case 0x64636F6D: /* dcom */
        a = m_dcomAtom = new dcomAtom(atomType, atomSize, m_qtp);
        break;
      // cmvd atom
      case 0x636D7664: /* cmvd */
        // The cmvd atom depends on a dcom atom having come first in the stream; otherwise error
        // status 1 is reported.
        if (m_dcomAtom == null) {
          m_sStatus.ReportError((short) 1, 
                                new IOException("Reached cmvd before dcom"));
        }
        m_cmvdAtom = new cmvdAtom(atomType, atomSize, 
                                      m_dcomAtom.GetCompressionType(), m_qtp);
        a = m_cmvdAtom;
        break;
      // Default stream leaf type.
      default:
          a = new LeafAtom(atomType, atomSize, m_qtp);
    }
    return a;
  }
}
