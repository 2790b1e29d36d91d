/*
 * Picks the chunk class for each sub-chunk of an AVI header list. ListChunk.CreateInstance calls
 * ChunkDispatcher for plain chunks and ListDispatcher for nested LIST chunks, then parses whatever
 * object is returned. Unknown identifiers still get an object, so the list walk can continue.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * We need the hdrlListChunk to start parsing.
 * 
 */
public class hdrlListChunk extends ListChunk
{
    protected hdrlListChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    protected Chunk ChunkDispatcher(FourCC fccIdent, long lSize,
            MADataInputStream dataInputStream) throws IOException
    {
        Chunk chkReturn = null;
        Annotation pAnn = null;
        switch (fccIdent.intValue())
        {
        case 0x49534654: // Authoring software
            chkReturn = new ZSTRChunk(fccIdent, lSize);
            break;
        case 0x49444954: // Creation Date
            chkReturn = new IDITChunk(fccIdent, lSize);
            break;
        case 0x61766968: // Avi main header
            // The format attributes go onto the parser's annotation as soon as the main header is
            // dispatched, before it is parsed, so ms_gParser must already be set.
            pAnn = ms_gParser.getAnnotation();
            pAnn.setAttribute( "MEDIA_SOURCE_FILE_FORMAT", new String( "AVI File Format" ));
            pAnn.setAttribute( "MEDIA_SOURCE_FILE_FORMAT_CODE", new String( "AVI" ));
            chkReturn = new avihChunk(fccIdent, lSize);
            break;
        default:
            chkReturn = new DefaultChunk(fccIdent, lSize);
            break;
        }
        return chkReturn;
    }

    protected Chunk ListDispatcher(FourCC listType, long lSize)
            throws IOException
    {
        Chunk chkReturn = null;
        switch (listType.intValue())
        {
        case 0x7374726C:
            chkReturn = new strlListChunk(listType, lSize);
            break;
        default:
            // Other nested lists become DefaultListChunk, whose sub-chunks go through the generic
            // AVI dispatchers rather than this class.
            chkReturn = new DefaultListChunk(listType, lSize);
            break;
        }
        return chkReturn;
    }
}
