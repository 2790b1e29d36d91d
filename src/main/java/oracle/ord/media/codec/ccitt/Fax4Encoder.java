package oracle.ord.media.codec.ccitt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * T6 fax encoder
 */
public class Fax4Encoder extends Fax3Encoder
{
  /**
   * In 24 bits this is the 12-bit value 0x001 twice, i.e. two copies of the EOL code of
   * Fax3Encoder.
   */
  private static final int CODE_EOFB           = 0x1001;
  private static final int CODE_EOFB_SIZE      = 24;
  public Fax4Encoder(OutputStream fos, int tileWidth)
  {
    super(fos, tileWidth);
  }

  /**
   * Compresses every row in 2D mode; the first row is coded against an
   * all-white reference line.
   */
  public long compress(byte[] src) throws IOException
  {
    int i, srcSize;
    int coordSize = (tileWidth+7)/8;
    initBitStreamer();
    srcSize = src.length;
    // No EOL or tag bits are written, and rows are not byte-aligned. The first row gets a negative
    // reference offset, so it is coded against white.
    for (i=0; i<srcSize; i+=coordSize)
      compressScanline2D(src, i, coordSize);
    // write EOFB in two halves, since writeCode holds at most 24 bits including
    // the pending partial byte, and flush bits
    writeCode(CODE_EOFB >> 12, CODE_EOFB_SIZE / 2);
    writeCode(CODE_EOFB & 0xfff, CODE_EOFB_SIZE / 2);
    return flushBitStreamer();  
  }

  public boolean isUncompressedMode()
  {
    return false;  
  }
}
