/*
 * Drives the Database tab of Preferences and the Database menu's PL/SQL Template Wizard and
 * Upload... items. The database's files live in a class-wide temp directory, which is set as a
 * system property before any test runs. The program is launched with connection settings appended
 * to its prefs file. Dialog fields are filled on the event thread, and wizard steps are found by
 * their panel classes. The tests then check the alert texts, the written .ofm template and,
 * through CapturingDriver, the LOB values that were sent and whether the transaction ended in
 * commit or rollback.
 */
package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.jdbc.driver.OracleDriver;
import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.gui.dbwizard.ColumnPanel;
import oracle.ord.media.annotator.gui.dbwizard.CriteriaPanel;
import oracle.ord.media.annotator.gui.dbwizard.DBConnectionPanel;
import oracle.ord.media.annotator.gui.dbwizard.DirectoryPanel;
import oracle.ord.media.annotator.gui.dbwizard.InsertPanel;
import oracle.ord.media.annotator.gui.dbwizard.TablePanel;
import oracle.ord.media.annotator.gui.dbwizard.WizardPanel;
import oracle.ord.media.annotator.handlers.db.CapturingDriver;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Database menu and the Database tab of Preferences, on the database server stand-in. */
class DatabaseMenuTest
{
    @TempDir
    static Path db;

    @TempDir
    Path dir;

    @BeforeAll
    static void database()
    {
        // Set once, before any test opens a connection, so every connection in the class uses the
        // same database directory.
        System.setProperty(OracleDriver.DB_DIR_PROPERTY, db.toString());
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        // Called after every test, including those that never started capturing, before the
        // windows are disposed.
        CapturingDriver.stop();
        GuiDriver.disposeAll();
    }

    /** Starts the program on a WAV file, with the connection settings of user ORDMEDIA in its preferences. */
    private GuiDriver startWithWav(Path wav) throws Exception
    {
        // Appends the user, password, protocol and service that the launched program reads as its
        // connection preferences.
        Path prefsFile = GuiDriver.prepareHome().resolve("conf").resolve("Annotator.prefs");
        Files.writeString(prefsFile, Files.readString(prefsFile) + "connectUserName=ORDMEDIA\nconnectPassword=ORDMEDIA\n"
                          + "connectJDBCProt=jdbc:oracle:thin\nserviceName=localhost:1521:orcl\n");
        GuiDriver gui = GuiDriver.launch(wav.toString());
        // Waits until the WAV has been parsed, so the menus act on a loaded annotation.
        gui.awaitAttribute("MEDIA_SOURCE_FILENAME", wav.getFileName().toString());
        return gui;
    }

    private static <T extends JComponent> T component(JComponent root, Class<T> cls, java.util.function.Predicate<T> test)
        throws Exception
    {
        // Waits for the first component of the class under root that passes the test. The class's
        // simple name labels the wait.
        return GuiDriver.await(cls.getSimpleName(), () -> GuiDriver.find(root, cls, test));
    }

    private static void setText(JTextComponent field, String text) throws Exception
    {
        GuiDriver.onEdt(() ->
        {
            field.setText(text);
            return null;
        });
    }

