package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.CvtOps;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;

/**
 * Writes a single-frame GIF87a stream: header, global color table, image descriptor, LZW-coded
 * raster, then the trailer byte. Only one-band or indexed data is encoded; multi-band input is
 * dithered first.
 */
public class GIFImageEncoder extends ImageEncoderImpl {

	private static DebugPrinter debugPrinter = new DebugPrinter(false);

	/**
	 * Six signature bytes; writeHeader emits each char as one byte.
	 */
	private final char[] MAGIC_ID = {
		'G', 'I', 'F', '8', '7', 'a'
	};
	/**
	 * 44 and 59 are the ASCII codes of ',' (image separator) and ';' (trailer).
	 */
	private final int GIF_IMG_CODE = 44;
	private final int GIF_END_CODE = 59;

	/** Width of output image in pixels. */
	private int width = 0;
	/** Height of output image in pixels. */
	private int height = 0;
	/** Initial code size, in bits. */
	private int initialCodeSize = 0;
	/** Clear code. Also is the start of the code table and the code from which next code scan begins. */
	private int clearCode = 0;
	/** End code. */
	private int endCode = 0;
	/** Current code size, in bits. */
	private int codeSize = 0;
	/** The number of codes in the code table. */
	private int numCodes = 0;

	/**
	 * Parallel tables indexed by code: the last pixel byte of the string and the code of its
	 * prefix.
	 */
	private byte[] lzwByteDict = null;
	private int[]  lzwParentDict = null;
	/**
	 * Open-addressed table mapping hash slots to codes; HASH_FREE marks an empty slot.
	 */
	private int[]  lzwHash = null;

	private final int NO_PIXEL = -1;
	private final int HASH_FREE = 65535;
	private final int HASH_ROOT = 65535;
	/**
	 * HASH_SIZE exceeds the 4096 possible codes, so probing always finds a free slot before the
	 * table fills.
	 */
	private final int HASH_SIZE = 9973;
	private final int HASH_STEP = 2039;
	private final int MAX_BITS = 12;
	/**
	 * 4096 codes is the 12-bit ceiling GIF allows.
	 */
	private final int MAX_STR = 1 << MAX_BITS;

	/**
	 * Holds up to 257 bytes: one 255-byte data sub-block plus up to two bytes of spill from the
	 * last code.
	 */
	private byte[] bitStore = null;
	private int bitStoreOff = 0;
	private int bitOffset = 0;

	private int pixrX = 0;
	private int pixrY = 0;
	private int pixrMinX = 0;
	private int pixrMinY = 0;
	private Raster pixrSrc = null;

	private GIFEncodeParam gifParam = null;
	/**
	 * A code equal to maxCode[codeSize] no longer fits in codeSize bits, e.g. code 512 needs 10
	 * bits when codeSize is 9. The 12-bit entry is 4095 so the table is cleared before 4096 is
	 * needed.
	 */
	private final int[] maxCode = {0, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4095};
	/**
	 * Low-bit masks that keep the bits already written in a partly filled byte.
	 */
	private final int[] bitOffsetMask = {0, 1, 3, 7, 15, 31, 63, 127};

