/*
 * Reads a TIFF image's header and its first image file directory (IFD) from m_madisResource, and
 * copies the recognized tag values into the annotation through a TiffTagAdapter. parse drives the
 * sequence: vendorClassify checks the byte-order mark and sets the stream's endianness,
 * tiffHandling checks the version and walks the chain of IFD offsets, and saveToAnnotation
 * publishes the adapter's fields. The first directory is decoded in full, while later ones are
 * only counted. Values small enough for the 4-byte entry field are decoded at once; larger ones
 * are queued, sorted by file offset and read afterwards, either from a buffer of bytes captured
 * before the directory or by skipping forward in the stream. m_iTiffCurrOffset mirrors the
 * stream's absolute position, so skip distances can be computed as target offset minus that value.
 */
package oracle.ord.media.annotator.parsers.tiff;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Comparator;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * Uses the inherited m_madisResource stream, m_annTaskMan progress tracker, m_sStatus reporter and
 * m_annInst annotation, and makes a fresh TiffTagAdapter on each parse call.
 */
public class TiffParser extends Parser
{

  public final static byte MS_Y_TIFF_IDEN0 = (byte)'I';
  public final static byte MS_Y_TIFF_IDEN1 = (byte)'M';
  /**
   * TIFF version number 42; tiffHandling compares the unsigned short read after the byte-order
   * mark with this byte, which widens to 42.
   */
  public final static byte MS_Y_TIFF_VERSION = (byte)0x2a;
  public final static byte MS_Y_TIFF_EOF = (byte)0x00;

  /**
   * TIFF field type codes accepted by calcDataSize and the readers, with element sizes of 1, 1, 2,
   * 4 and 8 bytes in order; any other code makes them throw.
   */
  private final int M_BYTE_TYPE = 1;
  private final int M_ASCII_TYPE = 2;
  private final int M_SHORT_TYPE = 3;
  private final int M_LONG_TYPE = 4;
  private final int M_RATIONAL_TYPE = 5;

  /**
   * Absolute file offset the main stream is taken to be at; each read or skip on m_madisResource
   * that later skips depend on must be matched by an update here.
   */
  private int m_iTiffCurrOffset;
  /**
   * Offset of the next IFD, read from the header or from the previous IFD's trailing link; zero
   * ends the loop in tiffHandling.
   */
  private int m_iTiffNextIFDOffset;
  /**
   * Progress value reported to m_annTaskMan; it starts at 0 and grows by 2 per IFD until it
   * reaches 8.
   */
  private int m_iProgress;

  /**
   * Cap of 5000 bytes on how much of the area before the first IFD makeFrontBuffer keeps for later
   * lookup of out-of-line tag data.
   */
  private final static int MS_I_TAGS_BUFFER = 5 * 1000;
  /**
   * File offset matching the current read position of m_disTagsBuffer; readinTagFromByteArray
   * skips the difference to a tag's offset, then moves this past the data it read.
   */
  private int m_iTagsOffset;
  /**
   * File offset of the first byte in m_yaTagsBuffer; tag data starting before it cannot be found
   * in the buffer.
   */
  private int m_iTagsBufferStart;
  private byte[] m_yaTagsBuffer;
  private MADataInputStream m_disTagsBuffer;

  /**
   * Entries of the handled IFD whose values did not fit the 4-byte inline field; created per
   * handled IFD and nulled once they are read.
   */
  private Vector m_vecTagOutside;
  private TiffTagAdapter m_TagAdapter;

  /**
   * Holds the id, field type, element count and value offset of one IFD entry whose data lie
   * elsewhere in the file, so it can be read after the whole directory is scanned.
   */
  class m_clsTagEntry
  {
    public int iTagId;
    public int iDataType;
    public int iDataCount;
    public int iDataOffset;

    public m_clsTagEntry(int y2Id, int y2Type, int y4Count, int y4Offset)
    {
      iTagId = y2Id;
      iDataType = y2Type;
      iDataCount = y4Count;
      iDataOffset = y4Offset;
    }
  }

