package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.io.IOException;

/**
 * A BMP image decoded by the JDK's ImageIO. Its "compression" property names the BMP
 * compression: BI_RGB, BI_RLE8, BI_RLE4, BI_BITFIELDS, BI_JPEG or BI_PNG.
 */
class BMPImage extends ImageIOImage
{
  private static final String[] COMPRESSION_NAMES =
    { "BI_RGB", "BI_RLE8", "BI_RLE4", "BI_BITFIELDS", "BI_JPEG", "BI_PNG" };

  BMPImage(SeekableStream input) throws IOException
  {
    // Only page 0 is read.
    super(input, "bmp", 0);
    String value = nativeValue("Compression");
    // A missing Compression node counts as 0 (BI_RGB); a non-numeric value throws
    // NumberFormatException.
    int compression = value == null ? 0 : Integer.parseInt(value.trim());
    // The value indexes COMPRESSION_NAMES, so 2 gives BI_RLE4; out of range gives UNKNOWN.
    setProperty("compression", compression >= 0 && compression < COMPRESSION_NAMES.length
                               ? COMPRESSION_NAMES[compression] : "UNKNOWN");
  }
}
