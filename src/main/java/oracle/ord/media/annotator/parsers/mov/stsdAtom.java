/*
 * Parses a QuickTime sample description atom into an array of SampDesc objects. The media type
 * passed to the constructor picks the SampDesc subclass for every entry. Each SampDesc constructor
 * reads its own entry from the stream. Print and SaveIntoAnnotation then walk the array, each
 * entry printing itself or writing its attributes into the given Annotation, so both need
 * ParseAtom to have run.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stsdAtom extends Atom
{
  // Constants
   private final static int const_VersionLength = 1;
   private final static int const_FlagsLength   = 3;

   // Local variables.
   private int      m_iNumEntries;
   private SampDesc m_sdSampDesc[];
   /**
    * Set only by the constructor. It is the same for all entries of this atom, so one switch value
    * applies to the whole table.
    */
   private FourCC   m_fccMediaType;

   public stsdAtom(FourCC parentFCC, int atomSize, QtParser parser,
                   FourCC mediaType)
   {
      super(parentFCC, atomSize, parser);

      m_fccMediaType = mediaType;
   }

   public long ParseAtom(MADataInputStream db) throws IOException
   {
      db.skipBytes(const_VersionLength + const_FlagsLength);
      
      // The count as read from the stream. Print and SaveIntoAnnotation use it as their loop
      // bound, and after a full parse it equals the array length.
      m_iNumEntries          = db.readInt();
      Vector vctSampDesc     = new Vector();

      for(int i = 0; i < m_iNumEntries; i++)
      {
         SampDesc sampDesc;
         switch(m_fccMediaType.intValue())
         {
            case 0x736F756E:      // Sound sample ("soun")
               sampDesc = new SoundSampDesc(db);
               break;
            case 0x76696465:      // Video sample ("vide")
               sampDesc = new VideoSampDesc(db);
               break;
            case 0x74657874:      // Text sample ("text")
               sampDesc = new TextSampDesc(db);
               break;
            // An unrecognised media type is logged, and its entry is still read with the base
            // SampDesc, so the loop keeps consuming entries.
            default:
               Atom.DebugLog("stsdAtom.java: Invalid media type"+m_fccMediaType+
                  "("+m_fccMediaType.intValue()+")");
               sampDesc = new SampDesc(db);
               break;
         }
         vctSampDesc.addElement(sampDesc);
      }

      // The Vector is used only while reading; the entries are copied into an array of exactly the
      // parsed size.
      m_sdSampDesc = new SampDesc[vctSampDesc.size()];
      vctSampDesc.copyInto(m_sdSampDesc);

      return m_iAtomSize;
   }

   public void Print()
   {
       super.Print();
      
       for(int i = 0; i < m_iNumEntries; i++)
       {
         Print("Printing Sample Description #"+i);
         m_sdSampDesc[i].Print();
       }
   }

   /*
    * Saves each sample description of this atom into the
    * annotation object passed in.
    */
   public void SaveIntoAnnotation(Annotation ann)
   {
      for(int i = 0; i < m_iNumEntries; i++)
         m_sdSampDesc[i].SaveIntoAnnotation(ann);
   }

}
