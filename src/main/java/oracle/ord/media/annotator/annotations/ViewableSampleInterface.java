package oracle.ord.media.annotator.annotations;

import javax.swing.JComponent;

/**
 * A sample annotation that can show its sample, e.g. in the sample viewer.
 */
public interface ViewableSampleInterface
{
    /**
     * Returns a component showing the sample within the given size.
     */
    public JComponent getSample(int width, int height);
}
