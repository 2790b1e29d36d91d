/*
 * Reads an MPEG track's user data and media properties through QuickTime and records them as a
 * VideoAnn child of the annotation handed in. parse first passes the track and the current
 * annotation to UserDataHandler. It then casts the track's media to MPEGMedia and copies size,
 * times, duration, time scale and language into the inherited fields. Last, saveToAnnotation
 * builds the child annotation from those fields. Qt4JavaParser creates this handler only for
 * tracks whose media subtype is CONST.MEDIATYPE_MPEG, so the cast holds for the tracks it sends
 * here.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.MPEGMedia;
import quicktime.std.movies.media.Media;

public class MPEGTrackHandler extends VideoTrackHandler
{
  /**
   * Constructs a MPEG track handler. Initializes the handler from the
   * passed arguments.
   */
  public MPEGTrackHandler(Qt4JavaParser qtjp, Movie movie, Track track,
                          int trackId, Annotation ann, ParserDesc pd,
                          AnnTaskManager annTaskMan,
                          AnnotationFactory annFactory)
  {
     super(qtjp, movie, track, trackId, ann, pd, annTaskMan, annFactory);
  }

  /**
   * Extract the video metadata, if any, from the video track.
   * Extract track properties. 
   * Save the track properties and metadata to the track annotation.
   */
  public void parse() throws ParserException
  {
     // User data goes to the annotation m_ann holds now, before saveToAnnotation swaps m_ann for
     // the new VideoAnn child.
     UserDataHandler uh = new UserDataHandler(m_track, m_ann);
     uh.parse();

     try
     {
        m_vm         = (MPEGMedia) Media.fromTrack(m_track);
        // Width and height come from the movie's bounding box, not from the track, so every MPEG
        // track of one movie records the same size.
        m_qdRect     = m_movie.getBox();
        m_iWidth     = m_qdRect.getWidth();
        m_iHeight    = m_qdRect.getHeight();
        m_iCreateTime= m_vm.getCreationTime();
        m_iModifyTime= m_vm.getModificationTime();
        m_iDuration  = m_vm.getDuration();
        m_iTimeScale = m_vm.getTimeScale();
        m_iLanguage  = m_vm.getLanguage();
     }
     catch (QTException qte)
     {
        // A QuickTime failure leaves the fields partly filled and skips saveToAnnotation, so no
        // VideoAnn is created.
        throw new ParserException("Cannot get video track properties", qte);
     }

     saveToAnnotation();
  }

  /**
   * Save video track properties and metadata to the current track 
   * annotation.
   */
  private void saveToAnnotation() throws ParserException
  {
     Annotation ann = createAnnForTrack(m_ann, "VideoAnn");
     // From here on m_ann refers to the track's own annotation, not the parent this handler was
     // constructed with.
     m_ann = ann;
     ann.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_iHeight));
     ann.setAttribute("VIDEO_SRC_WIDTH",  new Long(m_iWidth));
     ann.setAttribute("MEDIA_TIMESCALE",  new Float(m_iTimeScale));
     ann.setAttribute("MEDIA_DURATION",   new TimeCodeString(
                                                   m_iDuration, m_iTimeScale));
     ann.setAttribute("MEDIA_LANGUAGE",   new QTLanguage(
                                                 (short)m_iLanguage).toString());
     // The encoding code and name are fixed text, written the same for every track this handler
     // parses.
     ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", "MPGS");
     ann.setAttribute("MEDIA_FORMAT_ENCODING",
                           "MPEG1 System (ISO/IEC 11172-1)");
     ann.setAttribute("MEDIA_CREATION_TIME",
                           new Date(Qt4JavaParser.convertTime(m_iCreateTime)));
     ann.setAttribute("MEDIA_MODIFICATION_TIME",
                     new Date(Qt4JavaParser.convertTime(m_iModifyTime)));
     ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));
  }
}
