package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * dataChunk - skips the chunk's data without interpreting it.
 * 
 */

public class dataChunk extends Chunk
{
    /**
     * dataChunk constructor
     * 
     * @param fccIdent[in] The Chunk's Identifier
     * @param lSize[in] The Chunk's Size
     * @exception IOException Input or output error occurred while processing chunk
     */
    protected dataChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * DumpToAnnotation - dump all the information of the sub-chunks to the
     * parser's annotation
     */
    public void DumpToAnnotation()
    {
        // Nothing interesting for the annotation here
    }

    /**
     * Parse - Parses the current chunk
     * 
     * @param dataInputStream[in/out] The InputStream containing the data needed
     *                to fill in the Chunk
     * @exception IOException Input or output error occurred while processing chunk
     */
    public void Parse(MADataInputStream dataInputStream) throws IOException
    {
        // Do not read anything yet. Just skip the sub-Chunk Size
        // worth of data.

        boolean bPaddingByteNeeded = false;

        // An odd size means a pad byte follows, as in ZSTRChunk.
        if (m_lSize % 2 != 0)
        {
            // An odd sized chunk is followed by a padding byte
            bPaddingByteNeeded = true;
            Print("Padding size to make it an even number");
        }

        // Skip data
        dataInputStream.skipBytes(m_lSize);

        // Skip padding byte
        if (bPaddingByteNeeded)
        {
            // Add one extra byte of padding for the next Chunk to read
            m_lSize += 1;
            try
            {
                dataInputStream.skipBytes(1);
            }
            catch (EOFException e)
            {
                // In this case, do nothing. Just catch.
                Print("EOF caught when trying to read the padding byte: EOF ignored.");
            }
        }
     // update the progress bars current task
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);        

    }
}
