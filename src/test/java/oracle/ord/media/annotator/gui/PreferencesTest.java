/*
 * Drives the running annotator's Preferences dialog through GuiDriver and checks what OK and
 * Cancel leave on disk and in memory. Each test prepares a home with GuiDriver.prepareHome and
 * launches the GUI. It then calls changeThreeTabs, which edits one value on each of three tabs and
 * returns the dialog still open, and answers that dialog with OK or Cancel. Swing components are
 * read and changed only inside GuiDriver.onEdt callbacks. Results are read back from the conf and
 * descriptors folders under the prepared library directory.
 */
package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

/** Edit > Preferences: the General, Mime-Types and Parsers tabs, saved by OK and kept by Cancel. */
class PreferencesTest
{
    /**
     * JUnit gives each test a fresh empty directory; its path becomes the new source directory, so
     * the value saved by OK can be compared with it exactly.
     */
    @TempDir
    Path dir;

    /**
     * Runs after every test, passed or failed, so a dialog one test leaves open cannot be found by
     * title in the next.
     */
    @AfterEach
    void closeWindows() throws Exception
    {
        GuiDriver.disposeAll();
    }

    /** The text field that follows the label with the text in the label's container. */
    private static JTextField fieldAfter(Container root, String label) throws Exception
    {
        // The whole search runs on the event thread: it finds the label by exact text, then walks
        // the label's parent's children in order and returns the first JTextField that comes after
        // the label. A field placed before the label is never picked.
        return GuiDriver.onEdt(() ->
        {
            JLabel l = GuiDriver.find(root, JLabel.class, x -> label.equals(x.getText()));
            boolean seen = false;
            for (Component c : l.getParent().getComponents())
            {
                if (c == l)
                    seen = true;
                else if (seen && c instanceof JTextField)
                    return (JTextField) c;
            }
            // Reached when no text field follows the label in its container, for example a label
            // followed only by buttons.
            return null;
        });
    }

