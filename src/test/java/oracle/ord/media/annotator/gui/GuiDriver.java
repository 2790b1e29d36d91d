package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.gui.utils.AnnotatorComboBox;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

/**
 * Starts the real annotator frame the way the README's command does (AnnotatorGUI.main, under the
 * display of DISPLAY, e.g. xvfb-run) and drives it: menu items and buttons are clicked, dialogs are
 * found among the open windows and answered through their own components.
 *
 * The annotator's home is ORACLE_HOME/ord/Annotator (ORACLE_HOME is set by the pom for the GUI
 * tests' run); each start copies lib/conf and lib/descriptors there afresh, so what a test saves
 * (preferences, mime map, descriptors) stays out of the repository. Icons are read from lib/icons
 * of the working directory, as the program does. System.exit is trapped: it throws {@link Exit}.
 */
final class GuiDriver
{
    /** Thrown instead of ending the JVM when the program calls System.exit. */
    static final class Exit extends SecurityException
    {
        /**
         * A SecurityException thrown from checkExit propagates out of the program's System.exit
         * call, so none of its code after that call runs.
         */
        Exit(int status)
        {
            super("System.exit(" + status + ")");
        }
    }

    /** Status of the last System.exit call trapped, or null. */
    static volatile Integer lastExit;

    /** Exits are trapped between start and disposeAll only, so that the test JVM can end. */
    private static volatile boolean trapExit;

    /**
     * Exceptions thrown through the program's own code that ended an event or other thread (the
     * trapped exit aside). Swing's own transient painting failures are left out: the program
     * updates its tree and table from its parsing threads, off the event thread.
     */
    static final List<Throwable> uncaught = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * Every uncaught exception is printed, but only those with a frame in a class under oracle.
     * fail the test.
     */
    static
    {
        Thread.setDefaultUncaughtExceptionHandler((t, e) ->
        {
            e.printStackTrace();
            if (!(e instanceof Exit)
                && Stream.of(e.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("oracle.")))
                uncaught.add(e);
        });
        // Installing a security manager needs -Djava.security.manager=allow on Java 18 and later,
        // where it otherwise throws UnsupportedOperationException.
        System.setSecurityManager(new SecurityManager()
        {
            // Every permission is granted, so that only exits are affected.
            public void checkPermission(Permission perm)
            {
            }

            public void checkExit(int status)
            {
                if (!trapExit)
                    return;
                lastExit = status;
                throw new Exit(status);
            }
        });
    }

    /**
     * Each await gives up after 20 seconds.
     */
    static final long TIMEOUT_MS = 20000;

    final AnnotatorGUI frame;
    final AnnotatorGUIModel model;

    private GuiDriver(AnnotatorGUI frame) throws Exception
    {
        this.frame = frame;
        // The private field is read by its name, so renaming m_model breaks every GUI test.
        Field f = AnnotatorGUI.class.getDeclaredField("m_model");
        f.setAccessible(true);
        this.model = (AnnotatorGUIModel) f.get(frame);
    }

    /** The annotator's home, where the tests' copies of lib/conf and lib/descriptors live. */
    static Path home()
    {
        String oh = System.getProperty("ORACLE_HOME");
        if (oh == null)
            fail("ORACLE_HOME is not set: run the GUI tests through Maven (the pom sets it)");
        return Paths.get(oh, "ord", "Annotator");
    }

    /** Directory first on the tests' PATH, for stand-in commands (see {@link #recordingCommand}). */
    static Path binDir()
    {
        // Resolved against the working directory, like lib/conf.
        return Paths.get("target", "gui-bin").toAbsolutePath();
    }

    /**
     * Writes an executable shell script named name into dir that appends its arguments as one line
     * to the returned log file.
     */
    static Path recordingCommand(Path dir, String name) throws IOException
    {
        Files.createDirectories(dir);
        Path log = dir.resolve(name + ".log");
        Files.deleteIfExists(log);
        Path script = dir.resolve(name);
        // The script writes all of its arguments, joined by spaces, as one line.
        Files.writeString(script, "#!/bin/sh\necho \"$@\" >> '" + log + "'\n");
        script.toFile().setExecutable(true);
        return log;
    }

