package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*
 * Video Media header atom
 */

public class vmhdAtom extends Atom
{

   private byte m_cVersion;
   // flags take up 3 bytes, but we ignore them

   private short m_sGraphicsMode; 	// transfer mode used for display
   /**
    * The color holds three 16-bit components, which is 48 bits. The upper 16 bits of the long go
    * unused.
    */
   private long m_lOpColor; 		// only 48 bits in long, ignore rest

   //---------------------------------------------------------------------------

   public vmhdAtom(FourCC fccAtomType, int AtomSize, QtParser qtp)
   {
     super(fccAtomType, AtomSize, qtp);
   }

   //---------------------------------------------------------------------------

   public long ParseAtom(MADataInputStream stream) throws IOException
   {
     // The block is bounded by the atom's remaining size, so the reads below stay within this
     // atom.
     stream.startBlock(m_iSizeLeft);

     m_cVersion = stream.readByte();
     // The three flag bytes follow the version byte and are skipped so the graphics mode is read
     // at the correct offset.
     stream.skipBytes(3);	// ignoring the standard flags

     m_sGraphicsMode = stream.readShort();
     // The opcolor is read right after the graphics mode. This follows the layout of the header
     // fields after the version and flags.
     m_lOpColor = stream.readColor48();

     stream.endBlock(m_fccAtom);

     return m_iAtomSize;
   }

   //---------------------------------------------------------------------------

   public void Print()
   {
     super.Print();

     Print(new StringBuffer("\t Version: \t\t").
	    append(m_cVersion).append("\n").
	    append("\t Graphics Mode: \t").
	    append(m_sGraphicsMode).append("\n").

	    append("\t OpColor (0x0000RRRRGGGGBBBB): \t\t0x").
	    append(Long.toHexString(m_lOpColor)).toString());
   }
} // end class
