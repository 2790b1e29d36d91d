package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strfChunk extends Chunk
{

    /**
     * strfChunk - Constructor of strfChunk
     * 
     * @param fccIdent
     *                [in] - The Chunk's Identifier
     * @param lSize
     *                [in] - The Chunk's Size
     */
    protected strfChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);

    }

    /**
     * DumpToAnnotation - restores the previously focused annotation
     */
    public void DumpToAnnotation()
    {
    	// Closes the stream annotation a stream header opened, so later chunks fill the parent
    	// again.
    	RestoreAnn();
    }


	
    /**
     * Parse - Parses the current chunk and throws away the data
     * 
     * @param dataInputStream
     *                [in/out] The InputStream containing the data needed to fill
     *                in the Chunk
     * @exception IOException
     *                    Input or output error occurred while processing chunk
     */
	public void Parse(MADataInputStream dataInputStream) throws IOException
    {
	    // The format data is skipped as a whole, including any odd tail.
	    dataInputStream.skipBytes(m_lSize);
        // update the progress bars current task
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);        
	}

}
