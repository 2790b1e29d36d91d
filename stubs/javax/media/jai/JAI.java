/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.JAI: only the "stream" operation its
 * callers in this repository use, which decodes the first page of a stream with the first
 * registered codec that recognises it.
 */
package javax.media.jai;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Enumeration;

public final class JAI
{
  private JAI()
  {
  }

  /**
   * This decodes at once, whereas JAI's create returns a RenderedOp that decodes when first used.
   */
  public static RenderedImage create(String opName, Object param)
  {
    if (!"stream".equalsIgnoreCase(opName) || !(param instanceof SeekableStream))
      throw new IllegalArgumentException("JAI operation not supported: " + opName);
    SeekableStream src = (SeekableStream)param;
    try
    {
      long start = src.getFilePointer();
      for (Enumeration e = ImageCodec.getCodecs(); e.hasMoreElements(); )
      {
        ImageCodec codec = (ImageCodec)e.nextElement();
        boolean recognized;
        try
        {
          recognized = codec.isFormatRecognized(src);
        }
        catch (java.io.EOFException eof)
        {
          recognized = false;
        }
        src.seek(start);
        if (recognized)
          return ImageCodec.createImageDecoder(codec.getFormatName(), src, null)
                           .decodeAsRenderedImage(0);
      }
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("stream: " + e.getMessage(), e);
    }
    throw new IllegalArgumentException("stream: no decoder recognises the data");
  }
}
