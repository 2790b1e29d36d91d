/*
 * Builds small sample files, one per media format, in a directory the caller gives, and returns
 * the written File. WAV, AU, AIFF and the plain TIFF go through the JDK's sound and ImageIO
 * writers. GIF and JPEG output from ImageIO is spliced afterwards to insert a comment or an IPTC
 * block. The late-IFD TIFF, MP3, MPEG-1, QuickTime, AVI and RealMedia files are assembled byte by
 * byte. The nested Atoms builder writes big-endian fields and size-prefixed atoms and also serves
 * RealMedia; Riff does the little-endian equivalent for AVI.
 */
package oracle.ord.media.annotator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes small media files of each format the annotator parses, for the tests.
 */
public final class MediaFiles
{
    /**
     * Holds only static factories and is never instantiated.
     */
    private MediaFiles()
    {
    }

    /** One second of 8 kHz, 16-bit stereo PCM in a WAV file. */
    public static File wav(File dir) throws IOException
    {
        // WAV stores PCM little-endian, so the samples are laid out low byte first.
        return audio(dir, "tone.wav", AudioFileFormat.Type.WAVE, false, 2);
    }

    /** One second of 8 kHz, 16-bit stereo PCM in an AU file. */
    public static File au(File dir) throws IOException
    {
        // AU, like AIFF below, stores PCM big-endian.
        return audio(dir, "tone.au", AudioFileFormat.Type.AU, true, 2);
    }

    /** One second of 8 kHz, 16-bit mono PCM in an AIFF file. */
    public static File aiff(File dir) throws IOException
    {
        return audio(dir, "tone.aif", AudioFileFormat.Type.AIFF, true, 1);
    }

    /**
     * Fills exactly one second, 8000 frames, of a 440 Hz sine and hands it to AudioSystem in the
     * byte order the container expects, with the same tone on every channel.
     */
    private static File audio(File dir, String name, AudioFileFormat.Type type, boolean bigEndian, int channels)
        throws IOException
    {
        int frames = 8000;
        // Two bytes per sample per channel, e.g. 8000 × 2 × 2 = 32000 bytes for stereo.
        byte[] pcm = new byte[frames * 2 * channels];
        for (int i = 0; i < frames; i++)
        {
            // An amplitude of 8000 keeps every sample well inside the short range, so the cast
            // never wraps.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            for (int c = 0; c < channels; c++)
            {
                // Frames are interleaved: for stereo, frame 1 channel 1 starts at (1 × 2 + 1) × 2
                // = 6.
                int o = (i * channels + c) * 2;
                // The byte casts keep the low 8 bits; bigEndian only swaps which of the sample's
                // two bytes comes first.
                pcm[o + (bigEndian ? 0 : 1)] = (byte) (s >> 8);
                pcm[o + (bigEndian ? 1 : 0)] = (byte) s;
            }
        }
        AudioFormat fmt = new AudioFormat(8000f, 16, channels, true, bigEndian);
        File f = new File(dir, name);
        // The stream length is given in frames, not bytes, so it must be 8000 rather than
        // pcm.length.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, frames), type, f);
        return f;
    }

    /** A 40x30 RGB picture. */
    private static BufferedImage picture(int type)
    {
        // A blue background with a yellow circle gives the writers more than one colour to encode.
        BufferedImage img = new BufferedImage(40, 30, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 40, 30);
        g.setColor(Color.YELLOW);
        g.fillOval(5, 5, 20, 20);
        g.dispose();
        return img;
    }

