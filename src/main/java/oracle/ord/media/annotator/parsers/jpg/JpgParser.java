/*
 * Reads a JPEG stream's marker segments up to the start of scan and records format, version, size,
 * colour layout, pixel density, comment text and, optionally, IPTC-IIM caption data into the
 * annotation. parse() sets big-endian reading and calls jpgHandling, which checks the
 * start-of-image bytes and then loops: findNextBlock returns each marker code and a handler reads
 * that length-prefixed segment, leaving the stream at the next marker; unknown segments are
 * skipped. Handlers fill instance fields whose -1 or null starting values mean "not found", and
 * saveToAnnotation writes only the fields that were set. Caption segments go to a separate
 * IPTC-IIM parser over an in-memory copy when a configuration parameter enables it. Progress is
 * reported to the task manager on a 0 to 10 scale.
 */
package oracle.ord.media.annotator.parsers.jpg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.parsers.iptc.IptcIimParser;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.Status;

/**
 * Parser for JPG data.
 *
 *
 * @see oracle.ord.media.annotator.parsers.Parser
 *
 * The following annotation expressions are suppored on the image.
 *    MEDIA_SOURCE_FILE_FORMAT
 *    MEDIA_SOURCE_FILE_FORMAT_CODE
 *    MEDIA_FORMAT_ENCODING_CODE
 *    MEDIA_FORMAT_ENCODING
 *    MEDIA_USER_DATA
 *    IMAGE_PIXEL_FORMAT
 *    IMAGE_BITS_PER_PIXEL
 *    IMAGE_HEIGHT
 *    IMAGE_WIDTH
 *    IMAGE_COUNT
 *    IMAGE_VERTICAL_RES
 *    IMAGE_HORIZONTAL_RES
 **/


public class JpgParser extends Parser
{

   private String  m_szImageFormat            = null;
   private String  m_szImageCompressor        = null;
   private String  m_szImageColorSpace        = null;
   /**
    * The -1 starting values here act as "not found" markers; saveToAnnotation skips any numeric
    * field still at -1, and any string field still null.
    */
   private long    m_lImageWidth              = -1;
   private long    m_lImageHeight             = -1;
   /**
    * Densities stay -1.0 when no APP0 segment is seen or its unit byte is 0, and then no
    * resolution attributes are written.
    */
   private double    m_dImageHDensity           = -1.0;
   private double    m_dImageVDensity           = -1.0;
   private int     m_iImageBitsPerPixel       = -1;
   private int     m_iImageCount              = -1;
   private boolean m_bResolutionOnOff;
   private String  m_szImageCompressorFullName= null;
   private String  m_szImageVersion           = null;

   private String  m_szImageCaption;
   private String  m_szImageComment;

   /**
    * Current position on the 0 to 10 task scale set in parse(); segment handlers raise it by 2
    * only while it is below 8, so it never passes 9 before saving.
    */
   private int     m_iProgress;

   /**
    * JPEG marker codes as read after a 0xFF prefix: start of image, APP0, baseline frame header,
    * comment, APP13 (treated here as the caption block), end of image and start of scan.
    */
   private static final byte
       MS_Y_JPEG_ID0         = (byte)0xff,
       MS_Y_JPEG_ID1         = (byte)0xd8,
       MS_Y_JPEG_APP0        = (byte)0xe0,
       MS_Y_JPEG_SOF0        = (byte)0xc0,
       MS_Y_JPEG_COM         = (byte)0xfe,
       MS_Y_JPEG_CAP         = (byte)0xed,
       MS_Y_JPEG_EOI         = (byte)0xd9,
       MS_Y_JPEG_SOS         = (byte)0xda;

   private static final int M_I_UNDEFINED = -1;

   /**
    * Replaced with a new instance for each caption segment, so only the last one is kept.
    */
   private IptcIimParser m_myIptcIimParser=null;
   private byte[] m_yaTmpDataBuff;

