/*
 * Forwards each window-closing event to the annotator GUI it was built with, asking it to close.
 */
package oracle.ord.media.annotator.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AnnotatorGUICloser extends WindowAdapter {
  private final AnnotatorGUI gui;

  AnnotatorGUICloser(AnnotatorGUI aAnnotatorGUI) {
    super();
    this.gui = aAnnotatorGUI;
  }

  /**
   * Runs when the user asks to close the window, before it is actually closed.
   */
  public void windowClosing(WindowEvent e) {
    this.gui.close(true);
  }
}
