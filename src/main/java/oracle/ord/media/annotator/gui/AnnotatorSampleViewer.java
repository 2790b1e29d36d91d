package oracle.ord.media.annotator.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.ViewableSampleInterface;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.types.AttributeTypeException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.Comparator;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * AnnotatorSampleViewer is a panel class that shows representative images of
 * sample annotations that implement the
 * <i>viewable</i>
 * interface, each labelled with the time code taken from the sample's time
 * stamp attribute.
 */
public class
    AnnotatorSampleViewer
    extends JComponent
    implements AnnotatorGUIConstants, SwingConstants, AnnotatorGUIModelListener,
    Scrollable
{

    /**
     * Scroll vertical unit increment
     */
    private static final int ms_iScrollVerticalUnitInc                   = 10;

    /**
     * Scroll horizontal unit increment
     */
    private static final int ms_iScrollHorizontalUnitInc                 = 10;

    /**
     * Top inset for the panel
     */
    private static final int ms_iDefaultTopInset                         = 10;

    /**
     * X offset of time line
     */
    private static final int ms_iXOffset                                 = 80;

    /**
     * Y offset of time line
     */
    private static final int ms_iYOffset                                 = 10;

    /**
     * Width of the time line
     */
    private static final int ms_iTimeLineWidth                           = 10;

    /**
     * The X coordinate difference between tick samples, left and right.
     */
    private static final int ms_iXSampleSep                              = 10;

    /**
     * The X coordinate difference between time labels.
     */
    private static final int ms_iMinLabelDist                            = 10;

    /**
     * The pixel length of the standard time line.
     */
    private static final int ms_iTimeLinePixLength                       = 500;

    /**
     * The pixel length of the standard time line.
     */
    private static final int TIME_LINE_PIXEL_LENGTH_TEXT                 = 500;

    /**
     * The length of the current time line displayed.
     */
    private int              m_iTimeLineHeight                           = TIME_LINE_PIXEL_LENGTH_TEXT;

    /**
     * Initial/constant width of the panel
     */
    private int              m_iInitialWidth                             = 200;

    /**
     * Width of the panel
     */
    private int              m_iWidth;

    /**
     * Height of the panel
     */
    private int              m_iHeight;

    /**
     * Smallest time distance between samples.
     */
    private long             m_lMinTimeDistForSamples                    = Long.MAX_VALUE;

    /**
     * Maximum number of digits to display the frame per second
     */
    private int              m_iMaxNumCharsPerSec                        = 0;

    /**
     * Maximum height
     */
    private int              m_iMaxHeight                                = -1;

    /**
     * Vector of the sample components shown by this viewer
     */
    private Vector           m_vctPanels;

    /**
     * GUI model
     */
    private AnnotatorGUIModel m_model;

    /**
     * Scroll vertical unit
     */
    int                      m_iScrollVertUnit                           = ms_iScrollVerticalUnitInc;

    /**
     * Scroll horizontal unit
     */
    int                      m_iScrollHorizUnit                          = ms_iScrollHorizontalUnitInc;

    /**
     * Viewport that contains this component
     */
    private JViewport        m_jvp;

    /* Public Constructor ******************************************************/

    /**
     * Create a GUI sample viewer to display sample annotations.
     * 
     * @param model
     *          Default model of AnnotatorGUI, contains resources for all.
     */
    public AnnotatorSampleViewer(AnnotatorGUIModel model)
    {
        super();
        m_model = model;

        // set initial width and height
        m_iWidth = m_iInitialWidth;
        // The extra 20 pixels leave room below the time line; the height is fixed here and not
        // recomputed when samples change.
        m_iHeight = m_iTimeLineHeight + 20;

        m_vctPanels = new Vector();

        // Builds the sample panels at once, so the viewer shows the current annotation before any
        // model event arrives.
        updateViewer();
    }

    /* Private Methods *********************************************************/
    private void addToGridBag(JPanel p, GridBagLayout gbl, JLabel jl,
        JComponent jcs)
    {
        // Label cell: no stretch, pinned to the east edge so the arrow text sits right next to its
        // sample panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(ms_iDefaultTopInset, 0, 0, 0);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbl.setConstraints(jl, gbc);
        p.add(jl);

        // A fresh constraints object keeps the label's settings from leaking into the sample cell.
        gbc = new GridBagConstraints();

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(ms_iDefaultTopInset, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row, so each label and sample pair fills exactly one grid row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(jcs, gbc);
        p.add(jcs);

    }

    /**
     * Build the time code label
     *
     * @param ts time string
     */
    private JLabel buildLabel(TimeCodeString ts)
    {
        String line = "";

        line = ts.toString();

        // Only the last dot counts, so any dots earlier in the time code are kept.
        int i = line.lastIndexOf(".");

        // keep at most two digits after the decimal point
        if (i != -1)
        {
            // Truncates rather than rounds: "00:01:02.3456" becomes "00:01:02.34"; strings with
            // two or fewer decimals are kept whole.
            if (line.length() > i+3)
            {
                line = line.substring(0, i+3);
            }
        }

        line = new String(new StringBuffer(" ").append(line).append(" -> ").toString());

        return new JLabel(line);
    }

    /**
     * Build a frame label
     *
     * @param maxTime the total length of the actual time.
     * @param frames the total number of samples.
     * @param currentFrames the current frame whose time code is to be built.
     */
    private JLabel buildFrameLabel(long maxTime, int frames, long currentFrames)
    {
        String line = "";
        // Zero frames would divide by zero below, so "Unknown" is shown instead.
        if (frames == 0)
        {
            line = "Unknown";
        }
        else
        {
            // Converts seconds to milliseconds before dividing, e.g. maxTime 10 and frames 4 give
            // 2500 ms.
            line = buildTimeString(maxTime*1000/frames);
        }
        line = new String(new StringBuffer(" ").append(line).append(" -> ").toString());
        return new JLabel(line);
    }

    /**
     * Builds a time string from the given time in milliseconds. The time is
     * represented as "HH:MM:SS".
     */
    private String buildTimeString(long milliseconds)
    {
        int h, m, s;

        s = (int) milliseconds / 1000;

        h = s % 60;
        m = s / 60;
        s = m / 60;
        m = m % 60;

        String line = "" ;

        NumberFormat format = NumberFormat.getInstance();

        format.setMinimumIntegerDigits(2);

        line = new StringBuffer(format.format(new Integer(s))).append(":").append(
                format.format(new Integer(m))).append(":").append(
                format.format(new Integer(h))).toString();


        return line;
    }

    /**
     * Clean up the panels that holds the viewable images
     */
    private void cleanupPanels()
    {
        // Nothing to release on the first call or after an empty update.
        if ((m_vctPanels == null) || (m_vctPanels.size() == 0))
        {
        	return ;
        }

        Enumeration panels = m_vctPanels.elements();

        while (panels.hasMoreElements())
        {
            // Clear reference to viewable panel
            Object x = panels.nextElement();
            x = null;
        }

        // Emptying the vector is what releases the panels; the loop above only drops local
        // references.
        m_vctPanels.removeAllElements();
    }

    /* Public Methods *********************************************************/

    /**
     * Returns the preferred size of the viewport for this view.
     * 
     * @see javax.swing.Scrollable
     */
    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * Return the block increment to scroll for the given orientation.
     * 
     * @see javax.swing.Scrollable
     * @param visibleRect
     *          The view area visible within the viewport
     * @param orientation
     *          SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
     * @param direction
     *          Less than zero to scroll up/left, greater than zero for
     *          down/right
     * @return The "block" increment for scrolling in the specified direction
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation, int direction)
    {

        // Any orientation other than the two handled returns -1.
        int incrDistance = -1;

        switch (orientation)
        {
        case SwingConstants.HORIZONTAL:
            // A block scroll moves five sample rows or widths at once.
            incrDistance = m_iScrollHorizUnit * 5;
            break;

        case SwingConstants.VERTICAL:
            incrDistance = m_iScrollVertUnit * 5;
            break;
        }

        return incrDistance;
    }

    /**
     * Returns false to indicate that the height of the viewport does not
     * determine the height of this component.
     * 
     * @see javax.swing.Scrollable
     */
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    /**
     * Returns false to indicate that the width of the viewport does not
     * determine the width of this component.
     * 
     * @see javax.swing.Scrollable
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    /**
     * Return the unit increment to scroll for the given orientation.
     * 
     * @see javax.swing.Scrollable
     * @param visibleRect
     *          The view area visible within the viewport
     * @param orientation
     *          SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
     * @param direction
     *          Less than zero to scroll up/left, greater than zero for
     *          down/right
     * @return The "unit" increment for scrolling in the specified direction
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
        int orientation, int direction)
    {

        // Units track the last sample panel's size, set in updateViewer, so one step moves about
        // one row.
        int incrDistance = -1;

        switch (orientation)
        {
        case SwingConstants.HORIZONTAL:
            incrDistance = m_iScrollHorizUnit;
            break;

        case SwingConstants.VERTICAL:
            incrDistance = m_iScrollVertUnit;
            break;
        }

        return incrDistance;
    }

    /**
     * Retrieves an attribute from an annotation. If the attribute does not
     * exist, 0 is returned.
     * 
     * @param ann
     *          the annotation
     * @param attName
     *          the attribute name
     * @return the value
     */
    private int intValue(
        Annotation ann,
        String attName)
    {
        // Throws ClassCastException if the attribute is stored as something other than Integer.
        Integer vc = (Integer) ann.getAttribute(attName);
        if (vc == null)
        {
            return 0;
        }
        return vc.intValue();

    }

    /**
     * Retrieves an attribute from an annotation. If the attribute does not
     * exist, 0 is returned.
     * 
     * @param ann
     *          the annotation
     * @param attName
     *          the attribute name
     * @return the value
     */
    private long longValue(
        Annotation ann,
        String attName)
    {
        // Throws ClassCastException if the attribute is stored as something other than Long.
        Long vc = (Long)ann.getAttribute(attName);
        if (vc == null)
        {
            return 0L;
        }
        return vc.longValue();

    }

    /**
     * Handle every events from Model
     * 
     * @param e
     *          Event received from the model
     */
    public void
        notify(AnnotatorGUIModelEvent e)
    {

        // Skips events this viewer raised itself, so its own changes do not trigger another
        // rebuild.
        if ( e.getSource().equals( this ) )
            return;

        // The high bits select the event group and the low 16 bits the action within it.
        switch ( e.getID() & ~0xffff )
        {
        case ALTER: // an altered annotation (samples extracted) is shown anew
        case SET:
            {
                switch ( e.getID() & 0xffff )
                {
                case ANNOTATION:
                    {
                        // A hidden viewer skips the costly rebuild; the panels are rebuilt on the
                        // next event while it is shown.
                        if ( !m_model.isSampleViewerShown() )
                            return;
                        // rebuild the samples
                        updateViewer();
                        // refresh the area
                        updateUI();
                        // revalidate lays out the rebuilt children again so the enclosing viewport
                        // picks up the new size.
                        revalidate();
                    }
                    break;
                }

            }
            break;

        default:
            {
            }
            break;
        }

    }

    public void setViewport(JViewport jvp)
    {
        m_jvp = jvp;
    }

    /**
     * Sort the given enumeration of annotations in ascending order.
     *
     * @param  pieces  the annotation objects.
     * @return the enumeration sorted in ascending order.
     */
    private Enumeration
        sortByTime( Enumeration pieces )
    {
        // Orders samples by their time stamp in seconds so the panels run top to bottom in time
        // order.
        return VectorSorter.sortVector( pieces, new Comparator() {
            public int compare( Object      a,
                                Object      b )
            {
                int     i = 0;
                double  f1;
                double  f2;
                try
                {
                    Annotation a1 = (Annotation) a;
                    Annotation a2 = (Annotation) b;

                    TimeCodeString ts1 = (TimeCodeString)a1.getAttribute("SAMPLE_TIMESTAMP");
                    TimeCodeString ts2 = (TimeCodeString)a2.getAttribute("SAMPLE_TIMESTAMP");

                    // A missing time stamp throws NullPointerException here; only
                    // AttributeTypeException is caught.
                    f1 = ts1.seconds(a1);
                    f2 = ts2.seconds(a2);

                    if (f1 > f2)
                        i = 1;
                    else if (f1 == f2)
                        i = 0;
                    else
                        i = -1;
                }
                catch (AttributeTypeException e)
                {
                    // Samples whose time cannot be read compare as equal and keep no defined
                    // place.
                    i = 0;
                }
                return i;
            }
        } );
    }

    /**
     * Update the view. Remove all components and re-add them to the model.
     */
    private void updateViewer()
    {


        // Old panels are dropped before the wait cursor is set; the finally block always restores
        // the default cursor, even on the early return.
        cleanupPanels();

        try
        {
            m_model.alterCursor(this, Cursor.WAIT_CURSOR);

            // All children are removed before the null check, so a closed annotation leaves the
            // viewer empty.
            removeAll();

            Annotation root = m_model.getAnnotation();

            if (root == null)
            {
                // don't need to do a thing
                return ;
            }

            System.runFinalization();

            // Zero rows lets the grid grow to one row per added sample panel.
            setLayout(new GridLayout(0, 1));

            // create top level children viewer panels
            boolean bShaded = false;

            // Shading flips for every child, including non-viewable ones, so alternation follows
            // the sorted sample order.
            Enumeration children = sortByTime(root.getSampleAnns());

            while (children.hasMoreElements())
            {
                // shade the back round of the current sample viewed.
                bShaded = !bShaded;

                Annotation child = (Annotation) children.nextElement();

                if (child instanceof ViewableSampleInterface)
                {

                    ViewableSampleInterface currentAnnotation = (ViewableSampleInterface) child;

                    // build the time code display label for the child
                    // panel.  This is just an attribute of the child.
                    JLabel tJ = buildLabel((TimeCodeString) child.getAttribute("SAMPLE_TIMESTAMP"));

                    // create the inner panel and add the above two
                    // components
                    GridBagLayout gbl = new GridBagLayout();

                    JPanel p = new JPanel(gbl);

                    // create viewer panel for the sample
                    JComponent jcmptViewerPanel = currentAnnotation.getSample(200, 20);
                    // Kept in m_vctPanels so cleanupPanels can release every panel on the next
                    // rebuild.
                    m_vctPanels.addElement(jcmptViewerPanel);

                    // scroll units follow the size of the sample panel
                    Dimension dimViewer = jcmptViewerPanel.getPreferredSize();

                    // The top inset is added so a vertical unit covers the panel plus its gap to
                    // the next row.
                    m_iScrollVertUnit = dimViewer.height + ms_iDefaultTopInset;
                    m_iScrollHorizUnit = dimViewer.width ;

                    addToGridBag(p, gbl, tJ, jcmptViewerPanel);

                    if (bShaded)
                    {
                        p.setBackground(Color.white);
                    }
                    else
                    {
                        p.setBackground(new Color(220, 220, 220));
                    }

                    // add labels and panels to the component
                    p.add(tJ, gbl.getConstraints(tJ));
                    p.add(jcmptViewerPanel, gbl.getConstraints(jcmptViewerPanel));

                    add(p);
                }
            }

        }
        finally
        {
            m_model.alterCursor(this, Cursor.DEFAULT_CURSOR);
        }
    }
}
