/*
 * Reads the 14-byte WAVEFORMAT at the start of an audio stream format chunk and publishes its
 * format tag, channel count and sample rate as annotation attributes. strfWaveExChunk extends
 * Parse and DumpToAnnotation by calling these first and then handling its own fields.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strfWaveChunk
   extends strfChunk
{
   /**
    * constructor
    */
   protected strfWaveChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }

   public void DumpToAnnotation() 
   {
      Annotation ann =    ms_gParser.getAnnotation();
      if (ann == null)    return;
      
      // The encoding name and its code both come from CONST lookups keyed by the same format tag,
      // so the two attributes always describe one format.
      ann.setAttribute ("MEDIA_FORMAT_ENCODING",      CONST.getWaveFormatEncoding     (m_usFormatTag));
      ann.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", CONST.getWaveFormatEncodingCode (m_usFormatTag));
      
      ann.setAttribute  ("AUDIO_NUM_CHANNELS",        new Integer (m_usChannels));
      // The cast keeps the low 32 bits, so only rates up to Integer.MAX_VALUE come through
      // unchanged.
      ann.setAttribute  ("AUDIO_SAMPLE_RATE",         new Integer ((int)m_uiSamplesPerSec));
   }
   
   /** 
    * Parse
    */
   public void Parse (MADataInputStream stream) throws IOException   
   {
      // struct WAVEFORMAT
      
      m_usFormatTag        = stream.readUnsignedShort    ();
      m_usChannels         = stream.readUnsignedShort    ();
      m_uiSamplesPerSec    = stream.readUnsignedInt      ();
      m_uiAvgBytesPerSec   = stream.readUnsignedInt      ();
      // Two bytes for the tag, two for channels, four for the sample rate, four for average bytes
      // per second and two for block align make the 14 reported below.
      m_usBlockAlign       = stream.readUnsignedShort    ();     
      // report the 14 bytes just read as progress
      ms_gParser                 .getAnnTaskManager().incrTaskCurrent(14);
         
   }

   /** 
    * Print 
    */
   public void Print ()   
   {
      super.Print ();
      Print ("\t FormatTag: \t\t" + m_usFormatTag);
      Print ("\t Channels: \t\t" + m_usChannels);
      Print ("\t SamplesPerSec: \t" + m_uiSamplesPerSec);
      Print ("\t AvgBytesPerSec: \t" + m_uiAvgBytesPerSec);
      Print ("\t BlockAlign: \t\t" + m_usBlockAlign);
   }

   /*WAVEFORMAT*/
   int      m_usFormatTag;
   int      m_usChannels;
   long     m_uiSamplesPerSec;
   long     m_uiAvgBytesPerSec;
   int      m_usBlockAlign;

} // strfWaveChunk
