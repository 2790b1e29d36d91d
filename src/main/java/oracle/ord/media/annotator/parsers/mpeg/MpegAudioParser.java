/*
 * Reads an MPEG-1 or MPEG-2 audio stream frame by frame and records its format, bitrate, sample
 * rate, channel count, duration and any ID3v1 tag fields on the annotation. parse first skips a
 * leading ID3v2 block. It then repeatedly calls parseHeader, which decodes the four-byte frame
 * header into shared fields, uses getFrameSize to skip the rest of the frame, and adds the frame's
 * playing time to the total. The loop ends only when an exception is thrown: end of stream, or the
 * TAGException and LYRICSException signals that parseHeader raises at a trailing tag, after which
 * parseID3 reads the 128-byte tag. saveToAnnotation then writes the values left by the last header
 * decoded.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Audio parser capable of parsing Mpeg Audio files adhering to
 * ISO/IEC 11172-3 or 13818-3.
 */
public class MpegAudioParser extends Parser 
{

    //  Constant definitions
    private static final int MPEG_1_AUDIO_HEADER_SIZE        = 4;
    /**
     * The tag constants are compared after masking off the low byte, so only the first three bytes
     * of a word must match; the low byte of the ID3v1 tag word stays in m_iHeader and becomes the
     * first title character in parseID3.
     */
    private static final int MPEG_1_AUDIO_TAG                = 0x54414700;
    private static final int MPEG_1_AUDIO_TAG_MASK           = 0xffffff00;
    private static final int MPEG_1_AUDIO_ID3V2_TAG          = 0x49443300;
    private static final int MPEG_1_AUDIO_ID3V2_TAG_MASK     = 0xffffff00;
    /**
     * From the top, the header masks cover 12 sync bits, version bit 19, layer bits 17-18,
     * protection bit 16, bitrate index bits 12-15, sample-rate index bits 10-11, padding bit 9,
     * private bit 8, channel mode bits 6-7 and mode extension bits 4-5.
     */
    private static final int MPEG_1_AUDIO_SYNCCODE           = 0xfff00000;
    private static final int MPEG_1_AUDIO_SYNCCODE_MASK      = 0xfff00000;
    private static final int MPEG_1_AUDIO_ID_MASK            = 0x00080000;
    private static final int MPEG_1_AUDIO_LAYER_MASK         = 0x00060000;
    private static final int MPEG_1_AUDIO_PROTECT_MASK       = 0x00010000;
    private static final int MPEG_1_AUDIO_BITRATE_MASK       = 0x0000f000;
    private static final int MPEG_1_AUDIO_SAMP_FREQ_MASK     = 0x00000c00;
    private static final int MPEG_1_AUDIO_PADDING_MASK       = 0x00000200;
    private static final int MPEG_1_AUDIO_PRIVATE_MASK       = 0x00000100;
    private static final int MPEG_1_AUDIO_MODE_MASK          = 0x000000c0;
    private static final int MPEG_1_AUDIO_MODE_EXT_MASK      = 0x00000030;
    /**
     * These three values are masks on the low header bits (bit 3, bit 2 and bits 0-1), not shift
     * counts.
     */
    private static final int MPEG_1_AUDIO_COPYRIGHT          = 8;
    private static final int MPEG_1_AUDIO_ORIG_COPY          = 4;
    private static final int MPEG_1_AUDIO_EMPHASIS           = 3;
    /**
     * Layer codes as stored in bits 17-18: code 1 is Layer III and code 3 is Layer I; code 0 is
     * reserved and parseHeader rejects it.
     */
    private static final int MPEG_1_AUDIO_LAYER_3            = 0x00000001;
    private static final int MPEG_1_AUDIO_LAYER_2            = 0x00000002;
    private static final int MPEG_1_AUDIO_LAYER_1            = 0x00000003;
    
