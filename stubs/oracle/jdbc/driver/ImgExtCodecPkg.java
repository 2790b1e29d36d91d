/*
 * Stand-in for the vendor database server's image codec package (ORDSYS.ORDImgExtCodec_Pkg), the
 * native functions the image code reaches through
 * {? = call ORDSYS.ORDImgExtCodec_Pkg.NAME(?, ...)} on the default connection.
 *
 * ServerCall hands such a call to the public static method NAME(Object[] params) of this class:
 * params[i] is parameter i as bound (index 0 unused; BLOB/BFILE objects as given), and the method
 * stores the OUT values into the array (params[1] = Integer return code). A NAME with no method here
 * fails with "PLS-00302: component 'NAME' must be declared". The image parts add their functions.
 */
package oracle.jdbc.driver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import oracle.sql.BFILE;
import oracle.sql.BLOB;

public class ImgExtCodecPkg
{
  /**
   * jpeg_decode(source, offset, header, colorId, reserved, out): decodes a JPEG image with the
   * JDK's ImageIO and writes its pixels into the out BLOB as the caller reads them: row by row,
   * one byte per component, components interleaved (gray; R, G, B; or the four components as
   * stored). The source is a BLOB or BFILE; offset is the 0-based position of the scan data after
   * the header the caller has read. When the header BLOB holds bytes, the image is that header
   * followed by the source from offset; otherwise the source from its start. params[1] gets 0,
   * or 1 when the image can't be decoded.
   */
  public static void jpeg_decode(Object[] params) throws SQLException
  {
    byte[] source = lobBytes(params[2]);
    long offset = ((Number)params[3]).longValue();
    byte[] header = lobBytes(params[4]);
    Blob out = (Blob)params[7];

    byte[] jpeg = source;
    if (header.length > 0)
    {
      ByteArrayOutputStream joined = new ByteArrayOutputStream();
      joined.write(header, 0, header.length);
      joined.write(source, (int)offset, source.length - (int)offset);
      jpeg = joined.toByteArray();
    }

    byte[] pixels;
    try
    {
      pixels = decode(jpeg);
    }
    catch (Exception e)
    {
      params[1] = Integer.valueOf(1);
      return;
    }
    out.truncate(0);
    out.setBytes(1, pixels);
    params[1] = Integer.valueOf(0);
  }

