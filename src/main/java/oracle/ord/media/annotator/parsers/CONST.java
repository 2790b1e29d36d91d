/*
 * Defines the numeric constants for media container parsing. Most are four-byte tags for QuickTime
 * atoms, RIFF/AVI/WAVE chunks, AIFF chunks and RealMedia headers. Each tag packs its four bytes
 * big-endian into an int, so a tag read from a file as a big-endian int can be compared with ==
 * directly. The rest are the small WAVE audio format numbers. A private table, filled once during
 * class initialization, maps those format numbers to a description and a short code, and two
 * static methods read it.
 */
package oracle.ord.media.annotator.parsers;

import java.util.Hashtable;

public class CONST
{

    /**
     * Pairs a readable description with a short upper-case code for one WAVE format number.
     * Neither field changes after construction, and instances exist only as values in
     * m_htWaveFormatInfo.
     */
    private static class FormatInfo
    {
        /**
         * Long display text, for example "Microsoft PCM Wave Format" for format 1.
         * getWaveFormatEncoding returns it.
         */
        private String m_szFormatString;
        /**
         * Short identifier, for example "MS_PCM" for format 1. getWaveFormatEncodingCode returns
         * it.
         */
        private String m_szFormatCode;

        /**
         * Argument order is description first, code second, and every put in the static block
         * follows that order.
         */
        public FormatInfo(String szFormatString, String szFormatCode)
        {
            m_szFormatString = szFormatString;
            m_szFormatCode = szFormatCode;
        }

        public String getFormatCode()
        {
            return m_szFormatCode;
        }

        public String getFormatString()
        {
            return m_szFormatString;
        }
    }

    /**
     * Returns the description for a WAVE format number and never returns null. Example: 1 gives
     * "Microsoft PCM Wave Format". 3 has no entry and gives "Unknown Wave Format: 3". 65535 is
     * named WAVE_FORMAT_DEVELOPMENT but also has no entry, so it gives "Unknown Wave Format:
     * 65535".
     */
    public static String getWaveFormatEncoding(int format)
    {
        // Boxes the int so the Hashtable can match the stored key by Integer.equals and hashCode.
        // Any Integer with the same value finds the entry put in the static block.
        FormatInfo fi = (FormatInfo)m_htWaveFormatInfo.get(new Integer(format));
        // Null means the number was never put in the table, and the fallback text below covers it.
        // Key 0 is mapped, so format 0 returns "Unknown Wave Format" without a number appended.
        if(fi != null)
            return fi.getFormatString();
        else
            return new String((new StringBuffer()).append("Unknown Wave Format: ").append(format).toString());
    }

    /**
     * Returns the short code, or null when the number has no entry. Unlike getWaveFormatEncoding,
     * which always yields text, callers must check the result for null. Example: 17 gives
     * "DVI_ADPCM", 0 gives "UNKNOWN" and 3 gives null.
     */
    public static String getWaveFormatEncodingCode(int format)
    {
        FormatInfo fi = (FormatInfo)m_htWaveFormatInfo.get(new Integer(format));
        if(fi != null)
            return fi.getFormatCode();
        else
            return null;
    }

    /**
     * Holds no state, so every constant and lookup can be used without an instance.
     */
    public CONST()
    {
    }

