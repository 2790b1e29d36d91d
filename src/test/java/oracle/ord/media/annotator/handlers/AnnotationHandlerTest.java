/*
 * Exercises one AnnotationHandler in synchronous mode across media parsing, sample extraction,
 * creation by name, XML import and the RegTest command line. Status messages go to the shared
 * console buffer, which the import test clears and searches. Parsing goes through parse, which
 * gives the handler a file URL and a fresh Listener; the results come back through the listener's
 * callbacks and are read as soon as parseMedia returns. MediaFiles builds the media files in the
 * JUnit temp directory. The formats list drives both the per-format test and the RegTest run.
 */
package oracle.ord.media.annotator.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.MediaFiles;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AudioCDAnn;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.regtests.RegTest;
import oracle.ord.media.annotator.utils.Status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The annotator's jobs through AnnotationHandler, as RegTest joins them (synchronous mode).
 */
class AnnotationHandlerTest
{
    /**
     * Static, so a single temp directory is shared by all tests, and files made by different tests
     * sit side by side in it.
     */
    @TempDir
    static File dir;

    static AnnotationHandler handler;
    /**
     * Receives every Status message. Only the import test clears it, so its checks see just the
     * import's messages.
     */
    static final StringBuffer console = new StringBuffer();

    @BeforeAll
    static void startHandler() throws Exception
    {
        // Also called in the finally block of the RegTest test, which builds Status and the
        // handler afresh for the tests that follow.
        Status.initStatus(s -> console.append(s));
        Status.getStatus().SetOutputMode((short) 0);
        handler = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
    }

    /** Collects what the handler reports. */
    static class Listener implements AnnListener
    {
        Annotation parsed, extracted;
        Exception error;

        public void parsePerformed(Annotation ann)
        {
            parsed = ann;
        }

        public void insertionPerformed(Annotation ann, Connection con)
        {
        }

        public void extractionPerformed(Annotation ann)
        {
            extracted = ann;
        }

        public void warningOccured(Annotation ann, Exception e)
        {
            error = e;
        }

        public void errorOccured(Annotation ann, Exception e)
        {
            error = e;
        }
    }

    static Annotation parse(File f) throws Exception
    {
        Listener l = new Listener();
        handler.parseMedia(f.toURI().toURL().toString(), l);
        // The message supplier is evaluated only on failure, when l.error is known to be non-null.
        assertNull(l.error, () -> "parse of " + f.getName() + " failed: " + l.error.getMessage());
        return l.parsed;
    }

    /**
     * Makes one media file in the given directory, so formats can list MediaFiles method
     * references and lambdas alike.
     */
    interface Maker
    {
        File make(File dir) throws Exception;
    }