  /**
   * Returns the queued entries ordered by ascending data offset, so tiffTagsOutside can reach them
   * with forward-only skips; the comparator subtracts the offsets, giving a negative result when
   * the first entry lies earlier.
   */
  private Vector SortTagsOutside()
  {
    Comparator TagEntryComp = new Comparator()
    {
      public int compare(Object obj0, Object obj1)
      {
        m_clsTagEntry tag0 = (m_clsTagEntry)obj0;
        m_clsTagEntry tag1 = (m_clsTagEntry)obj1;

        return tag0.iDataOffset - tag1.iDataOffset;
      }
    };

    return VectorSorter.sortVector(m_vecTagOutside, TagEntryComp);
  }

  //Subfunctions used for tiff reading executing
  private int assertedReadBytes(byte[] y1Buffer, int iStart, int iLength)
    throws ParserException
  {
    // Fills y1Buffer from iStart with exactly iLength bytes, calling read again because one read
    // may return fewer. A -1 from read means the file ended early and becomes a ParserException,
    // as does any IOException. Returns iLength on success, and a zero length reads nothing.
    int iCount = 0, iTimes = 0;
    try
    {
      if (iLength < 0)
      {
        throw new ParserException("In assertedReadBytes: faultly intended to skip negative number of bytes.");
      }

      while (iCount < iLength)
      {
        int iReadCount = m_madisResource.read(y1Buffer, iStart+iCount,
                                                iLength-iCount);
        if (iReadCount < 0)
        {
          throw new ParserException("Encounter the enf of file beyond expectation in assertedReadBytes. ");
        }

        iCount += iReadCount;
        iTimes ++;
      }

      return iCount;
    }
    catch(IOException e)
    {
      throw new ParserException("IOException raised while reading an array of bytes.",e);
    }
  }
  /**
   * Advances m_madisResource by exactly iBytesToSkip, repeating skipBytes until the total is
   * reached. Negative counts are rejected, and an EOFException or other IOException becomes a
   * ParserException. m_iTiffCurrOffset is not touched here.
   */
  private int assertedSkipBytes(int iBytesToSkip)
    throws ParserException
  {
    int iCount = 0, iTimes = 0;
    try
    {
      if (iBytesToSkip < 0)
      {
        throw new ParserException("In assertedSkipBytes: faultly intended to skip negative number of bytes.");
      }

      while(iCount < iBytesToSkip)
      {
        iCount = iCount + m_madisResource.skipBytes(iBytesToSkip-iCount);
        iTimes ++;
      }

      return iCount;
    }
    catch (EOFException e)
    {
      throw new ParserException("Encounter the enf of file beyond expectation in assertedSkipBytes. ",e);
    }
    catch(IOException e)
    {
      throw new ParserException("IOException raised while reading an array of bytes.",e);
    }
  }

  private void bufferBlockAfter(Vector v)
    throws ParserException
  {
    //Find the first tag beyond the current offset.
    Enumeration enm = v.elements();

    int iBegin = this.m_iTiffCurrOffset;
    int iPos = this.m_iTiffCurrOffset;
    m_clsTagEntry tag = null;
    while (enm.hasMoreElements())
    {
      tag = (m_clsTagEntry) enm.nextElement();
      if (tag.iDataOffset >= this.m_iTiffCurrOffset)
        break;
    }
    if (tag != null)
      iBegin = tag.iDataOffset;

    //Get the last tag on the vector.
    tag = (m_clsTagEntry) v.lastElement();
    int iEnd = tag.iDataOffset + calcDataSize(tag.iDataType, tag.iDataCount);

    assertedSkipBytes(iBegin - this.m_iTiffCurrOffset);

    //so the Offset from tag is shifted to he begins with 0.
    int iSize = iEnd - iBegin;
    if (iSize < 0)
    {
      throw new ParserException("In bufferBlockAfter: invalid size of the tag data block.");
    }
    this.m_yaTagsBuffer = new byte[iSize];
    assertedReadBytes(this.m_yaTagsBuffer, 0, iEnd - iBegin);

    ByteArrayInputStream stmByte = new ByteArrayInputStream(m_yaTagsBuffer, 0,
                                                     m_yaTagsBuffer.length);
    DataInputStream stmData = new DataInputStream(stmByte);
    this.m_disTagsBuffer = new MADataInputStream(stmData,
                                       this.m_madisResource.isLittleEndian());

    this.m_iTiffCurrOffset = iEnd;
    this.m_iTagsOffset = iBegin;
  }

