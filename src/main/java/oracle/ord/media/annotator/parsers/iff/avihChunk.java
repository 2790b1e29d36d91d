package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class avihChunk extends Chunk
{
	long m_uiMicroSecPerFrame;
	long m_uiMaxBytesPerSec;
	long m_uiPaddingGran;
	int m_iFlags;
	long m_uiTotalFrames;
	long m_uiInitialFrames;
	long m_uiNumStreams;
	long m_uiSuggestedBufferSize;
	long m_uiWidth;
	long m_uiHeight;
	
	// Used Flags
	private static final int AVIF_HASINDEX    = 0x00000010;
	private static final int AVIF_MUSTUSEINDEX= 0x00000020;
	private static final int AVIF_ISINTERLEAVED      = 0x00000100;
	private static final int AVIF_TRUSTCKTYPE    = 0x00000800; // Use CKType to find key frames?
	private static final int AVIF_WASCAPTUREFILE  = 0x00010000;
	private static final int AVIF_COPYRIGHTED  = 0x00020000;

	
    /**
     * avihChunk - Constructor for the avihChunk for the AVI file format
     * 
     * @param fccIdent
     *                [in] - The Chunk's Identifier
     * @param lSize
     *                [in] - The Chunk's Size
     */
    protected avihChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * DumpToAnnotation - dump all the information of the sub-chunks to the
     * parser's annotation
     */
    public void DumpToAnnotation()
    {
    	// Microseconds per second: with this timescale the duration can be given directly in
    	// microseconds.
    	float m_fRate = 1000000f;
    	long l;

        Annotation pAnn = ms_gParser.getAnnotation();
        if (pAnn == null) return;

        // we need to put the BITRATE to the ANNOTATION
        if (m_uiMaxBytesPerSec != 0)
            pAnn.setAttribute("MEDIA_BITRATE", new Long(m_uiMaxBytesPerSec * 8));
        pAnn.setAttribute("MEDIA_TIMESCALE",new Float(m_fRate));
        // For example, 40000 microseconds per frame times 250 frames gives 10000000, that is 10
        // seconds.
        l = m_uiMicroSecPerFrame*m_uiTotalFrames;
        pAnn.setAttribute("MEDIA_DURATION", new TimeCodeString(l, m_fRate));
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
		m_uiMicroSecPerFrame =dataInputStream.readUnsignedInt();
		m_uiMaxBytesPerSec = dataInputStream.readUnsignedInt();
		m_uiPaddingGran = dataInputStream.readUnsignedInt();
		// The flags word is read as a FourCC to get its raw 32-bit value.
		m_iFlags = dataInputStream.readFourCC().intValue();
		m_uiTotalFrames = dataInputStream.readUnsignedInt();
		m_uiInitialFrames = dataInputStream.readUnsignedInt();
		m_uiNumStreams = dataInputStream.readUnsignedInt();
		m_uiSuggestedBufferSize = dataInputStream.readUnsignedInt();
		m_uiWidth = dataInputStream.readUnsignedInt();
		m_uiHeight = dataInputStream.readUnsignedInt();
		// Skips four reserved 32-bit words, so the whole read is 56 bytes.
		dataInputStream.skipBytes(16);
		
	     // update the progress bars current task
        // 40 bytes of header fields plus the 16 reserved bytes skipped
        ms_gParser.getAnnTaskManager().incrTaskCurrent(56);        
			 
    }

    /**
     * Print - Prints the content of the Chunk and all sub-chunks
     */
    public void Print()
    {
        super.Print();
			 Print("\t MicroSecPerFrame: \t" + m_uiMicroSecPerFrame);
			 Print("\t MaxBytesPerSec: \t" + m_uiMaxBytesPerSec);
			 Print("\t PaddingGran: \t\t" + m_uiPaddingGran);
			 Print("\t Flags: \t\t" + m_iFlags);
			 Print("\t TotalFrames: \t\t" + m_uiTotalFrames);
			 Print("\t InitialFrames: \t\t" + m_uiInitialFrames);
			 Print("\t Numbe of Streams: \t" + m_uiNumStreams);
			 Print("\t SuggestedBufferSize: \t" + m_uiSuggestedBufferSize);
			 Print("\t Width: \t\t" + m_uiWidth);
			 Print("\t Height: \t\t" + m_uiHeight);

    }

}
