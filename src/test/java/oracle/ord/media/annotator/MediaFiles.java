package oracle.ord.media.annotator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes small media files of each format the annotator parses, for the tests.
 */
public final class MediaFiles
{
    private MediaFiles()
    {
    }

    /** One second of 8 kHz, 16-bit stereo PCM in a WAV file. */
    public static File wav(File dir) throws IOException
    {
        return audio(dir, "tone.wav", AudioFileFormat.Type.WAVE, false);
    }

    /** One second of 8 kHz, 16-bit stereo PCM in an AU file. */
    public static File au(File dir) throws IOException
    {
        return audio(dir, "tone.au", AudioFileFormat.Type.AU, true);
    }

    /** One second of 8 kHz, 16-bit stereo PCM in an AIFF file. */
    public static File aiff(File dir) throws IOException
    {
        return audio(dir, "tone.aif", AudioFileFormat.Type.AIFF, true);
    }

    private static File audio(File dir, String name, AudioFileFormat.Type type, boolean bigEndian)
        throws IOException
    {
        int frames = 8000;
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++)
        {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            for (int c = 0; c < 2; c++)
            {
                int o = i * 4 + c * 2;
                pcm[o + (bigEndian ? 0 : 1)] = (byte) (s >> 8);
                pcm[o + (bigEndian ? 1 : 0)] = (byte) s;
            }
        }
        AudioFormat fmt = new AudioFormat(8000f, 16, 2, true, bigEndian);
        File f = new File(dir, name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, frames), type, f);
        return f;
    }

    /** A 40x30 RGB picture. */
    private static BufferedImage picture(int type)
    {
        BufferedImage img = new BufferedImage(40, 30, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 40, 30);
        g.setColor(Color.YELLOW);
        g.fillOval(5, 5, 20, 20);
        g.dispose();
        return img;
    }

    public static File gif(File dir) throws IOException
    {
        return image(dir, "picture.gif", "gif", BufferedImage.TYPE_BYTE_INDEXED);
    }

    public static File bmp(File dir) throws IOException
    {
        return image(dir, "picture.bmp", "bmp", BufferedImage.TYPE_3BYTE_BGR);
    }

    public static File tiff(File dir) throws IOException
    {
        return image(dir, "picture.tif", "tiff", BufferedImage.TYPE_3BYTE_BGR);
    }

    private static File image(File dir, String name, String format, int type) throws IOException
    {
        File f = new File(dir, name);
        if (!ImageIO.write(picture(type), format, f))
            throw new IOException("no " + format + " writer");
        return f;
    }

    /**
     * A JFIF picture with an APP13 segment holding an IPTC-IIM block (record version,
     * object name, keywords, creation date, caption, by-line).
     */
    public static File jpegWithIptc(File dir) throws IOException
    {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(picture(BufferedImage.TYPE_3BYTE_BGR), "jpg", jpg);
        byte[] b = jpg.toByteArray();

        ByteArrayOutputStream iim = new ByteArrayOutputStream();
        dataset(iim, 0, new byte[] { 0, 4 });
        dataset(iim, 5, "Sunset".getBytes("ISO-8859-1"));
        dataset(iim, 25, "sky".getBytes("ISO-8859-1"));
        dataset(iim, 55, "20240102".getBytes("ISO-8859-1"));
        dataset(iim, 120, "A yellow sun on a blue sky".getBytes("ISO-8859-1"));
        dataset(iim, 80, "A. Photographer".getBytes("ISO-8859-1"));
        byte[] data = iim.toByteArray();

        ByteArrayOutputStream app13 = new ByteArrayOutputStream();
        app13.write("Photoshop 3.0\0".getBytes("ISO-8859-1"));
        app13.write("8BIM".getBytes("ISO-8859-1"));
        app13.write(new byte[] { 0x04, 0x04, 0, 0 });
        int32(app13, data.length);
        app13.write(data);
        if (data.length % 2 != 0)
            app13.write(0);
        byte[] seg = app13.toByteArray();

        // SOI and the APP0 (JFIF) segment come first, then the APP13 segment
        int app0End = 4 + (((b[4] & 0xff) << 8) | (b[5] & 0xff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, 0, app0End);
        out.write(0xff);
        out.write(0xed);
        out.write((seg.length + 2) >> 8);
        out.write(seg.length + 2);
        out.write(seg);
        out.write(b, app0End, b.length - app0End);
        return write(dir, "picture.jpg", out.toByteArray());
    }

    private static void dataset(ByteArrayOutputStream out, int tag, byte[] value)
    {
        out.write(0x1c);
        out.write(2);
        out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void int32(ByteArrayOutputStream out, int v)
    {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static File write(File dir, String name, byte[] data) throws IOException
    {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }
}
