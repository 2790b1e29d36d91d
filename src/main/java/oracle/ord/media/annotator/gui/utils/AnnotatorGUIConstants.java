/*
 * Defines the bit-flag codes that model event ids combine: action flags sit in the upper 16 bits
 * and object flags in the lower 16. For example, SAVE | ANNOTATION gives 0x00400001, which
 * ACTION_MASK and OBJECT_MASK split back into its two parts.
 */
package oracle.ord.media.annotator.gui.utils;

/**
 * AnnotatorGUIConstants.java
 * 
 * Basic constants for use by models of Annotator GUI.
 */

public interface AnnotatorGUIConstants
{
	static final int NEW  	    = 0x00010000;
	static final int SET  	    = 0x00020000;
	static final int OPEN 	    = 0x00040000;
	static final int ADD  	    = 0x00080000;
	static final int REMOVE     = 0x00100000;
	static final int SHOW 	    = 0x00200000;
	static final int SAVE 	    = 0x00400000;
	static final int ENABLE     = 0x00800000;
	static final int ALTER      = 0x01000000;
	static final int QUIT 	    = 0x02000000;
	static final int STOP 	    = 0x04000000;
    static final int CLIPBOARD  = 0x08000000;
	
	static final int ANNOTATION	= 0x0001;
	static final int PROGRESS	= 0x0002;
	static final int COMPONENT	= 0x0004;
	static final int DIALOG		= 0x0008;
	static final int CONSOLE	= 0x0010;
	static final int OFM		= 0x0020;
	static final int CURSOR     = 0x0040;
	static final int CUT        = 0x0080;
	static final int COPY       = 0x0100;
	static final int PASTE      = 0x0200;
	static final int ATTRIBUTE  = 0x0400;
	static final int EXTR_SMPL  = 0x0800;
	static final int STATUS 	= 0x1000;	
	static final int ERROR      = 0x8000;
	
	/**
	 * These codes span several bits. ANN_LIST equals STATUS | COPY | CONSOLE | ANNOTATION, so they
	 * must be compared whole rather than tested bit by bit.
	 */
	static final int ANN_LIST   = 0x1111;
	static final int MEDIA_LIST = 0x2222;
	static final int OFM_LIST   = 0x3333;

	static final int ACTION_MASK = 0xFFFF0000;
	static final int OBJECT_MASK = 0x0000FFFF;
}
