package oracle.ord.media.codec.jpeg;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BfileInputStream;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

/**
 * Decodes JPEG data held in a Blob or Bfile by calling a database procedure, then copies the
 * pixels into a raster and, when a color model applies, a BufferedImage.
 */
public class JPEGImageDecoderImpl implements JPEGImageDecoder
{
  private JPEGDecodeParam param = null;
  private InputStream input = null;
  private WritableRaster raster = null;
  private BufferedImage bufferedImage = null;
  private ColorModel colorModel = null;
  private boolean unpack = false;
  private boolean flip = false;
  private boolean headerRead = false;
  private static DebugPrinter debugPrinter = new DebugPrinter(false);
  // When set, the JPEG data is read from the entire body of this Blob
  // instead of from the input stream.
  private BLOB inBlob = null;

  // Constructs a decoder associated with the input InputStream.
  public JPEGImageDecoderImpl (InputStream inStream)
  {
    if (inStream == null) throw new IllegalArgumentException("InputStream is null.");

    this.input = inStream;
  }

  public JPEGImageDecoderImpl (InputStream inStream, JPEGDecodeParam decodeParam)
  {
    if (inStream == null) throw new IllegalArgumentException("InputStream is null.");
    this.input = inStream;
    setJPEGDecodeParam (decodeParam);  // Low level setter, no image info is read yet.
  }

  public JPEGImageDecoderImpl (BLOB blob)
  {
    if (blob == null) throw new IllegalArgumentException("Input Blob is null.");

    // With a Blob source, readJPEGStream uses the Blob at offset 0 instead of a stream, so
    // getInputStream returns null.
    this.input = null;
    // Read the whole content of the blob itself.
    this.inBlob = blob;
  }

  /**
   * Internal method to create an appropriate output raster.
   * If unpack is set, the raster is created as a packed int raster
   * with 3 or 4 bands. Otherwise, it is created as an interleaved
   * byte raster with one band per component.
   */
  private Object allocateDataBuffer (int width, int height, int numComponents)
  {
    Object dest;

    if (unpack)
    {
      int[] bandMasks;

      if (numComponents == 3)
      {
        bandMasks = new int[3];

        bandMasks[0] = 0xff0000;
        bandMasks[1] = 0x00ff00;
        bandMasks[2] = 0x0000ff;
      }
      else if (numComponents == 4)
      {
        bandMasks = new int[4];

        bandMasks[0] = 0xff0000;
        bandMasks[1] = 0x00ff00;
        bandMasks[2] = 0x0000ff;
        // The fourth band takes the top byte, matching the alpha mask of the 32-bit
        // DirectColorModel built in getDecodedColorModel.
        bandMasks[3] = 0xff000000;
      }
      else
      {
        throw new ImageFormatException ("Can't unpack with anything other than 3 or 4 components");
      }

      raster = Raster.createPackedRaster (DataBuffer.TYPE_INT, width, height, bandMasks, new Point (0, 0));
      dest = ((DataBufferInt)raster.getDataBuffer ()).getData ();
    }
    else
    {
      raster = Raster.createInterleavedRaster (DataBuffer.TYPE_BYTE, width, height, numComponents, new Point (0, 0));
      dest = ((DataBufferByte)raster.getDataBuffer ()).getData ();
    }

    // A BufferedImage exists only when a color model was chosen; decodeAsBufferedImage returns
    // whatever bufferedImage holds at that point.
    if (colorModel != null) bufferedImage = new BufferedImage (colorModel, raster, true, null);

    return dest;
  }

  public synchronized BufferedImage decodeAsBufferedImage ()
    throws ImageFormatException // thrown if the header does not contain valid parameters used to decode the image.
  {
    try
    {
      if (headerRead)
      {
        // After the first decode, null is passed so that no header is written into the in-memory
        // header Blob for the call.
        param = readJPEGStream (input, null, true);
      }
      else
      {
        param = readJPEGStream (input, param, true);
        headerRead = true;
      }
    }
    catch (IOException ex)
    {
      debugPrinter.print (ex);
      throw new RuntimeException (ex.getMessage ());
    }

    return bufferedImage;
  }

  public synchronized Raster decodeAsRaster ()
    throws ImageFormatException // thrown if the header does not contain valid parameters used to decode the image.
  {
    try
    {
      if (headerRead)
      {
        param = readJPEGStream (input, null, false);
      }
      else
      {
        param = readJPEGStream (input, param, false);
        headerRead = true;
      }
    }
    catch (IOException ex)
    {
      debugPrinter.print (ex);
      throw new RuntimeException (ex.getMessage ());
    }

    return raster;
  }

