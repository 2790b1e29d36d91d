/*
 * Reads an audio CD's table of contents through a native library and builds a disc annotation with
 * one sub-annotation per track plus a lead-out entry. It can then fill in titles from CDDB, or rip
 * one track's sample to an .au file. parse() drives the first path: ParseCD fills m_iArgArray
 * through GetCDInfo, saveToAnnotation turns that array into track annotations, and checkForCDDB
 * decides whether m_cddb is queried. extractSamples() drives the second path on a track annotation
 * whose parent is the disc. setSource must run first on both paths, because both native calls read
 * m_cdPath.
 */
package oracle.ord.media.annotator.parsers.audioCD;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AudioCDAnn;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;

public class AudioCDParser extends Parser
{
  /**
   * 100 entries of 4 ints plus one count slot give the 401-int buffer allocated in ParseCD.
   */
  private static final int m_iMaxTrackNumber = 100;
  
  private static final int m_iNbTrackAttribs = 4;
  
  /**
   * Raw CD audio sectors per second; with m_iLbaSize this gives 75 * 2352 = 176400 bytes per
   * second of audio.
   */
  private static final int m_iLbaPerSec = 75;
  
  /**
   * Bytes in one raw audio sector, used only for the track size estimate.
   */
  private static final int m_iLbaSize = 2352;
  
  /**
   * Codes returned by the two native methods; HandleCDError turns every value except this one into
   * a ParserException.
   */
  private static final int CD_ERR_OK = 0;
  
  private static final int CD_ERR_FAIL_DEVICE_CLOSE = 32784;
  
  private static final int CD_ERR_FAIL_DEVICE_OPEN = 32785;
  
  private static final int CD_ERR_FAIL_MCI_GETNUMTRACKS = 32800;
  
  private static final int CD_ERR_FAIL_MCI_GETTRACKS = 32801;
  
  private static final int CD_ERR_FAIL_MCI_GETTRACKLENGTH = 32802;
  
  private static final int CD_ERR_FAIL_MCI_SETMSF = 32803;
  
  private static final int CD_ERR_FAIL_MEMORY_ALLOC = 32816;
  
  private static final int CD_ERR_FAIL_RAWREAD_DEVICE_UNSUPPORTED = 32832;
  
  private static final int CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER = 32833;
  
  private static final int CD_ERR_FAIL_RAWREAD_INTERNAL = 32834;
  
  private static final int CD_ERR_FAIL_RAWREAD_SIZE_MISMATCH = 32835;
  
  private static final int CD_ERR_FAIL_IOCTL_READTOCHEADER = 32848;
  
  private static final int CD_ERR_FAIL_IOCTL_READTOCENTRY = 32849;
  
  private static final int CD_ERR_FAIL_IOCTL_BLKMODE = 32850;
  
  private static final int CD_ERR_FAIL_INVALID_TRACK_INDEX = 32864;
  
  private static final int CD_ERR_FAIL_OPEN_OUTPUT_FILE = 32865;
  
  /**
   * Field initializers run before the constructor body, so this object already exists when
   * InitCDDB is called on it.
   */
  AudioCDParserCDDB m_cddb = new AudioCDParserCDDB();
  
  /**
   * Reads one track from the drive at cdPath into a file at outputPath and returns one of the
   * CD_ERR codes; mode is 1 when the status output mode is 2 and 0 otherwise.
   */
  public native int ExtractAudioTrack(int trackId, String cdPath, String outputPath, int startTime, int length, int overlappingSectors, int comparisonFactor, int sectorsToCompare, int mode);
  
  /**
   * Fills argArray with the track count followed by four ints per entry, and returns a CD_ERR
   * code.
   */
  private native int GetCDInfo(String cdPath, int[] argArray, int mode);
  
  /**
   * Device path taken from the file part of the URL given to setSource.
   */
  String m_cdPath;
  
  // Track count, then minute, second, frame and LBA for each track
  int[] m_iArgArray;
  
  public AudioCDParser()
  {
    this.m_cddb.InitCDDB(this.m_sStatus);
  }
  
  /**
   * Whole-second gap between two track start positions; frames are ignored, so the result is
   * truncated. Example: next track at 3:05 and this one at 0:02 gives 185 - 2 = 183.
   */
  private int ComputeDuration(Annotation trackI, Annotation trackIMinus1)
  {
    int duration = 0;
    
    duration = getIntValue(trackI, "AUDIO_CD_TRACK_MINUTE") * 60 + getIntValue(trackI, "AUDIO_CD_TRACK_SECOND") - (getIntValue(trackIMinus1, "AUDIO_CD_TRACK_MINUTE") * 60 + getIntValue(trackIMinus1, "AUDIO_CD_TRACK_SECOND"));
    
    return duration;
  }
  
