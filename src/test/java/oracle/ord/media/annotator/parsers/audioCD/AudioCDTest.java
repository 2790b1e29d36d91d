/*
 * Drives audio CD parsing through AnnotationHandler, using disc images written to a temporary
 * directory and a local HTTP CDDB server. The static helpers build an image from a list of sector
 * addresses, start the server with a data file that matches knownDisc, and rewrite a copied parser
 * descriptor to name the server's port and a sample directory. handler() copies lib/descriptors
 * into the temporary directory once and points the prefs at the copy. parse() submits a "cd:" URL
 * and waits on a Result listener, rethrowing any error it reports. Status output goes into a
 * shared console buffer that tests clear before inspecting it, and one server serves the whole
 * class.
 */
package oracle.ord.media.annotator.parsers.audioCD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import cddb.CddbServer;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AudioCDAnn;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Audio CDs through AnnotationHandler, as RegTest joins it (the surefire JVM has -DCDURL=enable and
 * the cdDrive stand-in on its library path): a disc image read by the cdDrive stand-in, titles
 * from the CDDB stand-in.
 */
public class AudioCDTest
{
    /**
     * Shared by all tests, so the descriptor copy made by the first handler() call is reused.
     */
    @TempDir
    static Path tmp;

    static HttpServer cddb;

    /**
     * StringBuffer appends are synchronized, since status messages may come from the handler's
     * threads.
     */
    static final StringBuffer console = new StringBuffer();

    /**
     * Writes a disc image into dir: one track starting at each LBA but the last, which is the
     * lead-out. Track i's samples are byte offset times i.
     */
    public static Path disc(Path dir, int... lbas) throws IOException
    {
        Files.createDirectories(dir);
        StringBuilder toc = new StringBuilder("# made by AudioCDTest\n");
        // The last address is only the lead-out, so n addresses give n-1 tracks; knownDisc's 0,
        // 230, 375, 675 gives tracks of 230, 145 and 300 sectors.
        for (int i = 0; i < lbas.length - 1; i++)
        {
            toc.append(i + 1).append(' ').append(lbas[i]).append('\n');
            // 2352 bytes per CD-DA sector, so knownDisc's first track is 230 * 2352 = 540960
            // bytes.
            byte[] audio = new byte[(lbas[i + 1] - lbas[i]) * 2352];
            for (int s = 0; s < audio.length; s += 2)
            {
                // Each 16-bit sample wraps to a short and is stored little-endian; for track 2 at
                // s = 4 the value is 8, written as the bytes 8, 0.
                short v = (short) (s * (i + 1));
                audio[s] = (byte) v;
                audio[s + 1] = (byte) (v >> 8);
            }
            // Named track01.cdda, track02.cdda and so on, numbered from 1 like the toc lines.
            Files.write(dir.resolve(String.format("track%02d.cdda", i + 1)), audio);
        }
        toc.append("leadout ").append(lbas[lbas.length - 1]).append('\n');
        Files.writeString(dir.resolve("toc"), toc);
        return dir;
    }

    /**
     * The disc of three tracks starting at LBA 0, 230 and 375 (0:02.00, 0:05.05 and 0:07.00 with
     * the 150-sector pre-gap), lead-out at 675 (0:11): 3, 2 and 4 whole seconds apart. Its CDDB id
     * is (2+5+7) % 255 = 0x0e, 11 - 2 = 9 seconds, 3 tracks: 0e000903.
     */
    public static Path knownDisc(Path dir) throws IOException
    {
        return disc(dir, 0, 230, 375, 675);
    }

    /** Starts the CDDB stand-in on a free port with a data file (in dir) that knows knownDisc. */
    public static HttpServer startCddb(Path dir) throws IOException
    {
        Path data = dir.resolve("discs.txt");
        Files.writeString(data, "CATEGORY=rock\nDISCID=0e000903\nDTITLE=The Testers / First Light\n"
                          + "TTITLE0=Morning\nTTITLE1=Noon\nTTITLE2=Night\n");
        // Port 0 lets the system choose a free port; pointCDParser reads the real one back from
        // the server's address.
        return CddbServer.start(0, data);
    }

    /** Points the CD parser descriptor in descriptors at the CDDB stand-in and a sample directory. */
    public static void pointCDParser(Path descriptors, HttpServer cddb, Path samples) throws IOException
    {
        Path cd = descriptors.resolve("parsers/AudioCDParser.xml");
        // This depends on the exact default texts "8880" and "audio_samples"; if either is absent,
        // replace changes nothing and the descriptor keeps its old value.
        Files.writeString(cd, Files.readString(cd)
            .replace("<ParameterValue>8880<", "<ParameterValue>" + cddb.getAddress().getPort() + "<")
            .replace("<ParameterValue>audio_samples<", "<ParameterValue>" + samples + "<"));
    }

    @BeforeAll
    static void startServer() throws IOException
    {
        cddb = startCddb(tmp);
    }

    @AfterAll
    static void stopServer()
    {
        cddb.stop(0);
    }

    /** Results of one handler call, as its listener receives them. */
    static class Result implements AnnListener
    {
        /**
         * Completed by whichever callback comes first; later calls no longer change what get
         * returns.
         */
        final CompletableFuture<Annotation> done = new CompletableFuture<>();
        /**
         * Null after a clean parse; it is assigned before complete, so a caller reads it correctly
         * once get has returned.
         */
        Exception error;

