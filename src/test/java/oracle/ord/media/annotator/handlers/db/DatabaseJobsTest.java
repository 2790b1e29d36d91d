/*
 * Runs the annotator's database jobs against a local JDBC driver whose data lives under a
 * temporary directory. The jobs covered are listing tables through JDBCAdapter.main, connecting
 * with the default protocol, inserting media through RegTest with SQL templates, and a template
 * save that fails. Every test can overwrite connection keys in the shared Preferences object, so
 * savePrefs records them before each test and restorePrefs writes them back after it.
 * CapturingDriver records commits and LOB out-values while RegTest inserts, and it is stopped
 * after each test. All tests share one static directory, so tables created by one test stay
 * visible to later ones.
 */
package oracle.ord.media.annotator.handlers.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleDriver;
import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.regtests.RegTest;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The annotator's database jobs on the database server stand-in. */
class DatabaseJobsTest
{
    @TempDir
    static File dir;

    /**
     * The connection keys that tests change; savePrefs and restorePrefs walk this list, so any
     * other key a test changes would carry over into later tests.
     */
    private static final String[] KEYS = {
        PreferenceConstants.SZ_CONN_USERNAME, PreferenceConstants.SZ_CONN_PASSWORD,
        PreferenceConstants.SZ_CONN_SERVICE, PreferenceConstants.SZ_CONN_JDBCPROT,
        PreferenceConstants.SZ_CONN_DRIVER };
    private final Map<String, String> saved = new HashMap<String, String>();

    @BeforeAll
    static void database()
    {
        // Set in @BeforeAll, before any test opens a connection, so the driver keeps its data
        // under dir/db.
        System.setProperty(OracleDriver.DB_DIR_PROPERTY, new File(dir, "db").getPath());
    }

    @BeforeEach
    void savePrefs() throws Exception
    {
        // A status sink that drops every message, installed before the handler is built.
        Status.initStatus(s -> { });
        // The handler is built before the keys are read, so the saved values are the ones it loads
        // rather than leftovers from an earlier test.
        new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
        for (String key : KEYS)
            saved.put(key, Preferences.getPrefs().getProperty(key));
    }

    /** Connection settings for ORDMEDIA with the default protocol (an AnnotationHandler reads the prefs file anew). */
    private static void connectAsOrdmedia()
    {
        Preferences prefs = Preferences.getPrefs();
        prefs.setProperty(PreferenceConstants.SZ_CONN_USERNAME, "ordmedia");
        prefs.setProperty(PreferenceConstants.SZ_CONN_PASSWORD, "ORDMEDIA");
        // An empty service leaves the URL ending at ":@", which is exactly what
        // defaultProtocolConnects asserts.
        prefs.setProperty(PreferenceConstants.SZ_CONN_SERVICE, "");
        prefs.setProperty(PreferenceConstants.SZ_CONN_JDBCPROT, PreferenceConstants.SZ_CONN_JDBCPROT_DEF);
        prefs.setProperty(PreferenceConstants.SZ_CONN_DRIVER, PreferenceConstants.SZ_CONN_DRIVER_DEF);
    }

    @AfterEach
    void restorePrefs()
    {
        // Capture stops first, so a test that failed mid-insert can't leave recording on for the
        // next one.
        CapturingDriver.stop();
        for (String key : KEYS)
            Preferences.getPrefs().setProperty(key, saved.get(key));
    }

