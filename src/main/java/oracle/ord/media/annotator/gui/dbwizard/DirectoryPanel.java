/*
 * A wizard step that chooses how media is uploaded: Remote or Import. For non-HTTP sources it also
 * asks for the directory, visible to the database server, to read from. jpInit builds an
 * upload-method header with these two radio buttons, then a second section. For HTTP sources that
 * section holds Entire/Link buttons that set the BFile upload flag; otherwise it holds a directory
 * field with Browse. beforePanel restores the choice and path from the wizard, and the radio
 * listeners show or hide the section. afterPanel stores the alias and path unless the source is
 * HTTP.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DirectoryPanel extends WizardPanel
{
  private JLabel m_jlDir;
  private JTextField m_jtfDir;
  private JButton m_jbBrowse;
  private JPanel m_jpUpload;
  private JPanel m_jpDirectory;
  private JRadioButton m_jrbRemote;
  private JRadioButton m_jrbLocal;

  public DirectoryPanel(AnnotatorDBWizard dbWizard)
  {
    super(dbWizard);
  }

  /**
   * HTTP sources store nothing here. When the directory section is visible (Import), an empty path
   * throws; when it is hidden (Remote), the path is stored as empty. The fixed alias is stored in
   * both cases.
   */
  protected void afterPanel() throws Exception
  {
    if(m_dbWizard.isHttp()) return;
    String selDirPath = m_jtfDir.getText();

    if (m_jpDirectory.isVisible())
    {
      if(selDirPath == null || selDirPath.length() == 0)
        throw(new Exception("Please enter a path for the directory!"));
    }
    else
      selDirPath = "";
    m_dbWizard.setDirAlias(getAlias());
    m_dbWizard.setDirPath(selDirPath);
  }

  /**
   * Prefers the path saved in the wizard; only when that is null or empty does it use the
   * annotation's MEDIA_SOURCE_DIRECTORY attribute.
   */
  protected void beforePanel() throws Exception
  { 
      String dirPath = "";

      String dirPathOld = m_dbWizard.getDirPath();

      if(dirPathOld == null || dirPathOld.length() == 0)
      {
         dirPath = (String)
           m_dbWizard.getAnnotation().getAttribute("MEDIA_SOURCE_DIRECTORY");
      } else {
         dirPath = dirPathOld;
         // This also shows the section, but the doImport branch below decides the final
         // visibility.
         setEnableButtons(true);
      }
      
      // The directory field exists only in non-HTTP mode, so it is filled only then.
      if(!m_dbWizard.isHttp())
        m_jtfDir.setText(dirPath);

      // Sets the radio button and visibility directly from the wizard flag, matching the
      // listeners: a true flag corresponds to Remote with the section hidden.
      if(m_dbWizard.getDoImport()) {
        m_jrbRemote.setSelected(true);
        m_jpDirectory.setVisible(false);
      }
      else {
        m_jrbLocal.setSelected(true);
        m_jpDirectory.setVisible(true);
      }
  }

  /**
   * Cancel or a null selection leaves the field unchanged; otherwise the field receives the chosen
   * directory's absolute path.
   */
  private void browseDir()
  {
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setDialogTitle("Select a directory");
      int returnVal = fc.showOpenDialog(null);
      if (returnVal == JFileChooser.CANCEL_OPTION) return;
      File selectedFile = fc.getSelectedFile();
      if(selectedFile == null) return;
      
      if(m_jtfDir != null) {
        String fileName = selectedFile.getAbsolutePath();
        m_jtfDir.setText(fileName);
      }
  }

  /**
   * Returns one constant alias, which afterPanel stores in the wizard.
   */
  private String getAlias()
  {
     return "MEDIA_ANNOTATOR_ALIAS";
  }

  /**
   * Reflects the Remote button, which setupHeader selects by default.
   */
  public boolean isRemote()
  {
    return m_jrbRemote.isSelected();
  }

  /**
   * The header comes first so both radio buttons exist before beforePanel reads or sets them.
   */
  public void jpInit() throws Exception
  {
    setupHeader();
    setupDirectoryPanel();
  }

  /**
   * The null checks let this run in HTTP mode, where the label, field and button are never
   * created; false also hides the whole section.
   */
  private void setEnableButtons(boolean state) {
    if(m_jlDir != null) m_jlDir.setEnabled(state);
    if(m_jtfDir != null) m_jtfDir.setEnabled(state);
    if(m_jbBrowse != null) m_jbBrowse.setEnabled(state);
    if(m_jpDirectory != null) m_jpDirectory.setVisible(state);
  }

  private void setupDirectoryPanel()
  {
    Container ann_cont = null;
    Container panel = null;

    String title = null;
    String label = null;


    // Local or Non-local, Entire or Link
    if(m_dbWizard.isHttp()) {
       title = "Choose import specification";
       label = "Do you wish to the entire media source or \njust a link to be imported into the database\n";
    } else {
       title = "Media Input Directory";
       label = "Specify the directory containing your media source,\nthat is visible to the database server. It will be \nused by interMedia to locate your media source\nfor upload.\n";
    }

    // The container returned by addHeader becomes the section that afterPanel checks for
    // visibility.
    m_jpDirectory = addHeader(
                         title,
                         label,
                         null, 
                         null, 
                         null, 
                         null, null);

    // Add objects panel
    // If Http then Radio choice between Entire or Link
    // If File then Directory Panel with Browse button
    if(m_dbWizard.isHttp()) {
       ActionListener alisten_link = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_dbWizard.setBFileUpload(true);
         }
       };
       ActionListener alisten_entire = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_dbWizard.setBFileUpload(false);
         }
       };
       JRadioButton jrbUploadEntire = 
         new JRadioButton("Entire");
       JRadioButton jrbUploadLink = 
         new JRadioButton("Link");
       // The initial flag matches the preselected Entire button; only Link sets it true.
       m_dbWizard.setBFileUpload(false);
       jrbUploadEntire.setSelected(true);
       ButtonGroup bgroup1 = new ButtonGroup();
       bgroup1.add(jrbUploadEntire);
       bgroup1.add(jrbUploadLink);
       jrbUploadEntire.addActionListener(alisten_entire);
       jrbUploadLink.addActionListener(alisten_link);
       Container ui_cont = new JPanel(new FlowLayout());
       ui_cont.add(jrbUploadEntire);
       ui_cont.add(jrbUploadLink);
       m_jpDirectory.add(ui_cont);
    } else {

      GridBagLayout gridbag = new GridBagLayout();
      Container cont1 = new JPanel();
      cont1.setLayout(gridbag);
      GridBagConstraints c = new GridBagConstraints();
      // One grid row: a label at natural size, a field that grows horizontally, and Browse ending
      // the row with 5-pixel insets.
      c.fill = GridBagConstraints.HORIZONTAL;
  
      m_jlDir = new JLabel("Directory Path:");
      c.weightx = 0;
      c.weighty = 0;
      c.gridwidth = 1;
      c.ipadx = 5;
      c.ipady = 0;
      c.anchor = GridBagConstraints.EAST;
      c.fill = GridBagConstraints.NONE;
      gridbag.setConstraints(m_jlDir, c);
      cont1.add(m_jlDir);
  
      m_jtfDir = new JTextField(25);
      c.weightx = 0.5;
      c.weighty = 0.5;
      c.gridwidth = 1;
      c.ipadx = 5;
      c.ipady = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      gridbag.setConstraints(m_jtfDir, c);
      cont1.add(m_jtfDir);
  
      m_jbBrowse = new JButton("Browse");
  
      c.weightx = 0;
      c.weighty = 0.5;
      c.ipadx = 0;
      c.ipady = 0;
      c.insets = new Insets(5,5,5,5);
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints(m_jbBrowse, c);
      cont1.add(m_jbBrowse);
      m_jbBrowse.addActionListener(new ActionListener() {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                     browseDir();
                                   }
      });
  
  
      setEnableButtons(true);
  
      m_jpDirectory.add( Box.createRigidArea( new Dimension(0,20) ) );
      m_jpDirectory.add(cont1); 
  
    }

    // Starts hidden; beforePanel and the Import listener decide when it appears.
    m_jpDirectory.setVisible(false); 
    add(m_jpDirectory);

  }

  /**
   * The Remote listener sets doImport true and hides the directory section; the Import listener
   * sets it false and shows the section.
   */
  private void setupHeader()
  {
    String label = 
       new StringBuffer("Do you wish to upload the media from ").
                        append(m_dbWizard.isHttp() ? "HTTP" : "FILE").
                        append(" source\n").
                        append("using \n\n").
                        append("  1) Remote Upload Directive\n").
                        append("  2) Database Import Mechanism?").toString();
    ActionListener alisten_remote = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_dbWizard.setDoImport(true);
        setEnableButtons(false);
      }
    };
    ActionListener alisten_import = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_dbWizard.setDoImport(false);
        setEnableButtons(true);
      }
    };

    m_jrbRemote = new JRadioButton("Remote");
    m_jrbLocal = new JRadioButton("Import");

    m_jpUpload = addHeader(
                         "Upload Method",
                         label,
                         new String("Preferred Upload Method:"),
                         m_jrbRemote, m_jrbLocal, alisten_remote, 
                         alisten_import);

    // Remote is the default selection until beforePanel applies the wizard's saved flag.
    m_jrbRemote.setSelected(true);
    add(m_jpUpload);
  }

}
