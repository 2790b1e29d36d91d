package oracle.ord.media.annotator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.ord.media.annotator.gui.utils.BrowserLauncher;

/**
 * Listener of the CDDB link; opens the CDDB web site in the system browser.
 */
final class AnnotatorGUICDDBLinkListener implements ActionListener {

  /**
   * The event's details are ignored; every invocation opens the same fixed address.
   */
  public void actionPerformed(ActionEvent e) {
    // Launch CDDB Web site in the default system browser
    BrowserLauncher.openURL("http://www.cddb.com/");
  }
}
