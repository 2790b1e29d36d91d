/*
 * Stand-in for the vendor JDBC driver's BFILE locator (oracle.sql.BFILE): a read-only locator of a
 * file outside the database. Written from its callers in this repository; it reads a java.io.File.
 */
package oracle.sql;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleSQLException;

public class BFILE
{
  private final File m_file;
  private RandomAccessFile m_raf;

  /**
   * This stub builds a BFILE on a local file. The driver's BFILE has no such constructor and reads
   * through the database connection.
   */
  public BFILE(File file)
  {
    m_file = file;
  }

  public boolean fileExists() throws SQLException
  {
    return m_file.isFile();
  }

  public synchronized boolean isFileOpen() throws SQLException
  {
    return m_raf != null;
  }

  public synchronized void openFile() throws SQLException
  {
    if (m_raf != null)
      return;
    try
    {
      m_raf = new RandomAccessFile(m_file, "r");
    }
    catch (IOException e)
    {
      throw new OracleSQLException("ORA-22288: file or LOB operation FILEOPEN failed: " + m_file);
    }
  }

  public synchronized void closeFile() throws SQLException
  {
    if (m_raf == null)
      return;
    try
    {
      m_raf.close();
    }
    catch (IOException e)
    {
      throw new OracleSQLException(e.getMessage());
    }
    m_raf = null;
  }

  public long length() throws SQLException
  {
    if (!m_file.isFile())
      throw new OracleSQLException("ORA-22288: file does not exist: " + m_file);
    return m_file.length();
  }

  /** Reads up to len bytes from the 1-based position pos into buf; returns the count read. */
  public synchronized int getBytes(long pos, int len, byte[] buf) throws SQLException
  {
    boolean opened = m_raf == null;
    openFile();
    try
    {
      m_raf.seek(pos - 1);
      int total = 0;
      while (total < len)
      {
        int n = m_raf.read(buf, total, len - total);
        if (n < 0)
          break;
        total += n;
      }
      return total;
    }
    catch (IOException e)
    {
      throw new OracleSQLException(e.getMessage());
    }
    finally
    {
      if (opened)
        closeFile();
    }
  }

  public byte[] getBytes(long pos, int len) throws SQLException
  {
    byte[] buf = new byte[(int)Math.max(0, Math.min(len, length() - (pos - 1)))];
    int n = getBytes(pos, buf.length, buf);
    return n == buf.length ? buf : java.util.Arrays.copyOf(buf, n);
  }
}