  /**
   * Returns the byte size of a tag's value as count times element size; for example, 3 SHORT
   * values take 6 bytes and 2 RATIONAL values take 16. A negative count, as an unsigned count
   * above Integer.MAX_VALUE becomes after narrowing to int, throws, and so does an unknown type.
   */
  private int calcDataSize(int iDataType, int iDataCount)
    throws ParserException
  {
    int iDataSize;
      if (iDataCount < 0)
      {
        throw new ParserException("Invalid data count while parsing the Tiff tag.");
      }
      switch(iDataType)
      {
        case M_BYTE_TYPE:
          iDataSize = iDataCount;
          break;
        case M_ASCII_TYPE:
          iDataSize = iDataCount;
          break;
        case M_SHORT_TYPE:
          iDataSize = multiplyDataSize(2, iDataCount);
          break;
        case M_LONG_TYPE:
          Status.Trace(new StringBuffer(" in calc: Datatype: ").append(iDataType).append(", DataCount: ").append(iDataCount).toString());
          iDataSize = multiplyDataSize(4, iDataCount);
          break;
        case M_RATIONAL_TYPE:
          iDataSize = multiplyDataSize(8, iDataCount);
          break;
        default:
          Status.Trace("In tiffTagValueReading: unrecognized data type.");
          throw new ParserException("Unrecognized Datatype while parsing the Tiff tag.");
      }

      return iDataSize;
  }

  /**
   * Multiplies in long so the product cannot wrap; for example, 8 * 300000000 = 2400000000 exceeds
   * Integer.MAX_VALUE and throws instead of turning negative.
   */
  private static int multiplyDataSize(int iUnit, int iDataCount)
    throws ParserException
  {
    long lSize = (long)iUnit * iDataCount;
    if (lSize > Integer.MAX_VALUE)
    {
      throw new ParserException("Data size out of range while parsing the Tiff tag.");
    }
    return (int)lSize;
  }

  /**
   * Extracts nothing: it only posts a status message and marks the task manager done.
   */
  public void extractSamples()
    throws ParserException
  {
      m_sStatus.Report((short)0, "ImageParser will give thumbnails shortly.");
      m_annTaskMan.done();
  }

  /**
   * Reads the bytes between iCurrent and the IFD at iOffset into m_yaTagsBuffer, so tag data
   * stored before the directory can be read later without seeking back. A gap under 5000 bytes is
   * kept whole; otherwise the excess is skipped and only the last 5000 bytes are kept. For
   * example, current 8 and IFD 10008 skip 5000 bytes and buffer offsets 5008 to 10007. Either way
   * the stream ends at iOffset, and the return value is the buffer length.
   */
  private int makeFrontBuffer(int iOffset, int iCurrent)
    throws ParserException
  {
     if (iOffset < iCurrent)
     {
       throw new ParserException("In makeFrontBuffer: the IFD offset precedes the current position.");
     }
     if (iOffset - iCurrent < MS_I_TAGS_BUFFER)
     {
       this.m_yaTagsBuffer = new byte[iOffset-iCurrent];
       this.m_iTagsOffset = iCurrent;
     }
     else
     {
       this.m_yaTagsBuffer = new byte[MS_I_TAGS_BUFFER];
       assertedSkipBytes(iOffset-iCurrent-MS_I_TAGS_BUFFER);
       this.m_iTagsOffset = iOffset - MS_I_TAGS_BUFFER;
     }

     // Both offsets start at the buffer's first file offset; m_iTagsOffset then advances as tags
     // are read, while m_iTagsBufferStart stays fixed.
     this.m_iTagsBufferStart = this.m_iTagsOffset;
     int iReadCount = assertedReadBytes(m_yaTagsBuffer, 0,
                                 this.m_yaTagsBuffer.length);
     ByteArrayInputStream stmByte = new ByteArrayInputStream(m_yaTagsBuffer, 0,
                                                      m_yaTagsBuffer.length);
     m_disTagsBuffer = new MADataInputStream(stmByte,
                                             this.m_madisResource.isLittleEndian());
    return iReadCount;
  }

