package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Media information container that captures the track's media subtype from the parent mdia's hdlr
 * for its sample table.
 */
public class minfAtom extends Atom
{
    private vmhdAtom m_vmhdAtom = null;
    private smhdAtom m_smhdAtom = null;
    private hdlrAtom m_hdlrAtom = null;
    private dinfAtom m_dinfAtom = null;
    private stblAtom m_stblAtom = null;
    private FourCC m_fccMediaType;     // track Component subtype
    /**
     * This is a shared parser-wide list; the initializer runs after Atom's constructor has set
     * m_qtp.
     */
    private Vector m_vctStbls = m_qtp.getStbls();
    private mdiaAtom m_mdia; // holds mdia

    public minfAtom(FourCC fccType, int iSize, QtParser qtp, mdiaAtom mdia)
    {
        super(fccType, iSize, qtp);
        m_mdia = mdia; // save the parent mdia atom
        
        // retrieve hdlr
        hdlrAtom hdlr = m_mdia.getHdlr();
        
        if (hdlr==null)
        {
            m_sStatus.ReportError((short) 1, new IOException("Reached minf before hdlr"));
            // Without hdlr the media type is 0, so the stbl below reads plain sample descriptions.
            m_fccMediaType = new FourCC(0);
            return;
        }
        
        // It is read now because stbl children copy it when they are constructed.
        m_fccMediaType = hdlr.GetCompSubtype();
    }

    /**
     * MINF is a parent atom, so create and process the children: the VMHD, SMHD,
     * HDLR, DINF and STBL atoms.
     * @param fccType The atom type of the child to create
     * @param iSize The size of the child atom
     * @return A new Atom object whose the "minf" child	
     */
    protected Atom AtomDispatcher(FourCC fccType, int iSize)
    {
        switch (fccType.intValue())
        {
            case 0x766D6864:	// vmhd
                m_vmhdAtom = new vmhdAtom(fccType, iSize, m_qtp);
                return m_vmhdAtom;
            case 0x736D6864:	// smhd
                m_smhdAtom = new smhdAtom(fccType, iSize, m_qtp);
                return m_smhdAtom;
            case 0x7374626C:	// stbl
                m_stblAtom = new stblAtom(fccType, iSize, m_qtp, this);// store the stbl
                // Tables are added in file order.
                m_vctStbls.addElement(m_stblAtom);
                return m_stblAtom;
            case 0x68646C72:	// hdlr
                m_hdlrAtom = new hdlrAtom(fccType, iSize, m_qtp);
                return m_hdlrAtom;
            case 0x64696E66:	// dinf
               m_dinfAtom = new dinfAtom(fccType, iSize, m_qtp);
               return m_dinfAtom;
            default:			// unknown atoms
                return new LeafAtom(fccType, iSize, m_qtp);
        }
    }

    /**
     * Return the media type (4 characters) associated with this media information
     * @return the media type (4 characters) associated with this media information
     */
    public FourCC GetfccMediaType()
    {
        return m_fccMediaType;
    }

    /**
     * Return the sample table (stbl) of this track.
     * @return the sample table of this track, or null if there is none
     */
    public stblAtom GetstblAtom()
    {
        return m_stblAtom;
    }

    /**
     * Return the parent media atom.
     * @return The media atom (mdia) 
     */
    public mdiaAtom GetmdiaAtom()
    {
        return m_mdia;
    }

}
