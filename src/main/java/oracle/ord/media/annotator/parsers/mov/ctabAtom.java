package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Color table atom. Only the stored size is kept. The stored value is one less than the entry
 * count, and each entry is 8 bytes (2-byte value plus 6-byte RGB). A stored 255 therefore skips
 * 256 entries, or 2048 bytes.
 */
public class ctabAtom extends Atom {

   private short m_sSize;

   public ctabAtom(FourCC atomType, int atomSize, QtParser p) {
     super(atomType, atomSize, p);
   }

  /*
   * ctab {
   *   long		ctSeed;
   *   short		ctFlags;
   *   short		ctSize;
   *   colorSpec	ctTable;} ctab, **ctabHandle;
   * color-table resource data format where colorspec is
   * struct {
   *   short		value;
   *   RGBColor	rgb;
   * }
   */
   public long ParseAtom(MADataInputStream madis) throws IOException {

     /* Skip 4, reserved. */
     madis.skipBytes(4);

     /* Skip 2, flags. */
     madis.skipBytes(2);
    
     /* This is what we care about, size -1. */
     m_sSize = madis.readShort();

     /* Calculate the size of the color nodes. */
     madis.skipBytes(8 * (m_sSize + 1));

     return m_iAtomSize;
   }

   public void Print() {
     super.Print();
     Print("\t Number of colors:" + m_sSize + "\n");
   }

   /* Color table information is not saved into the annotation. */
   public void SaveIntoAnnotation(Annotation ann) { }
}
