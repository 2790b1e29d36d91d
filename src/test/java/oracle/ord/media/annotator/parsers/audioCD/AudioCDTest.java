package oracle.ord.media.annotator.parsers.audioCD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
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
class AudioCDTest
{
    @TempDir
    static Path tmp;

    static HttpServer cddb;

    static final StringBuffer console = new StringBuffer();

    /**
     * A disc of three tracks starting at LBA 0, 225 and 375 (0:02, 0:05 and 0:07 with the pre-gap),
     * lead-out at 675 (0:11): 3, 2 and 4 seconds. Its CDDB id is (2+5+7) % 255 = 0x0e, 11 - 2 = 9
     * seconds, 3 tracks: 0e000903.
     */
    static Path disc(String name, int... lbas) throws IOException
    {
        Path dir = Files.createDirectories(tmp.resolve(name));
        StringBuilder toc = new StringBuilder("# made by AudioCDTest\n");
        for (int i = 0; i < lbas.length - 1; i++)
        {
            toc.append(i + 1).append(' ').append(lbas[i]).append('\n');
            byte[] audio = new byte[(lbas[i + 1] - lbas[i]) * 2352];
            for (int s = 0; s < audio.length; s += 2)
            {
                short v = (short) (s * (i + 1));
                audio[s] = (byte) v;
                audio[s + 1] = (byte) (v >> 8);
            }
            Files.write(dir.resolve(String.format("track%02d.cdda", i + 1)), audio);
        }
        toc.append("leadout ").append(lbas[lbas.length - 1]).append('\n');
        Files.writeString(dir.resolve("toc"), toc);
        return dir;
    }

    @BeforeAll
    static void startCddb() throws IOException
    {
        Path data = tmp.resolve("discs.txt");
        Files.writeString(data, "CATEGORY=rock\nDISCID=0e000903\nDTITLE=The Testers / First Light\n"
                          + "TTITLE0=Morning\nTTITLE1=Noon\nTTITLE2=Night\n");
        cddb = CddbServer.start(0, data);
    }

    @AfterAll
    static void stopCddb()
    {
        cddb.stop(0);
    }

    /** Results of one handler call, as its listener receives them. */
    static class Result implements AnnListener
    {
        final CompletableFuture<Annotation> done = new CompletableFuture<>();
        Exception error;

        public void parsePerformed(Annotation ann) { done.complete(ann); }
        public void extractionPerformed(Annotation ann) { done.complete(ann); }
        public void insertionPerformed(Annotation ann, Connection con) { done.complete(ann); }
        public void warningOccured(Annotation ann, Exception e) { error = e; done.complete(ann); }
        public void errorOccured(Annotation ann, Exception e) { error = e; done.complete(ann); }

        Annotation get() throws Exception { return done.get(30, TimeUnit.SECONDS); }
    }