    /** The picture as a GIF with a comment extension, "made for tests", after its global colour table. */
    public static File gif(File dir) throws IOException
    {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(picture(BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        byte[] b = gif.toByteArray();
        // The GIF header plus logical screen descriptor is 13 bytes, followed by a global colour
        // table of 3 × 2^(N+1) bytes where N is the low 3 bits of byte 10; with N = 7 that is 13 +
        // 768 = 781. The splice relies on ImageIO writing a global table.
        int at = 13 + (3 << ((b[10] & 7) + 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, 0, at);
        // Extension introducer, comment label, then one sub-block of 14 bytes, the length of "made
        // for tests"; the trailing zero written next is the block terminator.
        out.write(new byte[] { 0x21, (byte) 0xfe, 14 });
        out.write("made for tests\0".getBytes("ISO-8859-1"));
        // The rest of the original GIF, starting with its first image or extension block, follows
        // unchanged.
        out.write(b, at, b.length - at);
        return write(dir, "picture.gif", out.toByteArray());
    }

    /**
     * The picture with 8 bits a pixel as a BMP of the given compression (BI_RGB or BI_RLE8), stored
     * top-down (negative height) where the compression allows it, i.e. BI_RGB.
     */
    public static File bmp(File dir, String compression) throws IOException
    {
        BMPImageWriteParam param = new BMPImageWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // The compression string is used as given, both for the writer and, below, as the file
        // name.
        param.setCompressionType(compression);
        param.setTopDown(true);
        // Takes the first registered BMP writer; the iterator's next throws if none is installed.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the image stream flushes it into out before toByteArray reads the bytes.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
        {
            writer.setOutput(ios);
            // No stream metadata, and no image metadata beyond what the writer derives from the
            // image.
            writer.write(null, new IIOImage(picture(BufferedImage.TYPE_BYTE_INDEXED), null, null), param);
        }
        return write(dir, compression + ".bmp", out.toByteArray());
    }

    public static File tiff(File dir) throws IOException
    {
        // A 3-byte BGR image so the TIFF is written as 24-bit colour.
        return image(dir, "picture.tif", "tiff", BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * A little-endian 40x30 grey TIFF whose resolution values (300/1 dpi) come right after the
     * header, then 6000 bytes of strip data, then the one IFD at the end.
     */
    public static File tiffIfdAtEnd(File dir) throws IOException
    {
        // 24 header and rational bytes, 6000 data bytes, then the IFD: a 2-byte count, 11 entries
        // of 12 bytes and a 4-byte next-IFD offset, 6162 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(24 + 6000 + 2 + 11 * 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian TIFF magic 42, then the first IFD's offset, 6024, which is where the
        // entries are placed below.
        b.put(new byte[] { 'I', 'I', 42, 0 }).putInt(24 + 6000);
        // Two RATIONALs at offsets 8 and 16, each numerator then denominator; the tags 282 and 283
        // below point to them.
        b.putInt(300).putInt(1).putInt(300).putInt(1);
        // The strip bytes stay zero from allocate; only the 1200 bytes at offset 24 that tags 273
        // and 279 describe belong to the image.
        b.position(24 + 6000);
        // Each row is tag, field type (3 SHORT, 4 LONG, 5 RATIONAL), count and value or offset,
        // kept in ascending tag order as TIFF readers expect.
        int[][] tags = { { 256, 3, 1, 40 }, { 257, 3, 1, 30 }, { 258, 3, 1, 8 }, { 259, 3, 1, 1 },
            { 262, 3, 1, 1 }, { 273, 4, 1, 24 }, { 278, 3, 1, 30 }, { 279, 4, 1, 1200 },
            { 282, 5, 1, 8 }, { 283, 5, 1, 16 }, { 296, 3, 1, 2 } };
        b.putShort((short) tags.length);
        for (int[] t : tags)
            b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[2]).putInt(t[3]);
        // A zero next-IFD offset ends the chain after this single IFD.
        b.putInt(0);
        return write(dir, "late.tif", b.array());
    }

    private static File image(File dir, String name, String format, int type) throws IOException
    {
        File f = new File(dir, name);
        // ImageIO.write returns false rather than throwing when no writer handles the format.
        if (!ImageIO.write(picture(type), format, f))
            throw new IOException("no " + format + " writer");
        return f;
    }

    /**
     * A JFIF picture with an APP13 segment holding an IPTC-IIM block (record version,
     * object name, keywords, creation date, object cycle, by-line, caption last).
     */
    public static File jpegWithIptc(File dir) throws IOException
    {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(picture(BufferedImage.TYPE_3BYTE_BGR), "jpg", jpg);
        byte[] b = jpg.toByteArray();

        ByteArrayOutputStream iim = new ByteArrayOutputStream();
        // Each dataset is record 2; the record version here is the two-byte value 4.
        dataset(iim, 0, new byte[] { 0, 4 });
        dataset(iim, 5, "Sunset".getBytes("ISO-8859-1"));
        dataset(iim, 25, "sky".getBytes("ISO-8859-1"));
        dataset(iim, 55, "20240102".getBytes("ISO-8859-1"));
        dataset(iim, 75, "a".getBytes("ISO-8859-1"));
        dataset(iim, 80, "A. Photographer".getBytes("ISO-8859-1"));
        dataset(iim, 120, "A yellow sun on a blue sky".getBytes("ISO-8859-1"));
        byte[] data = iim.toByteArray();

        ByteArrayOutputStream app13 = new ByteArrayOutputStream();
        // Photoshop's APP13 signature with its terminating zero, then one image resource block.
        app13.write("Photoshop 3.0\0".getBytes("ISO-8859-1"));
        app13.write("8BIM".getBytes("ISO-8859-1"));
        // Resource id 0x0404, then an empty name stored as a zero length byte padded to even
        // length.
        app13.write(new byte[] { 0x04, 0x04, 0, 0 });
        int32(app13, data.length);
        app13.write(data);
        // Resource data is padded to an even length; here the seven datasets total 96 bytes, so no
        // pad byte is added.
        if (data.length % 2 != 0)
            app13.write(0);
        byte[] seg = app13.toByteArray();

        // SOI and the APP0 (JFIF) segment come first, then the APP13 segment
        int app0End = 4 + (((b[4] & 0xff) << 8) | (b[5] & 0xff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, 0, app0End);
        out.write(0xff);
        out.write(0xed);
        // The segment length counts its own two bytes; with the 122-byte payload built above it is
        // 124. write keeps only the low byte of each value.
        out.write((seg.length + 2) >> 8);
        out.write(seg.length + 2);
        out.write(seg);
        out.write(b, app0End, b.length - app0End);
        return write(dir, "picture.jpg", out.toByteArray());
    }

    /**
     * Twenty MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, joint stereo) followed
     * by an ID3v1.1 tag (title, artist, album, year, track 3).
     */
    public static File mp3(File dir) throws IOException
    {
        return mp3(dir, "song.mp3", 0);
    }

    /** The same song after junk zero bytes, as left by a cut or a padded tag. */
    public static File mp3(File dir, String name, int junk) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Zero-length junk writes nothing, which gives the plain song.
        out.write(new byte[junk], 0, junk);
        for (int f = 0; f < 20; f++)
        {
            // 144 × 128000 / 44100 rounded down gives 417 bytes, the length of an unpadded frame
            // at the stated rate; the frame body stays zero.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            out.write(frame, 0, frame.length);
        }
        byte[] tag = new byte[128];
        // ID3v1 layout: "TAG", 30-byte title at 3, artist at 33, album at 63, 4-byte year at 93,
        // and a comment from 97; unused bytes stay zero.
        put(tag, 0, "TAG");
        put(tag, 3, "Sine Song");
        put(tag, 33, "The Oscillators");
        put(tag, 63, "Test Tones");
        put(tag, 93, "2024");
        put(tag, 97, "made for tests");
        // Byte 125 stays zero, which marks ID3v1.1 and lets byte 126 hold the track number.
        tag[126] = 3;
        // The last byte is the genre byte.
        tag[127] = 8;
        out.write(tag, 0, tag.length);
        return write(dir, name, out.toByteArray());
    }

    /**
     * An MPEG-1 system stream: a 352x288, 25 frame/s video stream and a layer II
     * audio stream (192 kbit/s, 44.1 kHz, stereo), with presentation times 0 and 2 s.
     */
    public static File mpeg1(File dir) throws IOException
    {
        return mpeg1(dir, "movie.mpg", 0);
    }

    /** The same stream with its presentation times starting at firstPts, e.g. 2^31 (6.6 hours in). */
    public static File mpeg1(File dir, String name, long firstPts) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int p = 0; p < 2; p++)
        {
            // 180000 ticks of the 90 kHz system clock are 2 s; firstPts 2^31 is 2147483648 / 90000
            // ≈ 23861 s, about 6.6 hours.
            long pts = firstPts + p * 180000L;
            int32(out, 0x000001ba);
            out.write(new byte[] { 0x21, 0, 1, 0, 1, (byte) 0x80, 0x1b, (byte) 0x91 }, 0, 8);
            // The system header appears only in the first pack, preceded by its 2-byte length.
            if (p == 0)
            {
                int32(out, 0x000001bb);
                byte[] sys = { (byte) 0x80, 0x1b, (byte) 0x91, 0x04, (byte) 0xe1, (byte) 0xff,
                               (byte) 0xc0, (byte) 0xc0, 0x20, (byte) 0xe0, (byte) 0xe0, 0x2e };
                out.write(0);
                out.write(sys.length);
                out.write(sys, 0, sys.length);
            }
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            if (p == 0)
            {
                int32(video, 0x000001b3);
                // Sequence header fields: 12-bit width, 12-bit height, then 4-bit aspect-ratio and
                // frame-rate codes.
                int32(video, (352 << 20) | (288 << 8) | (1 << 4) | 3);
                // Bit-rate field in the top 18 bits, a marker bit, then the buffer-size field.
                int32(video, (2880 << 14) | (1 << 13) | (20 << 3));
            }
            // A picture start code followed by 16 zero bytes stands in for the picture data.
            int32(video, 0x00000100);
            video.write(new byte[16], 0, 16);
            pes(out, 0xe0, pts, video.toByteArray());
            pes(out, 0xc0, pts, new byte[] { (byte) 0xff, (byte) 0xfd, (byte) 0xa0, 0x04, 0, 0, 0, 0 });
        }
        // The program end code closes the stream.
        int32(out, 0x000001b9);
        return write(dir, name, out.toByteArray());
    }

    /**
     * Writes a PES packet with a PTS and no other header fields; the length covers the 5 PTS bytes
     * plus the payload.
     */
    private static void pes(ByteArrayOutputStream out, int stream, long pts, byte[] payload)
    {
        int32(out, 0x00000100 | stream);
        int len = 5 + payload.length;
        out.write(len >> 8);
        out.write(len);
        // The 33-bit PTS goes out as 3, 15 and 15 bits, each group followed by a marker bit; the
        // first byte's 0x21 sets the PTS-only prefix. For pts 2^31, (pts >> 29) & 0x0e is 4, so
        // the first byte is 0x25.
        out.write(0x21 | (int) ((pts >> 29) & 0x0e));
        out.write((int) (pts >> 22));
        out.write((int) ((pts >> 14) & 0xfe) | 1);
        out.write((int) (pts >> 7));
        out.write((int) ((pts << 1) & 0xfe) | 1);
        out.write(payload, 0, payload.length);
    }

    private static void put(byte[] dst, int offset, String s)
    {
        // Bytes not covered by the string stay zero, which ID3v1 uses as padding; a string longer
        // than the room left throws from arraycopy.
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, dst, offset, b.length);
    }

    /**
     * A QuickTime movie (moov before mdat) with a text track holding the samples
     * "Hello", "World", "Good" and "Bye", one a second, two to a chunk, then a
     * 160x120, 10 frame/s video track and a 22050 Hz sound track.
     */
    public static File movWithTextTrack(File dir) throws IOException
    {
        return mov(dir, "captions.mov", true, 2, "Hello", "World", "Good", "Bye");
    }

    /** The same movie with its text track only, whose samples, one a second, hold the texts, perChunk to a chunk. */
    public static File movTextOnly(File dir, int perChunk, String... texts) throws IOException
    {
        return mov(dir, "subtitles.mov", false, perChunk, texts);
    }

    /**
     * Builds moov, then mdat holding the text samples; perChunk must be at least 1, since the
     * chunk count divides by it.
     */
    private static File mov(File dir, String name, boolean withVideoAndSound, int perChunk, String... texts)
        throws IOException
    {
        int scale = 600;
        // mvhd: version and flags, creation and modification times, time scale 600, duration 2 s,
        // rate 1.0 as 16.16, volume 1.0 as 8.8, reserved bytes, matrix, six zeroed preview and
        // selection times, next track id.
        byte[] mvhd = new Atoms()
            .i32(0).i32(0).i32(0).i32(scale).i32(2 * scale).i32(0x10000).i16(0x100)
            .zeros(10).matrix().zeros(24).i32(3).bytes();
        // the text samples come first in mdat: each is a 2-byte length and the text
        Atoms mdatData = new Atoms();
        for (String t : texts)
            mdatData.i16(t.length()).raw(t.getBytes("ISO-8859-1"));
        mdatData.zeros(64);

        // Video sample description: 160x120, 72 dpi as 16.16 values, one frame per sample, a
        // 32-byte Pascal compressor name, depth 24 and colour table id -1.
        byte[] vide = new Atoms().zeros(6).i16(1).i16(0).i16(0).str4("appl").i32(0).i32(0)
            .i16(160).i16(120).i32(72 << 16).i32(72 << 16).i32(0).i16(1)
            .pascal("Animation", 32).i16(24).i16(-1).bytes();
        // Sound sample description: two channels, 16-bit samples, 22050 Hz as a 16.16 fixed-point
        // rate.
        byte[] soun = new Atoms().zeros(6).i16(1).i16(0).i16(0).str4("appl")
            .i16(2).i16(16).i16(0).i16(0).i32(22050 << 16).bytes();
        byte[] text = new Atoms().zeros(6).i16(1)
            .i32(0).i32(1).i16(0xffff).i16(0xffff).i16(0xffff).i16(0).i16(0).i16(120).i16(160)
            .zeros(8).i16(0).raw(new byte[] { 1, 0 }).i16(0).i16(0).i16(0).i16(0)
            .pascal("Helvetica", 0).atom("ftab", new Atoms().i16(1).i16(0).pascal("Helvetica", 0).bytes()).bytes();

        // moov is built twice: the chunk offsets depend on its size
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++)
        {
            // In the first pass moov is still unknown, so its offsets are wrong; the second pass
            // uses the first pass's size, which is the same because no atom size depends on the
            // offset values. The 8 skips mdat's header.
            int dataStart = (moov == null ? 0 : moov.length) + 8;
            Atoms sizes = new Atoms().i32(0).i32(0).i32(texts.length);
            Atoms offsets = new Atoms().i32(0).i32(texts.length / perChunk);
            for (int i = 0; i < texts.length; i++)
            {
                sizes.i32(2 + texts[i].length());
                // Each chunk starts at its first sample: with perChunk 2 and "Hello", "World", the
                // second chunk starts 7 + 7 = 14 bytes after the first.
                if (i % perChunk == 0)
                    offsets.i32(dataStart);
                dataStart += 2 + texts[i].length();
            }
            Atoms textStbl = new Atoms()
                .atom("stsd", new Atoms().i32(0).i32(1).i32(8 + text.length).str4("text").raw(text).bytes())
                .atom("stts", new Atoms().i32(0).i32(1).i32(texts.length).i32(scale).bytes())
                .atom("stsc", new Atoms().i32(0).i32(1).i32(1).i32(perChunk).i32(1).bytes())
                .atom("stsz", sizes.bytes())
                .atom("stco", offsets.bytes());
            // Video and sound get ids 1 and 2 while the text track is 3, and text is listed first.
            Atoms tracks = new Atoms().atom("mvhd", mvhd).atom("trak", track(3, "text", scale, new Atoms(), textStbl));
            if (withVideoAndSound)
                tracks
                .atom("trak", track(1, "vide", scale, new Atoms().atom("vmhd", new Atoms().zeros(12).bytes()),
                    new Atoms().atom("stsd", new Atoms().i32(0).i32(1).i32(8 + vide.length).str4("rle ").raw(vide).bytes())
                               .atom("stts", new Atoms().i32(0).i32(1).i32(20).i32(60).bytes())))
                .atom("trak", track(2, "soun", 22050, new Atoms().atom("smhd", new Atoms().zeros(8).bytes()),
                    new Atoms().atom("stsd", new Atoms().i32(0).i32(1).i32(8 + soun.length).str4("twos").raw(soun).bytes())));
            moov = new Atoms().atom("moov", tracks.bytes()).bytes();
        }
        // moov comes before mdat, matching the dataStart computed above.
        byte[] file = new Atoms().raw(moov).atom("mdat", mdatData.bytes()).bytes();
        return write(dir, name, file);
    }