  /**
   * Order matters: the adapter must exist before vendorClassify fills it, and saveToAnnotation
   * reads what parsing left there. Progress runs on a 0 to 10 scale, and tiffHandling reports the
   * steps in between.
   */
  public void parse()
    throws ParserException
  {
    m_TagAdapter = new TiffTagAdapter();
    //Test and set values for important variables.
    m_annTaskMan.setTask(0, 10);

    m_annTaskMan.setTaskCurrent(1, "Parsing an Tiff image file...");
    vendorClassify();


    m_annTaskMan.setTaskCurrent(10,"Finally, post the resutls.");
    saveToAnnotation();


    m_annTaskMan.done();
  }

  /**
   * Decodes iDataCount values of the given type from madisBuffer, using that stream's byte order;
   * the caller passes either the tag buffer or the main stream. BYTE yields Byte objects, ASCII
   * one String of iDataCount bytes, SHORT unsigned values as Integer, and LONG unsigned values
   * narrowed to int. RATIONAL yields 2*iDataCount ints, numerator then denominator for each value.
   */
  private Vector readTagDataFromBuff(MADataInputStream madisBuffer,
                                     int iDataType, int iDataCount)
    throws ParserException
  {
    try
    {
      int iCount;
      Vector vResult = new Vector();

      switch(iDataType)
      {
        case M_BYTE_TYPE:
          for (iCount = 0;iCount < iDataCount;iCount ++)
          {
            byte bByteData;
            bByteData = madisBuffer.readByte();
            vResult.addElement(new Byte(bByteData));
          }
          break;
        case M_ASCII_TYPE:
          vResult.addElement(madisBuffer.readString(iDataCount));
          break;
        case M_SHORT_TYPE:
          for (iCount = 0;iCount < iDataCount;iCount ++)
          {
            int iUnsignedShort = madisBuffer.readUnsignedShort();
            vResult.addElement(new Integer(iUnsignedShort));
          }
          break;
        case M_LONG_TYPE:
          for (iCount = 0;iCount < iDataCount;iCount ++)
          {
            int iIntData;
            iIntData = new Long(madisBuffer.readUnsignedInt()).intValue();
            vResult.addElement(new Integer(iIntData));
          }
          break;
        case M_RATIONAL_TYPE:
          for (iCount = 0;iCount < 2*iDataCount;iCount ++)
          {
            int iIntData;
            iIntData = new Long(madisBuffer.readUnsignedInt()).intValue();
            vResult.addElement(new Integer(iIntData));
          }
          break;
        default:
           Status.Trace("In tiffTagValueReading: unrecognized data type.");
           throw new ParserException("Unrecognized Datatype while parsing the Tiff tag.");
      }
      return vResult;
    }
    catch(IOException e)
    {
      throw new ParserException("IOException occurs while reading the data of a tag block.",e);
    }
  }

  //Read the tag data stored inline in the 4-byte value field.
  private Vector readTagDataInside(MADataInputStream madisBuffer,
                                   int iDataType, int iDataCount)
    throws ParserException
  {
    // Reads a value that fits the 4-byte entry field, then skips the unused rest of the field so
    // the stream ends at the next 12-byte entry; for example, one SHORT reads 2 bytes and skips 2.
    // The skip goes through assertedSkipBytes on m_madisResource, so madisBuffer must be that
    // stream. RATIONAL has no case because any nonzero count needs 8 or more bytes, which
    // tiffTagValueReading routes outside.
    try
    {
      int iCount;
      Vector vResult = new Vector();

      switch(iDataType)
      {
        case M_BYTE_TYPE:
          for (iCount = 0;iCount < iDataCount;iCount ++)
          {
            byte bByteData;
            bByteData = madisBuffer.readByte();
            vResult.addElement(new Byte(bByteData));
          }
          assertedSkipBytes(4 - iDataCount);
          break;
        case M_ASCII_TYPE:
          // ASCII reads all 4 bytes of the field whatever the count, which also leaves the stream
          // at the field's end.
          vResult.addElement(madisBuffer.readString(4));
          break;
        case M_SHORT_TYPE:
          for (iCount = 0;iCount < iDataCount;iCount ++)
          {
            int iUnsignedShort = madisBuffer.readUnsignedShort();
            vResult.addElement(new Integer(iUnsignedShort));
          }
          assertedSkipBytes(4 - 2*iDataCount);
          break;
        case M_LONG_TYPE:
          {
          // A LONG fills the whole field, so no skip follows.
          int iIntData = (int) madisBuffer.readUnsignedInt();
          vResult.addElement(new Integer(iIntData));
          break;
          }
        default:
           Status.Trace("In tiffTagValueReading: unrecognized data type.");
           throw new ParserException("Unrecognized Datatype while parsing the Tiff tag.");
      }
      return vResult;
    }
    catch(IOException e)
    {
      throw new ParserException("IOException occurs while reading the data of a tag block.",e);
    }
  }

