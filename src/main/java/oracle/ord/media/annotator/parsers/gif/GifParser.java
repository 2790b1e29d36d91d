package oracle.ord.media.annotator.parsers.gif;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

/**
 * Reads a GIF stream block by block for its header, comment and image count, skipping pixel data,
 * colour tables and the other extensions, and then writes the results to the annotation.
 */
public class GifParser extends Parser {

  private static final int    ms_iGifEOImage 		= -2;
  private static final int    ms_iGifEOF 			= -1;
  private static final byte   ms_yGifIden0 			= (byte) 0x47;
  private static final byte   ms_yGifIden1 			= (byte) 0x49;
  private static final byte   ms_yGifIden2 			= (byte) 0x46;
  private static final byte   ms_yGifImage 			= (byte) 0x2C;
  private static final byte   ms_yGifExt 			= (byte) 0x21;
  private static final byte   ms_yGifCom 			= (byte) 0xFE;
  private static final byte   ms_yGifControl 		= (byte) 0xF9;
  private static final byte   ms_yGifText 			= (byte) 0x01;
  private static final byte   ms_yGifApp 			= (byte) 0xFF;
  private static final byte   ms_yGifTrailer 		= (byte) 0x3B;
  /**
   * Only the first three bytes are used, for the signature check.
   */
  private        byte[]       m_yaImageHeader       = new byte[10];
  /**
   * Working buffer, so 1000 bytes is enough for any 255-byte sub-block. Index 0 holds the block
   * introducer and index 1 holds the extension label.
   */
  private        byte[]       m_yaDataTmpBuff      = new byte[1000];
  private		 String		  m_szImageComment;			 // gif image comment 
  private		 String		  m_szImageFormat;			 // gif image format e.g. "Graphics Interchange Format, Version: 89a" 
  private		 String		  m_szImageVersion;			 // gif image version. e.g. "GIF89a"
 
  private		 String		  m_szImageCompressor;		 // gif image encoding name. e.g. LZW
  private		 String		  m_szImageCompressorFullName;// e.g. Lempel-Ziv-Welch
  private		 String		  m_szImageColorSpace;		 // gif image color space. e.g. RGB
  private        int          m_iImageBitsPerPixel;      // Gif image bits per pixel
  private        long         m_lImageHeight;            // Gif image height
  private        long         m_lImageWidth;             // Gif image width
  private        int          m_iProgress;               // Recording current parsing position
  private        int          m_iImageNumber;            // Gif image number
	
/**
	 * Makes sure that we read the number of bytes we want to read, as otherwise half-way
	 * through reading bytes an IOException is thrown and we don't know where in the file we were.
	 * Note the returnedValue will always be equal to the iSize argument
	 */
	private int assertedReadBytes(byte aArray[], int iStart, int iSize) throws ParserException {
		
		
		// Loops because read may return fewer bytes than asked. A negative count means end of
		// stream, which is raised as an error, so a normal return always equals iSize.
		try {
			// We keep track of the bytes read so far via the iTotalBytesRead counter ...
			int         iTotalBytesRead  = 0;
			// ... and we also record the number of loops
			int         nloops = 0;
			
			// We make sure iSize is not negative
			if (iSize<0)
				throw new ParserException("In assertedReadBytes: faultly intended to skip negative number of bytes.");			
			
			// We keep reading from the stream while we haven't finished reading all the required bytes
			while (iTotalBytesRead < iSize)
			{
				// We read the remaining bytes into the array, right after the bytes read so far
				int iBytesRead = m_madisResource.read(aArray, iStart + iTotalBytesRead, iSize - iTotalBytesRead);
					
				// If we have reached the end of stream then the file ended too early
				if (iBytesRead < 0)
					throw new ParserException("Encounter the enf of file beyond expectation in assertedReadBytes. ");
			
			
				iTotalBytesRead  += iBytesRead;
				nloops ++;

			}
		
			return iTotalBytesRead;
		
		} catch (IOException e) {
		  throw new ParserException("IOException raised while reading an array of bytes.", e);
		}
	}	
	
	
	/**
	 * Makes sure that we read or skip the number of bytes we want to read or skip, as otherwise half-way
	 * the number of bytes returned will be different and we won't know where we are in the file
	 */	
	private int assertedSkipBytes(int iNumBytes) throws ParserException{
		
		
		try {
		// We keep track of the number of loops we did and the total number of bytes skipped
		int  nloops           = 0;
		// skipBytes may skip fewer bytes than requested, so the loop keeps going until the full
		// count is reached.
		int  iTotalBytesRead  = 0;
	
		// We check the number of bytes we're trying to skip
		if (iNumBytes<0)
			throw new ParserException("In assertedSkipBytes: faultly intended to skip negative number of bytes.");
	
		while(iTotalBytesRead < iNumBytes)
		{
			// We attempt to skip the remaining bytes
			int iSkipped = m_madisResource.skipBytes(iNumBytes-iTotalBytesRead);
			if (iSkipped <= 0)
				throw new EOFException();
			iTotalBytesRead += iSkipped;
			
			
			// And we keep track of the number of loops
			nloops++;
		
		}

		return iTotalBytesRead;
		} catch (EOFException e) {
			throw new ParserException("Encounter the enf of file beyond expectation in assertedSkipBytes. ", e);
		} catch (IOException e) {
		  throw new ParserException("IOException raised while reading an array of bytes.", e);
		}
	}
	