   /**
    * Loops because a single read may return fewer bytes than asked; it returns only when exactly
    * iLen bytes are stored from iOffset, so the result always equals iLen. An iLen of 0 reads
    * nothing and returns 0.
    */
   private int assertedReadBytes(byte[] byteA, int iOffset, int iLen)
                                 throws ParserException
   {
     try{
       if(iLen < 0)
         throw new ParserException
	   ("In assertedReadBytes: faultly intended to skip negative number of bytes.");
       int iTotalReadBytes = 0;
       int iLoopCount = 0;
       while(iTotalReadBytes < iLen){
         // A negative count means the stream ended before iLen bytes arrived, which is turned into
         // a ParserException rather than a short result.
         int iCurrReadBytes = m_madisResource.read(byteA, iOffset+iTotalReadBytes, iLen-iTotalReadBytes);
         if(iCurrReadBytes < 0)
	   throw new ParserException
	     ("Encounter the enf of file beyond expectation in assertedReadBytes. ");
         iTotalReadBytes += iCurrReadBytes;
         iLoopCount++;
       }
       return iTotalReadBytes;
     }catch(IOException ex){
       throw new ParserException("IOException raised while reading an array of bytes.", ex);
     }

   }





   /**
    * Used to step over the rest of a segment whose length field promised more bytes than a handler
    * consumed; a negative length, for example from a length field below 2, is rejected.
    */
   private int assertedSkipBytes(int iLen)
                                 throws ParserException
   {
     try{
       if(iLen < 0)
         throw new ParserException
	   ("In assertedSkipBytes: faultly intended to skip negative number of bytes.");
       int iTotalSkippedBytes = 0;
       int iLoopCount = 0;
       while(iTotalSkippedBytes < iLen){
         int iCurrSkippedBytes = m_madisResource.skipBytes(iLen-iTotalSkippedBytes);
         // skipBytes may return 0 without the stream having ended, so one byte is read instead: -1
         // there proves end of stream, while 1 counts as progress and keeps the loop moving.
         if(iCurrSkippedBytes <= 0){
           byte[] oneByte = new byte[1];
           iCurrSkippedBytes = m_madisResource.read(oneByte, 0, 1);
           if(iCurrSkippedBytes < 0)
             throw new ParserException
               ("Encounter the enf of file beyond expectation in assertedSkipBytes. ");
         }
         iTotalSkippedBytes += iCurrSkippedBytes;
         iLoopCount++;
       }
       return iTotalSkippedBytes;
     }catch(EOFException ex){
       throw new ParserException
	 ("Encounter the enf of file beyond expectation in assertedSkipBytes. ", ex);
     }catch(IOException ex){
       throw new ParserException("IOException raised while reading an array of bytes.", ex);
     }
   }


   /**
    * The descriptor, its parameters and the "Use IPTC-IIM" group must all exist or parsing fails;
    * the result is true only when "ParameterValue" equals "true" ignoring case, and a null value
    * gives false.
    */
   private boolean checkForIptcIim()
   throws ParserException
   {
     Descriptor op = m_pd.getOperationDesc("IPTC-IIM");
     if(op==null){
       throw new ParserException("Cannot get Use IptcIim parser operation");
     }
     Parameters ops = op.getParameters();
     if(ops==null){
       throw new ParserException("Cannot get parameters for the IptcIim parser operation");
     }
     PropertiesGroup pg = ops.getParameter("Use IPTC-IIM");
     if(pg==null){
       throw new ParserException("Cannot get parameters value for the IptcIim parser operation");
     }
     String value = pg.getProperty("ParameterValue");
     if(value != null &&
	(value.equalsIgnoreCase("true")))
       return true;
     else
       return false;
   }


   /**
    * JPG currently does not extract and create MEDSAvailableResource.THUMBNAIL samples.
    *
    * @exception ParserException If anything goes wrong while extracting data.
    */
   public void extractSamples() throws ParserException
   {
     short m_iErLev;
     m_iErLev = 0;
     m_sStatus.Report(m_iErLev, "ImageParser will have support thumbnails shortly.");
     m_annTaskMan.done();
   }


