/*
 * Drives the running annotator through GuiDriver. Each test starts the program, sometimes with a
 * media file generated in the temporary directory, and waits for the table or tree to show the
 * parsed result, because parsing runs off the event thread. It then acts through menus, toolbar
 * buttons, dialogs or hand-dispatched events, and checks what the window shows. Commands the
 * program runs are replaced by recording scripts in GuiDriver.binDir, and the lines they log are
 * compared.
 */
package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import oracle.ord.media.annotator.MediaFiles;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window: start-up, tree, table, View and Help menus. */
class MainWindowTest
{
    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() throws Exception
    {
        // Closes every window and stops trapping System.exit. It fails the test if a program
        // thread died with an exception, so tests that only click still catch such errors.
        GuiDriver.disposeAll();
    }

    @Test
    void startedWithAMediaFileShowsItsTreeAndAttributes() throws Exception
    {
        Path wav = MediaFiles.wav(dir.toFile()).toPath();
        GuiDriver gui = GuiDriver.start(wav.toString());

        // Each wait polls until the row has that value. Reading the table once could run before
        // parsing finishes.
        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", "tone.wav");
        gui.awaitAttribute("AUDIO_SAMPLE_RATE", "8000");
        gui.awaitAttribute("AUDIO_NUM_CHANNELS", "2");
        javax.swing.JTree tree = gui.tree();
        // The AudioAnn node's bounds must lie inside the tree's visible rectangle, so the node is
        // on screen and not scrolled away or clipped.
        assertTrue(GuiDriver.onEdt(() -> tree.isShowing()
            && tree.getVisibleRect().contains(tree.getPathBounds(gui.treePath("AudioAnn")))));
        JTable table = gui.attrTable();
        // Every row must fit without scrolling. For example, 10 rows of 16 pixels need a visible
        // height of at least 160.
        assertTrue(GuiDriver.onEdt(() -> table.isShowing()
            && table.getVisibleRect().height >= table.getRowCount() * table.getRowHeight()));
        // Painting runs the renderers; a failing one throws here.
        gui.paint();
    }

    @Test
    void selectingATreeNodeShowsThatAnnotationsAttributes() throws Exception
    {
        Path mov = MediaFiles.movTextOnly(dir.toFile(), 1, "Hello").toPath();
        GuiDriver gui = GuiDriver.start(mov.toString());
        gui.awaitOpened("subtitles.mov");

        gui.selectNode("MovieAnn", "TextAnn");
        // The text track's annotation has its own attributes. awaitAttribute with null waits until
        // no MEDIA_SOURCE_FILENAME row remains.
        gui.awaitAttribute("MEDIA_TRACK_ID", "3");
        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", null);

        gui.selectNode("MovieAnn");
        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", "subtitles.mov");
    }

    @Test
    void clickingAColumnHeaderSortsTheTable() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        List<String> ascending = gui.attributes();
        // The table first comes up sorted ascending, so its first row compares below its last.
        assertTrue(ascending.get(0).compareTo(ascending.get(ascending.size() - 1)) < 0, ascending.toString());

        JTable table = gui.attrTable();
        GuiDriver.onEdt(() ->
        {
            JTableHeader header = table.getTableHeader();
            // A single left click near the header's left edge reverses the sort order of the
            // column under it.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                                0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });

        List<String> descending = gui.attributes();
        // Only the order changes: the row count holds, and the first and last rows swap places.
        assertEquals(ascending.size(), descending.size());
        assertEquals(ascending.get(0), descending.get(descending.size() - 1));
        assertEquals(ascending.get(ascending.size() - 1), descending.get(0));
    }

    @Test
    void toolbarButtonsSaveOpenNewAndExtract() throws Exception
    {
        Path mov = MediaFiles.movTextOnly(dir.toFile(), 1, "Hi").toPath();
        GuiDriver gui = GuiDriver.start(mov.toString());
        gui.awaitOpened("subtitles.mov");

        // clickLater is needed because Save opens a modal file chooser. An invokeAndWait click
        // would block until that chooser closed.
        GuiDriver.clickLater(gui.toolButton("Save Annotation"));
        GuiDriver.chooseFile(dir.resolve("bar.xml"));
        // The file may be written after the chooser closes, so the test waits for it to exist with
        // content.
        GuiDriver.await("the saved file", () -> Files.exists(dir.resolve("bar.xml")) && Files.size(dir.resolve("bar.xml")) > 0);

        gui.selectNode("MovieAnn", "TextAnn");
        AbstractButton extract = gui.toolButton("Extract Samples");
        // The button is enabled only once the node selection has reached the toolbar.
        GuiDriver.await("Extract enabled", extract::isEnabled);
        GuiDriver.click(extract);
        // Extraction adds a TextSampleAnn child under the selected TextAnn node.
        GuiDriver.await("the sample in the tree", () -> gui.treePath("MovieAnn", "TextAnn", "TextSampleAnn"));

        GuiDriver.clickLater(gui.toolButton("Open Annotation"));
        // Open first asks for confirmation; answering No and then cancelling the selection leaves
        // no annotation open.
        GuiDriver.answer("Please Confirm", "No");
        GuiDriver.answer("Make a selection", "Cancel");
        GuiDriver.await("the window emptied", () -> gui.treePath("MovieAnn") == null);

        GuiDriver.clickLater(gui.toolButton("New Annotation"));
        JDialog newDialog = GuiDriver.dialog("Make a selection");
        // The radio button's text starts with a space, so it is matched exactly.
        assertTrue(GuiDriver.onEdt(() -> GuiDriver.find(newDialog, javax.swing.JRadioButton.class,
                                                        r -> " of Type".equals(r.getText())) != null));
        GuiDriver.answer("Make a selection", "Cancel");
    }

    @Test
    void viewMenuHidesAndShowsToolbarsAndConsole() throws Exception
    {
        GuiDriver gui = GuiDriver.start();
        AbstractButton newButton = gui.toolButton("New Annotation");
        JTextArea console = gui.consoleArea();
        assertTrue(GuiDriver.onEdt(() -> newButton.isShowing() && console.isShowing()));
        JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, console);
        // The console pane's height is recorded so the test can check it is restored after being
        // hidden and shown again.
        int height = GuiDriver.onEdt(() -> split.getBottomComponent().getHeight());

        gui.menu("View", "Standard Tool Bar");
        gui.menu("View", "Console");
        assertFalse(GuiDriver.onEdt(newButton::isShowing));
        assertFalse(GuiDriver.onEdt(console::isShowing));
        // Only the standard tool bar is hidden; the Extract Samples button sits outside it and
        // stays visible.
        assertTrue(GuiDriver.onEdt(() -> gui.toolButton("Extract Samples").isShowing()));
        // painted and laid out again while hidden, as opening a menu over the window does
        gui.paint();
        // Forcing a layout while the console is hidden must not lose its height.
        GuiDriver.onEdt(() ->
        {
            split.invalidate();
            split.validate();
            return null;
        });

        gui.menu("View", "Standard Tool Bar");
        gui.menu("View", "Console");
        // The height is polled because showing the console again may lay it out on a later event.
        GuiDriver.await("the toolbar and console back, as high as before", () -> newButton.isShowing()
            && console.isShowing() && split.getBottomComponent().getHeight() == height);
    }