    private static byte[] track(int id, String type, int scale, Atoms mediaHeader, Atoms stbl)
    {
        // Two seconds in the media's own time scale, e.g. 44100 for the 22050 Hz sound track.
        int duration = 2 * scale;
        // Track duration 1200 is in the movie's 600 scale, 2 s; width and height are 16.16 values.
        byte[] tkhd = new Atoms().i32(0).i32(0).i32(0).i32(id).i32(0).i32(1200).zeros(8)
            .i16(0).i16(0).i16(0).i16(0).matrix().i32(160 << 16).i32(120 << 16).bytes();
        byte[] mdhd = new Atoms().i32(0).i32(0).i32(0).i32(scale).i32(duration).i16(0).i16(0).bytes();
        // A media handler ("mhlr") of the given subtype with an empty Pascal name.
        byte[] hdlr = new Atoms().i32(0).str4("mhlr").str4(type).i32(0).i32(0).i32(0).pascal("", 0).bytes();
        byte[] minf = new Atoms().raw(mediaHeader.bytes()).atom("stbl", stbl.bytes()).bytes();
        byte[] mdia = new Atoms().atom("mdhd", mdhd).atom("hdlr", hdlr).atom("minf", minf).bytes();
        return new Atoms().atom("tkhd", tkhd).atom("mdia", mdia).bytes();
    }

