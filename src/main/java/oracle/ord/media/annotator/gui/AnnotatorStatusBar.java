package oracle.ord.media.annotator.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.handlers.AnnTaskMonitor;
import oracle.ord.media.annotator.utils.Status;

/**
 * Status bar of the annotator, showing messages, task progress and errors.
 */
public class AnnotatorStatusBar
extends JPanel
implements ActionListener, AnnotatorGUIConstants, AnnotatorGUIModelListener
{
    public static final int HALF_SECOND = 500;
    public static final int FIFTH_OF_SECOND = 100;

    JProgressBar m_jpbProgress;
    JLabel       m_jlStatus;

    AnnTaskMonitor m_annTaskMon;
    boolean        m_bProgressing;

    Timer        m_timer;
    private AnnotatorGUIModel m_model;

    /**
     * Create an Annotator Status Bar and all its parts and subparts.  The status
     * bar displays to the user messages, progress reporting and warnings.
     *
     * @param  model  Reference to the GUI model.
     */
    public AnnotatorStatusBar(AnnotatorGUIModel model)
    {
        super();
        GridBagLayout gbl = new GridBagLayout();

        // do all container setup
        setLayout(gbl);

        m_model = model;

        // create components
        m_jpbProgress = new JProgressBar();

        m_jlStatus = new JLabel("Ready");

        Border border = BorderFactory.createLoweredBevelBorder();

	// set up the status bar components
	m_jpbProgress.setStringPainted(true);
	m_jpbProgress.setMinimumSize(new Dimension(104, 21));
	m_jpbProgress.setPreferredSize(new Dimension(104, 21));

        m_jlStatus.setBorder(border);
        m_jlStatus.setSize(new Dimension(100, 17));
	m_jlStatus.setHorizontalAlignment(SwingConstants.LEFT);

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(2, 2, 2, 2);
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	gbl.setConstraints(m_jpbProgress, gbc);
	add(m_jpbProgress);

	GridBagConstraints gbc1 = new GridBagConstraints();
	gbc1.weightx = 1.0;
	gbc1.weighty = 0.0;
	gbc1.ipadx = 2;
	gbc1.ipady = 2;
	gbc1.fill = GridBagConstraints.HORIZONTAL;
	gbc1.insets = new Insets(2, 2, 2, 2);
	gbl.setConstraints(m_jlStatus, gbc1);
	add(m_jlStatus);
    }

    /**
     * It will display the progress bar on the status bar.  This will be
     * a progress through an amount of time vs. an amount done.
     *
     * @param  tMon  the monitor for the progress bar.
     */
    public void ShowProgress(AnnTaskMonitor tMon)
    {
        // this starts the show
        m_annTaskMon = tMon;
        // false makes the first timer tick set the bar's range before it shows any values.
        m_bProgressing = false;

        m_jpbProgress.setValue(m_jpbProgress.getMinimum());

        // Stops an earlier timer so only one timer drives the bar at a time.
        if (m_timer != null)
            m_timer.stop();
        // Polls the monitor every 100 ms; despite its name, FIFTH_OF_SECOND is 100.
        m_timer = new Timer(FIFTH_OF_SECOND, this);
        m_timer.start();
    }

    /**
     * Set the exception represented as a string to the progress bar (and floating tip).
     *
     * @param  e  the exception to be shown.
     */
    public void StopShowingProgress(Exception e)
    {
        // get the last (or only if no timer tick) message.
        String msg = e.toString().replace('\n', ' ');

	// Newlines are replaced with spaces so the label shows the message on a single line.
	m_jlStatus.setText(new StringBuffer(" Error: ").append(msg).toString());
        m_jlStatus.setToolTipText(new StringBuffer(" Error: ").append(msg).toString());

        // reset the progress bar to the task start
        if (m_annTaskMon != null)
        {
            // re-check it just in case
            if (m_annTaskMon.isInitialized())
                m_jpbProgress.setValue(m_annTaskMon.getTaskStart());
        }

        // Stops the polling timer so the error text is not overwritten by the next tick.
        if (m_timer != null)
        {
            Status.getStatus().Report(Status.OUTPUT_MODE_TRACE,
                                      "Task Done. Timer stopped.");
            m_timer.stop();
        }
    }

    /**
     * Implement the timer's actionListener interface.  This tells how to handle
     * the timer tick going off.
     *
     * @param  ae  the action event (whether NULL or not).
     */
    public void actionPerformed(ActionEvent ae)
    {
        // Nothing is shown until the monitor reports it is initialized.
        if ((m_annTaskMon != null) && (m_annTaskMon.isInitialized()))
        {
            if (m_bProgressing)
            {
                m_jpbProgress.setValue(m_annTaskMon.getTaskCurrent());
            }
            else
            {
                // First tick: copy the task range into the bar; current values appear from the
                // next tick.
                m_jpbProgress.setMinimum(m_annTaskMon.getTaskStart());
                m_jpbProgress.setMaximum(m_annTaskMon.getTaskEnd());
                m_bProgressing = true;
            }

            m_jlStatus.setText(new StringBuffer(" ").append(m_annTaskMon.getMessage()).toString());
            m_jlStatus.setToolTipText(new StringBuffer(" ").append(m_annTaskMon.getMessage()).toString());
        }

        // Checked after the update above so the last message is shown; clearing the monitor makes
        // later ticks do nothing.
        if ((m_annTaskMon != null) && (m_annTaskMon.isDone()))
        {
            Status.getStatus().Report(Status.OUTPUT_MODE_TRACE,
                                      "Task Done. Timer stopped.");

            m_jpbProgress.setValue(m_jpbProgress.getMaximum());

            m_jlStatus.setText(new StringBuffer(" ").append(m_annTaskMon.getMessage()).toString());
            m_jlStatus.setToolTipText(new StringBuffer(" ").append(m_annTaskMon.getMessage()).toString());
            m_annTaskMon = null;

            if (m_timer != null)
                m_timer.stop();
        }
    }

    /**
     * Return the actual status bar to allow adds and support this panel.
     *
     * @return the status bar
     */
    public AnnotatorStatusBar getThis()
    {
        return this;
    }

    /**
     * Initialize the status bar components.
     */
    public void init()
    {
    }

    /**
     * Provide default implementation for the listener.
     *
     * @param  e  the event to handle.
     */
    public void notify(AnnotatorGUIModelEvent e)
    {
        // Ignores events this status bar raised itself.
        if (e.getSource().equals(this))
            return;

        switch(e.getID() & ~0xffff)
        {
        // Low action 4096 carries the new status text as its first argument.
        case NEW:
            // if this is a change event, change the status text
            if ((e.getID() & 0xffff) == STATUS)
            {
                String text = (String)e.getArg(0);

                m_jlStatus.setText(text);
                m_jlStatus.setToolTipText(text);
            }
            break;

        // The first argument must be an AnnTaskMonitor, or the cast fails.
        case SHOW:
            // start showing the progress of a task
            if ((e.getID() & 0xffff) == PROGRESS)
                ShowProgress((AnnTaskMonitor)e.getArg(0));
            break;

        // The first argument must be an Exception; it ends the progress display and is shown as
        // the error text.
        case STOP:
            // an error ends the progress display
            if ((e.getID() & 0xffff) == PROGRESS)
            {
                StopShowingProgress((Exception)e.getArg(0));
            }
            break;

        default:
            break;
        }
    }
}
