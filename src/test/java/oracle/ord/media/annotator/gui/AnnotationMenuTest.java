package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnnotationMenuTest
{
    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() throws Exception
    {
        GuiDriver.disposeAll();
    }

    @Test
    void extractSamplesShowsTheTextTrackInTheSamplesTab() throws Exception
    {
        Path mov = TestMedia.movWithText(dir.resolve("captions.mov"), "Hello", "World");
        GuiDriver gui = GuiDriver.start(mov.toString());
        gui.selectNode("MovieAnn", "TextAnn");
        assertEquals("TextAnn", gui.model.getAnnotation().getName());

        gui.menu("Annotation", "Extract Samples");
        GuiDriver.onEdt(() -> { GuiDriver.find(gui.frame, JTabbedPane.class, t -> t.indexOfTab("Samples") >= 0).setSelectedIndex(1); return null; });
        JLabel hello = GuiDriver.await("the first sample", () -> GuiDriver.find(gui.frame, JLabel.class, l -> "Hello".equals(l.getText()) && l.isShowing()));
        assertNotNull(hello);
        Thread.sleep(1000);
        java.awt.image.BufferedImage img = new java.awt.Robot().createScreenCapture(gui.frame.getBounds());
        javax.imageio.ImageIO.write(img, "png", new java.io.File("/tmp/extract.png"));
    }
}
