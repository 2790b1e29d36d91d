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

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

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
}
