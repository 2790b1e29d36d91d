package oracle.ord.media.annotator.annotations;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A text sample of a media's text track (e.g. a caption). Its sample is the
 * text of its TEXTSAMPLE_VALUE attribute.
 */
public class TextSampleAnn extends Annotation implements ViewableSampleInterface
{
    public TextSampleAnn()
    {
        super();
    }

    /**
     * Returns a label showing the sample's text; the size is a preferred minimum.
     */
    public JComponent getSample(int width, int height)
    {
        Object text = getAttribute("TEXTSAMPLE_VALUE");
        // An attribute with no value shows an empty label.
        return atLeast(new JLabel((text == null) ? "" : text.toString()), width, height);
    }

    /**
     * Gives the label at least the given size as its preferred size (a video frame's label too).
     */
    static JLabel atLeast(JLabel label, int width, int height)
    {
        // Package access so VideoFrameSampleAnn shares it. E.g. a label preferring 40x16 asked for
        // 100x10 gets 100x16.
        java.awt.Dimension dim = label.getPreferredSize();
        label.setPreferredSize(new java.awt.Dimension(Math.max(width, dim.width),
                                                      Math.max(height, dim.height)));
        return label;
    }
}
