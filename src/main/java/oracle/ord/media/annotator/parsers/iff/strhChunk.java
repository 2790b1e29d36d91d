/*
 * Parses the 56-byte AVI stream header. GetStreamType hands the stream type to the enclosing strl
 * list, which uses it to pick the format parser. DumpToAnnotation writes timing, encoding and
 * language attributes, and then adds video-only or audio-only ones depending on the stream type.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strhChunk
   extends Chunk
{
   /**
    * constructor
    */
   protected strhChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc, lSize);
   }

   public void DumpToAnnotation() 
   {
      Annotation ann =    ms_gParser.getAnnotation();
      if (ann == null)    return;
      
      // The header's rate is reported as the timescale, meaning ticks per second.
      CheckSet       (ann, "MEDIA_TIMESCALE", (float) m_uiRate);
      
      // Duration in ticks is length times scale. For example, 300 frames with scale 1 and rate 30
      // gives 300 ticks at 30 per second, which is 10 seconds.
      long lDuration =  m_uiLength * m_uiScale;
      // A zero length or a zero scale gives zero, and then no duration attribute is set.
      if ( lDuration !=   0)
         ann.setAttribute ("MEDIA_DURATION",       new TimeCodeString (lDuration, m_uiRate));
      
      ann.setAttribute ("MEDIA_FORMAT_ENCODING",      m_fccStreamHdlr.toRichString ());
      ann.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", m_fccStreamHdlr.toString ());
      ann.setAttribute ("MEDIA_LANGUAGE",       m_aviLanguage.toString ());
     
      // Only 'vids' and 'auds' streams get type-specific attributes. Any other type stops after
      // the common ones.
      if ( m_fccStreamType.equals (CONST.STREAMTYPE_vids)) {          // 'vids'
         CheckSet   (ann, "VIDEO_FRAME_SIZE",   m_uiSampleSize);
         // This guard stops division by zero. The unsigned division truncates, so a rate of 30000
         // with a scale of 1001 reports 29.
         if (m_uiScale != 0)
            CheckSet   (ann, "VIDEO_FRAME_RATE",   m_uiRate / m_uiScale);
      } else if (m_fccStreamType.equals (CONST.STREAMTYPE_auds)) {    // 'auds'
         // The sample size is in bytes, so multiplying by 8 gives bits: a 2-byte sample reports
         // 16.
         CheckSet   (ann, "AUDIO_BITS_PER_SAMPLE", (int)(m_uiSampleSize*8));
         if (m_uiScale != 0)
            CheckSet   (ann, "AUDIO_SAMPLE_RATE",     (int)(m_uiRate / m_uiScale));
      }
   }
   
   /**
    * Returns null until Parse has run.
    */
   public FourCC GetStreamType ()   
   {
      return m_fccStreamType; 
   }

   /**
    * Parse 
    */
   protected void Parse (MADataInputStream stream) throws IOException   
   {
      m_fccStreamType      = stream.readFourCC           ();
      m_fccStreamHdlr      = stream.readFourCC           ();
      m_uiFlags            = stream.readUnsignedInt      ();
      m_usPriority         = stream.readUnsignedShort    ();
      m_aviLanguage        = stream.readAVILanguage      ();
      m_uiInitFrames       = stream.readUnsignedInt      ();
      m_uiScale            = stream.readUnsignedInt      ();
      m_uiRate             = stream.readUnsignedInt      ();
      m_uiStart            = stream.readUnsignedInt      ();
      m_uiLength           = stream.readUnsignedInt      ();
      m_uiSugBufSize       = stream.readUnsignedInt      ();
      m_uiQuality          = stream.readUnsignedInt      ();
      m_uiSampleSize       = stream.readUnsignedInt      ();
      // The 56 bytes reported add up only if the language takes 2 bytes and the rectangle takes 8,
      // alongside twelve 4-byte fields and a 2-byte priority.
      m_rcDefault          = stream.readRectangle        ();
      
      // report the 56 bytes just read as progress
      ms_gParser                 .getAnnTaskManager().incrTaskCurrent(56);
      
   }

   /** 
    * Print 
    */
   public void Print ()   
   {
      super.Print ();
      Print ("\t StreamType: \t\t" + m_fccStreamType);
      Print ("\t StreamHandler: \t" + m_fccStreamHdlr);
      Print ("\t Flags: \t\t" + m_uiFlags);
      Print ("\t Priority: \t\t" + m_usPriority);
      Print ("\t Language: \t\t" + m_aviLanguage);
      Print ("\t InitialFrames: \t\t" + m_uiInitFrames);
      Print ("\t Scale: \t\t" + m_uiScale);
      Print ("\t Rate: \t\t" + m_uiRate);
      Print ("\t Rate / Scale = samples/second");
      Print ("\t Start: \t\t" + m_uiStart);
      Print ("\t Length: \t\t" + m_uiLength);
      Print ("\t SuggestedBufferSize: \t" + m_uiSugBufSize);
      Print ("\t Quality: \t\t" + m_uiQuality);
      Print ("\t SampleSize: \t\t" + m_uiSampleSize);
   }

   /*AVISTREAMHEADER*/
   FourCC         m_fccStreamType;
   FourCC         m_fccStreamHdlr;
   long           m_uiFlags;
   int          m_usPriority;
   AVILanguage    m_aviLanguage;
   long           m_uiInitFrames;
   long           m_uiScale;
   long           m_uiRate;
   long           m_uiStart;
   long           m_uiLength;
   long           m_uiSugBufSize;
   long           m_uiQuality;
   long           m_uiSampleSize;
   Rectangle      m_rcDefault;
    
} // strhChunk
