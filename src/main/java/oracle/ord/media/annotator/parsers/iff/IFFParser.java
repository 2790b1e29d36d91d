package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * IFFParser - A RiffParser with a main Chunk inside (i.e. a parsing object for
 * an Microsoft AVI document)
 * 
 */

public class IFFParser extends Parser
{
    private FourCC m_fccSpecifier;

    private Vector m_vctChunks;


    /**
     * Reset at the start of each parse, so track ids run 0, 1, 2 in the order sub-annotations are
     * focused.
     */
    private int m_iTrackCounter = 0;

    /**
     * Created anew in parse(); the FocusNew methods and RestoreAnn rely on it not being null, so
     * they only work during a parse.
     */
    private Stack m_annStack;

    /**
     * IFFParser - Constructor
     * 
     */
    public IFFParser()
    {
        m_vctChunks = new Vector();
    }

    /**
     * FocusNewAudAnn - Creates a new sub-Annotation of type AudioAnn, focuses
     * on it and stores the currently focused Annotation in a private stack.
     */
    public void FocusNewAudAnn()
    {
        focusNewSubAnn("AudioAnn");
    }

    /**
     * FocusNewTxtAnn - Creates a new sub-Annotation of type TextAnn, focuses on
     * it and stores the currently focused Annotation in a private stack.
     */
    public void FocusNewTxtAnn()
    {
        focusNewSubAnn("TextAnn");
        // The attribute lands on the new text annotation, because focusNewSubAnn has already moved
        // m_annInst to it.
        m_annInst.setAttribute("MEDIA_SOURCE_MIME_TYPE", "text/plain");
    }

    /**
     * FocusNewVidAnn - Creates a new sub-Annotation of type VideoAnn, focuses
     * on it and stores the currently focused Annotation in a private stack.
     */
    public void FocusNewVidAnn()
    {
        focusNewSubAnn("VideoAnn");
    }

    /**
     * GetSpec() - Gets the format specific 4cc which identifies the format of
     * the data in the data stream.
     * 
     * @return 4cc identifier
     */
    public FourCC GetSpec()
    {
        return m_fccSpecifier;
    }

    /**
     * Print - Prints the content of the Chunk and all sub-chunks
     * 
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    public void Print() throws IOException
    {
        Enumeration vEnum = m_vctChunks.elements();
        // We run through all sub-Chunks and let them do their Print() on their
        // own
        while (vEnum.hasMoreElements())
            ((Chunk) vEnum.nextElement()).Print();
    }

    /**
     * RestoreAnn- "De-selects" the currently focused Annotation, focuses on the
     * parent Ann, of the one being "de-selected".
     */
    public void RestoreAnn()
    {
        // An empty stack leaves the focus where it is, so extra restores stop at the top
        // annotation.
        if (!m_annStack.empty())
            m_annInst = (Annotation) m_annStack.pop();
    }

    /*
     * extractSamples - extract samples from the media cannot be implemented
     */
    public void extractSamples() throws ParserException
    {
        m_sStatus.Report((short) 0, "IFFParser does not support any sample extraction.");
        m_annTaskMan.done();
    }

    /**
     * focusNewSubAnn - Generalizes the FocusNew<Type>Ann() functions.
     * 
     * @param szType
     *                [in] - The name of the annotation to be focused on
     */
    private void focusNewSubAnn(String szType)
    {
        // Remember the currently focused annotation
        m_annStack.push(m_annInst);
        Annotation ann_new = null;
        try
        {
            ann_new = m_annFactory.createAnnotationByName(szType);
        }
        catch (AnnotationFactoryException afe)
        {
            m_sStatus.ReportError((short) 0, afe);
            m_annInst = new Annotation();
            return;
        }
        // When creation fails, the error is reported and the stream's values go to a detached
        // annotation; RestoreAnn returns to the current one.
        m_annInst.addSubAnnotation(ann_new);
        // Post-increment: the first track gets 0 and the counter then becomes 1.
        ann_new.setAttribute("MEDIA_TRACK_ID",
                new Integer(m_iTrackCounter++));
        m_annInst = ann_new;
    }