    private static Connection ordmedia() throws SQLException
    {
        // The same ORDMEDIA account the templates and JDBCAdapter.main use.
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "ORDMEDIA", "ORDMEDIA");
    }

    @Test
    void mainListsTheSeededTables() throws Exception
    {
        // main prints the names to System.err, so the stream is swapped for a buffer and put back
        // in finally even if main throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try
        {
            JDBCAdapter.main(new String[] { "localhost:1521:orcl", "jdbc:oracle:thin", "ORDMEDIA", "TABLE" });
        }
        finally
        {
            System.setErr(err);
        }
        // The output is trimmed first so that leading whitespace can't give an empty first
        // element; containsAll tolerates extra tables, such as uploads made by another test in the
        // shared database.
        List<String> tables = List.of(out.toString().trim().split("\\s+"));
        assertTrue(tables.containsAll(List.of("AUDIOS", "VIDEOS", "IMAGES", "BFILES", "BLOBS")), tables.toString());
    }

    /** The default protocol with JDBCAdapter's own ":@" makes a URL the driver takes. */
    @Test
    void defaultProtocolConnects() throws Exception
    {
        connectAsOrdmedia();
        JDBCAdapter adapter = new JDBCAdapter();
        adapter.initConnection();
        assertTrue(adapter.isConnected());
        // The default protocol, then ":@", then the empty service from connectAsOrdmedia.
        assertEquals("jdbc:oracle:oci8:@", adapter.getURL());
        adapter.closeConnection();
    }

    /**
     * RegTest -i runs each listed file's template: the WAV's template of plain SQL inserts its row, where a $ that
     * starts no reference stays; the GIF's bytes and its annotation's XML reach the LOBs the upload block gives out.
     */
    @Test
    void regTestInsertUploadsEachListedFile() throws Exception
    {
        Connection c = ordmedia();
        // Target of the WAV's plain template; this connection is closed before RegTest opens its
        // own.
        c.createStatement().execute("CREATE TABLE uploads (name VARCHAR2(200), bytes NUMBER, note VARCHAR2(20))");
        c.close();
        File plain = new File(dir, "plain.ofm");
        // ${...} names are replaced per file, while 'V$SESSION $' and the newline inside the
        // quotes must reach the row unchanged, as the last assertion checks.
        Files.write(plain.toPath(), "INSERT INTO uploads (name, bytes, note) VALUES ('${MEDIA_SOURCE_FILENAME}', ${MEDIA_SIZE}, 'V$SESSION $\n');\n".getBytes());
        File ofm = new File(dir, "upload.ofm");
        // dir is written into the DIRECTORY statement as a path, and each ${MANN_UPLOAD_...} line
        // names the attribute that receives the uploaded bytes or XML.
        Files.write(ofm.toPath(), ("-- Single line statements\n"
            + "CREATE OR REPLACE DIRECTORY MEDIA_ANNOTATOR_ALIAS AS '" + dir + "';\n"
            + "-- PL/SQL Block\n"
            + "DECLARE\nsource ORDSYS.ORDAudio;\nctx VARCHAR(4000) := NULL;\ntmpRowid ROWID;\nBEGIN\n"
            + "SELECT AUDIO INTO source FROM AUDIOS WHERE ID = 1\nFOR UPDATE;\n"
            + "source.setMimeType('${MEDIA_SOURCE_MIME_TYPE}');\n"
            + "${MANN_UPLOAD_SRC} source.source.localData\n"
            + "${MANN_UPLOAD_XML} source.comments\n"
            + "UPDATE AUDIOS\nSET AUDIO=source\nWHERE ID = 1;\nEND;\n").getBytes());
        // Paired by index with templates: the WAV goes with plain.ofm and the GIF with upload.ofm.
        File[] media = { MediaFiles.wav(dir), MediaFiles.gif(dir) };
        File[] templates = { plain, ofm };
        StringBuilder list = new StringBuilder();
        // One "fileURL=templatePath" line per medium.
        for (int i = 0; i < media.length; i++)
            list.append(media[i].toURI().toURL()).append('=').append(templates[i].getPath()).append('\n');
        File listFile = new File(dir, "list.txt");
        Files.write(listFile.toPath(), list.toString().getBytes());
        File out = new File(dir, "out.txt");

        RegTest rt = new RegTest(listFile.getPath(), 0, (short) 0x0004, out.getPath());
        connectAsOrdmedia();
        // Capture starts just before the inserts, so the only commits and out-values recorded are
        // theirs.
        CapturingDriver.capture();
        for (File f : media)
        {
            String url = f.toURI().toURL().toString();
            rt.parseMedia(url);
            String done = "-- Inserting Media <" + url + ">... Done";
            // parseMedia returns before the insert finishes, so the output file is polled for this
            // URL's Done line, at most 200 times 50 ms, which is 10 seconds; the assertion after
            // the loop turns a timeout into a failure.
            for (int i = 0; i < 200 && !new String(Files.readAllBytes(out.toPath())).contains(done); i++)
                Thread.sleep(50);
            assertTrue(new String(Files.readAllBytes(out.toPath())).contains(done));
        }

        // One commit per listed file.
        assertEquals(List.of("commit", "commit"), CapturingDriver.ends);
        // Only the GIF's upload block hands out LOBs: first the BLOB for the source, then the CLOB
        // for the comments.
        assertEquals(2, CapturingDriver.outValues.size());
        assertArrayEquals(Files.readAllBytes(media[1].toPath()), ((BLOB) CapturingDriver.outValues.get(0)).toBytes());
        String xml = ((CLOB) CapturingDriver.outValues.get(1)).stringValue();
        assertTrue(xml.startsWith("<") && xml.contains(media[1].getName()), xml);

        c = ordmedia();
        ResultSet rs = c.createStatement().executeQuery("SELECT name, bytes, note FROM uploads");
        // Only the WAV's template inserts into uploads, so exactly the first row is checked.
        assertTrue(rs.next());
        assertEquals(media[0].getName(), rs.getString(1));
        assertEquals(media[0].length(), rs.getLong(2));
        assertEquals("V$SESSION $\n", rs.getString(3));
        c.close();
    }

    /** Saving a wizard template for an annotation that has no mapping fails and leaves the file saved before as it was. */
    @Test
    void failedTemplateSaveKeepsTheSavedFile() throws Exception
    {
        File ofm = new File(dir, "kept.ofm");
        Files.write(ofm.toPath(), "-- saved before\n".getBytes());
        Annotation text = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH).createAnnotationByName("TextAnn");
        OrdWizardMapping owm = new OrdWizardMapping(null, null, "VIDEOS", null, "VIDEO", "VIDEOS", "ID = 1",
            false, false, 0, "ORDVideo");
        // TextAnn has no mapping, so saveMapping throws; the next line shows the file was not
        // truncated or rewritten before the failure.
        assertThrows(IOException.class, () -> owm.saveMapping(ofm.getPath(), text));
        assertEquals("-- saved before\n", new String(Files.readAllBytes(ofm.toPath())));
    }
}
