package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.types.FourCC;

public class moovAtom extends Atom
{
	public moovAtom(FourCC fccType, int iSize, QtParser qtp)
	{
		super(fccType, iSize, qtp);

	    // Progress spans the whole atom and starts at 8 because the header is already read.
	    m_annTaskMan.setTask(0, m_iAtomSize);
	    m_annTaskMan.setTaskCurrent(8, "Parsing moov atom resources");

		// mdatAtom checks this flag, and an mdat after moov suspends parsing for text extraction.
		m_qtp.setBMoovFound();				// Set the Moov is present
	}

	/**
	 * MOOV is a parent atom, so create and process the children. 
	 * @param fccType The atom type of the child to create
	 * @param iSize The size of the child atom
	 * @return A new Atom object whose the "moov" child	
	 */
	protected Atom AtomDispatcher(FourCC fccType, int iSize)
	{
		Atom atm = null;
		
		switch (fccType.intValue())
		{
			case 0x636C6970:	// clip
				atm = new clipAtom(fccType, iSize, m_qtp);     
				break;
			case 0x6D766864:	// mvhd
				m_mvhdAtom = new mvhdAtom(fccType, iSize, m_qtp);     
				atm = m_mvhdAtom;
				break;
			case 0x636D6F76:	// cmov
				m_sStatus.Report((short) 1, "Quicktime 3.0, compressed movie header found");
				m_cmovAtom = new cmovAtom(fccType, iSize, m_qtp);     
				atm = m_cmovAtom;
				m_annTaskMan.incrIterCounter(); // count double for compressed headers 
				break;
			case 0x63746162:	// ctab
				m_ctabAtom = new ctabAtom(fccType, iSize, m_qtp);     
				atm = m_ctabAtom;
				break;
			case 0x7472616B:	// trak 
				m_trakAtom = new trakAtom(fccType, iSize, m_qtp);
				atm = m_trakAtom;
				break;
			case 0x75647461:	// udta
				m_udtaAtom = new udtaAtom(fccType, iSize, m_qtp);
				atm = m_udtaAtom;
				break;			
			default:			// Atoms we're not interested in
				atm = new LeafAtom(fccType, iSize, m_qtp);
				break;
		}
		
		// Progress is marked at the end of each child as soon as it is dispatched, before it is
		// parsed. A 1000-byte moov with children of 100 and 892 bytes reaches 108, then 1000.
		int iTaskCurrent = m_iSizeRead + iSize;
		m_annTaskMan.setTaskCurrent(iTaskCurrent);  // everytime a new atom is found set the task position
		m_iSizeRead += iSize;
		// done is called only when the child sizes reach the atom size; if they fall short it is
		// never called.
		if (m_iSizeRead>=m_iAtomSize)
			m_annTaskMan.done();			
		
		return atm;
	}

	public void SaveIntoAnnotation(Annotation annVideo)
	{	
		annVideo.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "QuickTime File Format");
		annVideo.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "MOOV");

		// call super    
		super.SaveIntoAnnotation(annVideo);
	}

	private mvhdAtom m_mvhdAtom;
	private cmovAtom m_cmovAtom;	private trakAtom m_trakAtom;
	private udtaAtom m_udtaAtom;
	private ctabAtom m_ctabAtom;	
	private Vector m_vctStbls = m_qtp.getStbls();
	private AnnTaskManager m_annTaskMan = m_qtp.getAnnTaskManager();		// Local task manager
	private int m_iSizeRead=8;			// the moov atom header is 8 bytes in size 
}