    /**
     * Waits until the log of a {@link #recordingCommand} holds n lines, and returns them (the file
     * is there, empty, as soon as a run has opened it, before its line is written).
     */
    static List<String> awaitLines(Path log, int n) throws Exception
    {
        return await(n + " line(s) in " + log.getFileName(), () ->
        {
            // Only exactly n lines end the wait: more lines than n keep it waiting until the
            // timeout.
            List<String> lines = Files.exists(log) ? Files.readAllLines(log) : List.of();
            return (lines.size() == n) ? lines : null;
        });
    }

    /**
     * Copies lib/conf and lib/descriptors to the home and starts the program with the arguments,
     * returning once its frame is showing.
     */
    static GuiDriver start(String... args) throws Exception
    {
        prepareHome();
        return launch(args);
    }

    /** Starts the program with a WAV file tone.wav made in dir, and waits until the file is shown. */
    static GuiDriver startWithWav(Path dir) throws Exception
    {
        GuiDriver gui = start(MediaFiles.wav(dir.toFile()).toString());
        gui.awaitOpened("tone.wav");
        return gui;
    }

    /**
     * Copies lib/conf and lib/descriptors to the home (ORACLE_HOME/ord/Annotator/lib), where a test
     * may change them before {@link #launch}.
     */
    static Path prepareHome() throws Exception
    {
        Path lib = home().resolve("lib");
        // The old copy is deleted first, so what an earlier test saved does not carry over.
        deleteTree(lib);
        copyTree(Paths.get("lib", "conf"), lib.resolve("conf"));
        copyTree(Paths.get("lib", "descriptors"), lib.resolve("descriptors"));
        // The shipped preferences name lib/conf and lib/descriptors of the working directory: the
        // copy names the copies.
        Path prefsFile = lib.resolve("conf").resolve("Annotator.prefs");
        // Rewriting through Properties drops the file's own comments and key order, and store adds
        // a timestamp comment line.
        Properties prefs = new Properties();
        try (InputStream in = Files.newInputStream(prefsFile))
        {
            prefs.load(in);
        }
        prefs.setProperty(PreferenceConstants.SZ_CONF_DIR, lib.resolve("conf").toString());
        prefs.setProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR, lib.resolve("descriptors").toString());
        try (OutputStream out = Files.newOutputStream(prefsFile))
        {
            prefs.store(out, null);
        }
        // The directory must exist before a test writes commands into it.
        Files.createDirectories(binDir());
        return lib;
    }

    /** Starts the program (AnnotatorGUI.main) with the arguments and waits for its frame. */
    static GuiDriver launch(String... args) throws Exception
    {
        // The frames open before the start are left out, so a frame from an earlier launch in this
        // JVM is not taken.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // The trap is armed before main, so an exit during startup is trapped too.
        lastExit = null;
        trapExit = true;
        AnnotatorGUI.main(args);
        // main can return before the frame shows, hence the wait.
        AnnotatorGUI gui = (AnnotatorGUI) await("the main window", () ->
            Stream.of(Frame.getFrames())
                  .filter(f -> f instanceof AnnotatorGUI && f.isShowing() && !before.contains(f))
                  .findFirst().orElse(null));
        // Guards the repository's own files: the program must be working on the copies.
        String conf = Preferences.getPrefs().getProperty(PreferenceConstants.SZ_CONF_DIR);
        assertTrue(Paths.get(conf).toAbsolutePath().startsWith(home().toAbsolutePath()),
                   "annotator works on " + conf);
        return new GuiDriver(gui);
    }

    /**
     * Closes every window the test left open, and fails the test if a thread of the program ended
     * with an exception during it.
     */
    static void disposeAll() throws Exception
    {
        // Windows are disposed while exits are still trapped, so an exit a closing window makes is
        // caught.
        onEdt(() ->
        {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
        trapExit = false;
        // The list is copied and cleared before failing, so the next test starts with none.
        List<Throwable> errors = new ArrayList<>(uncaught);
        uncaught.clear();
        if (!errors.isEmpty())
            fail("uncaught in the program: " + errors, errors.get(0));
    }

    // -- running and waiting ------------------------------------------------

    static <T> T onEdt(Callable<T> c) throws Exception
    {
        // invokeAndWait throws an Error when called on the event thread, so a call from there runs
        // directly.
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result.set(c.call());
            }
            catch (Exception e)
            {
                // Only Exceptions are carried back to the caller; an Error thrown by c reaches the
                // caller wrapped in InvocationTargetException.
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Polls c on the event thread until it gives a non-null, non-false value. */
    static <T> T await(String what, Callable<T> c) throws Exception
    {
        // The timeout is checked only after a poll, so c is always tried at least once and once
        // more past the deadline.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true)
        {
            T t = onEdt(c);
            // Both null and Boolean.FALSE mean not yet; a Boolean condition returns TRUE. c runs
            // on the event thread at each poll and must not block.
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(25);
        }
    }

    /** Clicks the button on the event thread without waiting, for clicks that open a modal dialog. */
    static void clickLater(AbstractButton b)
    {
        // doClick on a button that opens a modal dialog returns only when the dialog closes, so a
        // waiting click would hang the test that has to answer it.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks the button on the event thread and waits for its handlers. */
    static void click(AbstractButton b) throws Exception
    {
        onEdt(() ->
        {
            b.doClick();
            return null;
        });
    }

    /**
     * Paints the frame as the screen would, into an image (a faulty cell renderer or the like throws
     * here, as it would on the screen).
     */
    BufferedImage paint() throws Exception
    {
        return onEdt(() ->
        {
            // BufferedImage throws when the width or height is zero, so the frame must have been
            // sized first.
            BufferedImage img = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            frame.paint(g);
            g.dispose();
            return img;
        });
    }

    // -- finding components --------------------------------------------------

    /**
     * The menu item at the path of texts, e.g. "File", "Save As..."; a text starting with '*' matches
     * the end of an item's text. Submenus are opened on the way.
     */
    JMenuItem menuItem(String... path) throws Exception
    {
        return onEdt(() ->
        {
            JMenuItem item = null;
            // The top-level menu is matched by its exact text; the '*' form applies from the
            // second text on.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount() && item == null; i++)
                if (frame.getJMenuBar().getMenu(i).getText().equals(path[0]))
                    item = frame.getJMenuBar().getMenu(i);
            for (int p = 1; p < path.length; p++)
            {
                // Each text but the last must name a JMenu; the cast fails otherwise.
                JMenu menu = (JMenu) item;
                // Opening a menu fires its menu listeners, which fill the submenus built on demand.
                menu.setSelected(true);
                item = null;
                // When several items match, the last one wins.
                for (Component c : menu.getMenuComponents())
                    if (c instanceof JMenuItem && (path[p].startsWith("*")
                            ? ((JMenuItem) c).getText().endsWith(path[p].substring(1))
                            : path[p].equals(((JMenuItem) c).getText())))
                        item = (JMenuItem) c;
                // The menu is closed again, so it is not left open on the screen.
                menu.setSelected(false);
                if (item == null)
                    fail("no menu item " + String.join(" > ", Arrays.copyOf(path, p + 1)));
            }
            return item;
        });
    }

    /** Clicks the menu item without waiting (it may open a modal dialog). */
    void menuLater(String... path) throws Exception
    {
        clickLater(enabledMenuItem(path));
    }

    /** The menu item once it is enabled (the program enables items as the model's events arrive). */
    private JMenuItem enabledMenuItem(String... path) throws Exception
    {
        JMenuItem item = menuItem(path);
        await(String.join(" > ", path) + " enabled", item::isEnabled);
        return item;
    }

    /** Clicks the menu item and waits for its handlers. */
    void menu(String... path) throws Exception
    {
        click(enabledMenuItem(path));
    }

    /** The toolbar button with the tool tip. */
    AbstractButton toolButton(String tip) throws Exception
    {
        return onEdt(() -> find(frame, AbstractButton.class, b -> tip.equals(b.getToolTipText())));
    }

    JTree tree() throws Exception
    {
        return onEdt(() -> find(frame, JTree.class, t -> true));
    }

    JTable attrTable() throws Exception
    {
        return onEdt(() -> find(frame, JTable.class, t -> true));
    }

    /**
     * The tree's node path whose annotation names are the given ones (root annotation first), or
     * null while there is none.
     */
    TreePath treePath(String... names) throws Exception
    {
        JTree t = tree();
        return onEdt(() ->
        {
            // The root node is not named: the names start with its children, compared by the
            // nodes' toString.
            TreeNode node = (TreeNode) t.getModel().getRoot();
            TreePath path = new TreePath(node);
            for (String name : names)
            {
                TreeNode next = null;
                for (int i = 0; i < node.getChildCount() && next == null; i++)
                    if (name.equals(node.getChildAt(i).toString()))
                        next = node.getChildAt(i);
                if (next == null)
                    return null;
                node = next;
                path = path.pathByAddingChild(node);
            }
            return path;
        });
    }

    /** Selects the tree node of the annotation at the path of names, as a click on it does. */
    void selectNode(String... names) throws Exception
    {
        // The node appears only once the model's events reach the tree, hence the wait.
        TreePath path = await("tree node " + String.join("/", names), () -> treePath(names));
        JTree t = tree();
        onEdt(() ->
        {
            t.scrollPathToVisible(path);
            t.setSelectionPath(path);
            return null;
        });
    }

    /** The first component of the class under the container that the test accepts, or null. */
    static <T> T find(Container root, Class<T> cls, Predicate<T> test)
    {
        // Depth-first, in component order: the first match wins.
        for (Component c : root.getComponents())
        {
            if (cls.isInstance(c) && test.test(cls.cast(c)))
                return cls.cast(c);
            if (c instanceof Container)
            {
                T t = find((Container) c, cls, test);
                if (t != null)
                    return t;
            }
        }
        // A JMenu's items lie in its popup menu rather than among its components, so they are
        // searched separately and one level deep only.
        if (root instanceof JMenu)
            for (Component c : ((JMenu) root).getMenuComponents())
                if (cls.isInstance(c) && test.test(cls.cast(c)))
                    return cls.cast(c);
        return null;
    }

    /** Waits for a showing dialog with the title. */
    static JDialog dialog(String title) throws Exception
    {
        // Only the exact title matches; among several such dialogs, the first in Window.getWindows
        // order is taken.
        return await("dialog \"" + title + "\"", () ->
            (JDialog) Stream.of(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                .findFirst().orElse(null));
    }

    /** Waits for the dialog, clicks its button with the text, and waits for the dialog to close. */
    static void answer(String title, String button) throws Exception
    {
        JDialog d = dialog(title);
        AbstractButton b = onEdt(() -> find(d, AbstractButton.class, x -> button.equals(x.getText())));
        if (b == null)
            fail("no button " + button + " in " + title);
        // The button may open a further modal dialog, so the click does not wait.
        clickLater(b);
        // Waiting for the close keeps the next lookup of the same title from finding this dialog
        // still showing.
        await("dialog \"" + title + "\" to close", () -> !d.isShowing());
    }

    /** Selects the tab with the title in the tabbed pane under the container, as a click on it does. */
    static void showTab(Container root, String title) throws Exception
    {
        onEdt(() ->
        {
            JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return null;
        });
    }

    /** Opens the saved annotation through File > Open... (with no annotation open: no save prompt). */
    void open(Path xml) throws Exception
    {
        menuLater("File", "Open...");
        JDialog d = dialog("Make a selection");
        onEdt(() ->
        {
            find(d, AnnotatorComboBox.class, c -> true).setSelectedItem(xml.toString());
            return null;
        });
        answer("Make a selection", "OK");
    }

    /** Answers the "New..." dialog: the radio button, then the text or choice in its combo box. */
    static void answerNewDialog(String radio, Class<? extends JComboBox> combo, String choice) throws Exception
    {
        JDialog d = dialog("Make a selection");
        // The radio button only switches which combo box shows, so the click waits and the showing
        // box is looked for afterwards.
        click(onEdt(() -> find(d, JRadioButton.class, r -> radio.equals(r.getText()))));
        onEdt(() ->
        {
            // isShowing picks the box of the chosen radio button; for a plain JComboBox,
            // AnnotatorComboBox is left out because isInstance also accepts the subclass.
            find(d, combo, c -> c.isShowing() && combo.isInstance(c)
                                && (combo != JComboBox.class || !(c instanceof AnnotatorComboBox)))
                .setSelectedItem(choice);
            return null;
        });
        answer("Make a selection", "OK");
    }

    /** The Console's text area. */
    JTextArea consoleArea() throws Exception
    {
        return onEdt(() ->
        {
            JTabbedPane tabs = find(frame, JTabbedPane.class, t -> t.indexOfTab("Console") >= 0);
            // The Console tab must be a scroll pane viewing a JTextArea; anything else fails the
            // casts.
            return (JTextArea) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab("Console"))).getViewport().getView();
        });
    }

    /** The Console's text. */
    String console() throws Exception
    {
        JTextArea area = consoleArea();
        return onEdt(area::getText);
    }

    /** Waits for a file chooser dialog and approves the file in it. */
    static void chooseFile(Path file) throws Exception
    {
        JFileChooser chooser = await("a file chooser", () ->
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JFileChooser c = find((JDialog) w, JFileChooser.class, x -> true);
                    if (c != null)
                        return c;
                }
            return null;
        });
        // Approving runs the program's save or open code, which can open another modal dialog, so
        // the test thread does not wait for it.
        SwingUtilities.invokeLater(() ->
        {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        await("the file chooser to close", () -> !chooser.isShowing());
    }

    /** The values of the attribute table as "NAME=value" lines, in table order. */
    List<String> attributes() throws Exception
    {
        JTable t = attrTable();
        return onEdt(() ->
        {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < t.getRowCount(); r++)
                rows.add(t.getValueAt(r, 0) + "=" + t.getValueAt(r, 1));
            return rows;
        });
    }

    /** The value the attribute table shows for the attribute, or null when it has no such row. */
    String attribute(String name) throws Exception
    {
        for (String row : attributes())
            if (row.startsWith(name + "="))
                return row.substring(name.length() + 1);
        return null;
    }

    /**
     * Waits until the parsed media file is shown: its name in the table, and File > Close enabled
     * (the menu bar hears the model after the table does, from the parsing thread).
     */
    void awaitOpened(String fileName) throws Exception
    {
        awaitAttribute("MEDIA_SOURCE_FILENAME", fileName);
        JMenuItem close = menuItem("File", "Close");
        await("File > Close enabled", close::isEnabled);
    }

    /** Waits until the attribute table shows the value for the attribute (null: no such row). */
    void awaitAttribute(String name, String value) throws Exception
    {
        try
        {
            // Objects.equals makes a null value wait until the table has no row for the attribute.
            await(name + "=" + value, () -> java.util.Objects.equals(value, attribute(name)));
        }
        catch (AssertionError e)
        {
            // The timeout message gets the table's rows appended.
            throw new AssertionError(e.getMessage() + "; the table shows " + attributes());
        }
    }

    // -- files ----------------------------------------------------------------

    static void copyTree(Path from, Path to)
    {
        try (Stream<Path> s = Files.walk(from))
        {
            // Files.walk gives a directory before its contents, so the directories exist by the
            // time their files are copied.
            for (Path p : (Iterable<Path>) s::iterator)
            {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(dest);
                else
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    static void deleteTree(Path p) throws IOException
    {
        // A missing tree is nothing to delete.
        if (!Files.exists(p))
            return;
        try (Stream<Path> s = Files.walk(p))
        {
            // Reverse order puts every path after its parent, so a directory is deleted only once
            // it is empty.
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(q);
        }
    }
}
