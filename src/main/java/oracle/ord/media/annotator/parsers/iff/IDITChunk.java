package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * IDITChunk - holds the creation time of an AVI file.
 * 
 */
public class IDITChunk extends Chunk
{
    /**
     * Stays null until Parse runs, and DumpToAnnotation writes whatever value it holds at that
     * time.
     */
    Date m_dCreationTime;

    /**
     * IDITChunk- Constructor for the IDITChunk for the AVI file format
     * 
     * @param fccIdent
     *                [in] - The Chunks Identifier
     * @param lSize
     *                [in] - The Chunk's Size
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected IDITChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * DumpToAnnotation - writes the creation time to the parser's Annotation
     */
    public void DumpToAnnotation()
    {
        // Writes to whichever annotation is focused on the parser when the dump runs, which may be
        // a sub-annotation.
        Annotation ann = ms_gParser.getAnnotation();
        ann.setAttribute("MEDIA_CREATION_TIME", m_dCreationTime);
    }

    /**
     * Parse - Parses the current chunk
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected void Parse(MADataInputStream dataInputStream) throws IOException
    {
        // At most 26 bytes hold the date; the rest of the chunk and the pad byte of an odd size
        // are skipped, and the size grows by the pad byte so that it counts all bytes consumed.
        int iDateLength = (int) Math.min(m_lSize, 26);
        m_dCreationTime = dataInputStream.readDate(iDateLength, "EEE MMM dd HH:mm:ss yyyy");
        if (m_lSize % 2 != 0)
            m_lSize++;
        dataInputStream.skipBytes(m_lSize - iDateLength);
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int) m_lSize);
    }

    /**
     * Print - Prints the content of the Chunk and all sub-chunks
     */
    public void Print()
    {
        super.Print();
        Print("Creation Time = " + m_dCreationTime);
    }
}
