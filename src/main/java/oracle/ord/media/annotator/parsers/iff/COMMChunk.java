/*
 * Reads the fields of an audio common chunk in stream order and writes the channel count, sample
 * rate, sample size and a fixed uncompressed encoding to the parser's current annotation; the AIFC
 * subclass builds on both steps.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class COMMChunk extends Chunk {

  String m_szTemp;
  
  short  m_sNumChannels;
  long   m_ulNumSampleFrames;
  short  m_sSampleSize;
  Extended m_eSampleRate;
  
  public COMMChunk(FourCC fccIdent, long lSize) throws IOException {
    super (fccIdent, lSize);
  }

  public void DumpToAnnotation () {
	Annotation annotation = ms_gParser.getAnnotation();
    if (annotation == null)
      return;
    
    annotation.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_sNumChannels));
    // The extended-precision rate is stored as an Integer via longValue, so only a whole-number
    // rate reaches the annotation.
    annotation.setAttribute("AUDIO_SAMPLE_RATE", new Integer((int)m_eSampleRate.longValue()));
 
    int BitsPerSample = m_sSampleSize;
    
    annotation.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(BitsPerSample));
    annotation.setAttribute("MEDIA_FORMAT_ENCODING", "Standard AIFF Uncompressed");
    annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", "TWOS");
    
  }
  
  /**
   * Field order is fixed: channels, frame count, sample size, then rate; the frame count is only
   * printed, never annotated.
   */
  public void Parse (MADataInputStream istream) throws IOException 
  {
      m_sNumChannels = istream.readShort();
      m_ulNumSampleFrames = istream.readUnsignedInt();
      m_sSampleSize = istream.readShort();
      m_eSampleRate = istream.readExtended();
  }
  
  public void Print () {
    super.Print();
    Print(new StringBuffer("\t Channels: \t\t").append(m_sNumChannels).toString());
    Print(new StringBuffer("\t Number of Samples: \t").append(m_ulNumSampleFrames).toString());
    Print(new StringBuffer("\t Sample Rate: \t\t").append(m_eSampleRate.longValue()).toString());
    Print(new StringBuffer("\t Sample Size: \t\t").append(m_sSampleSize).toString());
  }
}
