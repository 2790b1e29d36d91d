/*
 * Decodes one image directory of a TIFF stream into a tiled rendered image, building each tile
 * only when it is asked for. The constructor reads the directory's tags once and checks that bit
 * depth and sample format agree across samples. It chooses a sample model and color model from the
 * photometric interpretation, derives the tile grid from tile tags or strip tags, and creates
 * whatever decompressor the compression tag calls for. getTile then seeks the shared stream to one
 * tile's data and decompresses it into a new raster, or takes a raster from the JPEG decoder. It
 * reorders or expands samples to suit the image type and seeks the stream back to where it was.
 * The raster for tile (0,0) is kept after its first build, and getTile is synchronized because
 * tile reads move the single stream's file pointer.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import javax.media.jai.RasterFactory;

import oracle.ord.media.codec.jpeg.JPEGCodec;
import oracle.ord.media.codec.jpeg.JPEGDecodeParam;
import oracle.ord.media.codec.jpeg.JPEGHeader;
import oracle.ord.media.codec.jpeg.JPEGImageDecoder;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;

/**
 * The constructor fills the inherited geometry, sampleModel, colorModel and property fields;
 * getTile supplies the pixel data tile by tile using the state the constructor leaves behind.
 */
public class TIFFImage extends SimpleRenderedImage
{
  /**
   * Shared by every instance; traces the photometric interpretation, sample layout, compression
   * and JPEG table handling.
   */
  private static DebugPrinter debugPrinter = new DebugPrinter(false);
  /**
   * Read by the constructor, getTile and readShorts and handed to the JPEG decoder, so all of them
   * depend on its current position; getTile saves and restores that position around each tile
   * read.
   */
  SeekableStream stream;

  /**
   * Samples in one full tile, tileWidth times tileHeight times bands, set at the end of the
   * constructor.
   */
  int tileSize;
  /**
   * Tile columns, rounded up so a partial last column still counts; bounds tileX and, with tileY,
   * indexes the offset tables row by row.
   */
  int tilesX;
  /**
   * Tile rows, rounded up the same way; for strip images this is the strip count.
   */
  int tilesY;
  /**
   * True when the directory has tile tags; when false, getTile clips the last strip to the image
   * bounds before sizing its data.
   */
  boolean isTiled;
  /**
   * File offset of each tile or strip, indexed tileY * tilesX + tileX.
   */
  long[] tileOffsets;
  /**
   * Stored byte count of each tile or strip, same indexing as tileOffsets; getTile rejects counts
   * outside 0..Integer.MAX_VALUE.
   */
  long[] tileByteCounts;
  /**
   * Raw 16-bit palette entries, every red value first, then every green value, then every blue
   * value, so length / 3 is the entry count.
   */
  char[] colormap;
  /**
   * Per-sample bit depth held as char, which covers the unsigned 16-bit TIFF values; the
   * constructor forces all entries to match, so later code reads only element 0.
   */
  char[] bitsPerSample;
  /**
   * Defaults to 1 when the tag is absent; selects among the RGB image types and is passed to the
   * LZW decoder and the predictor loop.
   */
  int samplesPerPixel;
  /**
   * Only the first extra-samples value is kept; with four RGB samples it picks opaque,
   * premultiplied-alpha or plain-alpha handling.
   */
  int extraSamples;
  /**
   * TIFF compression code; code 8 is rewritten to 32946, so later tests check a single deflate
   * value, and a missing tag leaves it at 1.
   */
  int compression;
  byte[] palette;
  /**
   * Bands in the sample model: 1 for greyscale and indexed palette, 3 for a palette expanded to
   * shorts, samplesPerPixel for RGB and YCbCr.
   */
  int bands;
  /**
   * TIFF sample format codes; 1 and 4 are handled as unsigned, 2 as signed, and 3 (floating point)
   * is rejected.
   */
  char[] sampleFormat;
  /**
   * Options passed to the 2D Group 3 fax decode; 0 when the tag is absent.
   */
  long tiffT4Options;
  /**
   * Options passed to the Group 4 fax decode; 0 when the tag is absent.
   */
  long tiffT6Options;
  /**
   * Bit order within bytes, handed to the fax decoder; defaults to 1.
   */
  int fillOrder;
  /**
   * Copied from the decode param; when true, palette images become three 16-bit bands filled from
   * the colormap instead of indices under an IndexColorModel.
   */
  boolean decodePaletteAsShorts;
  /**
   * Stream byte order from the directory; decides which byte of each pair is the high byte in
   * interpretBytesAsShorts.
   */
  boolean isBigEndian;
  /**
   * 1 for none or 2 for horizontal differencing; read only for LZW and deflate, so it stays 0 for
   * other compressions, which never reach decodeDeflate.
   */
  int predictor;
  /**
   * One of the TYPE_ values below, chosen by the constructor and switched on by getTile to pick
   * the decode path.
   */
  int image_type;
  /**
   * DataBuffer type code: 0 byte for 8-bit unsigned, 1 unsigned short for 16-bit unsigned, 2 short
   * for 16-bit signed, 3 int for 32-bit; 1- and 4-bit depths leave it 0, matching their
   * byte-backed packed models.
   */
  int dataType;
  /**
   * Values stored in image_type; the constructor and getTile use these numbers as literals, so a
   * changed constant must be changed there too.
   */
  private static final int TYPE_BILEVEL_WHITE_IS_ZERO = 0;
  private static final int TYPE_BILEVEL_BLACK_IS_ZERO = 1;
  private static final int TYPE_GREYSCALE_WHITE_IS_ZERO = 2;
  private static final int TYPE_GREYSCALE_BLACK_IS_ZERO = 3;
  private static final int TYPE_RGB = 4;
  private static final int TYPE_ARGB_PRE = 5;
  private static final int TYPE_ARGB = 6;
  private static final int TYPE_ORGB = 7;
  private static final int TYPE_RGB_EXTRA = 8;
  private static final int TYPE_PALETTE = 9;
  private static final int TYPE_TRANS = 10;
  private static final int TYPE_YCBCR = 11;
  /**
   * TIFF compression codes; the constructor and getTile compare against these numbers as literals,
   * and 6 is not accepted by the constructor.
   */
  public static final int COMPRESSION_NONE = 1;
  public static final int COMPRESSION_CCITT_G3_1D = 2;
  public static final int COMPRESSION_CCITT_G3_2D = 3;
  public static final int COMPRESSION_CCITT_G4_2D = 4;
  public static final int COMPRESSION_LZW = 5;
  public static final int COMPRESSION_OLDJPEG = 6;
  public static final int COMPRESSION_JPEG = 7;
  public static final int COMPRESSION_ADOBE_DEFLATE = 8;
  public static final int COMPRESSION_PACKBITS = 32773;
  public static final int COMPRESSION_DEFLATE = 32946;
  /**
   * Created only for compression 2, 3 and 4, using fillOrder and tileWidth.
   */
  private TIFFFaxDecoder decoder = null;
  /**
   * Created only for LZW, with tileWidth, predictor and samplesPerPixel.
   */
  private TIFFLZWDecoder lzwDecoder = null;
  /**
   * Created only for compression 7 and bound to the stream, so each decode reads from wherever
   * getTile has just seeked.
   */
  private JPEGImageDecoder jpegDecoder = null;
  /**
   * Header parsed from the JPEG tables tag, or null when that tag is absent; set on the decoder
   * before every JPEG tile decode.
   */
  private JPEGDecodeParam jpegParam = null;
  /**
   * Raster of tile (0,0) after its first build; later requests for that tile get this same object
   * back without rereading the stream.
   */
  private WritableRaster tile00 = null;

