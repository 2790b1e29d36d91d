package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

/**
 * mdhd fields
 */
public class mdhdAtom extends Atom
{

    public mdhdAtom(FourCC fccType, int iSize, QtParser qtp)
    {
        super(fccType, iSize, qtp);
    }

	/**
	 * Get the media header fields of the "mdhd" atom. 
	 * @param str The stream from which to read
	 * @return The size of this atom
	 * @exception java.io.IOException if reading from the stream fails
	 */
	public long ParseAtom(MADataInputStream str) throws IOException
	{
		// The payload is 24 bytes: version 1, flags 3, two dates of 4 each, time scale 4, duration
		// 4, language 2 and quality 2. The offset comments count from the payload start.
		str.startBlock(m_iSizeLeft);		

		m_cVersion = str.readByte();				// 00
		str.skipBytes(3);							// Flags
		m_dCreationTime = str.readDate();			// 04
		m_dModificationTime = str.readDate();		// 08
		m_iTimeScale = str.readInt();				// 12
		m_iDuration = str.readInt();				// 16
		m_qtLanguage = str.readQTLanguage();		// 20
		m_sQuality = str.readShort();				// 22
		
		str.endBlock(m_fccAtom);

		//return actual atomsize
		return m_iAtomSize;
	}

	/**
	 * Prints (debugging) the field values of "mdhd" atom.
	 */
	public void Print()
	{
		String str;
		// Integer division truncates, so 90000 units at scale 600 gives 150 s; a zero time scale
		// throws ArithmeticException.
		int iDurLong = m_iDuration / m_iTimeScale;  // calculate Duration in secs
		str = Utils.Time2String(iDurLong);
		
		super.Print();
		Print(new StringBuffer("")
			.append("\t Version: \t\t").append(m_cVersion).append("\n")
			.append("\t Creation Time: \t").append(m_dCreationTime).append("\n")
			.append("\t Modification Time: \t").append(m_dModificationTime).append("\n")
			.append("\t Time Scale: \t\t").append(m_iTimeScale).append("\n")
			.append("\t Duration: \t\t").append(str).append("\n")
			.append("\t Language: \t\t").append( m_qtLanguage).append("\n")
			.append("\t Quality: \t\t").append(m_sQuality).toString() );
	}
	
	/**
	 * Add mdhd information to the specified Annotation object.
	 * @param annMovie The Annotation object to which to add the mdhd 
	 * information as attributes
	 */
	public void SaveIntoAnnotation(Annotation annMovie)
	{
		if (annMovie == null)
		{
			Print("Annotation is null");
			return;
		}
	
		// Dates are added only when present, while the other attributes are always set.
		if (m_dCreationTime !=null)
		{
			annMovie.setAttribute("MEDIA_CREATION_TIME", m_dCreationTime);
		}

		if (m_dModificationTime !=null)
		{
			annMovie.setAttribute("MEDIA_MODIFICATION_TIME", m_dModificationTime);
		}

		annMovie.setAttribute("MEDIA_TIMESCALE", new Float(m_iTimeScale));
		annMovie.setAttribute("MEDIA_DURATION", new TimeCodeString(m_iDuration, m_iTimeScale));
		// This needs ParseAtom to have run, or m_qtLanguage is null.
		annMovie.setAttribute("MEDIA_LANGUAGE", m_qtLanguage.toString());
	}
	
	// Header fields read from the stream
	public byte 	m_cVersion;
	public Date		m_dCreationTime;
	public Date		m_dModificationTime;
	public int		m_iTimeScale;
	public int		m_iDuration;
	public QTLanguage		m_qtLanguage;
	public short	m_sQuality;

}