   /**
    * Expects the stream to sit exactly on a marker: the first byte must be 0xFF, and any further
    * 0xFF fill bytes are consumed until the marker code itself. For example, FF FF FF C0 returns
    * C0 after reading four bytes.
    */
   private byte findNextBlock()
      throws ParserException
   {
     byte[] buff = new byte[2];

     assertedReadBytes(buff, 0, 1);
     if(buff[0] != MS_Y_JPEG_ID0)
       throw new ParserException(new StringBuffer
	   ("While searching for the next marker, encounter unexpected bytes: ")
	   .append(buff[0]).toString());

     //read consecutive MS_Y_JPEG_ID0's if any.
     do{
       assertedReadBytes(buff, 1, 1);
     }while(buff[1]==MS_Y_JPEG_ID0);

     Status.Trace(new StringBuffer("findNextBlock() finds a block starting with ")
	      .append(Integer.toHexString(buff[0])).append(" ").
	      append(Integer.toHexString(buff[1])).toString());
     // The stream is now just past the marker code, at the two-byte segment length that every
     // handler reads first.
     return buff[1];
   }

   /**
    * Wraps only the given slice of the array, using this parser's character encoding, so the
    * IPTC-IIM parser cannot read past the caption segment.
    */
   private MADataInputStream handlingJpgIptcIim(byte[] byteBuff, int offset, int len){
     return new MADataInputStream(new ByteArrayInputStream(byteBuff, offset, len), getCharEncoding());
   }


   /**
    * Reads the APP0 portion of JPG to identify the image version and resolution.
    */
   private int jpgAPP0Handling() throws ParserException
   {
      // Reads a fixed 14 bytes after the length: a 5-byte identifier, two version bytes, a unit
      // byte, two 2-byte densities and two thumbnail size bytes; the rest of the segment, such as
      // thumbnail data, is skipped.
      try
      {
         int iSegmentLength = 0;

         iSegmentLength = m_madisResource.readUnsignedShort();
	 // Segment lengths count their own two length bytes, so 2 is removed to get the bytes still to
	 // read.
	 iSegmentLength -= 2;

         String szIdentifier = m_madisResource.readString(5);
         // The two version bytes become major.minor: bytes 1 and 2 give "1.2", so the format
         // becomes "JPEG File Interchange Format1.2" and the version becomes the identifier
         // followed by "1.2".
         m_szImageVersion = new StringBuffer(
                                 String.valueOf(
                                 m_madisResource.readByte()))
                            .append(".").toString();
         m_szImageVersion = new StringBuffer(String.valueOf(m_szImageVersion)).
                            append(m_madisResource.readByte()).toString();
         m_szImageFormat = new StringBuffer("JPEG File Interchange Format").
                            append(m_szImageVersion).toString();
         m_szImageVersion = new StringBuffer(String.valueOf(szIdentifier)).
                            append(m_szImageVersion).toString();
         byte unit;
         unit = m_madisResource.readByte();
         m_dImageHDensity = ((Integer)m_madisResource.readUnsignedShort()).doubleValue();
         m_dImageVDensity = ((Integer)m_madisResource.readUnsignedShort()).doubleValue();
         // Unit 0 means the densities give only an aspect ratio, so after logging the ratio both
         // are reset to -1.0 to keep them out of the annotation. Unit 1 keeps them as read.
         if(unit==0){
           Status.Verbose(new StringBuffer("\n")
			  .append("The horizontal and vertical densities don't have unit, which means only the ratio HD/VD matters. \n")
			  .append("In this case, HDensity = ").
			  append(m_dImageHDensity).
			  append(" VDensity = ").append(m_dImageVDensity).append(", hence HD/VD = ")
			  .append((m_dImageVDensity==0)?(Double.NaN):(m_dImageHDensity/m_dImageVDensity))
			  .append("\n") .toString());

           m_dImageHDensity = -1.0;
           m_dImageVDensity = -1.0;
         }
         else if(unit==1){
         }
         else if(unit==2){
           // Unit 2 gives dots per centimetre; multiplying by 2.54 converts to dots per inch, so
           // 118 becomes 299.72.
           m_dImageHDensity *= 2.54;
           m_dImageVDensity *= 2.54;
         }
         else {
           throw new ParserException("Encounter unrecognizable in JPEG's x/y density unit.");
         }
         int iNumOfThumbNailPixelX = m_madisResource.readByte();
         int iNumOfThumbNailPixelY = m_madisResource.readByte();
         // With a length field of 16, iSegmentLength is 14 and nothing is skipped; a length field
         // below 16 gives a negative count, which assertedSkipBytes rejects.
         assertedSkipBytes(iSegmentLength-14);
         return iSegmentLength;
      } catch (EOFException ex) {
         throw new ParserException("Unexpected end of file in jpgAPP0Handling.",ex );
      } catch (IOException ex) {
         throw new ParserException(
                  "IOException raised while classify the image category.", ex);
      }

   }

