/*
 * Reads a sound track's user data and audio properties through QuickTime and records them as an
 * AudioAnn child of the annotation handed in. parse first passes the track to UserDataHandler,
 * then casts the track media to SoundMedia and copies times, duration, time scale and language.
 * When the track has a sample description, it also reads channels, rate, bit size and data format
 * from the first one. saveToAnnotation then writes all these fields out. Qt4JavaParser sends
 * tracks with the sound media subtype here, and because extractSamples does nothing, extraction on
 * such a track yields no samples.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SampleDescription;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.SoundMedia;

public class SoundTrackHandler extends TrackHandler
{
  private SoundMedia        m_sm = null;
  private int               m_iSampleCount = 0;
  /**
   * The four audio fields stay 0 when the track has no sample description, and saveToAnnotation
   * writes those zeros as they are.
   */
  private int               m_iNumChannels = 0;
  private int               m_iSampleRate  = 0;
  private int               m_iSampleSize  = 0;
  private int               m_iDataFormat  = 0;
  private int               m_iCreateTime  = 0;
  private int               m_iModifyTime  = 0;
  private int               m_iDuration    = 0;
  private int               m_iTimeScale   = 0;
  private int               m_iLanguage    = 0; 
  private SoundDescription  m_sd   = null;

  /**
   * Constructs a sound track handler. Initializes the handler from the
   * passed arguments.
   */
  public SoundTrackHandler(Qt4JavaParser qtjp, Movie movie, Track track,
                           int trackId, Annotation ann, ParserDesc pd,
                           AnnTaskManager annTaskMan,
                           AnnotationFactory annFactory)
  {
     super(qtjp, movie, track, trackId, ann, pd, annTaskMan, annFactory);
  }

  /**
   * Extract the audio metadata, if any, from the audio track.
   * Extract track properties from the coded sound description. 
   * Save the track properties and metadata to the track annotation.
   */
  public void parse() throws ParserException
  {
     UserDataHandler uh = new UserDataHandler(m_track, m_ann);
     uh.parse();

     try
     {
        m_sm         = (SoundMedia) Media.fromTrack(m_track);
        m_iCreateTime= m_sm.getCreationTime();
        m_iModifyTime= m_sm.getModificationTime();
        m_iDuration  = m_sm.getDuration();
        m_iTimeScale = m_sm.getTimeScale();
        m_iLanguage  = m_sm.getLanguage();
        m_iSampleCount=m_sm.getSampleDescriptionCount();
        // Only the first sample description (index 1) is read; with none, the audio fields keep
        // their 0 defaults.
        if( m_iSampleCount > 0)
        {
          m_sd = m_sm.getSoundDescription(1);
          m_iNumChannels = m_sd.getNumberOfChannels();
          // The rate is truncated to an int, e.g. 22050.0 stays 22050 and 11025.5 becomes 11025.
          m_iSampleRate  = (int) m_sd.getSampleRate();
          m_iSampleSize  = m_sd.getSampleSize();
          m_iDataFormat  = m_sd.getDataFormat();
        }
     }
     catch (QTException qte)
     {
        // A failure here skips saveToAnnotation, so no AudioAnn is created for the track.
        throw new ParserException("Cannot get sound track properties", qte);
     }

     // Save the properties formerly set to annotation
     saveToAnnotation();
  }

  /**
   * Does nothing.
   * A sound track has no extractable samples.
   */
  public void extractSamples() throws ParserException
  {
  }

  /**
   * Save audio track properties and metadata to the current track 
   * annotation.
   */
  private void saveToAnnotation() throws ParserException
  {
     Annotation ann = createAnnForTrack(m_ann, "AudioAnn");
     // m_ann now points at the new AudioAnn, not the parent passed to the constructor; the user
     // data was parsed into the parent before this swap.
     m_ann = ann;
     ann.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_iNumChannels));
     ann.setAttribute("AUDIO_SAMPLE_RATE", new Integer(m_iSampleRate));
     ann.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(m_iSampleSize));

     // Store the data format FourCC as upper-case text.
     ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                      (new FourCC(m_iDataFormat).toString()).toUpperCase());

     ann.setAttribute("MEDIA_TIMESCALE",  new Float(m_iTimeScale));
     ann.setAttribute("MEDIA_DURATION",   new TimeCodeString(
                                                   m_iDuration, m_iTimeScale));
     // Creation and modification times go through Qt4JavaParser.convertTime, so they share its
     // handling of values at or below zero.
     ann.setAttribute("MEDIA_CREATION_TIME",
                           new Date(Qt4JavaParser.convertTime(m_iCreateTime)));
     ann.setAttribute("MEDIA_MODIFICATION_TIME",
                     new Date(Qt4JavaParser.convertTime(m_iModifyTime)));
     ann.setAttribute("MEDIA_LANGUAGE",   new QTLanguage(
                                                 (short)m_iLanguage).toString());
     ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));
  }
}
