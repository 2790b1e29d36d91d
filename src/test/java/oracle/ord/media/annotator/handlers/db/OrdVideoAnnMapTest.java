package oracle.ord.media.annotator.handlers.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OrdVideoAnnMapTest
{
    /** The wizard's column hints name the attributes the generated setters read: the _CODE ones. */
    @Test
    void usesTheFormatAndEncodingCodes()
    {
        OrdVideoAnnMap map = new OrdVideoAnnMap(null);

        assertTrue(map.isUsedBy("MEDIA_SOURCE_FILE_FORMAT_CODE"));
        assertTrue(map.isUsedBy("MEDIA_FORMAT_ENCODING_CODE"));
        // Only the _CODE attributes count as used; the plain names without _CODE must not be
        // reported as used.
        assertFalse(map.isUsedBy("MEDIA_SOURCE_FILE_FORMAT"));
        assertFalse(map.isUsedBy("MEDIA_FORMAT_ENCODING"));
    }
}
