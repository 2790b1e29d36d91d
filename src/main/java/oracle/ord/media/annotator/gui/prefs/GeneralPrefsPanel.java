package oracle.ord.media.annotator.gui.prefs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * <b>Description:</b><br>
 * This class implements a AnnotatorPrefsPanel for general preferences.<br>
 */

public class GeneralPrefsPanel extends AnnotatorPrefsPanel
{  

   private JTextField    m_jtfProxyServ;
   private JTextField    m_jtfProxyPort;
   private JCheckBox     m_jcpUseProxy;
   private JComboBox     m_jcbOutputMode;
   /*
    * ==========================
    * Constructors
    * ==========================
    */

   /**
    * Standard constructor of GeneralPrefsPanel.
    *
    * @param model The model for this preferences panel.
    * @param c  The parent component.
    * @param prefs The Preferences to be customized through this preferences
    *              panel.
    */
   public GeneralPrefsPanel(AnnotatorGUIModel model, 
                     JComponent c, Preferences prefs)
   {
      super(model, c, prefs);
   }

   /*
    * ==============
    * Public Methods
    * ==============
    */

   /**
    * Constructs the panels of this preferences panel.
    *
    * @return The top-level panel for the calling object.
    */
   public JPanel buildPanel()
   {
      GridBagLayout gbl = new GridBagLayout();
      JPanel outerPanel = new JPanel(gbl);
      Border b = BorderFactory.createEtchedBorder();
      JPanel pnl;
      GridBagLayout gbl2;
      // Construct Directory Location Panel
      gbl2 =  new GridBagLayout();
      pnl = new JPanel(gbl2);
      addFileField("Open/Save Directory:", 
                       PreferenceConstants.SZ_GEN_OPEN_SAVE_DIR,
                       pnl, gbl2, DIRECTORIES);
      addFileField("Source Directory:", 
                       PreferenceConstants.SZ_GEN_MEDIA_DIR,
                       pnl, gbl2, DIRECTORIES);
      addFileField("PL/SQL Template Directory:",
                       PreferenceConstants.SZ_GEN_OFM_DIR,
                       pnl, gbl2, DIRECTORIES);
      pnl.setBorder(BorderFactory.createTitledBorder(b, " Directory Locations "));
      addPanel(pnl, gbl, outerPanel);
      // Construct HTTP Proxy Server Panel
      gbl2 =  new GridBagLayout();
      pnl = new JPanel(gbl2);
      m_jcpUseProxy = new JCheckBox("Use HTTP Proxy");
      m_jcpUseProxy.setSelected(false);
      String proxy = 
             Preferences.getPrefs().getProperty(PreferenceConstants.SZ_USE_HTTP_PROXY);
      // A missing proxy setting would throw here. Any value other than "true", ignoring case,
      // leaves the box unchecked.
      if (proxy.equalsIgnoreCase("true"))
         m_jcpUseProxy.setSelected(true);
      // Only a change of check state changes whether the server and port fields can be edited. The
      // initial state set above does not fire this listener, so the fields keep their default
      // editability until the box is first toggled.
      m_jcpUseProxy.addItemListener( new ItemListener()
         {
            public void itemStateChanged(ItemEvent ie)
            {
               // The listener compares against the checkbox field itself; the fields it touches
               // are assigned further down, before any user event can arrive.
               if (ie.getItemSelectable() == m_jcpUseProxy)
               { 
                  boolean b = false;
                  if (ie.getStateChange() == ItemEvent.SELECTED)
                  {
                     b = true;
                  }
                  m_jtfProxyServ.setEditable( b );
                  m_jtfProxyPort.setEditable( b );
               }
            }       
         }
      );
      GridBagConstraints cnst = new GridBagConstraints();
      cnst.weightx = 0;
      cnst.weighty = 0;
      cnst.fill = GridBagConstraints.HORIZONTAL;
      cnst.insets = new Insets( 5, 0, 0, 0 );
      cnst.anchor = GridBagConstraints.EAST;
      // REMAINDER gives the checkbox a row of its own above the server and port fields.
      cnst.gridwidth = GridBagConstraints.REMAINDER;
      gbl2.setConstraints(m_jcpUseProxy, cnst);
      pnl.add(m_jcpUseProxy);
      m_jtfProxyServ = addTextField(" HTTP Proxy Server:", 
                                    PreferenceConstants.SZ_HTTP_PROXY_SRVR, 
                                    pnl, gbl2);
      m_jtfProxyPort = addTextField(" HTTP Proxy Port:",
                                    PreferenceConstants.SZ_HTTP_PROXY_PORT, 
                                    pnl, gbl2);
      pnl.setBorder(BorderFactory.createTitledBorder(b, " HTTP Proxy "));
      addPanel(pnl, gbl, outerPanel);
      // Construct Output Mode Panel
      gbl2 =  new GridBagLayout();
      pnl = new JPanel(gbl2);
      Vector v = new Vector();
      v.addElement("STATUS");
      v.addElement("VERBOSE");
      v.addElement("TRACE");
      m_jcbOutputMode = addComboBox( " Output Mode:",
                            v.elements(), "VERBOSE", false, pnl, gbl2 );
      pnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                                   " Output Mode "));
      addPanel(pnl, gbl, outerPanel);
      // Construct another panel and thus add vertical space among panels
      BorderLayout bl = new BorderLayout();
      // The vertical gap has no visible effect here, because only the NORTH region is filled.
      bl.setVgap(10);
      JPanel pnl2 = new JPanel(bl);
      pnl2.add(outerPanel, BorderLayout.NORTH);
      return pnl2;
   }

   /**
    * Gets the title for this panel.
    * This title will appear as the name of the tab on the pane containing
    * the AnnotatorPrefsPanel.
    *
    * @return The title for this panel.
    */
   public String getPanelTitle()
   {
      return "General";
   }

   /**
    * Gets the tooltip for this panel.
    * This tooltip will appear as the tooltip for the tab on the pane
    * containing the AnnotatorPrefsPanel.
    *
    * @return The tooltip for this panel.
    */
   public String getPanelTooltip()
   {
      return "General Annotator Preferences";
   }

   /**
    * Sets the proxy box from the preferences each time the dialog is shown, so a box changed
    * before a Cancel is not saved by the next OK.
    */
   public void preShow()
   {
      super.preShow();
      m_jcpUseProxy.setSelected(
         m_prefs.getProperty(PreferenceConstants.SZ_USE_HTTP_PROXY).equalsIgnoreCase("true"));
   }

   /**
    * Occurs when the user clicks on the Ok button, these updates the preferences.
    */
   public void ok()
   {
      super.ok();
      // The proxy flag comes from the checkbox, not from the server and port text.
      Preferences.getPrefs().enableHTTPProxyServer(m_jcpUseProxy.isSelected());
      String sz = (String)m_jcbOutputMode.getSelectedItem();
      // Each label maps to a mode code, for example "TRACE" maps to 2. A label not in this list
      // leaves the output mode unchanged.
      if (sz.compareTo("STATUS") == 0)
         Status.getStatus().SetOutputMode(Status.OUTPUT_MODE_STATUS);
      else if (sz.compareTo("VERBOSE") == 0)
         Status.getStatus().SetOutputMode(Status.OUTPUT_MODE_VERBOSE);
      else if (sz.compareTo("TRACE") == 0)
         Status.getStatus().SetOutputMode(Status.OUTPUT_MODE_TRACE);
   }

}