    /**
     * Maps an Integer format number to a FormatInfo. This declaration must stay above the static
     * block: static initializers run in source order, and the block's put calls would otherwise
     * hit a null table. Only that block writes to it.
     */
    private static Hashtable m_htWaveFormatInfo = new Hashtable();
    /**
     * Each tag is four bytes with the first character in the top byte. For example, 0x66726565 is
     * the bytes 0x66 0x72 0x65 0x65, the letters f r e e in this constant's name. This first group
     * holds QuickTime atom types.
     */
    public static final int ATOMTYPE_free = 0x66726565;
    public static final int ATOMTYPE_skip = 0x736b6970;
    public static final int ATOMTYPE_pnot = 0x706e6f74;
    public static final int ATOMTYPE_trak = 0x7472616b;
    public static final int ATOMTYPE_ctab = 0x63746162;
    public static final int ATOMTYPE_clip = 0x636c6970;
    public static final int ATOMTYPE_matt = 0x6d617474;
    public static final int ATOMTYPE_edts = 0x65647473;
    public static final int ATOMTYPE_crgn = 0x6372676e;
    public static final int ATOMTYPE_kmat = 0x6b6d6174;
    public static final int ATOMTYPE_udta = 0x75647461;
    public static final int ATOMTYPE_hdlr = 0x68646c72;
    public static final int ATOMTYPE_dinf = 0x64696e66;
    public static final int ATOMTYPE_dref = 0x64726566;
    public static final int ATOMTYPE_tref = 0x74726566;
    public static final int ATOMTYPE_load = 0x6c6f6164;
    public static final int ATOMTYPE_imap = 0x696d6170;
    public static final int ATOMTYPE_mdat = 0x6d646174;
    public static final int ATOMTYPE_mdia = 0x6d646961;
    public static final int ATOMTYPE_minf = 0x6d696e66;
    public static final int ATOMTYPE_moov = 0x6d6f6f76;
    public static final int ATOMTYPE_cmov = 0x636d6f76;
    public static final int ATOMTYPE_stbl = 0x7374626c;
    public static final int ATOMTYPE_stsz = 0x7374737a;
    public static final int ATOMTYPE_stts = 0x73747473;
    public static final int ATOMTYPE_stss = 0x73747373;
    public static final int ATOMTYPE_stsd = 0x73747364;
    public static final int ATOMTYPE_stsh = 0x73747368;
    public static final int ATOMTYPE_stco = 0x7374636f;
    public static final int ATOMTYPE_stsc = 0x73747363;
    public static final int ATOMTYPE_mvhd = 0x6d766864;
    public static final int ATOMTYPE_tkhd = 0x746b6864;
    public static final int ATOMTYPE_mdhd = 0x6d646864;
    public static final int ATOMTYPE_vmhd = 0x766d6864;
    public static final int ATOMTYPE_smhd = 0x736d6864;
    public static final int ATOMTYPE_dcom = 0x64636f6d;
    public static final int ATOMTYPE_cmvd = 0x636d7664;
    public static final int ATOMTYPE_gmhd = 0x676d6864;
    public static final int ATOMTYPE_gmin = 0x676d696e;
    public static final int ATOMTYPE_wide = 0x77696465;
    /**
     * Handler types, packed the same way as the atom tags above.
     */
    public static final int HDLRTYPE_mhlr = 0x6d686c72;
    public static final int HDLRTYPE_dhlr = 0x64686c72;
    public static final int STREAMTYPE_vids = 0x76696473;
    public static final int STREAMTYPE_auds = 0x61756473;
    /**
     * Tag comparison is case-sensitive. MEDIATYPE_MPEG (0x4d504547) and VIDEO_COMPRESSION_mpeg
     * (0x6d706567) differ only in letter case, yet they are distinct ints.
     */
    public static final int MEDIATYPE_vide = 0x76696465;
    public static final int MEDIATYPE_soun = 0x736f756e;
    public static final int MEDIATYPE_text = 0x74657874;
    public static final int MEDIATYPE_MPEG = 0x4d504547;
    public static final int MEDIATYPE_hint = 0x68696e74;
    /**
     * Video codec tags. Three-letter names such as raw, smc and rle end in 0x20, the space byte
     * that fills the fourth position.
     */
    public static final int VIDEO_COMPRESSION_CRAM = 0x4352414D;
    public static final int VIDEO_COMPRESSION_MSVC = 0x4d535643;
    public static final int VIDEO_COMPRESSION_IV31 = 0x49563331;
    public static final int VIDEO_COMPRESSION_IV32 = 0x49563332;
    public static final int VIDEO_COMPRESSION_IV40 = 0x49563430;
    public static final int VIDEO_COMPRESSION_IV41 = 0x49563431;
    public static final int VIDEO_COMPRESSION_IV50 = 0x49563530;
    public static final int VIDEO_COMPRESSION_IV51 = 0x49563531;
    public static final int VIDEO_COMPRESSION_cvid = 0x63766964;
    public static final int VIDEO_COMPRESSION_jpeg = 0x6a706567;
    /**
     * Same value as AUDIO_COMPRESSION_raw, so a bare int match cannot tell the video tag from the
     * audio one. The surrounding stream or track kind has to decide.
     */
    public static final int VIDEO_COMPRESSION_raw = 0x72617720;
    public static final int VIDEO_COMPRESSION_YUV2 = 0x59555632;
    public static final int VIDEO_COMPRESSION_smc = 0x736d6320;
    public static final int VIDEO_COMPRESSION_rle = 0x726c6520;
    public static final int VIDEO_COMPRESSION_rpza = 0x72707a61;
    public static final int VIDEO_COMPRESSION_kpcd = 0x6b706364;
    public static final int VIDEO_COMPRESSION_qdgx = 0x71646778;
    public static final int VIDEO_COMPRESSION_mpeg = 0x6d706567;
    public static final int VIDEO_COMPRESSION_mjpa = 0x6d6a7061;
    public static final int VIDEO_COMPRESSION_mjpb = 0x6d6a7062;
    public static final int AUDIO_COMPRESSION_raw = 0x72617720;
    public static final int AUDIO_COMPRESSION_twos = 0x74776f73;
    public static final int AUDIO_COMPRESSION_MAC3 = 0x4d414333;
    public static final int AUDIO_COMPRESSION_MAC6 = 0x4d414336;
    public static final int AUDIO_COMPRESSION_ima4 = 0x696d6134;
    /**
     * These UDTA_ tags start with the byte 0xa9 rather than a letter. That sets the sign bit, so
     * 0xa9637079 is a negative int in Java. Compare such tags with == only, never by sign or
     * range.
     */
    public static final int UDTA_cpy = 0xa9637079;
    public static final int UDTA_day = 0xa9646179;
    public static final int UDTA_dir = 0xa9646972;
    public static final int UDTA_ed1 = 0xa9656431;
    public static final int UDTA_ed2 = 0xa9656432;
    public static final int UDTA_ed3 = 0xa9656433;
    public static final int UDTA_ed4 = 0xa9656434;
    public static final int UDTA_ed5 = 0xa9656435;
    public static final int UDTA_ed6 = 0xa9656436;
    public static final int UDTA_ed7 = 0xa9656437;
    public static final int UDTA_ed8 = 0xa9656438;
    public static final int UDTA_ed9 = 0xa9656439;
    public static final int UDTA_fmt = 0xa9666d74;
    public static final int UDTA_inf = 0xa9696e66;
    public static final int UDTA_prd = 0xa9707264;
    public static final int UDTA_prf = 0xa9707266;
    public static final int UDTA_req = 0xa9726571;
    public static final int UDTA_src = 0xa9737263;
    public static final int UDTA_wrt = 0xa9777274;
    /**
     * UDTA_name is a plain four-letter tag, while UDTA_nam puts 0xa9 before three letters, so they
     * are different values.
     */
    public static final int UDTA_name = 0x6e616d65;
    public static final int UDTA_nam = 0xa96e616d;
    /**
     * These two tags start with 0x40 rather than 0xa9, so unlike the 0xa9 group they are positive
     * ints.
     */
    public static final int UDTA_Premiere = 0x4050524d;
    public static final int UDTA_Quicktime = 0x40505251;
    public static final int UDTA_GNR = 0xa9474e52;
    public static final int UDTA_CMT = 0xa9434d54;
    public static final int UDTA_KEY = 0xa94b4559;
    public static final int UDTA_ART = 0xa9415254;
    public static final int UDTA_cmt = 0xa9636d74;
    public static final int UDTA_des = 0xa9646573;
    public static final int UDTA_wrn = 0xa977726e;
    public static final int DCOM_zlib = 0x7A6C6962;
    public static final int UDTA_hinv = 0x68696e76;
    public static final int UDTA_hnti = 0x686e7469;
    /**
     * The last byte, 0xfd, is outside ASCII, so this tag cannot be written as four text
     * characters. Its top byte 0x2e keeps the int positive.
     */
    public static final int REAL_MEDIA_FORM_RA = 0x2e7261fd;
    public static final int REAL_MEDIA_FORM_RMF = 0x2e524d46;
    public static final int REAL_MEDIA_HDR_PROP = 0x50524f50;
    public static final int REAL_MEDIA_HDR_MDPR = 0x4d445052;
    public static final int REAL_MEDIA_HDR_CONT = 0x434f4e54;
    /**
     * Container signatures: FORM heads IFF-style files such as AIFF, and RIFF heads AVI and WAVE.
     * The RIFF_SPEC_ and AIFF_SPEC_ values are the form types that follow the signature and size
     * in those files.
     */
    public static final int IFF_SPEC_FORM = 0x464f524d;
    public static final int IFF_SPEC_RIFF = 0x52494646;
    /**
     * The fourth byte 0x20 pads the three-letter form type, so the space is part of the value.
     */
    public static final int RIFF_SPEC_AVI = 0x41564920;
    public static final int RIFF_SPEC_WAVE = 0x57415645;
    public static final int AIFF_SPEC_AIFF = 0x41494646;
    public static final int AIFF_SPEC_AIFC = 0x41494643;
    /**
     * RIFF chunk and list ids. The I-prefixed ones from IDIT on are entries found inside an INFO
     * list.
     */
    public static final int RIFF_IDENT_LIST = 0x4c495354;
    public static final int RIFF_IDENT_IDIT = 0x49444954;
    public static final int RIFF_IDENT_INFO = 0x494e464f;
    public static final int RIFF_IDENT_ISFT = 0x49534654;
    public static final int RIFF_IDENT_IART = 0x49415254;
    public static final int RIFF_IDENT_ICMT = 0x49434d54;
    public static final int RIFF_IDENT_ICOP = 0x49434f50;
    public static final int RIFF_IDENT_ICRD = 0x49435244;
    public static final int RIFF_IDENT_IKEY = 0x494b4559;
    public static final int RIFF_IDENT_INAM = 0x494e414d;
    public static final int RIFF_IDENT_IPLT = 0x49504c54;
    public static final int RIFF_IDENT_ISRC = 0x49535243;
    public static final int RIFF_IDENT_IGNR = 0x49474e52;
    public static final int RIFF_IDENT_hdrl = 0x6864726c;
    public static final int RIFF_IDENT_avih = 0x61766968;
    public static final int RIFF_IDENT_strl = 0x7374726c;
    public static final int RIFF_IDENT_strh = 0x73747268;
    public static final int RIFF_IDENT_strf = 0x73747266;
    public static final int RIFF_IDENT_strn = 0x7374726e;
    /**
     * The id includes the trailing space (0x20), so a tag read as fmt plus any other fourth byte
     * does not match.
     */
    public static final int RIFF_IDENT_fmt = 0x666d7420;
    public static final int RIFF_IDENT_data = 0x64617461;
    public static final int RIFF_IDENT_movi = 0x6d6f7669;
    /**
     * AIFF chunk ids, packed like the RIFF ones. AIFF_IDENT_Copyright also ends in the space byte
     * 0x20.
     */
    public static final int AIFF_IDENT_COMM = 0x434f4d4d;
    public static final int AIFF_IDENT_NAME = 0x4e414d45;
    public static final int AIFF_IDENT_AUTH = 0x41555448;
    public static final int AIFF_IDENT_Copyright = 0x28632920;
    public static final int AIFF_IDENT_ANNO = 0x414e4e4f;
    /**
     * WAVE format numbers, the keys of m_htWaveFormatInfo. These are small plain integers, not
     * packed four-byte tags.
     */
    public static final int WAVE_FORMAT_UNKNOWN = 0;
    public static final int WAVE_FORMAT_PCM = 1;
    public static final int WAVE_FORMAT_ADPCM = 2;
    public static final int WAVE_FORMAT_IBM_CVSD = 5;
    public static final int WAVE_FORMAT_ALAW = 6;
    public static final int WAVE_FORMAT_MULAW = 7;
    public static final int WAVE_FORMAT_OKI_ADPCM = 16;
    public static final int WAVE_FORMAT_DVI_ADPCM = 17;
    /**
     * Shares the value 17 with WAVE_FORMAT_DVI_ADPCM. The table therefore holds a single entry for
     * both, with code "DVI_ADPCM".
     */
    public static final int WAVE_FORMAT_IMA_ADPCM = 17;
    public static final int WAVE_FORMAT_MEDIASPACE_ADPCM = 18;
    public static final int WAVE_FORMAT_SIERRA_ADPCM = 19;
    public static final int WAVE_FORMAT_G723_ADPCM = 20;
    public static final int WAVE_FORMAT_DIGISTD = 21;
    public static final int WAVE_FORMAT_DIGIFIX = 22;
    public static final int WAVE_FORMAT_DIALOGIC_OKI_ADPCM = 23;
    public static final int WAVE_FORMAT_YAMAHA_ADPCM = 32;
    public static final int WAVE_FORMAT_SONARC = 33;
    public static final int WAVE_FORMAT_DSPGROUP_TRUESPEECH = 34;
    public static final int WAVE_FORMAT_ECHOSC1 = 35;
    public static final int WAVE_FORMAT_AUDIOFILE_AF36 = 36;
    public static final int WAVE_FORMAT_APTX = 37;
    public static final int WAVE_FORMAT_AUDIOFILE_AF10 = 38;
    public static final int WAVE_FORMAT_DOLBY_AC2 = 48;
    public static final int WAVE_FORMAT_GSM610 = 49;
    public static final int WAVE_FORMAT_ANTEX_ADPCME = 51;
    public static final int WAVE_FORMAT_CONTROL_RES_VQLPC = 52;
    public static final int WAVE_FORMAT_DIGIREAL = 53;
    public static final int WAVE_FORMAT_DIGIADPCM = 54;
    public static final int WAVE_FORMAT_CONTROL_RES_CR10 = 55;
    public static final int WAVE_FORMAT_NMS_VBXADPCM = 56;
    public static final int WAVE_FORMAT_CS_IMAADPCM = 57;
    public static final int WAVE_FORMAT_G721_ADPCM = 64;
    public static final int WAVE_FORMAT_MPEG = 80;
    public static final int WAVE_FORMAT_CREATIVE_ADPCM = 512;
    public static final int WAVE_FORMAT_CREATIVE_FASTSPEECH8 = 514;
    public static final int WAVE_FORMAT_CREATIVE_FASTSPEECH10 = 515;
    public static final int WAVE_FORMAT_FM_TOWNS_SND = 768;
    public static final int WAVE_FORMAT_OLIGSM = 4096;
    public static final int WAVE_FORMAT_OLIADPCM = 4097;
    public static final int WAVE_FORMAT_OLICELP = 4098;
    public static final int WAVE_FORMAT_OLISBC = 4099;
    public static final int WAVE_FORMAT_OLIOPR = 4100;
    /**
     * The only WAVE_FORMAT_ constant with no table entry, so both lookups treat 65535 as unknown.
     */
    public static final int WAVE_FORMAT_DEVELOPMENT = 65535;