  private void ExtractAudioSamples()
    throws ParserException
  {
    // Reads every extraction setting as text from the ExtractAudioClipTrack operation's
    // parameters.
    Descriptor descriptor = this.m_pd.getOperationDesc("ExtractAudioClipTrack");
    Parameters parameters = descriptor.getParameters();
    PropertiesGroup paramSampleDirectory = parameters.getParameter("Audio Sample Directory");
    PropertiesGroup paramStartTime = parameters.getParameter("Audio Sample Start Time");
    PropertiesGroup paramLength = parameters.getParameter("Audio Sample Length");
    PropertiesGroup paramOverlappingSectors = parameters.getParameter("Overlapping Sectors");
    PropertiesGroup paramComparisonFactor = parameters.getParameter("Buffer Comparison Factor");
    PropertiesGroup paramSectorsToCompare = parameters.getParameter("Sectors To Compare");
    
    String sampleDirectory = paramSampleDirectory.getProperty("ParameterValue");
    String startTimeStr = paramStartTime.getProperty("ParameterValue");
    String lengthStr = paramLength.getProperty("ParameterValue");
    String overlappingSectorsStr = paramOverlappingSectors.getProperty("ParameterValue");
    String comparisonFactorStr = paramComparisonFactor.getProperty("ParameterValue");
    String sectorsToCompareStr = paramSectorsToCompare.getProperty("ParameterValue");
    
    int startTime = 0;
    int length = 0;
    int overlappingSectors = 0;
    int comparisonFactor = 0;
    int sectorsToCompare = 0;
    // Each setting is parsed as a decimal int; a null or non-numeric value throws
    // NumberFormatException, which is rethrown as a ParserException.
    try
    {
      startTime = new Integer(startTimeStr).intValue();
      length = new Integer(lengthStr).intValue();
      overlappingSectors = new Integer(overlappingSectorsStr).intValue();
      comparisonFactor = new Integer(comparisonFactorStr).intValue();
      sectorsToCompare = new Integer(sectorsToCompareStr).intValue();
    }
    catch (NumberFormatException e)
    {
      throw new ParserException("Cannot access CD clip extraction parameters", e);
    }
    int trackId = ((Integer)this.m_annInst.getAttribute("MEDIA_TRACK_ID")).intValue();
    
    // Pads track numbers to two digits, so 7 is printed as "07".
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(2);
    this.m_sStatus.Report((short)1, 
      new StringBuffer("Extracting sample for track ").append(nf.format(trackId)).append("....").toString());
    

    // mkdir creates only the last path element, so this directory and each later level are made
    // one step at a time.
    File dirName = new File(sampleDirectory);
    if (!dirName.isDirectory()) {
      dirName.mkdir();
    }
    // The output path is sampleDirectory/artist/album/track.au; a missing or empty artist falls
    // back to a fixed placeholder.
    String artist = (String)this.m_annInst.getAttribute("AUDIO_ARTIST");
    if ((artist == null) || (artist.length() < 1)) {
      artist = "Default_Artist";
    }
    String strResult = new StringBuffer(sampleDirectory).append(File.separator).append(alterString(artist)).toString();
    makeIfNotExist(strResult);
    
    AudioCDAnn cd = 
      (AudioCDAnn)this.m_annInst.getParent();
    // The disc ID is only used to make the default album name unique; when there is no parent
    // disc, the album level is skipped entirely.
    Long cdId = cd != null ? (Long)cd.getAttribute("AUDIO_CD_ID") : null;
    if (cd != null)
    {
      String albumTitle = (String)cd.getAttribute("MEDIA_TITLE");
      if ((albumTitle == null) || (albumTitle.length() < 1)) {
        albumTitle = new StringBuffer("Default_Album").append(cdId.toString()).toString();
      }
      strResult = new StringBuffer(strResult).append(File.separator).append(alterString(albumTitle)).toString();
    }
    makeIfNotExist(strResult);
    
    String trackTitle = (String)this.m_annInst.getAttribute("MEDIA_TITLE");
    if ((trackTitle == null) || (trackTitle.length() < 1))
    {
      String prefix = "Default_Track";
      int prefixLengthLimit = 25;
      // On Mac OS, a prefix of 25 or more characters is split: the tail becomes an extra
      // subdirectory and the first 25 characters are kept. "Default_Track" has 13 characters, so
      // it passes through unchanged.
      if (System.getProperty("os.name").startsWith("Mac OS"))
      {
        if (prefix.length() >= prefixLengthLimit)
        {
          String suffix = prefix.substring(prefixLengthLimit);
          strResult = new StringBuffer(strResult).append(
            File.separator).append(suffix).toString();
          makeIfNotExist(strResult);
          prefix = prefix.substring(0, prefixLengthLimit);
        }
      }
      // Capping at two digits makes the default name end in exactly two digits, e.g. track 7 gives
      // "Default_Track_07".
      nf.setMaximumIntegerDigits(2);
      trackTitle = new StringBuffer(prefix).append("_").append(nf.format(trackId)).toString();
    }
    // Each path segment goes through alterString, so it holds only letters, digits, '_' and '-'.
    strResult = new StringBuffer(strResult).append(File.separator).append(alterString(trackTitle)).append(".au").toString();
    strResult = new File(strResult).getAbsolutePath();
    
    // If the file.separator property differs from File.separator, every separator in the absolute
    // path is rewritten to the property's first character.
    String separator = System.getProperty("file.separator");
    if (!File.separator.equals(separator)) {
      strResult = strResult.replace(File.separatorChar, separator.charAt(0));
    }
    int iMode = 0;
    if (this.m_sStatus.GetOutputMode() == 2) {
      iMode = 1;
    }
    // Progress runs from 0 to the sample length and starts at startTime; it is set to the end
    // after the native call returns, whether or not that call succeeded.
    this.m_annTaskMan.setTask(0, length);
    this.m_annTaskMan.setTaskCurrent(startTime, "Extracting audio data...");
    
    int iErrCode = ExtractAudioTrack(trackId, this.m_cdPath, strResult, startTime, length, overlappingSectors, comparisonFactor, sectorsToCompare, iMode);
    this.m_annTaskMan.setTaskCurrent(length);
    this.m_annTaskMan.done();
    
    // A failure is thrown only after the progress task is closed, so the task never stays open on
    // error.
    HandleCDError(iErrCode, new String("CD Extraction Failed: "), strResult);
    
    this.m_sStatus.Report((short)1, "Adding the new sample...");
    
    // The file URL is made by prefixing the absolute path, and it becomes the annotation's new
    // source.
    String fullFileName = new StringBuffer("file:").append(strResult).toString();
    try
    {
      // Any failure while repointing the annotation becomes a ParserException whose message names
      // the annotation class.
      transformAnn(fullFileName, "Next/Sun audio file format", "AUFF", length);
    }
    catch (Exception e)
    {
      throw new ParserException(new StringBuffer("Can't transform annotation <").append(this.m_annInst.getClass()).append(">").toString());
    }
    this.m_sStatus.Report((short)1, "Done");
  }
  