	/**
	 * Extracts one frame as a sample.
	 */
	public void extractSamples() throws ParserException {
		m_sStatus.Report ((short) 0, "ImageParser will give thumbnails shortly.");
        m_annTaskMan.done();
		return;
	}

	/**
	 * Read data stream in Gif format starting at the current position in the stream
	 * 
	 * @return the whole string of data stream
	 */
	private String getDataStream() throws ParserException {
	    
	    StringBuffer szSubBlock=new StringBuffer();
	    int nBlockSize;
	    
	    try {
	      // Now we enter the data-sub-blocks. We are done with this part when we come across a block size of 0x00.
	      // Rather than looping infinitely we break out of the loop when the blocksize is 0x00.
	      while (true)
	      {
	    	// readUnsignedByte returns 0..255, so the size check below can never trigger.
	    	nBlockSize = m_madisResource.readUnsignedByte();
	    	// the size of the sub-block exceeds the maximum that defined by extension 
	    	if (nBlockSize>0xFF)
	    		throw new ParserException(" Error: a sub-block's size cannot exceed 255.");
	    	if (nBlockSize==0x00)
	    		break;
	    	// Each sub-block is at most 255 bytes, so it fits in the 1000-byte buffer.
	    	assertedReadBytes(m_yaDataTmpBuff, 0, nBlockSize);
	    	szSubBlock.append(m_madisResource.createStringWithStreamEncoding(m_yaDataTmpBuff, 0, nBlockSize));      
	      }					
	   	return szSubBlock.toString();
	    }
	    catch (IOException e) {
	    	throw new ParserException("IOException raised while getting data stream.", e);
	    }
	}
	
	/**
	 * Read comments in Gif image file starting from the current position in the stream
	 * and append them to the image comment
	 */
	private void gifGetComment() throws ParserException {
	    
		  // Null means no comment has been seen yet. Later comment extensions are joined onto the
		  // first with no separator.
		  if(m_szImageComment == null)	
			   m_szImageComment=""; 
		  // Append all comments
	      m_szImageComment = m_szImageComment+getDataStream();
		
		return;
	}
	
