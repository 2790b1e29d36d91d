/*
 * Exercises the File menu (New from a source or of a type, Close, Open, Save As, Save, Save
 * Console and Quit) and the frame's close event. GuiDriver answers the confirmation, selection and
 * file chooser dialogs from the test thread. Each save is checked on disk, and each ending through
 * GuiDriver.lastExit and the frame's state.
 */
package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.gui.utils.AnnotatorComboBox;

/** The File menu and the window's close box. */
class FileMenuTest
{
    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() throws Exception
    {
        GuiDriver.disposeAll();
    }

    /** Clicks the File menu item, chooses the file in its chooser and waits until it is written. */
    private static void saveThrough(GuiDriver gui, String item, Path file) throws Exception
    {
        // The chooser is modal, so the item goes through menuLater. The wait lasts until the file
        // exists and is not empty, so callers can read it at once.
        gui.menuLater("File", item);
        GuiDriver.chooseFile(file);
        GuiDriver.await("the saved " + file.getFileName(), () -> Files.exists(file) && Files.size(file) > 0);
    }

    /** A source that is missing gets the engine's message and leaves the window empty; a WAV is shown. */
    @Test
    void newFromASource() throws Exception
    {
        Path wav = MediaFiles.wav(dir.toFile()).toPath();
        GuiDriver gui = GuiDriver.start();

        gui.menuLater("File", "New...");
        // The missing path must fail the parse, with no annotation left open.
        GuiDriver.answerNewDialog(" from Source", AnnotatorComboBox.class, dir.resolve("missing.wav").toString());

        JDialog alert = GuiDriver.dialog("Alert: Error Occured in the Annotator Engine");
        // The detail line shows the engine's exception.
        assertTrue(GuiDriver.onEdt(() -> GuiDriver.find(alert, JLabel.class, l -> l.getText() != null
            && l.getText().contains("Parse Failed with file:" + dir.resolve("missing.wav"))) != null));
        GuiDriver.answer("Alert: Error Occured in the Annotator Engine", "OK");
        // After the failed parse the window still holds no annotation.
        assertNull(gui.model.getAnnotation());

        gui.menuLater("File", "New...");
        GuiDriver.answerNewDialog(" from Source", AnnotatorComboBox.class, wav.toString());

        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", "tone.wav");
    }

    @Test
    void newOffersTheMediaFilesOfTheSourceDirectory() throws Exception
    {
        Path media = Files.createDirectories(dir.resolve("media"));
        MediaFiles.wav(media.toFile());
        MediaFiles.movTextOnly(media.toFile(), 1, "x");
        Files.writeString(media.resolve("notes.txt"), "not media");
        Path prefsFile = GuiDriver.prepareHome().resolve("conf").resolve("Annotator.prefs");
        // The leading newline keeps the mediaDirectory line apart from the file's last line.
        Files.writeString(prefsFile, Files.readString(prefsFile) + "\nmediaDirectory=" + media + "\n");
        GuiDriver gui = GuiDriver.launch();
        // a first showing: the second one lists each file once again
        gui.menuLater("File", "New...");
        GuiDriver.answer("Make a selection", "Cancel");

        gui.menuLater("File", "New...");
        JDialog d = GuiDriver.dialog("Make a selection");
        java.util.List<String> offered = GuiDriver.onEdt(() ->
        {
            AnnotatorComboBox c = GuiDriver.find(d, AnnotatorComboBox.class, x -> true);
            java.util.List<String> items = new java.util.ArrayList<>();
            for (int i = 0; i < c.getItemCount(); i++)
                items.add(String.valueOf(c.getItemAt(i)));
            return items;
        });
        GuiDriver.answer("Make a selection", "Cancel");

        // A set the same size as the list shows that no file was offered twice.
        assertEquals(new java.util.HashSet<>(offered).size(), offered.size(), offered.toString());
        // Offered paths are compared with the directory's real path, which can differ from the
        // temp path when that path runs through a link.
        assertTrue(offered.contains(media.toRealPath().resolve("tone.wav").toString()), offered.toString());
        assertTrue(offered.contains(media.toRealPath().resolve("subtitles.mov").toString()), offered.toString());
        // The text file is left out, since it is not media.
        assertFalse(offered.stream().anyMatch(i -> i.endsWith("notes.txt")), offered.toString());
    }