  /**
   * Only queues the entry; tiffTagsOutside reads its data once the directory and its next-IFD link
   * have been consumed.
   */
  private void readTagDataOutside(int iTagId, int iDataType, int iDataCount,
                                  int iOffset)
  {
    m_clsTagEntry tag = new m_clsTagEntry(iTagId, iDataType, iDataCount, iOffset);
    this.m_vecTagOutside.addElement(tag);
  }


    /**
     * Reads a queued tag from the front buffer, moving the buffer stream forward from
     * m_iTagsOffset. Because tags arrive sorted by offset, each skip goes forward. For example,
     * with a buffer starting at 8, a tag at offset 20 with 3 SHORTs skips 12 bytes, reads 6 and
     * sets m_iTagsOffset to 26.
     */
    private void readinTagFromByteArray(m_clsTagEntry tag)
      throws ParserException
    {
      //Tag data preceding the buffered block cannot be read; ignore the tag.
      if (tag.iDataOffset < this.m_iTagsBufferStart)
      {
        Status.Trace("In readinTagFromByteArray: the tag data precedes the buffered block.");
        return;
      }
      //Skip the empty area of the the buffer upto the current tage.
      try
      {
        m_disTagsBuffer.skipBytes(tag.iDataOffset - this.m_iTagsOffset);
      }
      catch(IOException e)
      {
        throw new ParserException("In readinTagFromByteArray: IOException is thrown when skipping bytes");
      }

      // Data larger than the whole buffer cannot be in it, so the tag is rejected instead of being
      // read past the buffer's end.
      if (calcDataSize(tag.iDataType, tag.iDataCount) > this.m_yaTagsBuffer.length)
      {
        throw new ParserException("In readinTagFromByteArray: the tag data exceeds the buffered block.");
      }
      Vector vResult = readTagDataFromBuff(this.m_disTagsBuffer, tag.iDataType, tag.iDataCount);
      //Update current position in this stream.
      m_iTagsOffset = tag.iDataOffset +
                          calcDataSize(tag.iDataType, tag.iDataCount);

      if (vResult != null)
      {
        //Get the tag apater to switch.
        String szPossibleError = m_TagAdapter.TagSwitcher(tag.iTagId, vResult);
        // TagSwitcher reports problems as a string; one starting with E is fatal and thrown, and
        // any other is only traced.
        if (szPossibleError != null)
        {
          if (szPossibleError.charAt(0) == 'E')
            throw new ParserException(szPossibleError);
          else
          {
            Status.Trace(szPossibleError);
          }
        }
      }
    }

    /**
     * Reads a queued tag straight from the main stream by skipping the gap from m_iTiffCurrOffset.
     * It then sets m_iTiffCurrOffset to the end of the data, so the next sorted tag's skip is
     * measured from there.
     */
    private void readinTagFromStream(m_clsTagEntry tag)
      throws ParserException
    {
      //Skip the empty area of the the buffer upto the current tage.
      try
      {
          m_madisResource.skipBytes(tag.iDataOffset - this.m_iTiffCurrOffset);
      }
      catch(IOException e)
      {
        throw new ParserException("In readinTagFromByteArray: IOException is thrown when skipping bytes");
      }

      Vector vResult = readTagDataFromBuff(this.m_madisResource, tag.iDataType,
                                           tag.iDataCount);
      //Update current position in this stream.
      this.m_iTiffCurrOffset = tag.iDataOffset +
                               calcDataSize(tag.iDataType, tag.iDataCount);

      if (vResult != null)
      {
        //Get the tag apater to switch.
        String szPossibleError = m_TagAdapter.TagSwitcher(tag.iTagId, vResult);
        if (szPossibleError != null)
        {
          if (szPossibleError.charAt(0) == 'E')
            throw new ParserException(szPossibleError);
          else
          {
            Status.Trace(szPossibleError);
          }
        }
      }
    }

