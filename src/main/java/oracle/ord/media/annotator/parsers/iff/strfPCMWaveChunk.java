package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * strfPCMWaveChunk is used for parsing an IFF file of type strf and a PCM
 * Wave Chunk.
 */
public class strfPCMWaveChunk extends strfWaveChunk
{   
    int m_wBitsPerSample;
	
	/**
	 * Constructor for the strfPCMWaveChunk for the AVI file format
	 * 
	 * @param fccIdent[in] - The Chunk's Identifier
	 * @param lSize[in] - The Chunk's Size
	 * @exception IOException
	 *                    Input or output error occurred while processing chunk
	 */
	protected strfPCMWaveChunk(FourCC fccIdent, long lSize) throws IOException
	{
	    super(fccIdent, lSize);
	}

	/**
	 * DumpToAnnotation - dump all the information of the sub-chunks to the
	 * parser's annotation
	 */	
	public void DumpToAnnotation()
	{
	    // The parent runs first, and its restore of focus, if any, decides which annotation gets
	    // the bits value.
	    super.DumpToAnnotation();
        
	    // Get the Annotation object reference.
        Annotation ann = ms_gParser.getAnnotation();
	    ann.setAttribute("AUDIO_BITS_PER_SAMPLE", 
            new Integer(m_wBitsPerSample));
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
	public void Parse(MADataInputStream dataInputStream) throws IOException
	{
	    super.Parse(dataInputStream);
	    
	    // The two bytes that follow the fields the parent class reads.
	    m_wBitsPerSample = dataInputStream.readUnsignedShort();
	    
        // update the progress bars current task
        ms_gParser.getAnnTaskManager().incrTaskCurrent(2);        
	    
	} 
	
	/**
	 * Print - Prints several information about the strfPCMWaveChunk to the
	 * stdout screen
	 */
	public void Print()
	{
        super.Print();
        Print("\t Bits Per Sample: \t" + m_wBitsPerSample);
	}
}
