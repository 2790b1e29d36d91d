/*
 * Compresses image data as JPEG, always in tiles, by passing each tile's bytes with one shared
 * JPEGParam to a JPEGImageEncoderImpl. The constructor requires a SeekableOutputStream and builds
 * the encoder. setupCompress rejects palette images and any color space other than gray or RGB,
 * then sets the tile size and quality on the JPEGParam. updateDirectory later switches the same
 * param to tables only and stores the serialized tables in the directory, so setupCompress must
 * run before compress or updateDirectory, or jpegParam is still null.
 */
package oracle.ord.media.jai.codec;

import java.awt.color.ColorSpace;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.codec.jpeg.ImageFormatException;
import oracle.ord.media.codec.jpeg.JPEGHeader;
import oracle.ord.media.codec.jpeg.JPEGImageEncoderImpl;
import oracle.ord.media.codec.jpeg.JPEGParam;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.SeekableOutputStream;

public class TIFFJPEGCompressor extends TIFFCompressorImpl
{
  // Instance Variables

  /** The JPEGImageEncoder used to compress the image. */
  oracle.ord.media.codec.jpeg.JPEGImageEncoder jpegEncoder = null;

  JPEGParam jpegParam = null;

  int jpegTileWidth;
  int jpegTileHeight;

  void setupCompress()
  {
    // Palette models are rejected here, before the color space check, even when their color space
    // is RGB.
    if (colorModel instanceof IndexColorModel) {
      throw new RuntimeImgException
	("JPEG Compression cannot handle RGB image with look up table",
	 720);
    }

    // An RGB model with alpha still reports TYPE_RGB, which is how the RGBA case in the message
    // passes.
    int type = colorModel.getColorSpace().getType();
    switch(type) {
    case ColorSpace.TYPE_GRAY:
    case ColorSpace.TYPE_RGB:
      break;
    default:
      throw new RuntimeImgException
	("JPEG Compression can only handle image in ColorSpace " +
	 "TYPE_GRAY, TYPE_RGB and TYPE_RGBA",
	 720);
    }
    
    jpegParam  = new JPEGParam
      (JPEGParam.getDefaultColorId(colorModel), numBands);
    jpegParam.setHeight(getTileHeight());
    jpegParam.setWidth(getTileWidth());
    jpegParam.setQuality(param.getCompressionQuality(), true);
    jpegParam.setTableInfoValid(false);
  }

  // jpegEncoder is responsible for the output stream processing
  public TIFFJPEGCompressor(OutputStream output, TIFFEncodeParam param) {
    super(output, param);

    if (!(output instanceof SeekableOutputStream)) {
      throw new
	RuntimeImgException("Output Stream should be Seekable",
			    719);
    }

    this.jpegEncoder = new JPEGImageEncoderImpl(output);
    this.jpegTileWidth = 0;
    this.jpegTileHeight = 0;
  }

  /**
   * Each call writes one tile. An ImageFormatException is rethrown with code 710, and its original
   * message is dropped.
   */
  long compress(byte[] b) throws IOException {
    try {
      return ((JPEGImageEncoderImpl) jpegEncoder).writeJPEGStream(
                                                    jpegParam,
                                                    colorModel,
                                                    output,
                                                    b,
                                                    0L,
                                                    0);
    } catch (ImageFormatException ife) {
      throw new RuntimeImgException("Write TIFF/JPEG Tile failed", 
                                 710);
    }
  }

   // Writes the JPEG tables into the directory.
   void updateDirectory() {
     // write the tables only
     jpegParam.setTableInfoValid(true);
     jpegParam.setImageInfoValid(false);

     JPEGHeader jpegHeader = new JPEGHeader();

     byte[] data;

     try {
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       jpegHeader.writeTables(jpegParam, baos);
       data = baos.toByteArray();

     } catch (IOException e) {
       // Only the message of the IOException survives; its type and stack trace are lost.
       throw new RuntimeException(e.getMessage());
     }

     // Tag 347 is JPEGTables, type 7 is UNDEFINED
     TIFFImageEncoder.PutField(directory, new TIFFField(347,
				       7,
				       data.length, data));
   }

  // JPEG compression
  public int compressionType() {
    return 7;
  }

  // Get the width of Tile
  int getTileWidth() {
    // The size is chosen on first use and then cached. With 3 or more bands the tile is 64 wide,
    // with 1 band it is 128, and with 2 bands it falls back to 64.
    if(jpegTileWidth == 0) {
      if(numBands >= 3) {
        jpegTileWidth = 64;
      } else if(numBands == 1) {
        jpegTileWidth = 128;
      } else {
        jpegTileWidth = 64;
      }
    }
    return jpegTileWidth;
  }

  int getTileHeight() {
    if(jpegTileHeight == 0) {
      if(numBands >= 3) {
        jpegTileHeight = 64;
      } else if(numBands == 1) {
        jpegTileHeight = 128;
      } else {
        jpegTileHeight = 64;
      }
    }
    return jpegTileHeight;
  }

  boolean isTiled() {
    // Always true, so the JPEG tile size is used even when the parameters ask for untiled output.
    return true;
  }
}
