package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class INFOListChunk extends ListChunk
{
    /**
     * INFOListChunk - Constructor for the INFOListChunk chunk. For the AVI 
     * file format, all sub-chunks of this list are read as strings.
     *         
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected INFOListChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * ChunkDispatcher - Returns a chunk of output
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected Chunk ChunkDispatcher(FourCC fccIdent, long lSize,
            MADataInputStream dataInputStream) throws IOException
    {
    		// Every entry is read as a string chunk, including unknown identifiers; ZSTRChunk
    		// decides later which ones reach the annotation.
    		return new ZSTRChunk(fccIdent, lSize);
    }

    /**
     * ListDispatcher - Returns a list chunk of output
     * 
     * @param listType
     * @param lSize
     * @return The default chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected Chunk ListDispatcher(FourCC listType, long lSize)
            throws IOException
    {
        // A nested list here gives null, and CreateInstance then fails when it asks for its size.
        return null;
    }
}