        public void parsePerformed(Annotation ann) { done.complete(ann); }
        public void extractionPerformed(Annotation ann) { done.complete(ann); }
        public void insertionPerformed(Annotation ann, Connection con) { done.complete(ann); }
        public void warningOccured(Annotation ann, Exception e) { error = e; done.complete(ann); }
        public void errorOccured(Annotation ann, Exception e) { error = e; done.complete(ann); }

        /**
         * Throws TimeoutException if no callback arrives within 30 seconds.
         */
        Annotation get() throws Exception { return done.get(30, TimeUnit.SECONDS); }
    }

    /** A handler whose descriptors name the CDDB stand-in's port and a sample directory in tmp. */
    static AnnotationHandler handler() throws Exception
    {
        // The console sink is installed before the handler exists, so its messages from
        // construction onward are kept.
        Status.initStatus(console::append);
        AnnotationHandler handler = new AnnotationHandler();
        Path descs = tmp.resolve("descriptors");
        // Copied only once per class; the second test finds the tree, already pointed at this
        // server, and uses it as is.
        if (!Files.exists(descs))
        {
            try (Stream<Path> files = Files.walk(Paths.get("lib/descriptors")))
            {
                for (Path p : files.collect(Collectors.toList()))
                {
                    // Each walked path is made relative to the source root and resolved under
                    // descs; Files.walk lists a directory before its contents, so folders exist
                    // before files are copied into them.
                    Path to = descs.resolve(Paths.get("lib/descriptors").relativize(p).toString());
                    if (Files.isDirectory(p))
                        Files.createDirectories(to);
                    else
                        Files.copy(p, to);
                }
            }
            pointCDParser(descs, cddb, tmp.resolve("samples"));
        }
        // Set after the handler is built, so the handler's own loading of the prefs does not
        // replace this directory.
        Preferences.getPrefs().setProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR, descs.toString());
        return handler;
    }

    static Annotation parse(AnnotationHandler handler, Path disc) throws Exception
    {
        Result r = new Result();
        handler.parseMedia("cd:" + disc + "#track", r);
        Annotation ann = r.get();
        // A warning is rethrown as well, so any reported problem fails the caller.
        if (r.error != null)
            throw r.error;
        return ann;
    }

    static String track(Annotation t)
    {
        // Minute, second and frame are printed unpadded, so 0 min 5 s 5 frames reads "0:5.5".
        return t.getAttribute("MEDIA_TRACK_ID") + " " + t.getAttribute("AUDIO_CD_TRACK_MINUTE") + ":"
            + t.getAttribute("AUDIO_CD_TRACK_SECOND") + "." + t.getAttribute("AUDIO_CD_TRACK_FRAME") + " lba "
            + t.getAttribute("AUDIO_CD_TRACK_LBA") + " " + t.getAttribute("AUDIO_CD_TRACK_DURATION") + " "
            + t.getAttribute("MEDIA_TITLE") + " / " + t.getAttribute("AUDIO_ARTIST") + " / "
            + t.getAttribute("AUDIO_CD_TRACK_ALBUM");
    }

    @Test
    void parsesTheDiscWithTitlesFromCddb() throws Exception
    {
        AudioCDAnn cd = (AudioCDAnn) parse(handler(), knownDisc(tmp.resolve("known")));

        assertEquals(3, cd.getAttribute("AUDIO_CD_NUM_OF_TRACKS"));
        assertEquals(0x0e000903L, cd.getAttribute("AUDIO_CD_ID"));
        assertEquals("The Testers", cd.getAttribute("AUDIO_CD_ARTIST"));
        assertEquals("First Light", cd.getAttribute("MEDIA_TITLE"));
        assertEquals("rock", cd.getAttribute("MEDIA_CATEGORY"));
        assertEquals("0:00:09.0", cd.getAttribute("MEDIA_DURATION").toString());
        List<String> tracks = ((List<?>) cd.GetTracks()).stream()
            .map(t -> track((Annotation) t)).collect(Collectors.toList());
        // Track 2 starts at LBA 230 plus the 150-sector pre-gap, that is 380 frames; at 75 frames
        // a second that is 5 seconds and 5 frames.
        assertEquals(List.of("1 0:2.0 lba 0 0:00:03.0 Morning / The Testers / First Light",
                             "2 0:5.5 lba 230 0:00:02.0 Noon / The Testers / First Light",
                             "3 0:7.0 lba 375 0:00:04.0 Night / The Testers / First Light"), tracks);
    }

    @Test
    void unknownDiscAndMissingImageAreReported() throws Exception
    {
        AnnotationHandler handler = handler();

        // Cleared so the check below sees only this parse's messages.
        console.setLength(0);
        // A single track of 150 sectors whose id is not in discs.txt; the parse still succeeds,
        // but with no artist.
        AudioCDAnn cd = (AudioCDAnn) parse(handler, disc(tmp.resolve("unknown"), 0, 150));
        assertTrue(console.toString().contains("Cd entry not found in the CDDB database."), console.toString());
        assertNull(cd.getAttribute("AUDIO_CD_ARTIST"));

        Result r = new Result();
        // Nothing exists at this path, so the listener gets a null annotation and an error whose
        // cause carries the device message.
        handler.parseMedia("cd:" + tmp.resolve("no-such-disc") + "#track", r);
        assertNull(r.get());
        assertTrue(r.error.getCause().getMessage().endsWith("CD Info Retrieval Failed: Cannot open device"),
                   r.error.getCause().getMessage());
    }
}