  private static byte[] decode(byte[] jpeg) throws Exception
  {
    ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
    try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg)))
    {
      reader.setInput(iis);
      Raster raw = reader.readRaster(0, null);
      int w = raw.getWidth();
      int h = raw.getHeight();
      int bands = raw.getNumBands();
      byte[] pixels = new byte[w * h * bands];
      if (bands == 3)
      {
        // Three components are decoded to RGB through ImageIO's colour conversion.
        BufferedImage image = reader.read(0);
        int i = 0;
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++)
          {
            int rgb = image.getRGB(x, y);
            pixels[i++] = (byte)(rgb >> 16);
            pixels[i++] = (byte)(rgb >> 8);
            pixels[i++] = (byte)rgb;
          }
      }
      else
        raw.getDataElements(raw.getMinX(), raw.getMinY(), w, h, pixels);
      return pixels;
    }
    finally
    {
      reader.dispose();
    }
  }

  private static byte[] lobBytes(Object lob) throws SQLException
  {
    if (lob == null)
      return new byte[0];
    if (lob instanceof BFILE)
    {
      BFILE file = (BFILE)lob;
      return file.getBytes(1, (int)file.length());
    }
    if (lob instanceof BLOB)
      return ((BLOB)lob).toBytes();
    Blob blob = (Blob)lob;
    return blob.getBytes(1, (int)blob.length());
  }

  /** mmtk return codes: the source's format is not one the package reads, or the target's one it doesn't write. */
  static final int MMTK_UNSUPPORTED_SOURCE = 705;
  static final int MMTK_UNSUPPORTED_TARGET = 713;

  /** The keywords of the first eleven 128-byte records of a CALS Type 1 raster's 2048-byte header. */
  private static final String[] CALS_KEYWORDS = {
    "srcdocid:", "dstdocid:", "txtfilid:", "figid:", "srcgph:", "doccls:", "rtype:", "rorient:",
    "rpelcnt:", "rdensty:", "notes:" };
  private static final int CALS_HEADER = 2048;
  private static final Pattern FILE_FORMAT = Pattern.compile("(?i)fileformat\\s*=\\s*(\\w+)");

  /**
   * mmtk_getProperties(image, height, width, contentLength, fileFormat, contentFormat,
   * compressionFormat): the properties of the image params[2] (a BLOB or BFILE), read from its
   * header into params[3] to params[8]. The package knows CALS Type 1 rasters (MONOCHROME, FAX4);
   * for any other format (PICT among them) params[1] gets MMTK_UNSUPPORTED_SOURCE, else 0.
   */
  public static void mmtk_getProperties(Object[] params) throws SQLException
  {
    byte[] image = lobBytes(params[2]);
    int[] size = calsSize(image);
    if (size == null)
    {
      params[1] = Integer.valueOf(MMTK_UNSUPPORTED_SOURCE);
      return;
    }
    params[3] = Integer.valueOf(size[1]);
    params[4] = Integer.valueOf(size[0]);
    params[5] = Integer.valueOf(image.length);
    params[6] = "CALS";
    params[7] = "MONOCHROME";
    params[8] = "FAX4";
    params[1] = Integer.valueOf(0);
  }

  /**
   * mmtk_process(command, headerlessInfo, source, target): converts the image params[4] (a BLOB or
   * BFILE: a CALS Type 1 raster, or an image the JDK's ImageIO reads) into the format the
   * command's fileformat names (CALS, BMPF or GIFF), written into the BLOB params[5] in place.
   * CALS's Group 4 data is read and written by the JDK's TIFF plugin (CCITT T.6). params[1] gets
   * 0, MMTK_UNSUPPORTED_SOURCE or MMTK_UNSUPPORTED_TARGET (PICT, for one, is neither read nor
   * written).
   */
  public static void mmtk_process(Object[] params) throws SQLException
  {
    Matcher m = FILE_FORMAT.matcher(params[2] == null ? "" : (String)params[2]);
    String format = m.find() ? m.group(1).toUpperCase() : "";
    byte[] source = lobBytes(params[4]);
    BufferedImage image;
    try
    {
      image = calsSize(source) != null ? readCals(source) : ImageIO.read(new ByteArrayInputStream(source));
    }
    catch (IOException e)
    {
      image = null;
    }
    if (image == null)
    {
      params[1] = Integer.valueOf(MMTK_UNSUPPORTED_SOURCE);
      return;
    }
    byte[] result;
    try
    {
      result = format.equals("CALS") ? writeCals(image)
        : format.equals("BMPF") ? imageIOBytes(image, "bmp")
        : format.equals("GIFF") ? imageIOBytes(image, "gif") : null;
    }
    catch (IOException e)
    {
      result = null;
    }
    if (result == null)
    {
      params[1] = Integer.valueOf(MMTK_UNSUPPORTED_TARGET);
      return;
    }
    Blob target = (Blob)params[5];
    target.truncate(0);
    target.setBytes(1, result);
    params[1] = Integer.valueOf(0);
  }

  /** {width, height} from a CALS Type 1 header (rpelcnt: pels per line, lines), or null. */
  private static int[] calsSize(byte[] image)
  {
    if (image.length < CALS_HEADER)
      return null;
    int[] size = null;
    for (int i = 0; i < CALS_KEYWORDS.length; i++)
    {
      String record = new String(image, i * 128, 128, StandardCharsets.US_ASCII).trim();
      if (!record.startsWith(CALS_KEYWORDS[i]))
        return null;
      String value = record.substring(CALS_KEYWORDS[i].length()).trim();
      if (i == 6 && !value.equals("1"))
        return null;
      if (i == 8)
      {
        String[] counts = value.split("\\s*,\\s*");
        try
        {
          size = new int[] { Integer.parseInt(counts[0]), Integer.parseInt(counts[1]) };
        }
        catch (RuntimeException e)
        {
          return null;
        }
      }
    }
    return size;
  }

  /** Decodes the Group 4 data after the header through a one-strip TIFF around it. */
  private static BufferedImage readCals(byte[] cals) throws IOException
  {
    int[] size = calsSize(cals);
    int data = cals.length - CALS_HEADER;
    int[][] entries = {
      // tag, type (3 SHORT, 4 LONG), value
      { 256, 4, size[0] }, { 257, 4, size[1] }, { 258, 3, 1 },
      { 259, 3, BaselineTIFFTagSet.COMPRESSION_CCITT_T_6 },
      { 262, 3, BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_WHITE_IS_ZERO },
      { 273, 4, 8 + 2 + 10 * 12 + 4 }, { 277, 3, 1 }, { 278, 4, size[1] }, { 279, 4, data },
      { 293, 4, 0 } };
    ByteBuffer tiff = ByteBuffer.allocate(8 + 2 + entries.length * 12 + 4 + data).order(ByteOrder.LITTLE_ENDIAN);
    tiff.put((byte)'I').put((byte)'I').putShort((short)42).putInt(8).putShort((short)entries.length);
    for (int[] e : entries)
    {
      tiff.putShort((short)e[0]).putShort((short)e[1]).putInt(1);
      if (e[1] == 3)
        tiff.putShort((short)e[2]).putShort((short)0);
      else
        tiff.putInt(e[2]);
    }
    tiff.putInt(0).put(cals, CALS_HEADER, data);
    return ImageIO.read(new ByteArrayInputStream(tiff.array()));
  }

  /** The image as black and white, Group 4 encoded (CCITT T.6) after a CALS Type 1 header. */
  private static byte[] writeCals(BufferedImage image) throws IOException
  {
    int w = image.getWidth();
    int h = image.getHeight();
    BufferedImage bilevel = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g = bilevel.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();

    // A TIFF of one strip, whose data is the Group 4 stream CALS holds.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    ByteArrayOutputStream tiff = new ByteArrayOutputStream();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(tiff))
    {
      ImageWriteParam p = writer.getDefaultWriteParam();
      p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      p.setCompressionType("CCITT T.6");
      IIOMetadata md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bilevel), p);
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(md);
      dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), h));
      writer.setOutput(ios);
      writer.write(null, new IIOImage(bilevel, null, dir.getAsMetadata()), p);
    }
    finally
    {
      writer.dispose();
    }
    byte[] bytes = tiff.toByteArray();
    ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
    TIFFDirectory dir;
    try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
    {
      reader.setInput(iis);
      dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
    }
    finally
    {
      reader.dispose();
    }
    TIFFField offsets = dir.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS);
    TIFFField counts = dir.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS);
    if (offsets.getCount() != 1)
      throw new IOException("Group 4 data in more than one strip");

    ByteArrayOutputStream cals = new ByteArrayOutputStream();
    String[] values = { "NONE", "NONE", "NONE", "NONE", "NONE", "NONE", "1", "000,270",
                        String.format("%06d,%06d", w, h), "0200", "NONE" };
    for (int i = 0; i < CALS_HEADER / 128; i++)
    {
      String record = i < values.length ? CALS_KEYWORDS[i] + " " + values[i] : "";
      byte[] r = String.format("%-128s", record).getBytes(StandardCharsets.US_ASCII);
      cals.write(r, 0, 128);
    }
    cals.write(bytes, (int)offsets.getAsLong(0), (int)counts.getAsLong(0));
    return cals.toByteArray();
  }

  private static byte[] imageIOBytes(BufferedImage image, String format) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    return ImageIO.write(image, format, out) ? out.toByteArray() : null;
  }
}
