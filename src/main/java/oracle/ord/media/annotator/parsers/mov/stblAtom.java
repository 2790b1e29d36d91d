package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Sample table of one track, holding its child tables and the media type copied from minf.
 */
public class stblAtom extends Atom
{
	public stblAtom(FourCC fccType, int iSize, QtParser qtp, minfAtom minf)
	{
		super(fccType, iSize, qtp);
		// These are copied at construction, so the parent minf must already know its media type,
		// which needs hdlr to come before minf.
		m_mdia = minf.GetmdiaAtom();
		m_fccMediaType = minf.GetfccMediaType();	
		m_bStartedExtraction = false;
	}

	/**
	 * STBL is a parent atom, so create and process the children. In our case 
	 * we are interested in the STCO, STSC, STSD, STSZ, STTS, and STSS Atoms.
	 * @param fccType The atom type of the child to create
	 * @param iSize The size of the child atom
	 * @return A new Atom object whose the "stbl" child	
	 */
	protected Atom AtomDispatcher(FourCC fccType, int iSize)
	{
		switch (fccType.intValue())
		{
			case 0x7374636F:	// stco
				m_stcoAtom = new stcoAtom(fccType, iSize, m_qtp);		
				return m_stcoAtom;
			case 0x73747363:	// stsc
				m_stscAtom = new stscAtom(fccType, iSize, m_qtp);		
				return m_stscAtom;
			case 0x73747364:	// stsd
				// stsd receives the track's media subtype, which is null if minf found no hdlr.
				m_stsdAtom = new stsdAtom(fccType, iSize, m_qtp, m_fccMediaType);
				return m_stsdAtom;
			case 0x73747373:	// stss
				m_stssAtom = new stssAtom(fccType, iSize, m_qtp); 
				return m_stssAtom;	  
			case 0x7374737A:	// stsz
				m_stszAtom = new stszAtom(fccType, iSize, m_qtp);
				return m_stszAtom;
			case 0x73747473:	// stts
				m_sttsAtom = new sttsAtom(fccType, iSize, m_qtp);
				return m_sttsAtom;
			default:			// unknown atoms
				return new LeafAtom(fccType, iSize, m_qtp);
		}
	}

	/**
	 * Return the STCO type atom for this track, which contains the offset of each 
	 * chunk within the file.
	 * @return the  STCO type atom for this track
	 */
	public stcoAtom GetstcoAtom()
	{
		// This is null when the stbl has no stco child, and the same holds for each getter below.
		return m_stcoAtom;	
	}

	/**
	 * Return the STSC type atom for this track, which is contains information for
	 * the data on a per-chunk basis.
	 * @return the STSC type atom for this track
	 */
	public stscAtom GetstscAtom()
	{
		return m_stscAtom;	
	}

	/**
	 * Return the STSD type atom for this track, which provides the data format
	 * for movie annotation.
	 * @return the STSD type atom for this track
	 */
	public stsdAtom GetstsdAtom()
	{
		return m_stsdAtom;	
	}

	/**
	 * Return the STSS type atom for this track, which is a list of vectors to
	 * the data on a per-sample basis.
	 * @return the STSS type atom for this track
	 */
	public stssAtom GetstssAtom()
	{
		return m_stssAtom;	
	}

	/**
	 * Return the STSZ type atom for this track, which is a list of the size
	 * of each sample.
	 * @return the STSZ type atom for this track
	 */
	public stszAtom GetstszAtom()
	{
		return m_stszAtom;	
	}

	/**
	 * Return the STTS type atom for this track, which is a list of the duration
	 * of each sample.
	 * @return the STTS type atom for this track
	 */
	public sttsAtom GetsttsAtom()
	{
		return m_sttsAtom;	
	}
	
	/**
	 * Get the time scale or resolution for this movie.
	 * @return the time scale or resolution for this movie
	 */
	int getTimeScale()
	{
		// This delegates through mdia to its mdhd, so it fails if mdhd has not been parsed.
		return m_mdia.GetTimeScale();
	}

	int getTrackID()
	{
		return m_mdia.getTrackID();
	}

	/**
	 * Indicates whether this track is of a given media type by comparing the 
	 * media type of the <code>trak</code> for this track. 
	 * @param iMediaType Media type to compare with
	 * @return true if the media type of this track matches the specified one 
	 */
	public boolean hasMediaType(int iMediaType)
	{
		// This compares against a raw code such as 0x76696465 (vide); a null media type throws
		// NullPointerException here.
		return m_fccMediaType.equals(iMediaType) ? true : false;
	}

	/**
	 * Indicates whether this track is of a given media type by comparing the 
	 * media type of the <code>trak</code> for this track. 
	 * @param fccMediaType Media type to compare with
	 * @return true if the media type of this track matches the specified one 
	 */
	public boolean hasMediaType(FourCC fccMediaType)
	{
		// The argument is the receiver here, so fccMediaType must not be null.
		return fccMediaType.equals(m_fccMediaType) ? true : false;
	}

	// This atom holds all the child atoms, so keep references to them
	private boolean 	m_bStartedExtraction;
	private stsdAtom 	m_stsdAtom;
	private sttsAtom 	m_sttsAtom;
	private stssAtom 	m_stssAtom;
	private stscAtom 	m_stscAtom;
	private stszAtom 	m_stszAtom;
	private stcoAtom	m_stcoAtom;
	private mdiaAtom 	m_mdia;
	private FourCC 		m_fccMediaType;

}
