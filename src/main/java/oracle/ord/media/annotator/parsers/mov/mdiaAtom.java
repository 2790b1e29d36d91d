package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;

public class mdiaAtom extends Atom
{	
	public mdiaAtom(FourCC fccType, int iSize, QtParser qtp, trakAtom trkAtom) 
	{
		super(fccType, iSize, qtp);
		m_trakAtom=trkAtom; // store the trak atom
		// the mdhd atom is created later in AtomDispatcher
		m_mdhdAtom = null;
	}

    private void AnnotateFrameRate(Annotation annVideo)
    {
        // This track's own stbl, held by its minf.
        sttsAtom timeAtom = m_minfAtom.GetstblAtom().GetsttsAtom();
        if (timeAtom == null)
            return;
        
		int lSampleDuration = timeAtom.GetSampleDuration();
		
		// A result of -1 leaves out VIDEO_FRAME_RATE.
		if (lSampleDuration != -1)
		{
			// Integer division: scale 600 over duration 20 gives 30, and scale 2997 over 100 gives
			// 29. This needs mdhd to be parsed first.
			long iFrameRate = m_mdhdAtom.m_iTimeScale / lSampleDuration;
			annVideo.setAttribute("VIDEO_FRAME_RATE", new Long(iFrameRate));
		}
		
    }


	/**
	 * MDIA is a parent atom, so create and process the children. 
	 * @param fccType The atom type of the child to create
	 * @param iSize The size of the child atom
	 * @return A new Atom object whose the "mdia" child	
	 */
	protected Atom AtomDispatcher(FourCC fccType, int iSize)
	{
		switch (fccType.intValue())
		{
			case 0x6D646864:	// mdhd
				mdhdAtom mdhdTmpAtom =  new mdhdAtom(fccType, iSize, m_qtp);
				m_mdhdAtom = mdhdTmpAtom; // set pointer
				return mdhdTmpAtom;
			case 0x68646C72:	// hdlr
				hdlrAtom hdlrTmpAtom =  new hdlrAtom(fccType, iSize, m_qtp); 
				// minfAtom's constructor reads this through getHdlr, so it must be stored before
				// minf is dispatched.
				m_hdlrAtom = hdlrTmpAtom; // assignment is needed to save hdlr as private member
				return hdlrTmpAtom;
			case 0x6D696E66:	// minf
				// Out-of-order atoms are only reported; minf is still created, but without a media
				// type.
				if (m_hdlrAtom == null)
					m_sStatus.ReportError((short) 1, new IOException("Reached minf before hdlr"));
				m_minfAtom = new minfAtom(fccType, iSize, m_qtp, this);
				return m_minfAtom;
			case 0x75647461:	// udta
				m_udtaAtom = new udtaAtom(fccType, iSize, m_qtp);
				return m_udtaAtom;
			default:			// unknown atoms
				return new LeafAtom(fccType, iSize, m_qtp);
		}
	}

	/**
	 * Return the time scale to be used for this track. 
	 * @return the time scale to use for this track
	 */
	public int GetTimeScale()
	{
		return m_mdhdAtom.m_iTimeScale;	
	}
	
	/**
	 * Add the media information of this track into an Annotation object. 
	 * @param annMovie Annotation object to use 
	 */
	public void SaveIntoAnnotation(Annotation annMovie)
	{ 
		// Only media handlers with an MPEG or vide subtype get a frame rate, and hdlr must have
		// been seen.
		if (m_hdlrAtom != null && m_hdlrAtom.GetCompType().equals(0x6D686C72))	// if media handler (mhlr)
		{
			switch (m_hdlrAtom.GetCompSubtype().intValue())
			{
				case 0x4D504547:	// MPEG
				case 0x76696465:	// vide
					AnnotateFrameRate(annMovie);
					break;				
			}
		}		
		
		super.SaveIntoAnnotation(annMovie);
	}
	
	/**
	 * Returns the handler (hdlr) atom
	 * @return hdlrAtom
	 */ 
	public hdlrAtom getHdlr()
	{
		return m_hdlrAtom;	
	}
	
	hdlrAtom getHeaderAtom()
	{
		return m_hdlrAtom;
	}
	
	int getTrackID()
	{
		return m_trakAtom.getTrackID();
	}
	
	private mdhdAtom m_mdhdAtom;
	private hdlrAtom m_hdlrAtom;
	private minfAtom m_minfAtom;
	private udtaAtom m_udtaAtom;
	private trakAtom m_trakAtom; // needed to get the ID. 
}
