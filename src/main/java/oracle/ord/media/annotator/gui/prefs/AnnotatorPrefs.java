/*
 * Assembles the preferences user interface as a tabbed pane of four preference panels, all built
 * once in the constructor. Each panel is stored in m_vctPanels in tab order. getDialog, ok and
 * cancel forward to every stored panel in that order, so panels are refreshed before display and
 * then committed or discarded together.
 */
package oracle.ord.media.annotator.gui.prefs;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.utils.Preferences;

/**
 * Encapsulates Preferences user interface.
 *
 * The preferences panels are shown as tabs of a tabbed pane.
 */
public class AnnotatorPrefs implements AnnotatorGUIModelListener
{
  private Preferences m_prefs;
  private Vector m_vctPanels;
  private JTabbedPane m_tbpMain;
  private AnnotatorGUIModel m_model;

  // End of variables declaration

  public AnnotatorPrefs(AnnotatorGUIModel agm)
  {
    m_model = agm;
    m_prefs = Preferences.getPrefs();
    m_vctPanels = new Vector();
    // The model must already be set here, because building the panels passes it to each one and
    // reports progress through it.
    buildPrefsDialog();
  }

  private void addPanel(AnnotatorPrefsPanel app)
  {
    JComponent jcPanel;

    // The panel's component is built and added as a tab before the panel is remembered, so every
    // remembered panel has a tab.
    jcPanel = app.buildPanel();
    jcPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
    m_tbpMain.addTab(app.getPanelTitle(), null,
		     jcPanel, app.getPanelTooltip());
 
    m_vctPanels.addElement(app);
  }

  private void buildPrefsDialog()
  {
    AnnotatorPrefsPanel app;

    m_tbpMain = new JTabbedPane();

    // Each panel advances the model's progress twice, once after construction and once after it
    // becomes a tab, so building all four adds eight steps.
    app = new GeneralPrefsPanel(m_model, m_tbpMain, m_prefs);
    m_model.incrementProgress();
    addPanel(app);
    m_model.incrementProgress();

    app = new DatabasePrefsPanel(m_model, m_tbpMain, m_prefs);
    m_model.incrementProgress();
    addPanel(app);
    m_model.incrementProgress();

    app = new MimeTypePrefsPanel(m_model, m_tbpMain, m_prefs);
    m_model.incrementProgress();
    addPanel(app);
    m_model.incrementProgress();

    app = new ParserPrefsPanel(m_model, m_tbpMain, m_prefs);
    m_model.incrementProgress();
    addPanel(app);
    m_model.incrementProgress();
  }

  public void cancel()
  {
    Enumeration enumPanels = m_vctPanels.elements();
    while (enumPanels.hasMoreElements())
      ((AnnotatorPrefsPanel)enumPanels.nextElement()).cancel();
  }

  public JTabbedPane getDialog()
  {
    // Preferences are fetched again and each panel's preShow reloads its fields, so reopening the
    // pane reloads stored values into the fields.
    m_prefs = Preferences.getPrefs();
    Enumeration enumPanels = m_vctPanels.elements();
    while (enumPanels.hasMoreElements())
      ((AnnotatorPrefsPanel)enumPanels.nextElement()).preShow();
    return m_tbpMain;
  }

  public void notify(AnnotatorGUIModelEvent agmevt)
  {
  }

  public void ok()
  {
    Enumeration enumPanels = m_vctPanels.elements();
    while (enumPanels.hasMoreElements())
      ((AnnotatorPrefsPanel)enumPanels.nextElement()).ok();
  }

} // End of AnnotatorPrefs class
