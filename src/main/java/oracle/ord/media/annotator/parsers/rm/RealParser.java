/*
 * Reads a RealMedia file from the shared media resource, checks its leading FourCC and version,
 * then reads the stated number of header chunks, picking a chunk class for each by its FourCC and
 * letting it parse its own bytes. The chunks are kept in file order, and saveToAnnotation writes
 * them into the current annotation. For media-properties chunks with a video or audio MIME type, a
 * sub-annotation is pushed first and popped afterwards. parse must run before the focus methods,
 * because it creates the stack they use.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;

public class RealParser extends Parser
{
  /**
   * The specifier (never assigned by parse)
   */
  private FourCC m_fccSpecifier;

  /**
   * All the top level chunks
   */
  private Vector m_vctChunks = new Vector();

  /**
   * Holds the annotations displaced by FocusNewSubAnn so RestoreAnn can hand focus back; parse
   * replaces it with a fresh stack on each run.
   */
  private Stack m_annStack;

  public RealParser ()
  {

    super();
  }

  public void FocusNewAudAnn ()
  {
    FocusNewSubAnn("AudioAnn");
  }

  /**
   * Pushes the current annotation, creates the named sub-annotation through the factory, attaches
   * it beneath the current one and makes it current; a factory failure is reported through the
   * status object rather than thrown.
   */
  private void FocusNewSubAnn (String sAnnClass)
  {
    m_annStack.push(m_annInst);
    Annotation annSub = null;
    try
    {
      annSub = m_annFactory.createAnnotationByName(sAnnClass);
    }
    catch (AnnotationFactoryException ex)
    {
      m_sStatus.ReportError((short) 0, ex);
    }
    m_annInst.addSubAnnotation(annSub);
    m_annInst = annSub;
  }

  public void FocusNewTxtAnn ()
  {
    FocusNewSubAnn("TextAnn");
    // Text sub-annotations also get a plain-text MIME type, set on the new annotation now in
    // focus.
    m_annInst.setAttribute ("MEDIA_SOURCE_MIME_TYPE", "text/plain" );
  }

  public void FocusNewVidAnn ()
  {
    FocusNewSubAnn("VideoAnn");
  }

  public FourCC GetSpec ()
  {
    return m_fccSpecifier;
  }

  /**
   * On an empty stack focus stays where it is, so calling this after a chunk that opened no
   * sub-annotation leaves the top-level annotation current.
   */
  public void RestoreAnn ()
  {
    if (!m_annStack.empty())
    {
      m_annInst = ((Annotation)m_annStack.pop());
    }
  }

  public void extractSamples() throws ParserException
  {
    m_sStatus.Report((short) 0, "RealParser does not support any sample extraction.");
    m_annTaskMan.done();
  }

  public void parse() throws ParserException
  {
    m_annStack = new Stack();
    FourCC fccSpecifier = null;
    FourCC fccType = null;
    //
    // Try to read the RealMedia specifier
    //
    try
    {
      fccSpecifier = m_madisResource.readFourCC();
    }
    catch (IOException exIO)
    {
      throw new ParserException("Failed reading RM Specifier");
    }
    //
    // See if it is a valid header
    //
    if (!fccSpecifier.equals(0x2E524D46  /* '.RMF' */) &&
        !fccSpecifier.equals(0x2E7261FD  /* '.raý' */)  )
    {
      throw new ParserException("Not a valid Real file");
    }
    long ulHeadSize = 0;
    int iVersion = 0;
    //
    // First, read the head_size and version
    //
    try
    {
      // Both values are read as unsigned, so a 32-bit size above 2^31 still comes back positive in
      // the long.
      ulHeadSize = m_madisResource.readUnsignedInt  (); // HEAD_SIZE
      iVersion = m_madisResource.readUnsignedShort(); // VERSION
    }
    catch (IOException exIO)
    {
      throw new ParserException("Failed reading File Header");
    }
    //
    // Only versions 0 and 1 are supported
    //
    long ulNumHeaders = 0;
    if (iVersion==0 || iVersion==1)
    {
      //
      // Skip 4 bytes, then read the number of headers
      //
      try
      {
        // Four bytes sit between the version and the header count and are passed over unread.
        m_madisResource.skipBytes(4);
        ulNumHeaders = m_madisResource.readUnsignedInt();
      }
      catch (IOException exIO)
      {
        throw new ParserException("Failed reading number of headers");
      }
    }
    else
    {
      throw new ParserException("RealMedia Version " + iVersion + "unsupported");
    }
    // Progress is counted as one unit per header chunk, advanced once per loop pass below.
    m_annTaskMan.setTask(0, (int)ulNumHeaders);
    m_annTaskMan.setTaskCurrent(0, "Parsing Real Media File");
    int iCurrentTask = 0;
    //
    // Now that we know the structure of the rest of the
    // file, lets parse the chunks
    //
    long ulChunksLeft = ulNumHeaders;
    long ulChunkSize = 0;
    Chunk chkCurrentChunk = null;
    // The post-decrement makes the loop run exactly ulNumHeaders times; for 3 the tests see 3, 2
    // and 1 as true, then 0 stops it.
    while (ulChunksLeft-- > 0)
    {
      //
      // Read the chunk header information
      //
      // First, the FourCC
      try
      {
        fccType = m_madisResource.readFourCC();
        ulChunkSize = m_madisResource.readUnsignedInt();
      }
      catch (IOException exIO)
      {
        throw new ParserException("Failed reading header FourCC");
      }
      //
      // Decide what to do with it...
      //
      switch (fccType.intValue())
      {
        //
        // File Properties Chunk
        //
        case 0x50524F50:  // 'PROP'

          chkCurrentChunk = new PROPChunk(this, fccType, ulChunkSize);

          break;
        //
        // Media properties
        //
        case 0x4D445052:  // 'MDPR'

          chkCurrentChunk = new MDPRChunk(this, fccType, ulChunkSize);

          break;
        //
        // Content description
        //
        case 0x434F4E54:  // 'CONT'

          chkCurrentChunk = new CONTChunk(this, fccType, ulChunkSize);

          break;
        default:
          //
          // For all others, just default to basic stuff
          //
          chkCurrentChunk = new DefaultChunk(this, fccType, ulChunkSize);

          break;
      }
      //
      // Push progress
      //
      m_annTaskMan.setTaskCurrent(++iCurrentTask);
      // Now try to do something with that...
      m_vctChunks.addElement(chkCurrentChunk);
      try
      {
        chkCurrentChunk.parse(m_madisResource);
      }
      catch (IOException e)
      {
        // Only the message of the I/O failure is carried into the ParserException, and the
        // remaining chunks are not read.
        throw new ParserException(e.getMessage());
      }
    }
    // The annotation is filled only after every chunk has been parsed.
    m_annTaskMan.done();
    saveToAnnotation();
    print();
  }

  public void print ()
  {
    // The loop body is empty; each chunk prints itself in the update clause.
    for (Enumeration chunks = m_vctChunks.elements();
         chunks.hasMoreElements();
         ((Chunk)chunks.nextElement()).print());
  }

  public void saveToAnnotation ()
  {
    m_annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT",new String("Real Media File Format"));
    m_annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT_CODE",new String("RMFF"));
    m_annInst.setAttribute ("MEDIA_SOURCE_STREAMABLE", "REAL");

    for (Enumeration chunks = m_vctChunks.elements();
        chunks.hasMoreElements();)
    {
      Chunk c = (Chunk)chunks.nextElement();
      // Only media-properties chunks whose MIME type begins with "video" or "audio" open a
      // sub-annotation; e.g. "audio/x-pn-realaudio" gets an AudioAnn, while other chunks write
      // into the annotation already in focus.
      if( c instanceof MDPRChunk )
      {
        String s = ((MDPRChunk)c).getMimeType();
        if ( s.startsWith( "video" ))
        {
          FocusNewVidAnn();
        }
        else if ( s.startsWith( "audio" ))
        {
          FocusNewAudAnn();
        }
      }
      c.saveToAnnotation();
      // Popping after every chunk returns focus to the top level; for chunks that pushed nothing
      // the stack is empty and this does nothing.
      RestoreAnn();
    }
  }
}
