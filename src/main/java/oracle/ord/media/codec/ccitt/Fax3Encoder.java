package oracle.ord.media.codec.ccitt;

import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.DebugPrinter;

/**
 * T4 fax encoder
 */
public class Fax3Encoder extends HuffmanEncoder
{
  private static final int CODE_PASS   = 0x1;
  private static final int CODE_V0     = 0x1;
  private static final int CODE_VR1    = 0x3;
  private static final int CODE_VL1    = 0x2;
  private static final int CODE_VR2    = 0x3;
  private static final int CODE_VL2    = 0x2;
  private static final int CODE_VR3    = 0x3;
  private static final int CODE_VL3    = 0x2;

  private static final int CODE_EOL    = 0x001;
  private static final int CODE_HORI_MODE = 0x1;

  private static final int CODE_PASS_SIZE = 4;
  private static final int CODE_V0_SIZE   = 1;
  private static final int CODE_VR1_SIZE  = 3;
  private static final int CODE_VL1_SIZE  = 3;
  private static final int CODE_VR2_SIZE  = 6;
  private static final int CODE_VL2_SIZE  = 6;
  private static final int CODE_VR3_SIZE  = 7;
  private static final int CODE_VL3_SIZE  = 7;
  private static final int CODE_EOL_SIZE  = 12;
  private static final int CODE_HORI_MODE_SIZE = 3;

  private static int[] bitPosMask = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

  /**
   * Mode of the next row: starts 1D and flips after every row, so rows go 1D, 2D, 1D and so on.
   * Each call to compress starts again with a 1D row.
   */
  private boolean is1D;
  private DebugPrinter debugPrinter;

  public Fax3Encoder(OutputStream fos, int tileWidth)
  {
    super(fos, tileWidth);
    this.is1D = true;
    this.debugPrinter = new DebugPrinter(false); 
  }

  public long compress(byte[] src) throws IOException
  {
    int i, srcSize;
    // Bytes per row, rounded up. A tileWidth of 1728 gives 216 and a tileWidth of 10 gives 2.
    int coordSize = (tileWidth+7)/8;
    initBitStreamer();
    is1D = true;
    srcSize = src.length;
    for (i=0; i<srcSize; i+=coordSize)
    {
      writeCode(CODE_EOL, CODE_EOL_SIZE);
      if (is1D)
      {
        // CODE_EOL has the value 1, so this writes a single 1 bit after the EOL, tagging the row
        // as 1D.
        writeCode(CODE_EOL, 1);
        compressScanline(src, i);
      }
      else  // 2D
      {
        // A 0 tag bit marks the row as 2D.
        writeCode(0, 1);
        // A 2D row here must be preceded by a row of src to use as reference. With a negative
        // reference offset, compressScanline2D would code it against white instead.
        if (i-coordSize < 0)
          throw new RuntimeException("Invalid data");
        compressScanline2D(src, i, coordSize);
      }
      is1D = !is1D;
    }
    // write 6 consecutive EOL to close the stream
    for (i=0; i<6; i++)
      writeCode(CODE_EOL, CODE_EOL_SIZE);
    // There is only one flush per call, so rows are not byte-aligned and the result is the total
    // byte count.
    return flushBitStreamer();  
  }

  /**
   * Encodes the row at offR in 2D mode, using the row coordSize bytes before it
   * as reference line (an all-white line if there is none).
   */
  void compressScanline2D(byte[] buf, int offR, int coordSize)
    throws IOException
  {
    int a0pos=0, a0, a1, a2, b1, anext, bnext, b2;
    int len1;
    int ref = offR-coordSize;
    // a0 = -1 is the imaginary position before the first pixel. white holds the colour of a0 (0
    // white, 1 black) and starts as white.
    a0 = -1;
    b1 = 0;
    anext = 0;
    bnext = 0;
    int white = 0;
    
    while (a0 < tileWidth)
    {
      a1 = detectChange(buf, offR, a0, white);
      // With no reference row, b1 and b2 both sit at tileWidth, as for an all-white reference
      // line.
      b1 = (ref < 0)? tileWidth:detectChange(buf, ref, a0, white);
      b2 = (ref < 0)? tileWidth:detectChange(buf, ref, b1, 1-white);
      // pass mode
      if (b2 < a1)
      {
        // Pass mode keeps the colour of a0, so white is not flipped.
        a0 = b2; 
        writeCode(CODE_PASS, CODE_PASS_SIZE);
        continue;
      }
      len1 = b1-a1;
      len1 = len1 < 0? -len1:len1;
      // vertical mode
      if (len1 <= 3)
      {
        switch (len1)
        {
        case 0:
          writeCode(CODE_V0, CODE_V0_SIZE);
          break;
        case 3:
          // b1 left of a1 means a1 lies to the right of the reference change, hence the VR codes.
          if (b1 < a1)
            writeCode(CODE_VR3, CODE_VR3_SIZE);
          else
            writeCode(CODE_VL3, CODE_VL3_SIZE);
          break;
        case 2:
          if (b1 < a1)
            writeCode(CODE_VR2, CODE_VR2_SIZE);
          else
            writeCode(CODE_VL2, CODE_VL2_SIZE);
          break;
        case 1:
          if (b1 < a1)
            writeCode(CODE_VR1, CODE_VR1_SIZE);
          else
            writeCode(CODE_VL1, CODE_VL1_SIZE);
          break;
        }
        // a1 becomes the new a0, and the colour changes with it.
        a0 = a1;
        white = 1-white;
        continue;
      }
      // horizontal mode
      a2 = detectChange(buf, offR, a1, 1-white);
      writeCode(CODE_HORI_MODE, CODE_HORI_MODE_SIZE);
      // The first run is counted from pixel 0, not -1. For example, take row 00111000 of width 8
      // against white. a1=2 and b1=8 are too far apart for vertical mode, so white 2 and black 3
      // are written and a0 becomes 5. Then a1=b1=8 gives V0 and ends the row.
      a0 = a0 == -1 ? 0:a0;
      writeRun( a1-a0, white);
      writeRun( a2-a1, 1-white);
      // Two runs return to the colour of a0, so white stays unchanged.
      a0 = a2;
    }
  }

  /**
   * Returns the first position after x where the pixel changes to a colour
   * other than color2, or tileWidth if there is none. A start position of -1
   * takes color2 as the colour of the starting pixel.
   */
  int detectChange(byte[] src, int srcOff, int x, int color2)             
  {
    int b, bit, by, mod;
    // tileWidth means no change was found, and it also ends the loop in compressScanline2D.
    int r = tileWidth;

    if (x >= tileWidth) 
      return tileWidth;
  
    by = srcOff+x/8;

    mod = x%8; 
    // Pixel x is bit 7-mod of its byte, high bit first; a 1 bit is black.
    b = x >= 0? (((src[by]&bitPosMask[mod]))>>(7-mod)):color2;
    x += 1;
  
    by = srcOff+x/8; 
    mod = x%8; 
    while (x < tileWidth)
    {
      while (mod<8 && x < tileWidth)
      {
        bit = ((src[by]&bitPosMask[mod])>>(7-mod));
        if (bit != b)
        {
          // A change back to color2 is only tracked. The first change to the other colour is what
          // gets returned.
          if (bit != color2)
            return x;
          b = bit;
        }
        x++; 
        mod++;
      }
      by++; // next byte
      mod = 0;
    }
    return r;
  }
  
  public boolean is2D()
  {
    return true;
  }

  public boolean isEOLBoundary()
  {
    return false;
  }

  public boolean isUncompressedMode()
  {
    return false;  
  }
}
