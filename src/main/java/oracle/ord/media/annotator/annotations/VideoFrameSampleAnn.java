package oracle.ord.media.annotator.annotations;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A frame of a video, saved as an image file. Its sample is the image that its
 * MEDIA_SOURCE_URL attribute points at.
 */
public class VideoFrameSampleAnn extends Annotation implements ViewableSampleInterface
{
    public VideoFrameSampleAnn()
    {
        super();
    }

    /**
     * Returns a label showing the frame's image; the given size is a preferred minimum.
     * A frame whose image cannot be read shows its address instead.
     */
    public JComponent getSample(int width, int height)
    {
        Object url = getAttribute("MEDIA_SOURCE_URL");
        JLabel label;
        ImageIcon icon = null;
        try
        {
            // A missing URL leaves the icon null, so the label shows empty text.
            if (url != null)
                icon = new ImageIcon(new URL(url.toString()));
        }
        catch (java.net.MalformedURLException e)
        {
            icon = null;
        }

        // ImageIcon reports a width of -1 when the image couldn't be loaded, so a bad or
        // unreadable image also falls back to the address text.
        if (icon == null || icon.getIconWidth() <= 0)
        {
            label = new JLabel((url == null) ? "" : url.toString());
        }
        else
        {
            label = new JLabel(icon);
        }
        return TextSampleAnn.atLeast(label, width, height);
    }
}
