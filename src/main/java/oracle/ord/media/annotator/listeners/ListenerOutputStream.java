package oracle.ord.media.annotator.listeners;

import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.annotator.utils.Status;

//------------------------------------------------------------------------
//------------------------------Listeners stuff ---------------------------
//------------------------------------------------------------------------
/**
 * ListenerOutputStream that enables redirecting the output to the 
 * listeners. You can redirect the system globals System.err and 
 * System.out to this ListenerOutputStream.
 */
public class ListenerOutputStream extends OutputStream
{

    /**
     * Creates a stream that reports its output to the listeners.
     * @param mode defines the type of listeners (outputlistener) that will
     * receive the output.
     */
    public ListenerOutputStream(short mode) 
    {
	// The mode is passed unchanged to every Report call, so it selects which output listeners see
	// this stream's text.
	m_sOutputMode = mode;
	m_bOpened = true;
    }

    /**
     * Close the stream.
     * @exception IOException if there will be any IOexceptions.
     */
    public void close() throws IOException {
	// Only clears the flag; no write method checks it, so output keeps reaching the listeners
	// after close.
	m_bOpened = false;
    }

    /**
     * Flush the buffers. This method does nothing since there is no buffering
     * @exception IOException if there will be any IOexceptions.
     */
    public void flush() throws IOException {
    }
    
    /**
     * Writes an integer to the stream.
     * @param i the integer that will be written.
     * @exception IOException if there will be any IOexceptions.
     */
    public void write(int i) throws IOException {
	// Reports the low-order byte of the int as text, decoded the same way as write(byte[]).
	String s = new String(new byte[] { (byte) i });
	m_st.Report(m_sOutputMode, s);
    }

    /**
     * Writes an array of bytes to the stream.
     * @param bytes the bytes that will be written.
     * @exception IOException if there will be any IOexceptions.
     */
    public void write(byte[] bytes) throws IOException {
	// Decodes with the platform default charset, so a multi-byte character split across two writes
	// may be reported as garbled text.
	String s = new String(bytes);
	m_st.Report(m_sOutputMode, s);
    }
    
    /**
     * Writes an bytes from a given offset and a given length to the stream.
     * @param bytes the bytes to write.
     * @param offset the offset to start reading from bytes.
     * @param length the length to read and write from bytes.
     * @exception IOException if there will be any IOexceptions.
     */
    public void write(byte[] bytes, int offset, int length) throws IOException {
	// Throws IndexOutOfBoundsException if offset or length fall outside the array.
	String s = new String(bytes, offset, length);
	m_st.Report(m_sOutputMode, s);
    }
    
    private short m_sOutputMode;
    private boolean m_bOpened;
    /**
     * Taken once from the shared Status instance when the stream is created; all reports go
     * through it.
     */
    private Status m_st = Status.getStatus();
}