    /**
     * Runs once during class initialization, before any static method of this class can run, and
     * puts one entry per WAVE format number. Keys are literals, not the WAVE_FORMAT_ constants, so
     * renumbering a constant does not move its entry.
     */
    static 
    {
        m_htWaveFormatInfo.put(new Integer(0), new FormatInfo("Unknown Wave Format", "UNKNOWN"));
        // Codes do not always match the constant's suffix. Format 1 is WAVE_FORMAT_PCM, but its
        // code is "MS_PCM".
        m_htWaveFormatInfo.put(new Integer(1), new FormatInfo("Microsoft PCM Wave Format", "MS_PCM"));
        m_htWaveFormatInfo.put(new Integer(2), new FormatInfo("Microsoft ADPCM Wave Format", "MS_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(5), new FormatInfo("IBM CVSD Wave Format", "IBM_CVSD"));
        m_htWaveFormatInfo.put(new Integer(6), new FormatInfo("Microsoft aLaw Wave Format", "ALAW"));
        m_htWaveFormatInfo.put(new Integer(7), new FormatInfo("Microsoft uLaw Wave Format", "MULAW"));
        m_htWaveFormatInfo.put(new Integer(16), new FormatInfo("OKI ADPCM Wave Format", "OKI_ADPCM"));
        // Adding a second put under 17 would replace this entry, because Hashtable.put overwrites
        // the value stored for an existing key.
        m_htWaveFormatInfo.put(new Integer(17), new FormatInfo("Intel DVI/IMA ADPCM Wave Format", "DVI_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(18), new FormatInfo("VideoLogic Media Space ADPCM Wave Format", "MEDIASPACE_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(19), new FormatInfo("Sierra Semiconductor ADPCM Wave Format", "SIERRA_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(20), new FormatInfo("Antex Electronics G723 ADPCM Wave Format", "ANTEX_G723_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(21), new FormatInfo("DSP Solutions DIGISTD Wave Format", "DIGISTD"));
        m_htWaveFormatInfo.put(new Integer(22), new FormatInfo("DSP Solutions DIGIFIX Wave Format", "DIGIFIX"));
        m_htWaveFormatInfo.put(new Integer(23), new FormatInfo("Dialogic OKI ADPCM Wave Format", "DIALOGIC_OKI_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(32), new FormatInfo("Yamaha ADPCM Wave Format", "YAMAHA_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(33), new FormatInfo("Speech Compression Sonarc Wave Format", "SONARC"));
        m_htWaveFormatInfo.put(new Integer(34), new FormatInfo("DSP Group TrueSpeech Wave Format", "DSPGROUP_TRUESPEECH"));
        m_htWaveFormatInfo.put(new Integer(35), new FormatInfo("Echo Speech Wave Format", "ECHOSC1"));
        m_htWaveFormatInfo.put(new Integer(36), new FormatInfo("Audiofile AF36 Wave Format", "AUDIOFILE_AF36"));
        m_htWaveFormatInfo.put(new Integer(37), new FormatInfo("Audio Processing Technology Wave Format", "APTX"));
        m_htWaveFormatInfo.put(new Integer(38), new FormatInfo("Audiofile AF10 Wave Format", "AUDIOFILE_AF10"));
        m_htWaveFormatInfo.put(new Integer(48), new FormatInfo("Dolby AC-2 Wave Format", "DOLBY_AC2"));
        // Here too the code carries an extra prefix: WAVE_FORMAT_GSM610 maps to "MS_GSM610".
        m_htWaveFormatInfo.put(new Integer(49), new FormatInfo("Microsoft GSM 610 Wave Format", "MS_GSM610"));
        m_htWaveFormatInfo.put(new Integer(51), new FormatInfo("Antex Electronics ADPCME Wave Format", "ANTEX_ADPCME"));
        m_htWaveFormatInfo.put(new Integer(52), new FormatInfo("Control Resources VQLPC Wave Format", "CONTROL_RES_VQLPC"));
        m_htWaveFormatInfo.put(new Integer(53), new FormatInfo("DSP Solutions DIGIREAL Wave Format", "DIGIREAL"));
        m_htWaveFormatInfo.put(new Integer(54), new FormatInfo("DSP Solutions DIGIADPCM Wave Format", "DIGIADPCM"));
        m_htWaveFormatInfo.put(new Integer(55), new FormatInfo("Control Resources CR10 Wave Format", "CONTROL_RES_CR10"));
        m_htWaveFormatInfo.put(new Integer(56), new FormatInfo("Natural Microsystems NMS VBXADPCM Wave Format", "NMS_VBXADPCM"));
        m_htWaveFormatInfo.put(new Integer(57), new FormatInfo("Crystal Semiconductor IMA ADPCM Wave Format", "CS_IMAADPCM"));
        m_htWaveFormatInfo.put(new Integer(64), new FormatInfo("Antex Electronics G721 ADPCM Wave Format", "ANTEX_G721_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(80), new FormatInfo("MPEG-1 Audio Wave Format", "MPEG"));
        m_htWaveFormatInfo.put(new Integer(512), new FormatInfo("Creative Labs ADPCM Wave Format", "CREATIVE_ADPCM"));
        m_htWaveFormatInfo.put(new Integer(514), new FormatInfo("Creative Labs FastSpeech8 Wave Format", "CREATIVE_FASTSPEECH8"));
        m_htWaveFormatInfo.put(new Integer(515), new FormatInfo("Creative Labs FastSpeech10 Wave Format", "CREATIVE_FASTSPEECH10"));
        m_htWaveFormatInfo.put(new Integer(768), new FormatInfo("Fujitsu FM Towns Wave Format", "FM_TOWNS_SND"));
        m_htWaveFormatInfo.put(new Integer(4096), new FormatInfo("Olivetti GSM Wave Format", "OLIGSM"));
        m_htWaveFormatInfo.put(new Integer(4097), new FormatInfo("Olivetti ADPCM Wave Format", "OLIADPCM"));
        m_htWaveFormatInfo.put(new Integer(4098), new FormatInfo("Olivetti CELP Wave Format", "OLICELP"));
        m_htWaveFormatInfo.put(new Integer(4099), new FormatInfo("Olivetti SBC Wave Format", "OLISBC"));
        // Keys are not contiguous, so gaps such as 3, 4 or 8 through 15 fall through to the
        // unknown-format paths of both lookups.
        m_htWaveFormatInfo.put(new Integer(4100), new FormatInfo("Olivetti OPR Wave Format", "OLIOPR"));
    }
}
