/*
 * Stand-in for Java Advanced Imaging's codec class com.sun.media.jai.codec.SeekableStream: an
 * InputStream with a file pointer that can be moved. Written from its callers in this repository
 * (the LOB streams in oracle.ord.media.jai.io and the decoders).
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream
{
  /** Position saved by mark(), or -1 when there is none. */
  protected long markPos = -1L;

  /**
   * Returns the stream itself when it is already seekable; otherwise reads it to its end and
   * serves the bytes from memory.
   */
  public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards)
  {
    // canSeekBackwards is ignored here. JAI gives a forward-only stream when it is false, and
    // otherwise one that caches the input as it is read.
    if (is instanceof SeekableStream)
      return (SeekableStream)is;
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      is.transferTo(bytes);
      return new ByteArraySeekableStream(bytes.toByteArray());
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public abstract int read() throws IOException;

  public abstract int read(byte[] b, int off, int len) throws IOException;

  public boolean canSeekBackwards()
  {
    return false;
  }

  public abstract long getFilePointer() throws IOException;

  public void seek(long pos) throws IOException
  {
    throw new IOException("seek is not supported by " + getClass().getName());
  }

  public synchronized void mark(int readLimit)
  {
    try
    {
      markPos = getFilePointer();
    }
    catch (IOException e)
    {
      markPos = -1L;
    }
  }

  public synchronized void reset() throws IOException
  {
    if (markPos != -1L)
      seek(markPos);
  }

  public boolean markSupported()
  {
    return canSeekBackwards();
  }

  public final void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  /** Reads exactly len bytes; a short stream gives EOFException. */
  public final void readFully(byte[] b, int off, int len) throws IOException
  {
    int n = 0;
    while (n < len)
    {
      int count = read(b, off + n, len - n);
      if (count < 0)
        throw new EOFException();
      n += count;
    }
  }

  public final int readUnsignedByte() throws IOException
  {
    int ch = read();
    if (ch < 0)
      throw new EOFException();
    return ch;
  }

  /** Reads a little-endian unsigned 16-bit value. */
  public final int readUnsignedShortLE() throws IOException
  {
    int ch1 = read();
    int ch2 = read();
    if ((ch1 | ch2) < 0)
      throw new EOFException();
    return (ch2 << 8) + ch1;
  }
}