   // secondary file scanning
    private boolean m_bFree             = false;
    private int     m_iPreviousNext     = -1;
    private int     m_iCurrentNext      = -1;
    /**
     * This is the bit offset of the current header inside the word read from the stream. When it
     * is nonzero, parseHeader reads two words and splices the header out of them, and parse skips
     * four extra bytes less. Only resynchronize sets it.
     */
    private int     m_iBitIndex         =  0;

    //
    //  Bit Rate and Sampling Rate Tables
    //
    private static int[][][] ms_arrBitRate;
    private static int[][]   ms_arrSampFreq;
      
    /**
     * An Initializer block for static arrays.
     */
    static 
    {
      // Bitrates are in kbit/s, indexed [1 - version bit][3 - layer code][bitrate index]. The
      // first plane is MPEG-1 and the second MPEG-2, with rows for Layer I, II and III. Index 0 is
      // free format and maps to 0; index 15 has no entry, and parseHeader rejects it before the
      // lookup.
      ms_arrBitRate = new int[2][][];
      ms_arrBitRate[0] = new int [][]{
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288,  320,  352,  384,  416,  448},
        {0, 32, 48, 56,  64,  80,  96, 112, 128, 160,  192,  224,  256,  320,  384},
        {0, 32, 40, 48,  56,  64,  80,  96, 112, 128,  160,  192,  224,  256,  320}
      };
      ms_arrBitRate[1] = new int [][]{
        {0, 32, 48, 56, 64,  80,  96, 112,  128, 144, 160, 176, 192, 224, 256},
        {0,  8, 16, 24, 32,  40,  48,  56,   64,  80,  96, 112, 128, 144, 160},
        {0,  8, 16, 24, 32,  40,  48,  56,   64,  80,  96, 112, 128, 144, 160}
      };
      // Sample rates are in Hz, indexed [1 - version bit][sample-rate index], so MPEG-1 index 0
      // gives 44100. Index 3 has no entry and is rejected in parseHeader.
      ms_arrSampFreq = new int[][]{
        {44100, 48000, 32000}, {22050, 24000, 16000}
      };
    }

    //
    //  Constants for channel modes
    //
    private static final byte MPEG_1_AUDIO_CHAN_SINGLE       = 0x03;
    /**
     * These are the channel mode values of header bits 6-7; every mode except single channel
     * counts as two channels.
     */
    private static final byte MPEG_1_AUDIO_CHAN_DUAL         = 0x02;
    private static final byte MPEG_1_AUDIO_CHAN_JOINT        = 0x01;
    private static final byte MPEG_1_AUDIO_CHAN_STEREO       = 0x00;

    //
    //  instance level values for media representation
    //  which to pull out of Mpeg 1 audio header.
    //
    private int          m_iHeader;
    private int          m_iID;
    private int          m_iBitsPerSample;
    private int          m_iSampleRate;
    private int          m_iBitRate;
    private int          m_iChannelCount;
    private int          m_iLayer;
    private String       m_szFormat;
    private String       m_szFormatCode;
    private boolean      m_bPadding;
    private int          m_iFrames;
    /**
     * Total playing time in milliseconds, summed per frame with integer division, so each frame's
     * fraction of a millisecond is dropped.
     */
    private long         m_lDuration;
    
    // ID3 TAG values for chunk
    private int          m_iTrackNum        = -1;
    /**
     * These ID3v1 fields are filled by parseID3; while they hold null or -1, saveToAnnotation
     * leaves the matching attributes unset.
     */
    private String       m_szSongTitle      = null;
    private String       m_szArtist         = null;
    private String       m_szAlbum          = null;
    private String       m_szYear           = null;
    private String       m_szComments       = null;
    private byte         m_bGenre           = -1;
    private int          m_iNumNexts        =  0;      // maintenance 

    /* Default constructor */
    public MpegAudioParser( )
    {
        super( );
    }

    public void extractSamples() throws ParserException
    {
        // No samples are extracted; the call only reports a status message and marks the task
        // done.
        m_sStatus.Report(
            (short) 0,
            "Mpg1AudioParser currently does not support any sample extraction.");
        m_annTaskMan.done();
    }

    /**
     * Returns the size of a frame in bytes, including padding.
     * @return size of frame
     */
    private int getFrameSize()
    {
      int factor = 0;
      int slots = 0;
      // Frame length is factor * bitrate in bit/s / sample rate, counted in slots: one byte for
      // Layers II and III, four bytes for Layer I, so padding adds one whole slot. MPEG-2 Layer
      // III uses half the MPEG-1 factor.
      switch (m_iLayer)
      {
        case MPEG_1_AUDIO_LAYER_3:
          factor =  m_iID == 1 ? 72 * 2 : 72;            
          slots = 1;
          break;
        case MPEG_1_AUDIO_LAYER_2:
          factor = 72 * 2;
          slots = 1;
          break;
        case MPEG_1_AUDIO_LAYER_1:
          factor = 12;
          slots = 4;
          break;
      }
      int framesize = factor * m_iBitRate * 1000 / m_iSampleRate;
      if (m_bPadding) framesize++;
      return framesize * slots;
    } 
  
    /**
     * Parses the media and saves the results to the annotation.
     */
    public void parse() throws ParserException
    {
        int     iFrameSize;
        // Frame count and duration restart at zero here, so each parse reports totals for this
        // pass only.
        m_iFrames     = 0;
        m_lDuration   = 0;
        m_madisResource.startBlock();

        // Progress gets a range of 0 to 1000000, and the frame loop advances it by one step per
        // frame.
        m_annTaskMan.setTask(0, 1000000);
        m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Audio File");
        int iTask = 0;
        
        try
        {
            // The first 10 bytes may be an ID3v2 tag header.
            m_madisResource.mark(10);
            // Only the first three bytes of the word are compared with the ID3v2 constant; its
            // fourth byte is not examined.
            int iTestWord = m_madisResource.readInt() & MPEG_1_AUDIO_ID3V2_TAG_MASK;
            if (iTestWord == MPEG_1_AUDIO_ID3V2_TAG) 
            {
              // The skipped byte and the flags byte complete the first six bytes of the ID3v2
              // header; flag 0x10 announces a 10-byte footer after the tag body.
              m_madisResource.skipBytes(1);      // skip next byte
              int iFlags = m_madisResource.readByte();
              boolean bUseFooter = (iFlags & 0x10) != 0;  
              long lSkip = 0;
              // The size is a syncsafe integer: four bytes of 7 bits each, most significant first,
              // counting the bytes after the 10-byte header. For example, size bytes 00 00 02 01
              // give (2 << 7) | 1 = 257 bytes to skip.
              for (int i=0; i<4; i++)
                lSkip = lSkip << 7 | ((m_madisResource.readByte() & 0xff) & 0x7f);
              if (bUseFooter) lSkip += 10;
              m_madisResource.skipBytes(lSkip);
            } 
            else
            {
              // not ID3, go back to the start
              m_madisResource.reset();
            }   
        }
        catch (EOFException eof)
        {
          // A stream too short for this first word or for the tag header ends parse here, before
          // the task is marked done or anything is saved to the annotation.
          return;
        }
        catch (IOException e)
        {
          throw new ParserException("Parsing Header failed: ", e);
        }
        
        


        try
        {
            //
            //  Continue to read the next header/frame until we break out
            //  by getting an exception
            //
            while( true )
            {
                parseHeader( );

                iFrameSize = getFrameSize();
                m_annTaskMan.setTaskCurrent( iTask++ ); 
                // parseHeader has already consumed the four header bytes, or eight when a bit
                // offset made it read a second word, so only the rest of the frame is skipped.
                m_madisResource.skipBytes (
                    iFrameSize - MPEG_1_AUDIO_HEADER_SIZE -
                        (m_iBitIndex != 0 ? MPEG_1_AUDIO_HEADER_SIZE : 0));
                 m_iFrames++;
                 // Frame bits divided by kbit/s gives milliseconds: a 417-byte frame at 128 kbit/s
                 // adds 3336 / 128 = 26 ms.
                 m_lDuration += (iFrameSize * 8 / m_iBitRate );
                 printHeader( );
            }
        }
        catch( LYRICSException eFromLyrics ) 
        {
            //
            //  Read the rest of the stream and parse the ID3 tag
            //  at its end
            //
            byte[] aTail = readUntilEOF();
            // LYRICSException comes only from streams without seek support. The last 128 bytes are
            // read back from memory: their first word goes into m_iHeader, and parseID3 reads the
            // remaining 124 bytes just as it would from an in-stream tag.
            MADataInputStream madis = new MADataInputStream(
                new ByteArrayInputStream(aTail),
                m_madisResource.getCharEncoding());
            try
            {
              m_iHeader = madis.readInt();
              parseID3( madis );
            }
            catch (EOFException eofmad)
            {
              throw new ParserException("Parsing ID3 tag failed: EOF encounterd", eofmad); 
            }
            catch (IOException iomad)
            {
              throw new ParserException("Parsing ID3 tag failed: ", iomad); 
            }
        }
        catch( TAGException eFromTAG )
        {
            //
            //  Move on and deal with ID3 versions 2.0 and 1.0
            //  if any
            //
            try 
            {
              // parseHeader leaves the tag word in m_iHeader and the stream just past it. In the
              // non-seek case that is where the scan stopped; in the seek case it is length - 124,
              // after the 6 + 9 + 4 bytes read from length - 143.
              parseID3( m_madisResource );
            }
            catch (EOFException eofmad)
            {
              throw new ParserException("Parsing ID3 tag failed: EOF encounterd", eofmad); 
            }
            catch (IOException iomad)
            {
              throw new ParserException("Parsing ID3 tag failed", iomad); 
            }
        }
        catch (EOFException e)
        {
          // just allow to terminate
        }
        catch (IOException e)
        {
            throw new ParserException("Parsing Header failed: ", e);
        }
        
        Status.Trace("Number of Frames: " + m_iFrames); 
        printHeader();
        m_annTaskMan.done( );
        // The attributes saved come from the last frame header decoded, plus any duration estimate
        // added at a trailing tag.
        saveToAnnotation( );
    }
    
    /**
     *  Parses the header at the current location in the stream.
     */
    private void parseHeader() 
      throws IOException, TAGException, LYRICSException, ParserException
    {   
      m_iHeader = m_madisResource.readInt();
      if (m_iBitIndex != 0)
      {
        int iNext = m_madisResource.readInt();
        // This shifts the header left by the bit offset and fills the vacated low bits from the
        // top of the following word.
        m_iHeader = (m_iHeader << m_iBitIndex) | (iNext >> (32 - m_iBitIndex));
      }  
      // A valid header starts with 12 one bits; any other word is checked for a trailing tag
      // before the stream is declared off sync.
      if( ( m_iHeader  & MPEG_1_AUDIO_SYNCCODE_MASK) != MPEG_1_AUDIO_SYNCCODE )
      {
        // Without seek support, tags can only be recognised at the current position; with seek
        // support, the branch after this block looks at the end of the file instead.
        if (!m_madisResource.seekSupported())
        {
          // check for a "LYRICSBEGIN" marker
          int  lyricsInd  = 0x4c595249;
          int lyricsCntri = 0x43534245;
          int lyricsCntrm = 0x47494e00;
          // The marker spans three words: the first must equal lyricsInd, the second lyricsCntri,
          // and the top three bytes of the third lyricsCntrm. mark and reset peek at the two
          // following words without consuming them, so on a mismatch the stream continues right
          // after the first word.
          if (m_iHeader == lyricsInd)
          {
            // read next 2 words
            m_madisResource.mark(8);
            int  lyrics     = m_madisResource.readInt();
            int lyricsCntr  = m_madisResource.readInt();

            m_madisResource.reset();
            if (lyrics    == lyricsCntri &&
               (lyricsCntr & lyricsCntrm) == lyricsCntrm )
              throw new LYRICSException();
          }
          if (( m_iHeader  & MPEG_1_AUDIO_TAG_MASK) == MPEG_1_AUDIO_TAG)
          {
                Status.Trace("ID3 TAG mark encountered.");
                throw new TAGException();
          }
          else
          {
            Status.Verbose("Stream off sync at 0x" + 
            Long.toHexString(m_madisResource.getBytesRead()) +
              " with header = 0x" + Integer.toHexString(m_iHeader));
              
            throw new ParserException("Invalid word read as Syncword: 0x"
                + Integer.toHexString(m_iHeader));
          }
        }
        //
        //  Jump to the end of the file: 6 digit LYRICS size,
        //  9 byte LYRICS end mark and the 128 byte ID3 tag
        //
        long lPos = m_madisResource.getPos();
        // lPos records where the frame scan stopped; any audio between it and the end tags is not
        // walked frame by frame.
        m_madisResource.seek(m_madisResource.length() - 143);
        String szLyricsSize = m_madisResource.readString(6, "ASCII");
        String szLyricsEnd  = m_madisResource.readString(9, "ASCII");
        m_iHeader = m_madisResource.readInt();
        if (( m_iHeader  & MPEG_1_AUDIO_TAG_MASK) == MPEG_1_AUDIO_TAG)
        {
              Status.Trace("ID3 TAG mark encountered.");
              // lEnd is where the 128-byte tag begins; when the end marker reads LYRICS200, the
              // lyrics block size is subtracted as well.
              long lEnd = m_madisResource.length() - 128;
              // bitrate * 125 is bytes per second, so only a remainder longer than one second is
              // added, at the last header's bitrate. For example, 160000 bytes at 128 kbit/s
              // exceed 16000 and add 1280000 / 128 = 10000 ms.
              if (szLyricsEnd.equalsIgnoreCase("LYRICS200"))
                lEnd -= Integer.parseInt(szLyricsSize);
              // estimate the duration of the remaining audio data
              if (m_iBitRate > 0 && lEnd - lPos > m_iBitRate * 125)
                m_lDuration += (lEnd - lPos) * 8 / m_iBitRate;
              throw new TAGException();
        }
        // A seekable stream that loses sync and has no tag word at its end fails here.
        throw new ParserException("Invalid word read as Syncword: 0x"
            + Integer.toHexString(m_iHeader));
      }
      // Version bit 1 means MPEG-1 and selects table plane 0; bit 0 means MPEG-2 and selects plane
      // 1.
      m_iID = (m_iHeader & MPEG_1_AUDIO_ID_MASK    ) >> 19;
      int iID = 1 - m_iID;                          // for array index
      
      //
      //  Get Layer
      //
      m_iLayer = (m_iHeader & MPEG_1_AUDIO_LAYER_MASK   ) >> 17 ;
      if (m_iLayer <= 0)
        throw new ParserException("Reserved layer encountered, layer=" + m_iLayer);
      // The layer code is turned into a row index and a Roman numeral: code 1 gives iLayer 2,
      // "Layer III" and "LAYER3"; code 3 gives iLayer 0, "Layer I" and "LAYER1".
      int iLayer = 3 - m_iLayer;
      m_szFormat = "Layer ";
      for (int i=0; i<=iLayer; i++)
        m_szFormat += "I";
      m_szFormatCode = "LAYER" + (iLayer+1) ;  
      //
      //  Get BitRate and Sampling Freq. Index
      //
      int iBitRate = (m_iHeader & MPEG_1_AUDIO_BITRATE_MASK ) >> 12;
      // Index 15 is forbidden. Index 0 passes only while m_bFree is set, and m_bFree is cleared
      // after every header that gets this far.
      if (iBitRate >= 15) 
        throw new ParserException("Forbidden bitrate index encountered, index="
          + iBitRate);
      if (iBitRate <= 0 && !m_bFree) 
        throw new ParserException("Free bitrate index encountered, index=" 
          + iBitRate);
      m_bFree = false;    // now we know the bitrate...
      // Example: header 0xFFFB9064 has version bit 1, layer code 1 and bitrate index 9, so
      // ms_arrBitRate[0][2][9] = 128 kbit/s. Its sample index 0 gives 44100 Hz, and mode 1 (joint
      // stereo) gives two channels.
      m_iBitRate = ms_arrBitRate[iID][iLayer][iBitRate];
    
      int iSRate = (m_iHeader & MPEG_1_AUDIO_SAMP_FREQ_MASK ) >> 10;
      if (iSRate == 3) 
        throw new ParserException("Reserved sample index encountered, index=" 
          + iSRate);
      m_iSampleRate = ms_arrSampFreq[iID][iSRate];
      //
      //  Determine number of channels
      //
      int iChanMode = ( m_iHeader & MPEG_1_AUDIO_MODE_MASK ) >> 6;
      // Bits 6-7 give only 0 to 3, and all four values are handled below.
      switch( iChanMode )
      {
        case MPEG_1_AUDIO_CHAN_STEREO:
        case MPEG_1_AUDIO_CHAN_JOINT:
        case MPEG_1_AUDIO_CHAN_DUAL:
        {
            m_iChannelCount = 2;
            break;
        }
        case MPEG_1_AUDIO_CHAN_SINGLE:
        {
            m_iChannelCount = 1;
            break;
        }
      }
      
      m_bPadding = (m_iHeader & MPEG_1_AUDIO_PADDING_MASK) >> 9 != 0;
      return;
    }    

    /**
     * Extract ID3 Tag information for this mpeg media instance
     */
    private void parseID3( MADataInputStream madis ) throws IOException
    {
        // The title's first character is the low byte already held in m_iHeader, so only 29 more
        // title bytes are read. Then come artist 30, album 30, year 4 and comment 28 bytes; with
        // the three trailing bytes and the 4-byte word this makes 128.
        String szCharSet = "ASCII";  // default char set for ID3 tags

        byte[] bTitle = new byte[1];
        bTitle[0] = (byte)(m_iHeader & 0x000000ff);
        m_szSongTitle = MADataInputStream.createString(bTitle, szCharSet);
        m_szSongTitle += madis.readString( 29, szCharSet );
        m_szArtist  = madis.readString( 30, szCharSet );
        m_szAlbum   = madis.readString( 30, szCharSet );
        m_szYear      = madis.readString( 4, szCharSet );
        m_szComments= madis.readString( 28, szCharSet );
        
        // A zero byte at comment position 29 marks the ID3v1.1 layout, where the next byte is the
        // track number. Otherwise both bytes belong to a 30-byte comment and no track is recorded.
        byte iByte = madis.readByte();
        if (iByte  == 0)
        {
          // here the single byte track # is located
          m_iTrackNum = madis.readUnsignedByte();
        }
        else 
        {
          byte[] bCommEx = new byte[2];
          bCommEx[0] = iByte;
          bCommEx[1] = madis.readByte();
          m_szComments += MADataInputStream.createString(bCommEx, szCharSet);
          m_iTrackNum = -1;
        }
        m_bGenre  = madis.readByte();
    }

    private void    printHeader()
    {
      Status.Trace( 
        "Frame: Header: 0x" + Integer.toHexString( m_iHeader ) + " " +
        "Layer: " + m_szFormat + " " +
        "Bit Rate: " + m_iBitRate + " " +
        "Sample Rate: " + m_iSampleRate + " " +
        "Padding: " + m_bPadding );
    }

    /**
     * reads whatever is in stream upto end of file and returns
     * the last 128 bytes.
     * used to scan LYRICS... 
     */
    private byte[] readUntilEOF()
    {
      byte[] aPrev  = null;
      byte[] aTail  = new byte[128];
      try
      {
        while (true)
        {
          // The stream is read in 128-byte blocks, keeping the previous one. A nonzero getLeft
          // after a block marks it as the final block, treated as holding only 128 - getLeft
          // bytes.
          m_madisResource.startBlock(128);
          byte[] aIn = m_madisResource.readByteArray(128);
          long lLeft = m_madisResource.getLeft();
          if (lLeft == 0)
          {
            aPrev = aIn;
            continue;
          }
          // now we have EOF
          int iLeft = (int)lLeft;
          // This joins the last iLeft bytes of the previous block with the first 128 - iLeft bytes
          // of the final one. With getLeft 28, bytes 100-127 of the previous block fill
          // aTail[0..27] and the 100 new bytes fill the rest.
          int iPLeft = 128 - iLeft;
          int iCLeft = 128 - iPLeft;
          for (int i=0; i<iCLeft; i++)
            aTail[i] = aPrev[i+iPLeft];
          for (int i=0; i<iPLeft; i++)
            aTail[i+iCLeft] = aIn[i];
          break;
        } 
      } 
      catch (IOException io)
      {
        // none good
      }
      // An IOException leaves aTail as filled so far, which is all zeros if the final block was
      // never reached.
      return aTail;
    }

    /** 
       resynchronize the stream
     *
     */
    private void resynchronize() throws IOException
    {
      // searchSyncword finds where a run of 12 ones starts in m_iHeader. An offset of 20 or less
      // keeps the whole syncword inside this word, so the header is spliced with the next word at
      // that bit offset.
      int iBX = searchSyncword(m_iHeader);
      Status.Trace("Found bit index at " + iBX);
      int iNext = m_madisResource.readInt();
      m_iNumNexts++;
      Status.Trace("iNext is " + Integer.toHexString(iNext)); 
      if (iBX <= 20)
      {
         m_iBitIndex = iBX;
         Status.Trace("old m_iHeader is " + Integer.toHexString(m_iHeader));

         m_iHeader = (m_iHeader << m_iBitIndex) | (iNext >> (32 - m_iBitIndex));
         Status.Trace("new m_iHeader is " + Integer.toHexString(m_iHeader));
         return;
      } 
      // A next word with its sign bit clear cannot continue a run of ones from the end of this
      // word, so the search restarts on it. Each restart reads one more word and counts it in
      // m_iNumNexts.
      if (iNext >= 0)
      {
        m_iHeader = iNext;
        resynchronize();
        return;
      }
      // check whether the syncword continues in the next word
      int iBss = 12 - (32 - iBX);
      int iSyncword = iNext >> (32 - iBss); 
      if (iSyncword != -1)
      {
        m_iHeader = iNext;
        resynchronize();
        return;
      }
      m_iBitIndex = iBX;
      m_iHeader = (m_iHeader << m_iBitIndex) | (iNext >> (32 - m_iBitIndex));
    } 
    public void saveToAnnotation( )
    {
        String szMFF = null;
        // Version bit 1 is reported as MPEG-1; any other value as MPEG-2.
        if (m_iID == 1)
          szMFF = "MPEG1 Audio (ISO/IEC 11172-3)";
        else
          szMFF = "MPEG2 Audio (ISO/IEC 13818-3)";
        m_annInst.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT",
            szMFF);
        m_annInst.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT_CODE",
            "MPGA");
        m_annInst.setAttribute(
            "MEDIA_FORMAT_ENCODING", 
            m_szFormat);
        m_annInst.setAttribute(
            "MEDIA_FORMAT_ENCODING_CODE", 
            m_szFormatCode);
        // The bitrate is stored in bit/s, so 128 kbit/s becomes 128000.
        m_annInst.setAttribute(
            "MEDIA_BITRATE",
            new Long(m_iBitRate*1000));
        m_annInst.setAttribute(
            "AUDIO_SAMPLE_RATE", 
            new Integer(m_iSampleRate));
        m_annInst.setAttribute(
            "AUDIO_NUM_CHANNELS",
            new Integer(m_iChannelCount));
        // A timescale of 1000 matches m_lDuration being kept in milliseconds.
        float fTimescale = 1000f;
        m_annInst.setAttribute(
            "MEDIA_TIMESCALE",
            new Float(fTimescale)); 
        m_annInst.setAttribute(
            "MEDIA_DURATION",
            new TimeCodeString(m_lDuration, fTimescale)); 

        m_annInst.removeAttribute(
            "AUDIO_BITS_PER_SAMPLE");

        // Album is set only when non-blank. The other text fields are set whenever parseID3 ran,
        // even if empty, and the track only for the ID3v1.1 layout.
        if (m_szAlbum != null && m_szAlbum.trim().length() != 0)
           m_annInst.setAttribute("AUDIO_CD_TRACK_ALBUM",
                                   m_szAlbum);  
        if (m_iTrackNum != -1)   
            m_annInst.setAttribute(
                "MEDIA_TRACK_ID",
                new Integer(m_iTrackNum));
        if (m_szSongTitle != null)
            m_annInst.setAttribute(
                "MEDIA_TITLE",
                m_szSongTitle);
       if (m_szArtist != null)
            m_annInst.setAttribute(
                "AUDIO_ARTIST",
                m_szArtist);   
         if (m_szYear!= null)
            m_annInst.setAttribute(
                "MEDIA_CONTENT_DATE",
                m_szYear); 
         if (m_szComments != null)
            m_annInst.setAttribute(
                "MEDIA_USER_DATA",
                m_szComments); 
    }

    /*
     * Search an iHeader for a syncword starting from the MSB (left)
     * The function returns the bit index of the first bit of syncword or
     * the index after the last zero bit if it can not be found.  A syncword
     * here is composed of 12 consecutive one bits.
     */
    private int searchSyncword(int iHeader)
    {
      // The scan runs from bit 31 down, counting consecutive ones and moving the candidate start
      // to the position after each zero; it returns as soon as 12 ones are counted. For
      // 0x0FFF1234, bits 31-28 move the start to 4 and bits 27-16 complete the run, so it returns
      // 4. For 0x00F01234, whose last zero is bit 0, it returns 32.
      int iCntr    = 0;
      int iSWStart = 0;
      // check if sign bit is 1
      if (iHeader < 0)
      {
        iHeader &= 0x7fffffff;     
        iCntr++;    
      } 
      int iIndex = 1;
      // The sign bit is handled before the loop because a mask for it would be negative and fail
      // the loop condition at once.
      int iWMask = 1 << 30;             // sign bit is done
      while (iWMask > 0)
      {
        if (( iHeader & iWMask) != 0)
        {
           iCntr ++;
        }
        else
        {
           iSWStart = iIndex+1;
           iCntr = 0;
        }     
        if (iCntr == 12)
          return iSWStart;
        iWMask >>= 1; 
        iIndex++;
      }
      return iSWStart;
    }

    /**
     * This writes searchSyncword results for six fixed words to the trace, covering runs at
     * different offsets and words with no 12-bit run.
     */
    private void testSearchSyncword()
    {
      int iWord = 0xFFF01234;
      int iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0xFFF01234) = " + iIndex);

      iWord = 0x0FFF1234;
      iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0x0FFF1234) = " + iIndex);
      
      iWord = 0x00F01234;
      iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0x00F01234) = " + iIndex);

      iWord = 0x03FFC234;
      iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0x03FFC234) = " + iIndex);

      iWord = 0x01FFE234;
      iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0x01FFE234) = " + iIndex);

      iWord = 0x01FFD234;
      iIndex = searchSyncword(iWord);
      Status.Trace("searchSyncword(0x01FFD234) = " + iIndex);
    }

    /**
     * Checked signal from parseHeader that an ID3v1 tag word has been reached; parse catches it
     * and reads the tag.
     */
    public static class TAGException extends Exception 
    {
        public TAGException( )
        {
        }

        public TAGException( String s )
        {
            super(new StringBuffer("TAG Exception: ").append(s).toString());
        }
    }

    /**
     * Checked signal that a lyrics block was found on a stream that cannot seek; parse then reads
     * the stream's last 128 bytes for the tag.
     */
    public static class LYRICSException extends Exception 
    {
        public LYRICSException()
        {
        }

        public LYRICSException( String s )
        {
            super(new StringBuffer("LYRICS Exception: ").append(s).toString());
        }
    }
}
