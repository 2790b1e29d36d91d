/*
 * Dispatches the children of a data information atom: a dref child becomes a drefAtom that reads
 * the reference entries, and any other type becomes a generic LeafAtom.
 */
package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.types.FourCC;

public class dinfAtom extends Atom {

  public dinfAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  protected Atom AtomDispatcher(FourCC atomType, int atomSize) {
    Atom a;

    switch (atomType.intValue()) {
      case 0x64726566: /* dref */
        a = new drefAtom(atomType, atomSize, m_qtp);
       break;
      default:
        a = new LeafAtom(atomType, atomSize, m_qtp);
    }

    return a;
  }
}
