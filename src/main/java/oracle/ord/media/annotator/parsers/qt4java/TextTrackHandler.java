/*
 * Reads a QuickTime text track's media properties and the default style of its first sample
 * description, then writes them as attributes onto a text annotation; separately, it can pull
 * every text sample out as a sub-annotation. parse runs first: it lets UserDataHandler put the
 * track's user data on the incoming annotation, caches values from the TextMedia into fields, and
 * calls saveToAnnotation, which replaces m_ann with the track-level annotation. extractSamples
 * needs that order, since it reads m_tm and m_iTimeScale set by parse and attaches samples under
 * the m_ann chosen there. Progress of sample extraction goes through the shared task manager.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

import quicktime.qd.QDColor;
import quicktime.qd.QDFont;
import quicktime.qd.QDRect;
import quicktime.qd.text.ScrpSTElement;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SampleInfo;
import quicktime.std.movies.media.TextDescription;
import quicktime.std.movies.media.TextMedia;
import quicktime.util.EndianOrder;
import quicktime.util.QTHandleRef;

public class TextTrackHandler extends TrackHandler
{
  /**
   * Each text sample starts with a 16-bit big-endian length; the text bytes begin right after it,
   * at byte 2.
   */
  private static final int TEXT_SAMPLE_SIZE_OFFSET = 2;

  // Font face style flags
  private static final int FONTFACE_FLAG_BOLD = 0x01;
  private static final int FONTFACE_FLAG_ITALIC = 0x02;
  private static final int FONTFACE_FLAG_UNDERLINE = 0x04;
  private static final int FONTFACE_FLAG_OUTLINE = 0x08;
  private static final int FONTFACE_FLAG_SHADOW = 0x10;
  private static final int FONTFACE_FLAG_CONDENSE = 0x20;
  private static final int FONTFACE_FLAG_EXTEND = 0x40;

  // QMedia refs
  private TextMedia m_tm = null;

  // Properties for text track
  private QDColor m_BgColor = null;
  private QDRect m_rectBox = null;
  private int m_iDataFormat = 0;
  private int m_iTextJust = 0;
  private int m_iDuration = 0;
  private int m_iCreateTime = 0;
  private int m_iModifyTime = 0;
  private int m_iTimeScale = 0;
  /**
   * Gates every value read from the text description: when it is zero those fields keep their
   * initial null or 0 and saveToAnnotation writes none of them.
   */
  private int m_iSampDescCount = 0;
  private int m_iLanguage = 0;
  private ScrpSTElement m_script = null;
  private QDColor m_fgColor = null;
  /**
   * Bit set of the FONTFACE_FLAG_* values taken from the default style; zero means plain text.
   */
  private int m_iFace = 0;
  private int m_iFont = 0;
  private String m_sFontFace = null;
  private String m_sFontName = null;
  private TextDescription m_td = null;

  public TextTrackHandler(Qt4JavaParser qtjp, Movie m, Track t, int iTrackID, Annotation ann, 
                           ParserDesc pd, AnnTaskManager am, AnnotationFactory af)
  {
    super(qtjp, m, t, iTrackID, ann, pd, am, af);
  }
  
  /**
   * Tests the flag bits from bold to extended and appends one "* Name " segment per set bit, so
   * 0x03 gives "* Bold Face * Italic Face " with a trailing space; zero gives "Normal Text" and
   * bits above 0x40 add nothing.
   */
  private String FontFace2String()
  {
    String sFontFace = new String("");

    if(m_iFace == 0)
    {
      sFontFace += "Normal Text";
      return sFontFace;
    }
    
    if( (m_iFace & FONTFACE_FLAG_BOLD) != 0 )
      sFontFace += "* Bold Face ";

    if( (m_iFace & FONTFACE_FLAG_ITALIC) != 0 )
      sFontFace += "* Italic Face ";

    if( (m_iFace & FONTFACE_FLAG_UNDERLINE) != 0 )
      sFontFace += "* Underline ";

    if( (m_iFace & FONTFACE_FLAG_OUTLINE) != 0 )
      sFontFace += "* Outline ";

    if( (m_iFace & FONTFACE_FLAG_SHADOW) != 0 )
      sFontFace += "* Shadow ";

    if( (m_iFace & FONTFACE_FLAG_CONDENSE) != 0 )
      sFontFace += "* Condensed ";

    if( (m_iFace & FONTFACE_FLAG_EXTEND) != 0 )
      sFontFace += "* Extended ";

    return sFontFace;
  }

  /**
   * Only -1 and 1 have their own labels; 0 and any other value fall to "Left".
   */
  private String TextJust2String()
  {
    switch(m_iTextJust)
    {
      case -1: // right aligned
        return new String("Right");
      case 1: // center
        return new String("Centered");
      default: // default is left justified
        return new String("Left");
    }
  }

  public void extractSamples() throws ParserException
  {
    int i = 0;
    int timeStamp = 0;
    SampleInfo si = null;
    QTHandleRef qtRef = null;
    short[] sArray = new short[1];
    byte[] bArray = null;
    String sTextSample = null;
  
    m_pd.updateDescriptor();

    // 1 - query the status of the ExtractTextTrack operation
    try
    {
      // A disabled operation skips extraction, and a DescriptorException from this check is
      // rethrown as a ParserException.
      if(!m_pd.isEnabledAndExecutable("ExtractTextTrack"))
        return;
    }
    catch(DescriptorException de)
    {
      throw new ParserException("Cannot get the status of the ExtractTextTrack operation", de);
    }

    // 2 - first get total number of samples we have to work with
    int iSampleCount = 0;
    try
    {
      iSampleCount = m_tm.getSampleCount();
    }
    catch(quicktime.QTException qte)
    {
      throw new ParserException("Cannot get number of text samples", qte);
    }

    // The task spans 0 to the sample count so each loop pass advances it by one; with zero samples
    // the loop is skipped and the task is set straight to its end.
    m_annTaskMan.setTask(0, iSampleCount);
    m_annTaskMan.setTaskCurrent(0,"Extracting Text Samples...");
    Status.Trace("Extracting " + iSampleCount + " Text Samples...");
    
    // 3 - extract each sample from the media, convert to Unicode and save in an
    // annotation object
    for(i = 0; i < iSampleCount; i++)
    {
      try
      {
        // timeStamp is in media time units, starts at 0 and grows by each sample's duration, so
        // each lookup lands on the next sample; si.size then sizes the fetch of the whole sample.
        si = m_tm.getSampleReference(timeStamp, 1);
        qtRef = (m_tm.getSample(si.size, timeStamp, 1)).data;

        // first get text size. This information is contained as a text "prefix"
        qtRef.copyToArray(0, sArray, 0, 1);

        // The prefix is stored big-endian; this swaps its bytes on little-endian hosts so the
        // value can be used as a length.
        sArray[0] = EndianOrder.flipNativeToBigEndian16(sArray[0]);
        // The buffer length is the prefix value, so a prefix of 5 copies sample bytes 2 through 6.
        bArray = new byte[sArray[0]];
        // now extract the text
        qtRef.copyToArray(TEXT_SAMPLE_SIZE_OFFSET, bArray, 0, sArray[0]);
        // finally, convert to a Unicode string according to encoding
        sTextSample = MADataInputStream.createString(bArray, m_qtjp.getCharEncoding());
      
        // save each sample in an annotation object
        Annotation annSample = m_annFactory.createAnnotationByName("TextSampleAnn");
        annSample.setAttribute("TEXTSAMPLE_VALUE", sTextSample);
        // Times are stored as media units with the media time scale, e.g. time 1200 at scale 600
        // marks a point 2 seconds in.
        annSample.setAttribute("SAMPLE_TIMESTAMP", new TimeCodeString(si.time, m_iTimeScale));
        annSample.setAttribute("MEDIA_TIMESCALE", new Float(m_iTimeScale));
        annSample.setAttribute("MEDIA_DURATION", new TimeCodeString(si.duration, m_iTimeScale));
        m_ann.addSubAnnotation(annSample);
        
        Status.Trace("TEXTSAMPLE_VALUE <" + sTextSample + ">");
        Status.Trace("Add new annotation");
        
      }
      catch(Exception e)
      {
        // Any failure stops extraction for all remaining samples; sub-annotations already added
        // stay attached to m_ann.
        throw new ParserException("Error extracting text samples", e);
      }

      // advance the time stamp and update percentage complete
      timeStamp += si.duration;
      m_annTaskMan.incrTaskCurrent(1);
    }

    // Moves the task to its end after the loop.
    m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
    m_annTaskMan.done();
  }
 
  /**
   * User data is written to the annotation passed in, before saveToAnnotation may swap m_ann for a
   * new TextAnn child, so for a movie annotation the track's user data lands on the movie
   * annotation.
   */
  public void parse() throws ParserException
  {
    new UserDataHandler(m_track, m_ann).parse();

    try
    {
      m_tm = (TextMedia)Media.fromTrack(m_track);
      m_iCreateTime = m_tm.getCreationTime();
      m_iModifyTime = m_tm.getModificationTime();
      m_iDuration = m_tm.getDuration();
      m_iTimeScale = m_tm.getTimeScale();
      m_iLanguage = m_tm.getLanguage();
      m_iSampDescCount = m_tm.getSampleDescriptionCount();

      // We only handle the first sample description
      if(m_iSampDescCount > 0)
      {
        // Sample description indices start at 1; only this first one is read.
        m_td = m_tm.getTextDescription(1);
      
        m_iTextJust = m_td.getTextJustification();
        m_BgColor = m_td.getBackgroundColor();
        m_rectBox = m_td.getDefaultTextBox();
        m_iDataFormat = m_td.getDataFormat();
      
        m_script = m_td.getDefaultStyle();
        m_fgColor = m_script.getColor();
        m_iFont = m_script.getFont();
        m_iFace = m_script.getFace();
        m_sFontFace = FontFace2String();
        // Turns the numeric font id from the default style into its name.
        m_sFontName = QDFont.getFontName(m_iFont);
      }
    }
    catch(quicktime.QTException qte)
    {
      throw new ParserException("Cannot get sound track properties", qte);
    }

    saveToAnnotation();
  }

  /**
   * createAnnForTrack returns m_ann itself when it is already a TextAnn, or a new TextAnn child
   * when it is a MovieAnn; m_ann is reassigned so that extractSamples later adds samples under the
   * same annotation.
   */
  private void saveToAnnotation() throws ParserException
  {
    Annotation ann = createAnnForTrack(m_ann, "TextAnn");
    m_ann = ann;

    ann.setAttribute("MEDIA_TIMESCALE", new Float(m_iTimeScale));
    ann.setAttribute("MEDIA_DURATION", new TimeCodeString(m_iDuration, m_iTimeScale));
    ann.setAttribute("MEDIA_CREATION_TIME", new Date(Qt4JavaParser.convertTime(m_iCreateTime)));
    ann.setAttribute("MEDIA_MODIFICATION_TIME", new Date(Qt4JavaParser.convertTime(m_iModifyTime)));
    ann.setAttribute("MEDIA_LANGUAGE", new QTLanguage((short)m_iLanguage).toString());
    
    if(m_iSampDescCount > 0)
    {
      // Colours are written as "0x" plus unpadded hex digits of getRGB(), e.g. 16711680 becomes
      // "0xff0000".
      ann.setAttribute("TEXT_BG_COLOR", "0x" + Long.toHexString(m_BgColor.getRGB()));
      ann.setAttribute("TEXT_FG_COLOR", "0x" + Long.toHexString(m_fgColor.getRGB()));
      ann.setAttribute("TEXT_FONTFACE", m_sFontFace);
      ann.setAttribute("TEXT_FONTNAME", m_sFontName);
      // The box is stored as corner coordinates by adding width and height to the origin: x 10, y
      // 20, width 100, height 50 gives (10, 20, 110, 70), each narrowed to short.
      ann.setAttribute("TEXT_DEF_BOX", new oracle.ord.media.annotator.types.Rectangle((short)m_rectBox.getX(), (short)m_rectBox.getY()
                       , (short)(m_rectBox.getX() + m_rectBox.getWidth()),
                       (short)(m_rectBox.getY() + m_rectBox.getHeight())));
      // The same upper-cased four-char code is written under both format attribute names.
      ann.setAttribute("MEDIA_FORMAT_ENCODING", new FourCC(m_iDataFormat).toString().toUpperCase());
      ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", new FourCC(m_iDataFormat).toString().toUpperCase());
      ann.setAttribute("TEXT_ALIGN", TextJust2String());
    }

    // Written whether or not a sample description was found.
    ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));
  }
}
