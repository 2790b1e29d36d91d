package oracle.ord.media.codec.ccitt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Modified Huffman (MH) encoder using the code tables of
 * ITU-T Recommendation T.4
 */   

public class HuffmanEncoder
{
    static final int WHITE = 0;
    static final int BLACK = 1;
    
    int tileWidth;
    OutputStream output;
    /**
     * Bytes are filled high bit first.
     */
    private byte[] bitStore;
    /**
     * Index of the byte currently being filled.
     */
    private int bitStoreOff;
    /**
     * Bits already used in bitStore[bitStoreOff], 0 to 7.
     */
    private int bitOffset;
    /**
     * Bytes handed to output since initBitStreamer.
     */
    private long bitStoreBytesWritten;
    /**
     * Output is flushed 1024 bytes at a time. With bitStoreOff at 1023, a 24-bit write reaches
     * index 1025, hence the two extra bytes.
     */
    private static final int BITSTORE_LEN = 1026;
    
    public HuffmanEncoder(OutputStream output, int tileWidth)
    {
        this.output = output; 
        this.tileWidth = tileWidth;
        bitStore = new byte[BITSTORE_LEN];
    }

    /**
     * Compresses each row of <code>src</code> separately, padding every row to a
     * byte boundary, and returns the total number of bytes written.
     */  
    public long compress(byte[] src) throws IOException
    {
        long resultSize = 0;
        int i, srcSize;
        int coordSize = (tileWidth+7)/8;
        srcSize = src.length;
        for (i=0; i<srcSize; i+=coordSize)
        {
            // Resetting for each row makes every row start on a byte boundary. It also makes
            // flushBitStreamer return that row's bytes alone.
            initBitStreamer();
            compressScanline(src, i);
            resultSize += flushBitStreamer();  
        }
        return resultSize;
    }

    /**
     * Encodes the row starting at byte offset srcOff as alternating white
     * and black runs.
     */
    void compressScanline(byte[] src, int srcOff)
        throws IOException
    {
        // x counts the pixels left in the row, so the padding bits of a row's last byte are never
        // coded.
        int x = tileWidth;
        int byPos = 0, mod = 0, run;  
        // start with white
        int color = WHITE;
        int pos = byPos/8;
        while (x > 0)
        {
            run = findWhiteRun(src, srcOff+pos, mod, x);
            writeRun(run, color);
            byPos += run;
            x -= run;
            // No black run is written once the white run reaches the end of the row.
            if (x <= 0)
                break;
            pos = byPos/8;
            mod = byPos%8;
            color = BLACK;
            run = findBlackRun(src, srcOff+pos, mod, x);
            writeRun(run, color);
            byPos += run;
            x -= run;
            pos = byPos/8;
            mod = byPos%8;
            color = WHITE;
        }
    }

    /**
     * @return length of black run on {@code src}, starting at {@code byPos} having offset 
     * {@code mod}
     */
    int findBlackRun(byte[] src, int byPos, int mod, int x)
    {
        int maxLen;
        int run = 0;
        int j;  // candidate run length within the current byte
        int m;  // run length found within the current byte
        boolean done = false;
        while (!done && x > 0)
        {
            // Capping at 8-mod keeps mod+j at most 8, so the 0xffffffff fillers of bitRunMask are
            // never used.
            maxLen = 8-mod;
            if (maxLen > x)
                maxLen = x;
            // find how many consecutive 1s there are
            for (j=maxLen; j > 0 && (src[byPos]&bitRunMask[mod][j]) != bitRunMask[mod][j]; j--);
            // Example: mod 2 and byte 0x3c (00111100) give m=4 via mask 0x3c. Then, at mod 6, the
            // 0 bit gives m=0 and the search ends.
            m = j; 
            if (m == 0)
                done = true;
            else 
            {
                run += m;
                x -= m;
                // A run reaching the end of the byte continues in the next byte at mod 0.
                byPos += (mod+m)/8;
                mod = (mod+m)%8;
            }
        }
        return run;
    }

    /**
     * @return length of white run on {@code src}, starting at {@code byPos} having offset 
     * {@code mod}
     */
    int findWhiteRun(byte[] src, int byPos, int mod, int x)
    {
        int maxLen;
        int run = 0;
        int j;  // candidate run length within the current byte
        int m;  // run length found within the current byte
        boolean done = false;
        while (!done && x > 0)
        {
            maxLen = 8-mod;
            if (maxLen > x)
                maxLen = x;
            // find how many consecutive 0s there are
            
            for (j=maxLen; j > 0 && (src[byPos]&bitRunMask[mod][j]) != 0; j--);
            m = j; 
            if (m == 0)
                done = true;
            else 
            {
                run += m;
                x -= m;
                byPos += (mod+m)/8;
                mod = (mod+m)%8;
            }
        }
        return run;
    }
    
