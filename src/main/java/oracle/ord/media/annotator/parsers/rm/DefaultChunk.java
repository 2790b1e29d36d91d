package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * DefaultChunk.java:  
 * skips the body of a chunk that is not otherwise parsed
 */

public class DefaultChunk extends Chunk
{
	public DefaultChunk(RealParser realParser, FourCC fccIdentifier,
                      long lSize)
  {
    super(realParser, fccIdentifier, lSize);
	} // DefaultChunk

  /**
   * Skips an unparsed chunk body, so the stream ends up at the next chunk header.
   */
  public void parse(MADataInputStream dataStream) throws IOException,
                                                         ParserException
  {
    // m_lSize counts the 8 header bytes already consumed, the 4-byte type plus the 4-byte size.
    dataStream.skipBytes(m_lSize-8L);//subtract out type and size
	}

  public void print()
  {
    super.print();
	} // print
 
  public void saveToAnnotation() {}
}
