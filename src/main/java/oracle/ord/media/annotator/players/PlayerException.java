/*
 * Player failure exception; its constructors take a message, a cause, or both, passed to the base.
 */
package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.AnnotatorException;

public class PlayerException extends AnnotatorException
{
  public PlayerException(Exception e) {super(e);}
  public PlayerException(String msg) {super(msg);}
  public PlayerException(String msg, Exception e) {super(msg,e);}
}
