/*
 * Skips a chunk's body without reading its contents, less any bytes already read during dispatch,
 * and then consumes the pad byte that follows an odd-sized chunk.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class DefaultChunk extends Chunk {

  String m_szTemp;
  long m_lInitBytesRead;
  
  public DefaultChunk(FourCC fccIdent, long lSize) throws IOException {
    super (fccIdent, lSize);
    m_lInitBytesRead = 0;
  }

  public DefaultChunk(FourCC fccIdent, long lSize, long InitBytesRead) throws IOException {
    super (fccIdent, lSize);
    
    m_lInitBytesRead = InitBytesRead;
  }
  
  //We don't do anything here  
  public void DumpToAnnotation () {}
  
  public long GetInitUnparsedSize () {
    return (m_lSize - m_lInitBytesRead);
  }
  
  public void Parse (MADataInputStream istream) throws IOException {
    boolean  bSizeAdjusted = false;
    
    // An odd size means one pad byte follows the data; for example, size 7 skips 7 bytes and then
    // 1, and m_lSize becomes 8 so that GetSize includes the pad.
    if (m_lSize % 2 != 0)
    {
      Print("Padding size to make it an even number");
      bSizeAdjusted = true;
    }
    
    istream.skipBytes(m_lSize - m_lInitBytesRead);
    
    if (bSizeAdjusted)
    {
      m_lSize++;
      
      try {
        istream.skipBytes(1);  //consume padding character        
      }
      catch (EOFException ee) {
        Print("EOF caught when trying to read the padding byte: EOF ignored.");
      }
    }
  }
}
