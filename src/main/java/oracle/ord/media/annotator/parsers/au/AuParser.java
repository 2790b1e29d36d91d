/*
 * Reads the fixed header of a Next/Sun audio stream and records its file format, encoding, sample
 * width, sample rate, channel count and any user data as attributes of the annotation. parse reads
 * the header from the stream given through setSource, reports byte-level progress to the task
 * manager, then calls saveToAnnotation. The source, annotation and task manager must all be set
 * before parse is called. Encoding codes are looked up in a per-instance table of FormatInfo pairs
 * built by the constructor. Sample extraction is not offered: extractSamples only reports that and
 * marks the task done.
 */
package oracle.ord.media.annotator.parsers.au;

import java.io.IOException;
import java.util.Hashtable;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

public class AuParser extends Parser
{
    /**
     * Values of the header's encoding field; each is a key into m_htFormatInfo, and parse also
     * compares the raw code against them to choose the sample width.
     */
    private static final Integer SND_FORMAT_UNSPECIFIED       = new Integer(    0);   /* unspecified format */
    private static final Integer SND_FORMAT_MULAW_8           = new Integer(    1);   /* 8-bit ISDN mu-law */
    private static final Integer SND_FORMAT_LINEAR_8          = new Integer(    2);   /* 8-bit linear PCM */
    private static final Integer SND_FORMAT_LINEAR_16         = new Integer(    3);   /* 16-bit linear PCM */
    private static final Integer SND_FORMAT_LINEAR_24         = new Integer(    4);   /* 24-bit linear PCM */
    private static final Integer SND_FORMAT_LINEAR_32         = new Integer(    5);   /* 32-bit linear PCM */
    private static final Integer SND_FORMAT_FLOAT             = new Integer(    6);   /* 32-bit IEEE floating point */
    private static final Integer SND_FORMAT_DOUBLE            = new Integer(    7);   /* 64-bit IEEE floating point */
    private static final Integer SND_FORMAT_INDIRECT          = new Integer(    8);   /* fragmented sampled data */
    private static final Integer SND_FORMAT_NESTED            = new Integer(    9);   /* nested format */
    private static final Integer SND_FORMAT_DSP_CORE          = new Integer(   10);   /* DSP core bytecodes */
    private static final Integer SND_FORMAT_DSP_DATA_8        = new Integer(   11);   /* 8-bit DSP samples */
    private static final Integer SND_FORMAT_DSP_DATA_16       = new Integer(   12);   /* 16-bit DSP samples */
    private static final Integer SND_FORMAT_DSP_DATA_24       = new Integer(   13);   /* 24-bit DSP samples */
    private static final Integer SND_FORMAT_DSP_DATA_32       = new Integer(   14);   /* 32-bit DSP samples */
    private static final Integer SND_FORMAT_UNKNOWN           = new Integer(   15);   /* unknown format */

                                                    // -- extended formats --
    private static final Integer SND_FORMAT_DISPLAY           = new Integer(   16);   /* non-audio display data */
    private static final Integer SND_FORMAT_MULAW_SQUELCH     = new Integer(   17);   /* squelch format */
    private static final Integer SND_FORMAT_EMPHASIZED        = new Integer(   18);   /* 16-bit linear with emphasis */
    private static final Integer SND_FORMAT_COMPRESSED        = new Integer(   19);   /* 16-bit linear with compression */
    private static final Integer SND_FORMAT_COMPRESSED_EMPHASIZED
                                                                  = new Integer(   20);   /* 16-bit linear with emphasis */
                                                            /*  and compression */
    private static final Integer SND_FORMAT_DSP_COMMANDS      = new Integer(   21);   /* Music Kit DSP commands */
    private static final Integer SND_FORMAT_DSP_COMMANDS_SAMPLES
                                                                  = new Integer(   22);   /* DSP commands samples */
    private static final Integer SND_FORMAT_ADPCM_G721        = new Integer(   23);   /* adpcm G721 */
    private static final Integer SND_FORMAT_ADPCM_G722        = new Integer(   24);   /* adpcm G722 */
    private static final Integer SND_FORMAT_ADPCM_G723_3      = new Integer(   25);   /* adpcm G723-3 */
    private static final Integer SND_FORMAT_ADPCM_G723_5      = new Integer(   26);   /* adpcm G723-5 */
    private static final Integer SND_FORMAT_ALAW_8            = new Integer(   27);   /* 8-bit ISDN a-law */