	/**
	 * Parse global header block in GIF file
	 */
	 private void gifGlobalHandling() throws ParserException {
		 int iSizeOfGlobColorTable;
		 int iColorTableFlag;
		 
		 try {
		 // read Gif Width and Height from the logical screen descriptor
		 m_lImageWidth = m_madisResource.readUnsignedShort();    
		 // Width and height are little-endian because parse() sets that mode before this runs.
		 m_lImageHeight = m_madisResource.readUnsignedShort();
		 int iFlagByte  = m_madisResource.readUnsignedByte();
		 // Low three bits hold N, and the table has 2^(N+1) entries of 3 bytes each. For example,
		 // N=7 gives 256 entries, which is 768 bytes.
		 m_iImageBitsPerPixel = (iFlagByte&7)+1;            // get dimension information of image
		 iSizeOfGlobColorTable = 3*(1<<((iFlagByte&7)+1));
		 iColorTableFlag = (iFlagByte>>7)&1;				// get the color information 
		 m_szImageColorSpace = new String("RGB"); 	
		
		 // Skips the background colour index and the pixel aspect ratio bytes.
		 m_madisResource.skipBytes(2);
		 
		 if (iColorTableFlag==1) {              // determine whether there is a global color table followed
		     // The table size is computed from the flag byte, but the table is only present, and
		     // so only skipped, when the top bit is set.
		     assertedSkipBytes(iSizeOfGlobColorTable);
		     Status.Trace("This Gif has global color table.");
		 }
		 else 
		     Status.Trace("This Gif has NO global color table.");	
		 
		 return;
		 } catch (IOException e) {
			throw new ParserException("IOException raised while reading the logical screen descriptor block.", e);
		 }
	 }
	
	
	/**
	 * For each header block call appropriate procedures.
	 */
	 private void gifHandling() throws ParserException { 
		 
			try {
				assertedReadBytes(m_yaImageHeader, 0, 3);
				// The first three bytes must be the GIF signature. The next three give the
				// version, for example "89a".
				if(!(m_yaImageHeader[0] == ms_yGifIden0 && m_yaImageHeader[1] == ms_yGifIden1 && m_yaImageHeader[2] == ms_yGifIden2))
					throw new ParserException("This image file is not a GIF.");
		  		String szVersionName = m_madisResource.readString(3);
		  		m_szImageFormat = new String("Graphics Interchange Format, Version: "+szVersionName);
		  		m_szImageVersion = new String("GIF"+szVersionName);
		  		m_szImageComment = null;
		  		// Progress steps: 0 at start, 1 after the header, 3 after the global block, up to
		  		// 8 while walking blocks, and 10 when done. The total is set to 10 in parse().
		  		m_annTaskMan.setTaskCurrent (m_iProgress=1, " This is a " + m_szImageVersion + " file." );
		  		gifGlobalHandling();           
		  		m_annTaskMan.setTaskCurrent (m_iProgress=3, "Have finished the global block.");
		  		m_szImageCompressor = new String("LZW");
		  		m_szImageCompressorFullName = new String("Lempel-Ziv-Welch");
		  		
		  		
		  		m_iImageNumber=0;
		  		while (true)               // begin check Gif trailer now
		  		{
		    		// Reads one introducer byte. Either end of stream or the trailer byte ends the
		    		// walk.
		    		int iLen =  m_madisResource.read(m_yaDataTmpBuff, 0, 1);
		    		if (iLen==ms_iGifEOF || m_yaDataTmpBuff[0]==ms_yGifTrailer) break;
		    		if(m_yaDataTmpBuff[0] == ms_yGifExt)
		      			gifImageExtension();
		    		else if(m_yaDataTmpBuff[0] == ms_yGifImage) {
		      			gifSkipImageBlock(); 
		      			m_iImageNumber++;
		                    }
		    		else
		      			throw new ParserException(new StringBuffer("Unrecognized identifier '").append(iLen).append("' encountered.").toString());
		    		if(m_iProgress<8){
		    			m_iProgress++;
		    		}
		    		m_annTaskMan.setTaskCurrent (m_iProgress, "Have finished one local image contained in the Gif.");
		  		}	
			} catch (IOException e) {
			  throw new ParserException("IOException raised in GifHandling method.", e);
			}
			
			return;
		}
	
	/**
	 * For each image extension block call appropriate procedures.
	 */
	 private void gifImageExtension() throws ParserException {  
		 try {
	  		// The extension label goes into index 1 so that the introducer in index 0 is kept.
	  		m_madisResource.read(m_yaDataTmpBuff, 1, 1);
	  		if (m_yaDataTmpBuff[1] == ms_yGifCom) {
	      		gifGetComment();
	  		}
	  		else if (m_yaDataTmpBuff[1] == ms_yGifText) {
	      		gifSkipText();
	  		}
	  		else if (m_yaDataTmpBuff[1] == ms_yGifApp)
	      		gifSkipApp();
	
	  		else if (m_yaDataTmpBuff[1] == ms_yGifControl)
	      		gifSkipControl();
	
	  		else 
	  			throw new ParserException(" Encounter an extension block which is unrecognizable. ");
		 }
		 catch (IOException e) {
			 throw new ParserException("IOException raised while reading two bytes in the extension block." , e);
		 }
	  	return;
	}
	
	/**
	 * Get the size of the local color table following the local image descriptor
	 * 
	 * @return the size of the local color table
	 */
	 
	 private int gifLocalImgDesc() throws ParserException {
		 int iFlag, iRet=0;
		 try {
		 // Skips the image descriptor fields before the packed flags byte: left, top, width and
		 // height, two bytes each.
		 assertedSkipBytes(8);
		 iFlag = m_madisResource.readUnsignedByte();
		 if(((iFlag>>7)&1)==1)
		 	iRet = 3*(1<<((iFlag&7)+1));
		 return (iRet);
		 }
		 catch (IOException e) {
			 throw new ParserException("IOException raised while classify the image category." , e);
		 }
	}
	