    private static AbstractButton button(java.awt.Container root, String text) throws Exception
    {
        // The first button under root whose text equals the given text, waited for because dialogs
        // are filled in after they appear.
        return GuiDriver.await("button " + text, () -> GuiDriver.find(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    @Test
    void preferencesTestConnection() throws Exception
    {
        startWithWav(MediaFiles.wav(dir.toFile()).toPath()).menuLater("Edit", "Preferences...");
        JDialog prefs = GuiDriver.dialog("Preferences");
        // Of the dialog's tabbed panes, takes the one that has a Database tab.
        JTabbedPane tabs = GuiDriver.onEdt(() -> GuiDriver.find(prefs, JTabbedPane.class, t -> t.indexOfTab("Database") >= 0));
        GuiDriver.onEdt(() ->
        {
            tabs.setSelectedIndex(tabs.indexOfTab("Database"));
            return null;
        });
        JComponent tab = (JComponent) tabs.getSelectedComponent();
        // The tab's first combo box is taken as the protocol choice.
        JComboBox<?> protocol = component(tab, JComboBox.class, c -> true);
        GuiDriver.onEdt(() ->
        {
            protocol.setSelectedItem("JDBC OCI Driver");
            return null;
        });
        // The user name field has no label of its own to search for, so it is found by its
        // tooltip.
        setText(component(tab, JTextField.class, f -> "Type in your Database Username".equals(f.getToolTipText())), "ordmedia");
        JPasswordField password = component(tab, JPasswordField.class, f -> true);
        setText(password, "ORDMEDIA");
        // String.valueOf turns a missing tooltip into "null", so fields without a tooltip do not
        // fail the startsWith test; the matching field is emptied.
        setText(component(tab, JTextField.class, f -> String.valueOf(f.getToolTipText()).startsWith("Example")), "");

        AbstractButton test = button(tab, "Test Connection");
        GuiDriver.clickLater(test);
        // The OK message's title is matched only by its ending, and it is then answered by the
        // full title it turns out to have.
        JDialog opened = GuiDriver.await("the connection's OK message", () ->
            (JDialog) Stream.of(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()
                             && String.valueOf(((JDialog) w).getTitle()).endsWith("Connection: OK"))
                .findFirst().orElse(null));
        GuiDriver.answer(opened.getTitle(), "OK");

        // The same settings with a wrong password must bring up an engine alert instead of the OK
        // message.
        setText(password, "wrong");
        GuiDriver.clickLater(test);
        JDialog error = GuiDriver.dialog("Alert: Annotator Engine Error");
        String text = GuiDriver.onEdt(() -> GuiDriver.find(error, javax.swing.JLabel.class,
            l -> String.valueOf(l.getText()).contains("Error opening")).getText());
        // The alert's text must carry the server's error code.
        assertTrue(text.contains("ORA-01017"), text);
        GuiDriver.answer("Alert: Annotator Engine Error", "OK");
        // Cancel closes Preferences without keeping the edited settings.
        GuiDriver.answer("Preferences", "Cancel");
    }

    /** The wizard's dialog (its title names the product). */
    private static JDialog wizard() throws Exception
    {
        // Waits for a showing dialog whose title contains the wizard's name; a missing title
        // counts as "null".
        return GuiDriver.await("the wizard", () ->
            (JDialog) Stream.of(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()
                             && String.valueOf(((JDialog) w).getTitle()).contains("PL/SQL Template Wizard"))
                .findFirst().orElse(null));
    }

    /** Opens the wizard and takes it through the connection and directory steps to the table step. */
    private static JDialog wizardAtTables(GuiDriver gui) throws Exception
    {
        // The connection and directory steps are accepted as preset. Each step is awaited before
        // Next is clicked, so a click never lands on the step before.
        gui.menuLater("Database", "PL/SQL Template Wizard...");
        JDialog wizard = wizard();
        AbstractButton next = button(wizard, "Next >");
        step(wizard, DBConnectionPanel.class);
        GuiDriver.click(next);
        step(wizard, DirectoryPanel.class);
        GuiDriver.click(next);
        return wizard;
    }

    /** Waits for the wizard to show the step, then gives it. */
    private static <T extends WizardPanel> T step(JDialog wizard, Class<T> cls) throws Exception
    {
        // Only a panel that is showing counts, so a step of that class that is present but hidden
        // is not taken for the current one.
        return GuiDriver.await(cls.getSimpleName(), () -> GuiDriver.find(wizard, cls, JComponent::isShowing));
    }

    private static List<Object> items(JList<?> list) throws Exception
    {
        // Copies the list's model on the event thread into a plain list, so the test can compare
        // it with List.of.
        return GuiDriver.onEdt(() ->
        {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++)
                l.add(list.getModel().getElementAt(i));
            return l;
        });
    }

    /**
     * The wizard through its six steps on the seeded audio table writes the .ofm; Upload... with it
     * sends the WAV's bytes and the annotation's XML into the LOBs the block gives out, and the
     * question that follows rolls back or commits.
     */
    @Test
    void wizardTemplateThenUploadCommitOrRollback() throws Exception
    {
        Path wav = MediaFiles.wav(dir.toFile()).toPath();
        GuiDriver gui = startWithWav(wav);

        JDialog wizard = wizardAtTables(gui);
        AbstractButton next = button(wizard, "Next >");
        TablePanel tables = step(wizard, TablePanel.class);
        // AUDIOS is the only table the wizard offers here.
        assertEquals(List.of("AUDIOS"), items(GuiDriver.onEdt(() -> GuiDriver.find(tables, JList.class, l -> true))));
        GuiDriver.click(next);
        // no new row: the upload goes into the row the criteria pick
        InsertPanel insert = step(wizard, InsertPanel.class);
        // No new row, so the criteria entered below pick the rows that are uploaded into.
        GuiDriver.click(button(insert, "No"));
        GuiDriver.click(next);
        ColumnPanel columns = step(wizard, ColumnPanel.class);
        JList<?> columnList = GuiDriver.onEdt(() -> GuiDriver.find(columns, JList.class, l -> true));
        assertEquals(List.of("AUDIO", "PREVIEW"), items(columnList));
        GuiDriver.onEdt(() ->
        {
            columnList.setSelectedIndex(0);
            return null;
        });
        // Next is enabled only once a column is chosen, so the click waits for it.
        GuiDriver.await("Next enabled", next::isEnabled);
        GuiDriver.click(next);
        CriteriaPanel criteria = step(wizard, CriteriaPanel.class);
        // The criteria area is told apart by its 10 rows and 3 columns. The condition uses alias
        // A, which the template names as "AUDIOS A".
        setText(component(criteria, JTextArea.class, a -> a.getRows() == 10 && a.getColumns() == 3), "A.ID > 0");
        // Count fills the read-only field; 2 rows of AUDIOS have an ID above 0.
        GuiDriver.click(button(criteria, "Count"));
        JTextField count = component(criteria, JTextField.class, f -> !f.isEditable());
        assertEquals("2", GuiDriver.onEdt(count::getText));
        AbstractButton generate = button(wizard, "Generate...");
        GuiDriver.await("Generate... enabled", generate::isEnabled);
        // Generate... opens a modal file chooser, so it is clicked through clickLater and answered
        // by chooseFile.
        GuiDriver.clickLater(generate);
        Path ofm = dir.resolve("audio.ofm");
        GuiDriver.chooseFile(ofm);
        GuiDriver.await("the wizard to close", () -> !wizard.isShowing());
        String template = Files.readString(ofm);
        assertTrue(template.contains("AUDIOS A") && template.contains("${MANN_UPLOAD_SRC}"), template);

        // Runs Upload twice, once with Rollback and once with Commit. Capturing restarts each
        // time, so ends holds exactly that round's one ending.
        for (String answer : new String[] { "Rollback", "Commit" })
        {
            CapturingDriver.capture();
            gui.menuLater("Database", "Upload...");
            GuiDriver.answer("Make a selection", "OK");
            GuiDriver.answer("Please Confirm", answer);
            GuiDriver.await(answer, () -> CapturingDriver.ends.size() == 1);
            assertEquals(List.of(answer.toLowerCase()), CapturingDriver.ends);
            // Out value 0 is the BLOB, which must hold the WAV's bytes; out value 1 is the CLOB,
            // which holds the annotation's XML.
            assertArrayEquals(Files.readAllBytes(wav), ((BLOB) CapturingDriver.outValues.get(0)).toBytes());
            String xml = ((CLOB) CapturingDriver.outValues.get(1)).stringValue();
            assertTrue(xml.startsWith("<") && xml.contains("tone.wav"), xml);
        }
    }

    /**
     * Insert step, new row, on a table whose last column takes a value: attributes picked in the
     * value cells of a number column and of that last, text, column go into the template's INSERT.
     */
    @Test
    void wizardNewRowTakesPickedAttributesAsPlaceholders() throws Exception
    {
        // The connection stays open around the test so the finally block can drop the table on it.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "ORDMEDIA", "ORDMEDIA");
             Statement s = c.createStatement())
        {
            // NOTE is the last column and is text, which the template must quote; ID is a number,
            // which it must not.
            s.execute("CREATE TABLE CLIPS (ID NUMBER(10) PRIMARY KEY, AUDIO ORDSYS.\"ORDAudio\", NOTE VARCHAR2(50))");
            try
            {
                JDialog wizard = wizardAtTables(startWithWav(MediaFiles.wav(dir.toFile()).toPath()));
                JList<?> tables = component(step(wizard, TablePanel.class), JList.class, l -> true);
                GuiDriver.onEdt(() ->
                {
                    tables.setSelectedValue("CLIPS", false);
                    return null;
                });
                GuiDriver.click(button(wizard, "Next >"));
                InsertPanel insert = step(wizard, InsertPanel.class);
                // Yes asks for a new row and shows a table of the row's columns, with a value cell
                // in column 3.
                GuiDriver.click(button(insert, "Yes"));
                JTable table = component(insert, JTable.class, t -> true);
                // as a click on the cell and then on an entry of its list do
                GuiDriver.onEdt(() ->
                {
                    // Rows 0 and 2 are ID and NOTE. Starting the edit, selecting the row and
                    // setting the combo box's item stands in for the two clicks.
                    for (int row : new int[] { 0, 2 })
                    {
                        table.editCellAt(row, 3);
                        table.setRowSelectionInterval(row, row);
                        ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(row == 0 ? "MEDIA_SIZE" : "MEDIA_SOURCE_FILENAME");
                    }
                    return null;
                });
                GuiDriver.clickLater(button(wizard, "Generate..."));
                Path ofm = dir.resolve("clips.ofm");
                GuiDriver.chooseFile(ofm);
                GuiDriver.await("the wizard to close", () -> !wizard.isShowing());
                String template = Files.readString(ofm);
                // (?s) lets .* cross lines. The number placeholder must come first, unquoted, and
                // the text placeholder must close the VALUES list in single quotes.
                assertTrue(template.matches("(?s).*INSERT INTO CLIPS VALUES\\(\\$\\{MEDIA_SIZE\\},.*'\\$\\{MEDIA_SOURCE_FILENAME\\}'\\) .*"),
                           template);
            }
            finally
            {
                // Dropped even when the test fails, since the database directory is shared by the
                // whole class.
                s.execute("DROP TABLE CLIPS");
            }
        }
    }
}
