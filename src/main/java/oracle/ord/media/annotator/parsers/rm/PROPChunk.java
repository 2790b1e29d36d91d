/*
 * Reads the RealMedia file-properties chunk. After a version check it reads, in fixed order, nine
 * unsigned 32-bit values (bit rates, packet sizes, packet count, duration, preroll, index and data
 * offsets) and two 16-bit values (stream count and flags). print() reports every field.
 * saveToAnnotation() keeps only the duration, on a 1000 timescale, and the average bit rate, and
 * writes them to the RealParser's annotation when there is one.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class PROPChunk extends Chunk
{
  long      m_lMaxBitRate,
            m_lAvgBitRate,
            m_lMaxPacketSize,
            m_lAvgPacketSize,
            m_lNumPackets,
            m_lDuration,
            m_lPreroll,
            m_lIndexOffset,
            m_lDataOffset;
  
  int       m_iNumStreams,
            m_iFlags;

	public PROPChunk(RealParser realParser, FourCC fccIdentifier, long lSize)
  {
    super(realParser, fccIdentifier, lSize);
  }

	public void parse(MADataInputStream dataStream) throws IOException,
                                                         ParserException
  {
    m_iVersion = dataStream.readUnsignedShort();
    // A version other than 0 throws before any field is read, leaving them all at 0.
    if (m_iVersion != 0)
    {
      throw new ParserException("RealMedia PROPChunk Version " + m_iVersion +
                                "unsupported");
    }
    
		// The order follows the chunk layout; reading one field out of place shifts every later
		// value.
		m_lMaxBitRate = dataStream.readUnsignedInt();
		
		m_lAvgBitRate = dataStream.readUnsignedInt();
		
		m_lMaxPacketSize = dataStream.readUnsignedInt();
		
		m_lAvgPacketSize = dataStream.readUnsignedInt();
		
		m_lNumPackets = dataStream.readUnsignedInt();
		
		m_lDuration = dataStream.readUnsignedInt();
		
		m_lPreroll = dataStream.readUnsignedInt();
		
		m_lIndexOffset = dataStream.readUnsignedInt();
		
		m_lDataOffset = dataStream.readUnsignedInt();
		
		// The last two fields are 16-bit and are read as unsigned shorts into ints.
		m_iNumStreams = dataStream.readUnsignedShort();
		
		m_iFlags = dataStream.readUnsignedShort();
	} // parse

  public void print()
  {
    super.print();
	  
    Print("\t Version:       " + m_iVersion);
    Print("\t MaxBitRate:    " + m_lMaxBitRate);
    Print("\t AvgBitRate:    " + m_lAvgBitRate);
    Print("\t MaxPacketSize: " + m_lMaxPacketSize);
    Print("\t AvgPacketSize: " + m_lAvgPacketSize);
    Print("\t NumPackets:    " + m_lNumPackets);
    Print("\t Duration:      " + m_lDuration);
    Print("\t Preroll:       " + m_lPreroll);
    Print("\t IndexOffset:   " + m_lIndexOffset);
    Print("\t DataOffset:    " + m_lDataOffset);
    Print("\t NumStreams:    " + m_iNumStreams);
    Print("\t Flags:         " + m_iFlags);
  } // print

  public void saveToAnnotation()
  {
    Annotation ann = m_realParser.getAnnotation();
    // Without an annotation nothing is saved; the parsed fields are unaffected.
    if (ann == null) return;

    // The duration is treated as milliseconds, so 45000 with timescale 1000 becomes a 45-second
    // TimeCodeString.
    final float timeScale = 1000;
    ann.setAttribute("MEDIA_TIMESCALE", new Float(timeScale) );
    ann.setAttribute("MEDIA_DURATION"
                     , new TimeCodeString(m_lDuration, timeScale) );
    ann.setAttribute("MEDIA_BITRATE",new Long(m_lAvgBitRate) );
  } // saveToAnnotation

} // PROPChunk
