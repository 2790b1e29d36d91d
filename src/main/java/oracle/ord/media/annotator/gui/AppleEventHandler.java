package oracle.ord.media.annotator.gui;

import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJQuitHandler;

import java.io.File;

/**
* AppleEventHandler: responds to MRJ (MacOS) events/actions.
* Only those events relevant to the Media Annotator are currently handled.
**/
public class AppleEventHandler implements MRJOpenDocumentHandler,
        MRJQuitHandler
{
  private AnnotatorGUI m_gui;
  private AnnotatorGUIModel m_model;

  public AppleEventHandler(AnnotatorGUI gui, AnnotatorGUIModel model)
  {
    m_gui = gui;
    m_model = model;
    // Only the open-document handler is registered here.
    MRJApplicationUtils.registerOpenDocumentHandler(this);
  }

  /**
   * Callback function invoked when the user wants to open a file with the Annotator
   * (e.g., double-click a file).
   * 
   * @param f
   */
  public void handleOpenFile(File f)
  {
    // For example, "/tmp/a.mov" becomes the source "file:/tmp/a.mov".
    m_model.newAnnotationFromSource(m_gui, "file:" +
            f.getAbsolutePath());
  }

  /**
   * Callback function invoked when the user selects 'Quit' from the Annotator (e.g., CMD+Q)
   */
  public void handleQuit()
  {
    m_model.quitAnnotator(this);
  }

}
