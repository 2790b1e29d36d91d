package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import oracle.ord.media.img.RuntimeImgException;

/**
 * Raw pixels, described either by an RPIX header (see RPIXCodec) or, for headerless input, by a
 * RAWDecodeParam. Samples of 8 bits give a gray image of one band or a colour image of three; 1
 * bit a pixel (uncompressed rows padded to a byte, a set bit black, or CCITT group 3 or 4 data,
 * which the JDK's TIFF reader decodes) gives a black and white image. An RPIXDecodeParam whose
 * channels are set (the inputChannels verb) chooses the bands in place of the header's; a band
 * number beyond the bands present gives error 732. The property "compression" is "NONE",
 * "CCITT_G3_2D" or "CCITT_G4_2D"; "sample_layout" is "BIL" or "BSQ" for a colour image so
 * stored.
 */
class RPIXImage extends RasterImage
{
  static final byte[] MAGIC = { 'R', 'P', 'I', 'X' };
  static final int HEADER_SIZE = 32;

  private int w;
  private int h;
  private int bands;
  private int interleave;
  private boolean reversePixels;
  private boolean inverseScanlines;

  RPIXImage(SeekableStream input, RPIXDecodeParam param) throws IOException
  {
    int compression;
    long offset;
    int bits;
    boolean gray;
    int[] band = new int[3];
    // RAWDecodeParam is tested first because it is also an RPIXDecodeParam. Headerless input reads
    // nothing before the seek to the data offset.
    if (param instanceof RAWDecodeParam)
    {
      RAWDecodeParam raw = (RAWDecodeParam)param;
      w = raw.getRawWidth();
      h = raw.getRawHeight();
      compression = raw.getRawCompression();
      offset = raw.getRawDataOffset();
      reversePixels = raw.getRawPixelOrder() == RPIXEncodeParam.PIXEL_ORDER_REVERSE;
      inverseScanlines = raw.getRawScanlineOrder() == RPIXEncodeParam.SCANLINE_ORDER_INVERSE;
      interleave = raw.getRawInterleave();
      bands = raw.getRawNumBands();
      // The descriptor has no bits field, so uncompressed data is taken as 8 bits and CCITT data
      // as 1 bit.
      bits = compression == RPIXEncodeParam.COMPRESSION_NONE ? 8 : 1;
      gray = raw.isRawGray();
      band[0] = gray ? raw.getRawGrayBand() : raw.getRawRedBand();
      band[1] = raw.getRawGreenBand();
      band[2] = raw.getRawBlueBand();
    }
    else
    {
      byte[] hd = new byte[HEADER_SIZE];
      input.readFully(hd);
      for (int i = 0; i < MAGIC.length; i++)
        if (hd[i] != MAGIC[i])
          throw new RuntimeImgException("Not an RPIX file", 705);
      // Offset, width and height are the big-endian ints at bytes 4 to 15.
      DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(hd, 4, 12));
      // The mask keeps the offset unsigned. For example, FF FF FF FF gives 4294967295, not -1.
      offset = in.readInt() & 0xFFFFFFFFL;
      w = in.readInt();
      h = in.readInt();
      // Header bytes are signed in Java, so a stored value over 127 reads as negative and fails
      // the checks below.
      bands = hd[16];
      bits = hd[17];
      band[0] = hd[18];
      band[1] = hd[19];
      band[2] = hd[20];
      // A zero green or blue band marks a gray (or black and white) image.
      gray = band[1] == 0 || band[2] == 0;
      interleave = hd[21];
      reversePixels = hd[22] == RPIXEncodeParam.PIXEL_ORDER_REVERSE;
      inverseScanlines = hd[23] == RPIXEncodeParam.SCANLINE_ORDER_INVERSE;
      compression = hd[24];
    }
    // The inputChannels choice replaces the bands from either path, and comes before the checks so
    // the chosen bands are the ones checked.
    if (param != null && param.isChannelsSet())
    {
      gray = param.isGray();
      band[0] = gray ? param.getGrayBand() : param.getRedBand();
      band[1] = param.getGreenBand();
      band[2] = param.getBlueBand();
    }
    if (w <= 0 || h <= 0 || bands <= 0 || (bits != 1 && bits != 8) || (bits == 1 && bands != 1)
        || compression < RPIXEncodeParam.COMPRESSION_NONE
        || compression > RPIXEncodeParam.COMPRESSION_FAX4)
      throw new RuntimeImgException("Invalid RPIX description", 703);
    // For gray, only band[0] is checked; green and blue are unused.
    for (int c = 0; c < (gray ? 1 : 3); c++)
      if (band[c] < 1 || band[c] > bands)
        throw new RuntimeImgException(732);
    input.seek(offset);