    @Test
    void newOfAType() throws Exception
    {
        GuiDriver gui = GuiDriver.start();

        gui.menuLater("File", "New...");
        GuiDriver.answerNewDialog(" of Type", JComboBox.class, "ImageAnn");

        GuiDriver.await("an ImageAnn", () -> gui.treePath("ImageAnn"));
        assertEquals("ImageAnn", gui.model.getAnnotation().getName());
        // A new annotation of a type starts with no attributes.
        assertTrue(gui.attributes().isEmpty());
    }

    @Test
    void closeAsksToSaveAndEmptiesTheWindowThenOpenReadsTheSavedAnnotation() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        Path saved = dir.resolve("saved.xml");
        // Saved first, so the file can be opened again once the window has been emptied.
        saveThrough(gui, "Save As...", saved);

        gui.menuLater("File", "Close");
        // Cancel leaves the annotation open; No closes it without saving.
        GuiDriver.answer("Please Confirm", "Cancel");
        assertEquals("AudioAnn", gui.model.getAnnotation().getName());

        gui.menuLater("File", "Close");
        GuiDriver.answer("Please Confirm", "No");
        GuiDriver.await("an empty window", () -> gui.attributes().isEmpty() && gui.treePath("AudioAnn") == null);
        assertNull(gui.model.getAnnotation());

        // Opening the saved file restores the attributes that the WAV's parse set.
        gui.open(saved);

        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", "tone.wav");
        gui.awaitAttribute("AUDIO_SAMPLE_RATE", "8000");
    }

    @Test
    void saveConsoleWritesTheConsoleAndLeavesTheAnnotationsSaveName() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);
        Path ann = dir.resolve("ann.xml");
        saveThrough(gui, "Save As...", ann);

        Path console = dir.resolve("console.txt");
        saveThrough(gui, "Save Console...", console);
        assertTrue(Files.readString(console).contains("Parsing of <file:"), Files.readString(console));
        String consoleText = Files.readString(console);

        // Save must write to the Save As name again, ann.xml, and not to the console file saved in
        // between, which stays unchanged.
        Files.delete(ann);
        gui.menu("File", "Save");
        assertTrue(Files.readString(ann).contains("<AudioAnn"));
        assertEquals(consoleText, Files.readString(console));
    }

    @Test
    void saveConsoleWithNoAnnotationOpen() throws Exception
    {
        GuiDriver gui = GuiDriver.start();

        // Save Console also works with nothing open.
        gui.menuLater("File", "Save Console...");
        GuiDriver.chooseFile(dir.resolve("console.log"));

        Path console = dir.resolve("console.log");
        GuiDriver.await("the saved console", () -> Files.exists(console));
        String saved = Files.readString(console);
        GuiDriver.await("the console to tell of the save", () -> gui.console().contains("Saving Console to <" + console));
        // The console's text after the save begins with what was saved, and the save message
        // itself comes after it.
        assertTrue(gui.console().startsWith(saved), saved);
    }

    @Test
    void quitAsksToSaveThenEnds() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);

        gui.menuLater("File", "Quit");
        // Cancel keeps the frame up and records no exit.
        GuiDriver.answer("Please Confirm", "Cancel");
        assertTrue(GuiDriver.onEdt(gui.frame::isShowing));
        assertNull(GuiDriver.lastExit);

        gui.menuLater("File", "Quit");
        GuiDriver.answer("Please Confirm", "No");
        // No ends the program with code 0 and disposes the frame.
        GuiDriver.await("the program to end", () -> GuiDriver.lastExit != null);
        assertEquals(0, (int) GuiDriver.lastExit);
        assertFalse(GuiDriver.onEdt(gui.frame::isDisplayable));
    }

    /** The chooser's name without an extension is saved with .xml added. */
    @Test
    void closeBoxAsksToSaveSavesAndEnds() throws Exception
    {
        GuiDriver gui = GuiDriver.startWithWav(dir);

        // What the window manager sends when the close box is clicked.
        Toolkit.getDefaultToolkit().getSystemEventQueue()
               .postEvent(new WindowEvent(gui.frame, WindowEvent.WINDOW_CLOSING));
        // Yes saves first, and the annotation has no file yet, so a chooser follows; the name
        // given to it has no extension and is written as at-exit.xml.
        GuiDriver.answer("Please Confirm", "Yes");
        GuiDriver.chooseFile(dir.resolve("at-exit"));

        GuiDriver.await("the program to end", () -> GuiDriver.lastExit != null);
        assertTrue(Files.readString(dir.resolve("at-exit.xml")).contains("tone.wav"));
    }
}