    long flushBitStreamer()
        throws IOException
    {
        // The partial last byte is written as well. Its unused low bits are zero, since codes are
        // shifted into an otherwise empty container.
        if (bitOffset != 0)
            bitStoreOff++;
            
        if (bitStoreOff != 0)
        {
            output.write(bitStore, 0,  bitStoreOff);
            bitStoreBytesWritten += bitStoreOff;
        }
        bitStoreOff = 0;
        bitOffset = 0;
        // This is the total since initBitStreamer, not just this flush.
        return bitStoreBytesWritten;
    }
    
    void initBitStreamer()
    {
        bitStoreOff = 0;
        bitOffset = 0;
        bitStoreBytesWritten = 0;
    }
    
    /**
     * Appends the low size bits of code, high bit first. size+bitOffset must not exceed the 24
     * bits of c, so any size up to 17 always fits.
     */
    void writeCode(int code, int size)
        throws IOException
    {
        int c;  // this is a 32-bit container for writing into bytes
        int i, j;
        int lastSize;
        int shift;
        
        // bits 16-23 of c hold the already written bits of the current byte,
        // followed directly by the code
        c = ((int)(bitStore[bitStoreOff])&bitOffsetMask[bitOffset]) << 16 | 
            (code << (24-size-bitOffset));

        // Example: bitOffset 3, partial byte 101xxxxx and code 0x3 of size 3 give c = 0xA00000 |
        // 0x3 << 18 = 0xAC0000. The byte becomes 10101100 and bitOffset becomes 6.
        lastSize = size+bitOffset;
        bitOffset = lastSize%8;
        // write whole bytes
        j = 0xff0000;
        shift = 16;
        for (i=lastSize; i>0; )
        {
            // A partial last byte is stored without advancing bitStoreOff, so the next call reads
            // its bits back through bitOffsetMask. When bitOffset is 0, mask 0 ignores any old
            // byte left there.
            bitStore[bitStoreOff] = (byte)((c&j)>>shift);
            j >>= 8;
            shift -= 8;
            i -= 8;
            if (i < 0)
                // this will write the partial byte next time it writes a byte or when
                // flush() is called
                break;
            bitStoreOff++;
        }
    
        if (bitStoreOff > 1023)
        {
            output.write(bitStore, 0,  1024);
            bitStoreBytesWritten += 1024;
            // At most two bytes lie beyond 1023, and they move to the front. sz counts the pending
            // bits, so a byte is copied only if it holds any.
            bitStoreOff = bitStoreOff-1024;
            int sz = bitStoreOff*8+bitOffset;
            if (sz > 0)
                bitStore[0] = bitStore[1024]; 
            if (sz > 8)
                bitStore[1] = bitStore[1025];
        }
    }
    
    void writeRun(int run, int color)
        throws IOException
    {
        // assign initial code tables for white pixels
        int[] tw = terminatingWhiteCodes;
        int[] tws = terminatingWhiteCodeBits;
        int[] mw = makeupWhiteCodes;
        int[] mws = makeupWhiteCodeBits;

        // swap to black code tables if necessary
        if (color == BLACK)
        {
            tw = terminatingBlackCodes;
            tws = terminatingBlackCodeBits;
            mw = makeupBlackCodes;
            mws = makeupBlackCodeBits;
        }
        // Each run length above 2560 takes one makeup code from entry 39; a run of exactly 2560
        // does not enter this loop.
        while (run > 0xa00)
        {
            // write one 2560 length makeup code
            writeCode(mw[39], mws[39]);
            run -= 0xa00;
        }
        // Makeup entry k stands for 64*(k+1) pixels. For example, a run of 3000 gives the 2560
        // code, then index 5 (384), then terminating code 56.
        if (run > 63)
        {
            // get the appropriate makeup code
            writeCode(mw[run/64-1], mws[run/64-1]);
            run = run%64;
        }
        // A terminating code always ends the run; its index is run%64, so 0 when the run is a
        // multiple of 64.
        writeCode(tw[run], tws[run]);
    }

