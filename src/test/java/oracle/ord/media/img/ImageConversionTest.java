/*
 * Tests the image conversion and property adapters by calling them directly with BFILE or BLOB
 * wrappers, on images generated into a temporary directory once per class. convert wraps the
 * input, passes a one-element BLOB array for the output and returns the return code together with
 * the output bytes. converted additionally requires a zero return code. props reads an image's
 * properties into one-element arrays and formats them as a single line, so each test compares one
 * string. Pixel checks rely on the helpers in ImageFormatsTest, while error cases compare only the
 * return codes.
 */
package oracle.ord.media.img;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Conversions and properties through CvtAdapter and PropsAdapter, as the database calls them, on
 * images made here: a 40x30 palette GIF (red with a blue ellipse), and a 40x30 colour gradient as
 * 24-bit PNG and as JPEG.
 */
class ImageConversionTest
{
  @TempDir
  static Path dir;

  static File gif;
  static File png;
  static File jpg;

  @BeforeAll
  static void makeImages() throws Exception
  {
    // The GIF is indexed-colour; the PNG and the JPEG hold the same gradient, but the JPEG is
    // lossy, so its pixels differ a little.
    gif = dir.resolve("in.gif").toFile();
    ImageIO.write(ImageFormatsTest.draw(BufferedImage.TYPE_BYTE_INDEXED, Color.RED, Color.BLUE),
                  "gif", gif);

    png = dir.resolve("in.png").toFile();
    ImageIO.write(gradient(40, 30), "png", png);

    jpg = dir.resolve("in.jpg").toFile();
    ImageIO.write(gradient(40, 30), "jpeg", jpg);
  }

  static BufferedImage gradient(int w, int h)
  {
    BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        rgb.setRGB(x, y, ((x * 255 / w) << 16) | ((y * 255 / h) << 8) | 128);
    return rgb;
  }

  /** Return code and output bytes of imageConvert on a BFILE (a File) or on a BLOB (bytes). */
  static Object[] convert(Object in, String command, String headerless) throws Exception
  {
    // An empty BLOB on the driver's default connection receives the output; it is passed in an
    // array, so the result is read back through out[0].
    BLOB[] out = { new BLOB(new OracleDriver().defaultConnection(), new byte[0]) };
    String[] message = new String[1];
    // A File becomes a BFILE and a byte array a BLOB; any other type fails the cast.
    int rc = in instanceof File
      ? CvtAdapter.imageConvert(command, headerless, new BFILE((File)in), out, message)
      : CvtAdapter.imageConvert(command, headerless, new BLOB((byte[])in), out, message);
    // rc is boxed to an Integer, so assertEquals(0, result[0]) compares two Integers.
    return new Object[] { rc, out[0].toBytes() };
  }

  static byte[] converted(Object in, String command, String headerless) throws Exception
  {
    Object[] result = convert(in, command, headerless);
    // The command doubles as the failure message.
    assertEquals(0, result[0], command);
    return (byte[])result[1];
  }

  /** "WIDTHxHEIGHT FILEFORMAT CONTENTFORMAT COMPRESSIONFORMAT" of an image in a BLOB, or the error. */
  static String props(byte[] image)
  {
    // Out-parameters are one-element arrays; height comes before width here, but the line is
    // printed as width x height, and the last String[1] is ignored.
    Integer[] h = new Integer[1];
    Integer[] w = new Integer[1];
    Long[] len = new Long[1];
    String[] file = new String[1];
    String[] content = new String[1];
    String[] compression = new String[1];
    int rc = PropsAdapter.getImageProperties(new BLOB(image), h, w, len, file, content,
                                             compression, new String[1]);
    // Returns the code as text rather than failing, so the caller's comparison shows it.
    if (rc != 0)
      return "error " + rc;
    // The reported length must equal the number of bytes passed in.
    assertEquals(image.length, len[0].longValue());
    return w[0] + "x" + h[0] + " " + file[0] + " " + content[0] + " " + compression[0];
  }

