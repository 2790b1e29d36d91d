package oracle.ord.media.img;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import oracle.gss.util.NLSLocale;
import oracle.jdbc.OracleDriver;

public class ImgDBUtils
{
  /* ImgDBUtils:
      description:  This class is used for database-specific methods and
                    utilities.
      Not part of the public interface.
  */

  public static Locale GetLocaleFromNLS() throws SQLException
  {
    // Uses the driver's default connection, so this only works inside a server-side session that
    // has one.
    Connection innerSC = (new OracleDriver()).defaultConnection();

    /* if we were able to get the defaultConnection, safe to assume that we
       will succeed in doing all of the following.
       When we figure out what to do with errors, we should trap/wrap those
       here.
    */
    Statement s1 = innerSC.createStatement();

    // Assumes each query returns a row; the result of next() is not checked, so a missing
    // parameter fails at getString with an SQLException.
    ResultSet rs1 = s1.executeQuery("select value from nls_session_parameters"
                               + " where parameter = 'NLS_LANGUAGE'");
    rs1.next();
    String langval = rs1.getString(1);
    // Reuses s1, which closes rs1 implicitly under JDBC rules before rs2 is opened.
    ResultSet rs2 = s1.executeQuery("select value from nls_session_parameters"
                               + " where parameter = 'NLS_TERRITORY'");
    rs2.next();
    String terrval = rs2.getString(1);
    rs2.close();
    s1.close();

    // Maps the session's NLS language and territory pair to a Java Locale.
    return NLSLocale.getInstance().getJavaLocale(langval, terrval);
  } // GetLocaleFromNLS()


  /**
   * Ends the session by exiting the Java VM.
   *
   * @param exitStatus  the exit status
   */
  public static void sessionReset(Integer exitStatus)
  {
    // Ends the whole JVM, not just a connection; the Integer is unboxed and must not be null.
    System.exit(exitStatus);
  } // sessionReset()

}