  /**
   * Reads the directory at directoryIndex and derives every field getTile needs, in a fixed order:
   * size, sample depth and format, tile or strip layout, the color interpretation, the tile grid,
   * then the compression. Bit depth or format conflicts throw RuntimeImgException with code 720,
   * and other bad or unsupported files throw it with code 705; a null param is replaced by default
   * settings.
   */
  public TIFFImage(SeekableStream stream, TIFFDecodeParam param, int directoryIndex)
    throws IOException
  {
    this.stream = stream;

    if (param == null) {
      param = new TIFFDecodeParam();
    }
    // Read before any directory parsing because the photometric switch needs it to pick between
    // index and expanded palette layouts.
    this.decodePaletteAsShorts = param.getDecodePaletteAsShorts();

    TIFFDirectory directory = new TIFFDirectory(stream, directoryIndex);

    this.isBigEndian = directory.isBigEndian();
    this.minY = 0;
    this.minX = 0;
    // Width and height come from tags 256 and 257 cast to int; a tag value of 2147483648 casts to
    // -2147483648 and is caught by the positivity check below.
    this.width = ((int)directory.getFieldAsLong(256));
    this.height = ((int)directory.getFieldAsLong(257));

    int photometricInterpretation = (int)directory.getFieldAsLong(262);

    // A missing depth tag means one 1-bit sample, giving bilevel handling.
    TIFFField bitsPerSampleField = directory.getField(258);
    if (bitsPerSampleField == null) {
      this.bitsPerSample = new char['\001'];
      this.bitsPerSample['\000'] = '\001';
    } else {
      this.bitsPerSample = bitsPerSampleField.getAsChars();
    }
    // Rejects mixed depths such as 8,8,16, since only element 0 is consulted after this.
    for (int index = 1; index < this.bitsPerSample.length; index++) {
      if (this.bitsPerSample[index] != this.bitsPerSample[0])
        throw new RuntimeImgException("All samples must have the same bit depth.", 720);
    }
    // Only the first value of the tag is used; a missing tag means one sample per pixel.
    TIFFField samplesPerPixelField = directory.getField(277);
    if (samplesPerPixelField == null)
      this.samplesPerPixel = 1;
    else {
      this.samplesPerPixel = ((int)samplesPerPixelField.getAsLong(0));
    }
    TIFFField extraSamplesField = directory.getField(338);
    if (extraSamplesField == null)
      this.extraSamples = 0;
    else {
      this.extraSamples = ((int)extraSamplesField.getAsLong(0));
    }
    // A missing format tag defaults to unsigned integer data.
    TIFFField sampleFormatField = directory.getField(339);

    if (sampleFormatField != null) {
      this.sampleFormat = sampleFormatField.getAsChars();

      for (int index = 1; index < this.sampleFormat.length; index++) {
        if (this.sampleFormat[index] != this.sampleFormat[0])
          throw new RuntimeImgException("All samples must have the same data format.", 720);
      }
    }
    else
    {
      this.sampleFormat = new char[] { '\001' };
    }

    // Maps format and depth to a buffer type: unsigned 8 bits gives 0, unsigned 16 gives 1, 32
    // gives 3; for example format 1 with 16 bits yields dataType 1.
    if ((this.sampleFormat[0] == '\001') || (this.sampleFormat[0] == '\004')) {
      if (this.bitsPerSample[0] == '\b')
        this.dataType = 0;
      else if (this.bitsPerSample[0] == '\020')
        this.dataType = 1;
      else if (this.bitsPerSample[0] == ' ')
        this.dataType = 3;
    }
    else if (this.sampleFormat[0] == '\002') {
      // Signed 1-, 4- and 8-bit data is rejected; signed 16 bits gives dataType 2.
      if ((this.bitsPerSample[0] == '\001') || (this.bitsPerSample[0] == '\004') || (this.bitsPerSample[0] == '\b'))
        throw new RuntimeImgException("Only 16bit samples can be signed.", 720);
      if (this.bitsPerSample[0] == '\020')
        this.dataType = 2;
      else if (this.bitsPerSample[0] == ' ')
        this.dataType = 3;
    }
    else if (this.sampleFormat[0] == '\003')
    {
      throw new RuntimeImgException("Only integral image data is supported.", 720);
    }

    // The presence of the tile width tag alone selects the tiled layout, taking width, height,
    // offsets and byte counts from tags 322 through 325.
    if (directory.getField(322) != null)
    {
      this.isTiled = true;

      this.tileWidth = ((int)directory.getFieldAsLong(322));
      this.tileHeight = ((int)directory.getFieldAsLong(323));

      this.tileOffsets = directory.getField(324).getAsLongs();
      this.tileByteCounts = directory.getField(325).getAsLongs();
    }
    else {
      // Strips are handled as tiles that span the full width; tileHeight becomes rows per strip.
      this.isTiled = false;

      this.tileWidth = this.width;

      TIFFField rowsPerStripField = directory.getField(278);
      if (rowsPerStripField == null) {
        this.tileHeight = this.height;
      }
      else {
        // Example: a 100-row image with 16 rows per strip gets tileHeight 16 and 7 strips, while a
        // value of 200 collapses to one 100-row strip.
        long rowsPerStrip = rowsPerStripField.getAsLong(0);
        // 2^32 - 1 means the whole image is a single strip
        if ((rowsPerStrip == (1L << 32) - 1L) || (rowsPerStrip > this.height))
          this.tileHeight = this.height;
        else {
          this.tileHeight = ((int)rowsPerStrip);
        }
      }
      // Strip offsets and byte counts are required here, with no default, because getTile seeks
      // and reads by them.
      TIFFField stripOffsetsField = directory.getField(273);
      if (stripOffsetsField == null) {
        throw new RuntimeImgException("TIFF_STRIP_OFFSETS is a required field.", 705);
      }

      this.tileOffsets = stripOffsetsField.getAsLongs();

      TIFFField stripByteCountsField = directory.getField(279);
      if (stripByteCountsField == null) {
        throw new RuntimeImgException("TIFF_STRIP_BYTE_COUNTS is a required field.", 705);
      }

      this.tileByteCounts = stripByteCountsField.getAsLongs();
    }

    // Also keeps the tile-count divisions and the sample model constructors below away from zero
    // or negative sizes.
    if ((this.width <= 0) || (this.height <= 0) || (this.tileWidth <= 0) || (this.tileHeight <= 0)) {
      throw new RuntimeImgException("Bad TIFF Image File: image and tile dimensions must be positive.", 705);
    }

    // Only the first value of the fill order tag is used.
    TIFFField fillOrderField = directory.getField(266);
    if (fillOrderField != null)
      this.fillOrder = fillOrderField.getAsInt(0);
    else {
      this.fillOrder = 1;
    }

    debugPrinter.print(new StringBuffer().append("photometric_interp: ").append(photometricInterpretation).toString());
    // 0 WhiteIsZero, 1 BlackIsZero, 2 RGB, 3 palette, 4 transparency mask, 6 YCbCr; 5 and any
    // other value are rejected.
    switch (photometricInterpretation) {
    case 0:
      this.bands = 1;
      if (this.bitsPerSample[0] == '\001') {
        this.image_type = 0;
        // One bit per pixel packed into bytes; the two-entry palette maps index 0 to white (-1 is
        // 0xFF) and index 1 to black.
        this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, 1);

        byte[] whiteIsZeroReds = new byte[2]; whiteIsZeroReds[0] = -1; 
        byte[] whiteIsZeroGreens = new byte[2]; whiteIsZeroGreens[0] = -1; 
        byte[] whiteIsZeroBlues = new byte[2]; whiteIsZeroBlues[0] = -1;
        this.colorModel = new IndexColorModel(1, 2, whiteIsZeroReds, whiteIsZeroGreens, whiteIsZeroBlues);
      }
      else {
        // For 8 and 16 bits an index or component model is used as-is; only 16-bit WhiteIsZero
        // data is inverted in getTile.
        this.image_type = 2;
        // Passes false where the BlackIsZero branch passes true, and marks the image with a
        // pixel_interpretation property of direct.
        if (this.bitsPerSample[0] == '\004') {
          this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, 4);
          this.colorModel = ImageCodec.createGrayIndexColorModel(this.sampleModel, false);

          setProperty("pixel_interpretation", "direct");
        } else if (this.bitsPerSample[0] == '\b') {
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands);

          this.colorModel = ImageCodec.createGrayIndexColorModel(this.sampleModel, false);
        }
        else if (this.bitsPerSample[0] == '\020') {
          // 16-bit data uses dataType, so signed input gets a short buffer and unsigned input an
          // unsigned short buffer.
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(this.dataType, this.tileWidth, this.tileHeight, this.bands);

          this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);
        } else {
          throw new RuntimeImgException("Only 4, 8 and 16 bit samples are supported for Greyscale TIFFs.", 705);
        }
      }
      break;
    case 1:
      this.bands = 1;
      if (this.bitsPerSample[0] == '\001') {
        this.image_type = 1;
        this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, 1);

        // Mirror of the WhiteIsZero palette: index 0 stays black (0) and index 1 becomes white
        // (0xFF).
        byte[] blackIsZeroReds = new byte[2]; blackIsZeroReds[1] = -1; 
        byte[] blackIsZeroGreens = new byte[2]; blackIsZeroGreens[1] = -1; 
        byte[] blackIsZeroBlues = new byte[2]; blackIsZeroBlues[1] = -1;
        this.colorModel = new IndexColorModel(1, 2, blackIsZeroReds, blackIsZeroGreens, blackIsZeroBlues);
      }
      else {
        this.image_type = 3;
        // 4-bit BlackIsZero gets a grey index model, while 8 and 16 bits use a component model
        // directly.
        if (this.bitsPerSample[0] == '\004') {
          this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, 4);
          this.colorModel = ImageCodec.createGrayIndexColorModel(this.sampleModel, true);

          setProperty("pixel_interpretation", "direct");
        } else if (this.bitsPerSample[0] == '\b') {
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands);

          this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);
        }
        else if (this.bitsPerSample[0] == '\020') {
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(this.dataType, this.tileWidth, this.tileHeight, this.bands);

          this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);
        } else {
          throw new RuntimeImgException("Only 4, 8 and 16 bit samples are supported for Greyscale TIFFs.", 705);
        }
      }
      break;
    case 2:
      // The sample model is built from the depth before the sample count is checked, so a bad
      // depth is reported ahead of a bad count.
      this.bands = this.samplesPerPixel;

      if (this.bitsPerSample[0] == '\b')
        this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands);
      else if (this.bitsPerSample[0] == '\020')
        this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(this.dataType, this.tileWidth, this.tileHeight, this.bands);
      else {
        throw new RuntimeImgException("Only 8 and 16 bit samples are supported for Full color images.", 705);
      }

      if (this.samplesPerPixel < 3) {
        throw new RuntimeImgException("Bad TIFF Image File: SamplesPerPixel tag must have a value >=3 for RGB full color images", 705);
      }

      // Three samples mean plain RGB with a component model from the sample model.
      if (this.samplesPerPixel == 3) {
        this.image_type = 4;
        this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);

      }
      else if (this.samplesPerPixel == 4) {
        // Four samples: extra-samples value 0 gives an opaque model, 1 premultiplied translucent
        // alpha, 2 non-premultiplied translucent alpha.
        if (this.extraSamples == 0)
        {
          this.image_type = 7;
          this.colorModel = createAlphaComponentColorModel(this.dataType, true, false, 1);
        }
        else if (this.extraSamples == 1)
        {
          this.image_type = 5;
          this.colorModel = createAlphaComponentColorModel(this.dataType, true, true, 3);
        }
        else if (this.extraSamples == 2)
        {
          this.image_type = 6;
          this.colorModel = createAlphaComponentColorModel(this.dataType, true, false, 3);
        }
      }
      else
      {
        // More than four samples: every sample becomes its own band with no color model. For
        // example 5 samples and tileWidth 10 give band offsets 0..4 and a scanline stride of 50.
        this.image_type = 8;

        int[] bandOffsets = new int[this.bands];
        for (int band = 0; band < this.bands; band++) {
          bandOffsets[band] = band;
        }

        if (this.bitsPerSample[0] == '\b') {
          this.sampleModel = new PixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands, this.bands * this.tileWidth, bandOffsets);

          this.colorModel = null; } else {
          if (this.bitsPerSample[0] != '\020')
            break;
          this.sampleModel = new PixelInterleavedSampleModel(this.dataType, this.tileWidth, this.tileHeight, this.bands, this.bands * this.tileWidth, bandOffsets);

          this.colorModel = null;
        }

      }

      break;
    case 3:
      // Palette images require the colormap tag, since both layouts below read entries from it.
      this.image_type = 9;
      TIFFField colormapField = directory.getField(320);
      if (colormapField == null) {
        throw new RuntimeImgException("Colormap must be present for a Palette Color image.", 705);
      }

      this.colormap = colormapField.getAsChars();
      // Expanded layout: three bands of colormap values, so byte data is widened to unsigned short
      // (dataType 1) to hold the 16-bit entries; a 4-bit palette also starts at 0 and is widened.
      if (this.decodePaletteAsShorts) {
        this.bands = 3;
        if ((this.bitsPerSample[0] == '\004') || (this.bitsPerSample[0] == '\b') || (this.bitsPerSample[0] == '\020')) {
          if (this.dataType == 0) {
            this.dataType = 1;
          }
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(this.dataType, this.tileWidth, this.tileHeight, this.bands);

          this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);
        } else {
          throw new RuntimeImgException("Only 4, 8 or 16 bits per sample are supported for TIFF Palette color images.", 705);
        }
      }
      else {
        // Indexed layout: one band of indices, packed for 1 and 4 bits, one byte for 8 bits and
        // unsigned short for 16 bits.
        this.bands = 1;
        if (this.bitsPerSample[0] == '\001')
          this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, this.bitsPerSample[0]);
        else if (this.bitsPerSample[0] == '\004')
          this.sampleModel = new MultiPixelPackedSampleModel(0, this.tileWidth, this.tileHeight, this.bitsPerSample[0]);
        else if (this.bitsPerSample[0] == '\b')
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands);
        else if (this.bitsPerSample[0] == '\020')
          this.sampleModel = RasterFactory.createPixelInterleavedSampleModel(1, this.tileWidth, this.tileHeight, this.bands);
        else {
          throw new RuntimeImgException("Only 1, 4, 8 or 16 bits per sample are supported for TIFF Palette color images.", 705);
        }

        // The colormap holds all red values, then all green values, then all blue values
        int colorCount = this.colormap.length / 3;

        // Example: an 8-bit palette has a colormap of length 768, giving 256 entries with greens
        // from 256 and blues from 512.
        byte[] reds = new byte[colorCount];
        byte[] greens = new byte[colorCount];
        byte[] blues = new byte[colorCount];

        int greenOffset = colorCount;
        int blueOffset = colorCount * 2;

        // Signed data scales each entry with the signed helper, and all other data masks the char
        // to 0..65535 before the unsigned helper reduces it to 8 bits.
        if (this.dataType == 2) {
          for (int index = 0; index < colorCount; index++) {
            reds[index] = param.decodeSigned16BitsTo8Bits((short)this.colormap[index]);

            greens[index] = param.decodeSigned16BitsTo8Bits((short)this.colormap[(greenOffset + index)]);

            blues[index] = param.decodeSigned16BitsTo8Bits((short)this.colormap[(blueOffset + index)]);
          }
        }
        else {
          for (int index = 0; index < colorCount; index++) {
            reds[index] = param.decode16BitsTo8Bits(this.colormap[index] & 0xFFFF);

            greens[index] = param.decode16BitsTo8Bits(this.colormap[(greenOffset + index)] & 0xFFFF);

            blues[index] = param.decode16BitsTo8Bits(this.colormap[(blueOffset + index)] & 0xFFFF);
          }

        }

        // The index model has as many bits as the samples and one entry per colormap triple.
        this.colorModel = new IndexColorModel(this.bitsPerSample[0], colorCount, reds, greens, blues);
      }
      break;
    case 4:
      // Transparency masks are rejected; image_type is set before the throw but the instance is
      // never returned.
      this.image_type = 10;

      throw new RuntimeImgException("Reading of TIFF files with a value of 4 for the PhotometricInterpretation tag is not implemented yet.", 705);
    case 6:
      debugPrinter.print(new StringBuffer().append("samplesPerPixel = ").append(this.samplesPerPixel).append(" bitsPerSample = ").append((int)this.bitsPerSample[0]).toString());
      // YCbCr requires exactly three 8-bit samples; the sample model uses band offsets 0, 1 and 2
      // with a pixel stride of samplesPerPixel.
      this.image_type = 11;
      this.bands = this.samplesPerPixel;

      if (this.bitsPerSample[0] == '\b')
      {
        this.sampleModel = new PixelInterleavedSampleModel(0, this.tileWidth, this.tileHeight, this.bands, this.bands * this.tileWidth, new int[] { 0, 1, 2 });

        if (this.samplesPerPixel == 3)
          this.colorModel = ImageCodec.createComponentColorModel(this.sampleModel);
        else
          throw new RuntimeImgException("Bad TIFF Image File: SamplesPerPixel tag must have a value =3 for YCbCr images", 705);
      }
      else
      {
        throw new RuntimeImgException("Only 8 bit samples are supported for YCbCr color images.", 705);
      }

      break;
    // Value 5 falls through to the same rejection as unknown values.
    case 5:
    default:
      throw new RuntimeImgException("Non-baseline TIFF not implemented yet - unexpected value for PhotometricInterpretation tag.", 705);
    }

    // Ceiling division: width 1000 with tileWidth 256 gives (1000 + 255) / 256 = 4 columns, the
    // last covering 232 pixels.
    this.tilesX = ((this.width + this.tileWidth - 1) / this.tileWidth);
    this.tilesY = ((this.height + this.tileHeight - 1) / this.tileHeight);
    // Uses bands from the photometric switch, so a palette expanded to shorts counts three samples
    // per pixel.
    this.tileSize = (this.tileWidth * this.tileHeight * this.bands);

    // When the tag is present, the name stored in the compression property is chosen first, then
    // per-compression options and decoders are prepared, and unsupported codes are rejected last.
    TIFFField compressionField = directory.getField(259);
    if (compressionField != null) {
      this.compression = compressionField.getAsInt(0);

      switch (this.compression)
      {
      case 1:
        this.properties.put("compression", "NONE");
        break;
      case 2:
        this.properties.put("compression", "CCITT_G3_1D");
        break;
      case 3:
        this.properties.put("compression", "CCITT_G3_2D");
        break;
      case 4:
        this.properties.put("compression", "CCITT_G4_2D");
        break;
      case 5:
        this.properties.put("compression", "LZW");
        break;
      case 7:
        this.properties.put("compression", "JPEG");
        break;
      case 32773:
        this.properties.put("compression", "PACKBITS");
        break;
      case 8:
      case 32946:
        this.properties.put("compression", "DEFLATE");
        // Folding code 8 into 32946 lets getTile test one value for deflate.
        if (this.compression == 8)
          this.compression = 32946;
        break;
      default:
        this.properties.put("compression", "UNKNOWN");
      }

      debugPrinter.print(new StringBuffer().append("compression is ").append(this.compression).toString());
      // Group 3 2D decoding needs the T4 options tag, Group 4 the T6 options tag; each defaults to
      // 0.
      if (this.compression == 3) {
        TIFFField group3OptionsField = directory.getField(292);
        if (group3OptionsField != null)
          this.tiffT4Options = group3OptionsField.getAsLong(0);
        else {
          this.tiffT4Options = 0L;
        }
      }
      if (this.compression == 4) {
        TIFFField group4OptionsField = directory.getField(293);
        if (group4OptionsField != null)
          this.tiffT6Options = group4OptionsField.getAsLong(0);
        else {
          this.tiffT6Options = 0L;
        }
      }
      // One fax decoder serves all three fax codes; getTile picks the 1D, 2D or T6 method by the
      // compression code.
      if ((this.compression == 2) || (this.compression == 3) || (this.compression == 4))
      {
        this.decoder = new TIFFFaxDecoder(this.fillOrder, this.tileWidth);
      }

      // Predictor is read only for LZW and deflate; a missing tag means 1 and any value other than
      // 1 or 2 is rejected.
      if ((this.compression == 5) || (this.compression == 32946)) {
        TIFFField predictorField = directory.getField(317);
        if (predictorField == null) {
          this.predictor = 1;
        } else {
          this.predictor = predictorField.getAsInt(0);

          if ((this.predictor == 1) || (this.predictor == 2))
          {
            // Horizontal differencing is accepted only for 8-bit samples, matching decodeDeflate,
            // which undoes it one byte per sample.
            if ((this.predictor == 2) && (this.bitsPerSample[0] != '\b')) {
              throw new RuntimeImgException(new StringBuffer().append((int)this.bitsPerSample[0]).append("-bit samples are not ").append("supported for Horizontal differencing ").append("Predictor.").toString(), 705);
            }

            // Only LZW with differencing changes the property, to LZWHDIFF; deflate keeps DEFLATE.
            if ((this.predictor == 2) && (this.compression == 5))
              this.properties.put("compression", "LZWHDIFF");
          }
          else {
            throw new RuntimeImgException("Illegal value for Predictor in TIFF file.", 705);
          }

        }

      }

      // Created after the predictor is known because the decoder takes it as an argument.
      if (this.compression == 5) {
        this.lzwDecoder = new TIFFLZWDecoder(this.tileWidth, this.predictor, this.samplesPerPixel);
      }

      // JPEG tables are optional; without them jpegParam stays null and each tile's decode runs
      // with a null param.
      if (this.compression == 7) {
        debugPrinter.print("Getting jpeg tables..");
        TIFFField jpegTablesField = directory.getField(347);
        if (jpegTablesField == null) {
          debugPrinter.print("no jpeg tables..");
          this.jpegParam = null;
        } else {
          debugPrinter.print("got jpeg tables..");
          int fieldType = jpegTablesField.getType();
          // The tables must have field type code 7, since they are read back as raw bytes.
          if (fieldType != 7) {
            throw new RuntimeImgException(new StringBuffer().append("JPEG Tables Field is of type: ").append(fieldType).toString(), 705);
          }

          ByteArrayInputStream tablesStream = new ByteArrayInputStream(jpegTablesField.getAsBytes());

          // The tables are parsed once here and the resulting param is reused for every tile.
          this.jpegParam = new JPEGHeader().readHeader(null, tablesStream);
        }

        this.jpegDecoder = JPEGCodec.createJPEGDecoder(stream);
      }

      // Accepts 1, 2, 3, 4, 5, 7, 32773 and 32946 (8 was already folded into 32946); every other
      // code, 6 included, throws here.
      if ((this.compression != 1) && (this.compression != 32773) && (this.compression != 2) && (this.compression != 3) && (this.compression != 4) && (this.compression != 7) && (this.compression != 32946) && (this.compression != 5))
      {
        throw new RuntimeImgException(new StringBuffer().append("Unsupported TIFF compression type ").append(this.compression).toString(), 705);
      }
    } else {
      // Without a compression tag the data is read raw and no compression property is stored.
      this.compression = 1;
    }
  }

  /**
   * Builds an sRGB component model with four equal-sized components; dataType indexes the bit-size
   * table, so only 0 to 3 are valid, which are the only values the constructor assigns.
   */
  private ComponentColorModel createAlphaComponentColorModel(int dataType, boolean hasAlpha, boolean isAlphaPremultiplied, int transparency)
  {
    // Sample sizes per pixel, indexed by the DataBuffer type
    int[][] bitsByDataType = new int[4][];
    bitsByDataType[0] = new int[] { 8, 8, 8, 8 };
    bitsByDataType[1] = new int[] { 16, 16, 16, 16 };
    bitsByDataType[2] = new int[] { 16, 16, 16, 16 };
    bitsByDataType[3] = new int[] { 32, 32, 32, 32 };
    // Example: dataType 1 selects four 16-bit components, and transparency 1 or 3 is the opaque or
    // translucent constant from Transparency.
    return new ComponentColorModel(ColorSpace.getInstance(1000), bitsByDataType[dataType], hasAlpha, isAlphaPremultiplied, transparency, dataType);
  }

  /**
   * Inflates zlib data into the caller's buffer, filling exactly the rows asked for, then undoes
   * horizontal differencing when predictor is 2. It returns the same output array it was given.
   */
  private byte[] decodeDeflate(byte[] data, byte[] output, int rows)
  {
    try
    {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);

      InflaterInputStream inflaterStream = new InflaterInputStream(byteStream);

      DataInputStream dataStream = new DataInputStream(inflaterStream);

      // Bytes per row round up to whole bytes, then multiply by rows: 8 bits, 3 bands, width 10
      // gives (240 + 7) / 8 = 30 bytes per row, so 16 rows need 480.
      int length = (this.bitsPerSample[0] * this.bands * this.tileWidth + 7) / 8 * rows;
      // A zero length is raised to 1, so readFully always requests at least one byte.
      if (length == 0)
        length = 1;
      // readFully throws EOFException if the inflated data ends early, which lands in the
      // IOException handler below.
      dataStream.readFully(output, 0, length);
    } catch (ZipException e) {
      // Corrupt zlib data keeps the inflater's own message.
      throw new RuntimeImgException(e.getMessage(), 705);
    }
    catch (IOException e)
    {
      throw new RuntimeImgException("Error while inflating data", 705);
    }

    // Undo horizontal differencing
    if (this.predictor == 2) {
      int width = this.tileWidth;
      for (int row = 0; row < rows; row++) {
        // Each row starts at its second pixel, since the first pixel has no left neighbour; index
        // counts one byte per sample.
        int index = this.samplesPerPixel * (row * width + 1);
        for (int sample = this.samplesPerPixel; sample < width * this.samplesPerPixel; sample++) {
          // Byte addition wraps mod 256: an RGB row stored as 10,20,30,5,5,5 becomes
          // 10,20,30,15,25,35.
          output[index] = (byte)(output[index] + output[(index - this.samplesPerPixel)]);

          index++;
        }
      }
    }

    return output;
  }

  /**
   * Expands PackBits data until length bytes are produced, allocating the output when none is
   * passed. Running out of input or output space surfaces as the not-enough-data error.
   */
  private byte[] decodePackbits(byte[] data, int length, byte[] output) {
    if (output == null) {
      output = new byte[length];
    }

    int srcIndex = 0;
    int dstIndex = 0;
    try {
      while (dstIndex < length) {
        // Each control byte is read as signed, which decides between a literal run and a repeat
        // run.
        byte control = data[(srcIndex++)];

        // 0 to 127 copies control + 1 literal bytes: control 2 copies the next three bytes.
        if ((control >= 0) && (control <= 127))
          for (int n = 0; n < control + 1; n++)
            output[(dstIndex++)] = data[(srcIndex++)];
        else if ((control <= -1) && (control >= -127)) {
          // -1 to -127 repeats the next byte 1 - control times: FE AA writes AA three times.
          byte value = data[(srcIndex++)];
          for (int n = 0; n < -control + 1; n++)
            output[(dstIndex++)] = value;
        }
        else {
          // Control -128 is skipped with nothing written.
          srcIndex++;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new RuntimeImgException("Unable to decode Packbits compressed data - not enough data.", 705);
    }

    return output;
  }

  /**
   * Parses a TIFF directory starting at the given absolute byte offset in the stream this image
   * reads from.
   */
  public TIFFDirectory getPrivateIFD(long offset)
    throws IOException
  {
    return new TIFFDirectory(this.stream, offset);
  }

  /**
   * Builds the raster for one tile. Non-JPEG tiles get a new buffer from the sample model placed
   * at the tile's origin, while JPEG tiles take the decoder's raster. The method seeks to the
   * tile's data, decodes it along a path chosen by image_type, depth and compression, restores the
   * stream position and caches tile (0,0). Read or decode failures become RuntimeImgException with
   * code 705.
   */
  public synchronized Raster getTile(int tileX, int tileY) {
    // The cache is checked before the range check; tile (0,0) is always in range because the
    // constructor guarantees at least one tile each way.
    if ((tileX == 0) && (tileY == 0) && (this.tile00 != null)) {
      return this.tile00;
    }
    if ((tileX < 0) || (tileX >= this.tilesX) || (tileY < 0) || (tileY >= this.tilesY)) {
      throw new IllegalArgumentException("Illegal tile requested from a TIFFImage.");
    }

    byte[] byteData = null;
    short[] shortData = null;
    byte[] nibbles = null;
    WritableRaster raster = null;

    // Only non-JPEG tiles get a buffer here; JPEG paths leave byteData and shortData null and take
    // their raster from the decoder.
    if (this.compression != 7)
    {
      // The buffer is sized for a full tile even when the last strip is shorter, and the raster's
      // origin is the tile's pixel position.
      DataBuffer buffer = this.sampleModel.createDataBuffer();
      int bufferType = this.sampleModel.getDataType();
      switch (bufferType) {
      case 0:
        byteData = ((DataBufferByte)buffer).getData();
        break;
      case 1:
        shortData = ((DataBufferUShort)buffer).getData();
        break;
      case 2:
        shortData = ((DataBufferShort)buffer).getData();
      }

      raster = RasterFactory.createWritableRaster(this.sampleModel, buffer, new Point(tileXToX(tileX), tileYToY(tileY)));
    }

    // Tiles are stored row by row: with 4 tile columns, tile (1,2) has index 2 * 4 + 1 = 9.
    int tileIndex = tileY * this.tilesX + tileX;
    if ((tileIndex >= this.tileOffsets.length) || (tileIndex >= this.tileByteCounts.length)) {
      throw new RuntimeImgException("Bad TIFF Image File: missing offset or byte count for tile.", 705);
    }

    long filePointer = 0L;
    try
    {
      // The position is saved before seeking so each decode path can seek back to it once the tile
      // is read.
      filePointer = this.stream.getFilePointer();
      this.stream.seek(this.tileOffsets[(tileY * this.tilesX + tileX)]);
    } catch (IOException e) {
      throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
    }

    // The count becomes an array size below, so it must fit in an int.
    long tileByteCount = this.tileByteCounts[(tileY * this.tilesX + tileX)];
    if ((tileByteCount < 0L) || (tileByteCount > Integer.MAX_VALUE)) {
      throw new RuntimeImgException("Bad TIFF Image File: invalid byte count for tile.", 705);
    }
    int byteCount = (int)tileByteCount;
    Rectangle tileRect = new Rectangle(tileXToX(tileX), tileYToY(tileY), this.tileWidth, this.tileHeight);

    // Strips are clipped to the image so the last one is decoded with its real height: a 100-row
    // image with 16-row strips gives strip 6 a height of 4; tiles keep their full size.
    Rectangle rect = tileRect;
    if (!this.isTiled) {
      rect = tileRect.intersection(getBounds());
    }

    // Samples actually present in this tile or strip, for example 10 columns by 4 rows by 3 bands
    // gives 120.
    int sampleCount = rect.width * rect.height * this.bands;

    // Sized from the stored byte count; the uncompressed paths read straight into the raster
    // instead and leave this array unused.
    byte[] compressedData = new byte[byteCount];
    // Dispatch on image_type; within each case the bit depth and then the compression choose how
    // bytes become samples.
    switch (this.image_type) {
    case 0:
    case 1:
      try {
        // Bilevel rows are whole bytes: width 13 needs 13 / 8 + 1 = 2 bytes per row, so 4 rows
        // expand to 8 bytes.
        if (this.compression == 32773) {
          this.stream.readFully(compressedData, 0, byteCount);
          int packedLength;
          if (rect.width % 8 == 0)
            packedLength = rect.width / 8 * rect.height;
          else
            packedLength = (rect.width / 8 + 1) * rect.height;
          decodePackbits(compressedData, packedLength, byteData);
        } else if (this.compression == 2) {
          this.stream.readFully(compressedData, 0, byteCount);
          // The fax decoder writes straight into the tile's byte array; it is passed rect.x and
          // the row count.
          this.decoder.decode1D(byteData, compressedData, rect.x, rect.height);
        }
        else if (this.compression == 3) {
          this.stream.readFully(compressedData, 0, byteCount);
          this.decoder.decode2D(byteData, compressedData, rect.x, rect.height, this.tiffT4Options);
        }
        else if (this.compression == 4) {
          this.stream.readFully(compressedData, 0, byteCount);
          this.decoder.decodeT6(byteData, compressedData, rect.x, rect.height, this.tiffT6Options);
        }
        else if (this.compression == 5) {
          this.stream.readFully(compressedData, 0, byteCount);
          this.lzwDecoder.decode(compressedData, byteData, rect.height);
        }
        else if (this.compression == 32946) {
          this.stream.readFully(compressedData, 0, byteCount);
          decodeDeflate(compressedData, byteData, rect.height);
        }
        else if (this.compression == 1) {
          // Uncompressed bilevel data is copied byte for byte into the raster's packed buffer.
          this.stream.readFully(byteData, 0, byteCount);
        }

        // Restoring the position inside the try means a read failure skips the restore and throws
        // instead.
        this.stream.seek(filePointer);
      }
      catch (IOException e)
      {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;
    case 2:
    case 3:
      try
      {
        // 16-bit grey samples are decompressed to bytes first, then paired into shorts using the
        // file's byte order.
        if (this.bitsPerSample[0] == '\020') {
          if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            // Two bytes per 16-bit sample, so 120 samples need 240 decompressed bytes.
            int byteLength = sampleCount * 2;
            byte[] decoded = new byte[byteLength];
            decodePackbits(compressedData, byteLength, decoded);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            this.lzwDecoder.decode(compressedData, decoded, rect.height);

            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            decodeDeflate(compressedData, decoded, rect.height);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 1) {
            // Uncompressed data reads byteCount / 2 shorts; an odd trailing byte is not read.
            readShorts(byteCount / 2, shortData);
          }
          // WhiteIsZero: invert the samples
          if (this.image_type == 2)
            if (this.dataType == 1) {
              // The subtraction is done in int and cast back, so a stored -1 (0xFFFF) becomes
              // 65536, which casts to 0.
              for (int index = 0; index < shortData.length; index++)
                shortData[index] = (short)(65535 - shortData[index]);
            }
            else if (this.dataType == 2) {
              // Signed samples are inverted by flipping all bits: 100 becomes -101.
              for (int index = 0; index < shortData.length; index++)
                shortData[index] ^= -1;
            }
        }
        else if (this.bitsPerSample[0] == '\b') {
          // 8-bit grey samples need no conversion, as the raster's bytes are the samples.
          if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodePackbits(compressedData, sampleCount, byteData);
          }
          else if (this.compression == 7) {
            // The decoder reads from the stream position just seeked to and returns a raster at
            // origin (0,0).
            this.jpegDecoder.setJPEGDecodeParam(this.jpegParam);
            WritableRaster decodedRaster = (WritableRaster)this.jpegDecoder.decodeAsRaster();

            int originX = tileXToX(tileX);
            int originY = tileYToY(tileY);
            // Other tiles are moved to their grid position: tile (1,0) with tileWidth 256 sits at
            // x 256.
            if ((originX == 0) && (originY == 0))
              raster = decodedRaster;
            else
              raster = decodedRaster.createWritableTranslatedChild(originX, originY);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            this.lzwDecoder.decode(compressedData, byteData, rect.height);
          }
          else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodeDeflate(compressedData, byteData, rect.height);
          }
          else if (this.compression == 1) {
            this.stream.readFully(byteData, 0, byteCount);
          }

        }
        else if (this.bitsPerSample[0] == '\004') {
          // Two 4-bit pixels per byte: width 5 needs 5 / 2 + 1 = 3 bytes per row.
          if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            int packedLength;
            if (rect.width % 2 == 0)
              packedLength = rect.width / 2 * rect.height;
            else
              packedLength = (rect.width / 2 + 1) * rect.height;
            decodePackbits(compressedData, packedLength, byteData);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            this.lzwDecoder.decode(compressedData, byteData, rect.height);
          }
          else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodeDeflate(compressedData, byteData, rect.height);
          }
          else {
            // Any compression other than PackBits, LZW or deflate is read here as raw bytes.
            this.stream.readFully(byteData, 0, byteCount);
          }
        }
        this.stream.seek(filePointer);
      }
      catch (IOException e)
      {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;
    // YCbCr tiles are decoded only through JPEG, with the same origin translation as the grey
    // path.
    case 11:
      try {
        if (this.compression == 7) {
          this.jpegDecoder.setJPEGDecodeParam(this.jpegParam);
          WritableRaster decodedRaster = (WritableRaster)this.jpegDecoder.decodeAsRaster();

          int originX = tileXToX(tileX);
          int originY = tileYToY(tileY);
          if ((originX == 0) && (originY == 0))
            raster = decodedRaster;
          else
            raster = decodedRaster.createWritableTranslatedChild(originX, originY);
        }
      }
      catch (IOException e) {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;

    // Palette tiles branch on depth, then on whether indices are expanded to colour samples or
    // kept as indices.
    case 9:
      if (this.bitsPerSample[0] == '\020') {
        // 16-bit indices are decoded into a separate array, then every index becomes three
        // colormap values in the tile's short buffer.
        if (this.decodePaletteAsShorts)
        {
          short[] indices = null;
          // The tile has three bands here, so a third of the samples are pixels, each with one
          // 2-byte index.
          int pixelCount = sampleCount / 3;
          int byteLength = pixelCount * 2;
          try {
            if (this.compression == 32773) {
              this.stream.readFully(compressedData, 0, byteCount);
              byte[] decoded = new byte[byteLength];
              decodePackbits(compressedData, byteLength, decoded);
              indices = new short[pixelCount];
              interpretBytesAsShorts(decoded, indices, pixelCount);
            }
            else if (this.compression == 5) {
              this.stream.readFully(compressedData, 0, byteCount);
              byte[] decoded = new byte[byteLength];
              this.lzwDecoder.decode(compressedData, decoded, rect.height);

              indices = new short[pixelCount];
              interpretBytesAsShorts(decoded, indices, pixelCount);
            }
            else if (this.compression == 32946) {
              this.stream.readFully(compressedData, 0, byteCount);
              byte[] decoded = new byte[byteLength];
              decodeDeflate(compressedData, decoded, rect.height);
              indices = new short[pixelCount];
              interpretBytesAsShorts(decoded, indices, pixelCount);
            }
            else if (this.compression == 1) {
              indices = new short[byteCount / 2];
              readShorts(byteCount / 2, indices);
            }
            this.stream.seek(filePointer);
          }
          catch (IOException e)
          {
            throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
          }

          // dataType 1 and 2 differ only in how each colormap char is cast into the short buffer.
          if (this.dataType == 1) {
            int outIndex = 0;
            int greenOffset = this.colormap.length / 3;
            int blueOffset = greenOffset * 2;

            for (int pixel = 0; pixel < pixelCount; pixel++) {
              // Indices are read unsigned and must be below the entry count; a larger one throws
              // rather than reading another colour's entries.
              int paletteIndex = indices[pixel] & 0xFFFF;
              if (paletteIndex >= greenOffset) {
                throw new RuntimeImgException("Palette index out of range.", 705);
              }

              // Band 0 gets the entry's blue value, band 1 green, band 2 red: with 256 entries,
              // index 5 reads colormap[517], colormap[261] and colormap[5].
              int color = this.colormap[(paletteIndex + blueOffset)];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
              color = this.colormap[(paletteIndex + greenOffset)];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
              color = this.colormap[paletteIndex];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
            }
          }
          else if (this.dataType == 2) {
            int outIndex = 0;
            int greenOffset = this.colormap.length / 3;
            int blueOffset = greenOffset * 2;

            for (int pixel = 0; pixel < pixelCount; pixel++) {
              int paletteIndex = indices[pixel] & 0xFFFF;
              if (paletteIndex >= greenOffset) {
                throw new RuntimeImgException("Palette index out of range.", 705);
              }

              int color = this.colormap[(paletteIndex + blueOffset)];
              shortData[(outIndex++)] = (short)color;
              color = this.colormap[(paletteIndex + greenOffset)];
              shortData[(outIndex++)] = (short)color;
              color = this.colormap[paletteIndex];
              shortData[(outIndex++)] = (short)color;
            }
          }
        }
        else
        {
          // Indexed 16-bit data goes straight into the one-band short buffer in file byte order.
          try {
            if (this.compression == 32773) {
              this.stream.readFully(compressedData, 0, byteCount);
              int byteLength = sampleCount * 2;
              byte[] decoded = new byte[byteLength];
              decodePackbits(compressedData, byteLength, decoded);
              interpretBytesAsShorts(decoded, shortData, sampleCount);
            }
            else if (this.compression == 5) {
              this.stream.readFully(compressedData, 0, byteCount);
              byte[] decoded = new byte[sampleCount * 2];
              this.lzwDecoder.decode(compressedData, decoded, rect.height);

              interpretBytesAsShorts(decoded, shortData, sampleCount);
            }
            else if (this.compression == 32946) {
              this.stream.readFully(compressedData, 0, byteCount);
              byte[] decoded = new byte[sampleCount * 2];
              decodeDeflate(compressedData, decoded, rect.height);
              interpretBytesAsShorts(decoded, shortData, sampleCount);
            }
            else if (this.compression == 1)
            {
              readShorts(byteCount / 2, shortData);
            }
            this.stream.seek(filePointer);
          }
          catch (IOException e)
          {
            throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
          }
        }
      } else if (this.bitsPerSample[0] == '\b') {
        // 8-bit indices are decoded into a byte array, then expanded to three shorts each through
        // the colormap.
        if (this.decodePaletteAsShorts)
        {
          byte[] indices = null;
          int pixelCount = sampleCount / 3;
          try {
            if (this.compression == 32773) {
              this.stream.readFully(compressedData, 0, byteCount);
              indices = new byte[pixelCount];
              decodePackbits(compressedData, pixelCount, indices);
            } else if (this.compression == 5) {
              this.stream.readFully(compressedData, 0, byteCount);
              indices = new byte[pixelCount];
              this.lzwDecoder.decode(compressedData, indices, rect.height);

            }
            else if (this.compression == 32946) {
              this.stream.readFully(compressedData, 0, byteCount);
              indices = new byte[pixelCount];
              decodeDeflate(compressedData, indices, rect.height);
            }
            else if (this.compression == 1) {
              indices = new byte[byteCount];
              this.stream.readFully(indices, 0, byteCount);
            }
            this.stream.seek(filePointer);
          }
          catch (IOException e)
          {
            throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
          }

          int outIndex = 0;
          int greenOffset = this.colormap.length / 3;
          int blueOffset = greenOffset * 2;

          for (int pixel = 0; pixel < pixelCount; pixel++) {
            // Masking with 0xFF reads an index of 200 as 200 rather than -56.
            int paletteIndex = indices[pixel] & 0xFF;
            if (paletteIndex >= greenOffset) {
              throw new RuntimeImgException("Palette index out of range.", 705);
            }

            int color = this.colormap[(paletteIndex + blueOffset)];
            shortData[(outIndex++)] = (short)(color & 0xFFFF);
            color = this.colormap[(paletteIndex + greenOffset)];
            shortData[(outIndex++)] = (short)(color & 0xFFFF);
            color = this.colormap[paletteIndex];
            shortData[(outIndex++)] = (short)(color & 0xFFFF);
          }
        }
        else
        {
          // Indexed 8-bit data fills the byte buffer, and the IndexColorModel maps indices to
          // colours.
          try {
            if (this.compression == 32773) {
              this.stream.readFully(compressedData, 0, byteCount);
              decodePackbits(compressedData, sampleCount, byteData);
            } else if (this.compression == 5) {
              this.stream.readFully(compressedData, 0, byteCount);
              this.lzwDecoder.decode(compressedData, byteData, rect.height);
            }
            else if (this.compression == 32946) {
              this.stream.readFully(compressedData, 0, byteCount);
              decodeDeflate(compressedData, byteData, rect.height);
            }
            else if (this.compression == 1) {
              this.stream.readFully(byteData, 0, byteCount);
            }
            this.stream.seek(filePointer);
          }
          catch (IOException e) {
            throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
          }
        }
      }
      else
        if (this.bitsPerSample[0] == '\004') {
          // Odd widths end each row with a half-used byte: width 5 gives 2 + 1 = 3 bytes per row.
          int padding = rect.width % 2 == 0 ? 0 : 1;
          int packedLength = (rect.width / 2 + padding) * rect.height;

          byte[] decoded = null;
          if (this.decodePaletteAsShorts) {
            // This path reads the whole compressed tile and restores the stream before
            // decompressing from memory.
            try {
              this.stream.readFully(compressedData, 0, byteCount);
              this.stream.seek(filePointer);
            } catch (IOException e) {
              throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
            }

            if (this.compression == 32773) {
              decoded = new byte[packedLength];
              decodePackbits(compressedData, packedLength, decoded);
            } else if (this.compression == 5) {
              decoded = new byte[packedLength];
              this.lzwDecoder.decode(compressedData, decoded, rect.height);
            }
            else if (this.compression == 32946) {
              decoded = new byte[packedLength];
              decodeDeflate(compressedData, decoded, rect.height);
            }
            else if (this.compression == 1) {
              // Uncompressed data is used as-is, so nibble splitting reads the stored bytes
              // directly.
              decoded = compressedData;
            }

            int pixelCount = sampleCount / 3;
            nibbles = new byte[pixelCount];

            // Split each byte into two 4-bit palette indices
            int nibbleIndex = 0;
            int byteIndex = 0;
            for (int row = 0; row < rect.height; row++) {
              for (int column = 0; column < rect.width / 2; column++) {
                // The high nibble is the left pixel: byte 0x3A gives index 3 then index 10.
                nibbles[(nibbleIndex++)] = (byte)((decoded[byteIndex] & 0xF0) >> 4);
                nibbles[(nibbleIndex++)] = (byte)(decoded[(byteIndex++)] & 0xF);
              }

              // For an odd width only the high nibble of the row's last byte is a pixel; the low
              // nibble is skipped along with the byte.
              if (padding == 1) {
                nibbles[(nibbleIndex++)] = (byte)((decoded[byteIndex++] & 0xF0) >> 4);
              }
            }

            int greenOffset = this.colormap.length / 3;
            int blueOffset = greenOffset * 2;

            int outIndex = 0;
            for (int pixel = 0; pixel < pixelCount; pixel++) {
              // Each nibble is checked against the entry count, then expanded in the same blue,
              // green, red band order as the wider paths.
              int paletteIndex = nibbles[pixel] & 0xFF;
              if (paletteIndex >= greenOffset) {
                throw new RuntimeImgException("Palette index out of range.", 705);
              }
              int color = this.colormap[(paletteIndex + blueOffset)];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
              color = this.colormap[(paletteIndex + greenOffset)];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
              color = this.colormap[paletteIndex];
              shortData[(outIndex++)] = (short)(color & 0xFFFF);
            }
          } else {
            // Indexed 4-bit data stays packed in the raster's byte buffer for the 4-bit
            // IndexColorModel.
            try {
              if (this.compression == 32773) {
                this.stream.readFully(compressedData, 0, byteCount);
                decodePackbits(compressedData, packedLength, byteData);
              } else if (this.compression == 5) {
                this.stream.readFully(compressedData, 0, byteCount);
                this.lzwDecoder.decode(compressedData, byteData, rect.height);
              }
              else if (this.compression == 32946) {
                this.stream.readFully(compressedData, 0, byteCount);
                decodeDeflate(compressedData, byteData, rect.height);
              }
              else if (this.compression == 1) {
                this.stream.readFully(byteData, 0, byteCount);
              }
              this.stream.seek(filePointer);
            }
            catch (IOException e) {
              throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
            }
          }
        }
        else if (this.bitsPerSample[0] == '\001') {
          // 1-bit palettes keep packed indices; packed length rounds each row up to whole bytes.
          int padding = rect.width % 8 == 0 ? 0 : 1;
          int packedLength = (rect.width / 8 + padding) * rect.height;

          // Expanding a 1-bit palette to shorts is refused with a plain RuntimeException.
          if (this.decodePaletteAsShorts) {
            throw new RuntimeException("2byte palette decode not supported for 1 bit data");
          }
          try
          {
            if (this.compression == 32773) {
              this.stream.readFully(compressedData, 0, byteCount);
              decodePackbits(compressedData, packedLength, byteData);
            } else if (this.compression == 5) {
              this.stream.readFully(compressedData, 0, byteCount);
              this.lzwDecoder.decode(compressedData, byteData, rect.height);
            }
            else if (this.compression == 32946) {
              this.stream.readFully(compressedData, 0, byteCount);
              decodeDeflate(compressedData, byteData, rect.height);
            }
            else if (this.compression == 1) {
              this.stream.readFully(byteData, 0, byteCount);
            }
            this.stream.seek(filePointer);
          }
          catch (IOException e) {
            throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
          }
        } else {
          throw new RuntimeImgException("Support for TIFF Palette images with a value of BitsPerSample tag other than 1, 4 or 8 not implemented yet.", 705);
        }
      break;

    // RGB accepts uncompressed, deflate, LZW and PackBits at both depths, and JPEG only at 8 bits;
    // fax codes are rejected.
    case 4:
      try
      {
        if (this.bitsPerSample[0] == '\b') {
          if (this.compression == 1) {
            this.stream.readFully(byteData, 0, byteCount);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodeDeflate(compressedData, byteData, rect.height);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            this.lzwDecoder.decode(compressedData, byteData, rect.height);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodePackbits(compressedData, sampleCount, byteData);
          }
          else if (this.compression == 7) {
            this.jpegDecoder.setJPEGDecodeParam(this.jpegParam);
            WritableRaster decodedRaster = (WritableRaster)this.jpegDecoder.decodeAsRaster();

            int originX = tileXToX(tileX);
            int originY = tileYToY(tileY);
            if ((originX == 0) && (originY == 0))
              raster = decodedRaster;
            else {
              raster = decodedRaster.createWritableTranslatedChild(originX, originY);
            }
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }

          // JPEG tiles come straight from the decoder and have no byte buffer
          if (this.compression != 7) {
            // Swaps the first and third samples of every pixel: a stored 10,20,30 becomes 30,20,10
            // in the raster.
            for (int index = 0; index < sampleCount; index += 3) {
              byte swap = byteData[index];
              byteData[index] = byteData[(index + 2)];
              byteData[(index + 2)] = swap;
            }
          }
        }
        else if (this.bitsPerSample[0] == '\020') {
          if (this.compression == 1) {
            readShorts(byteCount / 2, shortData);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            decodeDeflate(compressedData, decoded, rect.height);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            this.lzwDecoder.decode(compressedData, decoded, rect.height);

            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            int byteLength = sampleCount * 2;
            byte[] decoded = new byte[byteLength];
            decodePackbits(compressedData, byteLength, decoded);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }

          // The same first-and-third swap for 16-bit pixels, over the clipped sample count.
          for (int index = 0; index < sampleCount; index += 3) {
            short swap = shortData[index];
            shortData[index] = shortData[(index + 2)];
            shortData[(index + 2)] = swap;
          }
        }
        this.stream.seek(filePointer);
      }
      catch (IOException e)
      {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;
    // The three four-sample RGB types share one path; they differ only in the color model chosen
    // by the constructor.
    case 5:
    case 6:
    case 7:
      try
      {
        if (this.bitsPerSample[0] == '\b') {
          if (this.compression == 1) {
            this.stream.readFully(byteData, 0, byteCount);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodeDeflate(compressedData, byteData, rect.height);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            this.lzwDecoder.decode(compressedData, byteData, rect.height);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodePackbits(compressedData, sampleCount, byteData);
          }
          else if (this.compression == 7) {
            this.jpegDecoder.setJPEGDecodeParam(this.jpegParam);
            WritableRaster decodedRaster = (WritableRaster)this.jpegDecoder.decodeAsRaster();

            int originX = tileXToX(tileX);
            int originY = tileYToY(tileY);
            if ((originX == 0) && (originY == 0))
              raster = decodedRaster;
            else {
              raster = decodedRaster.createWritableTranslatedChild(originX, originY);
            }
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }

          // JPEG tiles come straight from the decoder and have no byte buffer
          if (this.compression != 7) {
            // Reverses the four samples of each pixel: a stored 1,2,3,4 becomes 4,3,2,1.
            for (int index = 0; index < sampleCount; index += 4) {
              byte swap = byteData[index];
              byteData[index] = byteData[(index + 3)];
              byteData[(index + 3)] = swap;
              swap = byteData[(index + 1)];
              byteData[(index + 1)] = byteData[(index + 2)];
              byteData[(index + 2)] = swap;
            }
          }
        }
        else if (this.bitsPerSample[0] == '\020') {
          if (this.compression == 1) {
            readShorts(byteCount / 2, shortData);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            decodeDeflate(compressedData, decoded, rect.height);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            this.lzwDecoder.decode(compressedData, decoded, rect.height);

            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            int byteLength = sampleCount * 2;
            byte[] decoded = new byte[byteLength];
            decodePackbits(compressedData, byteLength, decoded);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }

          // The same four-sample reversal for 16-bit pixels.
          for (int index = 0; index < sampleCount; index += 4) {
            short swap = shortData[index];
            shortData[index] = shortData[(index + 3)];
            shortData[(index + 3)] = swap;
            swap = shortData[(index + 1)];
            shortData[(index + 1)] = shortData[(index + 2)];
            shortData[(index + 2)] = swap;
          }
        }
        this.stream.seek(filePointer);
      }
      catch (IOException e)
      {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;
    // Pixels with more than four samples keep their file order, since no color model interprets
    // the bands.
    case 8:
      try
      {
        if (this.bitsPerSample[0] == '\b') {
          if (this.compression == 1) {
            this.stream.readFully(byteData, 0, byteCount);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodeDeflate(compressedData, byteData, rect.height);
          } else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            this.lzwDecoder.decode(compressedData, byteData, rect.height);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            decodePackbits(compressedData, sampleCount, byteData);
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }
        } else if (this.bitsPerSample[0] == '\020') {
          if (this.compression == 1) {
            readShorts(byteCount / 2, shortData);
          } else if (this.compression == 32946) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            decodeDeflate(compressedData, decoded, rect.height);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 5) {
            this.stream.readFully(compressedData, 0, byteCount);
            byte[] decoded = new byte[sampleCount * 2];
            this.lzwDecoder.decode(compressedData, decoded, rect.height);

            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else if (this.compression == 32773) {
            this.stream.readFully(compressedData, 0, byteCount);
            int byteLength = sampleCount * 2;
            byte[] decoded = new byte[byteLength];
            decodePackbits(compressedData, byteLength, decoded);
            interpretBytesAsShorts(decoded, shortData, sampleCount);
          }
          else {
            throw new RuntimeImgException("Unsupported compression.", 705);
          }
        }
        this.stream.seek(filePointer);
      }
      catch (IOException e)
      {
        throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
      }
      break;
    }

    // Only a tile that decoded without throwing is cached, so a failed read of tile (0,0) is
    // retried on the next call.
    if ((tileX == 0) && (tileY == 0)) {
      this.tile00 = raster;
    }
    return raster;
  }

  /**
   * Builds count shorts from 2 * count bytes, so bytes must hold at least that many; the file's
   * byte order picks which byte of each pair is high.
   */
  private void interpretBytesAsShorts(byte[] bytes, short[] shorts, int count) {
    // Big-endian puts the first byte high: bytes 0x12 0x34 give 0x1234.
    if (this.isBigEndian)
      for (int index = 0; index < count; index++) {
        int offset = 2 * index;
        shorts[index] = (short)(((bytes[offset] & 0xFF) << 8) + (bytes[(offset + 1)] & 0xFF));
      }
    else
      for (int index = 0; index < count; index++) {
        // Little-endian puts the second byte high: the same bytes give 0x3412.
        int offset = 2 * index;
        int low = bytes[offset] & 0xFF;
        shorts[index] = (short)(((bytes[(offset + 1)] & 0xFF) << 8) + low);
      }
  }

  /**
   * Reads count 16-bit values from the current stream position into shorts, filling its first
   * count elements.
   */
  private void readShorts(int count, short[] shorts)
  {
    byte[] bytes = new byte[count * 2];
    try {
      // Reads exactly 2 * count bytes; a stream that ends sooner throws, which is rethrown as the
      // tile read error.
      this.stream.readFully(bytes, 0, count * 2);
    } catch (IOException e) {
      throw new RuntimeImgException("IOException occured while reading TIFF image data.", 705);
    }
    interpretBytesAsShorts(bytes, shorts, count);
  }
}
