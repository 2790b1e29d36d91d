/*
 * Base for the chunks of AIFF, AIFC, AVI and WAVE files, and the factory that builds them.
 * CreateDataInstance reads a chunk's identifier and size, chooses a subclass by the form type the
 * shared parser reports and then by the identifier, and runs the subclass's Parse between
 * startBlock and endBlock on the stream. The static ms_gParser is shared by every chunk and must
 * be set before any chunk is created, since dispatching and annotation go through it. Subclasses
 * supply Parse and DumpToAnnotation and may lower the count of bytes left to parse.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public abstract class Chunk {

  /**
   * Shared by all chunks and dispatchers; if it is null, CreateDataInstance fails at its first
   * use.
   */
  public static IFFParser ms_gParser;
  protected long          m_lSize;
  protected FourCC        m_fccIdentifier;
  protected Status        m_sStatus;    

  
  protected Chunk (FourCC fccIdent, long lSize) {
    m_lSize = lSize;
    m_fccIdentifier = fccIdent;
    m_sStatus = Status.getStatus();
  }
  
  /**
   * Every AIFC chunk, whatever its identifier, sets the file format attributes again before
   * dispatch; only COMM gets the AIFC-specific class.
   */
  private static Chunk AIFCDispatcher (FourCC fccIdent, long lSize) 
    throws IOException {
    Annotation annotation = ms_gParser.getAnnotation();
    
    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "AIFC File Format");
    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFC");

    switch(fccIdent.intValue())
    {
    case CONST.AIFF_IDENT_COMM: // "COMM"
      return new COMMAIFCChunk (fccIdent, lSize);
    default:
      return AIFFCommonDispatcher (fccIdent, lSize);
    }
  }
  
  //AIFF + AIFC common chunks are dispatched here
  private static Chunk AIFFCommonDispatcher (FourCC fccIdent, long lSize) 
  throws IOException {

  // The four text identifiers map to textChunk; any other identifier gets a DefaultChunk, which
  // skips its body.
  switch(fccIdent.intValue())
  {
    case CONST.AIFF_IDENT_Copyright:  // "(c) "
    case CONST.AIFF_IDENT_ANNO: // "ANNO"
    case CONST.AIFF_IDENT_AUTH: // "AUTH"
    case CONST.AIFF_IDENT_NAME: // "NAME"
      return new textChunk (fccIdent, lSize);
    default:
      return CommonDispatcher(fccIdent, lSize);
  }
  }
  
  /**
   * Mirrors the AIFC dispatcher for plain AIFF, using the uncompressed COMMChunk for COMM.
   */
  private static Chunk AIFFDispatcher (FourCC fccIdent, long lSize) 
    throws IOException {
    Annotation annotation = ms_gParser.getAnnotation();
    
    
    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "AIFF File Format");
    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFF");
    
    switch(fccIdent.intValue())
    {
    case CONST.AIFF_IDENT_COMM: // "COMM"
      return new COMMChunk (fccIdent, lSize);
    default:
      return AIFFCommonDispatcher(fccIdent, lSize);
    }
  }
  
  protected static Chunk AVIChunkDispatcher (FourCC fccIdent, long lSize) 
    throws IOException {

    Status.Trace("Chunk.AVIChunkDispatcher", new StringBuffer("fccIdent = ")
                                                  .append(fccIdent)
                                                  .append(", lSize = ")
                                                  .append(lSize)
                                                  .toString());
    
    // The listed INFO identifiers go to ZSTRChunk; unknown identifiers fall out of the switch to a
    // skipped DefaultChunk.
    switch (fccIdent.intValue())
    {
      case CONST.RIFF_IDENT_IART  : // "IART" FallThrough
      case CONST.RIFF_IDENT_ICMT  : // "ICMT" FallThrough
      case CONST.RIFF_IDENT_ICOP  : // "ICOP" FallThrough
      case CONST.RIFF_IDENT_ICRD  : // "ICRD" FallThrough
      case CONST.RIFF_IDENT_IGNR  : // "IGNR" FallThrough
      case CONST.RIFF_IDENT_IKEY  : // "IKEY" FallThrough
      case CONST.RIFF_IDENT_INAM  : // "INAM" FallThrough
      case CONST.RIFF_IDENT_IPLT  : // "IPLT" FallThrough
      case CONST.RIFF_IDENT_ISFT  : // "ISFT" FallThrough
      case CONST.RIFF_IDENT_ISRC       : return new ZSTRChunk (fccIdent, lSize); // "ISRC"
      case CONST.RIFF_IDENT_IDIT       : return new IDITChunk (fccIdent, lSize); // "IDIT"
      case CONST.RIFF_IDENT_data       : return new dataChunk (fccIdent, lSize); // "data"
     
      default                          : //FallThrough
    }

    return new DefaultChunk (fccIdent, lSize);      
  }
  
  private static Chunk AVIDispatcher (FourCC fccFirst, long lSize, MADataInputStream i) 
    throws IOException 
  {
    Status.Trace("Chunk.AVIDispatcher", new StringBuffer("fccFirst = ")
                                               .append(fccFirst)
                                               .append(", lSize = ")
                                               .append(lSize)
                                               .toString());
    
    
    // For a LIST chunk the next four bytes hold its list type, which are read here so that the
    // list is dispatched by that type rather than by LIST.
    if (fccFirst.equals(CONST.RIFF_IDENT_LIST)) // "LIST"
      return AVIListDispatcher(i.readFourCC(), lSize);
    else
      return AVIChunkDispatcher(fccFirst, lSize);
  }
  
  protected static Chunk AVIListDispatcher (FourCC fccIdent, long lSize) 
    throws IOException 
  {
    Status.Trace("Chunk.AVIListDispatcher", new StringBuffer("fccIdent = ")
                                                  .append(fccIdent)
                                                  .append(", lSize = ")
                                                  .append(lSize)
                                                  .toString());

    switch (fccIdent.intValue())
    {
      case CONST.RIFF_IDENT_hdrl  : return new hdrlListChunk  (fccIdent, lSize); // "hdrl"
      case CONST.RIFF_IDENT_INFO  : return new INFOListChunk  (fccIdent, lSize); // "INFO"
      default                    : //FallThrough
    }    
    
    // Passing 4 makes the unparsed size lSize minus 4, because the list type counted in lSize is
    // already consumed; a list of size 100 leaves 96 bytes to skip.
    return new DefaultChunk (fccIdent, lSize, 4);  //the four bytes of the list type were already read
  }
  
  /**
   * Each CheckSet overload treats zero as absent, so a zero field never creates an attribute.
   */
  protected void CheckSet(Annotation a, String sAttName, float fAttVal)
  {
    if (fAttVal != 0)
      a.setAttribute(sAttName, new Float(fAttVal));
  }
  
  protected void CheckSet(Annotation a, String sAttName, int iAttVal)
  {
    if (iAttVal != 0)
      a.setAttribute(sAttName, new Integer(iAttVal));
  }
  
  protected void CheckSet(Annotation a, String sAttName, long lAttVal)
  {
    if (lAttVal != 0)
    a.setAttribute(sAttName, new Long(lAttVal));
  }
  
  //called by AIFF and AIFC dispatcher methods
  private static Chunk CommonDispatcher (FourCC fccIdent, long lSize) 
    throws IOException
  {
      return new DefaultChunk (fccIdent, lSize);
  }    
  
  public static Chunk CreateDataInstance (MADataInputStream i) throws IOException {
    FourCC fccIdent = i.readFourCC();
    // Identifier then size: the eight header bytes that GetHeaderSize reports are consumed here,
    // before any dispatch.
    long lSize = i.readUnsignedInt();
    Chunk c =null ;
    
    // The form type from the parser, not the chunk's own identifier, picks the dispatcher; with an
    // unknown form every chunk becomes a skipped DefaultChunk.
    int thisCase = ms_gParser.GetSpec().intValue();
    switch(thisCase)
    {
    case CONST.AIFF_SPEC_AIFC: // "AIFC"
        c = AIFCDispatcher(fccIdent, lSize);
        break;
    case CONST.AIFF_SPEC_AIFF: // "AIFF"
    	c = AIFFDispatcher(fccIdent, lSize);
    	break;
    case CONST.RIFF_SPEC_AVI: // "AVI "
    	c = AVIDispatcher(fccIdent, lSize, i);
    	break;
    case CONST.RIFF_SPEC_WAVE: // "WAVE"
    	c = WAVEDispatcher(fccIdent, lSize, i);
    	break;
    default:
    	c = new DefaultChunk(fccIdent, lSize);
    	break;
    }
    	

    //set the size of this chunk in the input stream
    i.startBlock (c.GetInitUnparsedSize());
    
    // Parse runs between startBlock, given the bytes still unread in this chunk, and endBlock,
    // given its identifier; a chunk whose bytes are partly read during dispatch must lower
    // GetInitUnparsedSize to match, as DefaultChunk does.
    c.Parse (i);
    
    i.endBlock (c.GetIdent());
    
    return c;
  }  

  public abstract void DumpToAnnotation();
  
  protected void FocusNewAudAnn ()
  {    
    ms_gParser.FocusNewAudAnn();
  }
  
  protected void FocusNewVidAnn ()
  {
    ms_gParser.FocusNewVidAnn();
  }
  
  /**
   * Four identifier bytes plus four size bytes, as read in CreateDataInstance.
   */
  public long GetHeaderSize () {
    return 8;
  }
  
  public FourCC GetIdent () {
    return m_fccIdentifier;
  }
  
  /**
   * Bytes of the body not yet read when Parse starts; the base counts the whole size, and
   * subclasses override this when dispatch has already read some.
   */
  public long GetInitUnparsedSize () {
    return m_lSize;
  }
  
  public long GetSize () {
    return m_lSize;
  }
  
  protected abstract void Parse (MADataInputStream i) throws IOException;
  
  public void Print () {
    Print(new StringBuffer("Chunk with Identifier '").append(m_fccIdentifier)
            .append("' and Size ").append(m_lSize).toString());
  }

  protected void Print (String szMessage)
  {  
      // Reports at level 2 through the status object taken at construction.
      this.m_sStatus.Report((short) 2, szMessage);
  }
  
  //called by RIFF
  private static Chunk RIFFCommonDispatcher (FourCC fccIdent, long lSize) 
    throws IOException
  {
    return new DefaultChunk (fccIdent, lSize);
  }
  
  protected void RestoreAnn ()
  {
    ms_gParser.RestoreAnn();
  }
  
  private static Chunk WAVEChunkDispatcher (FourCC fccIdent, long lSize, 
                                            MADataInputStream i) 
    throws IOException
  {
    
    
    switch (fccIdent.intValue())
    {
      case  CONST.RIFF_IDENT_fmt : // "fmt "
      {
        int nFormatTag;
        Annotation annotation = ms_gParser.getAnnotation();
        annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "Wave File Format");
        annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "WAVE");
        // The format tag is peeked with mark and reset so the chosen chunk's Parse still reads the
        // fmt body from its first byte.
        i.mark(2);
        nFormatTag = i.readUnsignedShort();
        i.reset();
        // ADPCM and PCM tags get their own classes; any other tag leaves the inner switch and
        // reaches the general strfWaveChunk below.
        switch (nFormatTag)
        {
          case CONST.WAVE_FORMAT_ADPCM : return new strfADPCMWaveChunk(fccIdent, lSize); // ADPCM
          case CONST.WAVE_FORMAT_PCM : return new strfPCMWaveChunk (fccIdent, lSize);  // PCM
          default                           : 
        }
        
      }
      return new strfWaveChunk (fccIdent, lSize);
        
      // Chunks other than fmt are skipped by a DefaultChunk, and the WAVE format attributes are
      // set only when fmt is seen.
      default                         : return RIFFCommonDispatcher(fccIdent, lSize);
    }
  }

  private static Chunk WAVEDispatcher (FourCC fccFirst, long lSize, MADataInputStream i) 
    throws IOException 
  {
    // As in AVIDispatcher, a LIST chunk is dispatched by the list type read from the stream.
    if (fccFirst.equals(CONST.RIFF_IDENT_LIST)) // "LIST"
      return WAVEListDispatcher(i.readFourCC(), lSize);
    else
      return WAVEChunkDispatcher(fccFirst, lSize, i);
  }
  
  protected static Chunk WAVEListDispatcher (FourCC fccIdent, long lSize) 
    throws IOException 
  {
    Status.Trace("Chunk.WAVEListDispatcher", new StringBuffer("fccIdent = ")
                                                  .append(fccIdent)
                                                  .append(", lSize = ")
                                                  .append(lSize)
                                                  .toString());

    switch (fccIdent.intValue())
    {
      // Only INFO lists are parsed; other lists are skipped, with the list-type bytes already
      // counted.
      case CONST.RIFF_IDENT_INFO  : return new INFOListChunk  (fccIdent, lSize); // "INFO"
      default                    : return new DefaultChunk (fccIdent, lSize, 4);  //the four bytes of the list type were already read
    }    

  }
}
