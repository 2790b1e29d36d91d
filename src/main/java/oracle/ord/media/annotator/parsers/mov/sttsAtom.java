package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class sttsAtom extends Atom
{
   // Constants
   private static final int flagsLength = 3;

   // Local Variables
   private byte  m_bVersion;
   private byte  m_iFlags[];
   private int   m_iNumberOfEntries;

   public Vector   m_vTimeToSampleTable; // Vector of TimeToSampleEntries
   public int    m_iMediaType;

   public sttsAtom(FourCC parentFCC, int atomSize, QtParser parser)
   {
      super(parentFCC, atomSize, parser);
   }

   public int GetSampleDuration()
   {
     // With a single table entry its duration is returned.  With more
     // than one entry, the average duration over all samples is returned.
     if(m_vTimeToSampleTable.size() == 1)
       return ((TimeToSampleEntry)m_vTimeToSampleTable.elementAt(0)).m_iDuration;

     // Entries (10 samples, duration 100) and (5, 40) give (1000 + 200) / 15 = 80. An empty table
     // leaves the divisor at 0, and the division throws ArithmeticException.
     long lDurationSum = 0;
     long lSampleSum = 0;
     Enumeration e = m_vTimeToSampleTable.elements();
     TimeToSampleEntry tts = null;
     while(e.hasMoreElements())
     {
       tts = (TimeToSampleEntry)e.nextElement();
       lSampleSum += (long)tts.m_iSampleCount;
       lDurationSum += tts.m_iDuration * tts.m_iSampleCount;
     }
     // returns the average duration in the time-base given by "timescale"
     return (int)(lDurationSum/lSampleSum);
   }

   // Many of the samples in typical media files have
   // the same duration, but this is not always the case
   public int GetSampleDuration(int nSample)
   {
     // nSample is 1-based. The loop stops at the first entry whose running count reaches it, so
     // entries (10, 100) and (5, 40) give 40 for sample 11. A sample past the end gets the last
     // entry's duration. An empty table makes nextElement throw.
     int nSampleNum = 0;
     int nSampleSum = 0;
     Enumeration e = m_vTimeToSampleTable.elements();
     TimeToSampleEntry tts = null;
     do
     {
       tts = (TimeToSampleEntry)e.nextElement();
       nSampleSum += tts.m_iSampleCount;
     }while(e.hasMoreElements() && (nSampleSum < nSample));
     // returns the duration of the table entry containing the sample
     return tts.m_iDuration;
   }

   /**
    * Start time of sample nSample, 1-based, in the media's time units; sample 1 starts at 0.
    */
   public int GetSampleStartTime(int nSample)
   {
     // to find this, iterate through the tables, and add count*duration
     int nStartTime = 0;
     int nSampleNum = 1;
     Enumeration e = m_vTimeToSampleTable.elements();
     TimeToSampleEntry tts = null;
     while(e.hasMoreElements())
     {
       tts = (TimeToSampleEntry)e.nextElement();
       // With entries (10, 100) and (5, 40), sample 12 passes the first entry (nSampleNum 11, time
       // 1000) and breaks on the second, giving 1000 + 1 * 40 = 1040. Past the end, the last
       // entry's duration is used to extrapolate.
       if((nSampleNum + tts.m_iSampleCount) > nSample)
          break;
       nSampleNum += tts.m_iSampleCount;
       nStartTime += (tts.m_iSampleCount * tts.m_iDuration);
     }
     nStartTime += (nSample - nSampleNum) * tts.m_iDuration;
     return nStartTime;

   }

   public long ParseAtom(MADataInputStream db) throws IOException
   {
      db.startBlock(m_iSizeLeft);

      // Unlike its siblings, this atom keeps the version and flags.
      m_bVersion         = db.readByte();
      m_iFlags           = db.readByteArray(flagsLength);
      m_iNumberOfEntries = db.readInt();
      m_vTimeToSampleTable = new Vector();

      for (int i = 0; i < m_iNumberOfEntries; i++)
      {
         // Each entry is a sample count followed by a duration, both 4-byte ints.
         int iCurrentSampleCount = db.readInt();
         int iCurrentSampleDuration = db.readInt();
         TimeToSampleEntry
           timeToSampleEntry = new TimeToSampleEntry(iCurrentSampleCount,
                                     iCurrentSampleDuration);
         m_vTimeToSampleTable.addElement(timeToSampleEntry);
      }
      db.endBlock(m_fccAtom);
      return m_iAtomSize;
   }

   public void Print()
   {
      super.Print();

      TimeToSampleEntry timeToSampleEntry = null;

      Enumeration e = m_vTimeToSampleTable.elements();

      Print( "+---------------------------------+\n" +
             "| Sample Count | Sample Durationt |\n" +
             "+---------------------------------+");

      while (e.hasMoreElements())
      {
         timeToSampleEntry = (TimeToSampleEntry)e.nextElement();
         Print("| \t" + timeToSampleEntry.m_iSampleCount +"\t" +
                        "| \t" + timeToSampleEntry.m_iDuration   +" \t |");
      }
      Print("+---------------------------------+");
   }

   // Embedded class.
   public class TimeToSampleEntry
   {
      public int m_iSampleCount;
      public int m_iDuration;

      public TimeToSampleEntry(int a_iSampeCount, int a_iDuration)
      {
         m_iSampleCount = a_iSampeCount;
         m_iDuration    = a_iDuration;
      }
   }
}