    /** Each format: its file, root type, sub-annotation types and some attributes ("Sub/ATTR", value). */
    static Stream<Arguments> formats()
    {
        // the AVI's IDIT time, as Date prints it in this zone
        String aviMade = new Date(Timestamp.valueOf("2005-03-14 12:30:00").getTime()).toString();
        // Each case holds the maker, the root's name, the sub-annotation names joined by spaces in
        // enumeration order (empty when there are none), and flat name/value pairs. Values are
        // compared as strings, and a name with a slash is read from the named child.
        return Stream.of(
            Arguments.of((Maker) MediaFiles::wav, "AudioAnn", "",
                new String[] { "AUDIO_SAMPLE_RATE", "8000", "AUDIO_NUM_CHANNELS", "2", "AUDIO_BITS_PER_SAMPLE", "16" }),
            Arguments.of((Maker) MediaFiles::au, "AudioAnn", "",
                new String[] { "AUDIO_SAMPLE_RATE", "8000", "AUDIO_NUM_CHANNELS", "2", "MEDIA_FORMAT_ENCODING_CODE", "LINEAR" }),
            Arguments.of((Maker) MediaFiles::aiff, "AudioAnn", "",
                new String[] { "AUDIO_SAMPLE_RATE", "8000", "AUDIO_BITS_PER_SAMPLE", "16", "MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFF" }),
            Arguments.of((Maker) MediaFiles::gif, "ImageAnn", "",
                new String[] { "IMAGE_WIDTH", "40", "IMAGE_HEIGHT", "30", "MEDIA_SOURCE_FILE_FORMAT_CODE", "GIF89a",
                    "MEDIA_USER_DATA", "made for tests" }),
            Arguments.of((Maker) d -> MediaFiles.bmp(d, "BI_RGB"), "ImageAnn", "",
                new String[] { "IMAGE_WIDTH", "40", "IMAGE_HEIGHT", "30", "IMAGE_BITS_PER_PIXEL", "8" }),
            Arguments.of((Maker) d -> MediaFiles.bmp(d, "BI_RLE8"), "ImageAnn", "",
                new String[] { "MEDIA_FORMAT_ENCODING_CODE", "BCA_RLE8" }),
            Arguments.of((Maker) MediaFiles::tiff, "ImageAnn", "",
                new String[] { "IMAGE_WIDTH", "40", "IMAGE_HEIGHT", "30", "MEDIA_SOURCE_FILE_FORMAT", "Tag Image File Format" }),
            Arguments.of((Maker) MediaFiles::tiffIfdAtEnd, "ImageAnn", "",
                new String[] { "IMAGE_WIDTH", "40", "IMAGE_HEIGHT", "30", "IMAGE_BITS_PER_PIXEL", "8" }),
            Arguments.of((Maker) MediaFiles::jpegWithIptc, "ImageAnn", "IptcIimAnn",
                new String[] { "IMAGE_WIDTH", "40", "IptcIimAnn/IIM_OBJECT_NAME", "Sunset", "IptcIimAnn/IIM_RECORD_VERSION", "4",
                    "IptcIimAnn/IIM_OBJECT_CYCLE", "a", "IptcIimAnn/IIM_CAPTION", "A yellow sun on a blue sky" }),
            Arguments.of((Maker) MediaFiles::mp3, "AudioAnn", "",
                new String[] { "AUDIO_SAMPLE_RATE", "44100", "MEDIA_BITRATE", "128000", "MEDIA_TITLE", "Sine Song" }),
            Arguments.of((Maker) d -> MediaFiles.mpeg1(d, "late.mpg", 1L << 31), "MovieAnn", "VideoAnn AudioAnn",
                new String[] { "MEDIA_DURATION", "0:00:02.0" }),
            Arguments.of((Maker) MediaFiles::mpeg1, "MovieAnn", "VideoAnn AudioAnn",
                new String[] { "MEDIA_DURATION", "0:00:02.0", "VideoAnn/VIDEO_SRC_WIDTH", "352", "AudioAnn/AUDIO_SAMPLE_RATE", "44100" }),
            Arguments.of((Maker) MediaFiles::movWithTextTrack, "MovieAnn", "TextAnn VideoAnn AudioAnn",
                new String[] { "MEDIA_DURATION", "0:00:02.0", "VideoAnn/VIDEO_SRC_WIDTH", "160", "VideoAnn/VIDEO_FRAME_RATE", "10",
                    "AudioAnn/AUDIO_SAMPLE_RATE", "22050", "TextAnn/TEXT_DEF_BOX", "Rectangle: (0, 0, 120, 160)" }),
            Arguments.of((Maker) AnnotationHandlerTest::movWithoutTextHandler, "MovieAnn", "VideoAnn AudioAnn",
                new String[] { "VideoAnn/VIDEO_SRC_WIDTH", "160" }),
            Arguments.of((Maker) MediaFiles::avi, "MovieAnn", "VideoAnn AudioAnn",
                new String[] { "MEDIA_DURATION", "0:00:02.0", "VideoAnn/VIDEO_SRC_WIDTH", "64", "AudioAnn/AUDIO_SAMPLE_RATE", "8000",
                    "MEDIA_CREATION_TIME", aviMade, "VideoAnn/VIDEO_FRAME_RATE", "10", "VideoAnn/MEDIA_FORMAT_ENCODING_CODE", "raw ",
                    "VideoAnn/VIDEO_DEPTH", "24" }),
            Arguments.of((Maker) MediaFiles::realMedia, "MovieAnn", "VideoAnn AudioAnn",
                new String[] { "MEDIA_DURATION", "0:00:03.0", "MEDIA_TITLE", "Real Test", "VideoAnn/VIDEO_SRC_WIDTH", "320" }));
    }

    /** The movie whose first track, the text track, has lost its handler atom. */
    static File movWithoutTextHandler(File dir) throws Exception
    {
        // Decoding as ISO-8859-1 maps each byte to exactly one char, so the index of the first
        // hdlr in the string is its byte offset; that byte is replaced by x.
        byte[] mov = Files.readAllBytes(MediaFiles.movWithTextTrack(dir).toPath());
        mov[new String(mov, "ISO-8859-1").indexOf("hdlr")] = 'x';
        File f = new File(dir, "nohandler.mov");
        Files.write(f.toPath(), mov);
        return f;
    }

