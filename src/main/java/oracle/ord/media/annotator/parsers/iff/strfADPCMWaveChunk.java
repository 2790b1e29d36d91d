package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * strfADPCMWaveChunk is to be used when you want to parse an IFF file of type strf and ADPCM.
 */
public class strfADPCMWaveChunk extends strfWaveExChunk
{
	int m_usSamplesPerBlock;
	int m_usNumCoeff;
	
	/**
	 * Constructor for the strfADPCMWaveChunk for the AVI file format
	 * 
	 * @param fccIdent[in] - The Chunk's Identifier
	 * @param lSize[in] - The Chunk's Size
	 * @exception IOException
	 *                    Input or output error occurred while processing chunk
	 */
    protected strfADPCMWaveChunk(FourCC fccIdent, long lSize) throws IOException
	{ 
	    super(fccIdent, lSize);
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
	    // The base class reads the shared wave header fields first; the ADPCM fields come after
	    // them.
	    super.Parse(dataInputStream);
	
	    m_usSamplesPerBlock = dataInputStream.readUnsignedShort();
	    m_usNumCoeff = dataInputStream.readUnsignedShort();
	    // Just skip the Array - for the moment
	    dataInputStream.skipBytes(4*m_usNumCoeff);
	    
        // update the progress bars current task
        ms_gParser.getAnnTaskManager().incrTaskCurrent(12);        
	} 
	
	public void Print() 
	{
	    super.Print();
	    Print("\t Samples Per Block: \t" + m_usSamplesPerBlock);
	}
}
