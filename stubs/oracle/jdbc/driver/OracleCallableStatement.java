/*
 * Stand-in for the vendor JDBC driver's callable statement interface
 * (oracle.jdbc.driver.OracleCallableStatement): the one member its callers use beyond JDBC.
 */
package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.BFILE;

public interface OracleCallableStatement extends CallableStatement
{
  void setBfile(int parameterIndex, BFILE file) throws SQLException;
}