    /** Big-endian byte building for QuickTime atoms. */
    private static final class Atoms
    {
        private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

        Atoms i32(int v)
        {
            int32(m_out, v);
            return this;
        }

        Atoms i16(int v)
        {
            // write keeps the low byte, so any int gives its low 16 bits, and -1 gives 0xFFFF.
            m_out.write(v >> 8);
            m_out.write(v);
            return this;
        }

        Atoms str4(String s)
        {
            return raw(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }

        Atoms raw(byte[] b)
        {
            m_out.write(b, 0, b.length);
            return this;
        }

        Atoms zeros(int n)
        {
            return raw(new byte[n]);
        }

        /** A Pascal string, padded to fillTo bytes when fillTo is larger. */
        Atoms pascal(String s, int fillTo)
        {
            byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            // Length byte first; fillTo counts it, so pascal("Animation", 32) writes 1 + 9 + 22
            // bytes, and fillTo 0 pads nothing.
            m_out.write(b.length);
            raw(b);
            return zeros(Math.max(0, fillTo - b.length - 1));
        }

        /** The identity matrix. */
        Atoms matrix()
        {
            // a, b, u, c, d, v, tx, ty, w; the first six scale and shift in 16.16, while u, v and
            // w are 2.30, where 0x40000000 is 1.0.
            return i32(0x10000).i32(0).i32(0).i32(0).i32(0x10000).i32(0).i32(0).i32(0).i32(0x40000000);
        }

        Atoms atom(String type, byte[] body)
        {
            // An atom's size includes its own 8-byte size and type header.
            return i32(8 + body.length).str4(type).raw(body);
        }

        byte[] bytes()
        {
            return m_out.toByteArray();
        }
    }