    /**
     * parse - Reads the IFF header (RIFF or FORM), parses all chunks and
     * stores their information in the annotation.
     * 
     * @throws ParserException
     */
    public void parse() throws ParserException
    {
        m_iTrackCounter = 0;
        m_vctChunks.removeAllElements();
        // Chunks find the parser through this static field, so only one IFF parse can run at a
        // time.
        Chunk.ms_gParser = this;
        m_annStack = new Stack();

        // Determine the Chunk Identifier
        FourCC fccIdentifier = null;
        long lSize = 0;
        try
        {
            fccIdentifier = m_madisResource.readFourCC();
        }
        catch (IOException e)
        {
            throw new ParserException("Failed reading IFF Specifier");
        }
        // "RIFF" (little endian) or "FORM" (big endian)
        if (!(fccIdentifier.equals(0x52494646) || fccIdentifier
                .equals(0x464F524D)))
            throw new ParserException("Not a valid IFF file");
        // Byte order follows the header: RIFF files are read little endian, FORM files big endian,
        // and every later read depends on this.
        m_madisResource.setLittleEndian(fccIdentifier
                .equals(0x52494646));
        // Determine the Chunk Size
        try
        {
            lSize = m_madisResource.readUnsignedInt();
        }
        catch (IOException e)
        {
            throw new ParserException("Failed reading size");
        }
        // The stored size does not count the 4-byte identifier or the 4-byte size field; 8 is
        // added back, so a size of 1000 gives 1008.
        m_annInst.setAttribute("MEDIA_SIZE",
                new Long(lSize + 8));
        try
        {
            // Chunks are all read first, then dumped, then printed, so the annotation is filled
            // only from fully parsed chunks.
            parse(m_madisResource.readFourCC(), lSize);
            saveToAnnotation();
            Print();
        }
        catch (IOException e)
        {
            m_sStatus.ReportError((short) 1, e);
        }
    }

    /**
     * Parse - Parses the IFF file from the data input stream.
     * 
     * It uses the DataInputStream passed
     * 
     * @param fccSpec
     * @param lSize
     * @exception ParserException
     *                    The format is not supported or a chunk could not be
     *                    read
     */
    private void parse(FourCC fccSpec, long lSize) throws ParserException
    {
        // Set the specifier type
        m_fccSpecifier = fccSpec;

        // "AIFF", "AIFC", "AVI " or "WAVE"
        if (!(fccSpec.equals(0x41494646)
                || fccSpec.equals(0x41494643)
                || fccSpec.equals(0x41564920) 
                || fccSpec.equals(0x57415645)))
            throw new ParserException("Not a valid EA IFF 85 File ");

        // Reduce the size by the format specifier
        long lSizeLeft = lSize;
        // The 4-byte format type read just before counts inside lSize but is not a chunk.
        lSizeLeft -= 4;

        Chunk chk = null;

        // The int cast means sizes above Integer.MAX_VALUE become negative task ends.
        m_annTaskMan.setTask(0, (int) lSize);
        m_annTaskMan.setTaskCurrent(0, "Parsing RIFF File...");
        // Fewer than 8 bytes cannot hold another chunk header, so any tail that short is left
        // unread.
        while (lSizeLeft >= 8)
        {
            try
            {
                chk = Chunk.CreateDataInstance(m_madisResource);
                m_vctChunks.addElement(chk);
                lSizeLeft -= (chk.GetSize() + chk.GetHeaderSize());
            }
            catch (IOException e)
            {
                m_sStatus.ReportError((short) 1, e);
                throw new ParserException("Can't create data instance");
            }
        }
        // Sets the task to finished even when padding bytes stopped the loop early.
        m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
        m_annTaskMan.done();
        return;
    }

    /**
     * saveToAnnotation - lets every chunk write its information to the
     * parser's Annotation
     * 
     */
    public void saveToAnnotation()
    {
        Chunk chk;
        Enumeration vEnum = m_vctChunks.elements();
        // We run through all sub-Chunks at let them do their
        // DumpToAnnotation() on their own
        while (vEnum.hasMoreElements())
        {
            chk = (Chunk) vEnum.nextElement();
            chk.DumpToAnnotation();
        }
        return;
    }
}