	/**
	 * skip application extension block.
	 */
	 private void gifSkipApp() throws ParserException {
		 
		 // Skips the block-size byte (11) and the 11 identifier bytes, then the application data
		 // sub-blocks.
		 assertedSkipBytes(12);
		 skipDataStream();
		return;
	}
	
	/**
	 * Skip graphic control extension block.
	 */
	 private void gifSkipControl() throws ParserException {
		 
		 // Skips the block-size byte, the 4 data bytes and the terminator.
		 assertedSkipBytes(6);
		 return;
	}
	
	/**
	 * Skip one image plus its descriptor, color table, extension block.
	 */
	 private void gifSkipImageBlock() throws ParserException {
		 int iSize = 0;
		 
		 iSize = gifLocalImgDesc();
		 if(iSize>0)
		 	assertedSkipBytes(iSize);
		 // Skips the LZW minimum code size byte that comes before the image data sub-blocks.
		 assertedSkipBytes(1);
		 gifSkipLocalImage();
	}
	
	/**
	 * Skip the remaining part of local image except for its descriptor, color table, extension block.
	 */
	 private void gifSkipLocalImage() throws ParserException {
		 int nLoop=0, nBlockSize;
	
		  try {
		  // Now we enter the data-sub-blocks. We are done with this part when we come across a block size of 0x00.
		  // Rather than looping infinitely we break out of the loop when the blocksize is 0x00.
		  do {
		    nBlockSize = m_madisResource.readUnsignedByte();
		    if (nBlockSize==0x00)
		      break;
		    assertedSkipBytes(nBlockSize);
		    nLoop++;
		  } while (true);
		  } catch (IOException e) {
			  throw new ParserException("IOException raised while skip the local image in a GIF file." , e);
		  }
	}
		
	/**
	 * skip text extension block.
	 */
	 private void gifSkipText() throws ParserException {
		 
		// Skips the block-size byte (12) and the 12 header bytes, then the text sub-blocks.
		assertedSkipBytes(13);
		skipDataStream();
	 }
	
	
	  public void parse() throws ParserException {
	 
		  // GIF stores multi-byte integers low byte first. This must be set before gifHandling()
		  // reads any of them.
		  this.m_madisResource.setLittleEndian(true);
	  	  this.m_annTaskMan.setTask (0, 10);
	  	  
	  	  m_annTaskMan.setTaskCurrent (m_iProgress=0, "Parsing an image file...");
	  	  // Start parsing the GIF file
	  	  gifHandling();      
	  	  m_annTaskMan.setTaskCurrent (m_iProgress=10, "Have finished one local image contained in the Gif.");
	  	  saveToAnnotation();
	  	  this.m_annTaskMan.done();
	
	     return ;
	  }
	
	public void saveToAnnotation() {		  
		  // The comment may be null here, in which case "null" is traced.
		  Status.Trace(new StringBuffer(" Comment: ").append(m_szImageComment).toString());
		  
		  m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", m_szImageFormat);
		  m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", m_szImageVersion);
		  m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));    
		  m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));
		  m_annInst.setAttribute("IMAGE_COUNT", new Integer(m_iImageNumber));
		  m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
		  m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel));
		  m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szImageCompressorFullName);
		  m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szImageCompressor);
		  if (m_szImageComment!=null)
			  m_annInst.setAttribute("MEDIA_USER_DATA", m_szImageComment);
		}

	/**
	 * Skip the whole string of data stream in Gif format starting at the current position in the stream
	 * 
	 * @return number of bytes skipped
	 */
	private int skipDataStream() throws ParserException{
   		int nBlockSize, iTotalBytes=0;
    
 	   try {
 	   	while (true)
 	   	{
    
    			nBlockSize = m_madisResource.readUnsignedByte();
			iTotalBytes++;
	    		// This check never fires, because readUnsignedByte never exceeds 255.
	    		if (nBlockSize>0xFF && nBlockSize!=0)
	    			throw new ParserException(" Error: a sub-block's size cannot exceed 255.");
	    		if (nBlockSize==0x00)
	    			break;
	    		assertedSkipBytes(nBlockSize);
			iTotalBytes += nBlockSize;
			
	      	}
		// The return value counts the size bytes and the data bytes, including the final zero
		// byte. For example, blocks of 3 and 0 give 5.
		return iTotalBytes;
	    }
	    catch (IOException e) {
	    		throw new ParserException("IOException raised while skipping data stream.", e);
		}
	}

}
