/*
 * Extends the common-chunk parsing for AIFC: after the parent's fields it reads a compression type
 * and a Pascal-style name, and reports them as the encoding attributes.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class COMMAIFCChunk extends COMMChunk {

  FourCC m_fccCompressionType;
  String m_szCompressionName;
  
  public COMMAIFCChunk(FourCC fccIdent, long lSize) throws IOException {
    super (fccIdent, lSize);
  }

  public void DumpToAnnotation () {
    super.DumpToAnnotation();
    Annotation annotation = ms_gParser.getAnnotation();
    if (annotation == null)
      return;

    // Set after the parent's call, so these values follow its fixed uncompressed values for the
    // same two names.
    annotation.setAttribute("MEDIA_FORMAT_ENCODING", m_szCompressionName);
    String CompressionType = m_fccCompressionType.toString().toUpperCase();
    // A type of NONE, in any letter case, is reported as TWOS, as the plain AIFF common chunk
    // does.
    if(CompressionType.equals("NONE") == true)
      CompressionType = "TWOS";
    annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", CompressionType);
  }
  
  public void Parse (MADataInputStream istream) throws IOException 
  {
      super.Parse(istream);
      m_fccCompressionType = istream.readFourCC();
      m_szCompressionName = istream.readPascalString();
  }
  
  public void Print () {
    super.Print();
    Print(new StringBuffer("\t Compression Type: \t").append(m_fccCompressionType).toString());
    Print(new StringBuffer("\t Compressor Name: \t").append(m_szCompressionName).toString());
  }
}
