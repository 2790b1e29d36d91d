/*
 * Runs the image conversion and property helpers against a database opened once for the class in a
 * temporary directory. The setup stores a drawn 40x30 GIF both as a file path in bfiles row 1 and
 * as bytes in blobs row 1, and adds empty blob rows 10 to 14 as targets. Each test writes only to
 * its own target ids, so tests share conn and gif without depending on their order. Results are
 * read back with row and checked through props from ImageConversionTest, and printed captures what
 * a helper prints while the debug status is switched on.
 */
package oracle.ord.media.img;

import static oracle.ord.media.img.ImageConversionTest.convert;
import static oracle.ord.media.img.ImageConversionTest.converted;
import static oracle.ord.media.img.ImageConversionTest.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import com.sun.media.jai.codec.ByteArraySeekableStream;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.BLOB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image functions inside the database: the test helpers over the stand-in's bfiles and blobs
 * tables, the session's number locale, and CALS and PICT through the database's codec package.
 */
class ImageDatabaseTest
{
  /**
   * Static so the one database directory lasts for every test in the class.
   */
  @TempDir
  static Path dir;

  static Connection conn;
  static File gif;

  @BeforeAll
  static void database() throws Exception
  {
    // Set before the connection is opened so the database files go under the temporary directory.
    System.setProperty(OracleDriver.DB_DIR_PROPERTY, dir.resolve("db").toString());
    conn = new OracleDriver().defaultConnection();

    gif = dir.resolve("in.gif").toFile();
    ImageIO.write(ImageFormatsTest.draw(BufferedImage.TYPE_BYTE_INDEXED, Color.RED, Color.BLUE),
                  "gif", gif);

    PreparedStatement bfile = conn.prepareStatement("insert into bfiles (id, data) values (?, ?)");
    bfile.setInt(1, 1);
    bfile.setString(2, gif.getPath());
    bfile.executeUpdate();
    bfile.close();
    insertBlob(1, Files.readAllBytes(gif.toPath()));
    // Empty target rows; the helpers overwrite a target row's data.
    for (int id = 10; id <= 14; id++)
      insertBlob(id, new byte[0]);
    conn.commit();
  }

  static void insertBlob(int id, byte[] data) throws Exception
  {
    PreparedStatement ps = conn.prepareStatement("insert into blobs (id, data) values (?, ?)");
    ps.setInt(1, id);
    ps.setBytes(2, data);
    ps.executeUpdate();
    ps.close();
  }

  static byte[] row(int id) throws Exception
  {
    PreparedStatement ps = conn.prepareStatement("select data from blobs where id = ?");
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();
    rs.next();
    // The value is cast to the driver's BLOB type for toBytes; closing the statement also closes
    // its result set.
    byte[] data = ((BLOB)rs.getBlob(1)).toBytes();
    ps.close();
    return data;
  }

  interface Helper
  {
    void run() throws Exception;
  }

  /** What a test helper prints, with the debug output it writes through switched on. */
  static String printed(Helper helper) throws Exception
  {
    // The private static field is set through reflection, so setInt takes null for the instance.
    Field status = DebugPrinter.class.getDeclaredField("debugStatus");
    status.setAccessible(true);
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    status.setInt(null, DebugPrinter.DEBUG_STATUS_ALL);
    System.setOut(new PrintStream(printed, true));
    System.setErr(new PrintStream(printed, true));
    // The streams and status are restored in finally even when the helper throws; the status goes
    // back to NONE, not to its earlier value.
    try
    {
      helper.run();
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
      status.setInt(null, DebugPrinter.DEBUG_STATUS_NONE);
    }
    return printed.toString();
  }

  @Test
  void testHelpersConvertBfileAndBlobRowsIntoTheTargetRow() throws Exception
  {
    // Arguments are source id, target id, the command and no raw-image description.
    CvtAdapter.TestBfileCvt("1", "10", "fileFormat=PNGF", null);
    CvtAdapter.TestBlobCvt("1", "11", "fileFormat=BMPF scale=0.5", null);
    conn.commit();

    // props gives width x height, format, content and compression; scale=0.5 halves 40x30 to
    // 20x15.
    assertEquals("40x30 PNGF 8BITLUTRGB DEFLATE", props(row(10)));
    assertEquals("20x15 BMPF 8BITLUTRGB NONE", props(row(11)));
    String props = printed(() -> PropsAdapter.TestBlobProps("11"));
    assertTrue(props.contains("fileFormat=BMPF") && props.contains("width=20"), props);
  }

  @Test
  void headerlessHelpersConvertRawPixelRows() throws Exception
  {
    // 8x4 pixels of 24-bit RGB, pixel by pixel, and the same image as an RPIX file in a BFILE row.
    byte[] raw = new byte[8 * 4 * 3];
    for (int i = 0; i < raw.length; i++)
      raw[i] = (byte)(i * 8);
    insertBlob(20, raw);
    File rpixFile = dir.resolve("in.rpix").toFile();
    Files.write(rpixFile.toPath(),
                converted(raw, "fileFormat=RPIX", "8 4 NONE 0x0 NORM NORM BIP 3 1 2 3"));
    PreparedStatement bfile = conn.prepareStatement("insert into bfiles (id, data) values (?, ?)");
    bfile.setInt(1, 21);
    bfile.setString(2, rpixFile.getPath());
    bfile.executeUpdate();
    bfile.close();
    conn.commit();

    // The blob helper takes the raw description as its fourth argument; the bfile variant below
    // takes none.
    CvtAdapter.TestBlobCvt("20", "13", "fileFormat=PNGF", "8 4 NONE 0x0 NORM NORM BIP 3 1 2 3");
    CvtAdapter.TestNoHdrBfileCvt("21", "14", "fileFormat=PNGF");
    conn.commit();

    for (int id = 13; id <= 14; id++)
    {
      assertEquals("8x4 PNGF 24BITRGB DEFLATE", props(row(id)));
      BufferedImage png = ImageIO.read(new ByteArrayInputStream(row(id)));
      for (int p = 0; p < 32; p++)
        assertEquals(((raw[3 * p] & 0xFF) << 16) | ((raw[3 * p + 1] & 0xFF) << 8) | (raw[3 * p + 2] & 0xFF),
                     png.getRGB(p % 8, p / 8) & 0xFFFFFF, "row " + id + " pixel " + p);
    }
  }

