package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.codec.jpeg.TemporaryLob;
import oracle.ord.media.codec.mmtk.MMTKImageProcessor;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.ImgUtils;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.BlobOutputStream;
import oracle.sql.BLOB;

public class PICTImageEncoder extends ImageEncoderImpl 
{
  private static DebugPrinter debugPrinter = new DebugPrinter(false);

  public PICTImageEncoder(OutputStream output,
                          ImageEncodeParam param) 
  {
    super(output, param);
    this.output = output;
  }

  public void encode(RenderedImage im)
    throws IOException
  {
    String commandFormat = "fileformat=pict"; // pict file output.
    String contentFormat = "";

    BlobInputStream in;   // input stream for the pict command
    String outputFormat;
    // check if our encodeParams say to do something with a
    // compression command... if so, set the commandFormat
    // stream to reflect this.
    if(param instanceof PICTEncodeParam)
    {
      // a trivial compression setup
      if(((PICTEncodeParam)param).getCompression() == 1)
        commandFormat = commandFormat + " compressionformat = packbits";
      else
      {
        commandFormat = commandFormat + " compressionformat = jpeg";
        String cq = ((PICTEncodeParam)param).getCompressionQuality();
        if(cq != null)
          commandFormat = commandFormat+" compressionquality = " + cq;
      }
    }

    boolean isMonochrome =
      ImgUtils.colorModelIsMonochrome(im.getColorModel());

    if(isMonochrome)
      commandFormat = commandFormat + " contentformat=monochrome";

    int colorSpaceType =
      im.getColorModel().getColorSpace().getType();

    // we use JAI directly
    // so we can figure out the color model type.
    // PICT will then parse the contentFormat stuff if neccessary
    // to turn it into the monochrome model.

    // check if we have a IndexColorModel.
    if((im.getColorModel() instanceof IndexColorModel)||
       (colorSpaceType == ColorSpace.CS_GRAY))
      outputFormat = "gif";
    else // we've got something with components.
      outputFormat = "bmp";

    // now do the JAI encoding to a temporary LOB.
    // and cut the process out completely

    debugPrinter.print("temporary outputformat is "+outputFormat);
    ImageCodec codec = ImageCodec.getCodec(outputFormat);

    // No registered codec for the intermediate format gives error 719.
    if(codec == null)
      throw new RuntimeImgException(719);

    // The intermediate codec must accept this image's layout, otherwise error 720.
    if(!codec.canEncodeImage(im,null))
      throw new RuntimeImgException(720);

    try
    {
      // get a connection to do encoding stuff
      Connection conn = DriverManager.getConnection("jdbc:default:connection");
      // and a temporary lob for the intermediate image.
      BLOB outLob = TemporaryLob.getTemporaryLob(conn);
      // attach them to the jai both programs.
      BlobOutputStream out = new BlobOutputStream(outLob);
      // encode it to an ole temporary lob
      ImageEncoder enc =
        ImageCodec.createImageEncoder(outputFormat,
                                      out,
                                      null);
      enc.encode(im);
      // Closing the stream before reading the LOB back is needed so the encoded bytes are all
      // written.
      out.close();
      debugPrinter.print("JAI Encoding to "+outputFormat+" done.");
      // get the lob as an inputstream for the next step.
      in = new BlobInputStream(outLob);
      
      // now just convert this blob from the rendered image implicit format
      // into PICT format

      MMTKImageProcessor.process(commandFormat, contentFormat,
                                 in, output);

      // free up the temporary lob.
      TemporaryLob.freeTemporaryLob(conn,outLob);
    }
    catch(OracleSQLException e)
    {
      throw new RuntimeImgException(714,e);
    }
    catch(SQLException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
}
