package oracle.ord.media.annotator.gui.help;

import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;
import oracle.help.library.helpset.HelpSetParseException;
import oracle.ord.media.annotator.utils.Status;

/**
 * AnnotatorHelp.java - class that instantiates the CSHManger and displays the
 * help for Annotator.
 */

public class AnnotatorHelp
{

  private CSHManager m_CSHManager;

  /**
   * Constructor
   *
   */
  public AnnotatorHelp() {
    m_CSHManager = null;
  }

  /**
   * Sets up the CSHManager.
   */
  public void init()
  {
    try {
      m_CSHManager = null;

      // For handling context sensitive help
      Help help = new Help();
      m_CSHManager = new CSHManager(help);

      // The help set path "doc/annotator.hs" is resolved relative to this class.
      HelpSet hs = new HelpSet(getClass(), "doc/annotator.hs");
      // if this fails, throw an exception
      if (hs == null) {
        throw
          new Exception("Error in loading the help documentation.");
      }
      else
      {
        m_CSHManager.addBook(hs, true);	
      }

    } catch (java.lang.ClassNotFoundException cnfe) {
      // On any failure the manager is reset to null. This makes showContents report an error
      // instead of opening the help window.
      m_CSHManager = null;
      Status.getStatus().ReportError(Status.ERR_LEVEL_ERROR, cnfe);
    } catch (HelpSetParseException hspe) {
      m_CSHManager = null;
      Status.getStatus().ReportError(Status.ERR_LEVEL_ERROR, hspe);
    } catch (Exception e) {
      m_CSHManager = null;
      Status.getStatus().ReportError(Status.ERR_LEVEL_ERROR, e);
    }
    return;
  }


  /**
   *  Utility method to open window that shows contents of AnnotatorHelp.
   *
   */
  public Object showContents()
  {
    try
    {
      // A null manager means init() was never called or it failed.
      if (m_CSHManager != null)
        m_CSHManager.showNavigatorWindow();
      else
        throw new Exception("Error in initalizing Help.");
    }
    catch (Exception e)
    {
      Status.getStatus().ReportError(Status.ERR_LEVEL_ERROR, e);
    }

    // The return value is always null.
    return null;
  }

} // End of AnnotatorHelp class
