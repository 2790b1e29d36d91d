/*
 * Reads an MPEG-1 file from m_madisResource and records its format, duration and track properties
 * as annotation attributes. parse first scans up to 128 KiB for a video sequence header code or a
 * pack start code. It then hands the stream to parseVideoStream or parseSystemStream. Both move
 * through the data as a 32-bit sliding window of start codes and fill the shared m_ fields, with
 * extractVideoInfo and extractAudioInfo decoding the headers. Only after parsing are child
 * annotations created for tracks whose info flag is set, and then saveToAnnotation copies the
 * fields into m_annInst and those children.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;

/**
 * The input stream, task manager, status reporter, annotation factory and target annotation are
 * the inherited m_madisResource, m_annTaskMan, m_sStatus, m_annFactory and m_annInst. The parse
 * call has to run before saveToAnnotation has anything to write.
 */
public class MpegVideoParser
  extends Parser
{

  // Start codes in Mpeg Video Stream
  private static final int PACK_START_CODE            = 0x1BA;
  private static final int SYSTEM_HEADER_START_CODE   = 0x1BB;
  private static final int PACKET_START_CODE_24       = 0x000001;

  private static final int END_CODE                   = 0x1B9;
 
  /**
   * Sentinel for "no timestamp seen yet". Decoded PTS values are built from masked bits, so they
   * are never negative and cannot collide with -1.
   */
  private static final long NO_PTS_SET                = -1;
  private static final long EPSILON_PTS               = 45000; // 0.5 sec
 
  /**
   * Packet stream ids below this value are not treated as PES packets. parseSystemStream rejects
   * them when they appear at an expected start-code boundary.
   */
  private static final int MIN_STREAM_CODE                = 0xBC;
  /**
   * Stream numbers are measured from id 0xC0. Audio covers ids 0xC0 to 0xDF (numbers 0 to 0x1F),
   * and video covers 0xE0 to 0xEF (numbers 0x20 to 0x2F).
   */
  private static final byte MIN_AUDIO_STREAM_NO           = (byte) 0x00;
  private static final byte MAX_AUDIO_STREAM_NO           = (byte) 0x1F;
  private static final byte MIN_VIDEO_STREAM_NO           = (byte) 0x20;
  private static final byte MAX_VIDEO_STREAM_NO           = (byte) 0x2F;
   
  /**
   * For packets with this id, the stuffing and timestamp header is not parsed before the payload
   * is handled.
   */
  private static final int MPEG1_PRIVATE_STREAM2          = 0xBF;

  // Start codes in Mpeg video stream.
  private static final int VIDEO_PICTURE_START_CODE             = 0x100;
  private static final int VIDEO_SLICE_START_CODE_MIN           = 0x101;
  private static final int VIDEO_SLICE_START_CODE_MAX           = 0x1AF;
  private static final int VIDEO_RESERVIED_CODE_1               = 0x1B0;
  private static final int VIDEO_RESERVIED_CODE_2               = 0x1B1;
  private static final int VIDEO_USER_DATA_START_CODE           = 0x1B2;
  private static final int VIDEO_SEQUENCE_HEADER_CODE           = 0x1B3;
  private static final int VIDEO_SEQUENCE_ERROR_CODE            = 0x1B4;
  private static final int VIDEO_EXTENSION_START_CODE           = 0x1B5;
  private static final int VIDEO_RESERVIED_CODE_3               = 0x1B6;
  private static final int VIDEO_SEQUENCE_END_CODE              = 0x1B7;
  private static final int VIDEO_GROUP_START_CODE               = 0x1B8;
  private static final int VIDEO_SYSTEM_START_CODE_MIN          = 0x1B9;
  private static final int VIDEO_SYSTEM_START_CODE_MAX          = 0x1FF;

  /**
   * Masks over the 32-bit audio frame header as returned by readInt. A header matches the sync
   * when its top 12 bits are all set; for example, 0xFFFB9064 passes and 0x7FFB9064 does not.
   */
  private static final int AUDIO_SYNC_CODE                      = 0xFFF00000;
  private static final int AUDIO_SYNC_CODE_MASK                 = 0xFFF00000;

  private static final int AUDIO_ID_MASK                        = 0x00080000;
  private static final int AUDIO_LAYER_MASK                     = 0x00060000;
  private static final int AUDIO_PROTECT_MASK                   = 0x00010000;
  private static final int AUDIO_BITRATE_MASK                   = 0x0000F000;
  private static final int AUDIO_SAMP_FREQ_MASK                 = 0x00000C00;
  private static final int AUDIO_PADDING_MASK                   = 0x00000200;
  private static final int AUDIO_PRIVATE_MASK                   = 0x00000100;
  private static final int AUDIO_MODE_MASK                      = 0x000000C0;
  private static final int AUDIO_MODE_EXT_MASK                  = 0x00000030;
  private static final int AUDIO_COPYRIGHT                      = 0x00000008;
  private static final int AUDIO_ORIG_COPY                      = 0x00000004;
  private static final int AUDIO_EMPHASIS                       = 0x00000003;

  private static final byte AUDIO_CHAN_SINGLE                   = 0x03;
  private static final byte AUDIO_CHAN_DUAL                     = 0x02;
  private static final byte AUDIO_CHAN_JOINT                    = 0x01;
  private static final byte AUDIO_CHAN_STEREO                   = 0x00;


  /**
   * Indexed by the 4-bit picture rate code. extractVideoInfo accepts only codes 1 to 8, so index 0
   * and the -1 entries are never returned; for example, code 3 gives 25 and code 4 gives 29.97.
   */
  private static final float VIDEO_PICTURE_RATE_TABLE[] =
    {
    0,
    (float) 23.976,
    24,
    25,
    (float) 29.97,
    30,
    50,
    (float) 59.94,
    60,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1
    };


    /**
     * Indexed by the 4-bit pel aspect ratio code. Codes 0 and 15 are rejected before lookup, so
     * only indices 1 to 14 are used; for example, code 1 gives 1.0.
     */
    private static final float VIDEO_PEL_ASPECT_RATIO_TABLE[] =
      {
      -1,
      1,
      (float) 0.6735,
      (float) 0.7031,
      (float) 0.7615,
      (float) 0.8055,
      (float) 0.8437,
      (float) 0.8935,
      (float) 0.9157,
      (float) 0.9815,
      (float) 1.0255,
      (float) 1.0695,
      (float) 1.0950,
      (float) 1.1575,
      (float) 1.2015,
      -1
      };


    /**
     * Values in kbit/s, indexed as [id_no][layer_no][bitrate index]. id_no is 0 when the header ID
     * bit is 1, layer_no is 0 for Layer I, and index 0 and 15 are rejected before lookup. Each row
     * holds 15 entries, covering indices 0 to 14.
     */
    private static int[][][] AUDIO_BITRATE_TABLE =
    {
          {{     0,
                32,
                64,
                96,
               128,
               160,
               192,
               224,
               256,
               288,
               320,
               352,
               384,
               416,
               448,
            },
            {     0,
                32,
                48,
                56,
                64,
                80,
                96,
               112,
               128,
               160,
               192,
               224,
               256,
               320,
               384,
            },
            {
                 0,
                32,
                40,
                48,
                56,
                64,
                80,
                96,
               112,
               128,
               160,
               192,
               224,
               256,
               320,
            },
           },
          {
            {
                 0,
                32,
                48,
                56,
                64,
                80,
                96,
               112,
               128,
               144,
               160,
               176,
               192,
               224,
               256,
            },
            {
                 0,
                8,
                16,
                24,
                32,
                40,
                48,
                56,
                64,
                80,
                96,
               112,
               128,
               144,
               160,
            },
            {
                 0,
                8,
                16,
                24,
                32,
                40,
                48,
                56,
                64,
                80,
                96,
               112,
               128,
               144,
               160,
            },
          },
        };



    /**
     * Sample rates in Hz, indexed as [id_no][2-bit sampling frequency index]. Index 3 is rejected
     * before lookup.
     */
    private static int[][] AUDIO_SAMPLE_RATE_TABLE =
    {
        {   44100,
            48000,
            32000,
        },
        {   22050,
            24000,
            16000,
        },
    };

    /**
     * The bytes have not been checked.
     */
    private static final int UNKNOWN_STREAM = 0;
    /**
     * Audio stream was detected.
     */
    private static final int AUDIO_STREAM = 1;
    /**
     * Video stream was detected.
     */
    private static final int VIDEO_STREAM = 2;
    /**
     * System stream was detected.
     */
    private static final int SYSTEM_STREAM = 3;



    /**
     * Set from detectStreamType in parse. saveToAnnotation uses it to choose the file format
     * strings.
     */
    int m_streamType = UNKNOWN_STREAM; // type of the stream

    /**
     * Set only at the end of a successful extractAudioInfo. parseSystemStream uses it to decode
     * the audio header once, and parse uses it to decide whether an audio child annotation exists.
     */
    boolean   m_bAudioInfoSet = false; // flag to show if audio info is set
    /**
     * Set only at the end of a successful extractVideoInfo, which throws on bad headers instead of
     * returning unset.
     */
    boolean   m_bVideoInfoSet = false; // flag to show if video info is set

    /**
     * Stays null unless parse created it after video info was extracted, and saveToAnnotation
     * skips null tracks.
     */
    Annotation m_videoAnn = null; // record video track info

    Annotation m_audioAnn = null; // record audio track info


    /**
     * Nanoseconds. It is written as 1E09F units per second to TimeCodeString, and only when
     * positive.
     */
    private long m_lDuration; // Duration of this media.

    private int  m_iAudioSampleRate;
    private int  m_iAudioBitRate;
    private int  m_iAudioChannelCount;
    private long m_lAudioDuration;
    private int  m_iAudioLayer;

    private String m_szAudioFormat;
    private String m_szAudioFormatCode;
    private int m_iAudioID;

    private int m_iVideoVertRes;
    private int m_iVideoHorzRes;
    private long m_lVideoDuration;
    private float m_fVideoFrameRate;
    private int m_iVideoBitRate;
    private float m_fVideoPelAsptRatio;

    /**
     * Always written to the video child. This differs from saveToAnnotation, which picks the
     * file-level format from m_streamType.
     */
    private String m_szVideoFormat = "MPEG1 Video (ISO/IEC 11172-2)";
    private String m_szVideoFormatCode = "MPGV";

    public MpegVideoParser()
    {
    }

    /**
     * Builds a named annotation through the factory and attaches it under parent before returning
     * it. Factory failures are rethrown as ParserException with the cause kept.
     */
    private Annotation createChildAnnotation(Annotation parent, String sName) throws ParserException {
		Annotation ann = null;
		try {
			ann = m_annFactory.createAnnotationByName(sName);
		} catch (AnnotationFactoryException e) {
			throw new ParserException("Cannot create sub-annotation for a movie track", e);
		}
		parent.addSubAnnotation(ann);
		return ann;
	}
    
    /**
     * Detects whether the provided stream is a video stream or a system stream.
     *
     * @return The first element in the array represents the type of the stream,
     * and the second element is the first valid 4-byte code.
     */
    private int[] detectStreamType(int checkCount)
            throws IOException
    {
        // Element 0 stays UNKNOWN_STREAM and element 1 stays 0 if neither start code is found
        // within checkCount bytes or before end of input.
        int[] detect = {UNKNOWN_STREAM, 0};
        int threeByteWindow = 0;
        int code = m_madisResource.readInt();
        int nBytesRead = 4;


        try 
            {
            // Each iteration tests the current 4-byte window and then shifts in one byte. For
            // example, the bytes 00 00 01 BA give the window 0x000001BA, which matches
            // PACK_START_CODE.
            for (nBytesRead = 4; nBytesRead < checkCount; nBytesRead++)
                {
                switch (code)
                    {
                case VIDEO_SEQUENCE_HEADER_CODE:
                    detect[0] = VIDEO_STREAM;
                    detect[1] = code;
                    return detect;
                case PACK_START_CODE:
                    detect[0] = SYSTEM_STREAM;
                    detect[1] = code;
                    return detect;
                default:
                    break;
                    }
                // add a byte to the window
                byte nextByte = m_madisResource.readByte();
                // Shifting left by 8 drops the oldest byte off the top of the int. The mask keeps
                // a sign-extended byte from overwriting the upper bits.
                code = code << 8 | (nextByte & 0xFF);
                }
            }
        catch (EOFException eofe)
            {}
        // An EOFException here means a short file. It ends the scan quietly, and parse then
        // reports the stream as not MPEG.
        return detect;
    }



    private void extractAudioInfo(int syncHeader) throws ParserException
    {
        // Extract Audio-ID, MPEG1 = 1, MPEG2 = 0
        m_iAudioID = (syncHeader & MpegVideoParser.AUDIO_ID_MASK) >> 19;
         // Turns the header ID bit into the first index of the bitrate and sample-rate tables. ID
         // bit 1 gives row 0 and ID bit 0 gives row 1.
         int id_no = 1 - m_iAudioID; // reverse flag logic, so that 0 means MPEG1

        // Extract Layer Information.
        m_iAudioLayer = (syncHeader & MpegVideoParser.AUDIO_LAYER_MASK) >> 17;
        int layer_no;
        if (m_iAudioLayer > 0) 
        {
            // Layer bits 3, 2 and 1 map to layer_no 0, 1 and 2. These are Layers I, II and III,
            // and the loop below writes one "I" per step, so bits 1 give "Layer III" and "LAYER3".
            layer_no = 3 - m_iAudioLayer; 
            // layer_no maps to the correct array index
        }
        else
        {
            throw new ParserException("Reserved audio layer encountered, layer="
             + m_iAudioLayer);
        }

        m_szAudioFormat = new String("Layer ");
        for (int iLayer = 0; iLayer <= layer_no; iLayer++)
        {
            m_szAudioFormat += "I";
        }
        m_szAudioFormatCode = new String("LAYER" + (layer_no+1));

        // Extract Bitrate Information
        int bitrate_index = 
        (syncHeader & MpegVideoParser.AUDIO_BITRATE_MASK) >> 12;
        // Worked example with header 0xFFFB9064. The bitrate index is 9, the row is id_no 0 and
        // layer_no 2, the table gives 128, and the result is stored as 128000 bit/s.
        if (bitrate_index < 15)
        {
            if (bitrate_index > 0)
            {
                m_iAudioBitRate = 
                  AUDIO_BITRATE_TABLE[id_no][layer_no][bitrate_index];
                m_iAudioBitRate *= 1000;
            }
            else
            {
            throw new ParserException(
              "Free audio bitrate index encountered, index="
               + bitrate_index);
            }
        }
        else
        {
            throw new ParserException(
              "Forbidden audio bitrate index encountered, index="
               + bitrate_index);
        }


        // Extract  Sample Rate 
        int sample_rate_index = 
      (syncHeader & MpegVideoParser.AUDIO_SAMP_FREQ_MASK) >> 10;

        // For the same example header 0xFFFB9064, the index is 0 and the sample rate is 44100.
        if (sample_rate_index < 3) 
        {
            m_iAudioSampleRate = 
            AUDIO_SAMPLE_RATE_TABLE[id_no][sample_rate_index];
        }
        else
        {
            throw new ParserException(
              "Reserved audio sample index encountered, index="
               + sample_rate_index);
        }


        // Number of Channels & Mode
        int lMode =(syncHeader & MpegVideoParser.AUDIO_MODE_MASK) >> 6;
        // Mode 3 means a single channel. Modes 0 to 2 are all counted as two channels; for
        // example, 0xFFFB9064 has mode 1 and so gives 2.
        switch (lMode)
        {
        case 0:
        case 1:
        case 2:
            m_iAudioChannelCount = 2; break;
        case 3:
            m_iAudioChannelCount = 1; break;
        default:
        break;
        }

        // This is set last, so any exception above leaves the flag false. parseSystemStream will
        // then not record audio as found.
        m_bAudioInfoSet = true;

    }

    /**
     * Sample extraction is not supported; reports this and marks the task
     * as done.
     */
    public void extractSamples() throws ParserException
    {
        // The report goes through m_sStatus, and the task is still marked done so callers are not
        // left waiting.
        m_sStatus.Report((short) 0, "Mpg1VideoParser currently does not " +
                "support any sample extraction.");
        m_annTaskMan.done();
    }

    /**
     * Extract video information to quickly skim the media
     **/
    private void extractVideoInfo()
    	throws IOException,ParserException 
    {
		// The caller must have just consumed the 0x1B3 sequence header code. The next int packs
		// 12-bit width, 12-bit height, a 4-bit aspect code and a 4-bit rate code; for example,
		// 0x16012013 gives 352 by 288, aspect 1.0 and 25 frames per second.
		int sizeInfo = m_madisResource.readInt();
		m_iVideoHorzRes = (sizeInfo >> 20) & 0xFFF;
		m_iVideoVertRes = (sizeInfo & 0x000FFF00) >> 8;

		int aspectRatio = (sizeInfo >> 4) & 0xF;
		if (!(aspectRatio == 0 || aspectRatio == 15)) {
			m_fVideoPelAsptRatio = VIDEO_PEL_ASPECT_RATIO_TABLE[aspectRatio];
		} else {
			throw new ParserException(
					"Reserved video pel aspect ratio index encountered: "
							+ aspectRatio);
		}

		int frameRate = sizeInfo & 0xF;
		if (!(frameRate == 0 || frameRate > 8)) {
			m_fVideoFrameRate = VIDEO_PICTURE_RATE_TABLE[frameRate];
		} else {
			throw new ParserException(
					"Reserved or Forbidden video picture rate index encountered:"
							+ frameRate);
		}

		sizeInfo = m_madisResource.readInt();

		// The top 18 bits count units of 400 bit/s. For example, 2880 gives 1152000, while the
		// all-ones value is stored as 0 and later left out of the annotation.
		int bitRate = (sizeInfo >> 14) & 0x3FFFF;
		if (bitRate == 0x3FFFF) {
			m_iVideoBitRate = 0; // variable bit rate.
		} else if (bitRate != 0) {
			m_iVideoBitRate = bitRate * 400;
		} else {
			throw new ParserException(
					"corrupted video sequence header, bitrate=0");
		}

		// If bit 1 is set, 63 bytes are skipped and one more byte is read, and the low bit of that
		// byte then decides the 64-byte skip. Otherwise, bit 0 of the same int decides it.
		boolean constrainedFlag = (sizeInfo & 2) != 0;

		if (constrainedFlag) {
			m_madisResource.skipBytes(63);
			sizeInfo = m_madisResource.readByte();
		}

		boolean customIntraQuantFlag = (sizeInfo & 1) != 0;

		if (customIntraQuantFlag) {
			m_madisResource.skipBytes(64);
		}

		// This is reached only if every header field above was valid.
		m_bVideoInfoSet = true;

	}

    
    public void parse() throws ParserException
    {
      // The work is split into five task units. detectStreamType gets up to the first 128 KiB to
      // find a start code.
      m_madisResource.startBlock();
      m_annTaskMan.setTask(0, 5);
      m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Video/System File");
      try
      {
        int[] detect = detectStreamType(128 * 1024);
        m_streamType = detect[0];
        int code = detect[1];
        m_annTaskMan.setTaskCurrent(2, "Stream type identified");

        switch(m_streamType)
        {
          case VIDEO_STREAM:
            parseVideoStream(code);
          break;
          case SYSTEM_STREAM:
            parseSystemStream(code);
          break;
          default:
            throw new ParserException("Not Mpeg video/system stream.");
        }
      }
      catch (IOException e)
      {
        // EOF during detection is absorbed inside detectStreamType, and EOF is caught inside both
        // stream parsers. Only other I/O failures reach this wrapper.
        throw new ParserException("parsing mpeg stream failed: " + e);
      }

      m_annTaskMan.done();

      // Child annotations are created only for tracks whose headers decoded. This happens before
      // saveToAnnotation, which writes track attributes only to non-null children.
      if (m_bVideoInfoSet)
      {
          m_videoAnn = createChildAnnotation(m_annInst, "VideoAnn");
      }

      if (m_bAudioInfoSet)
      {
          m_audioAnn = createChildAnnotation(m_annInst, "AudioAnn");
      }

      saveToAnnotation();
    }

    /**
     * bMoveAhead records whether the current code was a recognised start code, in which case the
     * next 4 bytes are read whole. Otherwise the window slides one byte to resynchronise. The loop
     * ends only through EOFException or an exception.
     */
    private void parseSystemStream(int code) 
                              throws IOException, ParserException
    {
      long        lPts;
      long        lMinPts = NO_PTS_SET;
      long        lMaxPts = NO_PTS_SET;
      int         nStuffing;
      boolean     bMoveAhead = true;
      boolean     bFirstWindowDone = false;
      byte        data;

      try
      {
        while (true)
        {
          switch (code)
          {
            // The two bytes read here give the big-endian header length, and exactly that many
            // bytes are skipped.
            case SYSTEM_HEADER_START_CODE: 
            {
              byte dataL = m_madisResource.readByte();
              byte dataR = m_madisResource.readByte();
              int nLen = (dataL & 0xff) << 8 | (dataR & 0xff);
              int toSkip = nLen;
              m_madisResource.skipBytes(toSkip);
              bMoveAhead = true;
            } break;

            case PACK_START_CODE: 
            {
              // Skips the 8 bytes of pack header that follow the pack start code.
              int toSkip = 8;
              m_madisResource.skipBytes(toSkip);
              bMoveAhead = true;
            } break;

            case END_CODE: 
            {

              // An end code with no timestamp seen yet is fatal. Otherwise duration is computed
              // from the timestamps collected so far, and scanning continues.
              if (lMinPts == NO_PTS_SET)
              {
                throw new ParserException("Can not get duration of the media");
              }
              
              if (lMaxPts == NO_PTS_SET)
                lMaxPts = lMinPts; // if Only one frame exists in movie.

              bMoveAhead = true;
              // Timestamps tick at 90 kHz, so multiplying by 100000/9 converts to nanoseconds. For
              // example, a span of 900000 ticks is 10 seconds and gives 10,000,000,000.
              m_lDuration =  (lMaxPts - lMinPts) * 100000 / 9;
              m_lVideoDuration = m_lDuration;
              m_lAudioDuration = m_lDuration;

            } break;

            default: 
            {
              // check if code is valid packet stream start code
              if ((code >> 8) == PACKET_START_CODE_24) 
              {
                // For example, packet type 0xC0 is stream number 0 (audio) and 0xE0 is stream
                // number 0x20 (video). Ids below 0xC0 give negative numbers and match neither
                // range.
                int lPacketType = (code & 0xFF);
                // stream numbers are counted from the first audio stream code, 0xC0
                int lStreamNo = (lPacketType & 0xFF) - 0xC0;

                if (lPacketType >= MIN_STREAM_CODE)
                {
                  // All PES packets include a packet length field 
                  int lLength = (m_madisResource.readByte() & 0xFF);
                  int lLength2 = (m_madisResource.readByte() & 0xFF);
                  lLength = lLength << 8 | lLength2;

                  // Remembers where the payload starts, so that the rest of the packet can be
                  // skipped however much of it was read below.
                  long lPos = m_madisResource.getBytesRead();

                  if (lPacketType != MPEG1_PRIVATE_STREAM2) {
                    // stuffing is allowed before the start of the packet data
                    data = m_madisResource.readByte();
                    nStuffing = 0;

                    // Leading 0xFF bytes are counted as stuffing. More than 16 is treated as a
                    // corrupt header.
                    while ((data & 0xFF) == 0xFF) 
                      {
                        data = m_madisResource.readByte();
                        ++nStuffing;
                      }

                    if (nStuffing > 16)
                    {
                      throw new ParserException(
                           "Packet header has more than 16 stuffing bytes:" +
                           nStuffing);
                    }

                    // A byte starting with bits 01 opens a two-byte field. Its second byte is
                    // skipped, and the byte after it is tested for a timestamp.
                    if ((data & 0xC0) == 0x40) 
                      {
                        // skip the rest of this two-byte field.
                        m_madisResource.skipBytes(1);
                        data = m_madisResource.readByte();
                      }

                    // Prefix 0010 means a PTS only and prefix 0011 means a PTS followed by a DTS.
                    // Bits 3 to 1 of this byte supply PTS bits 32 to 30, and each following byte
                    // pair adds 15 bits with its marker bit dropped.
                    if ((data & 0xE0) == 0x20) 
                    {
                      // extract PTS
                      int bData = data & 0xFF;
                      boolean bPtsDtsFlags = 
                        ((bData & ~0xf) == 0x30);
                      lPts = 
                        ((long)(bData&0xE) << 29) |
                        (m_madisResource.readByte() & 0xFF) << 22 |
                        (m_madisResource.readByte() & 0xFE) << 14 |
                        (m_madisResource.readByte() & 0xFF) << 7 |
                        (m_madisResource.readByte() & 0xFE) >> 1;

                      if (lMinPts == NO_PTS_SET)
                      {
                        lMinPts = lPts;
                        // A first timestamp of up to 45000 ticks counts as starting at zero. For
                        // example, a first PTS of 30000 makes the minimum 0, so duration is
                        // measured from the start of the file.
                        if (lMinPts > 0 && lMinPts <= EPSILON_PTS)
                          lMinPts = 0; 
                      }


                      // Because NO_PTS_SET is -1, the first decoded PTS always becomes the maximum
                      // as well.
                      if (lPts > lMaxPts)
                      { 
                        lMaxPts = lPts;
                      }

                      if (bPtsDtsFlags) 
                        m_madisResource.skipBytes(5); // DTS Present
                    }
                    else if ((data & 0xFF) != 0x0F)
                    {
                      // A byte that is neither a timestamp prefix nor 0x0F is an error only at an
                      // expected boundary. While resynchronising, the break leaves the switch and
                      // the window slides one byte.
                      if (bMoveAhead)
                        throw new ParserException("invalid packet");
                      break;
                    }

                  } // if packet type != mpeg1 private stream2

                  if  ((lStreamNo >= MIN_AUDIO_STREAM_NO) && 
                        (lStreamNo <= MAX_AUDIO_STREAM_NO) &&
                        (m_bAudioInfoSet == false))
                  {
                    // The audio header is searched from the current position within the payload.
                    // If that search or decoding throws, parsing of the whole stream stops.
                    int iHeader = searchSyncCode(AUDIO_SYNC_CODE_MASK,
                                                AUDIO_SYNC_CODE);

                    extractAudioInfo(iHeader);

                  }
                  else if ((lStreamNo >= MIN_VIDEO_STREAM_NO) && 
                          (lStreamNo <= MAX_VIDEO_STREAM_NO) &&
                          (m_bVideoInfoSet==false))
                  {
                        // A mask of all ones needs an exact match of the 0x1B3 sequence header
                        // code before extractVideoInfo reads the fields that follow it.
                        searchSyncCode(0xffffffff, 
                                        VIDEO_SEQUENCE_HEADER_CODE);
                        extractVideoInfo();
                  }

                  // Skip remaining bytes
                  long lBytes   = m_madisResource.getBytesRead() - lPos;
                  long rbBytes  = lLength - lBytes;
                  m_madisResource.skipBytes(rbBytes);
                  bMoveAhead    = true;

                  // Once both tracks are decoded and seeking is possible, the reader jumps to the
                  // last 128 KiB so that only the tail is scanned for the maximum timestamp. This
                  // happens once, and bMoveAhead is cleared because the seek lands mid-data.
                  if ((m_bVideoInfoSet) && (m_bAudioInfoSet) && 
                      (bFirstWindowDone==false) &&
                      (m_madisResource.seekSupported()))
                      {
                        long lSeekPos = (m_madisResource.length()-
                                     (128 * 1024));
                        if (lSeekPos > 0)
                        {
                          m_madisResource.seek(lSeekPos);
                          bMoveAhead = false;
                        }
                      bFirstWindowDone = true;
                      }
                }
                else
                {
                  // Ids below 0xBC are rejected at an expected boundary but ignored while
                  // resynchronising.
                  if (bMoveAhead)
                    throw new ParserException("Invalid packet stream code");
                }
              }
              else
              {
                bMoveAhead = false;
              }
            }
          }// switch 

          if (bMoveAhead)
          {
            code = m_madisResource.readInt();
          }
          else
          {
            // Keeps the low three bytes of the window and appends the next byte. For example,
            // 0x12000001 followed by E0 becomes 0x000001E0.
            code = ((code & 0x00FFFFFF) << 8) | 
                      (m_madisResource.readByte() & 0xFF);
          }
        }
      } 
      catch (EOFException eofe)
      {}

      // Reaching EOF is the normal exit, and the duration is recomputed from the final timestamps.
      // This replaces any value set at an end code.
      if (lMinPts == NO_PTS_SET)
      {
        throw new ParserException("Can not get duration of the media");
      }
      if (lMaxPts == NO_PTS_SET)
        lMaxPts = lMinPts; // if Only one frame exists in movie.
      m_lDuration =  (lMaxPts - lMinPts) * 100000 /9;

     m_lVideoDuration = m_lDuration;
     m_lAudioDuration = m_lDuration;
    }



    /**
     * The code passed in is the sequence header code found by detectStreamType, so the first pass
     * through the switch decodes that header.
     */
    private void parseVideoStream(int code)
                              throws IOException, ParserException
    {

      boolean	  bLeftShift = true;
      long        lFrameCount = 0;
      m_lVideoDuration = 0;

      try
      {
        while (true)
        {
          switch (code)
          {
            case VIDEO_SEQUENCE_HEADER_CODE:
            {

              extractVideoInfo();


              // With seek support, duration is estimated as file bits divided by bitrate. For
              // example, 14,400,000 bytes at 1152000 bit/s is 100 seconds. A variable bitrate of 0
              // leaves the duration unset.
              if (m_bVideoInfoSet)
              {
                 if (!m_madisResource.seekSupported())
                 {
                  return;
                 }
                 if (m_iVideoBitRate > 0)
                 {
                   // estimate the duration in nanoseconds from the file size
                   m_lDuration = 
                     (long) (m_madisResource.length() * 8.0 / m_iVideoBitRate
                             * 1000000000.0);
                   m_lVideoDuration = m_lDuration;
                 }
                 return;
              }
              bLeftShift = true;
            } break;

            case VIDEO_PICTURE_START_CODE:
            {
              // Picture start codes are counted until a sequence end code turns the count into
              // time.
              lFrameCount++;
              bLeftShift = true;
            } break;

            case VIDEO_RESERVIED_CODE_1:
            case VIDEO_RESERVIED_CODE_2:
            case VIDEO_USER_DATA_START_CODE:
            case VIDEO_SEQUENCE_ERROR_CODE:
            case VIDEO_EXTENSION_START_CODE:
            case VIDEO_RESERVIED_CODE_3:
            case VIDEO_GROUP_START_CODE:
            {
              bLeftShift = true;
            } break;

            case VIDEO_SEQUENCE_END_CODE: 
            {
              // The frame count is converted to nanoseconds at the decoded frame rate. For
              // example, 250 frames at 25 per second adds 10,000,000,000.
              m_lVideoDuration += lFrameCount/m_fVideoFrameRate * 
                (float)(1000000000.0);
              lFrameCount = 0;
              bLeftShift = true;
            } break;
            
            default: 
            {
              // Slice and system codes are consumed whole. Any other value is not a start code, so
              // the window slides one byte.
              bLeftShift = (code >= VIDEO_SLICE_START_CODE_MIN &&
                            code <= VIDEO_SLICE_START_CODE_MAX) ||
                           (code >= VIDEO_SYSTEM_START_CODE_MIN &&
                            code <= VIDEO_SYSTEM_START_CODE_MAX);
            } // default
          } // switch

          // Read the next whole code, or shift by one byte
          if (bLeftShift)
          {
            code = m_madisResource.readInt();
          }
          else
          {
            code = ((code & 0x00FFFFFF) << 8) | 
                      (m_madisResource.readByte() & 0xFF);
          }
        }
      }
      catch (EOFException eofe)
      {
      }

     // Copied after EOF so that the file duration matches the summed video duration.
     m_lDuration = m_lVideoDuration;

    }


    public void saveToAnnotation()
    {
        String mediaFormat = null;
        String mediaFormatCode = null;
        // Any other stream type leaves both format strings null. parse throws before this point
        // for unknown streams, so that case does not reach here from parse.
        if (m_streamType == VIDEO_STREAM)
        {
            mediaFormat = "MPEG1 Video (ISO/IEC 11172-2)";
            mediaFormatCode = "MPGV";
        }
        else if (m_streamType == SYSTEM_STREAM)
        {
            mediaFormat = "MPEG1 System (ISO/IEC 11172-1)";
            mediaFormatCode = "MPGS";
        }
        m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", 
                mediaFormat);
        m_annInst.setAttribute( 
                "MEDIA_SOURCE_FILE_FORMAT_CODE", 
                mediaFormatCode);
        
        // A zero duration, for example when seek is unsupported or the bitrate is variable, is
        // left out rather than written.
        if (m_lDuration > 0)
            m_annInst.setAttribute("MEDIA_DURATION", 
                new TimeCodeString(
                    m_lDuration, 1E09F));

        if (m_videoAnn != null) 
            saveToVideoAnnotation(m_videoAnn);

        if (m_audioAnn != null) 
            saveToAudioAnnotation(m_audioAnn);
    }

    private void saveToAudioAnnotation(Annotation atrack)
    {
      // In a system stream the audio duration equals the file duration. It stays 0 and is left out
      // when it was never set.
      if (m_lAudioDuration > 0)
         atrack.setAttribute("MEDIA_DURATION",
           new TimeCodeString(
                    m_lAudioDuration, 1E09F));
      atrack.setAttribute("AUDIO_NUM_CHANNELS", 
            new Integer(m_iAudioChannelCount));
      atrack.setAttribute("AUDIO_SAMPLE_RATE",
            new Integer(m_iAudioSampleRate));
      // The bitrate is stored in bit/s, already multiplied by 1000 in extractAudioInfo.
      atrack.setAttribute("MEDIA_BITRATE", 
            new Long(m_iAudioBitRate));

      atrack.setAttribute("MEDIA_FORMAT_ENCODING", 
                m_szAudioFormat);
      atrack.setAttribute(
        "MEDIA_FORMAT_ENCODING_CODE", 
                m_szAudioFormatCode);

    }


    private void saveToVideoAnnotation(Annotation vtrack)
    {
                        vtrack.setAttribute(
                "VIDEO_SRC_HEIGHT",
                        new Long(m_iVideoVertRes));

            vtrack.setAttribute(
                "VIDEO_SRC_WIDTH",
                        new Long(m_iVideoHorzRes));


                // The frame rate is rounded to the nearest whole number. For example, 29.97
                // becomes 30 and 23.976 becomes 24.
                vtrack.setAttribute(
                "VIDEO_FRAME_RATE",
                new Long((long)(m_fVideoFrameRate + 0.5)));

            vtrack.setAttribute(
                "VIDEO_PEL_ASPECT_RATIO",
                        new Float(m_fVideoPelAsptRatio));

            if (m_lVideoDuration > 0)
            {
                vtrack.setAttribute(
                "MEDIA_DURATION", 
                        new TimeCodeString(
                                   m_lVideoDuration, 1E09F));
            }  


            // A bitrate of 0 marks a variable bitrate and is left out.
            if (m_iVideoBitRate > 0)
                vtrack.setAttribute(
                    "MEDIA_BITRATE",
                        new Long(m_iVideoBitRate));

        vtrack.setAttribute(
                "MEDIA_FORMAT_ENCODING",
            m_szVideoFormat);
            vtrack.setAttribute(
                "MEDIA_FORMAT_ENCODING_CODE",
            m_szVideoFormatCode);
                


    }

    /**
     * Slides a 4-byte window until its masked value equals syncCode. If the input ends first, the
     * EOFException propagates and ends the caller's scan loop.
     */
    private int searchSyncCode(int searchMask, int syncCode)
      throws IOException
    {
      int code = m_madisResource.readInt();
      while ((code & searchMask) != syncCode)
      { // add a byte to the window
        code = (code << 8)
                  | (m_madisResource.readByte() & 0xFF);
      }
      return code;
    }

}