  /**
   * Copies adapter fields into the annotation. Format, format code, image count and both encoding
   * attributes are always set. Height, width, bits per pixel and the two resolutions are set only
   * when they differ from TiffTagAdapter.MS_I_TAG_UNSIGNED_YET, and pixel format and user data
   * only when they are not null.
   */
  public void saveToAnnotation()
  {
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT",m_TagAdapter.m_szImageFormat);
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE",m_TagAdapter.m_szImageVersion);
    if (m_TagAdapter.m_lImageHeight != TiffTagAdapter.MS_I_TAG_UNSIGNED_YET)
    { m_annInst.setAttribute("IMAGE_HEIGHT",new Long(m_TagAdapter.m_lImageHeight));}
    if (m_TagAdapter.m_lImageWidth != TiffTagAdapter.MS_I_TAG_UNSIGNED_YET)
    {  m_annInst.setAttribute("IMAGE_WIDTH",new Long(m_TagAdapter.m_lImageWidth));}

    m_annInst.setAttribute("IMAGE_COUNT", new Integer(m_TagAdapter.m_iImageCount));

    if (m_TagAdapter.m_szImageColorSpace != null)
    {m_annInst.setAttribute("IMAGE_PIXEL_FORMAT",m_TagAdapter.m_szImageColorSpace);}
    if (m_TagAdapter.m_iImageBitsPerPixel != TiffTagAdapter.MS_I_TAG_UNSIGNED_YET)
    {m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL",new Integer(m_TagAdapter.m_iImageBitsPerPixel));}
    if (m_TagAdapter.m_dImageHDensity != TiffTagAdapter.MS_I_TAG_UNSIGNED_YET)
    {m_annInst.setAttribute("IMAGE_HORIZONTAL_RES",new Double(m_TagAdapter.m_dImageHDensity));}
    if (m_TagAdapter.m_dImageVDensity != TiffTagAdapter.MS_I_TAG_UNSIGNED_YET)
    {m_annInst.setAttribute("IMAGE_VERTICAL_RES",new Double(m_TagAdapter.m_dImageVDensity));}

    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING",
                     m_TagAdapter.m_szImageCompressorFullName);
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                     m_TagAdapter.m_szImageCompressor);
    if (m_TagAdapter.m_szImageComment != null)
    { m_annInst.setAttribute("MEDIA_USER_DATA",m_TagAdapter.m_szImageComment);}
  }

  private void showVector(Vector vec)
  {
    Enumeration enm = vec.elements();
    while (enm.hasMoreElements())
    {
      m_clsTagEntry tag = (m_clsTagEntry) enm.nextElement();
    }
  }

  /**
   * Processes one IFD in full. The front buffer must be taken first, because it consumes the bytes
   * up to the IFD and leaves the stream at the tag count. Each 12-byte entry is then read in turn,
   * followed by the 4-byte link to the next IFD. Only after that are the queued values fetched,
   * since reading them earlier would move the stream away from the entries.
   */
  private void tiffBlockHandling()
    throws IOException, ParserException
  {
    //Buffer the bytes preceding the IFD block.
    this.makeFrontBuffer(this.m_iTiffNextIFDOffset,
                         this.m_iTiffCurrOffset);
    this.m_iTiffCurrOffset = m_iTiffNextIFDOffset;

    int iTagCount = m_madisResource.readUnsignedShort();
    Status.Trace(new StringBuffer(" iTagCount: ").append(iTagCount).toString());
    m_vecTagOutside = new Vector();

    //Test important tags for xml description.
    for (int iCount = 0;iCount < iTagCount;iCount ++)
    { tiffTagsHandling();}
    Status.Trace(" Out of the loop in tiffBlockHandling");
    //Get the reference to the nextIFD.
    m_iTiffNextIFDOffset = new Long(
                               m_madisResource.readUnsignedInt()
                               ).intValue();
    // Moves the tracked offset from the IFD start to its end: 2 bytes of count, 12 per entry and 4
    // of link. For example, 10 entries at offset 8 end at 8 + 126 = 134.
    m_iTiffCurrOffset += 2 + iTagCount*12 + 4;

    //Test tags outside the whole IFD block(here outside temporalily buffered.
    if (!m_vecTagOutside.isEmpty())
    {this.tiffTagsOutside();}
    m_vecTagOutside = null;
  }

  /**
   * Passes over an IFD without decoding it, reading only its entry count and next-IFD link so the
   * chain can still be followed and counted. It uses the same offset arithmetic as
   * tiffBlockHandling to keep m_iTiffCurrOffset in step with the stream.
   */
  private void tiffBlockSkipping()
  throws IOException,ParserException
  {

    //Skip the whole block.
    assertedSkipBytes(m_iTiffNextIFDOffset-m_iTiffCurrOffset);
    m_iTiffCurrOffset = m_iTiffNextIFDOffset;

    int iTagCount = m_madisResource.readUnsignedShort();
    Status.Trace(new StringBuffer(" iTagCount: ").append(iTagCount).toString());
    assertedSkipBytes(iTagCount*12);
    //Get the reference to the nextIFD.
    m_iTiffNextIFDOffset = new Long(
                               m_madisResource.readUnsignedInt()
                               ).intValue();
    m_iTiffCurrOffset += 2 + iTagCount*12 + 4;
  }

  /**
   * Runs right after the 2-byte byte-order mark: it checks the version, reads the first IFD offset
   * and sets m_iTiffCurrOffset to 8, the header size. It then follows IFD links until one is zero,
   * handling the first IFD fully and skipping the rest. The number of IFDs visited becomes the
   * image count, so a chain of three directories gives 3.
   */
  private void tiffHandling()
    throws ParserException
  {
    try
    {
      int iVersion = m_madisResource.readUnsignedShort();
      if (iVersion != MS_Y_TIFF_VERSION)
      {
        Status.Trace(new StringBuffer("Unexpected version: ").append(iVersion).append(" other than ").append((int)MS_Y_TIFF_VERSION).toString());
        throw new ParserException(" The version number is not 0x2a as expected.");
      }

      m_iTiffNextIFDOffset = new Long(
                               this.m_madisResource.readUnsignedInt()
                               ).intValue();
      m_iTiffCurrOffset = 8;
      int iCounter = 0;

      while (m_iTiffNextIFDOffset != 0)
      //We suppose that at least one of the blocks has a tag with desired info.
      {
        //Only the first block is parsed, the others are skipped.
        if (iCounter == 0)
        {
          tiffBlockHandling();
        }
        else
        {
          tiffBlockSkipping();
        }

        iCounter ++;

        //Temporal setting
        if (m_iProgress < 8)
        {
          m_iProgress = m_iProgress+2;
          m_annTaskMan.setTaskCurrent(m_iProgress," Finish processing a Tiff block.");
        }
      }
      m_TagAdapter.m_iImageCount = iCounter;


    }
    catch(IOException e)
    {
      throw new ParserException("IOException raised while reading the TIFF header block information.",e);
    }
  }

  /**
   * Hands inline values to the adapter; a null result means the value was queued for later, so
   * nothing happens now.
   */
  private void tiffTagValueHandling(int iTagId, int iDataType, int iDataCount)
    throws ParserException
  {
    Vector vResult = tiffTagValueReading(iTagId, iDataType, iDataCount);

    if (vResult != null)
    {
      //Get the tag apater to switch.
      String szPossibleError = m_TagAdapter.TagSwitcher(iTagId, vResult);
      if (szPossibleError != null)
      {
        if (szPossibleError.charAt(0) == 'E')
          throw new ParserException(szPossibleError);
        else
        {
          Status.Trace(szPossibleError);
        }
      }
    }
  }

  /**
   * Returns null for queued entries. For example, 2 SHORTs total 4 bytes and are read inline,
   * while 3 SHORTs total 6 bytes and have their offset queued.
   */
  private Vector tiffTagValueReading(int iTagId, int iDataType, int iDataCount)
    throws ParserException
  {
    Vector vResult = null;
    //Judge if the data is stored inside or outside. If the data size is larger
    //than 4 bytes, it has to be in outside, and later there will be
    //tiffTagsOutside for handling.
    int iDataSize = calcDataSize(iDataType, iDataCount);
    Status.Trace(new StringBuffer("in tiffTifValueReading: iDataTyte").append(iDataType).append(", iDataCount ").append(iDataCount).append(", iDataSize").append(iDataSize).toString());

    try
    {
      if (iDataSize <= 4)
      { vResult = this.readTagDataInside(m_madisResource, iDataType, iDataCount);}
      else
      {
        //if need to parse the tag data outside the block, first buffer the
        //subsequent tas for buffered processing.
        int iOffset = (int)m_madisResource.readUnsignedInt();
        readTagDataOutside(iTagId, iDataType, iDataCount, iOffset);
      }

     return vResult;
    }
    catch(IOException e)
    {
      throw new ParserException("IOException raised while reading the data in a TIFF field.",e);
    }
  }

  //TagDataReadin is for simple data reading on the same page.
  //but for the data in other areas, need blockRead for efficient buffering.
  private void tiffTagsHandling()
    throws IOException, ParserException
  {
    //Get the tage id.
    short y2TagId = m_madisResource.readShort();
    //Get datatype and count
    short y2DataType = m_madisResource.readShort();
    // Each call consumes exactly one 12-byte entry: 2 bytes of id, 2 of type and 4 of count here,
    // plus 4 of value or offset that are read or skipped below. The caller's 12-per-entry
    // arithmetic depends on this fixed size.
    int iDataCount = (int)m_madisResource.readUnsignedInt();

    Status.Trace(new StringBuffer(" TagId = ").append(Integer.toHexString(y2TagId)).append(" / DataTyte = ").append(Integer.toHexString(y2DataType)).append(" / DataCount = ").append(Integer.toHexString(iDataCount)).toString());
    //A function to switch
    if (TiffTagAdapter.TagInterested((int)y2TagId))
    {this.tiffTagValueHandling((int)y2TagId, (int)y2DataType, iDataCount);}
    else
    {assertedSkipBytes(4);}
  }

  /**
   * Reads queued values in ascending offset order. Those starting before m_iTiffCurrOffset, which
   * here is the end of the IFD, are looked up in the front buffer. The first tag at or beyond it,
   * and every later one, come from the stream through forward skips. The loop clears tag after
   * each buffered read, so when every tag was buffered no stream read follows.
   */
  private void tiffTagsOutside()
  throws ParserException
  {
      //sort the vector according to the starting position.
      Vector vResult = SortTagsOutside();

      Enumeration enm = vResult.elements();
      m_clsTagEntry tag = null;
      while (enm.hasMoreElements())
      {
        tag = (m_clsTagEntry) enm.nextElement();
        if (tag.iDataOffset >= m_iTiffCurrOffset)
        { break;}
        else
        {
          readinTagFromByteArray(tag);
          tag = null;
        }
      }

      //First read the current tag data from inputstream
      if (tag != null)
      { readinTagFromStream(tag);}

      //Readin the subsequent tags from inputstream.
      while (enm.hasMoreElements())
      {
        tag = (m_clsTagEntry)enm.nextElement();
        readinTagFromStream(tag);
      }
  }

  /**
   * Reads the 2-byte byte-order mark and sets the stream's endianness before any multi-byte number
   * is read, since every later value depends on it; anything other than II or MM throws.
   */
  private void vendorClassify()
    throws ParserException
  {
    byte[] y1Vendor = new byte[2];
    assertedReadBytes(y1Vendor, 0, 2);
    if ((y1Vendor[0] == MS_Y_TIFF_IDEN0)&&(y1Vendor[1] == MS_Y_TIFF_IDEN0))
    {
      m_TagAdapter.m_szImageFormat = "Tag Image File Format";
      m_TagAdapter.m_szImageVersion = "TIFF/Intel(in little-endian)";
      this.m_madisResource.setLittleEndian(true);
      m_annTaskMan.setTaskCurrent(2, " This is a TIFF file, in little-endian.");
      tiffHandling();
    }
    else if ((y1Vendor[0] == MS_Y_TIFF_IDEN1)&&(y1Vendor[1] == MS_Y_TIFF_IDEN1))
    {
      m_TagAdapter.m_szImageFormat = "Tag Image File Format";
      m_TagAdapter.m_szImageVersion = "TIFF/Motorola(in big-endian)";
      this.m_madisResource.setLittleEndian(false);
      m_annTaskMan.setTaskCurrent(2, " This is a TIFF file, in big-endian.");
      tiffHandling();
    }
    else
    {
      throw new ParserException("Cannot distinguish the vendor of the Tiff gif.");
    }
  }
}
