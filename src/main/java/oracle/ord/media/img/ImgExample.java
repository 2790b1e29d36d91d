package oracle.ord.media.img;

import java.io.File;
import java.nio.file.Files;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

/**
 * Plays the database's part for the image functions:
 * <pre>
 *   ImgExample convert IN OUT "COMMAND" ["HEADERLESS"] [blob]   converts the file IN into the file OUT
 *   ImgExample props IN [blob]                                   prints the properties of the file IN
 * </pre>
 * The input is passed as a BFILE, or as a BLOB holding the file's bytes when "blob" is given.
 * HEADERLESS describes raw pixels without a header (CvtCommand's headerless descriptor).
 */
public class ImgExample
{
  public static void main(String[] args) throws Exception
  {
    // "convert" needs at least IN, OUT and COMMAND after the verb; "props" needs only IN.
    boolean convert = args.length >= 4 && args[0].equals("convert");
    if (!convert && !(args.length >= 2 && args[0].equals("props")))
    {
      System.err.println("usage: ImgExample convert IN OUT \"COMMAND\" [\"HEADERLESS\"] [blob]"
                         + " | ImgExample props IN [blob]");
      System.exit(1);
    }
    File in = new File(args[1]);
    // Only the last argument decides the input kind, so "blob" may follow IN, COMMAND or
    // HEADERLESS alike.
    boolean blob = args[args.length - 1].equals("blob");
    BLOB inBlob = blob ? new BLOB(Files.readAllBytes(in.toPath())) : null;
    BFILE inBfile = blob ? null : new BFILE(in);
    String[] message = new String[1];
    int rc;
    // A fifth argument is HEADERLESS only when it is not the "blob" flag; "convert a b C blob" has
    // no descriptor.
    String headerless = convert && args.length >= 5 && !args[4].equals("blob") ? args[4] : null;

    if (convert)
    {
      // A one-element array lets the adapter fill or replace the output BLOB, which starts empty
      // on the default connection.
      BLOB[] out = { new BLOB(new OracleDriver().defaultConnection(), new byte[0]) };
      rc = blob ? CvtAdapter.imageConvert(args[3], headerless, inBlob, out, message)
                : CvtAdapter.imageConvert(args[3], headerless, inBfile, out, message);
      // The output file is written only on return code 0. BLOB offsets start at 1, so the read
      // covers the whole BLOB.
      if (rc == 0)
        Files.write(new File(args[2]).toPath(), out[0].getBytes(1, (int)out[0].length()));
    }
    else
    {
      // One-element arrays serve as out-parameters that the adapter fills.
      Integer[] height = new Integer[1];
      Integer[] width = new Integer[1];
      Long[] length = new Long[1];
      String[] fileFormat = new String[1];
      String[] contentFormat = new String[1];
      String[] compressionFormat = new String[1];
      rc = blob ? PropsAdapter.getImageProperties(inBlob, height, width, length, fileFormat,
                                                  contentFormat, compressionFormat, message)
                : PropsAdapter.getImageProperties(inBfile, height, width, length, fileFormat,
                                                  contentFormat, compressionFormat, message);
      if (rc == 0)
        System.out.println("height=" + height[0] + " width=" + width[0] + " length=" + length[0]
                           + " fileFormat=" + fileFormat[0] + " contentFormat=" + contentFormat[0]
                           + " compressionFormat=" + compressionFormat[0]);
    }
    // This is printed on success and on failure; the message is appended only when the adapter set
    // one.
    System.out.println("return code " + rc + (message[0] == null ? "" : ": " + message[0]));
  }
}
