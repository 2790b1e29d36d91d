package oracle.ord.media.annotator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.utils.AnnotatorComboBox;
import oracle.ord.media.annotator.parsers.audioCD.AudioCDTest;

/**
 * An audio CD in the program (the GUI tests' JVM has -DCDURL=enable and the cdDrive stand-in on its
 * library path): File > New... from Source on a disc image's cd: URL, then Extract Samples on a track.
 */
class AudioCDGuiTest
{
    /**
     * The directory holds the disc image, the CDDB server's files and the extracted samples, all
     * removed after the test.
     */
    @TempDir
    Path dir;

    HttpServer cddb;

    /**
     * The server is stopped after the windows are disposed. It is null when the test failed before
     * startCddb returned, and stop(0) does not wait for open exchanges.
     */
    @AfterEach
    void closeWindows() throws Exception
    {
        GuiDriver.disposeAll();
        if (cddb != null)
            cddb.stop(0);
    }

    @Test
    void newFromADiscThenExtractATrackClip() throws Exception
    {
        Path disc = AudioCDTest.knownDisc(dir.resolve("disc"));
        cddb = AudioCDTest.startCddb(dir);
        Path lib = GuiDriver.prepareHome();
        // The CD parser's descriptors are changed after prepareHome copied them and before launch,
        // so the program reads the changed copies.
        AudioCDTest.pointCDParser(lib.resolve("descriptors"), cddb, dir.resolve("samples"));
        GuiDriver gui = GuiDriver.launch();

        gui.menuLater("File", "New...");
        GuiDriver.answerNewDialog(" from Source", AnnotatorComboBox.class, "cd:" + disc + "#track");

        gui.awaitAttribute("MEDIA_TITLE", "First Light");
        gui.awaitAttribute("AUDIO_CD_ARTIST", "The Testers");
        gui.awaitAttribute("AUDIO_CD_NUM_OF_TRACKS", "3");
        gui.selectNode("AudioCDAnn", "AudioCDTrackAnn");
        gui.awaitAttribute("MEDIA_TITLE", "Morning");

        // The track's annotation is taken while its node is selected, so the wait below follows
        // that same object when the extraction changes its source.
        Annotation track = gui.model.getAnnotation();
        gui.menu("Annotation", "Extract Samples");
        GuiDriver.await("the extracted clip", () -> "audio/basic".equals(track.getAttribute("MEDIA_SOURCE_MIME_TYPE")));
        Path au = dir.resolve("samples/The_Testers/First_Light/Morning.au");
        AudioFileFormat clip = AudioSystem.getAudioFileFormat(au.toFile());
        assertEquals(AudioFileFormat.Type.AU, clip.getType());
        assertEquals(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, true).toString(),
                     clip.getFormat().toString());
        // The default clip of 10 seconds is cut at the end of the track (230 sectors of 588 frames).
        assertEquals(230 * 588, clip.getFrameLength());
        // The table shows the track's new source once the track is selected again.
        gui.selectNode("AudioCDAnn");
        gui.selectNode("AudioCDAnn", "AudioCDTrackAnn");
        gui.awaitAttribute("MEDIA_SOURCE_URL", "file:" + au);
    }
}
