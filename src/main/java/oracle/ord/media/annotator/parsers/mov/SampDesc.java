package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Represents the Sample Descriptors.
 */
public class SampDesc
{

  private static final short VIDEO_DESC_SIZE = 86;

  private static final short AUDIO_DESC_SIZE = 36;

  private static final short TEXT_DESC_SIZE = 43;

  protected FourCC m_fccDataFormat;

  int m_iSizeLeft;

  short m_sDataRefInd;

  Status m_sStatus = Status.getStatus();

  /**
   * Constructs a <code>SampDesc</code> object.
   * 
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public SampDesc(MADataInputStream mdis) throws IOException
  {

    m_iSizeLeft = mdis.readInt();

    m_fccDataFormat = mdis.readFourCC();
    mdis.skipBytes(6); // reserved bytes
    // Size 4, format 4, reserved 6 and index 2 make the 16 bytes subtracted below.
    mdis.skipBytes(2); // data reference index, not stored
    // 16 header bytes have been consumed
    m_iSizeLeft -= 16;
    // This runs inside the constructor, so a subclass override executes before the subclass field
    // initializers. Any field it sets must have no initializer, or the parsed value is
    // overwritten.
    Parse(mdis);
  }

  /**
   * This method parses the remaining bytes of the recordSampleDescriptor.
   * 
   * @param mdis the input stream
   * @throws IOException if an I/O error occurs
   */
  public void Parse(MADataInputStream mdis) throws IOException
  {
    mdis.skipBytes(m_iSizeLeft);
  }

  /**
   * This method prints all the information for this Sample Descriptor.
   */
  public void Print()
  {
    Print("\t DataFormat: \t\t" + m_fccDataFormat);
  }

  /**
   * This method prints out the string given as the input.
   * 
   * @param str the string to be printed
   */
  protected void Print(String str)
  {
    m_sStatus.Report((short) 2, str);

  }

  /**
   * This method is responsible for Saving all the information into the
   * annotation.
   */
  public void SaveIntoAnnotation(Annotation ann)
  {
    // The format code is stored only while the annotation has no MEDIA_FORMAT_ENCODING attribute.
    if (ann.getAttribute("MEDIA_FORMAT_ENCODING") == null)
      ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                       m_fccDataFormat.toString().toUpperCase());

  }

}
