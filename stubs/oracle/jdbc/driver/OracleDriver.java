/*
 * Stand-in for the vendor's JDBC driver (oracle.jdbc.driver.OracleDriver) and for the vendor's
 * database server behind it. Written from the callers in this repository.
 *
 * It takes the URLs the code uses: jdbc:oracle:thin:@<connect string>, jdbc:oracle:oci8:@<connect
 * string>, and the server-side default connection jdbc:default:connection (with or without the
 * trailing colon) or defaultConnection(). The "server" is an embedded H2 database in its Oracle
 * mode, kept in the directory the system property mediadb.dir names (default: ./mediadb under the
 * working directory) and created on first use from mediadb.sql beside this class. H2 holds the users
 * and checks their passwords; plain SQL is handed on to it. What H2 cannot run (PL/SQL blocks,
 * CREATE DIRECTORY, DBMS_LOB, the image codec package) is handled by ServerConnection and ServerCall.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
  /** System property naming the directory that holds the database. */
  public static final String DB_DIR_PROPERTY = "mediadb.dir";

  static final String ADMIN_USER = "SYSTEM";
  static final String ADMIN_PASSWORD = "MANAGER";
  /** The schema the default connection works in. */
  static final String DEFAULT_SCHEMA = "ORDMEDIA";

  // Empty (local), an alias, or [//]host[:port][:sid or /service].
  private static final Pattern CONNECT_STRING =
    Pattern.compile("((//)?[\\w.-]+(:\\d+)?([:/][\\w.$#-]+)?)?");

  private static Connection s_default;
  private static String s_defaultUrl;

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    // Only these prefixes are taken here. The real driver also takes others, such as
    // jdbc:oracle:oci:@ and jdbc:oracle:kprb:, which get null from connect in this stub.
    return url != null
      && (url.startsWith("jdbc:oracle:thin:@") || url.startsWith("jdbc:oracle:oci8:@")
          || url.equals("jdbc:default:connection") || url.equals("jdbc:default:connection:"));
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    if (url.startsWith("jdbc:default:connection"))
      return defaultConnection();
    if (!CONNECT_STRING.matcher(url.substring(url.indexOf('@') + 1)).matches())
      throw new OracleSQLException("ORA-12154: TNS:could not resolve the connect identifier specified");
    String user = info == null ? null : info.getProperty("user");
    String password = info == null ? null : info.getProperty("password");
    if (user == null || user.length() == 0)
      throw new OracleSQLException("ORA-01017: invalid username/password; logon denied");
    Connection h2 = openDatabase(user, password == null ? "" : password);
    if (schemaExists(h2, user.toUpperCase()))
      h2.setSchema(user.toUpperCase());
    return ServerConnection.wrap(h2, false);
  }

  /**
   * The server session's own connection: one per database, shared by every caller, never closed
   * by close(). It works in the ORDMEDIA schema.
   */
  public Connection defaultConnection() throws SQLException
  {
    synchronized (OracleDriver.class)
    {
      String url = databaseUrl();
      if (s_default == null || !url.equals(s_defaultUrl) || s_default.isClosed())
      {
        // The session of another database (the property changed) ends.
        if (s_default != null && !s_default.isClosed())
          s_default.unwrap(Connection.class).close();
        Connection h2 = openDatabase(ADMIN_USER, ADMIN_PASSWORD);
        h2.setSchema(DEFAULT_SCHEMA);
        s_default = ServerConnection.wrap(h2, true);
        s_defaultUrl = url;
      }
      return s_default;
    }
  }

  static String databaseUrl()
  {
    File dir = new File(System.getProperty(DB_DIR_PROPERTY, "mediadb"));
    return "jdbc:h2:" + new File(dir, "mediadb").getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
  }

  /** Opens the database as the given user, creating it from the schema script on first use. */
  private static Connection openDatabase(String user, String password) throws SQLException
  {
    String url = databaseUrl();
    synchronized (OracleDriver.class)
    {
      Connection admin = new org.h2.Driver().connect(url, credentials(ADMIN_USER, ADMIN_PASSWORD));
      try
      {
        if (!schemaExists(admin, "ORDSYS"))
        {
          Reader script = new InputStreamReader(
            OracleDriver.class.getResourceAsStream("mediadb.sql"), StandardCharsets.UTF_8);
          org.h2.tools.RunScript.execute(admin, script);
          script.close();
        }
        if (user.equalsIgnoreCase(ADMIN_USER) && password.equals(ADMIN_PASSWORD))
        {
          Connection c = admin;
          admin = null;
          return c;
        }
      }
      catch (java.io.IOException e)
      {
        throw new OracleSQLException("cannot read the schema script: " + e.getMessage(), e);
      }
      finally
      {
        if (admin != null)
          admin.close();
      }
    }
    try
    {
      return new org.h2.Driver().connect(url, credentials(user, password));
    }
    catch (SQLException e)
    {
      if (e.getErrorCode() == 28000)
        throw new OracleSQLException("ORA-01017: invalid username/password; logon denied", e);
      throw e;
    }
  }

  private static Properties credentials(String user, String password)
  {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("password", password);
    return p;
  }

  private static boolean schemaExists(Connection c, String schema) throws SQLException
  {
    ResultSet rs = c.getMetaData().getSchemas(null, schema);
    try
    {
      return rs.next();
    }
    finally
    {
      rs.close();
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  /**
   * Fixed at 1 here; the real driver reports the major version of its own release.
   */
  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