    /**
     * Maps each encoding code, boxed as an Integer, to its FormatInfo; Integer keys compare by
     * value, so the fresh Integer built in parse finds the matching entry.
     */
    private Hashtable m_htFormatInfo;

    /**
     * Sample width in bits derived from the encoding in parse, or -1 when the encoding is not
     * given a fixed width there.
     */
    private int m_iBitsPerSample;
    private int m_iSampleRate;
    private int m_iChannelCount;
    /**
     * Header bytes between the end of the fixed 24-byte part and the data offset, read as a
     * string; it is empty when the offset is exactly 24.
     */
    private String m_szUserData;
    /**
     * Description and code for the parsed encoding; null when the code read is not in the table,
     * for example 28 or a negative value.
     */
    private FormatInfo m_fiFormatInfo;


    /**
     * The table is filled here, per instance, so lookups in parse always run against the full set
     * of known codes.
     */
    public AuParser()
    {
        m_htFormatInfo = new Hashtable();
        FillFormatHashTable();
    }

    private void FillFormatHashTable()
    {
        m_htFormatInfo.put(SND_FORMAT_UNSPECIFIED,      new FormatInfo("unspecified format", "UNSPECIFIED"));
        m_htFormatInfo.put(SND_FORMAT_MULAW_8,          new FormatInfo("8-bit mu-law samples", "MULAW"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_8,         new FormatInfo("8-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_16,        new FormatInfo("16-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_24,        new FormatInfo("24-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_32,        new FormatInfo("32-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_FLOAT,            new FormatInfo("floating-point samples", "FLOAT"));
        m_htFormatInfo.put(SND_FORMAT_DOUBLE,           new FormatInfo("double-precision float samples", "DOUBLE"));
        m_htFormatInfo.put(SND_FORMAT_INDIRECT,         new FormatInfo("fragmented sampled data", "FRAGMENTED"));
        m_htFormatInfo.put(SND_FORMAT_NESTED,           new FormatInfo("nested format", "NESTED"));
        m_htFormatInfo.put(SND_FORMAT_DSP_CORE,         new FormatInfo("DSP program", "DSP_CORE"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_8,       new FormatInfo("8-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_16,      new FormatInfo("16-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_24,      new FormatInfo("24-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_32,      new FormatInfo("32-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_UNKNOWN,          new FormatInfo("unknown au's format", "UNKNOWN"));
        m_htFormatInfo.put(SND_FORMAT_DISPLAY,          new FormatInfo("non-audio display data", "DISPLAY"));
        m_htFormatInfo.put(SND_FORMAT_MULAW_SQUELCH,    new FormatInfo("squelch format", "MULAW_SQUELCH"));
        m_htFormatInfo.put(SND_FORMAT_EMPHASIZED,       new FormatInfo("16-bit linear with emphasis", "EMPHASIZED"));
        m_htFormatInfo.put(SND_FORMAT_COMPRESSED,       new FormatInfo("16-bit linear with compression", "COMPRESSED"));
        m_htFormatInfo.put(SND_FORMAT_COMPRESSED_EMPHASIZED,
                                                        new FormatInfo("16-bit linear with emphasis and compression", "COMPRESSED_EMPHASIZED"));
        m_htFormatInfo.put(SND_FORMAT_DSP_COMMANDS,     new FormatInfo("Music Kit DSP commands", "DSP_COMMANDS"));
        m_htFormatInfo.put(SND_FORMAT_DSP_COMMANDS_SAMPLES,
                                                        new FormatInfo("DSP commands samples", "DSP_COMMANDS_SAMPLES"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G721,       new FormatInfo("adpcm G721", "ADPCM_G721"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G722,       new FormatInfo("adpcm G722", "ADPCM_G722"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G723_3,     new FormatInfo("adpcm G723_3", "ADPCM_G723_3"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G723_5,     new FormatInfo("adpcm G723_5", "ADPCM_G723_5"));
        m_htFormatInfo.put(SND_FORMAT_ALAW_8,           new FormatInfo("8-bit a-law samples", "ALAW"));
    }

    /**
     * m_bExtractable keeps its false value from the base class, so isExtractable reports no for
     * this parser. The task manager must still be set, since this marks it done to finish the
     * progress it tracks.
     */
    public void extractSamples()
        throws ParserException
    {
        /*  THE CURRENT APPROACH DOES NOT INCLUDE EXTRACTION OF SAMPLES FROM
            AU FILE-TYPES.
        */
        m_sStatus.Report((short) 0, "AuParser does not support any sample extraction.");
        m_annTaskMan.done();
    }

    public void parse()
        throws ParserException
    {
        try
        {
            // Counts header bytes consumed for progress reporting; each header int adds 4, so
            // after the sixth int it reaches 24, the end of the fixed header. A first int other
            // than the expected constant rejects the stream before any progress is set.
            int iCursor = 0;
            int iDataOffset;             // Byte offset to start of audio data
            int iEncoding       ;        // Data encoding format
                    // 1: 8-bit ISDN mu-law
                    // 2: 8-bit linear PCM
                    // 3: 16-bit linear PCM
                    // 4: 24-bit linear PCM
                    // 5: 32-bit linear PCM
                    // 6: 32-bit floating point
                    // 7: 64-bit (double) floating point
                    // 8: fragmented sample data

            if (m_madisResource.readInt() != 779316836)
                throw new ParserException("Format Exception. Expecting a Next/Sun au formatted file");
            iCursor = 4;

            // Set the task manager to track progress up to the data start
            iDataOffset = m_madisResource.readInt();
            // Six 4-byte ints make a 24-byte fixed header, so an offset below 24 would overlap it
            // and make the user-data length passed to readString negative.
            if (iDataOffset < 24)
                throw new ParserException("Format Exception. Invalid data offset in au header");
            // Progress runs from 0 to the data offset, so the final jump to iDataOffset after
            // reading the user data marks the whole header as read.
            m_annTaskMan.setTask(0, iDataOffset);
            // The compound assignment updates iCursor and passes the new value: 8 here, covering
            // the magic int and the offset int.
            m_annTaskMan.setTaskCurrent(iCursor += 4, "Parsing AU Header...");

            // Skip over DataSize
            m_madisResource.readInt();
            // The data size int is read only to move the stream past it; its value is not kept or
            // checked.
            m_annTaskMan.setTaskCurrent(iCursor += 4);

            iEncoding = m_madisResource.readInt();
            m_annTaskMan.setTaskCurrent(iCursor += 4);

            m_iSampleRate = m_madisResource.readInt();
            m_annTaskMan.setTaskCurrent(iCursor += 4);

            m_iChannelCount = m_madisResource.readInt();
            m_annTaskMan.setTaskCurrent(iCursor += 4);

            // The rest of the header up to the data start is user data
            m_szUserData = m_madisResource.readString(iDataOffset - 24);
            // For an offset of 32, readString consumed 32 - 24 = 8 bytes, so progress jumps
            // straight from 24 to 32 before the task is marked done.
            m_annTaskMan.setTaskCurrent(iDataOffset);
            m_annTaskMan.done();

            // Codes missing from the table give null here; saveToAnnotation then leaves out both
            // encoding attributes instead of failing.
            m_fiFormatInfo = (FormatInfo) m_htFormatInfo.get(new Integer(iEncoding));

            // The initial 0 is always replaced by one of the branches below. Codes with no fixed
            // width here, such as 0 unspecified, 8 fragmented, 9 nested, the ADPCM codes and the
            // DSP command codes, end with -1.
            m_iBitsPerSample = 0;
            if (iEncoding == SND_FORMAT_MULAW_8.intValue()  || iEncoding == SND_FORMAT_LINEAR_8.intValue()  ||
                iEncoding == SND_FORMAT_DSP_DATA_8.intValue() || iEncoding == SND_FORMAT_ALAW_8.intValue())
                m_iBitsPerSample = 8;
            else if (iEncoding == SND_FORMAT_LINEAR_16.intValue()   || iEncoding == SND_FORMAT_DSP_DATA_16.intValue() || 
                     iEncoding == SND_FORMAT_EMPHASIZED.intValue() || iEncoding == SND_FORMAT_COMPRESSED.intValue()   ||
                     iEncoding == SND_FORMAT_COMPRESSED_EMPHASIZED.intValue())
                m_iBitsPerSample = 16;
            else if (iEncoding == SND_FORMAT_LINEAR_24.intValue() || iEncoding == SND_FORMAT_DSP_DATA_24.intValue())
                m_iBitsPerSample = 24;
            else if (iEncoding == SND_FORMAT_LINEAR_32.intValue() || iEncoding == SND_FORMAT_DSP_DATA_32.intValue() ||
                     iEncoding == SND_FORMAT_FLOAT.intValue())
                m_iBitsPerSample = 32;
            else if (iEncoding == SND_FORMAT_DOUBLE.intValue())
                m_iBitsPerSample = 64;
            else
                m_iBitsPerSample = -1;
        }
        catch (IOException e)
            { throw new ParserException("IOException raised while reading from input stream"); }

        // Reached only when every read succeeded, because an IOException from any read leaves
        // through the ParserException thrown above.
        saveToAnnotation();
    }

    /**
     * Expects parse to have run first, since it reads m_szUserData, which parse sets, and writes
     * to the annotation supplied through setAnnotation.
     */
    public void saveToAnnotation()
    {
         // The file format code and its name are written for every parsed stream, whatever
         // encoding the header declared.
         m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AUFF");
         m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "Next/Sun audio file format");
         if (m_fiFormatInfo != null)
         {
             m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_fiFormatInfo.getFormatString());
             m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_fiFormatInfo.getFormatCode());
         }
         // User data that is empty or made only of whitespace is not stored; non-blank data is
         // stored exactly as read, without trimming.
         if (m_szUserData.trim().length() != 0)
             m_annInst.setAttribute("MEDIA_USER_DATA", m_szUserData);
         // A width of -1 is stored as it is, so readers of this attribute see -1 for encodings
         // without a fixed width.
         m_annInst.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(m_iBitsPerSample));
         m_annInst.setAttribute("AUDIO_SAMPLE_RATE", new Integer(m_iSampleRate));
         m_annInst.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_iChannelCount));
    }


    /**
     * Inner class pairing a readable description with a short code. Codes repeat across entries
     * (LINEAR for codes 2 to 5, DSP_DATA for 11 to 14), so the bits-per-sample attribute is what
     * tells those encodings apart.
     */
    private class FormatInfo
    {
        private String m_szFormatString;
        private String m_szFormatCode;

        /**
         * Both strings are stored as given; the description goes to MEDIA_FORMAT_ENCODING and the
         * code to MEDIA_FORMAT_ENCODING_CODE.
         */
        public FormatInfo(String szFormatString, String szFormatCode)
        {
            m_szFormatString = szFormatString;
            m_szFormatCode = szFormatCode;
        }

        public String getFormatCode()
            { return m_szFormatCode; }
        public String getFormatString()
            { return m_szFormatString; }
    }
}