    private int jpgCOMHandling() throws ParserException{
      try{
         int iSegmentLength;
         iSegmentLength = m_madisResource.readUnsignedShort();
         iSegmentLength -= 2;
	 // The whole comment body is read, so a later comment segment overwrites an earlier one; a
	 // length field of 2 yields a zero-length buffer.
	 byte[] tmpComment = new byte[iSegmentLength];
	 assertedReadBytes(tmpComment, 0, tmpComment.length);
         m_szImageComment = m_madisResource.createStringWithStreamEncoding(tmpComment);
         return iSegmentLength;
      } catch (EOFException ex) {
         throw new ParserException("Unexpected eof in jpgCOMHandling.", ex);
      } catch (IOException ex) {
         throw new ParserException("IOException raised while classify the image category.", ex);
      }
   }

   private void jpgCaptionHandling() throws ParserException{
    Status.Trace("A caption marker is encountered in the jpg file.");
    // Whether IPTC-IIM is enabled or not, the entire caption segment is consumed, so the marker
    // loop resumes at the next marker either way.
    if(checkForIptcIim()){
      jpgIptcIimHandling();
    }
    else {
      int iSkipped = skipBlock();
      m_sStatus.Report((short)0, new StringBuffer(" ").append(iSkipped).toString());
    }
  }


   private void jpgHandling() throws ParserException {
      // Buffer for the two start-of-image bytes; any read shorter than 2 bytes is rejected.
      byte[] m_yaBuffer = new byte[2];
      m_yaTmpDataBuff = new byte[200];
      // Cleared so values from an earlier parse of this instance are not carried over.
      m_szImageComment = null;
      m_szImageCaption = null;
      try {
         if(m_madisResource.read(m_yaBuffer, 0,2) != 2)
            throw new ParserException
                                 (" The first two bytes of the image file cannot be read.");

         // Every JPEG stream begins with FF D8; anything else stops parsing before any field is
         // set.
         if(m_yaBuffer[0] != MS_Y_JPEG_ID0 || m_yaBuffer[1] != MS_Y_JPEG_ID1)
            throw new ParserException("This image file is not a JPEG.");

         m_szImageCompressor = "JPEG";
         m_szImageCompressorFullName = "Joint Photographic Experts Group";
         m_iImageCount = 1;

         m_iProgress = 1;
         m_annTaskMan.setTaskCurrent(m_iProgress);
         Status.Trace("This is a JPEG file.");

         boolean bShouldRun = true;
         int iSegmentLength = 0;
	 // Each pass reads one marker and its segment; the loop ends only on end of image or start of
	 // scan, or on an exception.
	 while(bShouldRun){
	   byte aByte = findNextBlock();
	   switch(aByte){
	   case MS_Y_JPEG_APP0:
	     jpgAPP0Handling();
	     if(m_iProgress < 8)
	       m_iProgress += 2;
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("Completed handling of App0 marker.");
	     break;

	   case MS_Y_JPEG_SOF0:
	     jpgSOF0Handling();
	     if(m_iProgress < 8)
	       m_iProgress += 2;
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("Completed handling of SOF0 marker.");
	     break;

	   case MS_Y_JPEG_CAP:
	     jpgCaptionHandling();
	     if(m_iProgress < 8)
	       m_iProgress += 2;
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("Completed handling of caption marker.");
	     break;

	   case MS_Y_JPEG_COM:
	     jpgCOMHandling();
	     if(m_iProgress < 8)
	       m_iProgress += 2;
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("Completed handling of comment marker.");
	     break;

	   case MS_Y_JPEG_EOI:
	   // Parsing stops at start of scan, so the entropy-coded image data that follows is never
	   // read, and markers placed after it are not seen.
	   case MS_Y_JPEG_SOS:
	     bShouldRun = false;
	     m_iProgress = 9;
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("This is a JPEG file.");
	     break;
	   default:
	     // Unknown segments are skipped by their length field, and progress is left unchanged.
	     iSegmentLength = skipBlock();
	     m_annTaskMan.setTaskCurrent(m_iProgress);
	     Status.Trace("Skipping  a unknown marker.");
	   }
	 }

      } catch (IOException ex) {
         throw new ParserException
                              ("IOException raised while reading the first two bytes from input stream",ex );
      }
   }


