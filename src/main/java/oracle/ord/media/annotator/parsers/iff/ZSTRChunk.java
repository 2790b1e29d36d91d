package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

public class ZSTRChunk extends Chunk
{
    String m_szData;

    /**
     * ZSTRChunk - Constructor for the ZSTRChunk for the AVI file format
     * 
     */
    protected ZSTRChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * DumpToAnnotation - writes the string to the matching attribute of the
     * parser's Annotation
     */
    public void DumpToAnnotation()
    {
        String szProperty = null;
        int iDepth;
        String extAtt;

        Annotation an = ms_gParser.getAnnotation();

        // Identifiers are matched as 32-bit values; any other one is dropped without error.
        switch (m_fccIdentifier.intValue())
        {
        case 0x494E414D: // INAM title
            szProperty = "MEDIA_TITLE";
            break;
        case 0x494B4559: // IKEY keywords
        	// Keywords are appended, so several IKEY chunks build up entries such as
        	// "(Keywords=a)(Keywords=b)".
        	extAtt = (String) an.getAttribute("MEDIA_USER_DATA");
            if (extAtt == null) extAtt = new String("");
            an.setAttribute("MEDIA_USER_DATA", extAtt + "(Keywords=" + m_szData + ")");
            return;

        case 0x49415254: // IART artist
            szProperty = "MOVIE_DIRECTOR";
            break;
        case 0x49434D54: // ICMT comment
        	szProperty = "MEDIA_USER_DATA";
        	break;
        case 0x49534654: // Software that was used to create/modify the media
        	szProperty = "MEDIA_AUTHORING_TOOL";
        	break;
        case 0x49435244: // ICRD creation date
            szProperty = "MEDIA_CONTENT_DATE";
            break;
        case 0x49504C54: // IPLT: number of palette colours
            // The count is the number of palette colours; 256 gives depth 8. Text that is not a
            // number throws NumberFormatException.
            iDepth = Utils.Log2(Long.valueOf(m_szData));
            an.setAttribute("VIDEO_DEPTH", new Integer(iDepth));
            an.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean(false));
            return;
        case 0x49434F50: // ICOP: Copyright
            szProperty = "MEDIA_COPYRIGHT";
            break;
        case 0x49474E52: // IGNR: genre
            szProperty = "MEDIA_CATEGORY";
            break;
        case 0x49535243: // ISRC: source
            szProperty = "MEDIA_CREDITS";
            break;
        default:
            break;
        }
        // An ICMT comment replaces MEDIA_USER_DATA, so keywords appended earlier are lost when it
        // comes later.
        if (szProperty != null)
            an.setAttribute(szProperty, m_szData);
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
        // parse data

        Status.Trace("ZSTRChunk.Parse", "fccIdent = " + m_fccIdentifier
                + ", lSize = " + m_lSize);

        boolean bPaddingByteNeeded = false;

        // RIFF chunks are aligned to even sizes, so a chunk of odd length carries one pad byte
        // after its data.
        if (m_lSize % 2 != 0)
        {
            // An odd sized chunk is followed by a padding byte
            bPaddingByteNeeded = true;
            Print("Padding size to make it an even number");
        }

        // Read data
        if (m_lSize < 0 || m_lSize > Integer.MAX_VALUE)
            throw new IOException("Invalid string chunk size: " + m_lSize);
        // The whole payload, including any terminating zero, is given to readString.
        m_szData = dataInputStream.readString((int) m_lSize);

        // Skip padding byte
        if (bPaddingByteNeeded)
        {
            // Add one extra byte of padding for the next Chunk to read
            m_lSize += 1;
            try
            {
                // An EOF while reading the final pad byte is tolerated, since the data itself was
                // already read.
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

    /**
     * Print - Prints several information about the ZSTRChunk to the stdout
     * screen
     */
    public void Print()
    {
        super.Print();
        Print("\t Data Value: " + m_szData);
    }
}
