package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Represents the Sound Sample Descriptor.
 */
public class SoundSampDesc extends SampDesc
{

  /**
   * These fields are set by Parse during the super constructor, so they must keep no initializer.
   */
  short         m_sNumChannels;

  short         m_sSampleSize;
  FixedPoint32 m_fpSampleRate;

  /**
   * Constructs a <code>SoundSampDesc</code> object.
   *
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public SoundSampDesc(MADataInputStream mdis) throws IOException
  {
    super(mdis);
  }

  /**
   * This method is responsible for parsing the sound sample descriptor.
   *
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public void Parse(MADataInputStream mdis) throws IOException
  {
    // This reads 20 bytes: 8 skipped, two shorts, 4 skipped, and a 32-bit fixed-point rate.
    mdis.startBlock(m_iSizeLeft);
    mdis.skipBytes(2); // version
    mdis.skipBytes(2); // revision level
    mdis.skipBytes(4); // vendor

    m_sNumChannels = mdis.readShort();
    m_sSampleSize = mdis.readShort();

    mdis.skipBytes(2); // compression id
    mdis.skipBytes(2); // packet size

    m_fpSampleRate = mdis.readFixedPoint32();
    mdis.endBlock(new FourCC(0x736F756E)); // soun
  }

  /**
   * This method prints all the information for this sound sample descriptor.
   */
  public void Print()
  {
    super.Print();
    Print("\t Number of Channels: \t" + m_sNumChannels);
    Print("\t Sample Size: \t\t" + m_sSampleSize);
    Print("\t Sample Rate: \t\t" + m_fpSampleRate);
  }

  /**
   * This method is responsible for Saving all the information into the
   * annotation.
   */
  public void SaveIntoAnnotation(Annotation ann)
  {
    // With a null annotation nothing is stored, and only a message is reported.
    if (ann != null)
    {
      super.SaveIntoAnnotation(ann);
      ann.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_sNumChannels));
      ann.setAttribute("AUDIO_SAMPLE_RATE", new Integer(m_fpSampleRate.intValue()));
      ann.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(m_sSampleSize));
    }
    else
    {
      Print("Annotation is null");
      return;
    }

  }
}