    /**
     * An AVI file made at 12:30 on 14 March 2005 (a 24-byte IDIT, before the streams): a 64x48,
     * 10 frame/s uncompressed video stream of 20 frames and an 8 kHz, 8-bit mono PCM audio
     * stream, with empty frames in the movi list.
     */
    public static File avi(File dir) throws IOException
    {
        // Main header: 100000 µs per frame (10 frame/s), total frames 20, two streams, then width
        // and height.
        Riff avih = new Riff().i32(100000).i32(10000).i32(0).i32(0x10).i32(20).i32(0).i32(2).i32(0)
            .i32(64).i32(48).zeros(16);
        // Video stream header with rate 10 over scale 1, i.e. 10 frame/s, and length 20 frames.
        Riff vStrh = new Riff().str4("vids").i32(0).i32(0).i16(0).i16(0).i32(0).i32(1).i32(10)
            .i32(0).i32(20).i32(0).i32(-1).i32(0).i16(0).i16(0).i16(64).i16(48);
        // A BITMAPINFOHEADER: 40 bytes, 64x48, one plane, 24 bits, uncompressed, image size 64 ×
        // 48 × 3 = 9216.
        Riff vStrf = new Riff().i32(40).i32(64).i32(48).i16(1).i16(24).i32(0).i32(64 * 48 * 3)
            .i32(2835).i32(2835).i32(0).i32(0);
        // Audio rate 8000 over scale 1 and length 16000 samples, which matches the 20 chunks of
        // 800 bytes below; sample size 1.
        Riff aStrh = new Riff().str4("auds").i32(0).i32(0).i16(0).i16(0).i32(0).i32(1).i32(8000)
            .i32(0).i32(16000).i32(0).i32(-1).i32(1).i16(0).i16(0).i16(0).i16(0);
        // An 18-byte WAVEFORMATEX: PCM tag 1, mono, 8000 Hz, 8000 bytes/s, block align 1, 8 bits,
        // no extra bytes.
        Riff aStrf = new Riff().i16(1).i16(1).i32(8000).i32(8000).i16(1).i16(8).i16(0);
        Riff hdrl = new Riff().str4("hdrl").chunk("avih", avih)
            .chunk("IDIT", new Riff().str4("Mon Mar 14 12:30:00 2005"))
            .chunk("LIST", new Riff().str4("strl").chunk("strh", vStrh).chunk("strf", vStrf))
            .chunk("LIST", new Riff().str4("strl").chunk("strh", aStrh).chunk("strf", aStrf));
        Riff movi = new Riff().str4("movi");
        for (int i = 0; i < 20; i++)
            movi.chunk("00db", new Riff()).chunk("01wb", new Riff().zeros(800));
        Riff avi = new Riff().str4("AVI ").chunk("LIST", hdrl).chunk("LIST", movi);
        return write(dir, "clip.avi", new Riff().chunk("RIFF", avi).bytes());
    }

