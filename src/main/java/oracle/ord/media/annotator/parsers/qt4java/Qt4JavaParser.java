/*
 * Parses a QuickTime movie into annotations and keeps per-track handlers for later sample
 * extraction. parse closes any open movie, reopens it from MEDIA_SOURCE_URL, and writes movie-wide
 * attributes and user data to m_annInst. It then walks the tracks from index 1: each sound, video,
 * MPEG or text track gets its own handler that parses into a child annotation, and hint tracks
 * only mark the movie streamable. Each handler is stored in m_htTrackHandlers under its track ID,
 * which extractSamples later looks up from the MEDIA_TRACK_ID of m_annInst, so parse has to run
 * before extraction. When a video or MPEG track was seen, the poster frame is exported as a JPEG
 * and attached as a VideoFrameSampleAnn.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.Language;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.Status;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.Pict;
import quicktime.std.StdQTConstants;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;

public class Qt4JavaParser extends Parser implements StdQTConstants
{
  private Status  m_stts = Status.getStatus();

  private Movie        m_movie;
  /**
   * Track handlers keyed by Integer track ID; handleTrack adds one only after that handler's parse
   * returns, and extractSamples reads it back by MEDIA_TRACK_ID.
   */
  private Hashtable    m_htTrackHandlers = new Hashtable();
  private String       m_szTempPictFilename;
  /**
   * Set by handleTrack for video and MPEG tracks; parse checks it to decide whether to export a
   * poster frame.
   */
  private boolean      m_bHasVideoTrack;

  /**
   * Seconds subtracted from a QuickTime timestamp in convertTime before the result is scaled to
   * milliseconds for java.util.Date.
   */
  private static final long QT_TIME_OFFSET = 2082826800L;
  private static final int TEXT_SAMPLE_SIZE_OFFSET = 2;

  public Qt4JavaParser()
  {
    m_movie               = null;
    m_szTempPictFilename  = null;
    m_bHasVideoTrack      = false;
  }

  //////////////////////////////////////////////////////////////////////////////
  /////////////// Utility Methods /////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  public static String alterString( String szOrig, int iSuffixSize )
  {
    // Anything that is not a letter, digit, underscore or hyphen becomes '_', so "my clip.v2"
    // becomes "my_clip_v2". iSuffixSize is taken out of 32 characters; with the 6-character
    // "_p.jpg" that parsePosterFrame passes, a result longer than 26 characters is cut to its
    // first 25.
    String szAltered = new String("");
    for (int i = 0, n = szOrig.length() ; i < n ; i++)
    {
      char c = szOrig.charAt(i);
      if (!Character.isLetterOrDigit(c)
       && c != '_'
       && c != '-')
      {
        c = '_';
      }

      szAltered = szAltered + c;
    }

    if (szAltered.length() > 32-iSuffixSize)
    {
      szAltered = szAltered.substring(0, 32-iSuffixSize-1);
    }

    return szAltered;
  }

  public static long convertTime( int qt_time )
  {
     long date;

     // Only values above zero skip the widening; an int of -1 becomes 4294967295 seconds in the
     // else branch before QT_TIME_OFFSET is subtracted.
     if (qt_time > 0)
     {
        // The long offset promotes qt_time to long, so multiplying by 1000 does not overflow int.
        date = (qt_time - QT_TIME_OFFSET) * 1000; 
     }
     else
     {
        // The QuickTime time is an unsigned 32-bit value; read it as such
        // before taking the offset.
        date = (((long)qt_time + (long)Math.pow(2, 32)) - QT_TIME_OFFSET) * 1000; 
     }

     return date;
  }

  public void extractSamples() throws ParserException
  {
    // The track ID comes from the annotation currently set as m_annInst, expected to be a track
    // annotation whose handler parse stored; a missing ID or handler ends extraction with a
    // ParserException.
    Integer key = (Integer)m_annInst.getAttribute("MEDIA_TRACK_ID");

    if (key == null)
    {
      throw new ParserException(
        "QT4JavaParser Error:Cannot find MEDIA_TRACK_ID to perform the extract on");
    }

    TrackHandler th = (TrackHandler) m_htTrackHandlers.get(key);
    if (th == null)
    {
      throw new ParserException(
        "QT4JavaParser Error:Cannot find TrackHandler for MEDIA_TRACK_ID: "
        + key);
    }

    // The handler gets the parser's current task manager, so extraction progress is reported
    // through it rather than the one given at construction.
    th.setAnnTaskManager(m_annTaskMan);

    // Removed the previous samples, if there was any.
    m_annInst.removeSampleAnns();

    th.extractSamples();
  }

  public static String getSampleName(Annotation ann)
  {
    // The file name of the extracted sample will either be the
    // name of the track if it has one, or the name of the source
    // media file.

    String szSampleName = (String)ann.getAttribute(
                                       "MEDIA_TITLE");

    // With no MEDIA_TITLE the name is the source file name up to its first dot, so "clip.v2.mov"
    // gives "clip", and a name without a dot is used whole.
    if (szSampleName == null)
    {
      // if there is no media title track metadata for the
      // sample then use the source media file name

      String szMediaName = (String)ann.getAttribute(
                                       "MEDIA_SOURCE_FILENAME");

      // extract the name without the extension
      int iDotIndex = szMediaName.indexOf('.');
      if (iDotIndex < 0)
      {
        szSampleName = szMediaName;
      }
      else
      {
        szSampleName = szMediaName.substring(0, iDotIndex);
      }
    }
    return szSampleName;
  }

  private int getTracksCount() throws ParserException
  {
    int nTracks = 0;

    try
    {
      nTracks = m_movie.getTrackCount();
    }
    catch(QTException qte)
    {
      throw new ParserException("Cannot get number of track", qte);
    }
    return nTracks;
  }

  public String getVideoSampleDir() throws ParserException
  {
    final String VSD = "Video Sample Directory";
    final String PARAMETER_VALUE = "ParameterValue";

    String szVideoSampleDir = null;

    Parameters params;

    PropertiesGroup pgVideoSampleDir;

    // The directory is read from the parser descriptor, via operation ExtractVideoSamples,
    // parameter "Video Sample Directory" and property ParameterValue; each missing level raises
    // its own ParserException.
    Descriptor descExtractVideoSamples = m_pd.getOperationDesc("ExtractVideoSamples");

    if (descExtractVideoSamples == null)
    {
      throw new ParserException(
        "Cannot get ExtractVideoSamples parser operation");
    }

    params = descExtractVideoSamples.getParameters();

    if (params == null)
    {
      throw new ParserException(
        "Cannot get parameters for the ExtractVideoSamples parser operation");
    }

    pgVideoSampleDir = params.getParameter(VSD);
    if (pgVideoSampleDir == null)
    {
      throw new ParserException(
        "Cannot get parameters value for the ExtractVideoSamples parser operation");
    }

    szVideoSampleDir = pgVideoSampleDir.getProperty(PARAMETER_VALUE);
    // A trailing separator is ensured so callers can append a file name directly, e.g. "/tmp/vs"
    // becomes "/tmp/vs/" where File.separator is "/".
    if( !szVideoSampleDir.endsWith( File.separator ) )
    {
      szVideoSampleDir = szVideoSampleDir + File.separator;
    }


    return szVideoSampleDir;
  }

  private void handleTrack(int trackIndex) throws ParserException
  {
    Media media    = null;
    Track track    = null;
    TrackHandler th = null;
    int trackid = -1;
    int subtype = -1;

    try
    {
      // parse passes indexes from 1 to the track count; the track ID read next is what keys the
      // handler table.
      track = m_movie.getIndTrack(trackIndex);
      trackid = track.getID();

      media = Media.fromTrack(track);
      subtype = (media.getHandlerDescription()).subType;
    }
    catch(QTException qte)
    {
      throw new ParserException("Error parsing Video Track", qte);
    }

    // Runs for every track, including ones that get no handler, and writes to the movie annotation
    // m_annInst, not to a track annotation.
    setLanguage(media);

    switch(subtype)
    {
      case soundMediaType:
        th = new SoundTrackHandler(this, m_movie, track, trackid,
                                   m_annInst, m_pd, m_annTaskMan, m_annFactory);
        break;

      case videoMediaType:
        th = new VideoTrackHandler(this, m_movie, track, trackid,
                                   m_annInst, m_pd, m_annTaskMan, m_annFactory);
        m_bHasVideoTrack = true;
        break;

      case CONST.MEDIATYPE_MPEG: // 'MPEG'
        th = new MPEGTrackHandler(this, m_movie, track, trackid,
                                   m_annInst, m_pd, m_annTaskMan, m_annFactory);
        m_bHasVideoTrack = true;
        break;

      case textMediaType:
        th = new TextTrackHandler(this, m_movie, track, trackid,
                                   m_annInst, m_pd, m_annTaskMan, m_annFactory);
        break;

      // Hint tracks get no handler; they only mark the movie as streamable.
      case CONST.MEDIATYPE_hint: // 'hint'
      {
        m_annInst.setAttribute("MEDIA_SOURCE_STREAMABLE", "QTSS");
        break;
      }

      // Any other media type is skipped, with no handler and no annotation, so extractSamples
      // cannot find its ID.
      default:
        break;
    }

    // Because the handler is stored only after parse returns, a track whose parse throws is never
    // registered, and the exception ends the whole movie parse.
    if (th != null)
    {
      // parse
      th.parse();

      // Store the tracks for later sample extraction
      m_htTrackHandlers.put(new Integer(trackid), th);
    }
  }

  public boolean isExtractable(Annotation ann)
  {
    String szAnnName = ann.getName();
    try
    {
      // Extraction is offered only for annotations named TextAnn or VideoAnn, and only when the
      // matching operation is enabled and executable; any other name, or a descriptor error,
      // yields false.
      if (szAnnName.equals("TextAnn"))
      {
        return m_pd.isEnabledAndExecutable("ExtractTextTrack");
      }

      if (szAnnName.equals("VideoAnn"))
      {
        return m_pd.isEnabledAndExecutable("ExtractVideoSamples");
      }
    }
    catch(DescriptorException de)
    {
      return false;
    }

    return false;
  }

  /**
   * Does nothing when a movie is already open. parse calls close() and clears the movie first to
   * force a reopen.
   */
  private void openMovie() throws ParserException
  {
    if (m_movie != null)
    {
      return;
    }

    String szMediaSourceURL = (String)m_annInst.getAttribute("MEDIA_SOURCE_URL");

    if (szMediaSourceURL == null)
    {
      throw new ParserException(
        "No MEDIA_SOURCE_URL found in the current annotation. Cannot Proceed with extraction");
    }

    try
    {
      // Open the movie
      if (!QTSession.isInitialized())
      {
        // The QuickTime session is opened only when not yet initialized and is then reused by
        // later calls.
        QTSession.open();
      }

      int qtMajor = QTSession.getQTMajorVersion(),
          qtMinor = QTSession.getQTMinorVersion();

      // Rejects QuickTime with a major version below 4, or major 4 with a minor version below 10,
      // before any movie is opened.
      if(qtMajor < 4 || (qtMajor == 4 && qtMinor < 10) )
      {
        throw new ParserException("Annotator has detected an older version"
          + " of QuickTime. Please quit Annotator and run your QuickTime Updater "
          + "to get the latest version of QuickTime (greater than 4.1)");
      }

      URL mediaURL;

      mediaURL = new URL(szMediaSourceURL);

      // file: URLs open the local path from getFile directly; every other protocol goes through a
      // QuickTime data reference, and the movie is opened active.
      if (mediaURL.getProtocol().equalsIgnoreCase("file"))
      {
         String oFile = mediaURL.getFile();
         m_movie = Movie.fromFile(OpenMovieFile.asRead(new QTFile(oFile)));
      }
      else
      {
        m_movie = Movie.fromDataRef(new DataRef(mediaURL.toString()), 
                                newMovieActive);
      }

      // Progress runs from 0 to the track count; parse advances it by one per track and sets it to
      // the end when done.
      m_annTaskMan.setTask(0, m_movie.getTrackCount());
    }
    catch(MalformedURLException mue)
    {
      throw new ParserException("Cannot open <" + szMediaSourceURL + ">", mue);
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot open <" + szMediaSourceURL + ">", qte);
    }
  }

  public void parse() throws ParserException
  {
    m_annTaskMan.setTaskCurrent(0, "Parsing ...");

    // close() and clearing m_movie make openMovie reopen the source on every parse;
    // setGeneralAttributes reads the movie, so it must come after openMovie.
    close();
    m_movie = null;
    openMovie();
    setGeneralAttributes();

    UserDataHandler mh = new UserDataHandler(m_movie, m_annInst);
    mh.parse();

    int nTracks = getTracksCount();
    for (int i=1; i<=nTracks; i++)
    {
      handleTrack(i);
      m_annTaskMan.incrTaskCurrent(1);
    }

    // The poster frame is taken only when a video or MPEG track was handled.
    if (m_bHasVideoTrack)
    {
      parsePosterFrame();
    }

    m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
    m_annTaskMan.done();
  }

  private void parsePosterFrame() throws ParserException
  {
    boolean bVSDirMissing = true;
    try
    {
      int     posterTime    = m_movie.getPosterTime();
      int     timeScale     = m_movie.getTimeScale();

      // A movie with no picture at its poster time returns without writing a file or an
      // annotation.
      Pict oPoster  = m_movie.getPict(posterTime);

      if(oPoster == null)
      {
        return;
      }

      String szVideoSampleDir = getVideoSampleDir();
      String szSampleName = getSampleName( m_annInst );

      File fVSDir = new File(szVideoSampleDir);
      // bVSDirMissing clears only when the configured path is an existing directory; until then
      // any exception, including one from getPosterTime or getVideoSampleDir, is reported as a
      // missing directory.
      if( fVSDir.isDirectory() && fVSDir.exists() )
      {
        bVSDirMissing = false;
      }
      

      String szPosterJpegImageFileName = new String("_p.jpg"); // This is just extension which is used in alterString to
                                                               // adjust it's return value.
      szPosterJpegImageFileName = szVideoSampleDir + 
                                  alterString(szSampleName, szPosterJpegImageFileName.length());

      // The name is the directory, the altered sample name and "_p"; writePictAsJpegAddAnnotation
      // adds ".jpg", so "/tmp/vs/" and "my clip" give "/tmp/vs/my_clip_p.jpg".
      szPosterJpegImageFileName = szPosterJpegImageFileName + "_p";

      //create an anotation and write jpeg
      writePictAsJpegAddAnnotation(m_annInst, oPoster, szPosterJpegImageFileName,
                                   posterTime, timeScale, m_annFactory);
    }
    catch(Exception ae)
    {
      if( bVSDirMissing )
      {
        throw new ParserException("Video sample directory missing." +
                                  "Please check Qt4Java parser descriptor.");
      }
      else
      {
        throw new ParserException("Error accessing poster frame", ae);
      }
    }
  }

  public void saveToAnnotation()
  {
    // Writes nothing to the annotation; it only reports at level 1 that it was called.
    m_stts.Report((short)1,
       "QtParser::saveToAnnotaion is called\n");
  }

  private void setGeneralAttributes() throws ParserException
  {
    // The container format attributes are set before the movie is queried, so they stay even if
    // reading the times fails.
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "QuickTime File Format");
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "MOOV");
    try
    {
      int creationTime    = m_movie.getCreationTime();
      int modificationTime= m_movie.getModificationTime();

      m_annInst.setAttribute("MEDIA_CREATION_TIME", 
                             new Date(Qt4JavaParser.convertTime(creationTime)));
      m_annInst.setAttribute("MEDIA_MODIFICATION_TIME",
                             new Date(Qt4JavaParser.convertTime(modificationTime)));

      int duration        = m_movie.getDuration();
      int timeScale       = m_movie.getTimeScale();
      m_annInst.setAttribute("MEDIA_TIMESCALE", new Float(timeScale));
      // Duration is in time-scale units and is stored with its scale; e.g. 6000 units at scale 600
      // is ten seconds.
      m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(duration,
                                                               timeScale));
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot access movie properties", qte);
    }
  }

  private void setLanguage( Media media ) throws ParserException
  {
    try
    {
      int language = media.getLanguage();

      // The QuickTime language code is narrowed to short for QTLanguage, whose text form is
      // stored.
      Language qtLanguage = new QTLanguage((short)language);

      m_annInst.setAttribute("MEDIA_LANGUAGE", qtLanguage.toString());
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot access movie properties", qte);
    }
  }

  public static Annotation writePictAsJpegAddAnnotation(Annotation parent,
                                                        Pict oPoster,
                                                        String szFilename,
                                                        int timeStamp,
                                                        int timeScale,
                                                        AnnotationFactory annFactory)
                                          throws ParserException, QTException, AnnotationFactoryException, IOException
  {
    Pict oPictJpeg     = null;
    // normal quality (0x200), 'jpeg' codec
    oPictJpeg = oPoster.compress(512, 1785750887);

    GraphicsExporter oPictExporter = null;
    // 'JPEG' file type
    oPictExporter = new GraphicsExporter(1246774599);

    // The compressed picture, not the original, feeds the exporter, and its frame also supplies
    // the width and height recorded below.
    oPictExporter.setInputPicture(oPictJpeg);
    oPictExporter.setOutputFileTypeAndCreator(1246774599, 0);
    File oPictFile = null;
    oPictFile = new File( szFilename + ".jpg" );
    // The output file is the canonical path of szFilename plus ".jpg", the same path later turned
    // into the file: URL.
    oPictExporter.setOutputFile(new QTFile(oPictFile.getCanonicalPath()));

    oPictExporter.doExport();

    oPictFile = null;

    Annotation sampleAnn = annFactory.createAnnotationByName("VideoFrameSampleAnn");

    String szPosterJpegImageURL = "file:" + new File(szFilename + ".jpg").getCanonicalPath();

    // MEDIA_SIZE is the byte length of the file just exported, so doExport must finish first.
    sampleAnn.setAttribute("MEDIA_SIZE", new Long((new File(szFilename + ".jpg")).length()));
    sampleAnn.setAttribute("MEDIA_SOURCE_MIME_TYPE", "image/jpeg");
    sampleAnn.setAttribute("SAMPLE_TIMESTAMP", new TimeCodeString(timeStamp, timeScale));
    sampleAnn.setAttribute("MEDIA_TIMESCALE", new Float(timeScale));
    sampleAnn.setAttribute("VIDEO_FRAME_SAMPLE_HEIGHT", new Integer(
                                                         oPictJpeg.getPictFrame().getHeight()));
    sampleAnn.setAttribute("VIDEO_FRAME_SAMPLE_WIDTH", new Integer(
                                                         oPictJpeg.getPictFrame().getWidth()));
    sampleAnn.setAttribute("MEDIA_SOURCE_URL", szPosterJpegImageURL);

    try
    {
      URLHelper oURLHelper = new URLHelper(szPosterJpegImageURL);

      sampleAnn.setAttribute("MEDIA_SOURCE_FILENAME", oURLHelper.getFileName());
      sampleAnn.setAttribute("MEDIA_SOURCE_DIRECTORY", oURLHelper.getDirectory());
      sampleAnn.setAttribute("MEDIA_SOURCE_PROTOCOL", oURLHelper.getProtocol());
    }
    catch(Exception e)
    {
      throw new ParserException("Error setting URL related attributes.", e);
    }

    // The sample annotation becomes a child of parent and is also returned to the caller.
    parent.addSubAnnotation(sampleAnn);

    return sampleAnn;
  }
}