    /**
     * Opens Preferences and makes a change on three tabs: the source directory (General), the
     * player of audio/x-wav (Mime-Types) and the IPTC-IIM parameter of JpgParser (Parsers).
     */
    private JDialog changeThreeTabs(GuiDriver gui) throws Exception
    {
        // The dialog is opened through the Edit menu and then looked up by its window title.
        gui.menuLater("Edit", "Preferences...");
        JDialog prefs = GuiDriver.dialog("Preferences");

        JTextField source = fieldAfter(prefs, "Source Directory:");
        GuiDriver.onEdt(() ->
        {
            // Set on the event thread like every other Swing change here; until the dialog is
            // answered the value lives only in the field.
            source.setText(dir.toString());
            return null;
        });

        GuiDriver.showTab(prefs, "Mime-Types");
        // The mime table is told apart from other tables by its five columns and by being visible
        // on the tab just shown; the code reads column 0 as the type and column 4 as the player.
        JTable mime = GuiDriver.onEdt(() -> GuiDriver.find(prefs, JTable.class,
            t -> t.getColumnCount() == 5 && t.isShowing()));
        GuiDriver.onEdt(() ->
        {
            // Selects the audio/x-wav row so that Change... edits that type; if the type were
            // absent, no row would be selected.
            for (int r = 0; r < mime.getRowCount(); r++)
                if ("audio/x-wav".equals(mime.getValueAt(r, 0)))
                    mime.setRowSelectionInterval(r, r);
            return null;
        });
        // Clicks Change... on the event thread; the Change dialog it opens is then awaited by
        // title.
        GuiDriver.clickLater(GuiDriver.onEdt(() -> GuiDriver.find(prefs, JButton.class, b -> "Change...".equals(b.getText()))));
        JDialog change = GuiDriver.dialog("Change: Mime-type Settings");
        JTextField player = fieldAfter(change, "Player:");
        GuiDriver.onEdt(() ->
        {
            player.setText("/usr/bin/aplay -q");
            return null;
        });
        // OK on the Change dialog only updates the table; the Cancel test shows that nothing is
        // written until Preferences itself is answered.
        GuiDriver.answer("Change: Mime-type Settings", "OK");
        // Polls until column 4 of the wav row shows the new player, so the Parsers tab is not
        // opened before the table has updated.
        GuiDriver.await("the new player in the table", () ->
        {
            for (int r = 0; r < mime.getRowCount(); r++)
                if ("audio/x-wav".equals(mime.getValueAt(r, 0)))
                    return "/usr/bin/aplay -q".equals(mime.getValueAt(r, 4));
            return false;
        });

        GuiDriver.showTab(prefs, "Parsers");
        JTree parsers = GuiDriver.onEdt(() -> GuiDriver.find(prefs, JTree.class, JTree::isShowing));
        GuiDriver.onEdt(() ->
        {
            // The root's children are matched on their text, and the first child of the JpgParser
            // node is selected; the await below confirms it is the node whose table shows Use
            // IPTC-IIM.
            TreeNode root = (TreeNode) parsers.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                if ("JpgParser".equals(root.getChildAt(i).toString()))
                {
                    TreeNode op = root.getChildAt(i).getChildAt(0);
                    parsers.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(i), op }));
                }
            return null;
        });
        // The parameter table appears only after the selection, so it is awaited: visible, two
        // columns, a single row, with Use IPTC-IIM in column 0.
        JTable params = GuiDriver.await("the IPTC-IIM parameters", () -> GuiDriver.find(prefs, JTable.class,
            t -> t.isShowing() && t.getColumnCount() == 2 && t.getRowCount() == 1
                 && "Use IPTC-IIM".equals(t.getValueAt(0, 0))));
        GuiDriver.onEdt(() ->
        {
            // The text goes in through the cell editor, and stopCellEditing commits it to the
            // table model; without that call the value would stay in the editor.
            params.editCellAt(0, 1);
            ((JTextField) params.getEditorComponent()).setText("false");
            params.getCellEditor().stopCellEditing();
            return null;
        });
        // Returned still open, so the caller chooses whether to answer it with OK or Cancel.
        return prefs;
    }

    private static Properties savedPrefs(Path conf) throws Exception
    {
        Properties p = new Properties();
        // Reads Annotator.prefs from the given conf directory in java.util.Properties format.
        try (InputStream in = Files.newInputStream(conf.resolve("Annotator.prefs")))
        {
            p.load(in);
        }
        return p;
    }

    @Test
    void okSavesThePreferencesTheMimeMapAndTheParserDescriptors() throws Exception
    {
        // The returned library directory holds the conf and descriptors folders that the launched
        // GUI reads and writes.
        Path lib = GuiDriver.prepareHome();
        GuiDriver gui = GuiDriver.launch();

        changeThreeTabs(gui);
        GuiDriver.answer("Preferences", "OK");

        assertEquals(dir.toString(), savedPrefs(lib.resolve("conf")).getProperty(PreferenceConstants.SZ_GEN_MEDIA_DIR));
        // With (?s), the match may span lines, so the wav line can sit anywhere in the file as
        // type, annotation, parser and player separated by whitespace; the whole file is the
        // failure message.
        assertTrue(Files.readString(lib.resolve("conf/Annotator.mime"))
                        .matches("(?s).*audio/x-wav\\s+AudioAnn\\s+IFFParser\\s+/usr/bin/aplay -q\\s.*"),
                   Files.readString(lib.resolve("conf/Annotator.mime")));
        String jpg = Files.readString(lib.resolve("descriptors/parsers/JpgParser.xml"));
        // The JpgParser descriptor must now store false as the IPTC-IIM parameter value.
        assertTrue(jpg.contains("<ParameterValue>false</ParameterValue>"), jpg);
    }

    /**
     * Cancel, with the proxy box ticked as well, leaves them as they were, also for the next OK; a
     * type without a player is saved so that it reads back without one.
     */
    @Test
    void cancelKeepsThemAsTheyWere() throws Exception
    {
        Path lib = GuiDriver.prepareHome();
        // The three files are copied as text before launch, so that Cancel can be checked to leave
        // them unchanged.
        String prefsBefore = Files.readString(lib.resolve("conf/Annotator.prefs"));
        String mimeBefore = Files.readString(lib.resolve("conf/Annotator.mime"));
        String jpgBefore = Files.readString(lib.resolve("descriptors/parsers/JpgParser.xml"));
        GuiDriver gui = GuiDriver.launch();
        // The in-memory source directory before the change, for checking that Cancel did not apply
        // it.
        String mediaDir = Preferences.getPrefs().getProperty(PreferenceConstants.SZ_GEN_MEDIA_DIR);

        JDialog prefs = changeThreeTabs(gui);
        // Ticking the proxy box adds a fourth change that Cancel must also drop.
        GuiDriver.click(GuiDriver.onEdt(() -> GuiDriver.find(prefs, JCheckBox.class, b -> "Use HTTP Proxy".equals(b.getText()))));
        GuiDriver.answer("Preferences", "Cancel");

        assertEquals(prefsBefore, Files.readString(lib.resolve("conf/Annotator.prefs")));
        assertEquals(mimeBefore, Files.readString(lib.resolve("conf/Annotator.mime")));
        assertEquals(jpgBefore, Files.readString(lib.resolve("descriptors/parsers/JpgParser.xml")));
        assertEquals(mediaDir, Preferences.getPrefs().getProperty(PreferenceConstants.SZ_GEN_MEDIA_DIR));
        // Passes when the model's map has no player for wav or has one without aplay, and does not
        // fail on null.
        assertFalse(gui.model.getMimeMap().getPlayerName("audio/x-wav") != null
                    && gui.model.getMimeMap().getPlayerName("audio/x-wav").contains("aplay"));

        // Reopening and pressing OK with no edits writes the dialog's current state, so the checks
        // below show that Cancel also reset the dialog: proxy off and the IPTC parameter back to
        // true.
        gui.menuLater("Edit", "Preferences...");
        GuiDriver.answer("Preferences", "OK");
        assertEquals("false", Preferences.getPrefs().getProperty(PreferenceConstants.SZ_USE_HTTP_PROXY));
        assertTrue(Files.readString(lib.resolve("descriptors/parsers/JpgParser.xml")).contains("<ParameterValue>true<"));
        // Checked on a new MimeMap rather than the model's one: the wav type must have no player
        // there either.
        assertNull(new MimeMap().getPlayerName("audio/x-wav"));
    }
}
