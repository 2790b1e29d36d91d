package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.codec.jpeg.TemporaryLob;
import oracle.ord.media.codec.mmtk.MMTKImageProcessor;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.BlobOutputStream;
import oracle.sql.BLOB;

/** The CALSImageEncoder class convers a given RenderedImage to a 
    CALS image by first encoding the image to be in GIF format. The
    intermediate GIF image is then converted to the standard CALS by
    calling MMTK.
 */


public class CALSImageEncoder extends ImageEncoderImpl
{

  //used for controlling debug printing
  private static DebugPrinter debugPrinter = new DebugPrinter(false);  

  /** Contructor. */

  public CALSImageEncoder (OutputStream output, ImageEncodeParam param) {
    // The superclass also keeps the stream; the assignment below sets the same inherited field
    // again.
    super(output,param);
    this.output = output;
  }

  
  /** We've created super.output and super.param in Constructor. */

  public void encode (RenderedImage image)
    throws IOException 
  {
    String formatName = "gif";
    // The GIF codec must be registered with ImageCodec, or encoding stops with error 719.
    ImageCodec codec = ImageCodec.getCodec(formatName);

    if (codec == null)
      throw new RuntimeImgException(719);
    
    // GIFCodec refuses images whose transfer type is wider than a byte, and params that are not
    // GIFEncodeParam.
    if (!codec.canEncodeImage(image, param))
      throw new RuntimeImgException (720);

    try {
      // Uses the server-side default connection, so this encoder only works inside the database
      // JVM.
      Connection conn = DriverManager.getConnection("jdbc:default:connection");
      BLOB tempBlob = TemporaryLob.getTemporaryLob(conn);
      
      // Writes the intermediate GIF into the temporary BLOB.
      BlobOutputStream bos = new BlobOutputStream(tempBlob);      
      ImageCodec.createImageEncoder(formatName, bos, param).encode(image);
      // The stream is closed before MMTK reads the BLOB back, so the GIF data is complete when it
      // is read.
      bos.close();
      debugPrinter.print("JAI Encoding to " + formatName + " done.");
      
      debugPrinter.print("Now MMTK Encoding the image to cals...");
      //now MMTK encode this intermediate tempBlob to a CALS image
      
      MMTKImageProcessor.process("fileformat=cals", "" ,new BlobInputStream(tempBlob), output ); 
      
      //finally delete tempBlob. 
      TemporaryLob.freeTemporaryLob(conn, tempBlob);
    }
    catch (OracleSQLException sqlExp) {
      // Oracle-specific SQL errors are caught before the general SQLException, which would
      // otherwise catch them.
      throw new RuntimeImgException(714, sqlExp);  
    }
    catch (java.sql.SQLException sqlEx) {
      throw new RuntimeException(sqlEx.getMessage());
    }
  }
}