    @Test
    void aboutShowsTheProgramsBoxWithItsLink() throws Exception
    {
        // The script stands for xdg-open and logs each address the program passes to it.
        Path log = GuiDriver.recordingCommand(GuiDriver.binDir(), "xdg-open");
        GuiDriver gui = GuiDriver.start();

        gui.menuLater("Help", "About...");
        javax.swing.JDialog about = GuiDriver.dialog("About " + AnnotatorGUI.PRODUCT_NAME);
        AbstractButton link = GuiDriver.onEdt(() ->
            GuiDriver.find(about, AbstractButton.class, b -> "www.cddb.com".equals(b.getText())));
        GuiDriver.click(link);
        assertEquals(List.of("http://www.cddb.com/"), GuiDriver.awaitLines(log, 1));

        GuiDriver.answer("About " + AnnotatorGUI.PRODUCT_NAME, "OK");
    }

    @Test
    void webLinksOpenTheBrowserOrMail() throws Exception
    {
        Path log = GuiDriver.recordingCommand(GuiDriver.binDir(), "xdg-open");
        GuiDriver gui = GuiDriver.start();

        // One at a time: the commands run on their own, so lines of runs started together may swap.
        gui.menu("Help", "*Web Site");
        // Waiting for each line before the next click keeps the log in click order.
        GuiDriver.awaitLines(log, 1);
        gui.menu("Help", "*Network");
        GuiDriver.awaitLines(log, 2);
        gui.menu("Help", "Send Feedback");

        // The three lines appear in click order: the two web addresses, then the mail address.
        assertEquals(List.of("http://www.vendor.example/media", "http://network.vendor.example",
                             "mailto:support@vendor.example"),
                     GuiDriver.awaitLines(log, 3));
    }

    @Test
    void helpTopicsOpensTheHelpWindow() throws Exception
    {
        GuiDriver gui = GuiDriver.start();
        // Start-up must write no error to the Console; its text is the failure message.
        assertFalse(gui.console().contains("Error"), gui.console());

        gui.menu("Help", "Help Topics...");
        Window help = GuiDriver.await("the help window", () ->
            Stream.of(Window.getWindows())
                  .filter(w -> w.isShowing() && w instanceof Frame
                               && "Media Annotator Help".equals(((Frame) w).getTitle()))
                  .findFirst().orElse(null));
        // The help window's tree must have at least one child under its root, so its contents were
        // loaded.
        assertTrue(GuiDriver.onEdt(() -> GuiDriver.find(help, javax.swing.JTree.class,
            t -> t.getModel().getChildCount(t.getModel().getRoot()) > 0) != null));
    }

    @Test
    void clickingIntoTheConsoleWithNoAttributeRowSelected() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        JTable table = gui.attrTable();
        JTextArea console = gui.consoleArea();
        // Right after start-up no attribute row is selected, so the selected row is -1.
        assertEquals(-1, (int) GuiDriver.onEdt(table::getSelectedRow));

        // The console taking the focus makes it the clipboard owner; the table is told it lost that.
        GuiDriver.onEdt(() ->
        {
            // The focus event is dispatched directly rather than by moving real focus. Any
            // exception the table throws in response would make disposeAll fail the test.
            console.dispatchEvent(new FocusEvent(console, FocusEvent.FOCUS_GAINED));
            return null;
        });
        assertEquals(-1, (int) GuiDriver.onEdt(table::getSelectedRow));
    }
}