    BufferedImage image;
    if (bits == 1)
    {
      int stride = (w + 7) / 8;
      // This buffer is sized for uncompressed rows; decodeFax returns its own array of the same
      // size.
      byte[] stored = new byte[stride * h];
      if (compression == RPIXEncodeParam.COMPRESSION_NONE)
        input.readFully(stored);
      else
        stored = decodeFax(input, compression == RPIXEncodeParam.COMPRESSION_FAX4);
      // mono() stores a set bit as white while RPIX stores a set bit as black. So a clear stored
      // bit sets the output bit, and a set one leaves it clear.
      image = mono(w, h);
      byte[] data = data(image);
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          // Mirroring maps each output pixel to its stored column and row, for CCITT data as well.
          int sx = reversePixels ? w - 1 - x : x;
          int sy = inverseScanlines ? h - 1 - y : y;
          if ((stored[sy * stride + sx / 8] & (0x80 >> (sx % 8))) == 0)
            data[y * stride + x / 8] |= (byte)(0x80 >> (x % 8));
        }
    }
    else
    {
      byte[] stored = new byte[bands * w * h];
      input.readFully(stored);
      image = gray ? gray(w, h) : rgb(w, h);
      byte[] data = data(image);
      int n = gray ? 1 : 3;
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          for (int c = 0; c < n; c++)
            data[n * (y * w + x) + c] = stored[index(band[c] - 1, x, y)];
      // The property is set only for colour stored as BIL or BSQ.
      if (!gray && interleave != RPIXEncodeParam.INTERLEAVE_BIP)
        setProperty("sample_layout",
                    interleave == RPIXEncodeParam.INTERLEAVE_BIL ? "BIL" : "BSQ");
    }
    setImage(image);
    setProperty("compression", compression == RPIXEncodeParam.COMPRESSION_FAX3 ? "CCITT_G3_2D"
                               : compression == RPIXEncodeParam.COMPRESSION_FAX4 ? "CCITT_G4_2D"
                               : "NONE");
  }

  /** Where the sample of band b (from 0) of pixel (x, y) is stored. */
  private int index(int b, int x, int y)
  {
    return index(interleave, bands, w, h, b, reversePixels ? w - 1 - x : x,
                 inverseScanlines ? h - 1 - y : y);
  }

  /** Where the sample of band b (from 0) of stored column sx and row sy lies. */
  static int index(int interleave, int bands, int w, int h, int b, int sx, int sy)
  {
    // Any interleave other than BIL or BSQ is read as BIP. For example, with w = 4, h = 10, bands
    // = 3, b = 1 and (sx, sy) = (3, 2): BIL gives 31, BSQ 51 and BIP 34.
    switch (interleave)
    {
      case RPIXEncodeParam.INTERLEAVE_BIL:
        return (sy * bands + b) * w + sx;
      case RPIXEncodeParam.INTERLEAVE_BSQ:
        return (b * h + sy) * w + sx;
      default:
        return (sy * w + sx) * bands + b;
    }
  }

  /**
   * The rest of the stream as CCITT group 3 (2D, an EOL before each row, no fill bits, as
   * Fax3Encoder writes) or group 4 data, decoded into packed rows, a set bit black: the data is
   * put in a one-strip TIFF for the JDK's TIFF reader.
   */
  private byte[] decodeFax(SeekableStream input, boolean g4) throws IOException
  {
    ByteArrayOutputStream fax = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // The length of the CCITT data is not stored, so all bytes to the end of the stream are taken.
    for (int n; (n = input.read(buf, 0, buf.length)) > 0; )
      fax.write(buf, 0, n);

    // The tags are in ascending order, as a TIFF directory requires: width, length, 1 bit a
    // sample, compression 3 or 4, WhiteIsZero, strip offset, rows per strip, strip byte count, and
    // T4Options 1 (2D) or T6Options 0. The strip offset 122 is the 8-byte header, the 2-byte
    // count, nine 12-byte entries and the 4-byte next-directory offset, so the data follows at
    // once.
    int[][] tags = {
      { 256, 4, w }, { 257, 4, h }, { 258, 3, 1 }, { 259, 3, g4 ? 4 : 3 }, { 262, 3, 0 },
      { 273, 4, 8 + 2 + 9 * 12 + 4 }, { 278, 4, h }, { 279, 4, fax.size() },
      { g4 ? 293 : 292, 4, g4 ? 0 : 1 } };
    ByteArrayOutputStream tiff = new ByteArrayOutputStream();
    // The header is little-endian "II", 42, then the directory at offset 8.
    tiff.write(new byte[] { 'I', 'I', 42, 0 });
    writeLE(tiff, 8, 4);
    writeLE(tiff, tags.length, 2);
    for (int[] t : tags)
    {
      writeLE(tiff, t[0], 2);
      writeLE(tiff, t[1], 2);
      writeLE(tiff, 1, 4);
      writeLE(tiff, t[2], 4);
    }
    // A next-directory offset of 0 makes this the only image.
    writeLE(tiff, 0, 4);
    fax.writeTo(tiff);

    Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
    // This throws NoSuchElementException when no TIFF reader is registered.
    ImageReader reader = (ImageReader)readers.next();
    BufferedImage bi;
    try
    {
      reader.setInput(new MemoryCacheImageInputStream(
        new java.io.ByteArrayInputStream(tiff.toByteArray())));
      bi = reader.read(0);
    }
    finally
    {
      reader.dispose();
    }
    int stride = (w + 7) / 8;
    byte[] packed = new byte[stride * h];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        if ((bi.getRGB(x, y) & 0xFF) < 128)
          packed[y * stride + x / 8] |= (byte)(0x80 >> (x % 8));
    return packed;
  }

  /** Little-endian; a SHORT value written in 4 bytes fills the first two of its slot, as TIFF asks. */
  private static void writeLE(ByteArrayOutputStream out, int v, int bytes)
  {
    // write(int) keeps only the low 8 bits of each shifted value.
    for (int i = 0; i < bytes; i++)
      out.write(v >> (8 * i));
  }
}
