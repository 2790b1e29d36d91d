/*
 * Decodes the first image of a GIF stream into a single-tile, one-band byte raster of color
 * indices paired with an IndexColorModel. The constructor reads the header and global color table.
 * It then walks blocks up to the first image descriptor, taking transparency from a graphics
 * control extension and any local color table. The LZW data is left unread until the first getTile
 * call. There getCode unpacks variable-width codes from length-prefixed sub-blocks, lzwDecode
 * rebuilds strings through parent-linked dictionary arrays, and outputCodeString places pixels row
 * by row or in interlace passes. These steps share decoder, bit-buffer and output state in
 * instance fields and read the stream from wherever it stands, so nothing else may read the stream
 * between construction and the first getTile.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.EOFException;
import java.io.IOException;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import oracle.ord.media.img.RuntimeImgException;

// NOTE: This class is not thread safe!
class GIFImage extends PlanarImage {
    /**
     * Every accepted file must start with these four bytes; the two bytes after them choose
     * between the GIF_87A and GIF_89A versions.
     */
    protected final char[] MAGIC_ID = {'G', 'I', 'F', '8'};
    protected final int GIF_87A = 1;
    protected final int GIF_89A = 2;
    /**
     * Block introducer bytes that parseDataStream switches on: extension, image descriptor and
     * trailer.
     */
    protected final int GIF_EXT_CODE =    0x21;
    protected final int GIF_IMG_CODE =    0x2c;
    protected final int GIF_END_CODE =    0x3b;
    /**
     * Labels that follow GIF_EXT_CODE; only the graphics control extension is parsed, and every
     * other label is skipped as a sub-block sequence.
     */
    protected final int GIF_GRFCTRL_EXT = 0xf9;
    protected final int GIF_COMMENT_EXT = 0xfe;

    protected SeekableStream input;
    protected GIFFileHeader fileHeader;
    protected GIFDecodeParam decodeParam;

    /**
     * Built by the first getTile call and returned unchanged on later calls, so the LZW data is
     * decoded at most once.
     */
    private WritableRaster theTile = null;

    // State variables relating to local image blocks
    int transparentColor = -1;
    /**
     * Frame rectangle from the image descriptor, relative to the logical screen; output drops
     * pixels that fall outside the screen.
     */
    int localLeft = 0;
    int localTop = 0;
    int localWidth = 0;
    int localHeight = 0;
    boolean isInterlaced = false;

    // LZW decoding state variables
    int initialCodeSize = 0;
    /**
     * clearCode is 2^initialCodeSize and endCode is one more; dictionary entries added during
     * decoding start right after both.
     */
    int clearCode = 0;
    int endCode = 0;
    int nextFreeCode = 0;
    int codeSize = 0;
    /**
     * Each code stores its last byte and the code of its prefix, with -1 marking a one-byte root,
     * so a string is rebuilt by following parents back to a root.
     */
    byte[] lzwByteDict = null;
    int[] lzwParentDict = null;

    // Output state variables
    int bufOffset = 0;
    int xPos = 0;
    int yPos = 0;
    int yIncr = 0;
    int pass = 0;
    byte[] pixelStack = null;
    /**
     * bitStore holds the current sub-block after any carried-over bytes, bitStoreOff and bitOffset
     * point at the next unread bit, and bitsLeft counts the unread bits.
     */
    byte[] bitStore = null;
    int bitStoreOff = 0;
    int bitOffset = 0;
    int bitsLeft = 0;

    /**
     * Entry n has the low n bits set and masks an n-bit code before it is shifted down.
     */
    int maskFromCodeSize[] = {0,
                        0x00000001,
                        0x00000003,
                        0x00000007,
                        0x0000000f,
                        0x0000001f,
                        0x0000003f,
                        0x0000007f,
                        0x000000ff,
                        0x000001ff,
                        0x000003ff,
                        0x000007ff,
                        0x00000fff};
    /**
     * Interlaced rows are written in passes starting at rows 0, 4, 2, 1 with steps 8, 8, 4, 2; for
     * 10 rows the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
     */
    int[] incrFromPass = {8, 8, 4, 2};
    int[] yposStartFromPass = {0, 4, 2, 1};
    /**
     * Largest value an n-bit code can hold; when the entry added equals this value, codes become
     * one bit wider.
     */
    int[] maxCode =  {0,
                      0x00000001,
                      0x00000003,
                      0x00000007,
                      0x0000000f,
                      0x0000001f,
                      0x0000003f,
                      0x0000007f,
                      0x000000ff,
                      0x000001ff,
                      0x000003ff,
                      0x000007ff,
                      0x00000fff};

    GIFImage(SeekableStream input,GIFDecodeParam param) {
	super();
	this.input = input;

	// create file header object
	this.fileHeader = new GIFFileHeader();
	// Advances the stream past the header and any global color table, so block parsing below
	// starts at the first block introducer.
	this.fileHeader.readFromStream(this.input);

	// create decode param object, cloning contents of
	// passed-in param if provided
	if (param != null) {
            try {
                // The caller's param is cloned; a clone failure becomes an unchecked exception
                // that carries only the message.
                this.decodeParam = (GIFDecodeParam)param.clone();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
	}
	else
	    this.decodeParam = new GIFDecodeParam();

	// set image layout
	this.width = fileHeader.globalWidth;
	this.height = fileHeader.globalHeight;
	// The tile is the whole image, so getTile accepts only tile (0,0).
	this.tileWidth = width;
	this.tileHeight = height;
	this.minX = 0;
	this.minY = 0;

	// set the color model
	this.colorModel = fileHeader.globalColorTable;
	this.sampleModel =
	    RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
							    width,height,1);

	// Returns right after the image descriptor and its code-size byte, leaving the stream at the
	// first LZW sub-block.
	parseDataStream();
    }

    private void addStringToTable(int prefixCode,byte suffix) {
	// Once all 4096 slots are used, nothing more is added and the width stays at 12 bits until a
	// clear code resets the dictionary.
	if (nextFreeCode >= lzwByteDict.length)
	    return;
	lzwByteDict[nextFreeCode] = suffix;
	lzwParentDict[nextFreeCode] = prefixCode;
	// With codeSize 9, adding entry 511 (maxCode[9]) raises codeSize to 10, so the next code is
	// read with 10 bits.
	if (maxCode[codeSize] == nextFreeCode && codeSize < 12)
	    ++codeSize;
	++nextFreeCode;
    }

    private boolean codeInTable(int code) {
	// lzwDecode treats a false result for a code equal to nextFreeCode as the string that is about
	// to be defined.
	if (code >= nextFreeCode)
	    return false;

	return true;
    }

    private int getCode() throws IOException {
	// read new code block if necessary
	if (codeSize > bitsLeft) {
	    // Each sub-block starts with its length byte; a length of 0 is the block terminator and is
	    // returned as the end code.
	    int blockLength = input.read();
	    if (blockLength == 0)
		return endCode;
	    else if (blockLength < 1)
		throw new IOException("block length returned as " +
				      blockLength);

	    int offset = 0;
	    // The byte or two still holding unread bits move to the front so the new block's bytes
	    // follow them without a gap; the 257-byte buffer holds these two carried bytes plus a
	    // 255-byte block.
	    if (bitsLeft > 0) {
		offset = 1;
		bitStore[0] = bitStore[bitStoreOff];
		if (bitOffset + bitsLeft > 8) {
		    offset = 2;
		    bitStore[1] = bitStore[bitStoreOff+1];
		}
	    }
	    try {
		input.readFully(bitStore,offset,blockLength);
	    } catch (EOFException e) {
		throw new EOFException("couldn't read image block");
	    }
	    bitStoreOff = 0;
	    bitsLeft += blockLength * 8;
	    // Recursion repeats the read when a short block still leaves fewer bits than codeSize.
	    return getCode();
	}
	else {
 	    // Codes are packed least significant bit first; with codeSize 9 and bitOffset 5, the mask
 	    // 0x3fe0 takes the top 3 bits of this byte and the low 6 bits of the next, the shift by 5
 	    // gives the 9-bit value, and bitOffset ends at 14 - 8 = 6 in the next byte.
 	    int mask = maskFromCodeSize[codeSize] << bitOffset;
	    int value = mask & bitStore[bitStoreOff] & 0xff;
	    if (bitOffset + codeSize > 8) {
		value += (bitStore[bitStoreOff+1] << 8) & mask & 0xff00;
		if (bitOffset + codeSize > 16) {
		    value += (bitStore[bitStoreOff+2] << 16) & mask & 0xff0000;
		}
	    }
	    value >>= bitOffset;
	    bitsLeft -= codeSize;
	    bitOffset += codeSize;
	    while (bitOffset > 7) {
		bitOffset -= 8;
		++bitStoreOff;
	    }
	    // A code equal to nextFreeCode is allowed for the string about to be added; any larger
	    // value cannot be decoded.
	    if (value > nextFreeCode)
		throw new RuntimeImgException("Illegal LZW code in stream", 705);
	    return value;
	}
    }

    /**
     * Always returns the whole image as a single tile.
     */
    public Raster getTile(int tileX,int tileY) {
	if (tileX != 0 || tileY != 0)
	    throw new IllegalArgumentException("Illegal tile requested from an GIFImage.");

	if (theTile != null)
	    return theTile;

	byte[] data;
	DataBufferByte dbb = new DataBufferByte(width*height);
	Point point = new Point(0,0);
	theTile = RasterFactory.createWritableRaster(sampleModel,dbb,point);
	// A new buffer starts all zero, so filling is needed only when the frame leaves part of the
	// screen uncovered and the background index is not zero.
	data = dbb.getData();

	// fill the byte array with the background color if necessary
	if ((localLeft != 0 ||
	    localTop != 0 ||
	    localWidth < width ||
	    localHeight < height) && 
	    fileHeader.backgroundColorIndex != 0)
	    for (int i=0;i<data.length;++i)
		data[i] = (byte)fileHeader.backgroundColorIndex;
	
	try {
	     lzwDecode(data);
	} catch (IOException e) {
	    // A stream that ends early during decoding is reported as a runtime image error with code
	    // 705.
	    throw new RuntimeImgException("GIF stream terminated prematurely", 705);
	}
	return theTile;
    }

    private void handleExtensionBlock() throws IOException {
        int type = input.read();
	switch (type) {
	case -1:
	    throw new IOException("couldn't read extension code");
	case GIF_GRFCTRL_EXT:
	    handleGraphicsControlExt();
	    break;
	default:
	    skipBlockSequence();
	};
    }

    private void handleGraphicsControlExt() throws IOException {

	// Six bytes: block size (must be 4), flags with the transparency bit in bit 0, two delay
	// bytes, the transparent index, and the zero terminator.
	byte[] blockData = new byte[6];
	try {
	    input.readFully(blockData);
	} catch (EOFException e) {
	    throw new EOFException("couldn't read graphics extension block");
	}
	// The transparent index is kept in transparentColor and is applied when the following image
	// descriptor builds this frame's color model.
	if (blockData[0] == 4) {
	    if ((blockData[1] & 1) == 1)
		transparentColor = blockData[4] & 0xff;
			
	    if (blockData[5] != 0)
		throw new IOException("Graphics Control Extension block " +
				      "terminated incorrectly in GIF image");
	}
	else
	    throw new IOException("Invalid Graphics Control Extension block " +
				  "in GIF image");
    }

    private void handleImageBlock() throws IOException {
	// read left and top coordinate
	localLeft = input.readUnsignedShortLE();
	localTop = input.readUnsignedShortLE();

	// read image width and height
	localWidth = input.readUnsignedShortLE();
	localHeight = input.readUnsignedShortLE();

	// read packed fields byte
	int packedFields = input.readUnsignedByte();
	if (packedFields == -1)
	    throw new IOException("eof while reading local image header");
            
	// Bit 6 marks interlacing, bit 7 a local color table, and the low three bits n give a table of
	// 2^(n+1) entries.
	isInterlaced = ((packedFields >> 6) & 1) == 1 ? true : false;
	if (isInterlaced)
            setProperty("interlace_method", "Interlaced");

	boolean localCTExists = ((packedFields >> 7) & 1) == 1
            ? true : false;

	// if necessary, read local color table data
	if (localCTExists) {
	    // Flags with low bits 7 give 1 << 8 = 256 entries, read as 768 bytes of red, green, blue
	    // triples.
	    int ctableSize = 1 << ((packedFields & 7) + 1);
	    byte reds[] = new byte[ctableSize];
	    byte greens[] = new byte[ctableSize];
	    byte blues[] = new byte[ctableSize];
	    byte tmpData[] = new byte[ctableSize * 3];
	    try {
		input.readFully(tmpData);
	    } catch (EOFException e) {
		throw new EOFException("eof while reading local color table");
	    }

	    for (int i=0;i<ctableSize;++i) {
		reds[i] = tmpData[i * 3];
		greens[i] = tmpData[(i * 3) + 1];
		blues[i] = tmpData[(i * 3) + 2];
	    }

	    // create an IndexColorModel for this color table
	    if (transparentColor == -1) {
		// The local table replaces the global one, with the pending transparent index applied when
		// one was set.
		this.colorModel = new IndexColorModel((packedFields & 7) + 1,
						      ctableSize,
						      reds,greens,blues);
	    }
	    else {
		this.colorModel = new IndexColorModel((packedFields & 7) + 1,
						      ctableSize,
						      reds,greens,blues,
						      transparentColor);
	    }
	}
	// use global color table data, and possibly set a transparent color
	else if (transparentColor != -1) {
	    // The global table's components are copied into a new model so the transparent index
	    // applies without changing the header's own table.
	    IndexColorModel oldColorModel =
		fileHeader.globalColorTable;
	    byte reds[] = new byte[fileHeader.globalCTSize];
	    byte greens[] = new byte[fileHeader.globalCTSize];
	    byte blues[] = new byte[fileHeader.globalCTSize];
	    oldColorModel.getReds(reds);
	    oldColorModel.getGreens(greens);
	    oldColorModel.getBlues(blues);

	    // create new IndexColorModel using global color
	    // table data and new transparent color value
	    this.colorModel = new IndexColorModel(fileHeader.bitsPerPixel,
						  reds.length,
						  reds,greens,blues,
						  transparentColor);
	}
	else {
	    this.colorModel = fileHeader.globalColorTable;
	}

        // set initialCodeSize
        initialCodeSize = input.read();
        if (initialCodeSize == -1)
            throw new IOException("eof while reading root code size");
        // The initial size must be below 12, so codeSize (initial + 1) stays within the 13-entry
        // mask tables and the first code width is at most 12 bits.
        if (initialCodeSize >= maxCode.length - 1)
            throw new RuntimeImgException("Illegal LZW code size in stream", 705);
    }

    /**
     * The initial size must be below 12, so codeSize (initial + 1) stays within the 13-entry mask
     * tables and the first code width is at most 12 bits.
     */
    private void initBitStore() {
	// allocate an extra byte to accommodate any code that crosses block
	// boundary
	bitStore = new byte[257];
	bitStoreOff = 0;
	bitOffset = 0;
	bitsLeft = 0;
   }

    /**
     * Codes 0 to clearCode - 1 become one-byte roots that map to themselves.
     */
    private void initLZWDecoder() {
	clearCode = 1 << initialCodeSize;
	endCode = clearCode + 1;
	lzwByteDict = new byte[4096];
	lzwParentDict = new int[4096];
	for (int i=0;i<clearCode;++i) {
	    lzwByteDict[i] = (byte)i;
	    lzwParentDict[i] = -1;
   	}
	initLZWDictionary();
    }

    /**
     * Throws away the added entries by moving the free pointer back to just after the end code and
     * restoring the starting width.
     */
    private void initLZWDictionary() {
	nextFreeCode = clearCode + 2;
	codeSize = initialCodeSize + 1;
    }

    private void initOutputStream() {
	// Index of the frame's top-left pixel in the screen-sized buffer; rows are then stepped by the
	// screen width, not the frame width.
	bufOffset = (localTop * width) + localLeft;
	xPos = 0;
	pass = 0;
	if (isInterlaced) {
	    yIncr = incrFromPass[pass];
	    yPos = yposStartFromPass[pass];
	}
	else {
	    yIncr = 1;
	    yPos = 0;
	}
	pixelStack = new byte[4096];
    }

    private void lzwDecode(byte[] data) throws IOException {
	initLZWDecoder();
	initBitStore();
	initOutputStream();

	int prevCode = 0;
	int code = 0;

	while ((code = getCode()) != endCode) {
	    if (clearCode == code) {
		initLZWDictionary();
		// Repeated clear codes are skipped; the first real code after a clear is only output,
		// since there is no previous string to extend.
		while (clearCode == code)
		    code = getCode();
		if (endCode == code)
		    return;
		outputCodeString(data,code);
	    }
	    else if (codeInTable(code)) {
		outputCodeString(data,code);
		// The new entry is the previous string followed by the first byte of the current one.
		addStringToTable(prevCode,rootByte(code));
	    }
	    else {
		// code was not in table
		addStringToTable(prevCode,rootByte(prevCode));
		outputCodeString(data,nextFreeCode - 1);
	    }
	    prevCode = code;
	}
    }

    private void outputCodeString(byte[] data,int code) {
	// Once the pass counter passes the last of the four passes, further pixels are dropped.
	if (pass >= incrFromPass.length)
	    return;

	int stackSize = 0;
	// Following parents yields the bytes last to first, so the stack is then read backwards.
	while (code >= 0) {
	    pixelStack[stackSize++] = lzwByteDict[code];
	    code = lzwParentDict[code];
	}
	for (int i=stackSize-1;i>=0;--i) {
	    // Pixels outside the logical screen are skipped, but the position still advances.
	    if (localLeft + xPos < width && localTop + yPos < height)
		data[bufOffset + (yPos * width) + xPos] = pixelStack[i];
	    ++xPos;
	    if (xPos >= localWidth) {
		xPos = 0;
		yPos += yIncr;
		// When the rows of the current pass run out, output moves to the first row and step of the
		// next pass.
		if (yPos >= localHeight) {
		    ++pass;
		    if (pass >= incrFromPass.length)
			return;
		    yIncr = incrFromPass[pass];
		    yPos = yposStartFromPass[pass];
		}
	    }
	}
    }

    private void parseDataStream() {
	try {
	    int blockCode = 0;

	    while (true) {
		// The check comes first so that handleImageBlock finishes the descriptor before the loop
		// stops.
		if (blockCode == GIF_IMG_CODE)
		    break;

		blockCode = input.read();
		switch (blockCode) {
		case -1:
		    throw new IOException("couldn't read block code");
		case GIF_END_CODE:
		    // A trailer found before any image descriptor means there is no image to decode.
		    throw new IOException("found GIF file term code");

		case GIF_IMG_CODE:
		    handleImageBlock();
		    break;

		case GIF_EXT_CODE:
		    handleExtensionBlock();
		    break;

		default:
		    throw new RuntimeException("Unsupported GIF block code found");
		}
	    }
	} catch (IOException e) {
	    throw new RuntimeImgException("GIF stream terminated prematurely", 705);
	}
    }

    private byte rootByte(int code) {
	// Walks parents to the root, whose byte is the first byte of the code's string.
	while (lzwParentDict[code] >= 0) {
	    code = lzwParentDict[code];
	}
	return lzwByteDict[code];
    }

    private void skipBlockSequence() throws IOException {
	// Each sub-block is a length byte followed by that many bytes, and a zero length ends the
	// sequence.
	int count = input.read();
	while (count > 0) {
	    input.skip(count);
	    count = input.read();
	}
	if (count == -1)
	    throw new IOException("eof while skipping block");
    }

    protected class GIFFileHeader {
	int version = 0;
	int globalWidth = 0;
	int globalHeight = 0;
	boolean globalCTExists = false;
	int globalCTSize = 0;
	boolean globalCTSorted = false;
	int bitsPerPixel = 0;
	int backgroundColorIndex = 0;
	int aspectRatioNumerator = 0;
	IndexColorModel globalColorTable = null;

	protected void readFromStream(SeekableStream stream) {
	    try {
		for (int i=0;i<MAGIC_ID.length;++i) {
		    if (stream.read() != MAGIC_ID[i]) {
                throw new RuntimeImgException(
                    "Invalid magic value for GIF image", 705);
            }
		}

		char magic0 = (char)stream.read();
		char magic1 = (char)stream.read();
		if (magic0 == '7' && magic1 == 'a')
		    version = GIF_87A;
		else if (magic0 == '9' && magic1 == 'a')
		    version = GIF_89A;
		else {
            throw new RuntimeImgException(
			"Unsupported GIF version", 705);
            }

		// Logical screen size as little-endian unsigned 16-bit values; both must be at least 1.
		globalWidth = stream.readUnsignedShortLE();
		globalHeight = stream.readUnsignedShortLE();
		// if the width or height <= 0 throw an exception
		if (globalWidth < 1 || globalHeight < 1)
		    throw new RuntimeImgException("GIF Image has invalid dimensions",
						  705);

		// Bit 7 marks a global table, bit 3 a sorted table, and the low three bits n give 2^(n+1)
		// entries.
		int packedFields = stream.readUnsignedByte();
		globalCTExists = ((packedFields >> 7) & 1) == 1 ? true : false;
		if (globalCTExists) {
		    globalCTSize = 1 << ((packedFields & 7) + 1);
		    if (((packedFields >> 3) & 1) == 1)
			globalCTSorted = true;
		}
		// Computed even without a global table, since it sizes the fallback table below.
		bitsPerPixel = (packedFields & 7) + 1;
		backgroundColorIndex = stream.readUnsignedByte();
		aspectRatioNumerator = stream.readUnsignedByte();

		// read global color table data if there is any, or create one
		if (globalCTExists) {
		    byte[] reds = new byte[globalCTSize];
		    byte[] greens = new byte[globalCTSize];
		    byte[] blues = new byte[globalCTSize];
		    byte[] tmpData = new byte[globalCTSize * 3];

		    stream.readFully(tmpData);
		    for (int i=0;i<globalCTSize;++i) {
			reds[i] = tmpData[i * 3];
			greens[i] = tmpData[(i * 3) + 1];
			blues[i] = tmpData[(i * 3) + 2];
		    }

		    // initialize IndexColorModel
		    globalColorTable =
			new IndexColorModel(bitsPerPixel,
					    globalCTSize,reds,greens,blues);
		}
		else {
		    // create a black and white color table
		    int totalColors = 1 << bitsPerPixel;
		    // Fallback table of 2^bitsPerPixel entries: index 0 is black and all others are white.
		    byte[] reds = new byte[totalColors];
		    byte[] greens = new byte[totalColors];
		    byte[] blues = new byte[totalColors];
		    // set first color to black
		    reds[0] = greens[0] = blues[0] = (byte)0;
		    // set remaining colors to white
		    for (int i=1;i<totalColors;++i)
			reds[i] = greens[i] = blues[i] = (byte)0xff;
		    globalColorTable =
			new IndexColorModel(bitsPerPixel,totalColors,
					    reds,greens,blues);
		}
	    } catch (Exception e) {
            // Any failure while reading the header becomes an unchecked exception that keeps only
            // the message.
            throw new RuntimeException(e.getMessage());
        }
	}
    }
}
