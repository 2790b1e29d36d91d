/*
 * Reads a QuickTime sample size atom. A nonzero shared size means every sample has that size and
 * no table is kept. A zero shared size means the per-sample sizes follow as a table.
 * GetSampleSizeFromNumber and Print both branch on m_iSampleSize, so they work for either layout
 * once ParseAtom has run.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stszAtom extends Atom
  {
   // Constants.
   private final static int const_iVersionLength    = 1;
   private final static int const_iFlagsLength      = 3;
   private final static int const_iSampleSizeLength = 4;

   // Local Variables.
   private byte  m_bVersion;
   private byte  m_iFlags[];

   /**
    * Nonzero means one size for all samples, and then m_vSampleSizeTable stays null.
    */
   private int   m_iSampleSize;
   public  int   m_iNumberOfEntries;
   public  Vector   m_vSampleSizeTable;

   public stszAtom(FourCC parentFCC, int atomSize, QtParser parser)
   {
      super(parentFCC, atomSize, parser);
   }

   public int GetSampleSizeFromNumber(int a_iSampleNum)
   {
      // A shared size answers for any sample number without touching the table. Otherwise numbers
      // are 1-based, so sample 1 reads element 0.
      if(m_iSampleSize != 0) return m_iSampleSize;
      return ((Integer)m_vSampleSizeTable.elementAt(a_iSampleNum - 1)).intValue();
   }

   public long ParseAtom(MADataInputStream db) throws IOException
   {
      db.startBlock(m_iSizeLeft);

      // the flags currently don't indicate anything.
      db.skipBytes(const_iVersionLength + const_iFlagsLength);

      m_iSampleSize = db.readInt();
      // If m_iSampleSize is 0 then you need to get the
      // size of every sample from the table.  Otherwise skip.
      if(m_iSampleSize == 0)
      {
         m_iNumberOfEntries = db.readInt();
         m_vSampleSizeTable = new Vector();

         for (int i = 0; i < m_iNumberOfEntries; i++)
         {
            int p_iCurrentSampleSize = db.readInt();
            m_vSampleSizeTable.addElement((Object)new Integer(p_iCurrentSampleSize));
         }
      }
      else
      {
         // The bytes left are m_iSizeLeft minus the eight already read: one version byte, three
         // flag bytes and four bytes of sample size. With m_iSizeLeft 20, this skips 12 bytes. A
         // result of 0 or below skips nothing.
         int nBytesToSkip = m_iSizeLeft - 1 - const_iFlagsLength -
                            const_iSampleSizeLength;
         if( nBytesToSkip > 0 )
            db.skipBytes(nBytesToSkip);
      }

      db.endBlock(m_fccAtom);

      return m_iAtomSize;
   }

    public void Print()
   {
      super.Print();

      // Branches on the same test as ParseAtom. The table branch would find a null Vector if the
      // shared size were nonzero.
      if( m_iSampleSize != 0 )
      {
         Print( "+---------------------------------+\n" +
                "| All Samples have size = "+m_iSampleSize+" bytes |\n" +
                "+---------------------------------+");
      }
      else
      {
          Enumeration e = m_vSampleSizeTable.elements();
          int iSampleNumber = 1;
          Print( "+-----------------------------+\n" +
                 "| Sample Number | Sample Size |\n" +
                 "+-----------------------------+");

          while (e.hasMoreElements())
          {
            int iSampleSize = ((Integer)(e.nextElement())).intValue();
            Print("| \t"+iSampleNumber+"\t" +
                         "| \t"+iSampleSize+"\t |");
            iSampleNumber++;
          }
          Print("+-----------------------------+");
      }
   }
}
