package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class mdatAtom extends Atom
{
	public mdatAtom(FourCC fccType, int iSize, QtParser qtp) throws QtParser.ParsingSuspended
	{
		super(fccType, iSize, qtp);
		m_qtp.setMdat(this);
		// This runs during construction, so when moov is already known the atom is never parsed
		// here and ParsingSuspended reaches the caller.
		CheckForSuspension();
	}
	
	/**
	 * Error checking for incorrect formatted Quicktime. 
	 * @throws QtParser.ParsingSuspended If moov has been found, suspend parsing, and start Text track extraction 
	 */
	public void CheckForSuspension() throws QtParser.ParsingSuspended
	{
		if (m_qtp.getBMoovFound())		// if Moov header has been found
		{
			m_sStatus.Report((short) 1, "Parsing suspended as " +
						   "data atom found. Text Track extraction is possible.");
			
			throw new QtParser.ParsingSuspended();
		}
		else			// Something's wrong, don't try to extract annotations, continue normal parsing
		{
			m_sStatus.Report((short) 1, "Data atom encountered before " +
						   "Movie resources. Text Track extraction will NOT be possible.");
			
			m_qtp.getAnnTaskManager().incrIterCounter();
		}
	
	}

	/**
	 * Get all the samples from the mdat atom. 
	 * @param str The stream from which to read
	 * @return The size of this atom
	 * @exception java.io.IOException if reading from the stream fails
	 */
	public long ParseAtom(MADataInputStream str) throws IOException
	{
		/*
		 * The text samples are collected per track in a SampleAnnsInTracks object
		 * and handed to the parser once all extraction requests have been processed.
		 */ 
		int iBytesRead;					// Offset target tracking
		int iTargetValue;
		m_annTaskMan = m_qtp.getAnnTaskManager();		// Local value of task manager

		// Offset of the atom data, following the 8 byte atom header
		int iDataOffset = (int)m_qtp.getBytesRead() + m_iSizeRead;
		iBytesRead = iDataOffset;			
		
		// Set the task range for progress reporting
		m_annTaskMan.setTask(iDataOffset-8, iDataOffset+m_iAtomSize);	
		m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskStart(), "Extracting movie data...");
		int iSampleSize;
		byte sSampleData[];
		QtParser.SampleAnnsInTracks annsTmp = new QtParser.SampleAnnsInTracks();
		
		// Prepare local variables
		Enumeration enumSerQt = m_vctSerqt.elements();
		SampleExtractionRequest ser;
		Annotation annNew = null;
		
		// Check every single SampleExtractionRequest for a new text sample
		while (enumSerQt.hasMoreElements())
		{
			annNew = null;		// Null annotation, until we are sure it has been created
			ser = (SampleExtractionRequest)enumSerQt.nextElement();
			// Requests must be ordered by ascending sample offset, because the stream only moves
			// forward and iBytesRead assumes every skip lands where asked.
			iTargetValue = (int)ser.m_iSampleOffset - iBytesRead;  // Calc the number of bytes to skip
			str.skipBytes(iTargetValue);
			iBytesRead = iBytesRead + iTargetValue;
			m_annTaskMan.setTaskCurrent(iBytesRead);
			// Each text sample starts with a 2-byte unsigned length of 0 to 65535, counted in the
			// +2 below; at 1200 with length 10 the position becomes 1212.
			iSampleSize = str.readUnsignedShort();
			sSampleData = str.readByteArray(iSampleSize);
			iBytesRead = iBytesRead + iSampleSize + 2;

			m_annTaskMan.setTaskCurrent(iBytesRead);
			// A sample that fails is reported and dropped, and the loop still goes on to the next
			// request.
			try
			{
				annNew = createTextSampleAnn(ser.m_iTimeScale, ser.m_iSampleDuration, ser.m_iSampleStartTime, sSampleData);
				annsTmp.put(ser.m_iTrackNum, annNew);
			}
			catch (ParserException de)
			{
				m_sStatus.ReportError((short) 1, de);	
			}
		}
		// This skips to the end of the atom data so the next atom starts aligned; with data at
		// 1008, 500 bytes left and 1212 read, it skips 296.
		str.skipBytes(iDataOffset+m_iSizeLeft-iBytesRead);
		
		m_qtp.setTextSamplesForAllTrakcs(annsTmp);		// add Samples into Sample anns
		
		m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());  // idle annTaskManager
		m_annTaskMan.done();
		
		//return actual atomsize
		return m_iAtomSize;
		
	}
	

	
	// helper functions to build the time-dependant media data
	private Annotation createTextSampleAnn (int iTimeScale, int iSampleDuration, int iStartingTime, byte sSampleData[]) throws ParserException
	{
		String strSampleData = m_qtp.createStringWithStreamEncoding(sSampleData);
			
		m_sStatus.Report((short) 1, "Text track information found.");
		m_sStatus.Report((short) 1, "Text is: <" + strSampleData + ">");
		m_sStatus.Report((short) 1, "Adding new sample..." );

		// generate annotations
		Annotation annSample = null;
		try
		{
			// Any failure building the annotation becomes a ParserException, which ParseAtom
			// reports per sample.
			annSample = m_annFactory.createAnnotationByName("TextSampleAnn");
			
			annSample.setAttribute("MEDIA_TIMESCALE", new Float(iTimeScale));
			annSample.setAttribute("MEDIA_DURATION", new TimeCodeString(iSampleDuration, iTimeScale));
			annSample.setAttribute("SAMPLE_TIMESTAMP", new TimeCodeString(iStartingTime, iTimeScale));
			annSample.setAttribute("TEXTSAMPLE_VALUE", strSampleData);
		}
		catch (Exception e)
		{
			m_sStatus.ReportError((short) 1, e);
			e.printStackTrace();
			throw new ParserException("Can't create new Sample");	
		}
		m_sStatus.Report((short) 1, "Done");
		
		return annSample;
	}
	
	/**
	 * Field initializers run after Atom's constructor, so m_qtp is already set here.
	 */
	private Vector m_vctSerqt = m_qtp.getSerqt();		// Data media extraction vector
	private AnnTaskManager m_annTaskMan = m_qtp.getAnnTaskManager();	// Local task manager
	private int m_iSizeRead=8;	
}