    /** A handler whose descriptors name the CDDB stand-in's port and a sample directory in tmp. */
    static AnnotationHandler handler() throws Exception
    {
        Status.initStatus(console::append);
        AnnotationHandler handler = new AnnotationHandler();
        Path descs = tmp.resolve("descriptors");
        if (!Files.exists(descs))
        {
            try (Stream<Path> files = Files.walk(Paths.get("lib/descriptors")))
            {
                for (Path p : files.collect(Collectors.toList()))
                {
                    Path to = descs.resolve(Paths.get("lib/descriptors").relativize(p).toString());
                    if (Files.isDirectory(p))
                        Files.createDirectories(to);
                    else
                        Files.copy(p, to);
                }
            }
            Path cd = descs.resolve("parsers/AudioCDParser.xml");
            Files.writeString(cd, Files.readString(cd)
                .replace("<ParameterValue>8880<", "<ParameterValue>" + cddb.getAddress().getPort() + "<")
                .replace("<ParameterValue>audio_samples<", "<ParameterValue>" + tmp.resolve("samples") + "<"));
        }
        Preferences.getPrefs().setProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR, descs.toString());
        return handler;
    }

    static Annotation parse(AnnotationHandler handler, Path disc) throws Exception
    {
        Result r = new Result();
        handler.parseMedia("cd:" + disc + "#track", r);
        Annotation ann = r.get();
        if (r.error != null)
            throw r.error;
        return ann;
    }

    static String track(Annotation t)
    {
        return t.getAttribute("MEDIA_TRACK_ID") + " " + t.getAttribute("AUDIO_CD_TRACK_MINUTE") + ":"
            + t.getAttribute("AUDIO_CD_TRACK_SECOND") + "." + t.getAttribute("AUDIO_CD_TRACK_FRAME") + " lba "
            + t.getAttribute("AUDIO_CD_TRACK_LBA") + " " + t.getAttribute("AUDIO_CD_TRACK_DURATION") + " "
            + t.getAttribute("MEDIA_TITLE") + " / " + t.getAttribute("AUDIO_ARTIST") + " / "
            + t.getAttribute("AUDIO_CD_TRACK_ALBUM");
    }

    @Test
    void parsesTheDiscWithTitlesFromCddb() throws Exception
    {
        AudioCDAnn cd = (AudioCDAnn) parse(handler(), disc("known", 0, 225, 375, 675));

        assertEquals(3, cd.getAttribute("AUDIO_CD_NUM_OF_TRACKS"));
        assertEquals(0x0e000903L, cd.getAttribute("AUDIO_CD_ID"));
        assertEquals("The Testers", cd.getAttribute("AUDIO_CD_ARTIST"));
        assertEquals("First Light", cd.getAttribute("MEDIA_TITLE"));
        assertEquals("rock", cd.getAttribute("MEDIA_CATEGORY"));
        assertEquals("0:00:09.0", cd.getAttribute("MEDIA_DURATION").toString());
        List<String> tracks = ((List<?>) cd.GetTracks()).stream()
            .map(t -> track((Annotation) t)).collect(Collectors.toList());
        assertEquals(List.of("1 0:2.0 lba 0 0:00:03.0 Morning / The Testers / First Light",
                             "2 0:5.0 lba 225 0:00:02.0 Noon / The Testers / First Light",
                             "3 0:7.0 lba 375 0:00:04.0 Night / The Testers / First Light"), tracks);
    }

    @Test
    void extractsATrackClipAsAuAudio() throws Exception
    {
        AnnotationHandler handler = handler();
        AudioCDAnn cd = (AudioCDAnn) parse(handler, disc("clip", 0, 225, 375, 675));
        Annotation noon = (Annotation) cd.GetTracks().elementAt(1);

        Result r = new Result();
        handler.extractMedia(noon, r);
        r.get();
        assertNull(r.error);

        // The default clip of 10 seconds is cut at the end of the 2-second track.
        Path au = tmp.resolve("samples/The_Testers/First_Light/Noon.au");
        assertEquals("file:" + au, noon.getAttribute("MEDIA_SOURCE_URL"));
        assertEquals("audio/basic", noon.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
        try (DataInputStream in = new DataInputStream(new FileInputStream(au.toFile())))
        {
            assertEquals(0x2e736e64, in.readInt());                  // ".snd"
            assertEquals(24, in.readInt());
            assertEquals(150 * 2352, in.readInt());
            assertEquals(3, in.readInt());                           // 16-bit linear PCM
            assertEquals(44100, in.readInt());
            assertEquals(2, in.readInt());
            in.readShort();
            assertEquals((short) (2 * 2), in.readShort());           // second sample, big-endian now
        }
        assertEquals(24 + 150 * 2352, Files.size(au));
    }

    @Test
    void unknownDiscAndMissingImageAreReported() throws Exception
    {
        AnnotationHandler handler = handler();

        console.setLength(0);
        AudioCDAnn cd = (AudioCDAnn) parse(handler, disc("unknown", 0, 150));
        assertTrue(console.toString().contains("Cd entry not found in the CDDB database."), console.toString());
        assertNull(cd.getAttribute("AUDIO_CD_ARTIST"));

        Result r = new Result();
        handler.parseMedia("cd:" + tmp.resolve("no-such-disc") + "#track", r);
        assertNull(r.get());
        assertTrue(r.error.getCause().getMessage().endsWith("CD Info Retrieval Failed: Cannot open device"),
                   r.error.getCause().getMessage());
    }
}
