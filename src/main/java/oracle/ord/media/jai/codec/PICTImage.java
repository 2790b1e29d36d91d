package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.color.ColorSpace;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.codec.jpeg.TemporaryLob;
import oracle.ord.media.codec.mmtk.MMTKImageProcessor;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.ImgUtils;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.ExtBlobOutputStream;
import oracle.sql.BLOB;

/*
 * The PICTImage class reads a PICTImge and at the same time converts
 * it to a format that JAI can handle.  We currently use the native
 * in-database pict converter to turn the pict into a BMP and GIF,
 * depending on what the source may be.
 */
class PICTImage extends PlanarImage 
{
  protected SeekableStream input;
  private static DebugPrinter debugPrinter = new DebugPrinter(false);

  // the only thing we actually have to do is define the getTile method
  private WritableRaster theTile = null;
  // we need to keep track of the number of bits per pixel so we know what to
  // do when we some of the pixels out.
  private int bitsPerPixel = 0;
  // the color space type we need to set
  private int colorSpaceType = ColorSpace.CS_LINEAR_RGB;

  PICTImage(SeekableStream input) 
  {
    this.input = input;
    debugPrinter.print("Parsing PICT Image..");

    Properties props = null;

    try
    {
      props = MMTKImageProcessor.getProperties(input);
    }
    catch(IOException e)
    {
      // rethrow. This is bad. Game over
      throw new RuntimeException(e.getMessage());
    }

    // Width and height come from the native property parser; a missing key makes the Integer
    // conversion fail.
    width     = new Integer(props.getProperty("width"));
    height    = new Integer(props.getProperty("height"));
	tileWidth  = width;
	tileHeight = height;
    minX      = 0;
    minY      = 0;

    setProperty("compression",
      props.getProperty("compressionFormat"));

    // The content format string decides the branch below: MONOCHROME, then nBIT with RGB or LUT.
    String s = props.getProperty("contentFormat").toUpperCase();

    // monochrome images get a 1-bit black/white palette
    if(s.indexOf("MONOCHROME")>=0)
    {
      byte[] r = new byte[2];
      byte[] g = new byte[2];
      byte[] b = new byte[2];
      // Index 0 stays black (0) and index 1 is white, giving a 1-bit black/white palette.
      r[1] = (byte)0xFF;
      g[1] = (byte)0xFF;
      b[1] = (byte)0xFF;
      
      colorModel = new IndexColorModel(1,2,r,g,b);
      sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE,
                                                    width,height,1);
      bitsPerPixel = 1;
      colorSpaceType = ColorSpace.CS_GRAY;
    }
    else
    {
      // The leading digits before "BIT" give the depth, e.g. "24BITRGB" gives 24; a content format
      // with no "BIT" makes substring throw.
      Integer b = new Integer(s.substring(0,s.indexOf("BIT")));
      bitsPerPixel = b.intValue();
      // if we're using RGB content, set up the color models directly
      if(s.indexOf("RGB")>0)
      {
        // only 16 and 24 bits are handled in the RGB case.
        if(bitsPerPixel!=24 && bitsPerPixel!=16)
          throw new RuntimeImgException("Unsupported RGB format in PICT",
                                        705);
        // set up the photometric models
        int numSamples = bitsPerPixel/8;
        
        sampleModel = 
          RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                                                          width,height,
                                                          numSamples);
        colorModel  = 
          ImageCodec.createComponentColorModel(sampleModel);
        colorSpaceType = ColorSpace.CS_LINEAR_RGB;
      }
      // if we're using LUTed content, we have to use use the separate lut stuff.
      else if(s.indexOf("LUT")>0)
      {
        // there are only 3 valid types.
        if(bitsPerPixel!=8 && 
           bitsPerPixel!=4 &&
           bitsPerPixel!=2)
          throw new RuntimeImgException("Unsupported LUT content format in PICT",
                                        705);
        // fetch the tile now so the color and sample models
        // get taken from the converted image.
        colorSpaceType = ColorSpace.CS_sRGB;
        // The constructor must call this because for LUT content the color and sample models only
        // exist once the converted image has been decoded; without it both stay unset.
        getTile(0,0);
      }
      else // this is a format we don't know how to handle!
      {
        throw new RuntimeImgException("Unsupported content format",
                                      705);
      }
    }
  }
  
  public Raster getTile(int tileX, int tileY)
  {
    // The whole image is one tile (tile size equals image size), so only tile (0,0) exists and any
    // other index is rejected below.
    if(tileX == 0 && tileY == 0)
    {
      // The converted raster is cached, so the in-database conversion runs at most once per image
      // as long as it succeeds.
      if(theTile!=null)
        return theTile;
      try
      {
        // get a connection.
        Connection conn = 
          DriverManager.getConnection("jdbc:default:connection:");
        // and a temporary lob for the output.
        BLOB outLob = TemporaryLob.getTemporaryLob(conn);
        ExtBlobOutputStream out = new ExtBlobOutputStream(outLob);
        String contentFormat = "";
        String commandFormat = null;

        // check the details of what we know...
        if(bitsPerPixel == 8 ||
           (bitsPerPixel == 1 && !ImgUtils.colorModelIsMonochrome(colorModel)))
          commandFormat = "fileformat=GIFF";
        else
          commandFormat = "fileformat=BMPF";

        debugPrinter.print("Decoding PICT: Command = "+commandFormat);
        
        // extract the PICT file as a bitmap.
        MMTKImageProcessor.process(commandFormat, contentFormat,
                                   input, out);
        
        // read the newly created BMP / GIF using the in-jai decoder and
        // pull the data out of it.
        RenderedImage im = JAI.create("stream",
                                      new BlobInputStream(outLob));
        // The models are replaced by those of the decoded GIF/BMP, which may differ from the ones
        // set in the constructor.
        colorModel       = im.getColorModel();
        sampleModel      = im.getSampleModel();
        theTile          = (WritableRaster)im.getTile(tileX,tileY);
        // The temporary LOB is freed only on success; if an exception is thrown above, it is not
        // freed here.
        TemporaryLob.freeTemporaryLob(conn,outLob);
      }
      catch(OracleSQLException e)
      {
        // Oracle-specific SQL errors keep their cause as image error 703; other SQL and IO errors
        // keep only the message.
        throw new RuntimeImgException(703,e);
      }
      catch(SQLException e)
      {
        throw new RuntimeException(e.getMessage());
      }
      catch(IOException e)
      {
        throw new RuntimeException(e.getMessage());
      }

      return theTile;
    }
    else
    {
      throw new IllegalArgumentException("Illegal tile requested from a " +
                                         "PICT Image.");
    }
  }
}
