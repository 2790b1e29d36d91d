/*
 * Drives the running annotator window through GuiDriver. Each test starts the program on media
 * that MediaFiles writes, or on an annotation XML, in a fresh temp directory. It then picks an
 * item of the Annotation menu, answers any dialog that follows, and waits for the tree, the
 * attribute table, the Samples tab or the model's current annotation to change. Items that raise a
 * modal dialog go through menuLater or invokeLater, which leaves the test thread free to answer
 * the dialog. Windows are disposed after every test.
 */
package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.annotations.Annotation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Annotation menu and the attribute table's cells. */
class AnnotationMenuTest
{
    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() throws Exception
    {
        // Runs after every test, passed or failed, so a window or dialog left open by one test is
        // not found by the next.
        GuiDriver.disposeAll();
    }

    /** Types the text into the value cell of the attribute's row and ends the edit, as Enter does. */
    private static void editValue(GuiDriver gui, String name, String text) throws Exception
    {
        JTable table = gui.attrTable();
        // The table is read on the event thread. The loop returns the first row whose name column
        // equals the name, or -1 when there is none, and the assertion below then fails with "NAME
        // in the table".
        int row = GuiDriver.onEdt(() ->
        {
            for (int r = 0; r < table.getRowCount(); r++)
                if (name.equals(table.getValueAt(r, 0)))
                    return r;
            return -1;
        });
        assertTrue(row >= 0, name + " in the table");
        // Ending the edit may open the error dialog, which is modal: not waited for here.
        SwingUtilities.invokeLater(() ->
        {
            // Column 1 is the value column. The cast assumes the cell's editor is a text field,
            // and stopCellEditing commits the text as Enter would. The whole edit is posted, so
            // editValue returns before it has run.
            table.editCellAt(row, 1);
            ((JTextField) table.getEditorComponent()).setText(text);
            table.getCellEditor().stopCellEditing();
        });
    }

    @Test
    void extractSamplesShowsTheTextTrackInTheSamplesTab() throws Exception
    {
        Path mov = MediaFiles.movTextOnly(dir.toFile(), 1, "Hello", "World").toPath();
        GuiDriver gui = GuiDriver.start(mov.toString());
        // Waits until the program has opened the subtitles.mov that movTextOnly wrote, before any
        // node is selected.
        gui.awaitOpened("subtitles.mov");
        gui.selectNode("MovieAnn", "TextAnn");
        // Checks the track id so the menu item below acts on the text track's annotation and not
        // on the movie's.
        gui.awaitAttribute("MEDIA_TRACK_ID", "3");

        // The Samples tab is brought up first because the waits below accept only labels that are
        // showing.
        GuiDriver.showTab(gui.frame, "Samples");

        gui.menu("Annotation", "Extract Samples");

        for (String text : new String[] { "Hello", "World" })
            GuiDriver.await("the sample " + text, () ->
                GuiDriver.find(gui.frame, JLabel.class, l -> text.equals(l.getText()) && l.isShowing()));
        // Extraction also adds a TextSampleAnn node under TextAnn, and that node's path is reused
        // below.
        GuiDriver.await("the samples in the tree", () -> gui.treePath("MovieAnn", "TextAnn", "TextSampleAnn"));

        // an annotation announced inside a collapsed branch is selected there, and the tree keeps its branches
        TreePath samplePath = gui.treePath("MovieAnn", "TextAnn", "TextSampleAnn");
        // Takes the Annotation out of the tree node's user object, so it can be passed back to the
        // model as if it had just been extracted.
        Annotation sample = ((AnnotatorAnnTree.NodeAnnotation)
            ((DefaultMutableTreeNode) samplePath.getLastPathComponent()).getUserObject()).getAnnotation();
        gui.selectNode("MovieAnn");
        JTree tree = gui.tree();
        // Collapses TextAnn and announces the sample in a single event-thread task. Afterwards the
        // TextAnn branch must still be in the tree, and the selection must have moved from
        // MovieAnn down to the sample's path.
        GuiDriver.onEdt(() -> { tree.collapsePath(samplePath.getParentPath()); gui.model.extractionPerformed(sample); return null; });
        assertNotNull(gui.treePath("MovieAnn", "TextAnn"));
        assertEquals(samplePath, GuiDriver.onEdt(tree::getSelectionPath));
    }

    @Test
    void aVideoFrameSampleShowsItsImageInTheSamplesTab() throws Exception
    {
        // A blank 48 by 36 image, whose size is what the Samples tab check below looks for.
        BufferedImage frame = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        Path png = dir.resolve("frame.png");
        ImageIO.write(frame, "png", png.toFile());
        Path xml = dir.resolve("frames.xml");
        // A video annotation with one frame sample whose MEDIA_SOURCE_URL is the PNG's file URI,
        // so showing the sample needs that image to be read.
        Files.writeString(xml, "<?xml version=\"1.0\"?>\n"
            + "<VideoAnn dt=\"oracle.ord.media.annotator.annotations.Annotation\"><Attributes></Attributes>\n"
            + "<VideoFrameSampleAnn dt=\"oracle.ord.media.annotator.annotations.VideoFrameSampleAnn\"><Attributes>\n"
            + "<MEDIA_SOURCE_URL dt=\"java.lang.String\"><![CDATA[" + png.toUri() + "]]></MEDIA_SOURCE_URL>\n"
            + "<SAMPLE_TIMESTAMP dt=\"oracle.ord.media.annotator.types.TimeCodeString\"><![CDATA[0:00:02.0]]></SAMPLE_TIMESTAMP>\n"
            + "</Attributes></VideoFrameSampleAnn>\n</VideoAnn>\n");
        GuiDriver gui = GuiDriver.start();
        gui.open(xml);
        GuiDriver.await("the opened annotation", () -> gui.treePath("VideoAnn", "VideoFrameSampleAnn"));

        GuiDriver.showTab(gui.frame, "Samples");
        // An icon of exactly 48 by 36 shows that the frame's own image was loaded, at its own
        // size.
        GuiDriver.await("the frame's image", () -> GuiDriver.find(gui.frame, JLabel.class,
            l -> l.isShowing() && l.getIcon() != null && l.getIcon().getIconWidth() == 48
                 && l.getIcon().getIconHeight() == 36));
    }

