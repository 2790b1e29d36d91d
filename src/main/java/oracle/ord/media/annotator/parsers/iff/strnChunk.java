/*
 * Reads a stream's name as one string spanning the whole chunk body. It skips the pad byte that
 * follows an odd-sized chunk and reports the name as the annotation's MEDIA_TITLE.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strnChunk
   extends Chunk
{
   /**
    * constructor
    */
   protected strnChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }

   public void DumpToAnnotation() 
   {
      ms_gParser.getAnnotation().setAttribute ("MEDIA_TITLE",    m_szData);
   }

   protected void Parse (MADataInputStream stream) throws IOException 
   {
      boolean bPaddedSize = false;
      // Chunk bodies are padded to an even length. A 7-byte name reads 7 characters, skips 1 byte,
      // and reports 8 bytes of progress.
      if (m_lSize%2 != 0)  {
         Print ("Padding size to make it an even number");
         bPaddedSize = true;
      }
      // The bound check makes the cast to int exact before the read length is taken from it.
      if (m_lSize < 0 || m_lSize >= Integer.MAX_VALUE)
         throw new IOException ("Invalid chunk size: " + m_lSize);
      m_szData = stream.readString ((int) m_lSize);

      if (bPaddedSize) {
         // The size is raised so that the progress report counts the pad byte, even when EOF was
         // hit while skipping it.
         m_lSize++;
         try   {
            stream.skipBytes(1);
         }
         catch (EOFException e)  {
            Print ("EOF caught when trying to read the padding byte: EOF ignored.");
         }
      }
      ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);
   }
   
   public void Print ()   
   {
      super.Print ();
      Print ("\t Name: \t\t" + m_szData);
   }

   String m_szData;

} // strnChunk
