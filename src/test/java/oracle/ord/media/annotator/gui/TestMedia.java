package oracle.ord.media.annotator.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Media files the GUI tests open, made in code. */
final class TestMedia
{
    /** A WAV file: mono, 16-bit PCM at 8000 Hz, the given number of samples of silence. */
    static Path wav(Path file, int samples) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int data = samples * 2;
        bytes.write("RIFF".getBytes("US-ASCII"));
        le32(bytes, 36 + data);
        bytes.write("WAVEfmt ".getBytes("US-ASCII"));
        le32(bytes, 16);
        le16(bytes, 1);         // PCM
        le16(bytes, 1);         // channels
        le32(bytes, 8000);      // sample rate
        le32(bytes, 16000);     // byte rate
        le16(bytes, 2);         // block align
        le16(bytes, 16);        // bits per sample
        bytes.write("data".getBytes("US-ASCII"));
        le32(bytes, data);
        bytes.write(new byte[data]);
        Files.write(file, bytes.toByteArray());
        return file;
    }

    /**
     * A QuickTime movie (moov before mdat) with one text track whose samples, one a second, hold
     * the texts.
     */
    static Path movWithText(Path file, String... texts) throws IOException
    {
        byte[] moov = moov(0, texts);
        byte[] mdat = mdat(texts);
        moov = moov(moov.length + 8, texts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(moov);
        out.write(mdat);
        Files.write(file, out.toByteArray());
        return file;
    }

    private static byte[] moov(int firstSample, String... texts) throws IOException
    {
        int n = texts.length;
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        int offset = firstSample;
        for (String t : texts)
        {
            int size = 2 + t.getBytes("UTF-8").length;
            be(sizes, size, 4);
            be(offsets, offset, 4);
            offset += size;
        }
        byte[] textDesc = cat(be(59, 4), "text".getBytes("US-ASCII"), new byte[6], be(1, 2),
                              new byte[4 + 4 + 6 + 8 + 8 + 2 + 1 + 1 + 2 + 6 + 1]);
        byte[] stbl = atom("stbl",
            atom("stsd", be(0, 4), be(1, 4), textDesc),
            atom("stts", be(0, 4), be(1, 4), be(n, 4), be(600, 4)),
            atom("stsc", be(0, 4), be(1, 4), be(1, 4), be(1, 4), be(1, 4)),
            atom("stsz", be(0, 4), be(0, 4), be(n, 4), sizes.toByteArray()),
            atom("stco", be(0, 4), be(n, 4), offsets.toByteArray()));
        byte[] mdia = atom("mdia",
            atom("mdhd", be(0, 4), be(0, 4), be(0, 4), be(600, 4), be(600 * n, 4), be(0, 2), be(0, 2)),
            atom("hdlr", be(0, 4), "mhlrtext".getBytes("US-ASCII"), new byte[12], new byte[1]),
            atom("minf", stbl));
        byte[] tkhd = atom("tkhd", be(0, 4), be(0, 4), be(0, 4), be(1, 4), be(0, 4), be(600 * n, 4),
                           new byte[8 + 2 + 2 + 2 + 2 + 36], be(160 << 16, 4), be(40 << 16, 4));
        byte[] mvhd = atom("mvhd", be(0, 4), be(0, 4), be(0, 4), be(600, 4), be(600 * n, 4),
                           be(1 << 16, 4), be(1 << 8, 2), new byte[10 + 36 + 4 * 6], be(2, 4));
        return atom("moov", mvhd, atom("trak", tkhd, mdia));
    }

    private static byte[] mdat(String... texts) throws IOException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String t : texts)
        {
            byte[] b = t.getBytes("UTF-8");
            data.write(be(b.length, 2));
            data.write(b);
        }
        return atom("mdat", data.toByteArray());
    }

    private static byte[] atom(String type, byte[]... parts) throws IOException
    {
        byte[] body = cat(parts);
        return cat(be(8 + body.length, 4), type.getBytes("US-ASCII"), body);
    }

    private static byte[] cat(byte[]... parts) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p);
        return out.toByteArray();
    }

    private static byte[] be(int v, int bytes)
    {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++)
            b[i] = (byte) (v >>> (8 * (bytes - 1 - i)));
        return b;
    }

    private static void be(ByteArrayOutputStream out, int v, int bytes) throws IOException
    {
        out.write(be(v, bytes));
    }

    private static void le32(ByteArrayOutputStream out, int v)
    {
        le16(out, v & 0xffff);
        le16(out, v >>> 16);
    }

    private static void le16(ByteArrayOutputStream out, int v)
    {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}
