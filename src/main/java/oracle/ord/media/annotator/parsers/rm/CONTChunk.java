package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class CONTChunk extends Chunk
{

	String     m_szTitle;
	String     m_szAuthor;
  String     m_szCopyright;
  String     m_szComment;
  
	public CONTChunk(RealParser realParser, FourCC fccIdentifier, long lSize)
  {
    super(realParser, fccIdentifier, lSize);
  }

	public void parse(MADataInputStream dataStream) throws IOException,
                                                         ParserException
  {
    // Only version 0 is understood. Any other version stops parsing.
    m_iVersion = dataStream.readUnsignedShort();
    if (m_iVersion != 0)
    {
      throw new ParserException("RealMedia CONTChunk Version " + m_iVersion +
                                "unsupported");
    }
    
    Short MAXSTRINGLEN = new Short((short)16);
    
		// get the 16 bit length for the 1st string, and read it 
    m_szTitle = dataStream.readPascalString(MAXSTRINGLEN);
    
		// get the 16 bit length for the 2nd string, and read it 
    m_szAuthor = dataStream.readPascalString(MAXSTRINGLEN);

		// get the 16 bit length for the 3rd string, and read it 
    m_szCopyright = dataStream.readPascalString(MAXSTRINGLEN);

		// get the 16 bit length for the 4th string, and read it 
    m_szComment = dataStream.readPascalString(MAXSTRINGLEN);
    
    
	} // parse

  public void print()
  {
    super.print();
    Print("\t Title:     " + m_szTitle);
    Print("\t Author:    " + m_szAuthor);
    Print("\t Copyright: " + m_szCopyright);
    Print("\t Comment:   " + m_szComment);
  } // print

  public void saveToAnnotation()
  {
    saveToAnnotation("MEDIA_TITLE", m_szTitle);
    saveToAnnotation("MEDIA_CREDITS", m_szAuthor);
    saveToAnnotation("MEDIA_COPYRIGHT", m_szCopyright);
    saveToAnnotation("MEDIA_USER_DATA", m_szComment);
	} // saveToAnnotation
  
  /**
   * Skips blank values, so empty fields add no attribute. A null value throws
   * NullPointerException.
   */
  private void saveToAnnotation(String key, String value) {
    Annotation ann = m_realParser.getAnnotation();
    if (ann == null) return;
    if (value.trim().length() != 0) {
      ann.setAttribute(key, value);
    }
  }

} // CONTChunk
