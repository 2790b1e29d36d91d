/*
 * Looks up an ImageIO writer by format name, throwing IOException when none is registered, and
 * writes a single image with it through a memory-cached stream over the caller's OutputStream.
 */
package oracle.ord.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes an image with the JDK's ImageIO writer of a format onto an OutputStream, which is left
 * open. A new writer serves each image.
 */
final class ImageIOWriter
{
  private ImageIOWriter()
  {
  }

  static ImageWriter writer(String formatName) throws IOException
  {
    Iterator writers = ImageIO.getImageWritersByFormatName(formatName);
    if (!writers.hasNext())
      throw new IOException("No ImageIO writer for " + formatName);
    return (ImageWriter)writers.next();
  }

  static void write(ImageWriter writer, RenderedImage image, ImageWriteParam param,
                    IIOMetadata metadata, OutputStream out) throws IOException
  {
    ImageOutputStream ios = new MemoryCacheImageOutputStream(out);
    try
    {
      writer.setOutput(ios);
      // No stream metadata is given; the image metadata is whatever the caller passes, which
      // BMPImageEncoder passes as null.
      writer.write(null, new IIOImage(image, null, metadata), param);
      ios.flush();
    }
    finally
    {
      // The writer is disposed even on failure, so each call needs a fresh one from writer;
      // closing the cache stream does not close out.
      writer.dispose();
      ios.close();
    }
  }
}