   private void jpgIptcIimHandling() throws ParserException{
     m_sStatus.Report((short)0, "Starting iptc-iim4 parsing...");
     m_myIptcIimParser = new IptcIimParser();
     m_myIptcIimParser.setCharEncoding(getCharEncoding());
     // The flag starts as failed, so the sub-annotation is attached only if parse() leaves it
     // cleared.
     m_myIptcIimParser.m_bIsFailed =true;
     Annotation myIptcIimAnn;
     try{
       myIptcIimAnn = m_annFactory.createAnnotationByName("IptcIimAnn");
       m_myIptcIimParser.setAnnotation(myIptcIimAnn);
     }catch(AnnotationFactoryException ex){
       throw new ParserException("Cannot create the annotator for IPTC.", ex);
     }
     // Reads the segment into memory and sets it as the IPTC parser's input; if that input is
     // still null, the block counts as failed.
     parseCaptionBlock();
     if(m_myIptcIimParser.getDataInputStream() != null){
       try {
	 m_myIptcIimParser.parse();
       }catch(ParserException ex){
	 Status.Trace("IptcIim parsing throws exception, indicating that the caption block does not contain IPTC-IIM data.");
	 Status.Trace(new StringBuffer("The exception message is ").append(ex.getMessage()).toString());
	 m_myIptcIimParser.m_bIsFailed = true;
       }
     }
     else{
       m_myIptcIimParser.m_bIsFailed = true;
     }
     if(!m_myIptcIimParser.m_bIsFailed)
       m_annInst.addSubAnnotation(myIptcIimAnn);
   }


   /**
    * After the length, reads 6 bytes: sample precision, height, width and component count; the
    * remaining component entries are skipped.
    */
   private void jpgSOF0Handling() throws ParserException{
      try {
         int iSegmentLength = 0;
         iSegmentLength = m_madisResource.readUnsignedShort();
	 iSegmentLength -= 2;
	 byte precision = m_madisResource.readByte();
	 // Height comes before width in this segment, and both are unsigned 16-bit values from 0 to
	 // 65535.
	 m_lImageHeight = m_madisResource.readUnsignedShort();
	 m_lImageWidth = m_madisResource.readUnsignedShort();
	 int iNumOfComponent = m_madisResource.readByte();
         // Assumes 8 bits per component: 3 components give 24 and 1 gives 8.
         m_iImageBitsPerPixel = iNumOfComponent*8;
         if(iNumOfComponent==1){
            m_szImageColorSpace = "GREYSCALE";
         }
         else if(iNumOfComponent==3){
            m_szImageColorSpace = "YCbCr/YIQ";
         }
         else if(iNumOfComponent==4){
            m_szImageColorSpace = "CMYK";
         }
         else{
            m_szImageColorSpace = "UNKNOWN";
         }
         assertedSkipBytes(iSegmentLength-6);
      } catch (EOFException ex) {
         throw new ParserException("Unexpected eof in jpgSOF0.",ex );
      } catch (IOException ex) {
         throw new ParserException("IOException raised while classify the image category.", ex);
      }
   }

