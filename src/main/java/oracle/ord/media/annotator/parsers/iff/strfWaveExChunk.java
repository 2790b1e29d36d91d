/*
 * Reads the WAVEFORMATEX layout: the inherited Parse consumes the first 14 bytes, and this class
 * then reads the 4-byte bits-per-sample and extra-size pair, so 18 bytes are reported in all.
 * DumpToAnnotation adds the sample bit depth to the attributes set by its parent.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strfWaveExChunk
   extends strfWaveChunk
{
   /**
    * constructor
    */
   protected strfWaveExChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }
   
   public void DumpToAnnotation() 
   {
      // The parent returns early on its own when there is no annotation, so this method checks
      // again before it writes.
      super.DumpToAnnotation ();
      
      Annotation ann =    ms_gParser.getAnnotation();
      if (ann == null)    return;
      
      ann.setAttribute ("AUDIO_BITS_PER_SAMPLE",      new Integer (m_usBitsPerSample));
   }

   /** 
    * Parse
    */
   public void Parse (MADataInputStream stream) throws IOException   
   {
      // struct WAVEFORMATEX which includes WAVEFORMAT
      
      super.Parse (stream);
      
      m_usBitsPerSample    	= stream.readUnsignedShort    ();
      // The extra-size value is only stored and printed. No bytes are read on the strength of it
      // here.
      m_usSizeExtra        	= stream.readUnsignedShort    ();
      // report the 4 bytes just read as progress
      ms_gParser                 .getAnnTaskManager().incrTaskCurrent(4);
   }

   /** 
    * Print
    */
   public void Print ()   
   {
      super.Print ();
      Print ("\t Bits Per Sample: \t" + m_usBitsPerSample);
      Print ("\t Extra Size: \t\t" + m_usSizeExtra);
   }

   /*WAVEFORMATEX*/
   int          m_usBitsPerSample;
   int          m_usSizeExtra;
} //strfWaveExChunk
