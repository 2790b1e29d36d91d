/*
 * Stand-in for the vendor JDBC driver's CLOB locator (oracle.sql.CLOB).
 * Written from its callers in this repository: the characters are kept in memory.
 */
package oracle.sql;

import java.sql.SQLException;

public class CLOB
{
  private static final int CHUNK_SIZE = 32768;

  private final StringBuilder m_data = new StringBuilder();

  public CLOB(String data)
  {
    m_data.append(data);
  }

  public int getChunkSize() throws SQLException
  {
    return CHUNK_SIZE;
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