  /**
   * Constructor.
   */
	public GIFImageEncoder(OutputStream output, ImageEncodeParam param) {
		super(output, param);

		// The clone keeps later caller changes to the param from affecting this encoder. Any param
		// that is not a GIFEncodeParam fails the cast and is rethrown unchecked.
		super.output = output;
		if (param == null) {
			// Create default encode params...
			this.gifParam = new GIFEncodeParam();
		} else {
			try {
				this.gifParam = (GIFEncodeParam) ((GIFEncodeParam) param).clone();
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}
	} // GIFImageEncoder

  /**
   * Adds a code to the LZW dictionary.
   */
	private int addCode(byte pixVal, int prefix) {
		int hashVal;

		// A full dictionary returns 65535 and adds nothing, which never equals a maxCode entry.
		if (this.numCodes >= this.MAX_STR) {
			return(65535);
		}
		
		// Set hash code for pixel value...
		for (hashVal = this.hash(pixVal, prefix); this.lzwHash[hashVal] != this.HASH_FREE; hashVal = (hashVal + this.HASH_STEP) % this.HASH_SIZE);
		this.lzwHash[hashVal] = this.numCodes;
		this.lzwByteDict[this.numCodes] = pixVal;
		this.lzwParentDict[this.numCodes] = prefix;

		return(this.numCodes++);
	} // addCode

  /**
   * Checks to see if color table quanitzation is needed before encoding.
   */
	private RenderedImage ditherIfNeeded(RenderedImage imgSrc) {
		RenderedImage rId = null;
		
		SampleModel sm = imgSrc.getSampleModel();

		if (imgSrc.getSampleModel().getNumBands() > 1) {
			// Quantize 24-bit colormap...
			rId = CvtOps.ditherToRGB(imgSrc, 8);
		} else {
			rId = imgSrc;
		}

		return(rId);
	} // ditherIfNeeded

  /**
   * Encodes a RenderedImage as a GIF.
   */
	public void encode(RenderedImage imgSrc) throws IOException {
		RenderedImage rId = null;
		int i;

		rId = this.ditherIfNeeded(imgSrc);

		// Set image width and height...
		this.width = rId.getWidth();
		this.height = rId.getHeight();

		SampleModel sm = rId.getSampleModel();
		ColorModel cm = rId.getColorModel();

		// Unique colors in image...
		byte r[] = null;
		byte g[] = null;
		byte b[] = null;
		int ubpp = 0;
		int numColors = 0;

		if (cm instanceof IndexColorModel) {
			// Paletted Image...
			IndexColorModel icm = (IndexColorModel) cm;
			numColors = icm.getMapSize();

			// Find bits/pixel needed to represent color table...
			for (; numColors > (1 << ubpp); ubpp++);
			numColors = (int) Math.pow(2.0, ubpp);
			if (numColors > 256) {
				throw new RuntimeImgException("Palette too large for GIF encoding", 720);
			}

			// Get the colormap...
			r = new byte[numColors];
			g = new byte[numColors];
			b = new byte[numColors];
			icm.getReds(r);
			icm.getGreens(g);
			icm.getBlues(b);

		} else if (sm.getNumBands() == 1) {
			// Greyscale Image...
			ubpp  = sm.getSampleSize()[0];
			numColors = (int) Math.pow(2.0, ubpp);
			if (numColors > 256) {
				throw new RuntimeImgException("Palette too large for GIF encoding", 720);
			}

			// Create grey colormap...
			r = new byte[numColors];
			g = new byte[numColors];
			b = new byte[numColors];

			for (i=0; i<numColors; i++) {
				r[i] = g[i] = b[i] = (byte) (i * 255 / (numColors - 1));
			}

		} else {
			// Can't encode this crap...
			throw new RuntimeImgException("Non-encodable rendered image", 720);
		}

		// Write the header to the file...
		this.writeHeader(ubpp);

		// Write the color table to file...
		this.writeColorTable(r,g,b);

		// Write image header to file...
		this.writeLocalHeader();

		// Set "initialCodeSize" for GIF LZW encoding...
		if (ubpp < 2) {
			this.initialCodeSize = 2;
		} else {
			this.initialCodeSize = ubpp;
		}

		// Encode and write the image data...
		this.encodeRaster(rId);

		// Write end code (";") char to file...
		super.output.write(this.GIF_END_CODE);
	} // encode

  /**
   * Encodes raster data.
   */
	private void encodeRaster(RenderedImage rId) throws IOException {
		// 65535 means "no current string"; the first pixel's search misses, and its writeCode call
		// writes 65535 masked to codeSize bits.
		int prevCode = 65535;
		int prefixCode = 0;
		int pVal;
		int gifOff;

		// Initialize the LZW encoder...
		this.initLZWEncoder();

		// Write the initial code size to the image data stream...
		super.output.write(this.initialCodeSize);

		// Initialize bitstreamer...
		this.initBitStreamer();

		// Initialize pixel reader...
		this.initPixelReader(rId);

		// Write the clear code to bit stream..
		this.writeCode(this.clearCode);

		while ((pVal=this.getNextPixelVal()) != NO_PIXEL) {
			gifOff = this.searchDictionary((byte) pVal, prevCode);
			if (gifOff != this.HASH_FREE) {
				prevCode = gifOff;
				continue;
			} else {
				// Write previous code to bit stream...
				this.writeCode(prevCode);

				// Add previous code and current pixel val to LZW dictionary...
				if (this.addCode((byte) pVal, prevCode) == this.maxCode[this.codeSize]) {
					// Check the bit limit...
					if (this.codeSize == this.MAX_BITS) {
						// Write clear code...
						this.writeCode(clearCode);

						// Clear LZW dictionary...
						this.initLZWDictionary();

					} else {
						this.codeSize++;
					}
				}

				// The current pixel starts the next string; its code equals its value because the
				// root codes were added first.
				prevCode = pVal;
			}
		}

		// Check for a dangling code...
		if (prevCode != 65535) {
			this.writeCode(prevCode);
		}

		// Write the end code...
		this.writeCode(endCode);

		// Flush the bit streamer...
		this.flushBitStreamer();
	} // encodeRaster

  /**
   * Flushes the bit streamer.
   */
	private void flushBitStreamer() throws IOException {
		// Set byte count..
		if (this.bitOffset != 0) {
			this.bitStoreOff++;
		}

		// Flush out last datablock of data...
		if (this.bitStoreOff != 0) {
			super.output.write(bitStoreOff);
			super.output.write(bitStore, 0, bitStoreOff);
		}

		// Write data block terminator...
		super.output.write(0);

		debugPrinter.print("");
	} // flushBitStreamer

  /**
   * Gets the next available pixel value in the stream.
   */
	private int getNextPixelVal() {
		// Check for done condition...
		if (++this.pixrX >= (this.pixrMinX + this.width)) {
			this.pixrX = this.pixrMinX;
			this.pixrY++;
			if (this.pixrY >= (this.pixrMinY + this.height)) {
				return(this.NO_PIXEL);
			}
		}

		return(this.pixrSrc.getSample(this.pixrX, this.pixrY, 0));
	} // getNextPixelVal

  /**
   * Returns an LZW hash value.
   */
	private int hash(byte pixval, int prefix) {
		// Hash is taken mod HASH_SIZE, so it is always a valid slot index.
		return(((pixval << 8 ^ prefix) & 0xffff) % this.HASH_SIZE);
	} // hash

  /**
   * Initializes the bit streamer.
   */
	private void initBitStreamer() {
		this.bitStore = new byte[257];
		this.bitStoreOff = 0;
		this.bitOffset = 0;
	} // initBitStreamer

  /**
   * Initializes the LZW dictionary.
   */
	private void initLZWDictionary() {
		// Reset number of codes...
		this.numCodes = 0;
		
		// Reset code size...
		this.codeSize = this.initialCodeSize + 1;

		// Fill hash table with clear codes...
		for (int i=0; i<this.lzwHash.length; i++) {
			this.lzwHash[i] = this.HASH_ROOT;
		}

		// Add codes for each pixel "value"...
		for (int i=0; i<=this.endCode; i++) {
			// Adding clear and end codes as entries reserves those code numbers.
			this.addCode((byte) i, this.HASH_ROOT);
		}
	} // initLZWDictionary

  /**
   * Initializes the LZW data dictionaries.
   */
	private void initLZWEncoder() {
		// Set "clearCode"...
		this.clearCode = 1 << this.initialCodeSize;

		// Set "endCode"...
		this.endCode = this.clearCode+1;

		if (debugPrinter.isLocalDebug()) {
			debugPrinter.print("Initial code size: " + this.initialCodeSize);
			debugPrinter.print("clear code: " + this.clearCode);
			debugPrinter.print("end code: " + this.endCode);
		}

		// Allocate memory for lzw data...
		this.lzwByteDict = new byte[this.MAX_STR];
		this.lzwParentDict = new int[this.MAX_STR];
		this.lzwHash = new int[this.HASH_SIZE];

		// Initialize the dictionary...
		this.initLZWDictionary();
	} // initLZWEncoder

  /**
   * Initializes the pixel reader.
   */
	private void initPixelReader(RenderedImage rId) {
		this.pixrMinX = rId.getMinX();
		this.pixrMinY = rId.getMinY();
		// Starts past the row end so the first read wraps into the first row.
		this.pixrX = this.pixrMinX + this.width;
		this.pixrY = this.pixrMinY-1;
		// Copies the whole image bounds into one Raster so pixels are read by absolute
		// coordinates.
		this.pixrSrc = rId.getData(new Rectangle(pixrMinX, pixrMinY, this.width, this.height));
	} // initPixelReader

  /**
   * Searches the LZW dictionary.
   */
	private int searchDictionary(byte pixval, int prefix) {
		int hash = this.hash(pixval, prefix);
		int rtnVal = this.NO_PIXEL;

		// Walk table...
		for(; (rtnVal = this.lzwHash[hash]) != this.HASH_FREE; hash = (hash + this.HASH_STEP) % this.HASH_SIZE) {
			if (this.lzwParentDict[rtnVal] == prefix && this.lzwByteDict[rtnVal] == pixval) {
				return(rtnVal);
			}
		}

		return(this.HASH_FREE);
	} // searchDictionary

  /**
   * Writes out a single code to the output stream.
   */
	private void writeCode(int code) throws IOException {
		int outbits;

		debugPrinter.print("#" + code + " ");

		// Codes are packed least-significant bit first, ORed onto the bits already in the current
		// byte.
		outbits = (code << this.bitOffset) | ((int) this.bitStore[this.bitStoreOff] & this.bitOffsetMask[this.bitOffset]);
		int bitcount = this.codeSize + this.bitOffset;

		// The bitStoreOff advance leaves it on the partly filled byte; bitOffset keeps its filled
		// bit count.
		this.bitOffset = bitcount % 8;

		while (bitcount > 0) {
			this.bitStore[this.bitStoreOff] = (byte) (0xff & outbits);
			outbits >>= 8;
			bitcount -= 8;
			if (bitcount >= 0) {
				this.bitStoreOff++;
			}
		}

		// Once 255 bytes are full they go out as one sub-block, and any spill bytes move to the
		// front.
		if (this.bitStoreOff > 254) {
			// Write out the current data block...
			super.output.write(0xff);
			super.output.write(this.bitStore, 0, 255);

			this.bitStoreOff -= 255;
			bitcount = this.bitStoreOff*8 + this.bitOffset;
			if (bitcount > 0) {
				this.bitStore[0] = this.bitStore[255];
			}
			if (bitcount > 8) {
				this.bitStore[1] = this.bitStore[256];
			}
		}
	} // writeCode

  /**
   * Writes the color table to the output stream.
   */
	private void writeColorTable(byte[] red, byte[] grn, byte[] blu) throws IOException {
		// Write the color table...
		for (int i=0; i<red.length; i++) {
			super.output.write(red[i]);
			super.output.write(grn[i]);
			super.output.write(blu[i]);
		}
	} // writeColorTable

  /**
   * Writes the GIF header to the stream.
   */
	private void writeHeader(int ubpp) throws IOException {
		for (int i=0; i<this.MAGIC_ID.length; i++) {
			super.output.write((byte) this.MAGIC_ID[i]);
		}

		// Write image width/height...
		this.writeUB2(this.width);
		this.writeUB2(this.height);

		// Write out the color table information...
		super.output.write((0x80 | (ubpp-1 << 4) | ubpp-1));

		// Write background color...
		super.output.write(0x00);
		
		// Write image aspect ratio...
		super.output.write(0x00);
	} // writeHeader

  /**
   * Writes the GIF image local header data to the stream.
   */
	private void writeLocalHeader() throws IOException {
		// Write GIF image code...
		super.output.write(this.GIF_IMG_CODE);

		// Write image left/top corner position...
		this.writeUB2(0);
		this.writeUB2(0);

		// Write image width/height...
		this.writeUB2(this.width);
		this.writeUB2(this.height);

		// Write image color table info...
		super.output.write(0x00);
	} // writeLocalHeader

  /**
   * Writes a 2 byte UNSIGNED value to the stream.
   */
	private void writeUB2(int val) throws IOException {
		// Little-endian, low byte first, as GIF requires; values above 65535 lose their high bits.
		super.output.write(val & 0xff);
		super.output.write((val & 0xff00) >> 8);
	} // writeUB2
} // GIFImageEncoder
