/*
 * Two-button toolbar, fixed in place, whose buttons open the upload template wizard or run an
 * upload through the shared model; notify enables both buttons only while an annotation is set.
 */
package oracle.ord.media.annotator.gui;

import javax.swing.JToolBar;

import oracle.ord.media.annotator.gui.utils.AnnotatorButton;
import oracle.ord.media.annotator.gui.utils.AnnotatorButtonListener;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;

public class AnnotatorOracleBar extends JToolBar implements AnnotatorGUIModelListener, AnnotatorGUIConstants
{
	private AnnotatorButton m_jbWizard;
	private AnnotatorButton m_jbOFM;
	
	private AnnotatorGUIModel m_model;
	
	public AnnotatorOracleBar(AnnotatorGUIModel model)
	{
		m_model = model;
		setFloatable(false);
		
		add(m_jbWizard = 
			new AnnotatorButton("lib/icons/UseWizard.gif","Generate Upload Template",
				new AnnotatorButtonListener()
				{
					public void buttonPressed()
					{
						m_model.showDialog(getThis(),"wizard");
					}
				}));
		add(m_jbOFM = 
			new AnnotatorButton("lib/icons/UseOFM.gif","Upload to Oracle",
				new AnnotatorButtonListener()
				{
					public void buttonPressed()
					{
						// The upload starts only if the upload dialog left a non-null result.
						m_model.showDialog(getThis(),"upload");
						if (m_model.getDialogResult() != null)
							m_model.uploadMedia(getThis());
					}
}));

	}
	/**
	 * Wizard and Upload always change together; notify calls this with whether the event's
	 * annotation is non-null.
	 */
	public void enableUpload(boolean bEnable)
	{
		m_jbWizard.setEnabled(bEnable);
		m_jbOFM.setEnabled(bEnable);
	}
	/**
	 * Gives the anonymous button listeners the toolbar itself as the dialog source.
	 */
	public AnnotatorOracleBar getThis()
	{
		return this;
	}
	public void notify(AnnotatorGUIModelEvent ev)
	{
		// Events this toolbar caused are ignored; only SET or ALTER events for ANNOTATION change
		// its buttons.
		if (ev.getSource().equals(this))
			return;

		// high bits of the ID select the event domain, low 16 bits the item
		switch(ev.getID() & ~0xffff)
		{
			case SET:
			case ALTER:
				switch(ev.getID() & 0xffff)
				{
					case ANNOTATION:
						enableUpload((ev.getArg(0) == null)?false:true);
						break;
				}
				break;
		}
	}
}
