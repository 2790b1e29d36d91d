/*
 * Builds test images in memory, writes them as TIFF with ImageIO, and passes the bytes through the
 * static helpers of ImageConversionTest. converted runs a command with an optional raw-pixel
 * descriptor. props reports size, format, content and compression as one string. read decodes
 * bytes so assertSamePixels can compare them. The four shared images are made once before any test
 * and are only read after that. Round trips go from TIFF to the target format and back to TIFF, so
 * any lost colour or bit depth fails a pixel comparison.
 */
package oracle.ord.media.img;

import static oracle.ord.media.img.ImageConversionTest.convert;
import static oracle.ord.media.img.ImageConversionTest.converted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The PNM family, RPIX and headerless raw pixels, Sun raster, Targa and PCX through CvtAdapter
 * and PropsAdapter, on 40x30 TIFF images made here: a colour gradient, a gray ramp, a black
 * ellipse on white and a red and blue palette image.
 */
class ImageFormatsTest
{
  static BufferedImage rgb;
  static BufferedImage gray;
  static BufferedImage mono;
  static BufferedImage lut;

  /**
   * Runs once before all tests, so the fields must be static; every test reads the images and none
   * changes them.
   */
  @BeforeAll
  static void makeImages()
  {
    rgb = ImageConversionTest.gradient(40, 30);
    gray = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
    // Every row is the same ramp: x times 6 runs from 0 to 234, which stays inside the 8-bit
    // range.
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
        gray.getRaster().setSample(x, y, 0, x * 6);
    // A one-bit image: pixels off the ellipse are white and pixels on it are black.
    mono = draw(BufferedImage.TYPE_BYTE_BINARY, Color.WHITE, Color.BLACK);
    lut = draw(BufferedImage.TYPE_BYTE_INDEXED, Color.RED, Color.BLUE);
  }

  /** 40x30 of one colour with an ellipse of another. */
  static BufferedImage draw(int type, Color ground, Color figure)
  {
    BufferedImage image = new BufferedImage(40, 30, type);
    Graphics2D g = image.createGraphics();
    g.setColor(ground);
    g.fillRect(0, 0, 40, 30);
    g.setColor(figure);
    g.fillOval(5, 5, 25, 18);
    g.dispose();
    return image;
  }

  static BufferedImage image(String name)
  {
    // Any name other than rgb, gray or mono selects the palette image.
    return name.equals("rgb") ? rgb : name.equals("gray") ? gray : name.equals("mono") ? mono : lut;
  }

