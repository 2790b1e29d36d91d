/*
 * Abstract base for RealMedia chunks that holds the owning RealParser, the chunk's FourCC
 * identifier and size, and the status reporter that Print writes to at level 2. Each subclass
 * supplies parse(), which reads the chunk body from the stream, and saveToAnnotation(), which
 * copies parsed values into the parser's annotation.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public abstract class Chunk {

  protected RealParser        m_realParser;
	/**
	 * DefaultChunk skips m_lSize minus 8 bytes, so this size includes the 8-byte type and size
	 * header.
	 */
	protected long              m_lSize;
	protected FourCC            m_fccIdentifier;
  protected Status            m_sStatus;
  
	/**
	 * Read by subclasses as the first body field; those that read it reject any value but 0.
	 */
	protected int  m_iVersion;
  
  public Chunk(RealParser realParser, FourCC fccIdentifier, long lSize) {
    m_realParser = realParser;
    m_lSize = lSize;
    m_fccIdentifier = fccIdentifier;
    m_sStatus = Status.getStatus();

	} // Chunk

  public FourCC GetIdent() {
	  return(m_fccIdentifier);
	} // GetIdent

  public long GetSize() {
	  return(m_lSize);
	} // GetSize

  protected void Print(String s) {
    m_sStatus.Report((short) 2, s);
	} //Print
	
  abstract public void parse(MADataInputStream dataStream)
    throws IOException, ParserException;
  
  public void print() {
		Print("Chunk with Identifier '" + m_fccIdentifier +
          "' and Size "+ m_lSize);
  } // print
  
  abstract public void saveToAnnotation();

	
} // abstract Chunk