    // masks keeping the already written bits of a partial byte
    private static final int[] bitOffsetMask = {0, 0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe};
    // masks for finding consecutive runs, indexed by bit offset and run length
    private static final int[][] bitRunMask = {{0, 0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff}, 
                                         {0, 0x40, 0x60, 0x70, 0x78, 0x7c, 0x7e, 0x7f, 0xffffffff}, 
                                         {0, 0x20, 0x30, 0x38, 0x3c, 0x3e, 0x3f, 0xffffffff, 0xffffffff}, 
                                         {0, 0x10, 0x18, 0x1c, 0x1e, 0x1f, 0xffffffff, 0xffffffff, 0xffffffff},
                                         {0, 0x08, 0x0c, 0x0e, 0x0f, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff},
                                         {0, 0x04, 0x06, 0x07, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff},
                                         {0, 0x02, 0x03, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff},
                                         {0, 0x01, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff}};

    private static final int[] terminatingBlackCodes = { 
        0x0037, 0x0002, 0x0003, 0x0002, 0x0003, 0x0003, 0x0002, 0x0003, 
        0x0005, 0x0004, 0x0004, 0x0005, 0x0007, 0x0004, 0x0007, 0x0018,
        0x0017, 0x0018, 0x0008, 0x0067, 0x0068, 0x006C, 0x0037, 0x0028,
        0x0017, 0x0018, 0x00CA, 0x00CB, 0x00CC, 0x00CD, 0x0068, 0x0069, 
        0x006A, 0x006B, 0x00D2, 0x00D3, 0x00D4, 0x00D5, 0x00D6, 0x00D7,
        0x006C, 0x006D, 0x00DA, 0x00DB, 0x0054, 0x0055, 0x0056, 0x0057, 
        0x0064, 0x0065, 0x0052, 0x0053, 0x0024, 0x0037, 0x0038, 0x0027, 
        0x0028, 0x0058, 0x0059, 0x002B, 0x002C, 0x005A, 0x0066, 0x0067 };

    private static final int[] terminatingBlackCodeBits = { 
        10, 3,  2,  2,  3,  4,  4,  5,  6,  6,  7,  7,  7,  8,  8,   9, 
        10, 10, 10, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 
        12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 
        12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};

    private static final int[] terminatingWhiteCodes = {
        0x0035, 0x0007, 0x0007, 0x0008, 0x000B, 0x000C, 0x000E, 0x000F, 
        0x0013, 0x0014, 0x0007, 0x0008, 0x0008, 0x0003, 0x0034, 0x0035, 
        0x002A, 0x002B, 0x0027, 0x000C, 0x0008, 0x0017, 0x0003, 0x0004, 
        0x0028, 0x002B, 0x0013, 0x0024, 0x0018, 0x0002, 0x0003, 0x001A, 
        0x001B, 0x0012, 0x0013, 0x0014, 0x0015, 0x0016, 0x0017, 0x0028, 
        0x0029, 0x002A, 0x002B, 0x002C, 0x002D, 0x0004, 0x0005, 0x000A, 
        0x000B, 0x0052, 0x0053, 0x0054, 0x0055, 0x0024, 0x0025, 0x0058, 
        0x0059, 0x005A, 0x005B, 0x004A, 0x004B, 0x0032, 0x0033, 0x0034};

    private static final int[] terminatingWhiteCodeBits = {
        8, 6, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8
    };

    private static final int[] makeupBlackCodes = {
        0x000F,0x00C8,0x00C9,0x005B,0x0033,0x0034,0x0035,0x006C,
        0x006D,0x004A,0x004B,0x004C,0x004D,0x0072,0x0073,0x0074,
        0x0075,0x0076,0x0077,0x0052,0x0053,0x0054,0x0055,0x005A,
        0x005B,0x0064,0x0065,0x0008,0x000C,0x000D,0x0012,0x0013,
        0x0014,0x0015,0x0016,0x0017,0x001C,0x001D,0x001E,0x001F };

    private static final int[] makeupBlackCodeBits = {
        10,12,12,12,12,12,12,13,13,13,13,13,13,13,13,13,13,13,13,13,
        13,13,13,13,13,13,13,11,11,11,12,12,12,12,12,12,12,12,12,12};
    
    private static final int[] makeupWhiteCodes = {
        0x001B,0x0012,0x0017,0x0037,0x0036,0x0037,0x0064,0x0065,  
        0x0068,0x0067,0x00CC,0x00CD,0x00D2,0x00D3,0x00D4,0x00D5,
        0x00D6,0x00D7,0x00D8,0x00D9,0x00DA,0x00DB,0x0098,0x0099,
        0x009A,0x0018,0x009B,0x0008,0x000C,0x000D,0x0012,0x0013,
        0x0014,0x0015,0x0016,0x0017,0x001C,0x001D,0x001E,0x001F };
    
    private static final int[] makeupWhiteCodeBits = {
        5,5,6,7,8,8,8,8,8,8,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,6,9,11,
        11,11,12,12,12,12,12,12,12,12,12,12};
}
