package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.FixedPoint16;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

public class mvhdAtom extends Atom
{
	public mvhdAtom(FourCC fccType, int iSize, QtParser qtp)
	{
		super(fccType, iSize, qtp);
	}

	/**
	 * Get the resources of the "mvhd" atom and add them to the list of fields of the "mvhd" atom. 
	 * @param str The stream from which to read
	 * @return The size of this atom
	 * @exception java.io.IOException if reading from the stream fails
	 */
	public long ParseAtom(MADataInputStream str) throws IOException 
	{
		// The payload is 100 bytes. The offset comments count from the payload start, and every
		// skip keeps the block aligned for endBlock.
		str.startBlock(m_iSizeLeft);

		m_cVersion = str.readByte();				// 00
		str.skipBytes(3);							// Flags
		m_dCreationTime = str.readDate();			// 04
		m_dModificationTime = str.readDate();		// 08
		m_iTimeScale = str.readInt();				// 12
		m_iDuration = str.readInt();				// 16
		// Preferred rate is 4 bytes of fixed point and volume is 2, ending at offset 26.
		m_fpPreferredRate = str.readFixedPoint32();	// 20
		m_fpPreferredVolume = str.readFixedPoint16();// 24
		// The 10 reserved bytes take the offset from 26 to 36, and the 36-byte matrix takes it to
		// 72.
		str.skipBytes(10);							// Reserved(2B) + Reserved(8B)
		str.skipBytes(36);							// Matrix Structure (36B)
		m_iPreviewTime = str.readInt();				// 72
		m_iPreviewDuration = str.readInt();			// 76
		m_iPosterTime = str.readInt();				// 80
		
		//read some more interesing stuff but unused for Annotation purposes
		str.skipBytes(4);		// Selection Time
		str.skipBytes(4);		// Selection Duration
		str.skipBytes(4);		// Current Time 
		str.skipBytes(4);		// Reserved

		str.endBlock(m_fccAtom);
		
		//return actual Atom Size
		return m_iAtomSize;
	}

	/**
	 * Prints (debugging) the field values of "mvhd" atom.
	 */
	public void Print()
	{
		String strPreviewTime, strPreviewDuration, strDuration;

		// Integer division gives whole seconds, and a zero time scale throws ArithmeticException.
		// The poster time stays a plain second count.
		int iPosterTimeD = m_iPosterTime / m_iTimeScale;
		int iPreviewDurationD = m_iPreviewDuration / m_iTimeScale;
		strDuration = Utils.Time2String(m_iDuration / m_iTimeScale);
		strPreviewTime = Utils.Time2String(m_iPreviewTime/ m_iTimeScale);
		strPreviewDuration = Utils.Time2String(iPreviewDurationD);
		
		super.Print();
		Print(new StringBuffer("")
			.append("\t Version: \t\t").append(m_cVersion).append("\n")
			.append("\t Creation Time: \t").append(m_dCreationTime).append("\n")
			.append("\t Modification Time: \t").append(m_dModificationTime).append("\n")
			.append("\t Time Scale: \t\t").append(m_iTimeScale).append("\n")
			.append("\t Duration: \t\t").append(strDuration).append("\n")
			.append("\t Preferred Rate: \t").append(m_fpPreferredRate).append("\n")
			.append("\t Preferred Volume: \t").append(m_fpPreferredVolume).append("\n")
			.append("\t Preview Start Time: \t").append(strPreviewTime).append("\n")
			.append("\t Preview Duration: \t").append(strPreviewDuration).append("\n")
			.append("\t Poster Start Time: \t").append(iPosterTimeD).toString());
	}

	/**
	 * Add mvhd information to the specified Annotation object.
	 * @param annVideo The Annotation object to which the mvhd information as attributes 
	 */
	public void SaveIntoAnnotation(Annotation annVideo)
	{
		// Unlike mdhdAtom, the dates are set here without a null check.
		annVideo.setAttribute("MEDIA_CREATION_TIME", m_dCreationTime);
		annVideo.setAttribute("MEDIA_MODIFICATION_TIME", m_dModificationTime);
		annVideo.setAttribute("MEDIA_TIMESCALE", new Float(m_iTimeScale));
		// Duration is in time-scale units, so 6000 at scale 600 is 10 seconds.
		annVideo.setAttribute("MEDIA_DURATION", new TimeCodeString(m_iDuration, m_iTimeScale));
	}
	
	private byte 			m_cVersion;
	private Date			m_dCreationTime;
	private Date			m_dModificationTime;
	private int				m_iTimeScale;
	private int				m_iDuration;
	private FixedPoint32	m_fpPreferredRate;
	private FixedPoint16	m_fpPreferredVolume;
	private int				m_iPreviewTime;
	private int				m_iPreviewDuration;
	private int				m_iPosterTime;
}
