/*
 * Base for the per-track handlers of the QuickTime parser: the constructor stores the parser,
 * movie, track, track id, target annotation, descriptor, task manager and annotation factory in
 * protected fields that subclasses read directly. Subclasses implement parse to record track
 * properties and extractSamples to pull samples, and use createAnnForTrack to put their output
 * either on the given annotation or on a new child of a movie annotation. setAnnTaskManager
 * replaces the progress tracker after construction.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.ParserException;

import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;

public abstract class TrackHandler
{
  protected Qt4JavaParser m_qtjp = null; // QT Java parser
  protected Movie m_movie = null;        // QT Java Movie object
  protected Track m_track = null;        // QT Java Track object
  protected ParserDesc m_pd = null;      // parser descriptor
  protected Annotation m_ann = null;     // annotation
  protected AnnTaskManager m_annTaskMan = null; // annotation task manager
  protected int m_iTrackID = -1;         // track ID
  protected AnnotationFactory m_annFactory = null; // annotation factory

  public TrackHandler(Qt4JavaParser qtp, Movie movie, Track track, int iTrackID, 
                      Annotation ann, ParserDesc pd, AnnTaskManager atm, AnnotationFactory af)
  {
    m_qtjp = qtp;
    m_movie = movie;
    m_track = track;
    m_ann = ann;   
    m_pd = pd;
    m_iTrackID = iTrackID;
    m_annTaskMan = atm;
    m_annFactory = af;
  }

  // Utility method to create an annotation object of the appropriate type
  protected Annotation createAnnForTrack(Annotation annSource, String sAnnName) throws ParserException
  {
    Annotation ann = null;
    // The type check reads m_ann's descriptor, not annSource's: the result is annSource itself
    // when the names match, a new child appended to annSource when m_ann is a MovieAnn, and null
    // for any other type.
    String sAnnType = m_ann.getDescriptor().getProperty("Name");

    if( sAnnType.equals(sAnnName) )
      return annSource; // just return what we have
    else if( sAnnType.equals("MovieAnn") )
    {
      try
      {
        ann = m_annFactory.createAnnotationByName(sAnnName);
      }
      catch(AnnotationFactoryException afe)
      {
        throw new ParserException("Cannot create sub-annotation for a movie track", afe);
      }
      annSource.addSubAnnotation(ann);
      return ann;
    }

    return null;
  }

  public abstract void parse() throws ParserException;
  public abstract void extractSamples() throws ParserException;
  public void setAnnTaskManager(AnnTaskManager atm)
  {
    m_annTaskMan = atm;
  }
}
