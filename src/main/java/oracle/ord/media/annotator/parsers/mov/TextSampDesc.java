/*
 * Holds the sample description for a text track. Parse reads the display flags, justification,
 * colors, default text box, font face and font name from the stream. Private helpers turn the flag
 * bits and the justification code into readable text. Print writes these values after the base
 * class output, and SaveIntoAnnotation stores them as TEXT_* attributes plus the format encoding.
 * Parse must run before Print or SaveIntoAnnotation; until then the rectangle and name fields are
 * null and the numbers are zero.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class TextSampDesc extends SampDesc {


  /*************************************************************************
                                 Display Flags
   *************************************************************************/

  private final static int DISP_FLAG_DONT_AUTOSCALE =	0x0002;
  private final static int DISP_FLAG_USE_MOVIE_BG =		0x0008;
  private final static int DISP_FLAG_SCROLL_IN =			0x0020;
  private final static int DISP_FLAG_SCROLL_OUT =		0x0040;
  private final static int DISP_FLAG_HORIZ_SCROLL =		0x0080;
  private final static int DISP_FLAG_REVERSE_SCROLL =	0x0100;
  private final static int DISP_FLAG_CONT_SCROLL =		0x0200;
  private final static int DISP_FLAG_DROP_SHADOW =		0x1000;
  private final static int DISP_FLAG_ANTI_ALIAS =		0x2000;
  private final static int DISP_FLAG_KEY_TEXT =			0x4000;

  /*************************************************************************
  **                                                                      **
  **                             Font Face Flags                          **
  **                                                                      **
  *************************************************************************/

  private final static int  FONTFACE_FLAG_BOLD = 		(1 << 0);
  private final static int  FONTFACE_FLAG_ITALIC =		(1 << 1);
  private final static int  FONTFACE_FLAG_UNDERLINE =	(1 << 2); 
  private final static int  FONTFACE_FLAG_OUTLINE = 		(1 << 3);
  private final static int  FONTFACE_FLAG_SHADOW = 		(1 << 4);
  private final static int  FONTFACE_FLAG_CONDENSE =	(1 << 5);
  private final static int  FONTFACE_FLAG_EXTEND = 		(1 << 6);

  /**
   * Bitmask tested against the DISP_FLAG_* constants; bits with no constant are ignored when
   * rendered.
   */
  int m_iDisplayFlags;
  /**
   * Justification code: -1 is right, 1 is centered, and any other value is left.
   */
  int m_iTextJust;
  long m_lBGColor;
  Rectangle m_rcDefTextBox;
  /**
   * Face bits taken from a single byte in Parse and tested against the FONTFACE_FLAG_* constants.
   */
  short m_sFontFace;
  long m_lFGColor;
  String m_sTextName;

  public TextSampDesc(MADataInputStream mstr) throws IOException { 
    super(mstr);
  }

  /**
   * Appends a "* name " fragment for each set flag in ascending bit order, so 0x3000 yields "* Use
   * drop shadow * Use anti-aliasing ".
   */
  private String DisplayFlags2String() {
    String s = new String("");

    // Zero gives null rather than an empty string, and Print then shows the word null. A value
    // with only unnamed bits set gives an empty string instead.
    if (m_iDisplayFlags == 0)
        return null;

    if ( (m_iDisplayFlags & DISP_FLAG_DONT_AUTOSCALE) != 0) {
        s += "* Don't auto scale ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_USE_MOVIE_BG) != 0) {
        s += "* Use movie background ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_SCROLL_IN) != 0) {
        s += "* Scroll In ";
    }
        
    if ( (m_iDisplayFlags & DISP_FLAG_SCROLL_OUT) != 0) {
        s += "* Scroll Out ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_HORIZ_SCROLL) != 0) {
        s += "* Horizontal Scroll ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_REVERSE_SCROLL) != 0) {
        s += "* Reverse Scroll ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_CONT_SCROLL) != 0) {
        s += "* Continuous scroll ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_DROP_SHADOW) != 0) {
        s += "* Use drop shadow ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_ANTI_ALIAS) != 0) {
        s += "* Use anti-aliasing ";
    }

    if ( (m_iDisplayFlags & DISP_FLAG_KEY_TEXT) != 0) {
        s += "* Text overlay background tracks ";
    }

    return s;
  }

  /**
   * Uses the same scheme as DisplayFlags2String but for the face byte, so 0x05 gives "* Bold Face
   * * Underline ".
   */
  private String FontFace2String() {
    String s = new String("");

    // Zero means plain text and returns a fixed label instead of an empty string.
    if (m_sFontFace == 0) {
        s += "Normal Text";
        return s;
    }
    if ( (m_sFontFace & FONTFACE_FLAG_BOLD) != 0) {
        s += "* Bold Face ";
    }

    if ( (m_sFontFace & FONTFACE_FLAG_ITALIC) != 0) {
        s += "* Italic Face ";
    }

    if ( (m_sFontFace & FONTFACE_FLAG_UNDERLINE) != 0) {
        s += "* Underline ";
    }
     		
    if ( (m_sFontFace & FONTFACE_FLAG_OUTLINE) != 0) {
        s += "* Outline ";
    }

    if ( (m_sFontFace & FONTFACE_FLAG_SHADOW) != 0) {
        s += "* Shadow ";
    }

    if ( (m_sFontFace & FONTFACE_FLAG_CONDENSE) != 0) {
        s += "* Condensed ";
    }
   
    if ( (m_sFontFace & FONTFACE_FLAG_EXTEND) != 0) {
        s += "* Extended ";
    }

    return s;
  }

  /**
   * Fields are read in the fixed order of the text description layout, and the skipped reserved
   * and font ID bytes keep later reads aligned. The reads are bracketed by startBlock with the
   * remaining size and endBlock with the text media type.
   */
  public void Parse(MADataInputStream mstr) throws IOException {
    mstr.startBlock(m_iSizeLeft);
    // The four display flag bytes are read as a FourCC and taken as an int.
    m_iDisplayFlags = mstr.readFourCC().intValue();
    m_iTextJust = mstr.readInt();		// Horizontal Justification
    m_lBGColor = mstr.readColor48(); 			// Background Color
    m_rcDefTextBox = mstr.readRectangle();	// Rectangle specifying textbox
    mstr.skipBytes(8);			// Reserved
    mstr.skipBytes(2);			// Font ID
    // Only one byte of face bits is kept; the byte after it is skipped as reserved.
    m_sFontFace = (short)mstr.readByte();			// Font Face
    mstr.skipBytes(1);			// Reserved
    mstr.skipBytes(2);			// Reserved
    m_lFGColor = mstr.readColor48(); 		// Foreground Color
    // The font name is a Pascal string, so its length comes from the stream rather than from the
    // block size.
    m_sTextName = mstr.readPascalString(); // Textname 
    mstr.endBlock(new FourCC(CONST.MEDIATYPE_text)); // 'text'
  }

  public void Print() {
    super.Print();
    Print("\t Display Flags: \t" + DisplayFlags2String() );
    Print("\t Text Justification: \t" + TextJust2String() );
    Print("\t Font Face: \t\t" + FontFace2String() );
    Print("\t Background Color: \t0x" + Long.toHexString(m_lBGColor) );
    Print("\t Foreground Color: \t0x" + Long.toHexString(m_lFGColor) );
    Print("\t Text Name: \t\t" + m_sTextName);
  }

  /**
   * Writes the rendered justification and face, the default box, both colors as hex, and the
   * format encoding in upper case.
   */
  public void SaveIntoAnnotation(Annotation ann) {
    String DisplayFlags, FontFace, TextJust;

    // A null annotation is reported through Print, and nothing is stored, not even the base class
    // attributes.
    if (ann == null) {
        Print("Annotation is null");
	return;
    }

    super.SaveIntoAnnotation(ann);

    FontFace = FontFace2String();
    DisplayFlags = DisplayFlags2String();
    TextJust = TextJust2String();

    ann.setAttribute("MEDIA_FORMAT_ENCODING", m_fccDataFormat.toString().toUpperCase());
    ann.setAttribute("TEXT_ALIGN", TextJust);
    ann.setAttribute("TEXT_FONTFACE", FontFace);
    ann.setAttribute("TEXT_DEF_BOX", m_rcDefTextBox);
    // Colors are written without zero padding, so a value of 255 is stored as 0xff.
    ann.setAttribute("TEXT_BG_COLOR", "0x" + Long.toHexString(m_lBGColor));
    ann.setAttribute("TEXT_FG_COLOR", "0x" + Long.toHexString(m_lFGColor));
    // The font name attribute is set only when the name has non-blank text.
    if ( (m_sTextName != null) && (m_sTextName.trim().length() != 0) )
        ann.setAttribute("TEXT_FONTNAME", m_sTextName);
  }

  /**
   * Builds a new String on each call; the case 0 label shares the default branch.
   */
  private String TextJust2String() {
    
    switch(m_iTextJust) {
    case -1:
        return new String("Right");
    case 1:
        return new String("Centered");
    case 0: 
    default:
        return new String("Left");
    }

  } 


}