    @ParameterizedTest
    @MethodSource("formats")
    void parsesEachFormatIntoItsTree(Maker maker, String type, String subTypes, String[] attrs) throws Exception
    {
        File f = maker.make(dir);
        Annotation ann = parse(f);

        assertEquals(type, ann.getName());
        assertEquals(f.getName(), ann.getAttribute("MEDIA_SOURCE_FILENAME"));
        // Names are joined in enumeration order, so the expected string also fixes the order; the
        // .mov case, for example, expects TextAnn VideoAnn AudioAnn.
        List<String> subs = new ArrayList<String>();
        for (Enumeration e = ann.getSubAnnotations(); e.hasMoreElements();)
            subs.add(((Annotation) e.nextElement()).getName());
        assertEquals(subTypes, String.join(" ", subs));
        // The loop walks the pairs: attrs[i] is the name and attrs[i + 1] the expected text. For
        // IptcIimAnn/IIM_OBJECT_NAME, slash is 10, so the child is IptcIimAnn and the attribute is
        // IIM_OBJECT_NAME.
        for (int i = 0; i < attrs.length; i += 2)
        {
            Annotation a = ann;
            String name = attrs[i];
            int slash = name.indexOf('/');
            // The check is slash > 0, so a name that starts with a slash is looked up on the root
            // exactly as written.
            if (slash > 0)
            {
                a = child(ann, name.substring(0, slash));
                name = name.substring(slash + 1);
            }
            Object value = a.getAttribute(name);
            // Checked for null first, so a missing attribute fails with its own name instead of in
            // toString.
            assertNotNull(value, name);
            assertEquals(attrs[i + 1], value.toString(), name);
        }
    }

    /**
     * RegTest, as the README starts it: -ps saves each file's annotation as <file>.xml in the working
     * directory, -pci parses the files again and compares before the upload.
     */
    @Test
    void regTestSavesThenComparesEveryFormat() throws Exception
    {
        // every format, so that the descriptors are seen to declare every attribute each parser sets
        StringBuilder urls = new StringBuilder();
        List<File> saved = new ArrayList<File>();
        // The Stream from formats is used as an Iterable through its iterator. Each case's file is
        // made and its URL written on its own line of the list.
        for (Arguments args : (Iterable<Arguments>) formats()::iterator)
        {
            File f = ((Maker) args.get()[0]).make(dir);
            urls.append(f.toURI().toURL()).append('\n');
            // The expected .xml is named after the file alone, relative to the working directory,
            // which is where -ps writes it.
            saved.add(new File(f.getName() + ".xml"));
        }
        File list = new File(dir, "list.txt");
        Files.write(list.toPath(), urls.toString().getBytes());
        try
        {
            regTest("-ps", list);
            String out = regTest("-pci", list);

            // each file compared through to its root's "Done", and no attribute different; then the
            // upload, which the lines give no template for
            assertEquals(saved.size(), Pattern.compile("(?m)^-- Comparing Annotation: /\\w+\\.\\.\\. Done$")
                .matcher(out).results().count(), out);
            // One No insertion performed line per file; together with the Done count above, this
            // requires every file to be compared through and then reach the upload step.
            assertEquals(saved.size(), Pattern.compile("No insertion performed").matcher(out).results().count(), out);
            assertFalse(out.contains("Comparision failed"), out);

            // a stored tree lacking a sub-annotation the parse gives is reported, and the run goes on
            File mpg = MediaFiles.mpeg1(dir);
            // The .xml that -ps wrote for the MPEG file. The dotall, greedy regex removes
            // everything from the first <AudioAnn to the last </AudioAnn>, which drops that
            // sub-annotation.
            File mpgXml = new File(mpg.getName() + ".xml");
            String xml = new String(Files.readAllBytes(mpgXml.toPath()));
            Files.write(mpgXml.toPath(), xml.replaceFirst("(?s)<AudioAnn .*</AudioAnn>", "").getBytes());
            File twice = new File(dir, "twice.txt");
            // The same URL is listed twice, so a count of 2 shows the run continues past the first
            // mismatch.
            Files.write(twice.toPath(), (mpg.toURI().toURL() + "\n" + mpg.toURI().toURL() + "\n").getBytes());
            out = regTest("-pc", twice);
            assertEquals(2, Pattern.compile("(?m)^  -- Sub Annotation Comparision failed: missing sub annotation in /Annotation$")
                .matcher(out).results().count(), out);
        }
        finally
        {
            // Deletes the saved .xml files from the working directory whether or not the checks
            // passed, then rebuilds Status and the handler.
            saved.forEach(File::delete);
            startHandler();
        }
    }

