/*
 * Builds the application's six-menu bar and turns each menu choice into a call on the shared
 * AnnotatorGUIModel, most often showDialog with a string key naming the dialog. Items that need an
 * open annotation are created disabled. The model calls notify as a listener, and notify enables
 * or disables them from the event ID, ignoring events whose source equals this menu bar. The Add
 * Attribute and Add Annotation submenus are emptied and refilled every time they open, so they
 * reflect the model's current annotation and annotation names. New and Open close any open
 * annotation first and stop if that close is canceled.
 */
package oracle.ord.media.annotator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.VectorSorter;

public class AnnotatorMenuBar
	extends javax.swing.JMenuBar
	implements AnnotatorGUIConstants, AnnotatorGUIModelListener
{
	private JMenu m_mFileNew;
	private JMenu m_mAnnotation;
	private JMenu m_mAddAttr;
	private JMenuItem m_miDelAttr;
	private JMenu m_mAddAnn;
	private JMenu m_mUpload;
	private JMenu m_mUploadMethods;

	private JMenuItem m_miClose;
	private JMenuItem m_miSave;
	private JMenuItem m_miSaveAs;
	private JMenuItem m_miDelAnn;
	private JMenuItem m_miExtract;
	private JMenuItem m_miPlay;
	private JMenuItem m_miOFMUpload;
	private JMenuItem m_miDBWUpload;
	
 	private JRadioButtonMenuItem m_miSortAscend;

	/**
	 * Shared model that every listener in this class calls into; it is set in the constructor
	 * before any menu builder runs.
	 */
	AnnotatorGUIModel m_model;
	
	/**
	 * Menus appear left to right in the order added: File, Edit, View, Annotation, Database, Help.
	 * Building them all here assigns every item field that notify and enableMenuItems later touch.
	 */
	public AnnotatorMenuBar(AnnotatorGUIModel model)
	{
		m_model = model;
		add(buildFileMenu());
		add(buildEditMenu());
		add(buildViewMenu());
		add(buildAnnMenu());
		add(buildDBMenu());
		add(buildHelpMenu());
	}
	/**
	 * Adds Extract Samples and Play Source to the given menu, both disabled until notify finds an
	 * extractable or playable annotation; Play uses Ctrl+R as its accelerator even though its
	 * mnemonic is P.
	 */
	private void buildActionMenu(JMenu action)
	{
		m_miExtract	= new JMenuItem("Extract Samples",KeyEvent.VK_E);
		m_miPlay	= new JMenuItem("Play Source",KeyEvent.VK_P);
		action.add(m_miExtract);
		action.add(m_miPlay);
		m_miExtract.setEnabled(false);
		m_miPlay.setEnabled(false);
		m_miExtract.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK)); 
		m_miPlay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK));

		m_miExtract.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The source passed here is the anonymous listener, not the menu bar, so if
					// the model relays this change as an event, notify's source check does not
					// filter it out.
					m_model.setEnabled(this,EXTR_SMPL,false);
					m_model.extractMedia(this); 
				}
			});
		m_miPlay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.playMedia();
				}
			});
	}

	private JMenu buildAnnMenu()
	{
		m_mAnnotation = new JMenu("Annotation");
		m_mAnnotation.setMnemonic(KeyEvent.VK_A);
		buildActionMenu(m_mAnnotation);
		
		m_mAnnotation.addSeparator();

		JMenuItem miOpen = null;
		JMenuItem miSave = null;
		m_mAddAnn = null;
		m_miDelAnn = null;
		
		m_mAnnotation.add(m_mAddAttr = new JMenu("Add Attribute"));
		m_mAddAttr.addMenuListener(new MenuListener() 
		{
			public void menuCanceled(MenuEvent e) { }
			public void menuDeselected(MenuEvent e) { }
			public void menuSelected(MenuEvent e) 
			{
				/*
				* Rebuild the list of supported attributes
				* not yet set on the current annotation
				*/
				m_mAddAttr.removeAll();
				// Relies on an annotation being present; this submenu is enabled only after notify
				// has seen a non-null annotation.
				Annotation ann = m_model.getAnnotation();
				AnnotationDesc desc = ann.getDescriptor();
				// Sorting keeps the entries in alphabetical order on every rebuild.
				Enumeration En = VectorSorter.sortStringVector(desc.getSuppAttributes());
				while(En.hasMoreElements())
				{
					String sAttrName = (String)En.nextElement();
					// Attributes already set on the annotation are left out, so each entry adds
					// one it does not yet have.
					if (ann.getAttribute(sAttrName) == null)
					{
						Descriptor d = desc.getAttributeDesc(sAttrName);
						JMenuItem mi = null;
						// The entry is labeled with the descriptor's AttributeName property, and
						// the click handler reads that label back as the name, so this label text
						// is what reaches setAttribute.
						m_mAddAttr.add(mi = new JMenuItem(d.getProperty("AttributeName")));
						mi.addActionListener(
							new ActionListener()
							{
								public void actionPerformed(ActionEvent ae)
								{
									String sAttrName = ((JMenuItem)ae.getSource()).getText();
									// Adds the attribute with a null value.
									m_model.setAttribute(sAttrName,null);
								}
							});
					}
				}
			}
		});
		
		// Deletes whichever attribute the model considers current; only an ENABLE|REMOVE event for
		// ATTRIBUTE in notify turns this item on.
		m_mAnnotation.add(m_miDelAttr = new JMenuItem("Delete Attribute"));
		m_miDelAttr.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.removeAttribute();
				}
			});
		
		m_mAddAttr.setEnabled(false);
		m_miDelAttr.setEnabled(false);
		
		m_mAnnotation.addSeparator();
		m_mAnnotation.add(m_mAddAnn = new JMenu("Add Annotation"));
		m_mAddAnn.addMenuListener(new MenuListener() 
		{
			public void menuCanceled(MenuEvent e) { }
			public void menuDeselected(MenuEvent e) { }
			// The list always starts with a fixed From Source entry and a separator, followed by
			// the sorted annotation names, each wired to AddAnnListener.
			public void menuSelected(MenuEvent e) 
			{
				m_mAddAnn.removeAll();
				
				JMenuItem miFromSource = new JMenuItem("From Source...");
				m_mAddAnn.add(miFromSource);
				miFromSource.addActionListener(
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"add media");
						}
					});
				
				m_mAddAnn.addSeparator();
				
				try
				{
					Enumeration En = VectorSorter.sortStringVector(m_model.getAnnotationNames());
					while(En.hasMoreElements())
					{
						JMenuItem mi = new JMenuItem((String)En.nextElement());
						
						mi.addActionListener(new AddAnnListener());
						
						m_mAddAnn.add(mi);
					}
				}
				catch(AnnotatorException ex)
				{
					// If the names cannot be fetched, only a warning is reported and the submenu
					// keeps just From Source and the separator.
					Status.getStatus().ReportError(Status.ERR_LEVEL_WARNING,ex);
				}
			}
		});
		
		m_mAnnotation.add(m_miDelAnn = new JMenuItem("Delete Annotation",KeyEvent.VK_D));
		m_miDelAnn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Passing options[1] as the initial value makes No the preselected button, so
					// pressing Enter does not delete.
					Object[] options = {"Yes","No"};
					int nRet = JOptionPane.showOptionDialog(
						null,
						"Are you sure you want to delete the current annotation?",
						"Please Confirm",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[1]);
					// showOptionDialog returns the chosen option's index: Yes is index 0, which
					// equals YES_OPTION, while No gives 1 and closing the dialog gives
					// CLOSED_OPTION (-1), so only Yes deletes.
					if (nRet == JOptionPane.YES_OPTION)
						m_model.deleteAnnotation(getThis());
				}
			});
		
		m_mAddAnn.setEnabled(false);
		m_miDelAnn.setEnabled(false);
		
		return m_mAnnotation;
	}
	/**
	 * Database menu holding Upload and the PL/SQL template wizard, both disabled until notify sees
	 * an annotation set.
	 */
	private JMenu buildDBMenu()
	{
		JMenu mDB = new JMenu("Database");
		mDB.setMnemonic(KeyEvent.VK_D);
		
		mDB.add(m_miOFMUpload	= new JMenuItem("Upload...",KeyEvent.VK_U));
		mDB.addSeparator();
		mDB.add(m_miDBWUpload	= new JMenuItem("PL/SQL Template Wizard...",KeyEvent.VK_W));
		
		m_miOFMUpload.setAccelerator(controlKey(KeyEvent.VK_U));
		m_miDBWUpload.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.showDialog(getThis(),"wizard");
				}
			}
											);
		m_miOFMUpload.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.showDialog(getThis(),"upload");
					// The upload runs only when the upload dialog left a non-null result; a null
					// result ends the action after the dialog closes.
					if (m_model.getDialogResult() != null)
						m_model.uploadMedia(getThis());
				}
			}
											);

		m_miDBWUpload.setEnabled(false);
		m_miOFMUpload.setEnabled(false);
		
		return mDB;
	}
	/**
	 * Edit menu holding only Preferences, which is never disabled.
	 */
	private JMenu buildEditMenu()
	{
		JMenu mEdit = null;
		JMenuItem miPrefs = null;
		mEdit = new JMenu("Edit");
		mEdit.setMnemonic(KeyEvent.VK_E);
		mEdit.add(miPrefs = new JMenuItem("Preferences...",KeyEvent.VK_P));
		miPrefs.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.showDialog(getThis(),"preferences");
				}
			});
		return mEdit;
		
	}
	/**
	 * File menu; Close, Save and Save As start disabled and follow the annotation state in notify,
	 * while New, Open, Save Console and Quit stay enabled.
	 */
	private JMenu buildFileMenu()
	{
		JMenu mFile 			= null;
		mFile 					= new JMenu("File");
		
		mFile.setMnemonic(KeyEvent.VK_F);
		
		m_mFileNew =  new JMenu("New...");
		m_mFileNew.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.showDialog(getThis(),"new annotation");
				}
			}
											);

		JMenuItem miNew;
		JMenuItem miOpen;
		
		JMenuItem miExit;
		
		JMenuItem miSendConsole;
		mFile.add(miNew 		= new JMenuItem("New...",KeyEvent.VK_N));
		
		mFile.add(miOpen 		= new JMenuItem("Open...",KeyEvent.VK_O));
		mFile.add(m_miClose 	= new JMenuItem("Close",KeyEvent.VK_C));
		miNew.setAccelerator(controlKey(KeyEvent.VK_N));
		miOpen.setAccelerator(controlKey(KeyEvent.VK_O));
		// Close uses Ctrl+W, not its mnemonic C, as its accelerator.
		m_miClose.setAccelerator(controlKey(KeyEvent.VK_W));
		m_miClose.setEnabled(false);

		mFile.addSeparator();
		
		mFile.add(m_miSave 		= new JMenuItem("Save",KeyEvent.VK_S));
		mFile.add(m_miSaveAs 	= new JMenuItem("Save As...",KeyEvent.VK_A));
		mFile.add(miSendConsole 	= new JMenuItem("Save Console..."));
		m_miSave.setEnabled(false);
		m_miSaveAs.setEnabled(false);

		m_miSave.setAccelerator(controlKey(KeyEvent.VK_S));
		
		mFile.addSeparator();
		
		mFile.add(miExit 		= new JMenuItem("Quit",KeyEvent.VK_Q));
		
		miExit.setAccelerator(controlKey(KeyEvent.VK_Q));
		
		miNew.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// With an annotation open, it has to be closed through the close dialog before
					// a new one is created.
					if (m_model.getAnnotation() != null)
					{
						m_model.closeAnnotationByDialog();

						// A true result means the close was canceled, so no new-annotation dialog
						// opens.
						if (m_model.testAndSetCloseCanceled())
							return;
						
						Object ret = m_model.getDialogResult();
						// A dialog result equal to the string Canceled is a second way the close
						// can be abandoned; any other result, or null, lets creation go ahead.
						if (ret != null && ((String)ret).equals("Canceled"))
							return;
					}
					m_model.showDialog(getThis(),"new annotation");
				}
			}
											);
		miOpen.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (m_model.getAnnotation() != null)
					{
						// Same close-then-check sequence as New, so Open never replaces an
						// annotation whose close was canceled.
						m_model.closeAnnotationByDialog();

						if (m_model.testAndSetCloseCanceled())
							return;
						
						Object ret = m_model.getDialogResult();
						if (ret != null && ((String)ret).equals("Canceled"))
							return;
					}
					m_model.openAnnotation(m_model);
				}
			}
											);
		m_miClose.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.closeAnnotationByDialog();
				}
			}
											);
		m_miSave.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.saveAnnotation(m_model,false);
				}
			}
											);
		m_miSaveAs.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Differs from Save only in the true flag passed to saveAnnotation.
					m_model.saveAnnotation(m_model,true);
				}
			}
											);
		miExit.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.quitAnnotator(this);
				}
			});
		miSendConsole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				m_model.saveConsole(m_model);
			}
		});
		return mFile;
	}
	private JMenu buildFileNewMenu()
	{
		m_mFileNew =  new JMenu("New...");
		m_mFileNew.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_model.showDialog(getThis(),"new annotation");
				}
			}
											);
		return m_mFileNew;
	}
	/**
	 * Help menu; every item opens a model dialog chosen by its key string, such as help topics or
	 * about.
	 */
	private JMenu buildHelpMenu()
	{
		JMenu menu = null;
		menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		
		JMenuItem
			miHelpTopics  	= null,
			miInterMediaWS	= null,
			miOTN			= null,
			miFeedback 		= null,
			miAbout 		= null;
		
		menu.add(miHelpTopics 	= new JMenuItem("Help Topics...",KeyEvent.VK_H));
		miHelpTopics.addActionListener(
			new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"help topics");
						}
					});
		menu.addSeparator();
		
		menu.add(miInterMediaWS = new JMenuItem("Oracle interMedia Web Site"));
		miInterMediaWS.addActionListener(
			new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"help interMedia");
						}
					});

		menu.add(miOTN 			= new JMenuItem("Oracle Technology Network"));
		miOTN.addActionListener(
			new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"help OTN");
						}
					});
		menu.add(miFeedback 	= new JMenuItem("Send Feedback"));
		miFeedback.addActionListener(
			new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"help feedback");
						}
					});
		menu.addSeparator();
		menu.add(miAbout 		= new JMenuItem("About...",KeyEvent.VK_A));
		miAbout.addActionListener(
			new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							m_model.showDialog(getThis(),"about");
						}
					});
		
		return menu;
	}
	/**
	 * View menu of check boxes that all start checked; each ShowListener passes its component key
	 * and the box's new state to the model.
	 */
	private JMenu buildViewMenu()
	{
		JMenu menu 	= null;
		
		menu = new JMenu("View");
		menu.setMnemonic(KeyEvent.VK_V);
		
		JCheckBoxMenuItem
		  	miStandard,
			miAnnotation,
			miOracle;
		
		menu.add(miStandard = new JCheckBoxMenuItem("Standard Tool Bar",true));
		
		menu.add(miAnnotation = new JCheckBoxMenuItem("Annotation Tool Bar",true));
		
		menu.add(miOracle = new JCheckBoxMenuItem("Oracle Tool Bar",true));
		
		menu.addSeparator();
		
		JCheckBoxMenuItem miConsole;
		
		menu.add(miConsole = new JCheckBoxMenuItem("Console",true));
		
		miStandard.addActionListener(new ShowListener("standard"));
		
		miAnnotation.addActionListener(new ShowListener("annotation"));
		
		miOracle.addActionListener(new ShowListener("oracle"));
		
		miConsole.addActionListener(new ShowListener("console"));
		
		return menu;
	}
	/**
	 * Builds a Ctrl-modified keystroke for the given key code, e.g. controlKey(KeyEvent.VK_S)
	 * gives Ctrl+S for Save.
	 */
	private KeyStroke controlKey(int virtualKey)
	{
		return KeyStroke.getKeyStroke(virtualKey,KeyEvent.CTRL_MASK); 
	}
	/**
	 * Sets Extract and Play together to one value, unlike notify, which also checks whether the
	 * annotation is extractable or playable.
	 */
	public void enableMenuItems(boolean bEnable)
	{
		m_miExtract.setEnabled(bEnable);
		m_miPlay.setEnabled(bEnable);
		// m_mUploadMethods is never assigned in this class, so it is updated only when set.
		if (m_mUploadMethods != null)
			m_mUploadMethods.setEnabled(bEnable);
	}
	/**
	 * Lets anonymous listeners pass the menu bar itself, since this inside them refers to the
	 * listener.
	 */
	public AnnotatorMenuBar getThis()
	{
		return this;
	}
	public void init()
	{
		
	}
	/**
	 * Does nothing for events this menu bar caused; otherwise the masked ID decides which items
	 * change.
	 */
	public void notify(AnnotatorGUIModelEvent ev)
	{
		if (ev.getSource().equals(this))
			return;

		Annotation ann;
		
		// high bits of the ID select the event domain, low 16 bits the item
		switch(ev.getID() & ~0xffff)
		{
			case SET:
			case ALTER:
				switch(ev.getID() & 0xffff)
				{
					case ANNOTATION:
						ann = (Annotation)ev.getArg(0);
						// Any non-null annotation counts as open; a null argument means none is
						// open and disables every annotation item below.
						boolean EnAnn = (ann == null)?false:true;
						m_miClose.setEnabled(EnAnn);
						m_miSave.setEnabled(EnAnn);
						m_miSaveAs.setEnabled(EnAnn);
						m_miDBWUpload.setEnabled(EnAnn);
						m_miOFMUpload.setEnabled(EnAnn);
						m_mAddAttr.setEnabled(EnAnn);
						m_miDelAttr.setEnabled(EnAnn);
						// Extract and Play need both an open annotation and the model's
						// confirmation that it can be extracted or played.
						m_miExtract.setEnabled((EnAnn)?m_model.isExtractable(ann):false);
						m_miPlay.setEnabled((EnAnn)?m_model.isPlayable(ann):false);
						m_mAddAnn.setEnabled(EnAnn);
						m_miDelAnn.setEnabled(EnAnn);
						// Overrides the Delete Attribute enable set just above, so after a new
						// annotation no attribute can be deleted until an ENABLE|REMOVE event for
						// ATTRIBUTE arrives.
						m_miDelAttr.setEnabled(false);
						break;
				}
				break;
			case ENABLE:
			{
				// The first argument of an ENABLE event is cast to Boolean and gives the new
				// enabled state.
				boolean Enabled = ((Boolean)ev.getArg(0)).booleanValue();
				switch(ev.getID() & 0xffff)
				{
					case EXTR_SMPL:
						m_miExtract.setEnabled(Enabled);
						break;
				}
				break;
			}
			// ENABLE and REMOVE bits set together form their own domain for deletion items: an
			// event whose low bits name ANNOTATION toggles Delete Annotation, and one naming
			// ATTRIBUTE toggles Delete Attribute.
			case ENABLE | REMOVE:
			{
				boolean Enabled = ((Boolean)ev.getArg(0)).booleanValue();
				switch(ev.getID() & 0xffff)
				{
					case ANNOTATION:
						m_miDelAnn.setEnabled(Enabled);
						break;
					case ATTRIBUTE:
						m_miDelAttr.setEnabled(Enabled);
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * Carries the key of the component a View check box controls.
	 */
	private class ShowListener implements ActionListener
	{
		private String m_szWhat;

		public ShowListener(String szWhat)
		{
			m_szWhat = szWhat;
		}

		public void actionPerformed(ActionEvent ae)
		{
			// getState already reflects the click, so unchecking a box passes false and asks the
			// model to hide that component.
			m_model.showComponent(
				getThis(),
				m_szWhat,
				((JCheckBoxMenuItem)ae.getSource()).getState());
		}
	}
	
	/**
	 * Adds an annotation named by the clicked item's own label, so the label text is the name the
	 * model receives.
	 */
	private class AddAnnListener implements ActionListener
	{
		AddAnnListener()
		{
		}

		public void actionPerformed(ActionEvent ae)
		{
			String szAnnName = ((JMenuItem)ae.getSource()).getText();
			m_model.addAnnotation(getThis(),szAnnName);
		}
	}
}
