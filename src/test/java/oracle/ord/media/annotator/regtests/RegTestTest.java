package oracle.ord.media.annotator.regtests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.utils.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegTestTest
{
    @TempDir
    File dir;

    /** RegTest -i: the list line's template is preprocessed and run by the handler's upload. */
    @Test
    void insertUploadsWithTheTemplateOfTheListLine() throws Exception
    {
        String url = MediaFiles.wav(dir).toURI().toURL().toString();
        File ofm = new File(dir, "media.ofm");
        Files.write(ofm.toPath(), "INSERT INTO media(name, bytes) VALUES('${MEDIA_SOURCE_FILENAME}', ${MEDIA_SIZE});\n".getBytes());
        File list = new File(dir, "list.txt");
        Files.write(list.toPath(), (url + "=" + ofm.getPath() + "\n").getBytes());
        File out = new File(dir, "out.txt");

        RegTest rt = new RegTest(list.getPath(), 0, (short) 0x0004, out.getPath());
        // no database here: the upload fails on connecting and dumps its statement to user.dir
        Preferences.getPrefs().setProperty("connectDriver", "no.such.Driver");
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        try
        {
            rt.parseMedia(url);
            for (int i = 0; i < 200 && !new String(Files.readAllBytes(out.toPath())).contains("insertion failed"); i++)
                Thread.sleep(100);
        }
        finally
        {
            System.setProperty("user.dir", userDir);
        }

        String output = new String(Files.readAllBytes(out.toPath()));
        assertTrue(output.contains("-- Inserting Media <" + url + ">..."), output);
        assertTrue(output.contains("insertion failed.: no.such.Driver"), output);
        File[] dumps = dir.listFiles((d, name) -> name.startsWith("AnnJDBCStatement"));
        assertNotNull(dumps);
        assertEquals(1, dumps.length);
        assertEquals("INSERT INTO media(name, bytes) VALUES('tone.wav', 32044);",
            new String(Files.readAllBytes(dumps[0].toPath())).trim());
    }
}
