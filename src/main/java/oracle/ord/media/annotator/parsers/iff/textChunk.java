package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/***********************************************************************
*                            textChunk                                 *
***********************************************************************/
public class textChunk
   extends Chunk
{
   /**
    * constructor
    */
   public textChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }
   
   public void DumpToAnnotation() {
      Annotation ann =    ms_gParser.getAnnotation();
      if (ann == null)    return;
      
      // The attribute is chosen from the identifier alone. A second chunk with the same identifier
      // sets the same attribute again.
      switch (m_fccIdentifier.intValue()) {
         case CONST.AIFF_IDENT_Copyright:   // '(c) ' Copyright
            ann.setAttribute ("MEDIA_COPYRIGHT",   m_szTextData);
            break;
         case CONST.AIFF_IDENT_NAME:  // 'NAME' Name
            ann.setAttribute ("MEDIA_TITLE",       m_szTextData);
            break;
         case CONST.AIFF_IDENT_AUTH:  // 'AUTH' Author
            ann.setAttribute ("AUDIO_ARTIST", m_szTextData);
            break;
         case CONST.AIFF_IDENT_ANNO:  // 'ANNO' Annotation
            ann.setAttribute ("MEDIA_USER_DATA",   m_szTextData);
            break;
         default:
            break;
      }
   }
   
   /**
    * Returns a label used only by Print. An unknown identifier gives an empty string, so the
    * printed line begins with " of sound file is".
    */
   private String GetTextType ()   
   {
      String txtType;
      switch (m_fccIdentifier.intValue()) {
         case CONST.AIFF_IDENT_NAME:  // 'NAME' Name
            txtType =   new String ("Name");
            break;
         
         case CONST.AIFF_IDENT_Copyright:   // '(c) ' Copyright
            txtType =   new String ("Copyright");
            break;
         
         case CONST.AIFF_IDENT_ANNO:  // 'ANNO' Annotation
            txtType =   new String ("Annotation");
            break;
         
         case CONST.AIFF_IDENT_AUTH:  // 'AUTH' Author
            txtType =   new String ("Author");
            break;
         
         default:
            txtType =   new String ("");
            break;
      }
      return (txtType);
   }
   
   /** 
    * Parse
    */
   public void Parse (MADataInputStream stream) throws IOException   
   {
	   boolean bPaddedSize = false;
      // An odd size means a pad byte follows the text. A 5-byte name reads 5 characters and then
      // skips 1 byte.
      if (m_lSize%2 != 0)  {
         Print ("Padding size to make it an even number");
         bPaddedSize = true;
      }
      // This rejects sizes that cannot be cast to a non-negative int read length.
      if (m_lSize < 0 || m_lSize >= Integer.MAX_VALUE)
         throw new IOException ("Invalid chunk size: " + m_lSize);
      m_szTextData = stream.readString ((int) m_lSize);
   
      if (bPaddedSize) {
         // m_lSize grows to include the pad byte. A missing pad byte at end of file is logged and
         // ignored, not treated as an error.
         m_lSize++;
         try   {
            stream.skipBytes(1);
         }
         catch (EOFException e)  {
            Print ("EOF caught when trying to read the padding byte: EOF ignored.");
         }
      }
   }

   public void Print ()   
   {
      super.Print ();
      Print (GetTextType() + " of sound file is " + m_szTextData);
   }
   
   /**
    * Null until Parse has run.
    */
   String m_szTextData;

}
