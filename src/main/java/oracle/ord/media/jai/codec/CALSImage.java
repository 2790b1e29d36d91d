package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.color.ColorSpace;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.codec.jpeg.TemporaryLob;
import oracle.ord.media.codec.mmtk.MMTKImageProcessor;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.ExtBlobOutputStream;
import oracle.sql.BLOB;

/** This class represents a CALS image and is called by CALSImageDecoder's 
    decodeAsRenderedImage(). An instance of this class is returned via this method.
    The class extends PlanarImage and overrides only getTile(), where the real
    decoding is done.

    This class has two well-defined objectives: 1) determine the rendered image 
    properties; 2) image decompression using MMTK. For objective no. 1,
    MMTK is used to gather a limited scope of information about an image to be 
    decoded, such as the content format, image dimensions and compressionFormat,
    without having to decompress it. 

    For what's to be done in getTile(), that's where objective No. 2 comes in. 
 */

class CALSImage extends PlanarImage 
{
  //used for controlling debug printing
  private static DebugPrinter debugPrinter = new DebugPrinter(false);  
  /**
   * Shared with the decoder that built this image; the constructor reads properties from it and
   * getTile later hands the same stream to MMTK for conversion.
   */
  protected SeekableStream input;
  private WritableRaster theTile = null;
  private int bitsPerPixel = 1;
  private int colorSpaceType = ColorSpace.CS_GRAY;

  CALSImage (SeekableStream input) {
    this.input = input;
    
    //first read the CALS image properties to get metadata from its attributes
    debugPrinter.print("Constructing CALSImage...");
    // MMTK properties are read without decompressing the image, so construction is cheap compared
    // to getTile.
    Properties snapShot = null;
    try {
      snapShot = MMTKImageProcessor.getProperties(this.input);
    }
    catch (java.io.IOException ioEx) {
      throw new RuntimeException(ioEx.getMessage());
    }
    
    // width and height must be present in the MMTK properties; a missing value makes the Integer
    // constructor throw.
    width = new Integer (snapShot.getProperty("width"));
    height = new Integer (snapShot.getProperty("height"));
    // The whole image is a single tile at the origin, so getTile accepts only tile (0,0).
    tileWidth = width;   //we don't support tiling
    tileHeight = height; //we don't support tiling
    minX = 0;            //we don't support tiling
    minY = 0;            //we don't support tiling
    setProperty("compression", snapShot.getProperty("compressionFormat") );
    
    //Obtain the bitsPerPixel and colorSpaceType now
    String colorFormatStr = snapShot.getProperty("contentFormat");

    // Only content formats containing MONOCHROME (in any case) are accepted; everything else fails
    // with error 705.
    if (colorFormatStr.toUpperCase().indexOf("MONOCHROME") >= 0) {

     //Constructing the Monochrome colorModel. Pixel values 0 and 1.
     byte[] r = {(byte)0,(byte)0xff};
     byte[] g = {(byte)0,(byte)0xff};
     byte[] b = {(byte)0,(byte)0xff};
     // A two-entry palette: pixel 0 is black and pixel 1 is white.
     colorModel = new IndexColorModel(
                      1, // # bits to hold RGB
                      2, // # colormap entries
                      r, g, b);

     //Constructing the binary sampleModel. 1 bit 1 band
     sampleModel = new MultiPixelPackedSampleModel(
                      DataBuffer.TYPE_BYTE,
                      width, height,
                      1);
     //note we only support 1 bpp
     bitsPerPixel = 1;
     // Kept in step with bitsPerPixel; this branch is the only one that sets them, and it writes
     // the same values the fields start with.
     colorSpaceType = ColorSpace.CS_GRAY;
    
    } 
    
    else {
      throw new RuntimeImgException(705);
    }
  }


  /**
    Implementation of the base method inherrited from PlanarImage. 
    It allows CALS image pixels to be decoded into a Raster we can use.
   */
  public Raster getTile (int x, int y) {
 
    // Only one tile exists, covering the whole image starting at (0,0).
    if (x != 0 || y != 0)
      throw new IllegalArgumentException("Illegal tile requested from a CALS Image.");

    // Decoding runs once per image; later calls reuse the cached raster.
    if (theTile != null)
      return theTile;

    debugPrinter.print("Decoding CALSImage ...");

    try {     
      //need to allocate a temporary BLOB to put the produced BMP image data
      Connection conn = DriverManager.getConnection("jdbc:default:connection:");
      // The temporary BLOB holds the BMP produced by MMTK until the BMP decoder reads it back.
      BLOB tempBlob = TemporaryLob.getTemporaryLob(conn);

      //wrap tempBlob in an output stream
      ExtBlobOutputStream bos = new ExtBlobOutputStream(tempBlob);

      //then do conversion from this CALS to BMP BLOB.
      //no parameters here so we pass an empty string
      MMTKImageProcessor.process("fileformat=BMPF","", input, bos);

      //read this BMP BLOB back as a stream so that it can be decoded by
      //a regular BMP image decoder.
      RenderedImage bmp = JAI.create("stream", new BlobInputStream(tempBlob) );

      //Set colorModel and sampleModel using the new(ly decoded) BMP image's
      colorModel = bmp.getColorModel();
      // The decoded BMP's models replace the ones set in the constructor, so callers see the final
      // models only after getTile has run.
      sampleModel = bmp.getSampleModel();
      //theTile should be one single tile whole picture
      theTile = (WritableRaster) (bmp.getTile(x, y)); 

      //free the tempBlob to avoid potential memory leaks
      TemporaryLob.freeTemporaryLob(conn, tempBlob);
    }
    catch (OracleSQLException sqlExp) {
      // Oracle-specific SQL errors are caught before the general SQLException, which would
      // otherwise catch them; this order must stay.
      throw new RuntimeImgException(703, sqlExp);  
    }
    catch (java.sql.SQLException sqlEx) {
      throw new RuntimeException(sqlEx.getMessage());
    }
    catch (java.io.IOException ioEx) {
      throw new RuntimeException(ioEx.getMessage());
    }
    // Only reached on success; each failure path throws instead of returning null.
    return theTile;
  }

  
  
}