    /** Little-endian byte building for RIFF chunks. */
    private static final class Riff
    {
        private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

        Riff i32(int v)
        {
            // write keeps the low byte of each shift, giving little-endian order.
            m_out.write(v);
            m_out.write(v >> 8);
            m_out.write(v >> 16);
            m_out.write(v >> 24);
            return this;
        }

        Riff i16(int v)
        {
            m_out.write(v);
            m_out.write(v >> 8);
            return this;
        }

        Riff str4(String s)
        {
            byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            m_out.write(b, 0, b.length);
            return this;
        }

        Riff zeros(int n)
        {
            m_out.write(new byte[n], 0, n);
            return this;
        }

        Riff chunk(String id, Riff body)
        {
            byte[] b = body.bytes();
            str4(id).i32(b.length);
            m_out.write(b, 0, b.length);
            // Odd bodies get a pad byte that the chunk's size field does not count.
            if (b.length % 2 != 0)
                m_out.write(0);
            return this;
        }

        byte[] bytes()
        {
            return m_out.toByteArray();
        }
    }

    /**
     * A RealMedia file: properties (3 s), a 320x240 video stream, an audio stream,
     * content description (title, author, copyright, comment) and an empty data chunk.
     */
    public static File realMedia(File dir) throws IOException
    {
        // Properties header; the 3000 is the duration in milliseconds, 3 s, and the stream count 2
        // comes near the end.
        Atoms prop = new Atoms().i16(0).i32(64000).i32(48000).i32(1000).i32(500).i32(10).i32(3000)
            .i32(0).i32(0).i32(0).i16(2).i16(0);
        byte[] vidSpecific = new Atoms().i32(34).str4("VIDO").str4("RV20").i16(320).i16(240).zeros(22).bytes();
        Atoms vid = new Atoms().i16(0).i16(0).i32(40000).i32(32000).i32(1000).i32(500).i32(0).i32(0).i32(3000)
            .pascal("Video Stream", 0).pascal("video/x-pn-realvideo", 0).i32(vidSpecific.length).raw(vidSpecific);
        Atoms aud = new Atoms().i16(0).i16(1).i32(24000).i32(16000).i32(600).i32(300).i32(0).i32(0).i32(3000)
            .pascal("Audio Stream", 0).pascal("audio/x-pn-realaudio", 0).i32(4).raw(new byte[] { '.', 'r', 'a', (byte) 0xfd });
        Atoms cont = new Atoms().i16(0);
        for (String t : new String[] { "Real Test", "A. Author", "(c) Tests", "made for tests" })
            cont.i16(t.length()).str4(t);
        Atoms data = new Atoms().i16(0).i32(0).i32(0);
        // RealMedia is big-endian, so Atoms serves here too; the file header's size 18 is its own
        // 8-byte id and size plus 2 + 4 + 4 bytes, and 5 is the number of headers that follow.
        Atoms rm = new Atoms().str4(".RMF").i32(18).i16(0).i32(0).i32(5);
        rmChunk(rm, "PROP", prop);
        rmChunk(rm, "MDPR", vid);
        rmChunk(rm, "MDPR", aud);
        rmChunk(rm, "CONT", cont);
        rmChunk(rm, "DATA", data);
        return write(dir, "stream.rm", rm.bytes());
    }

    private static void rmChunk(Atoms file, String id, Atoms body)
    {
        byte[] b = body.bytes();
        // Unlike Atoms.atom, the id comes before the size, which again counts the 8-byte header.
        file.str4(id).i32(8 + b.length).raw(b);
    }

    private static void dataset(ByteArrayOutputStream out, int tag, byte[] value)
    {
        // An IIM dataset: tag marker 0x1C, record 2, dataset number, 2-byte length, value.
        out.write(0x1c);
        out.write(2);
        out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void int32(ByteArrayOutputStream out, int v)
    {
        // Big-endian, high byte first; write keeps only the low 8 bits of each shift.
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static File write(File dir, String name, byte[] data) throws IOException
    {
        File f = new File(dir, name);
        // Files.write with no options creates the file or truncates an existing one.
        Files.write(f.toPath(), data);
        return f;
    }
}