  @Test
  void missingRowEndsInTheHelpersErrorPath() throws Exception
  {
    // Row 12 first gets a GIF, so the checks below can show that failed calls leave it untouched.
    CvtAdapter.TestBlobCvt("1", "12", "fileFormat=GIFF", null);
    conn.commit();
    byte[] before = row(12);
    // Id 99 has no row; the helper catches the failure and prints it instead of throwing, which is
    // why the output is searched.
    assertTrue(printed(() -> CvtAdapter.TestBfileCvt("99", "12", "fileFormat=PNGF", null))
               .contains("Caught exception:"));
    assertTrue(printed(() -> PropsAdapter.TestBlobProps("99")).contains("Caught exception:"));
    conn.commit();
    assertArrayEquals(before, row(12));
    assertEquals("40x30 GIFF 8BITLUTRGB GIFLZW", props(before));
  }

  /** Sets the session's NLS language and territory in the stand-in's table. */
  static void session(String language, String territory) throws Exception
  {
    // One statement is run twice with different parameters, then committed so later conversions
    // see the values.
    PreparedStatement ps = conn.prepareStatement(
      "update nls_session_parameters set value = ? where parameter = ?");
    ps.setString(1, language);
    ps.setString(2, "NLS_LANGUAGE");
    ps.executeUpdate();
    ps.setString(1, territory);
    ps.setString(2, "NLS_TERRITORY");
    ps.executeUpdate();
    ps.close();
    conn.commit();
  }

  /** Also after a client call, outside the database, that failed. */
  @Test
  void germanSessionReadsTheScaleWithADecimalComma() throws Exception
  {
    session("GERMAN", "GERMANY");
    try
    {
      // An empty input makes the client call throw; the conversion after it must still use the
      // session's German number format.
      assertThrows(ImgException.class, () -> CvtCore.ConvertClient(
        new ByteArraySeekableStream(new byte[0]), new ByteArrayOutputStream(), "fileFormat=GIFF", null));
      // "0,5" is read as 0.5 under a German session, halving 40x30 to 20x15.
      assertEquals("20x15 GIFF 8BITLUTRGB GIFLZW",
                   props(converted(gif, "fileFormat=GIFF scale=\"0,5\"", null)));
    }
    finally
    {
      // Restored in finally so later tests that pass scale=0.5 are not read with a decimal comma.
      session("AMERICAN", "AMERICA");
    }
  }

  @Test
  void monochromeImageGoesToCalsAndBackToTiffThroughTheExample() throws Exception
  {
    // A 1-bit image with a white field, a black oval and a diagonal, so the CALS and TIFF round
    // trip has varied pixels to compare.
    BufferedImage mono = new BufferedImage(50, 20, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g = mono.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 50, 20);
    g.setColor(Color.BLACK);
    g.fillOval(3, 2, 30, 15);
    g.drawLine(0, 19, 49, 0);
    g.dispose();
    File in = dir.resolve("mono.png").toFile();
    ImageIO.write(mono, "png", in);
    File cals = dir.resolve("mono.cal").toFile();
    File tiff = dir.resolve("back.tif").toFile();

    // Each call converts the second path's file into the third path with the given command.
    ImgExample.main(new String[] { "convert", in.getPath(), cals.getPath(), "fileFormat=CALS" });
    ImgExample.main(new String[] { "convert", cals.getPath(), tiff.getPath(), "fileFormat=TIFF" });

    assertEquals("50x20 CALS MONOCHROME FAX4", props(Files.readAllBytes(cals.toPath())));
    assertEquals("50x20 TIFF MONOCHROME NONE", props(Files.readAllBytes(tiff.toPath())));
    ImageFormatsTest.assertSamePixels(mono, Files.readAllBytes(tiff.toPath()));
  }

  @Test
  void pictGetsThePackagesErrorCode() throws Exception
  {
    // A version 2 PICT: the 512-byte file header, size, frame 0,0,20,40, the version opcode, end.
    byte[] body = { 0, 0, 0, 0, 0, 0, 0, 20, 0, 40, 0, 0x11, 0x02, (byte)0xFF, 0, (byte)0xFF };
    // The 512-byte file header is left all zero.
    byte[] pict = new byte[512 + body.length];
    System.arraycopy(body, 0, pict, 512, body.length);
    // Reading the PICT fails: props reports the code, and convert returns the same code first in
    // its result.
    assertEquals("error 703", props(pict));
    assertEquals(703, convert(pict, "fileFormat=GIFF", null)[0]);
    // A different code comes back when PICT is the output format.
    assertEquals(710, convert(gif, "fileFormat=PICT", null)[0]);
  }
}
