/*
 * Holds the sample description for a video track. Parse reads the version, vendor, quality values,
 * source size, resolutions, frame count, compressor name, depth and color table ID, and folds
 * grayscale depths into a flag. Print lists the values after the base class output.
 * SaveIntoAnnotation stores them as VIDEO_* attributes plus a computed frame size.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class VideoSampDesc extends SampDesc {

  short m_sVersion;
  FourCC m_fccVendor;
  int m_iTempQual;
  int m_iSpatQual;
  short m_sWidth;
  short m_sHeight;
  FixedPoint32 m_fpHorizRes;
  FixedPoint32 m_fpVertRes;
  int m_sFrameCount;
  String m_sCompressorName;
  short m_sDepth;
  short m_sColorTableID;

  // Set when the depth indicates a grayscale image
  boolean m_bGrayScale;

  public VideoSampDesc(MADataInputStream mstr) throws IOException {
    super(mstr);
  }

  /**
   * Reads the fields in the layout's fixed order, and the skipped revision and data size bytes
   * keep later reads aligned. The reads are bracketed by startBlock and endBlock with the video
   * media type.
   */
  public void Parse(MADataInputStream mstr) throws IOException {
    mstr.startBlock(m_iSizeLeft);
    m_sVersion = mstr.readShort();		// Version
    mstr.skipBytes(2);			// Revision Level
    m_fccVendor = mstr.readFourCC();			// Vendor
    m_iTempQual = mstr.readInt(); 		// TempralQuality
    m_iSpatQual = mstr.readInt(); 		// SpatialQuality
    m_sWidth = mstr.readShort();			// Source Width
    m_sHeight = mstr.readShort();			// Source Height
    m_fpHorizRes = mstr.readFixedPoint32();		// Horizontal Resolution, DPI
    m_fpVertRes = mstr.readFixedPoint32();		// Vertical Resolution, DPI
    mstr.skipBytes(4);			// Data Size
    m_sFrameCount = mstr.readShort();		// Frame Count
    m_sCompressorName = mstr.readPascalString(32); // Compressor Name
    m_sDepth = mstr.readShort();			// Depth of data
    m_sColorTableID = mstr.readShort();		// Color Table ID, ID of Video atom

    // Depths above 32 denote grayscale; the real depth is 32 less

    if (m_sDepth > 32) {
        // For example, a stored depth of 40 becomes grayscale with depth 8. Depths of 32 or less
        // stay unchanged and leave the flag false.
        m_bGrayScale = true;
        m_sDepth = (short)(m_sDepth - 32);
    }
    mstr.endBlock(new FourCC(CONST.MEDIATYPE_vide)); // 'vide'
  }

  public void Print() {
    super.Print();
    Print("\t Version: \t\t" + 		m_sVersion );
    Print("\t Vendor: \t\t" +  		m_fccVendor );
    Print("\t Temporal Quality: \t" + 	m_iTempQual );
    Print("\t Spatial Quality: \t" + 	m_iSpatQual );
    Print("\t Width: \t\t" + 		m_sWidth );
    Print("\t Height: \t\t" + 		m_sHeight );
    Print("\t Horiz. Resolution: \t" + 	m_fpHorizRes );
    Print("\t Vert. Resolution: \t" + 	m_fpVertRes);
    Print("\t Compressor Name: \t" + 	m_sCompressorName );
    Print("\t Depth: \t\t" + 		m_sDepth );
    Print("\t Color Table ID: \t" + 	m_sColorTableID );
  }

  /**
   * A null annotation is reported through Print, and nothing is stored.
   */
  public void SaveIntoAnnotation(Annotation ann) {

    long lFrameSize;

    if (ann == null) {
        Print("Annotation is null");
	return;
    }

    super.SaveIntoAnnotation(ann);

    // Bytes per uncompressed frame, using whole bytes per pixel: 320 by 240 at depth 24 gives 320
    // * 240 * 3 = 230400. Integer division makes any depth below 8 give 0, and the product is
    // computed in int before it is widened to long.
    lFrameSize = m_sWidth * m_sHeight * (m_sDepth / 8);

    ann.setAttribute("VIDEO_SRC_HEIGHT",    new Long(m_sHeight));
    ann.setAttribute("VIDEO_SRC_WIDTH",	    new Long(m_sWidth));
    ann.setAttribute("MEDIA_FORMAT_ENCODING", m_sCompressorName);
    // Resolutions are stored as the integer value of the fixed-point reading.
    ann.setAttribute("VIDEO_HORIZONTAL_RES", new Integer(m_fpHorizRes.intValue()));
    ann.setAttribute("VIDEO_VERTICAL_RES", new Integer(m_fpVertRes.intValue()));
    ann.setAttribute("VIDEO_FRAME_SIZE",    new Long(lFrameSize));
    ann.setAttribute("VIDEO_IS_GRAYSCALE",  new Boolean(m_bGrayScale));
    ann.setAttribute("VIDEO_DEPTH",	    new Integer(m_sDepth));

  }


}