    @Test
    void playSourceRunsTheMimeMapsPlayer() throws Exception
    {
        Path conf = GuiDriver.prepareHome().resolve("conf");
        // Puts a command named player in the temp directory and returns the log it writes its runs
        // to.
        Path log = GuiDriver.recordingCommand(dir, "player");
        Path mime = conf.resolve("Annotator.mime");
        // The (?m) flag lets ^ and $ match at each line, so only the first audio/x-wav line is
        // rewritten. Its type and parser columns stay, and its player becomes the recording
        // command.
        Files.writeString(mime, Files.readString(mime).replaceFirst(
            "(?m)^audio/x-wav\\s+AudioAnn\\s+IFFParser.*$", "audio/x-wav AudioAnn IFFParser " + dir.resolve("player")));
        Path wav = MediaFiles.wav(dir.toFile()).toPath();
        GuiDriver gui = GuiDriver.launch(wav.toString());
        gui.awaitOpened("tone.wav");

        gui.menu("Annotation", "Play Source");

        // The one logged run must name the WAV, which shows that Play Source passed the source
        // file to the mime map's player.
        String run = GuiDriver.awaitLines(log, 1).get(0);
        assertTrue(run.contains(wav.toString()), run);
    }

    @Test
    void addAttributeAddsARowForIt() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        assertNull(gui.attribute("MEDIA_TITLE"));

        gui.menu("Annotation", "Add Attribute", "MEDIA_TITLE");

        // The new row shows the text "null" because the attribute is added without a value.
        gui.awaitAttribute("MEDIA_TITLE", "null");
        assertTrue(GuiDriver.onEdt(() -> gui.model.getAnnotation().getAttributes().hasMoreElements()));
    }

    /** A wrong value in a cell gets the code's message and keeps the old value; a right one is set. */
    @Test
    void editingAValueCellSetsTheTypedValueOrKeepsTheOldOne() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);

        editValue(gui, "AUDIO_SAMPLE_RATE", "fast");

        String title = "Alert: Error Occured in the Annotator Engine";
        JDialog alert = GuiDriver.dialog(title);
        assertNotNull(GuiDriver.onEdt(() -> GuiDriver.find(alert, JLabel.class, l -> l.getText() != null
            && l.getText().contains("Setting of the attribute AUDIO_SAMPLE_RATE failed"))));
        GuiDriver.answer(title, "OK");
        // After the rejected "fast", both the cell and the model still hold the old value 8000, as
        // an Integer.
        gui.awaitAttribute("AUDIO_SAMPLE_RATE", "8000");
        assertEquals(Integer.valueOf(8000), gui.model.getAnnotation().getAttribute("AUDIO_SAMPLE_RATE"));

        editValue(gui, "AUDIO_SAMPLE_RATE", "16000");

        gui.awaitAttribute("AUDIO_SAMPLE_RATE", "16000");
        assertEquals(Integer.valueOf(16000), gui.model.getAnnotation().getAttribute("AUDIO_SAMPLE_RATE"));
    }

    @Test
    void deleteAttributeAsksAndRemovesTheSelectedRow() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        JTable table = gui.attrTable();
        // Selects the AUDIO_NUM_CHANNELS row, since Delete Attribute removes the selected row.
        GuiDriver.onEdt(() ->
        {
            for (int r = 0; r < table.getRowCount(); r++)
                if ("AUDIO_NUM_CHANNELS".equals(table.getValueAt(r, 0)))
                    table.setRowSelectionInterval(r, r);
            return null;
        });

        // The confirmation is modal, so the item is picked through menuLater and the dialog is
        // answered on the test thread.
        gui.menuLater("Annotation", "Delete Attribute");
        GuiDriver.answer("Please Confirm", "Yes");

        gui.awaitAttribute("AUDIO_NUM_CHANNELS", null);
        assertNull(gui.model.getAnnotation().getAttribute("AUDIO_NUM_CHANNELS"));
        // Only the deleted row is gone; the other rows stay.
        assertEquals("tone.wav", gui.attribute("MEDIA_SOURCE_FILENAME"));
    }

    @Test
    void addAnnotationAndDeleteAnnotation() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);

        gui.menu("Annotation", "Add Annotation", "TextAnn");
        GuiDriver.await("the added annotation", () -> gui.treePath("AudioAnn", "TextAnn"));

        gui.selectNode("AudioAnn", "TextAnn");
        // Waits until the model's current annotation is the new TextAnn, so that Delete Annotation
        // removes it and not the root.
        GuiDriver.await("the added annotation selected", () -> "TextAnn".equals(gui.model.getAnnotation().getName()));
        gui.menuLater("Annotation", "Delete Annotation");
        GuiDriver.answer("Please Confirm", "Yes");

        GuiDriver.await("the annotation gone", () -> gui.treePath("AudioAnn", "TextAnn") == null);
        // The parent AudioAnn stays in the tree after its child is deleted.
        assertNotNull(gui.treePath("AudioAnn"));
    }
}
