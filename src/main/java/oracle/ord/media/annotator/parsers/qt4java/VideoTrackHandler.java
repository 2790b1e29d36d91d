/*
 * Reads the properties of one video track through QuickTime for Java and records them as
 * attributes of a video annotation; it can also save still frames of the track as JPEG samples.
 * parse() first gathers the media's size, times and language into fields. When the media has a
 * sample description, it also gathers depth, resolution, encoding and per-sample duration.
 * saveToAnnotation() then builds a track annotation from m_ann and makes it the current m_ann.
 * extractSamples() uses the media, duration, timescale and annotation that parse() set, so it must
 * run after parse(). It reads its settings from the ExtractVideoSamples parser operation and
 * passes each chosen time to extractFrameAndAddSample().
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.Status;

import quicktime.QTException;
import quicktime.app.image.ImagePresenter;
import quicktime.app.image.QTImageProducer;
import quicktime.qd.Pict;
import quicktime.qd.QDRect;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SampleDescription;
import quicktime.std.movies.media.VideoMedia;

public class VideoTrackHandler extends TrackHandler
{
  /**
   * Bits per pixel of the first image description; also used to compute the frame size in bytes.
   */
  private int       m_iDepth = 0;
  /**<pre>
  Set when the image depth of the video samples is larger
  than 32, in which case the samples are treated as
  greyscale data.
  </pre>*/
  
  private boolean   m_bIsGreyscale = false;
  /**
   * Vertical and horizontal resolution of the first image description, saved to the annotation
   * truncated to whole numbers.
   */
  private float     m_fVertRes = 0;
  private float     m_fHorzRes = 0;

  // sample information for this video track
  private int       m_iDurPerSample = 0;
  /**
   * Number of sample descriptions in the media, not a frame count; the image fields below are
   * filled only when it is above zero.
   */
  private int       m_iSampleCount = 0;
  /**
   * First image description of the media, the source of depth, resolution and encoding name and
   * code.
   */
  private ImageDescription  m_id = null;

  /**
   * Bounding box of the whole movie; the width and height come from it, not from the track.
   */
  protected QDRect m_qdRect = null;
  protected int    m_iWidth = 0;
  protected int    m_iHeight = 0;
  /**
   * QuickTime creation and modification times of the media, turned into Dates through
   * Qt4JavaParser.convertTime when saved.
   */
  protected int  m_iCreateTime = 0;
  protected int  m_iModifyTime = 0;
  protected int    m_iLanguage = 0;
  
  /**
   * Duration is counted in units of the media timescale, so a duration of 6000 at timescale 600 is
   * 10 seconds.
   */
  protected int m_iDuration = 0;
  protected int m_iTimeScale = 0;
  
  //encoding code, this is an ascii representation of the coding method
  protected String m_szEncName = null;
  /**
   * Four-character data format code of the first image description, upper-cased.
   */
  protected String m_szEncCode = null;
  
 
  /**
   * Media of the video track.
   */
  protected Media  m_vm = null;

  public VideoTrackHandler(Qt4JavaParser qjp, Movie m, Track t, int iID, Annotation a,
                           ParserDesc pd, AnnTaskManager annTaskMan, AnnotationFactory annFactory)
  {
    super(qjp, m, t, iID, a, pd, annTaskMan, annFactory);
  }

  
  //	Take the provided time stamp and extract a frame and include
	//	info in annotation tree
	//	** TimeStamp is in units of the media's timescale **
	private void extractFrameAndAddSample(int iTimeStamp, int iSeqNum, String szBaseName)
		throws QTException, IOException, AnnotationFactoryException, ParserException {
		int   iTime;
		
		
		
		// Converts media time to movie time, because getPict takes movie time; the long cast keeps
		// the product from overflowing int. For example, 1200 at media scale 600 with movie scale
		// 1000 gives 2000.
		iTime = (int) ((long) iTimeStamp * m_movie.getTimeScale() / m_vm.getTimeScale());
		Status.Trace("Getting pict @           Time:"+iTime);
		Status.Trace("Getting pict @      TimeStamp:"+iTimeStamp);
		Status.Trace("Getting pict @ MediaTimeScale:"+m_vm.getTimeScale());
		Status.Trace("Getting pict @ MovieTimeScale:"+m_movie.getTimeScale());
		
		Pict  pict = m_track.getPict(iTime);

		m_qtjp.getVideoSampleDir();
		String szFileName = szBaseName + "_" + iSeqNum;
		// The JPEG is named base_seq, and the annotation gets the original media-unit timestamp
		// together with the media timescale, not the movie time.
		Qt4JavaParser.writePictAsJpegAddAnnotation(m_ann, pict, szFileName, iTimeStamp, m_iTimeScale, m_annFactory);
	} // method extractFrameAndAddSample
	
	public void extractSamples() throws ParserException {
		String								szParam;
		
    // Refreshes the descriptor before the enabled check, so the current operation settings are
    // used.
    m_pd.updateDescriptor();
    
		try {
			// A disabled or non-executable operation returns quietly with nothing extracted.
			if (!m_pd.isEnabledAndExecutable("ExtractVideoSamples"))
				return;
		} catch (DescriptorException exp) {
			throw new ParserException("Cannot get the status of ExtractVideoSamples operation",exp);
		}
		
		Status.Trace("Starting extraction");
		
    Descriptor dOperation = m_pd.getOperationDesc("ExtractVideoSamples");
    
		if (dOperation == null)
			throw new ParserException("Cannot get ExtractVideoSamples parser operation");
			
		Parameters pParams = dOperation.getParameters();
		
    if (pParams == null)
      throw new ParserException("Cannot get parameters for the " +
                                "ExtractVideoSamples parser operation");

		PropertiesGroup	dirParam = pParams.getParameter("Video Sample Directory");
		PropertiesGroup extractTypeParam = pParams.getParameter("Extraction By Time Interval");
		PropertiesGroup extractParam = pParams.getParameter("Extraction Parameter");	
	
		if ((dirParam == null)
		 || (extractTypeParam == null)
     || (extractParam == null))
			throw new ParserException("Cannot get parameters value for the " +
                                "ExtractVideoSamples parser operation");
		
		String szDirName = dirParam.getProperty("ParameterValue");
		
		// Ensures a trailing separator so that prefixing the directory onto the base file name
		// forms a path.
		if (!szDirName.endsWith(File.separator)) {
			szDirName += File.separator;
		}
		
		szParam = extractParam.getProperty("ParameterValue");
		String extractTypeStr = extractTypeParam.getProperty("ParameterValue");
		
		//validate the extract type
		if (extractTypeStr.equalsIgnoreCase("true") ||
        extractTypeStr.equalsIgnoreCase("false"))
			//ok
		{
		}
		else
			throw new ParserException("Invalid value for \"Extraction By Time Interval\" parameter");
		
		Status.Trace("Got params.");
		
    int iNumToExtract = 0;
    try {
      // A non-numeric value throws, and a value of 0 below ends extraction without starting the
      // progress task.
      iNumToExtract = (new Integer(szParam)).intValue();
    } catch (NumberFormatException exp) {
      throw new ParserException("Invalid extraction parameter",exp);
    }
    if (iNumToExtract == 0)
      return;
		
		int iDurInDurationUnits = m_iDuration;
    int iNumToIterate = 0;
		int iTimeIntervalInDurationUnits = 0;
    
    if (extractTypeStr.equalsIgnoreCase("false"))
    //this is # of frames to extract
    {
			// Count mode spreads frames evenly: duration 6000 and count 4 give an interval of 1500
			// and timestamps 0, 1500, 3000 and 4500.
			iNumToIterate = iNumToExtract;
      iTimeIntervalInDurationUnits = iDurInDurationUnits/iNumToIterate;
    } 
		else
		//this is a time interval in seconds
		{
			// Seconds mode scales by the timescale: 5 s at 600 gives 3000, and a duration of 10000
			// gives 10000/3000+1 = 4 frames at 0, 3000, 6000 and 9000.
			iTimeIntervalInDurationUnits = iNumToExtract*m_iTimeScale;
      iNumToIterate = (iDurInDurationUnits/iTimeIntervalInDurationUnits) + 1;
		} // if-else
							
		// Progress runs from 0 to the frame count, is advanced once per frame and is forced to its
		// end after the loop.
		m_annTaskMan.setTask(0, iNumToIterate);
		m_annTaskMan.setTaskCurrent(0, "Extracting Video Frame Samples...");
		int iRefMediaNaturalIndex = 0;
		int iTimeStamp = 0;         //timestamp of start
		String szBaseFileName = Qt4JavaParser.getSampleName(m_ann.getParent());
    // Passes 7, the length of "_99.pct", to alterString before the directory is prefixed.
    szBaseFileName = Qt4JavaParser.alterString(szBaseFileName, (new String("_99.pct")).length());
    szBaseFileName = szDirName + szBaseFileName; 
	
    // The first failing frame stops the loop with a ParserException; JPEGs written for earlier
    // frames stay.
    for (;iRefMediaNaturalIndex<iNumToIterate;iRefMediaNaturalIndex++) {
			try {
				extractFrameAndAddSample(iTimeStamp, iRefMediaNaturalIndex, szBaseFileName);
			} catch (Exception exp) {
				throw new ParserException("Cannot extract frame", exp);
			}
			m_annTaskMan.incrTaskCurrent(1);
			iTimeStamp += iTimeIntervalInDurationUnits;
		}
		m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
		m_annTaskMan.done();
		
	} // method extractSamples

  private boolean isConstantImage(Image img) {
    RawRGBAImage ri = null;
    try {
      ri = new RawRGBAImage(img);
    } catch (RawRGBAImage.ImageProcessingException exp) {
      return false;
    }
    return ri.isConstantImage();
  } // isConstantImage
  
	public void parse() throws ParserException        
  {
    // User data is parsed into the annotation m_ann holds before saveToAnnotation() replaces it.
    new UserDataHandler(m_track, m_ann).parse();
    
    try
    {
      // Assumes the track's media is video; only QTException is turned into a ParserException
      // below.
      m_vm = (VideoMedia) Media.fromTrack(m_track);

      m_qdRect = m_movie.getBox();

      m_iWidth = m_qdRect.getWidth();
      m_iHeight = m_qdRect.getHeight();

      m_iCreateTime = m_vm.getCreationTime();
      m_iModifyTime = m_vm.getModificationTime();
      m_iDuration = m_vm.getDuration();
      m_iTimeScale = m_vm.getTimeScale();

      m_iLanguage = m_vm.getLanguage();

      m_iSampleCount = m_vm.getSampleDescriptionCount();

      // Depth, resolution, encoding and per-sample duration are read only when a sample
      // description exists; otherwise they keep their zero or null defaults.
      if (m_iSampleCount > 0)
      {
        m_id = ((VideoMedia) m_vm).getImageDescription(1);
        m_iDepth = m_id.getDepth();

        if (m_iDepth > 32)
          m_bIsGreyscale = true;

        m_fVertRes = m_id.getVRes();
        m_fHorzRes = m_id.getHRes();

        // The per-sample duration of the first sample reference is kept for the frame rate
        // computation.
        m_iDurPerSample = m_vm.getSampleReferences(0, m_iSampleCount).sampleRefs.get(0).getDurationPerSample();
        m_szEncName = m_id.getName();
        FourCC fcc = new FourCC( ( (SampleDescription) m_id).getDataFormat());
        m_szEncCode = fcc.toString().toUpperCase();
      }
    }
    catch (QTException exp)
    {
      throw new ParserException("Cannot get video track properties",exp);
    }
    // Runs only after every property read succeeds, because a QTException throws first.
    saveToAnnotation();
  } // method parse
  
  //return null on exceptions
	private Image pict2JavaImage(Pict pictIn) {
		try {
			ImagePresenter imagePres = ImagePresenter.fromPict(pictIn);
			Dimension  dim = new Dimension(pictIn.getPictFrame().getWidth(), pictIn.getPictFrame().getHeight());
			QTImageProducer qtimageProd = new QTImageProducer(imagePres, dim);
			return Toolkit.getDefaultToolkit().createImage(qtimageProd);
		} catch (QTException exp) {
			return null;
		}
	} // method pict2JavaImage
	
	
	private void saveToAnnotation() throws ParserException
	{
		Annotation avmAnn = createAnnForTrack(m_ann, "VideoAnn");
		// Replacing m_ann makes the later frame samples attach to the video annotation.
		m_ann = avmAnn;
		
		m_ann.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_iHeight));
		m_ann.setAttribute("VIDEO_SRC_WIDTH", new Long(m_iWidth));
		m_ann.setAttribute("MEDIA_TIMESCALE", new Float(m_iTimeScale));
		m_ann.setAttribute("MEDIA_DURATION", new TimeCodeString(m_iDuration,m_iTimeScale));
		m_ann.setAttribute("MEDIA_LANGUAGE", (new QTLanguage((short)m_iLanguage)).toString());
		// The result of convertTime is used by Date as milliseconds since the epoch.
		m_ann.setAttribute("MEDIA_CREATION_TIME", new Date(Qt4JavaParser.convertTime(m_iCreateTime)));
		m_ann.setAttribute("MEDIA_MODIFICATION_TIME", 
              new Date(Qt4JavaParser.convertTime(m_iModifyTime)));

    // Same guard as in parse(), so unset image fields are not written.
    if (m_iSampleCount > 0)
    {
      m_ann.setAttribute("VIDEO_DEPTH", new Integer(m_iDepth));
      m_ann.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean (m_bIsGreyscale));
      m_ann.setAttribute("VIDEO_VERTICAL_RES", new Integer((int)m_fVertRes));
      m_ann.setAttribute("VIDEO_HORIZONTAL_RES",new Integer((int)m_fHorzRes));
      m_ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szEncCode);
      m_ann.setAttribute("MEDIA_FORMAT_ENCODING", m_szEncName);
      m_ann.setAttribute("VIDEO_FRAME_SIZE", 
                         new Long(m_iWidth*m_iHeight*m_iDepth/8));   // bytes
      m_ann.setAttribute("VIDEO_FRAME_RATE", 
                         new Long(m_iTimeScale/m_iDurPerSample));
    }
    
		m_ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));	
	} // saveToAnnotation

} // VideoTrackHandler
