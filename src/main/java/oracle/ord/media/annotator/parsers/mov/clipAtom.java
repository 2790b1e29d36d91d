/*
 * Dispatches the children of a clipping atom: a crgn child becomes a crgnAtom that reads the
 * region, and any other type becomes a generic LeafAtom.
 */
package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.types.FourCC;

public class clipAtom extends Atom {
  public clipAtom(FourCC atomType, int atomSize, QtParser p) {
    super(atomType, atomSize, p);
  }

  protected Atom AtomDispatcher(FourCC atomType, int atomSize) {
    Atom a;

    switch (atomType.intValue()) {
      case 0x6372676E: /* crgn */
        a = new crgnAtom(atomType, atomSize, m_qtp);
       break;
      default:
        a = new LeafAtom(atomType, atomSize, m_qtp);
    }

    return a;
  }
}
