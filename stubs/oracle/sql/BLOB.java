/*
 * Stand-in for the vendor JDBC driver's BLOB locator (oracle.sql.BLOB).
 * Written from its callers in this repository: the bytes are kept in memory, and the locator
 * remembers the connection it came from. The server stand-in (oracle.jdbc.driver) hands these out
 * for LOB columns and OUT parameters.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB implements Blob
{
  private static final int CHUNK_SIZE = 32768;

  private byte[] m_data;
  private int m_length;
  private Connection m_conn;

  public BLOB(byte[] data)
  {
    this(null, data);
  }

  public BLOB(Connection conn, byte[] data)
  {
    m_conn = conn;
    m_data = data.clone();
    m_length = data.length;
  }

  /** The connection the locator came from; one made without a connection belongs to the server session. */
  public Connection getJavaSqlConnection() throws SQLException
  {
    return m_conn != null ? m_conn : new oracle.jdbc.driver.OracleDriver().defaultConnection();
  }

  public synchronized long length() throws SQLException
  {
    return m_length;
  }

  public int getBufferSize() throws SQLException
  {
    return CHUNK_SIZE;
  }

  public int getChunkSize() throws SQLException
  {
    return CHUNK_SIZE;
  }

  /** Reads up to len bytes from the 1-based position pos into buf; returns the count read. */
  public synchronized int getBytes(long pos, int len, byte[] buf) throws SQLException
  {
    checkPos(pos);
    int n = (int)Math.max(0, Math.min(len, m_length - (pos - 1)));
    System.arraycopy(m_data, (int)(pos - 1), buf, 0, n);
    return n;
  }

  public synchronized byte[] getBytes(long pos, int len) throws SQLException
  {
    checkPos(pos);
    int n = (int)Math.max(0, Math.min(len, m_length - (pos - 1)));
    return Arrays.copyOfRange(m_data, (int)(pos - 1), (int)(pos - 1) + n);
  }

  /** Writes bytes at the 1-based position pos, growing the LOB as needed; returns the count written. */
  public int putBytes(long pos, byte[] bytes) throws SQLException
  {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  public synchronized byte[] toBytes()
  {
    return Arrays.copyOf(m_data, m_length);
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return new ByteArrayInputStream(toBytes());
  }

  public InputStream getBinaryStream(long pos, long len) throws SQLException
  {
    return new ByteArrayInputStream(getBytes(pos, (int)len));
  }

  public OutputStream getBinaryOutputStream() throws SQLException
  {
    return setBinaryStream(1);
  }

  public OutputStream setBinaryStream(final long pos) throws SQLException
  {
    checkPos(pos);
    return new OutputStream() {
      private long m_pos = pos;
      public void write(int b) throws java.io.IOException
      {
        write(new byte[] { (byte)b }, 0, 1);
      }
      public void write(byte[] b, int off, int len) throws java.io.IOException
      {
        try
        {
          m_pos += setBytes(m_pos, b, off, len);
        }
        catch (SQLException e)
        {
          throw new java.io.IOException(e);
        }
      }
    };
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  public synchronized int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    checkPos(pos);
    int end = (int)(pos - 1) + len;
    if (end > m_data.length)
      m_data = Arrays.copyOf(m_data, Math.max(end, m_data.length * 2));
    System.arraycopy(bytes, offset, m_data, (int)(pos - 1), len);
    m_length = Math.max(m_length, end);
    return len;
  }

  public synchronized void truncate(long len) throws SQLException
  {
    if (len < 0 || len > m_length)
      throw new SQLException("invalid LOB length " + len);
    m_length = (int)len;
  }

  public synchronized long position(byte[] pattern, long start) throws SQLException
  {
    checkPos(start);
    outer:
    for (int i = (int)start - 1; i + pattern.length <= m_length; i++)
    {
      for (int j = 0; j < pattern.length; j++)
        if (m_data[i + j] != pattern[j])
          continue outer;
      return i + 1;
    }
    return -1;
  }

  public long position(Blob pattern, long start) throws SQLException
  {
    return position(pattern.getBytes(1, (int)pattern.length()), start);
  }

  /**
   * Does nothing in this stub, so the locator stays usable; java.sql.Blob says calls other than
   * free made after free throw SQLException.
   */
  public void free() throws SQLException
  {
  }

  private void checkPos(long pos) throws SQLException
  {
    if (pos < 1)
      throw new SQLException("invalid LOB offset " + pos);
  }
}