  /**
   * Internal method to determine the appropriate colorSpace and
   * ColorModel, given the encoded colorID.
   * Also determines the output colorId from the encoded colorId.
   * Returns the output colorID for use in decode.
   */
  private int getDecodedColorModel(int encodedColorId, boolean formatData)
    throws ImageFormatException
  {
    final int[] data1Bit = new int[] {8};
    final int[] data3Bit = new int[] {8,8,8};
    final int[] data4Bit = new int[] {8,8,8,8};

    colorModel = null;

    unpack = false;

    flip = false;

    // The state reset above still happens when formatting is off, so no color model is built and
    // the raster is not unpacked.
    if (!formatData) return encodedColorId;

    switch (encodedColorId)
    {
      case 1:

        colorModel = new ComponentColorModel( ColorSpace.getInstance(ColorSpace.CS_GRAY),
                                     data1Bit, false,
                                     false, Transparency.OPAQUE,
                                     DataBuffer.TYPE_BYTE);
        return encodedColorId;

      case 2:
      case 3:

        // Both of these ids are decoded to id 2 and packed into 24-bit RGB ints with no alpha.
        unpack = true;
        colorModel = new DirectColorModel(24,  0xFF0000, 0xFF00, 0xFF);
        return 2;

      case 5:

        colorModel =  new ComponentColorModel( ColorSpace.getInstance(ColorSpace.CS_PYCC),
                                     data3Bit, false,
                                     false, Transparency.OPAQUE,
                                     DataBuffer.TYPE_BYTE);
        return encodedColorId;

      case 6:
      case 7:

        // Falls through to the shared four-component ARGB model after the switch, which returns id
        // 6.
        break;

      case 8:
      case 9:

        // When unpacking, all the pixels' color values are
        // flipped (0x0 <-> 0xFFFFFF).
        flip = true;
        break;

      case 10:

        colorModel = new ComponentColorModel( ColorSpace.getInstance(ColorSpace.CS_PYCC),
                                     data4Bit, true,
                                     false, Transparency.TRANSLUCENT,
                                     DataBuffer.TYPE_BYTE);
        return encodedColorId;

      default:

        // Do not know how to construct a buffered image for this colorID
        throw new ImageFormatException("Can't construct a BufferedImage for given COLOR_ID");
    }

    // Four components unpacked into packed ARGB pixels
    unpack = true;
    colorModel = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32,
                                      0xFF0000, 0xFF00, 0xFF, 0xFF000000,
                                      false, DataBuffer.TYPE_INT);
    // Every four-component case reaching this point is decoded as id 6, including 8 and 9, which
    // also have flip set.
    return 6;
  }

  /** Returns the InputStream associated with this decoder object.
    *
    *
    * @return    The InputStream passed into the stream constructor.
    */
  public synchronized InputStream getInputStream ()
  {
    return input;
  }

  /**
   * Gets the image decode parameters of this de/encoder.
   * @return JPEGDecodeParam
   */
  public JPEGDecodeParam getJPEGDecodeParam ()
  {
    // The header is read lazily on the first request, which advances the input past it; headerRead
    // keeps later decodes from reading it a second time.
    if (param == null)
    {
      try
      {
        param = readTables();
        headerRead = true;
      }
      catch (Exception ex)
      {
        debugPrinter.print (ex);
        throw new RuntimeException ("failed to read JPEG header");
      }
    }
    // A clone is returned so callers cannot change the decoder's own parameters.
    return (JPEGDecodeParam)param.clone();
  }

  /**
   * Private low level read routines that do the actual decodng work.
   */
  private synchronized JPEGDecodeParam readJPEGStream (InputStream  inStream,
                                            JPEGDecodeParam param,
                                            boolean formatData)
    throws IOException,        // thrown if there is an error decoding the stream
           ImageFormatException  // thrown if the header does not contain valid parameters used to decode the image.
  {
    debugPrinter.print ("reading from a JPEG stream....");
    Object dest = null;
    JPEGDecodeParam dstParam;
    int decodedColorId = 0; // Assume not formatting data

    // Once the header has been read, the stream is already past it, so the stored param is reused
    // instead of reading it again.
    if (headerRead)
      dstParam = this.param;
    else
      dstParam = (new JPEGHeader()).readHeader(param, headerInput());

    if (debugPrinter.isLocalDebug())
    {
      debugPrinter.print("Jpeg Header got:");
      debugPrinter.print("Height: " + dstParam.getHeight ());
      debugPrinter.print("Width: " + dstParam.getWidth ());
      debugPrinter.print("ColorID: " + dstParam.getEncodedColorID ());
      debugPrinter.print("Num of Component: " + dstParam.getNumComponents ());
      debugPrinter.print("isImageInfoValid: " + dstParam.isImageInfoValid());
      debugPrinter.print("isTableInfoValid: " + dstParam.isTableInfoValid());
    }

    // This check comes after the debug prints, which would already have dereferenced a null
    // dstParam when local debugging is on.
    if (dstParam == null)
      throw new ImageFormatException ("No parameter information provided");

    // Without valid image information no buffer is allocated and nothing is decoded, so the raster
    // and image keep their previous values.
    if (!dstParam.isImageInfoValid ()) return dstParam; //Little we can do here

    if (formatData)
    {
      decodedColorId = getDecodedColorModel(dstParam.getEncodedColorID(), formatData);
    }else
    {
      getDecodedColorModel(dstParam.getEncodedColorID(), formatData);
      // Without formatting, the colour id follows the component count alone; any count other than
      // 1, 3 or 4 leaves it at 0.
      int nChannel=dstParam.getNumComponents();
      if(nChannel == 1) decodedColorId = 1;
      else if (nChannel == 3) decodedColorId = 2;
      else if (nChannel == 4) decodedColorId = 4;

    }
    dest = allocateDataBuffer (dstParam.getWidth (), dstParam.getHeight (), 
                               dstParam.getNumComponents ());

    boolean isBlobType = true;
    BLOB tblob = null;
    BFILE tbfile = null;
    long offset = 0;

    // InputStream must be a either BlobInputStream or BfileInputStream
    // input may be from an entire Blob
    if (inBlob != null)
    {
      tblob = this.inBlob;
      isBlobType = true;
    }
    else if (inStream instanceof BlobInputStream)
    {
      // Decoding starts at the stream's current position within the Blob or Bfile, which follows
      // the header already consumed.
      offset = ((BlobInputStream)inStream).getFilePointer();
      tblob = ((BlobInputStream)inStream).getBLOB();
      isBlobType = true;
      debugPrinter.print("It is BlobInputStream...");
    }
    else if (inStream instanceof BfileInputStream)
    {
      offset = ((BfileInputStream)inStream).getFilePointer();
      tbfile = ((BfileInputStream)inStream).getBFILE();
      isBlobType = false;
      debugPrinter.print("It is BfileInputStream...");
    }
    else
    {
      throw new IOException ("Can not read from stream other than blob and bfile");
    }


    CallableStatement stm;
    Connection con;
    int result;

    try
    {
      // Uses the server-side default connection, so this decoder runs only inside the database's
      // Java environment.
      con = DriverManager.getConnection ("jdbc:default:connection:");

      BLOB inMemHeader = TemporaryLob.getTemporaryLob(con);
      BLOB encData = TemporaryLob.getTemporaryLob(con);
      // Only a caller-supplied param is serialized into the header Blob; when none was given the
      // header Blob stays empty.
      if (param != null)
      {
        (new JPEGHeader()).writeHeader(param, inMemHeader.getBinaryOutputStream());
      }

      debugPrinter.print("Start calling pl/sql");

      // Parameter 1 receives the status code, and parameter 7 is the temporary Blob that receives
      // the decoded pixel bytes.
      stm = con.prepareCall ("{?=call ORDSYS.ORDImgExtCodec_Pkg.jpeg_decode(?, ?, ?, ?, ?, ?)}");

      // register the type of the out parameter
      stm.registerOutParameter (1, Types.INTEGER);

      if (isBlobType)
      {
        stm.setBlob (2, tblob);
      }
      else
      {
        ((OracleCallableStatement)stm).setBfile (2, tbfile);
      }
      stm.setLong (3, offset);
      stm.setBlob (4, inMemHeader);
      stm.setInt(5, decodedColorId);
      stm.setLong (6, 0);
      stm.setBlob (7, encData);

      debugPrinter.print("pl/sql statement set ok");

      stm.execute ();

      result = stm.getInt (1);
      debugPrinter.print("The result of decoding is " + result);

      // A nonzero status throws before the statement, the temporary Lobs and the connection are
      // released.
      if (result != 0) throw new ImageFormatException ("error in decoding");

      stm.close ();

      // Note: This assumes that unpack and formatData are the
      // same, this is true for now. If they become independent
      // then this code would need to be examined... 
      if (unpack)
      {
        // Only the unpack path reads numC bytes per pixel from the decoded Blob, e.g. 100x50
        // pixels with 4 components reads 20000 bytes into 5000 ints; the byte path copies straight
        // into the interleaved raster.
        int[] iArr = (int[])dest;
        int numC = dstParam.getNumComponents ();
        byte[] bArr = encData.getBytes (1, iArr.length*numC);

        // The flip flag set by getDecodedColorModel applies only to the 4-component branch of
        // unpackData; 3-component data is never flipped.
        unpackData (iArr, bArr, numC, flip);

        debugPrinter.print("num of pixels is " + iArr.length);
      }
      else
      {
        byte[] bArr = (byte[]) dest;

        encData.getBytes (1, bArr.length, bArr);
      }

      TemporaryLob.freeTemporaryLob(con, inMemHeader);
      TemporaryLob.freeTemporaryLob(con, encData);

      con.close ();
    }
    catch (OracleSQLException ex)
    {
      // OracleSQLException is caught first because it is a subclass of SQLException and would
      // otherwise be turned into an IOException.
      throw new RuntimeImgException(703, ex);
    }
    catch (SQLException ex)
    {
      debugPrinter.print (ex);
      throw new IOException (ex.getMessage ());
    }

    return dstParam;
  }

  /**
   * Returns the stream the header is read from: the Blob content when
   * decoding from a Blob, otherwise the input stream.
   */
  private InputStream headerInput()
    throws IOException
  {
    if (inBlob == null) return input;
    try
    {
      return inBlob.getBinaryStream();
    }
    catch (SQLException ex)
    {
      throw new IOException (ex.getMessage ());
    }
  }

  /**
   * Read the tables and jpeg header from current input
   */
  private JPEGDecodeParam readTables()
    throws IOException        // thrown if there is an error decoding the stream
  {
    try
    {
      JPEGDecodeParam dstParam = (new JPEGHeader()).readHeader (null, headerInput());

      if (debugPrinter.isLocalDebug())
      {
        debugPrinter.print("read tables and Jpeg Header got:");
        debugPrinter.print("Height: " + dstParam.getHeight());
        debugPrinter.print("Width: " + dstParam.getWidth());
        debugPrinter.print("ColorID: " + dstParam.getEncodedColorID());
        debugPrinter.print("Num of Component: " + dstParam.getNumComponents());
      }
      return dstParam;
    }
    catch (ImageFormatException ex)
    {
      debugPrinter.print (ex);
      throw new RuntimeException (ex.getMessage());
    }
  }

  /**
   * Sets the image decode parameters to be used to decode the
   * input stream to an image. These parameters must be set before the
   * actual call to one of the decode methods.<br><br>
   * <b>Note:</b> If using this method the decode parameters should describe
   * the encoded data and not the desired decoded data. Decoded data
   * must be extracted from raster or bufferedImage where the pixels are
   * un-packed for consumption by getPixels().
   */
  public void setJPEGDecodeParam (JPEGDecodeParam dec_param)
  {

    if (dec_param == null)
      this.param = null;
    else
      this.param = (JPEGDecodeParam)dec_param.clone();
    // The header is read again on the next decode
    this.headerRead = false;
  }

  /** Packs the decoded component bytes into int pixels,
    * optionally flipping the color values.
    */
  private void unpackData(int[] d, byte[] s, int numC, boolean flip)
  {
    int i,j;

    if (numC == 3)
    {
      // Each pixel consumes three bytes in order R, G, B, e.g. bytes 0x12 0x34 0x56 pack to
      // 0x00123456 with no alpha.
      for (i = 0, j = 0; i < d.length; i++, j+=3)
        d[i] = ((((int)s[j] & 0xFF)<<16) | (((int)s[j+1] & 0xFF) << 8) | ((int)s[j+2] & 0xFF));
    }
    else
    {
      for (i = 0, j = 0; i < d.length; i++, j+=4)
      {
        if (flip)
          d[i] = (((((int)s[j+3] & 0xFF)<<24) | (((int)s[j] & 0xFF)<<16)
            | (((int)s[j+1] & 0xFF) << 8) | ((int)s[j+2] & 0xFF))) ^ 0xFFFFFF;
        else
          d[i] = (((((int)s[j+3] & 0xFF)<<24) | (((int)s[j] & 0xFF)<<16)
            | (((int)s[j+1] & 0xFF) << 8) | ((int)s[j+2] & 0xFF)));
      }
    }

  }
} // class definition ends.
