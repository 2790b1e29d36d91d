package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * ListChunk - A Chunk of type LIST. It will go deeper in the structure of the
 * file being read looking for all Chunks. On it's own (the list chunk), doesn't
 * do anything.
 * 
 */

public abstract class ListChunk extends Chunk
{
    /**
     * Children are kept in file order, and dumping and printing follow that order.
     */
    Vector m_vctChildren = new Vector();

    /**
     * ListChunk - Constructor for the abstract ListChunk class
     * 
     * @param fccIdent
     *                [in] - The Chunk's Identifier
     * @param lSize
     *                [in] - The Chunk's Size
     */
    protected ListChunk(FourCC fccIdent, long lSize)
    {
        // The ListType is counted as part of the size and not as
        // part of the header
        super(fccIdent, lSize - 4);
    }

    /**
     * ChunkDispatcher - Returns a Chunk of type maintaining other sub-chunks
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @param fccIdent
     * @param lSize
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected abstract Chunk ChunkDispatcher(FourCC fccIdent, long lSize,
            MADataInputStream dataInputStream) throws IOException;

    /**
     * CreateInstance - Looks for the next sub-chunk and "parses" it.
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @return A reference to the Chunk tentatively parsed
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    public Chunk CreateInstance(MADataInputStream dataInputStream)
            throws IOException
    {
        Chunk chkInstance = null;

        // Read the identifier
        FourCC fccFirst = dataInputStream.readFourCC();
        // Read with the byte order the parser set from the file header.
        long lSize = dataInputStream.readUnsignedInt();
        Status.Trace("ListChunk.CreateInstance", "fccFirst = " + fccFirst
                + ", lSize = " + lSize);

        // If this is a list of this list (using same type) then we should
        // consume the next four bytes for the type
        if (fccFirst.equals(0x4C495354))
        {
            FourCC fccListType = dataInputStream.readFourCC();
            // The raw size still includes the list type, which was just read; ListChunk's
            // constructor takes those 4 bytes off.
            chkInstance = ListDispatcher(fccListType, lSize);
        }
        else
            chkInstance = ChunkDispatcher(fccFirst, lSize, dataInputStream);

        // Call it's (protected) Parse()
        dataInputStream.startBlock(chkInstance.GetSize());
        // The parse runs inside a block the length of the chunk's size, and endBlock is given the
        // identifier once the parse is done.
        chkInstance.Parse(dataInputStream);
        dataInputStream.endBlock(chkInstance.GetIdent());
        return chkInstance;
    }

    /**
     * DumpToAnnotation - dump all the information of the sub-chunks to the
     * parser's annotation
     */
    public void DumpToAnnotation()
    {
        Chunk chkChild;
        Enumeration vEnum = m_vctChildren.elements();
        while (vEnum.hasMoreElements())
        {
            chkChild = (Chunk) vEnum.nextElement();
            // Null children are skipped.
            if (chkChild == null)
                continue;
            chkChild.DumpToAnnotation();
        }
    }

    /**
     * GetHeaderSize - the size of the list header
     * 
     * @return The size of the header
     */
    public long GetHeaderSize()
    {
        // Just the Identifier + The size Item + the listType
        return 12; // 4 byte Ident + 4 byte Size + list type
    }

    /**
     * ListDispatcher - return the list chunk followed by the MADataInputStream
     * 
     * @param listType
     * @param lSize
     * @return The list chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected abstract Chunk ListDispatcher(FourCC listType, long lSize)
            throws IOException;

    /**
     * Parse - parse the current chunk with the given MADataInputStream
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
    protected void Parse(MADataInputStream dataInputStream) throws IOException
    {
        Chunk chkCurrent;
        // Counts down by each child's payload plus header; a child whose padding byte was read
        // adds it to its own size.
        long lSizeLeft = this.m_lSize;

        while (lSizeLeft > 0)
        {
            chkCurrent = CreateInstance(dataInputStream);
            if (dataInputStream == null){
            	m_sStatus.ReportError((short) 1, new IOException("DataInputStream is null"));
            	break;
            }
            // For example, a ZSTR child of 5 bytes becomes 6 after padding and, with its 8-byte
            // header, takes 14 from the count.
            lSizeLeft -= chkCurrent.GetSize() + chkCurrent.GetHeaderSize();
            Status.Trace("ListChunk.Parse", "lSizeLeft = " + lSizeLeft);
            m_vctChildren.addElement(chkCurrent);
            // Avoiding trying to read all data when we reach at
            // least 8 bytes
            if (lSizeLeft >= 8) continue;
            // A tail of 1 to 7 bytes is skipped so the stream ends at the list end; a negative
            // remainder skips nothing.
            if (lSizeLeft>0)
                // Skip the remaining bytes, too few for another chunk
        		dataInputStream.skipBytes(lSizeLeft);
            break;
        }
        // update the progress bars current task
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int)GetHeaderSize());
   }

    /**
     * Print - Prints several information about the list chunk to the stdout
     * screen
     */
    public void Print()
    {
        Print("Chunk List with Identifier '" + m_fccIdentifier + "' and Size "
                + m_lSize);
        Enumeration vEnum = m_vctChildren.elements();
        while (vEnum.hasMoreElements())
            ((Chunk) vEnum.nextElement()).Print();
    }
}