   /**
    * Brute-force search for the first index at or after lower where pattern appears in
    * Targetbuffer, or -1 if there is none. Searching {1,2} in {0,1,2} from 0 returns 1. The bound
    * keeps index plus jndx inside the buffer, and a pattern longer than the buffer yields -1 at
    * once.
    */
   private int lookforByteArray(byte[] pattern,
                                byte[] Targetbuffer, int lower){
     boolean found;
     int jndx;
     int bufferLen = Targetbuffer.length;
     int patternLen = pattern.length;

     int arrayBound = bufferLen - patternLen +1;
     for(int index = lower; index < arrayBound; index++){
       found = true;
       for(jndx = 0; found && jndx < patternLen; jndx++){
         if(Targetbuffer[index+jndx]!=pattern[jndx])
           found = false;
       }
       if(found)
         return index;
     }
     return -1;
   }

   /**
    * Parses the JPG markers and saves the results to the annotation.
    *
    * @exception ParserException If anything goes wrong while parsing.
    */
   public void parse() throws ParserException
   {
     // JPEG segment lengths and dimensions are big-endian, and all readUnsignedShort calls depend
     // on this setting.
     m_madisResource.setLittleEndian(false);
     m_annTaskMan.setTask(0, 10);


     m_iProgress = 0;
     m_annTaskMan.setTaskCurrent(m_iProgress);
     Status.Trace("Parsing an image file...");
     jpgHandling();

     // Set to 10 only after the marker loop has finished; parsing itself stops at 9.
     m_iProgress = 10;
     m_annTaskMan.setTaskCurrent(m_iProgress);
     Status.Trace("Saving to annotation...");
     saveToAnnotation();
     m_annTaskMan.done();
   }


   /**
    * Reads the caption block and hands it to the IPTC-IIM parser as its input stream.
    */

   private void parseCaptionBlock() throws ParserException{
    try{
      int iLen;
      iLen = m_madisResource.readUnsignedShort();
      iLen -= 2;
      byte byteBuff[] = new byte[iLen];
      assertedReadBytes(byteBuff, 0, iLen);
      m_myIptcIimParser.setDataInputStream(handlingJpgIptcIim(byteBuff, 0, iLen));

    }catch(EOFException ex){
      throw new ParserException("EOF exception raised while getCaptionBlock()", ex);
    }catch(IOException ex){
      throw new ParserException("IOException raised while getCaptionBlock(),", ex);
    }
  }


   /**
    * Writes only the values found during parsing. Resolution is written as a pair if either
    * density is positive, so one of them may still be -1.0. The comment text becomes
    * MEDIA_USER_DATA.
    */
   public void saveToAnnotation()
   {
      Status.Trace(new StringBuffer(" Comment: ").
                         append(m_szImageComment).toString());
      Status.Trace(new StringBuffer(" Caption: ").
                         append(m_szImageCaption).toString());
      if(m_szImageFormat!=null)
         m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", m_szImageFormat);
      if(m_szImageVersion!=null)
         m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", m_szImageVersion);

      if(m_lImageHeight!=-1)
         m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));

      if(m_lImageWidth!=-1)
         m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));

      if(m_iImageCount!=-1)
         m_annInst.setAttribute("IMAGE_COUNT", new Integer(m_iImageCount));

      if(m_szImageColorSpace!=null)
         m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
      if(m_iImageBitsPerPixel!=-1)
         m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel));
      if(m_dImageHDensity>0||m_dImageVDensity>0){
         m_annInst.setAttribute("IMAGE_HORIZONTAL_RES", new Double(m_dImageHDensity));
         m_annInst.setAttribute("IMAGE_VERTICAL_RES", new Double(m_dImageVDensity));
      }

      if(m_szImageCompressorFullName!=null)
         m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szImageCompressorFullName);
      if(m_szImageCompressor!=null)
         m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szImageCompressor);
      if(m_szImageComment!=null)
         m_annInst.setAttribute("MEDIA_USER_DATA", m_szImageComment);
   }

   //skip this marker, returning the marker size minus 2.
   private int skipBlock() throws ParserException{
      try
      {
         int iSegmentLength = 0;

         // As elsewhere, the length includes its own two bytes; a length field of 10 skips 8 bytes
         // and returns 8.
         iSegmentLength = m_madisResource.readUnsignedShort();
	 iSegmentLength -= 2;
	 assertedSkipBytes(iSegmentLength);
	 return iSegmentLength;
      } catch (IOException ex) {
         throw new ParserException(
                  "IOException raised while classify the image category.", ex);
      }
   }

}
