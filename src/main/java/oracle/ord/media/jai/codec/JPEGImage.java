package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;

import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.ord.media.codec.jpeg.ImageFormatException;
import oracle.ord.media.codec.jpeg.JPEGDecodeParam;
import oracle.ord.media.img.RuntimeImgException;

/**
 * is a Java Advanced Imaging (JAI) interface to a JPEG image.  The
 * SimpleRenderedImage class is extended to provide JAI attributes.
 * The oracle image codecs are used to perform the JPEG decoding.  All JPEG
 * decoding is performed in a lazy fashion, meaning that no JPEG
 * data are decoded until there is a call to getTile.
 *
 **/
class JPEGImage extends SimpleRenderedImage {

  // Cache of the one and only tile in this image.  It is null until
  // the tile has been decoded.
  private WritableRaster theTile = null;

  // JPEG decoder object from the oracle jpeg codec library
  private oracle.ord.media.codec.jpeg.JPEGImageDecoder decoder = null;
  /**
   * Holds the header info read at construction; width, height, component count and properties come
   * from it.
   */
  private JPEGDecodeParam param = null;

  /**
   * Constructs an JPEGImage object from an InputStream.
   * This is the only constructor for a JPEGImage because a JPEG
   * stream is inherently sequential.
   *
   * @param jpegStream the input stream
   **/
  public JPEGImage(InputStream jpegStream) {
    decoder = oracle.ord.media.codec.jpeg.JPEGCodec.createJPEGDecoder(jpegStream);
    param = decoder.getJPEGDecodeParam();

    // Set the image's single tile to be equal in size to the image.
    this.minX = 0;
    this.minY = 0;
    this.tileWidth = this.width = param.getWidth();
    this.tileHeight = this.height = param.getHeight();

    // Get a copy of the image properties.
    properties = (Properties)param.getProperties().clone();

    int dataType = DataBuffer.TYPE_BYTE;
    int bandOffsets[] = null;
    int spp = param.getNumComponents();

    // Two components are rejected; counts other than 1 to 4 leave bandOffsets null.
    if (spp == 2)
      throw new RuntimeImgException("Cannot decode a 2-banded image with a " +
                                    "PackedColorModel.",
                                    720);

    if (spp == 1) {
      bandOffsets = new int[]{0};
    } else if (spp == 3) {
      bandOffsets = new int[]{0,1,2};
    } else if (spp == 4) {
      bandOffsets = new int[]{0,1,2,3};
    }

    // Set the SampleModel for this image.
    sampleModel =
      new PixelInterleavedSampleModel(dataType,
                                      width, height, spp,
                                      width*spp,
                                      bandOffsets);

    // Initialize the ColorModel.
    colorModel =
      ImageCodec.createComponentColorModel(sampleModel);
  } // JPEGImage

  /**
   * Returns the single tile of JPEG image data.
   *
   * Because this is the single tile image, the tileX and tileY
   * parameters to this method must be 0.
   *
   * @param tileX A value for the x-index of the requested tile
   * @param tileY A value for the y-index of the requested tile
   * @return A Raster of the requested tile
   * @exception IllegalArgumentException if either index is anything
   *        other than 0
   **/
  public synchronized Raster getTile(int tileX, int tileY) {

    // Check the tile indices.  They must both be 0.
    if ((tileX != 0) || (tileY != 0))
      throw new IllegalArgumentException("Illegal tile requested "+
                                         "from a JPEG image.");

    // Have we already decoded the tile?
    if (theTile == null) {
      try {
        theTile = (WritableRaster)this.decoder.decodeAsRaster();
      } catch (ImageFormatException ife) {
        // Decoder checked exceptions become unchecked because getTile cannot throw IOException.
        throw new RuntimeException("Unable to process image stream, incorrect format.");
      } catch (IOException e) {
        throw new RuntimeException("Unable to process image stream, I/O error.");
      }
    }

    // Return the cached decoded tile.
    return theTile;
  } // getTile

} // JPEGImage
