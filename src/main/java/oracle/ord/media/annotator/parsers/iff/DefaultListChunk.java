package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * This class is to be used when you can't identify what kind of list is under
 * the stream. Its sub-chunks are created by the generic AVI dispatchers.
 * 
 */
public class DefaultListChunk extends ListChunk
{
    /**
     * DefaultListChunk - Constructor for the default list chunk for the AVI
     * file format
     * 
     * @param fccIdent
     *                [in] - The Chunk's Identifier
     * @param lSize
     *                [in] - The Chunk's Size
     */
    public DefaultListChunk(FourCC fccIdent, long lSize)
    {
        // The size passed on still includes the four-byte list type; ListChunk subtracts it, so a
        // LIST payload of 100 bytes leaves 96 for the sub-chunks.
        super(fccIdent, lSize);
    }

    /**
     * ChunkDispatcher - Returns a chunk of output
     * 
     * @param fccIdent
     * @param lSize
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @return The default chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected Chunk ChunkDispatcher(FourCC fccIdent, long lSize,
            MADataInputStream dataInputStream) throws IOException
    {
        // The stream is not consulted here; the choice rests only on the identifier and size, and
        // the caller parses the returned chunk afterwards.
        return Chunk.AVIChunkDispatcher(fccIdent, lSize);
    }

    /**
     * DumpToAnnotation - dump all the information of the sub-chunks to the
     * parser's annotation
     */
    public void DumpToAnnotation()
    {
        // Only delegates, so unknown lists still pass their children's information to the
        // annotation.
        super.DumpToAnnotation();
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
        // Nested lists of unknown type are handed to the generic AVI list dispatcher instead of
        // being treated as plain data.
        return Chunk.AVIListDispatcher(listType, lSize);
    }

    /**
     * Parse - Parses the current chunk incorporating sub-chunks
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    public void Parse(MADataInputStream dataInputStream) throws IOException
    {
        // The list's own bytes are consumed by the inherited loop; nothing extra is read here.
        super.Parse(dataInputStream);
    }

    /**
     * Print - Prints the content of the Chunk and all sub-chunks
     */
    public void Print()
    {
        super.Print();
    }
}
