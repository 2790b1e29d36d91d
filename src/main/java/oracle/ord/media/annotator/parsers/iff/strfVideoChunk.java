/*
 * Reads the 40-byte BITMAPINFOHEADER of a video stream format chunk into fields, then copies them
 * to the parser's current annotation as video and encoding attributes. Print writes the same
 * fields out as text. Parse must run before DumpToAnnotation, because until then the numeric
 * fields are zero and m_fccCompression is null.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * class strfVideoChunk
 */
public class strfVideoChunk
   extends strfChunk
{
   /**
    * constructor
    */
   protected strfVideoChunk (FourCC fcc, long lSize) throws IOException 
   {
      super (fcc,lSize);
   }

   public void DumpToAnnotation() 
   {
      Annotation ann =    ms_gParser.getAnnotation();
      if (ann == null)    return;
      
      // Width and height are unsigned 32-bit values held in long, so they are boxed as Long and
      // never go negative.
      ann.setAttribute ("VIDEO_SRC_HEIGHT",                  new Long (m_uiHeight));
      ann.setAttribute ("VIDEO_SRC_WIDTH",                   new Long (m_uiWidth));
      ann.setAttribute ("VIDEO_IS_GRAYSCALE",                new Boolean (false));
      
      // VIDEO_DEPTH is the bit count from the header.
      CheckSet (ann, "VIDEO_DEPTH",                          m_wBitCount);
                        
      ann.setAttribute ("MEDIA_SIZE",                        new Long (m_uiSize));
      ann.setAttribute ("MEDIA_FORMAT_ENCODING",             m_fccCompression.toRichString ());
      ann.setAttribute ("MEDIA_FORMAT_ENCODING_CODE",        m_fccCompression.toString ());
      
      // convert from dots-per-meter to dots-per-inch (roughly 39 inches per meter)
      int scale = 39;
      // Integer division truncates toward zero, so 2835 dots per meter gives 2835/39 = 72 rather
      // than 72.7.
      CheckSet        (ann, "VIDEO_HORIZONTAL_RES",          m_iXPelsPerMeter/scale);
      CheckSet        (ann, "VIDEO_VERTICAL_RES",            m_iYPelsPerMeter/scale);
   }
   
   /**
    * Parse
    */
   public void Parse (MADataInputStream stream) throws IOException   
   {
      // BITMAPINFOHEADER structure
      
      m_uiSize             	= stream.readUnsignedInt      ();
      m_uiWidth           	= stream.readUnsignedInt      ();
      m_uiHeight           	= stream.readUnsignedInt      ();
      m_wPlanes            	= stream.readUnsignedShort    ();
      m_wBitCount          	= stream.readUnsignedShort    ();
      m_fccCompression     	= stream.readFourCC           ();
      // The substitution happens at parse time, so DumpToAnnotation and Print both see the
      // replacement code instead of a zero code.
      if (m_fccCompression.equals (0))    m_fccCompression = new FourCC (0x72617720);   // BI_RGB (uncompressed): 'raw '
      m_uiSizeImage        	= stream.readUnsignedInt      ();
      // The resolution fields are the only signed 32-bit reads in the header, so they stay in int.
      m_iXPelsPerMeter     	= stream.readInt        ();
      m_iYPelsPerMeter     	= stream.readInt        ();
      m_uiClrUsed          	= stream.readUnsignedInt      ();
      m_uiClrImportant     	= stream.readUnsignedInt      ();
      
      // report the 40 bytes just read as progress
      ms_gParser                  .getAnnTaskManager().incrTaskCurrent(40);
   }

   /**
    * Print
    */
   public void Print ()   
   {
      super.Print ();
      Print ("\t Size: \t\t" + m_uiSize);
      Print ("\t Width: \t\t" + m_uiWidth);
      Print ("\t Height: \t\t" + m_uiHeight);
      Print ("\t Planes: \t\t" + m_wPlanes);
      Print ("\t BitCount: \t\t" + m_wBitCount);
      Print ("\t Compression: \t\t" + m_fccCompression);
      Print ("\t SizeImage: \t\t" + m_uiSizeImage);
      Print ("\t XPelsPerMeter: \t" + m_iXPelsPerMeter);
      Print ("\t YPelsPerMeter: \t" + m_iYPelsPerMeter);
      Print ("\t ClrUsed: \t\t" + m_uiClrUsed);
      Print ("\t ClrImportant: \t\t" + m_uiClrImportant);
   }

   /*BITMAPINFOHEADER*/
   long           m_uiSize;
   /**
    * The fields follow the header's read order. Unsigned 32-bit fields are kept in long and
    * unsigned 16-bit fields in int, so each one keeps its full unsigned range.
    */
   long           m_uiWidth;
   long           m_uiHeight;
   int          m_wPlanes;
   int          m_wBitCount;
   FourCC         m_fccCompression;
   long           m_uiSizeImage;
   int            m_iXPelsPerMeter;
   int            m_iYPelsPerMeter;
   long           m_uiClrUsed;
   long           m_uiClrImportant;
} //strfVideoChunk
