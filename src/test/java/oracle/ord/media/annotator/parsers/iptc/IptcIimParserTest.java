package oracle.ord.media.annotator.parsers.iptc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

import org.junit.jupiter.api.Test;

class IptcIimParserTest
{
    /** The record version (2:00) is the mandatory dataset; a block without it is flagged. */
    @Test
    void flagsABlockWithoutItsRecordVersion() throws Exception
    {
        Status.initStatus(s -> { });
        assertEquals(Boolean.TRUE, mandatoryMissing(new byte[] { 0x1c, 2, 5, 0, 3, 'a', 'b', 'c' }));
        assertEquals(Boolean.FALSE, mandatoryMissing(new byte[] { 0x1c, 2, 0, 0, 2, 0, 4, 0x1c, 2, 5, 0, 3, 'a', 'b', 'c' }));
    }

    private static Object mandatoryMissing(byte[] block) throws Exception
    {
        IptcIimParser parser = new IptcIimParser();
        Annotation ann = new Annotation();
        parser.setAnnotation(ann);
        parser.setDataInputStream(new MADataInputStream(new ByteArrayInputStream(block), "ISO-8859-1"));
        parser.parse();
        assertFalse(parser.m_bIsFailed);
        assertEquals("abc", ann.getAttribute("IIM_OBJECT_NAME"));
        Method check = IptcIimParser.class.getDeclaredMethod("assertMandatoryRestrictions");
        check.setAccessible(true);
        return check.invoke(parser);
    }
}
