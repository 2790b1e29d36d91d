/*
 * Holds the compressed movie data. ParseAtom reads the uncompressed size and the zlib payload,
 * inflates it into a byte array, parses that array as a moov atom from a new stream, and keeps the
 * moov atom as its child. The compression type comes through the constructor from the earlier dcom
 * atom.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class cmvdAtom extends Atom {

  private int m_iUncompressedSize;
  private FourCC m_fccCompressionType; 
  private moovAtom m_moovAtom;

  public cmvdAtom(FourCC atomType, int atomSize, FourCC compType, QtParser p) {
    super(atomType, atomSize, p);
    m_fccCompressionType = compType;
  }

  public long ParseAtom(MADataInputStream madis) throws IOException {
    byte[] buf;

    // Only zlib is handled; any other type from the dcom atom ends in an IOException.
    if (m_fccCompressionType.equals(CONST.DCOM_zlib)) { // 'zlib'
        m_iUncompressedSize = madis.readInt();

	/* Subtract the 4 bytes we read earlier. */
        m_iSizeLeft -= 4;

	/* Read in the zlib data. */
        buf = madis.readByteArray(m_iSizeLeft);

	/* Unzip the data back into a new MADataInputStream. */
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        InflaterInputStream iis = new InflaterInputStream(bais);
        MADataInputStream localMDIS;

	/* Read enough data based on what we unzipped into that stream. */
	buf = readInflated(iis, m_iUncompressedSize);

	/* Recreate the new localMDIS input stream. Place it back into the 
	   ordering of the program. */
        bais = new ByteArrayInputStream(buf);
        // The inflated bytes are parsed with the same character encoding as the outer parser.
        localMDIS = new MADataInputStream(bais, m_qtp.getCharEncoding());

        m_moovAtom = null;
        try {
            // A failure here, including a first atom that is not a moov atom and so fails the
            // cast, surfaces as an IOException with no message.
            m_moovAtom = (moovAtom) Atom.CreateOuterAtom(localMDIS, m_qtp);
        } catch (Exception e) {
	    throw new IOException();
        }

        m_moovAtom.ParseAtom(localMDIS);
        m_vctAtoms.addElement(m_moovAtom);
	localMDIS.close();
	iis.close();
	bais.close();
    } else {
        throw new IOException("Unsupported compression for movie resources.");
    } 
   
    return m_iAtomSize; 

  }

  /**
   * Reads exactly size bytes in chunks of up to 8192, for example 20000 bytes as 8192, 8192 and
   * 3616 when each read fills its request. A negative size or an early end of stream throws.
   */
  private static byte[] readInflated(InputStream in, int size) throws IOException {
    if (size < 0) {
        throw new IOException("Invalid uncompressed size: " + size);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] chunk = new byte[8192];
    int remaining = size;
    while (remaining > 0) {
        int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
        if (n < 0) {
            throw new EOFException();
        }
        baos.write(chunk, 0, n);
        remaining -= n;
    }
    return baos.toByteArray();
  }

  public void Print() {
    super.Print();
    Print("\t Uncompressed Size: \t\t" + m_iUncompressedSize + "\n");

    // Needs ParseAtom to have set the moov atom first.
    m_moovAtom.Print();

    return;
  }

}
