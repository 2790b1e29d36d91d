package oracle.ord.media.jai.codec;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.codec.ccitt.HuffmanEncoder;
import oracle.ord.media.img.RuntimeImgException;

public class TIFFHuffmanCompressor extends TIFFCompressorImpl
{
  // Constants
  static final int TIFF_UNKNOWN = -1;
  static final int TIFF_BILEVEL_WHITE_IS_ZERO = 0;
  static final int TIFF_BILEVEL_BLACK_IS_ZERO = 1;

  // Instance Variables
  /** The image type */
  private int imageType;

  /** The HuffmanEncoder we use to do actual compression. */
  HuffmanEncoder encoder = null;

  /**
   * Checks that the image is a two-entry 1 bit palette image in
   * black/white or white/black order and creates the
   * <code>HuffmanEncoder</code> used to compress the image data.
   */
  void setupCompress()
  {
    if ((colorModel instanceof IndexColorModel) && 
	sampleSize[0] == 1 &&
	((IndexColorModel)colorModel).getMapSize() == 2) {
      
      // Check whether image is bitonal black-is-zero or
      // white-is-zero.
      IndexColorModel icm = (IndexColorModel)colorModel;
      
      // Arrays of length 2 suffice because the map size was checked to be exactly 2 above.
      byte[] r = new byte[2];
      icm.getReds(r);
      byte[] g = new byte[2];
      icm.getGreens(g);
      byte[] b = new byte[2];
      icm.getBlues(b);
      
      // The palette must be exactly black then white or white then black in all three channels;
      // anything else, including grey or colored two-entry maps, is rejected.
      if (((r[0] & 0xff) == 0) && ((r[1] & 0xff) == 255) &&
	  ((g[0] & 0xff) == 0) && ((g[1] & 0xff) == 255) &&
	  ((b[0] & 0xff) == 0) && ((b[1] & 0xff) == 255)) {
	// B/W represented in correct order.
	imageType = TIFF_BILEVEL_BLACK_IS_ZERO;
      } else if (((r[0] & 0xff) == 255) && ((r[1] & 0xff) == 0) &&
		 ((g[0] & 0xff) == 255) && ((g[1] & 0xff) == 0) &&
		 ((b[0] & 0xff) == 255) && ((b[1] & 0xff) == 0)) {
	// B/W represented in reverse order.
	imageType = TIFF_BILEVEL_WHITE_IS_ZERO;
      } else {
	// Some exotic pallette-color image.
	throw new RuntimeImgException
	  ("Only monochrome data may be Huffman encoded",
	   720);
      }
    } else {
      throw new RuntimeImgException
	("Only 1 bit images may be Huffman encoded",
	 720);
    }
    // The encoder is created only after the palette check succeeds, so compress must not be called
    // before setupCompress.
    encoder = createEncoder(output, getTileWidth());
  }


  /** Constructor. */
  public TIFFHuffmanCompressor(OutputStream output,
			       TIFFEncodeParam param) {
    super(output, param);
    // Stays unknown until setupCompress classifies the palette.
    this.imageType = TIFF_UNKNOWN;
  }


  HuffmanEncoder createEncoder(OutputStream output, int tileWidth) {
    return new HuffmanEncoder(output, tileWidth);
  }

  long compress(byte[] buf) throws IOException {
    return encoder.compress(buf);
  }

  // CCITT modified Huffman RLE
  public int compressionType() {
    // TIFF compression value 2 is CCITT modified Huffman run-length encoding.
    return 2;
  }

  // Delegate this method to the <code>super</code>.
  int getTileHeight() {
      return super.getTileHeight();
  }

  /**
   * Returns the tile width when tiled; when untiled
   * each row spans the full image width.
   */
  int getTileWidth() {
    if(isTiled()) {
      return super.getTileWidth();
    } else {
      return width;
    }
  }

  boolean isTiled() {
    return param.getWriteTiled();
  }
}
