/*
 * Handles the list chunk for one AVI stream. While children are created, it captures the stream
 * type from the 'strh' child. That type decides which class parses the 'strf' child and which
 * annotation the stream's attributes go into during the dump. The 'strh' child must be created
 * before 'strf', because the strf branch switches on m_fccStreamType and a null value throws
 * NullPointerException.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/***********************************************************************
*                            strlListChunk                              *
***********************************************************************/
public class strlListChunk
   extends ListChunk
{
   /** 
    * Constructor 
    */
   protected strlListChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }
   
   // remember the type of this stream. the type is found in strhChunk.
   private FourCC m_fccStreamType = null;
   
   public Chunk CreateInstance (MADataInputStream stream) throws IOException
   {
      Chunk newChunk = super.CreateInstance (stream);
      // The cast depends on ChunkDispatcher mapping 'strh' to strhChunk.
      if (newChunk != null && newChunk.GetIdent().equals (CONST.RIFF_IDENT_strh)) {   // 'strh'
         m_fccStreamType = ((strhChunk)newChunk).GetStreamType();
      }
      return newChunk;
   }
   
   public void DumpToAnnotation()
   {
      // If no 'strh' child was seen, nothing under this list is dumped, its children included.
      if (m_fccStreamType == null)  return;
      
      switch (m_fccStreamType.intValue()) {
         case CONST.STREAMTYPE_vids:     // 'vids'
            // Children dump between the focus call and RestoreAnn, so their attributes land in the
            // annotation focused for this stream.
            FocusNewVidAnn();
            break;
         case CONST.STREAMTYPE_auds:     // 'auds'
            FocusNewAudAnn();
            break;
         default:
			   break;
      }
      
      super.DumpToAnnotation();
      RestoreAnn();
   }
   /**
    * ListDispatcher
    */
   protected Chunk ListDispatcher (FourCC fcc, long lSize) throws IOException 
   {
      // A nested 'strl' list gets this same class, so it tracks its own stream type. Every other
      // list becomes a DefaultListChunk.
      switch (fcc.intValue()) 	{
         case CONST.RIFF_IDENT_strl:     // 'strl'
            return new strlListChunk (fcc,lSize);
         default:
            return new DefaultListChunk (fcc,lSize);
      }

   }

   /**
    * ChunkDispatcher
    */
   protected Chunk ChunkDispatcher (FourCC fcc, long lSize, MADataInputStream stream) throws IOException 
   {
      int usFormatTag;
      
      switch (fcc.intValue()) {
         case CONST.RIFF_IDENT_strh:     // 'strh'
            return new strhChunk (fcc,lSize);
         case CONST.RIFF_IDENT_strn:     // 'strn'
            return new strnChunk (fcc,lSize);
         case CONST.RIFF_IDENT_strf:     // 'strf'
      	    switch (m_fccStreamType.intValue()) {
               case CONST.STREAMTYPE_auds:     // 'auds'
                  // peek at the wave format tag without consuming it
                  stream.mark(2);
                  usFormatTag = stream.readUnsignedShort  ();
                  stream.reset();
        	       switch (usFormatTag) {
                     case CONST.WAVE_FORMAT_PCM:        // PCM
                        return new strfPCMWaveChunk (fcc,lSize);
                     case CONST.WAVE_FORMAT_ADPCM:        // ADPCM
                        return new strfADPCMWaveChunk (fcc,lSize);
                     default:
                        // An unrecognised audio format falls back to plain WAVEFORMAT parsing.
                        return new strfWaveChunk (fcc,lSize);
                  }
               case CONST.STREAMTYPE_vids:     // 'vids'
                  return new strfVideoChunk (fcc,lSize);
               default:
                  // Stream types other than video and audio get the generic format chunk.
                  return new strfChunk (fcc,lSize);
      	    }
         default:
      	    return new DefaultChunk (fcc,lSize);
      }
   }

} // strlListChunk
