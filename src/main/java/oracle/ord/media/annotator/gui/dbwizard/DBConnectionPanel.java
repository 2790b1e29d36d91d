/*
 * A wizard step that shows the connection panel of an AnnotatorDBDialog and, when the user leaves
 * it, reconnects the wizard's JDBC adapter with the entered username, password, service and
 * protocol. jpInit builds the dialog from the model's OFM_LIST file list and adds only its inner
 * DB panel. beforePanel shows it, and afterPanel applies the values.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.dialogs.AnnotatorDBDialog;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.utils.PreferenceConstants;

public class DBConnectionPanel extends WizardPanel
  implements PreferenceConstants, AnnotatorGUIConstants
{
  private AnnotatorDBDialog m_connDialog;

  public DBConnectionPanel(AnnotatorDBWizard dbWizard)
  {
    super(dbWizard);
  }

  protected void afterPanel() throws Exception
  {
    JDBCAdapter adapter = m_dbWizard.getJDBCAdapter();

    String username    = m_connDialog.getUsername();
    String password    = m_connDialog.getPassword();
    String service     = m_connDialog.getService();
    String protocol    = m_connDialog.getJDBCProtocol();
    try
    {
	 adapter.updateConnection(username, password, service, protocol);

    }
    catch(Exception e)
    {
      // A connection failure is rethrown with the original message, the username and a hint on
      // where to change the settings; the password is left out.
      throw(new Exception(new StringBuffer(String.valueOf(e.getMessage())).
                          append("\nfor User ").
                          append(username).append("\n\n").
                          append("You can change your connection parameters \n").
                          append("in the Connection Panel or the Preferences.").toString()));
    }
  }

  protected void beforePanel() throws Exception
  {
    m_connDialog.setVisible(true);
    m_connDialog.updateUI();
    this.setVisible(true);
  }

  public void jpInit() throws Exception
  {
    // A later jpInit call first removes the dialog kept from the previous call.
    if(m_connDialog != null)
    {
      this.remove(m_connDialog);
    }
    AnnotatorGUIModel model = m_dbWizard.getModel();
    m_connDialog = new AnnotatorDBDialog(model);
    m_connDialog.setVisible(true);
    m_connDialog.init(model.getFileList(OFM_LIST), 
                      "Connection Panel");

    // Keeps the panel's title but draws it on an etched border.
    TitledBorder dbPanelBorder = 
      (TitledBorder)(m_connDialog.getDBPanel().getBorder());
    dbPanelBorder.setBorder(BorderFactory.createEtchedBorder());

    add(m_connDialog.getDBPanel());
  }

  /**
   *  Saves the connection dialog state
   */  
  public void markGUIState()
  { 
    m_connDialog.markGUIState();
  }

}
