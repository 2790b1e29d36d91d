/*
 * Stand-in for the vendor JDBC driver's CLOB locator (oracle.sql.CLOB).
 * Written from its callers in this repository: the characters are kept in memory, and the locator
 * remembers the connection it came from.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class CLOB
{
  private static final int CHUNK_SIZE = 32768;

  private final StringBuilder m_data = new StringBuilder();
  private Connection m_conn;

  public CLOB()
  {
  }

  public CLOB(Connection conn, String data)
  {
    m_conn = conn;
    m_data.append(data);
  }

  public Connection getJavaSqlConnection() throws SQLException
  {
    return m_conn;
  }

  public int getChunkSize() throws SQLException
  {
    return CHUNK_SIZE;
  }

  public synchronized long length() throws SQLException
  {
    return m_data.length();
  }

  /** Writes chars at the 1-based position pos, growing the LOB as needed; returns the count written. */
  public synchronized int putChars(long pos, char[] chars) throws SQLException
  {
    if (pos < 1)
      throw new SQLException("invalid LOB offset " + pos);
    int start = (int)(pos - 1);
    while (m_data.length() < start)
      m_data.append(' ');
    m_data.replace(start, Math.min(m_data.length(), start + chars.length), new String(chars));
    return chars.length;
  }

  public synchronized String stringValue()
  {
    return m_data.toString();
  }

  public synchronized void trim(long len) throws SQLException
  {
    m_data.setLength((int)Math.min(len, m_data.length()));
  }
}
