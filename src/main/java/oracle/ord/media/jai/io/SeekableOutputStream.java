/*
 * Declares the write, flush, close, seek, position and length operations of a random-access output
 * stream, as BlobOutputStream provides over a buffered BLOB.
 */
package oracle.ord.media.jai.io;

public interface SeekableOutputStream
{
  void close() throws java.io.IOException;
  void flush() throws java.io.IOException;
  long getFilePointer() throws java.io.IOException;
  long length() throws java.io.IOException;
  void seek(long pos) throws java.io.IOException;
  void write(int b) throws java.io.IOException;
  void write(byte[] b) throws java.io.IOException;
  void write(byte[] b, int off, int len) throws java.io.IOException;
}
