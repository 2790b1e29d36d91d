/*
 * Stand-in for Java Advanced Imaging's codec class com.sun.media.jai.codec.ByteArraySeekableStream:
 * a SeekableStream over a byte array.
 */
package com.sun.media.jai.codec;

public class ByteArraySeekableStream extends SeekableStream
{
  private final byte[] src;
  private int pointer;

  /**
   * Only the whole-array constructor exists here; JAI's class also offers one taking an offset and
   * a length.
   */
  public ByteArraySeekableStream(byte[] src)
  {
    this.src = src;
  }

  public boolean canSeekBackwards()
  {
    return true;
  }

  public long getFilePointer()
  {
    return pointer;
  }

  public void seek(long pos)
  {
    pointer = (int)Math.min(pos, src.length);
  }

  public int read()
  {
    return pointer < src.length ? src[pointer++] & 0xff : -1;
  }

  public int read(byte[] b, int off, int len)
  {
    if (len == 0)
      return 0;
    int n = Math.min(len, src.length - pointer);
    if (n <= 0)
      return -1;
    System.arraycopy(src, pointer, b, off, n);
    pointer += n;
    return n;
  }

  public long skip(long n)
  {
    long k = Math.max(0, Math.min(n, src.length - pointer));
    pointer += (int)k;
    return k;
  }
}
