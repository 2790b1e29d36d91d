package oracle.ord.media.annotator.utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

public class MADataInputStream extends InputStream
    implements OrdSeekableSource
{
    private static final int QT_TIME_OFFSET = 2082826800;
    private static final int BLOCK_SIZE = 32768;
    private OrdSeekableSource        m_src;
    private boolean            m_bLittleEndian;
    private java.lang.String        m_szCharEncoding = getDefaultEncoding();
    private java.lang.String        m_mimetype = null;
    private Status            m_sStatus;
    private long            m_lBlockCounter;
    private long            m_lBytesToRead;
    private static java.lang.String ms_defaultEncoding =
        new InputStreamReader(new ByteArrayInputStream(new byte[1])).getEncoding();
 
    public MADataInputStream(BFILE file, boolean bLittleEndian, java.lang.String szCharEncoding, java.lang.String mimetype)
    {
        m_src = new OrdBfileSeekableSource(file);
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szCharEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }
    
    public MADataInputStream(BLOB blob, boolean bLittleEndian, java.lang.String szCharEncoding, java.lang.String mimetype)
    {
        m_src = new OrdBlobSeekableSource(blob);
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szCharEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }
    
    public MADataInputStream(OrdSeekableSource src, boolean bLittleEndian, java.lang.String szCharEncoding, java.lang.String mimetype)
    {
        m_src = src; 
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szCharEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }
    
    public MADataInputStream(InputStream is)
    {
        if (is instanceof MADataInputStream) 
            init((MADataInputStream)is, ((MADataInputStream)is).isLittleEndian(), 
                ((MADataInputStream)is).getCharEncoding(), null);
        else
            init(is, false, getDefaultEncoding(), null);
    }

    public MADataInputStream(InputStream is, boolean bLittleEndian)
    {
        if (is instanceof MADataInputStream) 
            init((MADataInputStream)is, bLittleEndian, 
                ((MADataInputStream)is).getCharEncoding(),null);
        else
            init(is, bLittleEndian, getDefaultEncoding(),null);
    }

    public MADataInputStream(InputStream is, String szCharEncoding)
    {
        if (is instanceof MADataInputStream) 
            init((MADataInputStream)is, ((MADataInputStream)is).isLittleEndian(), 
                szCharEncoding, null);
        else
            init(is, false, szCharEncoding, null);
    }

    public MADataInputStream(InputStream is, boolean bLittleEndian, String szCharEncoding)
    {
        if (is instanceof MADataInputStream) 
            init((MADataInputStream)is, bLittleEndian, szCharEncoding, null);
        else
            init(is, bLittleEndian, szCharEncoding, null);
    }

    public MADataInputStream(RandomAccessFile raf, boolean bLittleEndian, java.lang.String szCharEncoding, java.lang.String mimetype)
    {
        m_src = new OrdFileSeekableSource(raf);
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szCharEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }
    
    public MADataInputStream(InputStream is, boolean bLittleEndian, String szCharEncoding, java.lang.String mimetype) 
        throws AnnotatorException
    {
        if (is instanceof MADataInputStream) 
            init((MADataInputStream)is, bLittleEndian, szCharEncoding, mimetype); 
        else {
            m_src = new OrdStreamSeekableSource(is);
            m_bLittleEndian = bLittleEndian;
            m_szCharEncoding = szCharEncoding;
            m_mimetype = mimetype;
            m_sStatus = Status.getStatus();
        } 
    }
    public MADataInputStream(MADataInputStream is, boolean bLittleEndian, String szCharEncoding, java.lang.String mimetype) 
    {
        init(is, bLittleEndian, szCharEncoding, mimetype); 
    }
    
    public MADataInputStream(URL url, boolean bLittleEndian, java.lang.String szCharEncoding, java.lang.String mimetype)
        throws AnnotatorException
    {
        m_src = new OrdUrlSeekableSource(url);
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szCharEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }

    public int available()
        throws IOException
    {
        return m_src.available();
    }

    public void close()
        throws IOException
    {
        m_src.close();
    }

    private long convertTime(int i)
    {
        return (long)(i - QT_TIME_OFFSET) * 1000L;
    }

    public static String createString(byte[] byteAry, String encoding)
    {
        String tmpStr = null;
        try
        {
            tmpStr = new String(byteAry, encoding);
        }
        catch(UnsupportedEncodingException ex)
        {
            tmpStr = new String(byteAry);
        }
        catch(IllegalArgumentException ex)
        {
            tmpStr = new String(byteAry);
        }
        return tmpStr;
    }

    public String createStringWithStreamEncoding(byte[] s)
    {
        return createString(s, getCharEncoding());
    }

    public String createStringWithStreamEncoding(byte[] s, int offset, 
        int length)
    {
        return createStringWithStreamEncoding(s, offset, length, 
            getCharEncoding());
    }

    public static String createStringWithStreamEncoding(byte[] s, 
        int offset, int length, String szEncoding)
    {
        String tmpStr = null;
        try
        {
            tmpStr = new String(s, offset, length, szEncoding);
        }
        catch(UnsupportedEncodingException ex)
        {
            tmpStr = new String(s, offset, length);
        }
        catch(IllegalArgumentException ex)
        {
            tmpStr = new String(s, offset, length);
        }
        return tmpStr;
    }

    public void endBlock(FourCC fourCC)
        throws IOException
    {
        if(m_lBlockCounter > 0L)
        {
            Status.Trace("Warning: " + m_lBlockCounter + " bytes remaining in unit " + "with specifier <" + fourCC + ">");
            skipBytes(m_lBlockCounter);
        }
    }

    public long getBytesRead()
    {
        return m_lBytesToRead - m_lBlockCounter;
    }

    public String getCharEncoding()
    {
        return m_szCharEncoding;
    }

    public static String getDefaultEncoding()
    {
        return ms_defaultEncoding;
    }

    public long getLeft()
    {
        return m_lBlockCounter;
    }

    public String getMimeType() 
    {
        return m_mimetype;
    }

    public long getPos()
        throws IOException
    {
        return m_src.getPos();
    }
    
    public boolean getPosSupported()
    {
        return m_src.getPosSupported();
    }

    private OrdSeekableSource getSeekableSource()
    {
        return m_src;
    }
    
    private void init(InputStream in, boolean bLittleEndian, String szEncoding, String mimetype)
    {
        if (in instanceof MADataInputStream)
        {
            init((MADataInputStream)in, bLittleEndian, szEncoding, mimetype);
          return;
        }        
        
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
        try 
        {
            m_src = new OrdStreamSeekableSource(in);
        } 
        catch(AnnotatorException e)
        {
            m_sStatus.ReportError((short)1, e);
        }
    }
    private void init(MADataInputStream in, boolean bLittleEndian, String szEncoding, String mimetype)
    {
        m_src = in.getSeekableSource();
        m_bLittleEndian = bLittleEndian;
        m_szCharEncoding = szEncoding;
        m_mimetype = mimetype;
        m_sStatus = Status.getStatus();
    }
    

    public boolean isLittleEndian()
    {
        return m_bLittleEndian;
    }

    public long length()
        throws IOException
    {
        return m_src.length();
    }
    
    public boolean lengthSupported()
    {
        return m_src.lengthSupported();
    }


    public void mark()
    {
        m_src.mark();
    }

    public synchronized void mark(int readlimit)
    {
        m_src.mark(readlimit);
    }

    public boolean markSupported()
    {
        return true;
    }

    public final int read()
        throws IOException
    {
        int i = m_src.read();
        if(i >= 0)
            m_lBlockCounter--;
        return i;
    }

    public final int read(byte[] array)
        throws IOException
    {
        int i = m_src.read(array);
        if(i > 0)
            m_lBlockCounter -= i;
        return i;
    }

    public final int read(byte[] array, int offset, int length)
        throws IOException
    {
        int i = m_src.read(array, offset, length);
        if(i > 0)
            m_lBlockCounter -= i;
        return i;
    }

    public int read(byte[] array, int offset, int length, long position)
        throws IOException
    {
        m_src.seek(position);
        return read(array, offset, length);
    }
    
    public AVILanguage readAVILanguage()
        throws IOException
    {
        short i = readShort();
        return new AVILanguage(i);
    }

    public byte readByte()
        throws IOException
    {
        int i = read();
        if(i >= 0)
            return (byte)i;
        else
            throw new EOFException();
    }

    public byte[] readByteArray(int length)
        throws IOException
    {
        byte[] byteArray = new byte[length];
        int i = 0;
        do
        {
            if(length - i <= 0)
                break;
            int j = read(byteArray, i, length - i);
            if(j == -1)
                break;
            i += j;
        } while(true);
        return byteArray;
    }

    public int readByteArray(byte[] array, int length)
        throws IOException
    {
        int i = 0;
        do
        {
            if(length - i <= 0)
                break;
            int j = read(array, i, length - i);
            if(j == -1)
                break;
            i += j;
        } while(true);
        return i;
    }

    public long readColor48()
        throws IOException
    {
        long al[] = new long[3];
        al[0] = readUnsignedShortBE();
        al[1] = readUnsignedShortBE();
        al[2] = readUnsignedShortBE();
        return al[0] << 32 | al[1] << 16 | al[2];
    }

    public Date readDate()
        throws IOException
    {
        return new Date(convertTime(readInt()));
    }

    public Date readDate(int stringLength, String dateFormat)
        throws IOException
    {
        Date d = null;
        try 
        {
            String dateString = readString(stringLength);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            d = sdf.parse(dateString);
        } 
        catch (ParseException e) 
        {
            d = null;
        }
        return d;
    }

    public Extended readExtended()
        throws IOException
    {
        int i = readUnsignedShort();
        long l = readLong();
        return new Extended(i, l);
    }

    public FixedPoint16 readFixedPoint16()
        throws IOException
    {
        int i = readUnsignedByte();
        int j = readUnsignedByte();
        return new FixedPoint16(i, j);
    }

    public FixedPoint32 readFixedPoint32()
        throws IOException
    {
        int i = readUnsignedShort();
        int j = readUnsignedShort();
        return new FixedPoint32(i, j);
    }

    public FourCC readFourCC()
        throws IOException
    {
        int i = readIntBE();
        return new FourCC(i);
    }

    public int readInt()
        throws IOException
    {
        if(m_bLittleEndian)
            return readIntLE();
        else
            return readIntBE();
    }
    private int readIntBE()
        throws IOException
    {
        int l = 0;
        int i = read();
        int j = read();
        int k = read();
        l = read();
        if(i >= 0 && j >= 0 && k >= 0 && l >= 0)
            return (i << 24) + (j << 16) + (k << 8) + l;
        else
            throw new EOFException();
    }
    private int readIntLE()
        throws IOException
    {
        byte byte0 = readByte();
        byte byte1 = readByte();
        byte byte2 = readByte();
        byte byte3 = readByte();
        return ((byte3 << 24) + ((byte2 & 0xff) << 16) + ((byte1 & 0xff) << 8)) + (byte0 & 0xff);
    }

    public long readLong()
        throws IOException
    {
        if(m_bLittleEndian)
            return readLongLE();
        else
            return readLongBE();
    }
    private long readLongBE()
        throws IOException
    {
        int i = readInt();
        int j = readInt();
        return ((long)i << 32) + (j & 0xffffffffL);
    }
    private long readLongLE()
        throws IOException
    {
        byte byte0 = readByte();
        byte byte1 = readByte();
        byte byte2 = readByte();
        byte byte3 = readByte();
        byte byte4 = readByte();
        byte byte5 = readByte();
        byte byte6 = readByte();
        byte byte7 = readByte();
        return ((long)byte7 << 56) + ((byte6 & 0xffL) << 48) + ((byte5 & 0xffL) << 40) + ((byte4 & 0xffL) << 32)
            + ((byte3 & 0xffL) << 24) + ((byte2 & 0xffL) << 16) + ((byte1 & 0xffL) << 8) + (byte0 & 0xffL);
    }

    public String readPascalString()
        throws IOException
    {
        return readPascalString(getCharEncoding());
    }

    public String readPascalString(int fillTo)
        throws IOException
    {
        return readPascalString(fillTo, getCharEncoding());
    }

    public String readPascalString(int fillTo, String szEncoding)
        throws IOException
    {
        String s = readPascalString(szEncoding);
        int i = s.length() + 1;
        if(fillTo > i)
            skipBytes(fillTo - i);
        return s;
    }

    public String readPascalString(Short sSize)
        throws IOException
    {
        return readPascalString(sSize, getCharEncoding());
    }

    public String readPascalString(Short sSize, String encoding)
        throws IOException
    {
        int cnt = 0;
        switch(sSize.intValue())
        {   
          case 8:
            cnt = readUnsignedByte();
            break;
    
          case 16:
            cnt = readUnsignedShort();
            break;
    
          case 32:
            cnt = readInt();
            break;
        }
        if(cnt < 0)
        {
            return new String("###ERROR: String length overload");
        }
        byte[] byteAry = new byte[cnt];
        for(int i = 0; i < cnt; i++)
            byteAry[i] = readByte();
    
        return createString(byteAry, encoding);
    }

    public String readPascalString(String encoding)
        throws IOException
    {
        int cnt = readUnsignedByte();
        byte[] byteAry = new byte[cnt];
        for(int i = 0; i < cnt; i++)
            byteAry[i] = readByte();
    
        return createString(byteAry, encoding);
    }

    public QTLanguage readQTLanguage()
        throws IOException
    {
        short i = readShort();
        return new QTLanguage(i);
    }

    public Rectangle readRectangle()
        throws IOException
    {
        short i = readShort();
        short j = readShort();
        short k = readShort();
        short l = readShort();
        return new Rectangle(i, j, k, l);
    }
    

    public short readShort()
        throws IOException
    {
        if(m_bLittleEndian)
            return readShortLE();
        else
            return readShortBE();
    }
    private short readShortBE()
        throws IOException
    {
        int j = 0;
        int i = read();
        j = read();
        short s = 0;
        if(i >= 0 && j >= 0)
        {
            s = (short)((i << 8) + j);
            return s;
        } else
        {
            throw new EOFException();
        }
    }
    private short readShortLE()
        throws IOException
    {
        byte byte0 = readByte();
        byte byte1 = readByte();
        return (short)((byte1 << 8) + (byte0 & 0xff));
    }

    public String readString(int stringLength)
        throws IOException
    {
        return readString(stringLength, getCharEncoding());
    }

    public String readString(int stringLength, String encoding)
        throws IOException
    {
        byte[] tmpByteArray = readByteArray(stringLength);
        String tmpString = createString(tmpByteArray, encoding);
        return tmpString.trim();
    }
    

    public int readUnsignedByte()
        throws IOException
    {
        int cnt = read();
        if(cnt >= 0) {
            return cnt;
        } else
        {
            throw new EOFException();
        }
    }

    public long readUnsignedInt()
        throws IOException
    {
        if(m_bLittleEndian)
            return readUnsignedIntLE();
        else
            return readUnsignedIntBE();
    }
    
    private long readUnsignedIntBE()
        throws IOException
    {
        int i = readUnsignedByte();
        int j = readUnsignedByte();
        int k = readUnsignedByte();
    
        return ((long)i << 24) + ((long)j << 16) + ((long)k << 8) + (long)readUnsignedByte();
    }
    
    private long readUnsignedIntLE()
        throws IOException
    {
        int i = readUnsignedByte();
        int j = readUnsignedByte();
        int k = readUnsignedByte();
    
        return ((long)readUnsignedByte() << 24) + ((long)k << 16) + ((long)j << 8) + (long)i;
    }

    public int readUnsignedShort()
        throws IOException
    {
        if(m_bLittleEndian)
            return readUnsignedShortLE();
        else
            return readUnsignedShortBE();
    }
    
    private int readUnsignedShortBE()
        throws IOException
    {
        int j = 0;
        int i = read();
        j = read();
        if(i >= 0 && j >= 0)
        {
            return (i << 8) + j;
        } else
        {
            throw new EOFException();
        }
    }
    
    private int readUnsignedShortLE()
        throws IOException
    {
        int i = readUnsignedByte();
        int j = readUnsignedByte();
        return (j << 8) + i;
    }
    

    public synchronized void reset()
        throws IOException
    {
        m_src.reset();
    }

    public void seek(long position)
        throws IOException
    {
        long startPos = 0L;
        long endPos = 0L;

        if(getPosSupported()) {
            startPos = getPos();
         }
        
        m_src.seek(position);

        if(getPosSupported()) {
            endPos = getPos();
            m_lBlockCounter -= endPos - startPos;
        }

    }
    
    public boolean seekSupported()
    {
        return m_src.seekSupported();
    }
    

    private void setCharEncoding(String szNewCharEncoding)
    {
        m_szCharEncoding = szNewCharEncoding != null ? szNewCharEncoding : getDefaultEncoding();
    }

    public void setLittleEndian(boolean bLittleEndian)
    {
        m_bLittleEndian = bLittleEndian;
    }

    public void setMimeType(String mimetype) 
    {
        m_mimetype = mimetype;
    }

    public long skip(long n)
        throws IOException
    {
        return skipBytes(n);
    }

    public int skipBytes(int i)
        throws IOException
    {
        return (int)skipBytes((long)i);
    }

    public long skipBytes(long l)
        throws IOException
    {
        long lTotalSkipped = 0L;
        long lSkipped;
        for(; l > BLOCK_SIZE; l -= lSkipped)
        {
            lSkipped = skipBytesWithMaxBlock(BLOCK_SIZE);
            if(lSkipped < 1L)
                return lTotalSkipped;
            lTotalSkipped += lSkipped;
        }

        for(; l > 0L; l -= lSkipped)
        {
            lSkipped = skipBytesWithMaxBlock((int)l);
            if(lSkipped < 1L)
                return lTotalSkipped;
            lTotalSkipped += lSkipped;
        }

        return lTotalSkipped;
    }

    private int skipBytesWithMaxBlock(int skip)
        throws IOException
    {
        int i = (int)m_src.skip(skip);
        m_lBlockCounter -= i;
        return i;
    }

    public void startBlock()
    {
        startBlock(0L);
    }

    public void startBlock(long bytesToRead)
    {
        m_lBytesToRead = bytesToRead;
        m_lBlockCounter = bytesToRead;
    }
 }