  static byte[] tiff(BufferedImage image) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "tiff", out);
    return out.toByteArray();
  }

  /**
   * Compares packed ARGB over the expected image's area only. A decoded image that is larger still
   * passes, and one that is smaller makes getRGB throw instead of failing an assertion.
   */
  static void assertSamePixels(BufferedImage expected, byte[] image) throws Exception
  {
    BufferedImage actual = ImageConversionTest.read(image);
    for (int y = 0; y < expected.getHeight(); y++)
      for (int x = 0; x < expected.getWidth(); x++)
        assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), "pixel " + x + "," + y);
  }

  /** Out of TIFF into the format, its properties, and back into TIFF with the same pixels. */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "rgb  | fileFormat=PPMF                                    | 40x30 PPMF 24BITRGB RAW",
    "rgb  | fileFormat=PNMF compressionFormat=ASCII            | 40x30 PPMF 24BITRGB ASCII",
    "gray | fileFormat=PGMF compressionFormat=ASCII            | 40x30 PGMF 8BITGRAY ASCII",
    "mono | fileFormat=PBMF compressionFormat=ASCII            | 40x30 PBMF MONOCHROME ASCII",
    "mono | fileFormat=PNMF compressionFormat=RAW              | 40x30 PBMF MONOCHROME RAW",
    "rgb  | fileFormat=RPIX interleave=BIL channelOrder=BGR pixelOrder=REVERSE scanlineOrder=INVERSE | 40x30 RPIX 24BITBILRGB NONE",
    "rgb  | fileFormat=RPIX contentFormat=24BITBSQRGB          | 40x30 RPIX 24BITBSQRGB NONE",
    "gray | fileFormat=RPIX                                    | 40x30 RPIX 8BITGRAY NONE",
    "mono | fileFormat=RPIX compressionFormat=FAX3             | 40x30 RPIX MONOCHROME FAX3",
    "mono | fileFormat=RPIX compressionFormat=FAX4             | 40x30 RPIX MONOCHROME FAX4",
    "rgb  | fileFormat=RASF compressionFormat=SUNRLE           | 40x30 RASF 24BITRGB SUNRLE",
    "lut  | fileFormat=RASF                                    | 40x30 RASF 8BITLUTRGB NONE",
    "mono | fileFormat=RASF compressionFormat=SUNRLE           | 40x30 RASF MONOCHROME SUNRLE",
    "gray | fileFormat=TGAF compressionFormat=TARGARLE         | 40x30 TGAF 8BITGRAY TARGARLE",
    "lut  | fileFormat=TGAF compressionFormat=TARGARLE         | 40x30 TGAF 8BITLUTRGB TARGARLE",
    "rgb  | fileFormat=TGAF                                    | 40x30 TGAF 24BITRGB NONE",
  })
  void convertsToTheFormatAndBackToTiff(String source, String command, String expected)
    throws Exception
  {
    // A null third argument means no descriptor. The rows show that plain PNMF output takes its
    // kind from the image: rgb gives PPMF and mono gives PBMF.
    byte[] out = converted(tiff(image(source)), command, null);
    assertEquals(expected, ImageConversionTest.props(out));
    // Each row's target format is checked only through this trip back to TIFF, compared with the
    // source image.
    assertSamePixels(image(source), converted(out, "fileFormat=TIFF", null));
  }

  /** A PCX file of 8 bits in 3 planes or in 1 plane with the palette at the end, run-length coded. */
  static byte[] pcx(BufferedImage image, int planes)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] header = new byte[128];
    // Standard PCX header fields: maker byte 10, version 5, encoding 1 for run-length coding, and
    // 8 bits per pixel per plane.
    header[0] = 10;
    header[1] = 5;
    header[2] = 1;
    header[3] = 8;
    // Xmax 39 and Ymax 29 are little-endian words, and only their low bytes are set. With Xmin and
    // Ymin left at 0, this gives 40x30.
    header[8] = 39;
    header[10] = 29;
    header[65] = (byte)planes;
    // Bytes per line per plane, 40, also as the low byte of a word.
    header[66] = 40;
    out.write(header, 0, 128);
    for (int y = 0; y < 30; y++)
    {
      // A row holds one plane after another: plane c fills bytes c*40 to c*40+39.
      byte[] line = new byte[planes * 40];
      for (int x = 0; x < 40; x++)
        for (int c = 0; c < planes; c++)
          line[c * 40 + x] = (byte)(planes == 1 ? image.getRaster().getSample(x, y, 0)
                                                : image.getRGB(x, y) >> (16 - 8 * c));
      for (int i = 0; i < line.length; )
      {
        int run = 1;
        // A run stops at 63 because its count has to fit in the low 6 bits of a byte whose top two
        // bits are set.
        while (i + run < line.length && run < 63 && line[i + run] == line[i])
          run++;
        // A lone byte is written bare unless its top two bits are set, since it would then read as
        // a count. For example, a single 0xC5 is written as 0xC1 0xC5.
        if (run > 1 || (line[i] & 0xC0) == 0xC0)
          out.write(0xC0 | run);
        out.write(line[i]);
        i += run;
      }
    }
    if (planes == 1)
    {
      // Marker byte 12, then 256 RGB entries (768 bytes). Entries past the model's map size are
      // written as zeros.
      out.write(12);
      IndexColorModel icm = (IndexColorModel)image.getColorModel();
      for (int i = 0; i < 256; i++)
        for (int c = 0; c < 3; c++)
          out.write(i < icm.getMapSize() ? icm.getRGB(i) >> (16 - 8 * c) : 0);
    }
    return out.toByteArray();
  }

  @Test
  void pcxIsReadAndConvertsToTiff() throws Exception
  {
    byte[] colour = pcx(rgb, 3);
    assertEquals("40x30 PCXF 24BITRGB PCXRLE", ImageConversionTest.props(colour));
    assertSamePixels(rgb, converted(colour, "fileFormat=TIFF", null));
    byte[] palette = pcx(lut, 1);
    assertEquals("40x30 PCXF 8BITLUTRGB PCXRLE", ImageConversionTest.props(palette));
    assertSamePixels(lut, converted(palette, "fileFormat=TIFF", null));
    // Reading PCX works, but asking for PCXF output must give 580 as convert's first value.
    assertEquals(580, convert(palette, "fileFormat=PCXF", null)[0]);
  }

  @Test
  void headerlessPixelsConvertByTheDescriptor() throws Exception
  {
    // 16 bytes to skip, then red, green and blue of each pixel, row by row.
    byte[] raw = new byte[16 + 3 * 40 * 30];
    BufferedImage green = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
      {
        int p = rgb.getRGB(x, y);
        // Each pixel takes 3 bytes after the 16 skipped ones. For example, pixel (1,0) starts at
        // byte 19 and pixel (0,1) at byte 136.
        int i = 16 + 3 * (y * 40 + x);
        raw[i] = (byte)(p >> 16);
        raw[i + 1] = (byte)(p >> 8);
        raw[i + 2] = (byte)p;
        // The expected image for a single selected band holds only the green samples.
        green.getRaster().setSample(x, y, 0, (p >> 8) & 0xFF);
      }
    // 0x10 is the 16-byte skip, and BIP means the three bands are interleaved pixel by pixel.
    String descriptor = "40 30 NONE 0x10 NORM NORM BIP 3 1 2 3";
    byte[] colour = converted(raw, "fileFormat=TIFF", descriptor);
    assertEquals("40x30 TIFF 24BITRGB NONE", ImageConversionTest.props(colour));
    assertSamePixels(rgb, colour);

    // inputChannels=2 and a descriptor that lists only band 2 both give the same one-band gray
    // result.
    byte[] band2 = converted(raw, "fileFormat=TIFF inputChannels=2", descriptor);
    assertEquals("40x30 TIFF 8BITGRAY NONE", ImageConversionTest.props(band2));
    assertSamePixels(green, band2);
    assertSamePixels(green, converted(raw, "fileFormat=TIFF",
                                      "40 30 NONE 0x10 NORM NORM BIP 3 2 0 0"));

    // Asking for a fourth channel of three-band data must give 732.
    assertEquals(732, convert(raw, "fileFormat=TIFF inputChannels=4", descriptor)[0]);
  }

  @Test
  void headerlessFaxDataIsDecoded() throws Exception
  {
    byte[] rpix = converted(tiff(mono), "fileFormat=RPIX compressionFormat=FAX4", null);
    // The RPIX file is read again as headerless data. The descriptor skips 0x20 bytes and names
    // CCITTG4, the coding that FAX4 produced.
    assertSamePixels(mono, converted(rpix, "fileFormat=TIFF",
                                     "40 30 CCITTG4 0x20 NORM NORM BIP 1 1 0 0"));
  }

  @Test
  void imageShorterThanAnotherCodecsHeaderIsRecognised() throws Exception
  {
    // 8 bytes: shorter than the 18 bytes the Targa codec reads when the codecs are asked.
    byte[] pbm = { 'P', '4', '\n', '1', ' ', '1', '\n', (byte)0x80 };
    // The raw PBM body is one byte, 0x80. Its top bit is the single pixel, and in PBM a set bit
    // means black.
    assertEquals("1x1 PBMF MONOCHROME RAW", ImageConversionTest.props(pbm));
  }

  @ParameterizedTest
  @CsvSource({ "PPMF", "PBMF compressionFormat=ASCII", "RPIX", "RASF compressionFormat=SUNRLE",
               "TGAF compressionFormat=TARGARLE" })
  void truncatedFileGivesReadFailure(String format) throws Exception
  {
    // PBM holds one bit per pixel, so it starts from the mono image; the other formats start from
    // rgb.
    byte[] whole = converted(tiff(format.startsWith("PBM") ? mono : rgb), "fileFormat=" + format,
                             null);
    // Keeps the first two thirds of the bytes, so a 900-byte file is cut to 600.
    byte[] cut = Arrays.copyOf(whole, whole.length * 2 / 3);
    // Both conversion and property reading must report the truncation as 703.
    assertEquals(703, convert(cut, "fileFormat=TIFF", null)[0]);
    assertEquals("error 703", ImageConversionTest.props(cut));
  }
}
