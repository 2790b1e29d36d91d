package oracle.ord.media.annotator.players;

import java.io.File;
import java.net.URL;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * A player class that Launches the Native OS/Shell  default media players
 **/
public class DefaultPlayer extends Player
{
  /**
   * Null when built with the no-arg constructor; exec then fails and play throws PlayerException.
   */
  String m_szCommand;
  /**
   * No-arg constructor - leaves the command unset
   */
  public DefaultPlayer()
  {
  }

  /**
   * Typical constructor.
   */
  public DefaultPlayer(String command)
  {
    m_szCommand = command;
  }

  /**
   * Get the command used to execute this DefaultPlayer
   * @return string with the command 
   **/
  public String GetCommand()
  {
    return m_szCommand;
  }


  /**
   * Plays the annotation through the Native OS command
   * @param annotation the annotation to be played
   * @exception PlayerException if the Annotation or its attributes are malformed.
   **/
  public void play(Annotation annotation)
  throws PlayerException {
    if (annotation == null)
      throw new PlayerException("Null Annotation supplied");
      
    String szLink = (String)annotation.getAttribute("MEDIA_SOURCE_URL");
    try {
      // Builds the URL first so a malformed link fails here and is wrapped as PlayerException.
      URL url = new URL(szLink);
      // Strip off the anchor if it's present
      int nHashInd = szLink.indexOf("#");
      if (nHashInd != -1)
        szLink = szLink.substring(0, nHashInd);

      // The url was built before the anchor was removed. A file: URL is replaced by its canonical
      // local path.
      if (url.getProtocol().equals("file"))
        szLink = (new File(url.getFile())).getCanonicalPath();
      
      m_sStatus.Report((short) 1,
                                   "Launching Default Player (" + m_szCommand +
                                   ") on " + szLink);

      // The array form of exec passes the link as one argument, so spaces do not split it. The
      // call does not wait for the player.
      String cmdArray[] = {m_szCommand, szLink};
      Runtime.getRuntime().exec(cmdArray);
    }
    catch (Exception ex) {
      throw new PlayerException("Can't exec command "+
                                m_szCommand + " on \"" +
                                szLink + "\"", ex);
    }
      
  }
}
