/*
 * Stand-in for the vendor JDBC driver's SQLException subclass (oracle.jdbc.driver.OracleSQLException).
 */
package oracle.jdbc.driver;

import java.sql.SQLException;

public class OracleSQLException extends SQLException
{
  /**
   * The ORA number lives only in the message. getErrorCode gives 0 here, where the vendor driver
   * sets it to that number.
   */
  public OracleSQLException(String reason)
  {
    super(reason);
  }

  public OracleSQLException(String reason, Throwable cause)
  {
    super(reason, cause);
  }
}