  /**
   * Returns normally only for CD_ERR_OK; every other code throws a ParserException prefixed with
   * msg. strResult is used only in the output-file message, which is why ParseCD can pass null.
   * Codes not listed are reported with their number.
   */
  private void HandleCDError(int iErrCode, String msg, String strResult)
    throws ParserException
  {
    switch (iErrCode)
    {
    case CD_ERR_OK: 
      break;
    case CD_ERR_FAIL_DEVICE_CLOSE: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot close device").toString());
    case CD_ERR_FAIL_DEVICE_OPEN: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot open device").toString());
    case CD_ERR_FAIL_MCI_GETNUMTRACKS: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot get Number of Tracks").toString());
    case CD_ERR_FAIL_MCI_GETTRACKS: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot get Tracks").toString());
    case CD_ERR_FAIL_MCI_GETTRACKLENGTH: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot get Track length").toString());
    case CD_ERR_FAIL_MCI_SETMSF: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot set MSF format").toString());
    case CD_ERR_FAIL_MEMORY_ALLOC: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot allocate enough memory").toString());
    case CD_ERR_FAIL_RAWREAD_DEVICE_UNSUPPORTED: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("WinNT native extraction not supported").toString());
    case CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Invalid Parameter").toString());
    case CD_ERR_FAIL_RAWREAD_INTERNAL: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Internal error").toString());
    case CD_ERR_FAIL_RAWREAD_SIZE_MISMATCH: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Size mismatch during read").toString());
    case CD_ERR_FAIL_IOCTL_READTOCHEADER: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot read toc header").toString());
    case CD_ERR_FAIL_IOCTL_READTOCENTRY: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot read toc entry").toString());
    case CD_ERR_FAIL_IOCTL_BLKMODE: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot change block size in Init").toString());
    case CD_ERR_FAIL_INVALID_TRACK_INDEX: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Invalid track Index").toString());
    case CD_ERR_FAIL_OPEN_OUTPUT_FILE: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Cannot open output file \"").append(strResult).append("\" for writing").toString());
    default: 
      throw new ParserException(new StringBuffer(String.valueOf(msg)).append("Unknown error <").append(iErrCode).append(">").toString());
    }
  }
  
  /**
   * Loads the table of contents into a fresh m_iArgArray; saveToAnnotation must run after this, or
   * it reads a null or stale array.
   */
  private void ParseCD()
    throws ParserException
  {
    AudioCDAnn annc = (AudioCDAnn)this.m_annInst;
    
    // Since the lead-out takes an entry too, the highest index read is 4 * count + 4, which must
    // be at most 400; that allows up to 99 tracks.
    this.m_iArgArray = new int[401];
    this.m_sStatus.Report((short)1, "Loading cd's table of contents...");
    
    int iMode = 0;
    if (this.m_sStatus.GetOutputMode() == 2) {
      iMode = 1;
    }
    int iErrCode = GetCDInfo(this.m_cdPath, this.m_iArgArray, iMode);
    
    HandleCDError(iErrCode, new String("CD Info Retrieval Failed: "), null);
  }
  
  /**
   * Keeps letters, digits, '_' and '-', and replaces every other character with '_'. A result
   * longer than 28 characters is cut to its first 27. Example: "AC/DC Live!" becomes
   * "AC_DC_Live_", and an empty input gives an empty string.
   */
  private String alterString(String str)
  {
    String strResult = new String("");
    char[] strChars = str.toCharArray();
    int slen = str.length();
    
    for (int i = 0; i < slen; i++) {
      if ((Character.isLetterOrDigit(strChars[i])) || (strChars[i] == '_') || (strChars[i] == '-'))
      {
        strResult = new StringBuffer(strResult).append(strChars[i]).toString();
      }
      else
      {
        strResult = new StringBuffer(strResult).append('_').toString();
      }
    }
    if (strResult.length() > 28) {
      strResult = strResult.substring(0, 27);
    }
    return strResult;
  }
  
  /**
   * Missing operation, parameters or "Use CDDB" entry is an error; otherwise returns true only for
   * a value equal to "true" ignoring case, and false for null or anything else.
   */
  private boolean checkForCDDB()
    throws ParserException
  {
    String value = null;
    Descriptor cddbDescriptor = this.m_pd.getOperationDesc("CDDB");
    if (cddbDescriptor == null) {
      throw new ParserException("Cannot get Use CDDB parser operation");
    }
    Parameters cddbParameters = cddbDescriptor.getParameters();
    if (cddbParameters == null) {
      throw new ParserException("Cannot get parameters for the CDDB parser operation");
    }
    PropertiesGroup useCDDB = cddbParameters.getParameter("Use CDDB");
    if (useCDDB == null) {
      throw new ParserException("Cannot get parameters value for the CDDB parser operation");
    }
    value = useCDDB.getProperty("ParameterValue");
    if ((value != null) && (value.equalsIgnoreCase("true"))) {
      return true;
    }
    return false;
  }
  
  /**
   * Refreshes the descriptor and advances the iteration counter before checking whether extraction
   * is enabled. When it is disabled, a level-0 message is reported and the task is closed without
   * touching the drive.
   */
  public void extractSamples()
    throws ParserException
  {
    this.m_pd.updateDescriptor();
    this.m_annTaskMan.incrIterCounter();
    boolean bExtractable = false;
    try
    {
      bExtractable = this.m_pd.isEnabledAndExecutable("ExtractAudioClipTrack");
    }
    catch (DescriptorException e)
    {
      throw new ParserException("Cannot get the status of the ExtractAudioClipTrack operation", e);
    }
    if (bExtractable) {
      ExtractAudioSamples();
    } else {
      this.m_sStatus.Report((short)0, "Audio CD Track Extraction option not set");
      this.m_annTaskMan.done();
    }
  }
  
  /**
   * The attribute must hold a Float; a missing value throws NullPointerException and another type
   * throws ClassCastException.
   */
  private float getFloatValue(Annotation anno, String key)
  {
    return ((Float)anno.getAttribute(key)).floatValue();
  }
  
  /**
   * The attribute must hold an Integer; the same null and cast rules as getFloatValue apply.
   */
  private int getIntValue(Annotation anno, String key)
  {
    return ((Integer)anno.getAttribute(key)).intValue();
  }
  
  /**
   * Creates one directory level only when the path is not already a directory.
   */
  private void makeIfNotExist(String path)
  {
    File dirName = new File(path);
    if (!dirName.isDirectory()) {
      dirName.mkdir();
    }
  }
  
  /**
   * Progress runs from 0 to 100 in steps of 25, 50 and 75 across the table-of-contents read, the
   * annotation build and the CDDB query.
   */
  public void parse()
    throws ParserException
  {
    this.m_annTaskMan.setTask(0, 100);
    
    this.m_sStatus.Report((short)1, "Start parsing the audio cd...");
    this.m_annTaskMan.setTaskCurrent(25, "Reading CD's Table of Contents..");
    
    ParseCD();
    
    this.m_annTaskMan.setTaskCurrent(50, "Building Initial Audio CD Annotation...");
    
    saveToAnnotation();
    if (checkForCDDB())
    {
      this.m_sStatus.Report((short)1, "Starting cddb connection...");
      this.m_annTaskMan.setTaskCurrent(75, "Querying CDDB Database...");
      
      OperationDesc cddbOp = this.m_pd.getOperationDesc("CDDB");
      if (cddbOp == null) {
        throw new ParserException("Cannot access CDDB operation in AudioCDParser descriptor");
      }
      // A return of 0 means the query failed; this is reported as a level-0 message and parsing
      // still completes.
      int ret = this.m_cddb.QueryCDDB((AudioCDAnn)this.m_annInst, 
        cddbOp, this.m_sStatus);
      if (ret == 0) {
        this.m_sStatus.Report((short)0, "Connection to cddb failed.");
      }
    }
    else
    {
      this.m_sStatus.Report((short)0, "Audio CD CDDB query option not set");
    }
    this.m_annTaskMan.done();
    // Set only after a full parse, including when CDDB is off or its query failed.
    this.m_bExtractable = true;
  }
  
  /**
   * Errors are reported at level 1, warnings at level 0 and plain status at level 2 through
   * Report.
   */
  public void reportError(String errorMsg)
  {
    this.m_sStatus.ReportError((short)1, new ParserException(errorMsg));
  }
  
  public void reportStatus(String statusMsg)
  {
    this.m_sStatus.Report((short)2, statusMsg);
  }
  
  public void reportWarning(String warningMsg)
  {
    this.m_sStatus.ReportError((short)0, new ParserException(warningMsg));
  }
  
  /**
   * Turns m_iArgArray into annotations: slot 0 is the track count, and entry i sits at indices
   * 4i+1 to 4i+4 as minute, second, frame and LBA. Example: i = 2 reads indices 9 to 12. The loop
   * runs count + 1 times, and the final entry becomes the lead-out track rather than a
   * sub-annotation.
   */
  public void saveToAnnotation()
  {
    AudioCDAnn annc = (AudioCDAnn)this.m_annInst;
    
    int iNbTracks = this.m_iArgArray[0];
    
    annc.setAttribute("AUDIO_CD_NUM_OF_TRACKS", new Integer(iNbTracks));
    annc.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "Compact Disc Digital Audio (CDDA)");
    annc.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "CDDA");
    
    long tmpAnnDuration = 0L;
    long tmpAnnSize = 0L;
    
    int lbaTrack = 0;
    int iMaxBlock = 0;int iMinBlock = 0;
    float newScale = 1.0F;
    
    Annotation trackI = null;
    Annotation trackIMinus1 = null;
    // The last entry is the lead-out track
    for (int i = 0; i <= iNbTracks; i++)
    {
      try
      {
        trackI = this.m_annFactory.createAnnotationByName("AudioCDTrackAnn");
      }
      catch (AnnotationFactoryException e)
      {
        this.m_sStatus.ReportError((short)0, e);
      }
      if (i != iNbTracks) {
        annc.addSubAnnotation(trackI);
      } else {
        annc.setLeadOutTrack(trackI);
      }
      int minute = this.m_iArgArray[(4 * i + 1)];
      int second = this.m_iArgArray[(4 * i + 2)];
      int frame = this.m_iArgArray[(4 * i + 3)];
      int lba = this.m_iArgArray[(4 * i + 4)];
      
      // Track IDs are 1-based, so the lead-out gets count + 1.
      trackI.setAttribute("MEDIA_TRACK_ID", new Integer(i + 1));
      trackI.setAttribute("AUDIO_CD_TRACK_LBA", new Integer(lba));
      
      trackI.setAttribute("AUDIO_CD_TRACK_MINUTE", new Integer(minute));
      trackI.setAttribute("AUDIO_CD_TRACK_SECOND", new Integer(second));
      trackI.setAttribute("AUDIO_CD_TRACK_FRAME", new Integer(frame));
      
      trackI.setAttribute("AUDIO_CD_TRACK_LBA", new Integer(lba));
      // A track's duration is known only when the next entry is read, so each pass fills in the
      // previous track. The lead-out therefore completes the last real track and gets no duration
      // of its own.
      if (i != 0)
      {
        int duration = ComputeDuration(trackI, trackIMinus1);
        // Size estimate from whole seconds: 183 s gives 183 * 176400 = 32,281,200 bytes. The int
        // product would overflow past about 12,174 seconds.
        int dataSize = duration * m_iLbaPerSec * m_iLbaSize;
        newScale = getFloatValue(trackIMinus1, "MEDIA_TIMESCALE");
        // The scale is cut to an int before multiplying: a scale of 1.0 leaves 183 unchanged, and
        // 75.0 gives 13725.
        int durationWithScale = duration * (int)newScale;
        trackIMinus1.setAttribute("AUDIO_CD_TRACK_DURATION", new TimeCodeString(durationWithScale, newScale));
        trackIMinus1.setAttribute("MEDIA_SIZE", new Long(dataSize));
        
        // Disc totals sum only real tracks, because the lead-out is never a previous track.
        tmpAnnDuration += durationWithScale;
        tmpAnnSize += dataSize;
      }
      trackIMinus1 = trackI;
    }
    // The disc ID is computed after all tracks are added, then copied onto the disc and onto every
    // sub-annotation it enumerates.
    long discId = annc.GetCDid();
    annc.setAttribute("AUDIO_CD_ID", new Long(discId));
    for (Enumeration e = annc.getSubAnnotations(); e.hasMoreElements();)
    {
      Annotation currentTrack = (Annotation)e.nextElement();
      currentTrack.setAttribute("AUDIO_CD_TRACK_CDID", new Long(discId));
    }
    // The disc duration uses the last scale read; with zero tracks the loop only builds the
    // lead-out, so the totals stay 0 at scale 1.0.
    annc.setAttribute("MEDIA_DURATION", new TimeCodeString(tmpAnnDuration, newScale));
    annc.setAttribute("MEDIA_SIZE", new Long(tmpAnnSize));
  }
  
  /**
   * Only the URL's file part is kept as the device path that the native calls receive.
   */
  public void setSource(URL location)
  {
    this.m_cdPath = new String(location.getFile());
  }
  
  /**
   * Updates progress and then yields the current thread, so other threads can run between updates.
   */
  public void setTaskCurrent(int currentValue)
  {
    this.m_annTaskMan.setTaskCurrent(currentValue);
    Thread.currentThread();
    Thread.yield();
  }
  
  /**
   * Repoints the annotation at the extracted file, with format name, format code, MIME type and
   * location parts taken from URLHelper. A malformed URL string throws MalformedURLException,
   * which is an IOException.
   */
  private void transformAnn(String fileUrlStr, String typeStr, String codeStr, int length)
    throws IOException, AnnotatorException
  {
    Long durationL = new Long(length);
    URL fileURL = new URL(fileUrlStr);
    URLHelper helper = new URLHelper(fileURL);
    this.m_annInst.setSource(helper);
    
    // The sample length becomes the duration at a scale of 1.0.
    this.m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(durationL.longValue(), 1.0F));
    this.m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", typeStr);
    this.m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", codeStr);
    
    this.m_annInst.setAttribute("MEDIA_SOURCE_MIME_TYPE", helper.getMimeType());
    this.m_annInst.setAttribute("MEDIA_SOURCE_URL", fileUrlStr);
    this.m_annInst.setAttribute("MEDIA_SOURCE_DIRECTORY", helper.getDirectory());
    this.m_annInst.setAttribute("MEDIA_SOURCE_FILENAME", helper.getFileName());
    this.m_annInst.setAttribute("MEDIA_SOURCE_PROTOCOL", helper.getProtocol());
  }
  
  /**
   * The native library is loaded when the class is initialized; if it cannot be found,
   * initialization fails with UnsatisfiedLinkError before any native method can run.
   */
  static
  {
    System.loadLibrary("cdDrive");
  }
}
