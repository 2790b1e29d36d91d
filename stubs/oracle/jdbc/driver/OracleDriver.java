/*
 * THROWAWAY stand-in for the vendor JDBC driver (oracle.jdbc.driver.OracleDriver), only until the
 * server stand-in lands on main: its version replaces this file at merge. defaultConnection()
 * answers just what the image functions send: the NLS session parameters query and the PL/SQL
 * block that trims a BLOB.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleDriver
{
  private static Connection connection;

  public synchronized Connection defaultConnection() throws SQLException
  {
    if (connection == null)
      connection = (Connection)proxy(Connection.class, (p, m, a) -> {
        switch (m.getName())
        {
          case "createStatement":
            return statement();
          case "prepareCall":
            return call((String)a[0]);
          case "close": case "setAutoCommit": case "commit": case "rollback":
            return null;
          case "isClosed":
            return false;
          default:
            throw new SQLException("not supported: " + m.getName());
        }
      });
    return connection;
  }

  private static Object proxy(Class<?> type, InvocationHandler h)
  {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, h);
  }

  private static Statement statement()
  {
    return (Statement)proxy(Statement.class, (p, m, a) -> {
      if (m.getName().equals("executeQuery"))
      {
        String sql = (String)a[0];
        String value = sql.contains("NLS_LANGUAGE") ? "AMERICAN" : "AMERICA";
        boolean[] read = { false };
        return proxy(ResultSet.class, (p2, m2, a2) -> {
          switch (m2.getName())
          {
            case "next":
              return !read[0] && (read[0] = true);
            case "getString":
              return value;
            default:
              return null;
          }
        });
      }
      return null;
    });
  }

  private static CallableStatement call(String sql)
  {
    Object[] params = new Object[8];
    return (CallableStatement)proxy(OracleCallableStatement.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "setBlob":
          params[(Integer)a[0]] = a[1];
          return null;
        case "execute":
          if (sql.contains("dbms_lob.trim"))
          {
            ((Blob)params[1]).truncate(0);
            return false;
          }
          throw new OracleSQLException("not supported: " + sql);
        case "close":
          return null;
        default:
          throw new SQLException("not supported: " + m.getName());
      }
    });
  }
}