  static BufferedImage read(byte[] image) throws Exception
  {
    return ImageIO.read(new ByteArrayInputStream(image));
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "gif | fileFormat=GIFF                                    | 40x30 GIFF 8BITLUTRGB GIFLZW",
    "jpg | fileFormat=GIFF                                    | 40x30 GIFF 8BITLUTRGB GIFLZW",
    "gif | fileFormat=BMPF                                    | 40x30 BMPF 8BITLUTRGB NONE",
    "gif | fileFormat=BMPF compressionFormat=BMPRLE           | 40x30 BMPF 8BITLUTRGB BMPRLE",
    "gif | fileFormat=PNGF                                    | 40x30 PNGF 8BITLUTRGB DEFLATE",
    "gif | fileFormat=WBMP contentFormat=MONOCHROME           | 40x30 WBMP MONOCHROME NONE",
    "gif | fileFormat=TIFF                                    | 40x30 TIFF 8BITLUTRGB NONE",
    "png | fileFormat=TIFF compressionFormat=LZW              | 40x30 TIFF 24BITRGB LZW",
    "png | fileFormat=TIFF compressionFormat=LZWHDIFF         | 40x30 TIFF 24BITRGB LZWHDIFF",
    "png | fileFormat=TIFF compressionFormat=PACKBITS         | 40x30 TIFF 24BITRGB PACKBITS",
    "png | fileFormat=TIFF compressionFormat=DEFLATE          | 40x30 TIFF 24BITRGB DEFLATE",
    "png | fileFormat=TIFF compressionFormat=JPEG compressionQuality=MAXINTEGRITY | 40x30 TIFF 24BITRGB JPEG",
    "gif | fileFormat=TIFF compressionFormat=FAX3 contentFormat=MONOCHROME        | 40x30 TIFF MONOCHROME FAX3",
    "gif | fileFormat=TIFF compressionFormat=FAX4 contentFormat=MONOCHROME        | 40x30 TIFF MONOCHROME FAX4",
    "gif | fileFormat=TIFF compressionFormat=HUFFMAN3 contentFormat=MONOCHROME    | 40x30 TIFF MONOCHROME HUFFMAN3",
  })
  void convertsToFormatAndCompression(String input, String command, String expected)
    throws Exception
  {
    // Any input other than "gif" or "png" means the JPEG.
    byte[] out = converted(input.equals("gif") ? gif : input.equals("png") ? png : jpg, command,
                           null);
    assertEquals(expected, props(out));
  }

  /** A GIF's depth is given by its colour table's size, global or local, not by its colour resolution. */
  @ParameterizedTest
  @CsvSource({ "1, 0xF0, 0xFFFFFF, MONOCHROME", "4, 0xF3, 0x10305, 4BITLUTRGB",
               "6, 0xF5, 0x10305, 6BITLUTRGB", "8, 0xB7, 0x10305, 8BITLUTRGB" })
  void paletteGifKeepsItsDepthAndPixels(int bits, int packed, int step, String content)
    throws Exception
  {
    int[] palette = new int[1 << bits];
    for (int i = 0; i < palette.length; i++)
      palette[i] = i * step;
    // TYPE_BYTE_BINARY packs 1- to 4-bit pixels; 6 and 8 bits use TYPE_BYTE_INDEXED.
    BufferedImage image = new BufferedImage(40, 30, bits <= 4 ? BufferedImage.TYPE_BYTE_BINARY
      : BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(bits, palette.length, palette, 0,
                                                             false, -1, DataBuffer.TYPE_BYTE));
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
        image.getRaster().setSample(x, y, 0, (y * 40 + x) % palette.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "gif", out);
    byte[] global = out.toByteArray();
    // Byte 10, after the 6-byte signature and the screen width and height, is the GIF logical
    // screen descriptor's packed byte; each value keeps the table-size field matching bits while
    // changing the colour resolution, for example 0xB7 has size field 7, meaning 256 entries, and
    // resolution field 3.
    global[10] = (byte)packed;
    // the same with the table moved after the image descriptor, as the image's own
    int table = 3 << bits;
    byte[] local = global.clone();
    // This assumes the 10-byte image descriptor directly follows the 13-byte header and the global
    // table; moving the 10 bytes and the table by the same total leaves all later bytes in place.
    System.arraycopy(global, 13 + table, local, 13, 10);
    System.arraycopy(global, 13, local, 23, table);
    // Clears the global-table flag from the screen descriptor.
    local[10] = 0;
    // Byte 22, that is 13 + 9, is the moved descriptor's packed byte; 0x80 marks a local colour
    // table.
    local[22] |= 0x80;
    for (byte[] gif : new byte[][] { global, local })
    {
      assertEquals("40x30 GIFF " + content + " GIFLZW-INTERLACED", props(gif));
      ImageFormatsTest.assertSamePixels(image, converted(gif, "fileFormat=TIFF", null));
      ImageFormatsTest.assertSamePixels(image, converted(gif, "fileFormat=BMPF", null));
      ImageFormatsTest.assertSamePixels(image, converted(gif,
        "fileFormat=BMPF compressionFormat=BMPRLE", null));
      // FAX4 is checked only for the 1-bit image, the single case here with two colours.
      if (bits == 1)
        ImageFormatsTest.assertSamePixels(image, converted(gif,
          "fileFormat=TIFF compressionFormat=FAX4", null));
    }
  }

  @Test
  void jpegIsDecodedThroughTheDatabasesCodecPackage() throws Exception
  {
    assertEquals("40x30 JFIF 24BITRGB JPEG", props(Files.readAllBytes(jpg.toPath())));
    // Compared with ImageIO's decode of the same JPEG file rather than with the gradient, because
    // the JPEG is lossy.
    ImageFormatsTest.assertSamePixels(ImageIO.read(jpg), converted(jpg, "fileFormat=PNGF", null));
  }

  @Test
  void jpegQualityChangesTheOutput() throws Exception
  {
    byte[] best = converted(png, "fileFormat=JFIF compressionQuality=MAXINTEGRITY", null);
    byte[] smallest = converted(png, "fileFormat=JFIF compressionQuality=MAXCOMPRATIO", null);
    assertEquals("40x30 JFIF 24BITRGB JPEG", props(best));
    // Both are valid JFIF images; only their size must differ.
    assertTrue(smallest.length < best.length, smallest.length + " < " + best.length);
  }

  @Test
  void sameFormatKeepsTheSourceCompression() throws Exception
  {
    File lzw = dir.resolve("lzw.tif").toFile();
    Files.write(lzw.toPath(), converted(png, "fileFormat=TIFF compressionFormat=LZW", null));
    // Half of 40x30 is 20x15, and LZW carries over from the source although the command names no
    // compression.
    assertEquals("20x15 TIFF 24BITRGB LZW",
                 props(converted(lzw, "fileFormat=TIFF scale=0.5", null)));
  }

  @Test
  void tiledTiffIsWrittenInTiles() throws Exception
  {
    byte[] out = converted(png, "fileFormat=TIFF tiled", null);
    ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
    reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out)));
    // Asks the first TIFF reader ImageIO offers whether page 0 is stored in tiles.
    assertTrue(reader.isImageTiled(0));
    assertEquals("40x30 TIFF 24BITRGB NONE", props(out));
  }

  @Test
  void pageSelectsThePageOfATwoPageTiff() throws Exception
  {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(bytes))
    {
      writer.setOutput(ios);
      writer.prepareWriteSequence(null);
      writer.writeToSequence(new IIOImage(gradient(40, 30), null, null), null);
      // A second, smaller page, so the output size shows which page was read.
      writer.writeToSequence(new IIOImage(gradient(16, 8), null, null), null);
      writer.endWriteSequence();
    }
    File twoPages = dir.resolve("two.tif").toFile();
    Files.write(twoPages.toPath(), bytes.toByteArray());

    // page=1 gives the 16x8 image, the second page written, so pages count from 0; page=2 is past
    // the end.
    assertEquals("16x8 PNGF 24BITRGB DEFLATE",
                 props(converted(twoPages, "fileFormat=PNGF page=1", null)));
    assertEquals(731, convert(twoPages, "fileFormat=PNGF page=2", null)[0]);
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "cut=5 5 10 10     | 10x10",
    "xScale=2 yScale=1 | 80x30",
    "fixedScale=20 20  | 20x20",
    "maxScale=20 20    | 20x15",
  })
  void cutAndScaleChangeTheSize(String command, String size) throws Exception
  {
    byte[] out = converted(png, "fileFormat=PNGF " + command, null);
    assertEquals(size + " PNGF 24BITRGB DEFLATE", props(out));
    // The cut is the 10x10 square from (5, 5) of the gradient.
    if (command.startsWith("cut"))
      ImageFormatsTest.assertSamePixels(ImageIO.read(png).getSubimage(5, 5, 10, 10), out);
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "MONOCHROME  | 2",
    "8BITGRAY    | 256",
    "4BITLUTGRAY | 16",
    "4BITGRAY    | 16",
    "8BITLUTGRAY | 256",
    "8BITLUTRGB  | 256",
  })
  void contentFormatChangesTheColours(String content, int maxColours)
    throws Exception
  {
    byte[] out = converted(png, "fileFormat=PNGF contentFormat=" + content, null);
    assertEquals("40x30 PNGF " + content + " DEFLATE", props(out));
    BufferedImage image = read(out);
    Set<Integer> colours = new HashSet<Integer>();
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
      {
        // Alpha is masked off; for the non-RGB formats each pixel's red, green and blue must
        // match.
        int rgb = image.getRGB(x, y) & 0xFFFFFF;
        colours.add(rgb);
        if (!content.endsWith("RGB"))
          assertTrue((rgb >> 16) == (rgb & 0xFF) && ((rgb >> 8) & 0xFF) == (rgb & 0xFF),
                     "gray pixel " + Integer.toHexString(rgb));
      }
    // More than one colour shows the conversion did not flatten the gradient.
    assertTrue(colours.size() <= maxColours && colours.size() > 1, colours.size() + " colours");
  }

  @Test
  void ditherChoosesOrderedOrErrorDiffusion() throws Exception
  {
    byte[] diffused = converted(png, "fileFormat=GIFF contentFormat=4BITLUTRGB dither=ERRORDIFFUSION", null);
    byte[] ordered = converted(png, "fileFormat=GIFF contentFormat=4BITLUTRGB dither=ORDEREDDITHER", null);
    assertEquals("40x30 GIFF 4BITLUTRGB GIFLZW", props(diffused));
    assertEquals("40x30 GIFF 4BITLUTRGB GIFLZW", props(ordered));
    BufferedImage a = read(diffused);
    BufferedImage b = read(ordered);
    // Only the ordered output's palette size is read here; both GIFs are already reported as
    // 4BITLUTRGB.
    assertTrue(((IndexColorModel)b.getColorModel()).getMapSize() <= 16);
    int differ = 0;
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
        if (a.getRGB(x, y) != b.getRGB(x, y))
          differ++;
    assertNotEquals(0, differ);
    // The ordered dither repeats its 4x4 pattern: a flat area gives the same pixels 4 apart.
    BufferedImage flat = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 16; y++)
      for (int x = 0; x < 16; x++)
        flat.setRGB(x, y, 0x604020);
    File flatFile = dir.resolve("flat.png").toFile();
    ImageIO.write(flat, "png", flatFile);
    BufferedImage dithered = read(converted(flatFile,
      "fileFormat=GIFF contentFormat=4BITLUTRGB dither=ORDEREDDITHER", null));
    // x and y stop at 11, so x + 4 and y + 4 stay inside the 16x16 image.
    for (int y = 0; y < 12; y++)
      for (int x = 0; x < 12; x++)
        assertEquals(dithered.getRGB(x, y), dithered.getRGB(x + 4, y + 4));
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "bogus=1                                    | 523",
    "fileFormat=GIFF cut=1 2 3                  | 505",
    "fileFormat=TIFF compressionQuality=LOWCOMP | 584",
    "fileFormat=GIFF contentFormat=24BITRGB     | 581",
    "fileFormat=WBMP                            | 720",
    "fileFormat=GIFF page=1                     | 560",
  })
  void badCommandsGiveTheirErrorCodes(String command, int code) throws Exception
  {
    // All inputs are the GIF: an unknown key, a cut of three numbers, a quality given for TIFF,
    // 24-bit content for GIF, WBMP without MONOCHROME content, and page 1 of a one-page image.
    assertEquals(code, convert(gif, command, null)[0]);
  }

  @Test
  void emptyImageGivesItsErrorCodes() throws Exception
  {
    File empty = dir.resolve("empty.gif").toFile();
    Files.write(empty.toPath(), new byte[0]);
    // A zero-byte file fails both in conversion and in reading properties, each with its own code.
    assertEquals(730, convert(empty, "fileFormat=GIFF", null)[0]);
    Integer[] h = new Integer[1];
    String[] s = new String[1];
    assertEquals(701, PropsAdapter.getImageProperties(new BFILE(empty), h, new Integer[1],
                                                      new Long[1], s, new String[1],
                                                      new String[1], new String[1]));
  }
}