    /** Runs RegTest.main with the flags on the list until it calls System.exit, and returns what it printed. */
    static String regTest(String flags, File list) throws Exception
    {
        // Counted down from checkExit, so the test waits on the exit call itself, on whichever
        // thread makes it, rather than on main returning.
        CountDownLatch exit = new CountDownLatch(1);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setSecurityManager(new SecurityManager()
        {
            // Allows every other permission, so only exit is intercepted.
            public void checkPermission(Permission perm)
            {
            }

            public void checkExit(int status)
            {
                exit.countDown();
                // Throwing stops the JVM from exiting; the SecurityException goes back up through
                // the code that called System.exit.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try
        {
            RegTest.main(new String[] { flags, list.getPath() });
            // Gives RegTest at most 20 seconds to call System.exit.
            assertTrue(exit.await(20, TimeUnit.SECONDS), "RegTest did not end");
        }
        finally
        {
            // Restored in finally, so later tests run with the real stdout and no security manager
            // even if RegTest fails.
            System.setSecurityManager(null);
            System.setOut(stdout);
        }
        // The PrintStream was made with autoflush, so println output is already in the buffer.
        return out.toString();
    }

    /**
     * Sorts the names, so the checks do not depend on the order the handler enumerates them in.
     */
    static List<String> names(Enumeration e)
    {
        List<String> l = new ArrayList<String>();
        while (e.hasMoreElements())
            l.add((String) e.nextElement());
        Collections.sort(l);
        return l;
    }

    static Annotation child(Annotation ann, String name)
    {
        for (Enumeration e = ann.getSubAnnotations(); e.hasMoreElements();)
        {
            Annotation sub = (Annotation) e.nextElement();
            if (name.equals(sub.getName()))
                return sub;
        }
        // Fails the test, naming both the wanted child and the parent, when no sub-annotation has
        // the name.
        throw new AssertionError("no " + name + " under " + ann.getName());
    }

    /** An MP3 whose first word is not a frame header still gives its ID3v1 tag. */
    @Test
    void parsesTheTagOfAnMp3NotStartingWithAFrame() throws Exception
    {
        Annotation ann = parse(MediaFiles.mp3(dir, "junk.mp3", 4));
        // The title is read from the ID3v1 tag, so a bad first word does not stop the tag from
        // being found.
        assertEquals("Sine Song", ann.getAttribute("MEDIA_TITLE"));
    }

    /** Extracting the movie extracts its text track; its video and sound tracks have no samples to give. */
    @Test
    void extractsTheSamplesOfTheMovieTextTrack() throws Exception
    {
        Annotation movie = parse(MediaFiles.movWithTextTrack(dir));
        Annotation text = child(movie, "TextAnn");
        // The movie can be extracted before extraction; the last line checks that its text track
        // no longer can afterwards.
        assertTrue(handler.isExtractable(movie));

        Listener l = new Listener();
        // In synchronous mode, l is filled in by the time extractMedia returns.
        handler.extractMedia(movie, l);

        assertNull(l.error);
        assertEquals(movie, l.extracted);
        List<String> samples = new ArrayList<String>();
        // The samples are added as sub-annotations of the text track, and each is rendered as its
        // timestamp and value; four come out, one per second.
        for (Enumeration e = text.getSubAnnotations(); e.hasMoreElements();)
        {
            Annotation s = (Annotation) e.nextElement();
            assertEquals("TextSampleAnn", s.getName());
            samples.add(s.getAttribute("SAMPLE_TIMESTAMP") + " " + s.getAttribute("TEXTSAMPLE_VALUE"));
        }
        assertEquals("[0:00:00.0 Hello, 0:00:01.0 World, 0:00:02.0 Good, 0:00:03.0 Bye]", samples.toString());
        // The same four samples are also reachable through the movie's sample annotations.
        assertEquals(4, Collections.list(movie.getSampleAnns()).size());
        assertFalse(handler.isExtractable(text), "a track's samples are handed out once");
    }

    @Test
    void reportsMissingAndUnknownMediaAsErrors() throws Exception
    {
        Listener missing = new Listener();
        handler.parseMedia(new File(dir, "missing.wav").toURI().toURL().toString(), missing);
        assertNull(missing.parsed);
        // The message comes from the failed file open, which names the file.
        assertTrue(missing.error.getMessage().contains("missing.wav (No such file or directory)"),
            missing.error.getMessage());

        // Neither the .xyz extension nor the three bytes give a mime type, so the parse stops with
        // that error.
        File unknown = new File(dir, "notes.xyz");
        Files.write(unknown.toPath(), new byte[] { 1, 2, 3 });
        Listener l = new Listener();
        handler.parseMedia(unknown.toURI().toURL().toString(), l);
        assertNull(l.parsed);
        assertTrue(l.error.getMessage().contains("Can't find mime-type"), l.error.getMessage());

        // a JPEG or GIF cut inside a segment it skips is reported, not skipped without end
        File jpg = new File(dir, "cut.jpg");
        Files.write(jpg.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xdb, 0, 0x43, 0, 0, 0 });
        File gif = new File(dir, "cut.gif");
        // Only the first 20 bytes of a valid GIF are kept.
        Files.write(gif.toPath(), Arrays.copyOf(Files.readAllBytes(MediaFiles.gif(dir).toPath()), 20));
        for (File cut : new File[] { jpg, gif })
        {
            Listener truncated = new Listener();
            // assertTimeoutPreemptively runs the parse on another thread and fails after 10
            // seconds, so a parse that never ends fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> handler.parseMedia(cut.toURI().toURL().toString(), truncated));
            assertNull(truncated.parsed, cut.getName());
            assertNotNull(truncated.error, cut.getName());
        }
    }

    @Test
    void createsAnnotationsByNameWithTheirTypeChain() throws Exception
    {
        // The created annotation carries its type chain: AudioCDTrackAnn is a descendant of
        // AudioAnn and MediaAnn but not of VideoAnn.
        Annotation track = handler.createAnnotationByName("AudioCDTrackAnn");
        assertEquals("AudioCDTrackAnn", track.getName());
        assertTrue(track.isDescendentOf("AudioAnn"));
        assertTrue(track.isDescendentOf("MediaAnn"));
        assertFalse(track.isDescendentOf("VideoAnn"));
        assertTrue(handler.createAnnotationByName("AudioCDAnn") instanceof AudioCDAnn);
        // An unknown name throws AnnotatorException rather than returning null.
        assertThrows(AnnotatorException.class, () -> handler.createAnnotationByName("NoSuchAnn"));
    }

    @Test
    void listsTheAnnotationTypesAndParsers() throws Exception
    {
        // names sorts the results, so both expected lists are alphabetical.
        List<String> types = names(handler.getAnnotationNames());
        assertEquals("[AudioAnn, AudioCDAnn, AudioCDTrackAnn, ImageAnn, IptcIimAnn, MediaAnn, MovieAnn,"
            + " TextAnn, TextSampleAnn, VideoAnn, VideoFrameSampleAnn]", types.toString());
        List<String> parsers = names(handler.getParserNames());
        assertEquals("[AuParser, AudioCDParser, BmpParser, GifParser, IFFParser, JpgParser, MpegAudioParser,"
            + " MpegVideoParser, Qt4JavaParser, QtParser, RealParser, TiffParser]", parsers.toString());
    }

    @Test
    void importSkipsValuesNotOfTheDeclaredTypeAndUndeclaredAttributes() throws Exception
    {
        // Four attributes: a valid integer, a sample rate that is not a number, an undeclared
        // name, and a date with a zone.
        String xml = "<?xml version=\"1.0\"?>\n<AudioAnn dt=\"x\"><Attributes>"
            + "<AUDIO_NUM_CHANNELS dt=\"x\"><![CDATA[2]]></AUDIO_NUM_CHANNELS>"
            + "<AUDIO_SAMPLE_RATE dt=\"x\"><![CDATA[fast]]></AUDIO_SAMPLE_RATE>"
            + "<NO_SUCH_ATTRIBUTE dt=\"x\"><![CDATA[1]]></NO_SUCH_ATTRIBUTE>"
            + "<MEDIA_CREATION_TIME dt=\"x\"><![CDATA[Tue Jan 02 10:20:30 UTC 2024]]></MEDIA_CREATION_TIME>"
            + "</Attributes></AudioAnn>";
        // Cleared so the messages checked below come only from this import.
        console.setLength(0);

        Annotation ann = handler.importFromXML(new StringReader(xml));

        assertEquals(Integer.valueOf(2), ann.getAttribute("AUDIO_NUM_CHANNELS"));
        // The date text keeps its UTC zone: 2024-01-02 10:20:30 UTC is 1704190830000 ms after the
        // epoch.
        assertEquals(1704190830000L, ((java.util.Date) ann.getAttribute("MEDIA_CREATION_TIME")).getTime());
        // A value that does not fit the declared type and an undeclared attribute are both
        // dropped, each with a console message, and the import still returns the annotation.
        assertNull(ann.getAttribute("AUDIO_SAMPLE_RATE"));
        assertNull(ann.getAttribute("NO_SUCH_ATTRIBUTE"));
        assertTrue(console.toString().contains("Cannot set value for attribute <AUDIO_SAMPLE_RATE>"), console.toString());
        assertTrue(console.toString().contains("Undefined attribute <NO_SUCH_ATTRIBUTE>"), console.toString());
    }
}
