/*
 * Base for media players: subclasses implement play for an annotation and report progress through
 * the shared status object.
 */
package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.Status;

/**
 * Base class for players
 */
public abstract class Player
{
  // Reporting interface
  protected Status m_sStatus = Status.getStatus();          

  public abstract void play(Annotation annotation) throws PlayerException;
}
