/*
 * Reads a RealMedia media-properties chunk for a single stream: its version, stream number, bit
 * rates, packet sizes, start time, preroll, duration, stream name and MIME type. For video streams
 * it also peeks the frame width and height from the type-specific data. parse() must run before
 * print() or saveToAnnotation(), since both test m_szMimeType. saveToAnnotation() writes the
 * stream's values to the RealParser's annotation and does nothing when there is none.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class MDPRChunk extends Chunk
{

  int     m_iStreamNumber;
  /**
   * Unsigned 32-bit values are kept in longs so that values above Integer.MAX_VALUE stay positive.
   */
  long    m_lMaxBitRate,
          m_lAvgBitRate,
          m_lMaxPacketSize,
          m_lAvgPacketSize,
          m_lStartTime,
          m_lNumPackets,
          m_lDuration,
          m_lPreroll,
          m_lIndexOffset,
          m_lDataOffset;
  int     m_iNumStreams,
          m_iFlags,
          m_iWidth,
          m_iHeight;
	String     m_szStreamName;
  String     m_szMimeType;
  String     m_szTypeSpecifc;
  
	public MDPRChunk(RealParser realParser, FourCC fccIdentifier, long lSize)
  {
    super(realParser, fccIdentifier, lSize);
  }

  public String getMimeType() {
    return m_szMimeType;
  }
  
	public void parse(MADataInputStream dataStream) throws IOException,
                                                         ParserException
  {
    // Any version but 0 throws before the rest of the body is read.
    m_iVersion = dataStream.readUnsignedShort();
    if (m_iVersion != 0)
    {
      throw new ParserException("RealMedia MDPRChunk Version " + m_iVersion +
                                "unsupported");
    }
    
    m_iStreamNumber = dataStream.readUnsignedShort();
		
    m_lMaxBitRate = dataStream.readUnsignedInt();
		
    m_lAvgBitRate = dataStream.readUnsignedInt();
		
    m_lMaxPacketSize = dataStream.readUnsignedInt();
		
    m_lAvgPacketSize = dataStream.readUnsignedInt();
		
    m_lStartTime = dataStream.readUnsignedInt();
		
    m_lPreroll = dataStream.readUnsignedInt();
		
    m_lDuration = dataStream.readUnsignedInt();
		
    m_szStreamName = dataStream.readPascalString();
		
    m_szMimeType = dataStream.readPascalString();

    //read the dimensions, if they exist
    if (m_szMimeType.startsWith("video/"))
    {
      // The mark lets reset() return to the start of the type-specific data, so the peek consumes
      // nothing. 20 bytes cover the 4-byte size, the 12 skipped bytes and two 2-byte values.
      dataStream.mark(20);//so we can jump out of this
      long lTypeSpecificSize = dataStream.readUnsignedInt();
      if (lTypeSpecificSize >= 16) // at least 4fccs
      { // all of these are stored from offset 12 to offset 15
        // With a size below 16, or a skip that falls short, width and height stay 0.
        if (dataStream.skipBytes(12L) == 12L)
        {
          // Width and height sit at bytes 16 to 19, counted from the start of the size field.
          m_iWidth = dataStream.readUnsignedShort();
          m_iHeight = dataStream.readUnsignedShort();
        }
      }
      dataStream.reset(); 
    }//if width and height
    
    // Reads the type-specific block from the reset position; the 32 pairs with the 4-byte length,
    // as CONTChunk passes 16 for its 16-bit lengths.
    m_szTypeSpecifc = dataStream.readPascalString(new Short((short)32));
	} // parse

  public void print()
  {
    super.print();
	  
    Print("\t Version:       " + m_iVersion);
    Print("\t Stream Number: " + m_iStreamNumber);
    Print("\t MaxBitRate:    " + m_lMaxBitRate);
    Print("\t AvgBitRate:    " + m_lAvgBitRate);
    Print("\t MaxPacketSize: " + m_lMaxPacketSize);
    Print("\t AvgPacketSize: " + m_lAvgPacketSize);
    Print("\t Start Time:    " + m_lStartTime);
    Print("\t Preroll:       " + m_lPreroll);
    Print("\t Duration:      " + m_lDuration);
    Print("\t Stream Name:   " + m_szStreamName);
    Print("\t Mime Type:     " + m_szMimeType);
    if (m_szMimeType.startsWith("video/"))
    {
      Print("\t Height:     " + m_iHeight);
      Print("\t Width:      " + m_iWidth);
    }
    Print("\t Type Specific: " + m_szTypeSpecifc);
  } // print

  public void saveToAnnotation()
  {
    Annotation ann = m_realParser.getAnnotation();
    if (ann == null) return;

    // The duration is taken as milliseconds, so with timescale 1000 a value of 90000 becomes 90
    // seconds.
    final float timeScale = 1000;
    ann.setAttribute("MEDIA_TIMESCALE", new Float(timeScale) );
    ann.setAttribute("MEDIA_DURATION"
                     , new TimeCodeString(m_lDuration, timeScale) );
    ann.setAttribute("MEDIA_BITRATE",new Long(m_lAvgBitRate) );
    ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iStreamNumber) );
    ann.setAttribute("MEDIA_TITLE", m_szStreamName);
    
    // Same MIME test as parse(), so width and height are saved only when they could have been
    // read.
    if (m_szMimeType.startsWith("video/"))
    {
      ann.setAttribute("VIDEO_SRC_HEIGHT",new Long(m_iHeight));
      ann.setAttribute("VIDEO_SRC_WIDTH",new Long(m_iWidth));
    }
  } // saveToAnnotation
  
	

} // MDPRChunk
