/*
 * Parses the user-data container of a QuickTime movie into child entries, each a four-character
 * type with its raw payload, held in two parallel vectors that ParseAtom fills. Print and
 * SaveIntoAnnotation walk both vectors in step, so ParseAtom must run first or the vectors are
 * still null. SaveIntoAnnotation decodes each payload with ReadUserDataText, using the parser's
 * character encoding, and maps known types onto annotation attributes. Repeated entries for some
 * attributes are joined with separators.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/*
 * Defines user data atom
 */

public class udtaAtom extends Atom
{
  // for user data list
  private Vector m_vTypes;
  /**
   * Holds each byte[] payload at the same index as its type in m_vTypes; both vectors must keep
   * equal length because readers advance them together.
   */
  private Vector m_vValues;

  //----------------------------------------------------------------------------

  private final static int optZeroPadLength = 4;

  //----------------------------------------------------------------------------

  public udtaAtom(FourCC fccAtomType, int AtomSize, QtParser qtp)
  {
    super(fccAtomType, AtomSize, qtp);
  }

  //----------------------------------------------------------------------------

  public long ParseAtom(MADataInputStream stream) throws IOException
  {
    // Every read of this atom's body happens between startBlock, sized by m_iSizeLeft, and
    // endBlock with the atom type.
    stream.startBlock(m_iSizeLeft);

    // Counts bytes used by child atoms, headers included; the loop stops once optZeroPadLength
    // bytes or fewer remain, e.g. m_iSizeLeft 40 after one 36-byte child gives 40-36-4 = 0.
    int allAtomsSize = 0;
    m_vTypes = new Vector();
    m_vValues = new Vector();

    // read in all atoms in udta
    while (((m_iSizeLeft - allAtomsSize) - optZeroPadLength) > 0)
    {
      int atomSize = stream.readInt();
      FourCC fccAtomType = stream.readFourCC();

      // A size below 8 cannot hold its own header, and one larger than the unread space would
      // overrun this atom; either aborts the parse.
      if (atomSize < 8 || atomSize > (m_iSizeLeft - allAtomsSize))
      {
        throw new IOException(
           new StringBuffer("Invalid atom size in UserData Atom: ").
           append(atomSize).toString());
      }

      allAtomsSize += atomSize;
      // The payload excludes the 4-byte size and 4-byte type already read, so an atomSize of 20
      // yields 12 bytes.
      byte[] value = stream.readByteArray(atomSize - 8);

      m_vTypes.addElement(fccAtomType);
      m_vValues.addElement(value);
    } // end while

    // skip over optional 0 pad
    if ((m_iSizeLeft - allAtomsSize) <= optZeroPadLength)
        stream.skipBytes(optZeroPadLength);

    stream.endBlock(m_fccAtom);

    // Returns m_iAtomSize rather than a count of bytes read in this method.
    return m_iAtomSize;
  }

  //----------------------------------------------------------------------------

  public void Print()
  {
    super.Print();

    Enumeration type = m_vTypes.elements();
    Enumeration dec = m_vValues.elements();

    while (type.hasMoreElements())
    {
      String t = ((FourCC) type.nextElement()).toString();

      byte[] arr = (byte[]) dec.nextElement();

      // The whole payload, including its length and language prefix, is converted, so printed
      // values can carry leading bytes.
      String value = m_qtp.createStringWithStreamEncoding(arr);

      Print(new StringBuffer("\t type:  ").
	  append(t).
	  append("   value: ").
	  append(value).
	  toString());
    } // end while
  }

  // ---------------------------------------------------------------------------

  public static String ReadUserDataText(MADataInputStream stream)
     throws IOException
  {
    // Text layout is a signed 16-bit byte count, a 16-bit language code that is discarded, then
    // that many text bytes.
    short textSize = stream.readShort();
    stream.readShort(); // skip language
    String str = null;

    // Zero passes and produces an empty string; the largest accepted count is 32767.
    if (textSize < 0)
    {
       throw new IOException(
          new StringBuffer("Negative text size in UserData Atom: ").
          append(textSize).toString());
    }

    byte[] byteArr = new byte[textSize];

    for (int i = 0; i < byteArr.length; i++)
    {
	// reading 1 byte at a time
	byteArr[i] = stream.readByte();
    }

    str = stream.createStringWithStreamEncoding(byteArr);

    // Trimming drops leading and trailing whitespace and padding from the decoded text.
    return str.trim();
  }

  //----------------------------------------------------------------------------

  public void SaveIntoAnnotation(Annotation aAnot)
  {
    Enumeration type = m_vTypes.elements();
    Enumeration val = m_vValues.elements();

    byte[] value = null;
    ByteArrayInputStream bais = null;
    MADataInputStream mais = null;

    while (type.hasMoreElements())
    {
      String realName = null;
      String itemValue = null;
      // Set before the try so the catch message always has a type to print.
      FourCC typeOfAttr = new FourCC(0);

      try
      {
        typeOfAttr = (FourCC) type.nextElement();
        value = (byte[]) val.nextElement();
	bais = new ByteArrayInputStream(value);
	// Each entry gets a fresh stream over its own payload, so reads never run into the next
	// entry's bytes.
	mais = new MADataInputStream(bais, m_qtp.getCharEncoding());

	// Types are compared by their 32-bit integer form.
	switch(typeOfAttr.intValue())
	{
	  case 0xA9474E52:  // MEDIA_CATEGORY
	  {
	    realName =  ReadUserDataText(mais);
	    // Repeated category entries are joined with a colon, e.g. "News" then "Sports" gives
	    // "News:Sports"; the other merged attributes use " / ".
	    String categoryName = (String)aAnot.
                getAttribute("MEDIA_CATEGORY");
	    itemValue = (categoryName == null) ? realName :
		           categoryName + ":" + realName;

	    aAnot.setAttribute("MEDIA_CATEGORY", itemValue);

	    break;
	  }

	  case 0xA9636D74:  // (c)cmt MEDIA_USER_DATA
	  {
            realName = ReadUserDataText(mais);
	    String userData = (String)aAnot.getAttribute("MEDIA_USER_DATA");

            itemValue = (userData == null) ? realName : userData +
                          " / " + realName;

	    aAnot.setAttribute("MEDIA_USER_DATA", itemValue);

	    break;
	  }

	  case 0xA9637079:  // (c)cpy copyright user data
	  {
	    // Single-valued attributes such as this are overwritten, so the last matching entry wins.
	    aAnot.setAttribute("MEDIA_COPYRIGHT",
			       ReadUserDataText(mais));
	    break;
	  }

	  case 0xA9646179: 	// (c)day MEDIA_CONTENT_DATE
	  {
	    aAnot.setAttribute("MEDIA_CONTENT_DATE",
			       ReadUserDataText(mais));
	    break;
	  }

	  case 0xA9646573: 	// (c)des MEDIA_DESCRIPTION
	  {
            realName = ReadUserDataText(mais);
	    String desc = (String)aAnot.getAttribute("MEDIA_DESCRIPTION");

            itemValue = (desc == null) ? realName : desc +
                          " / " + realName;

	    aAnot.setAttribute("MEDIA_DESCRIPTION", itemValue);

	    break;
	  }

	  case 0xA9646972: 	// (c)dir MOVIE_DIRECTOR
	  {
	    aAnot.setAttribute("MOVIE_DIRECTOR",
			       ReadUserDataText(mais));
	    break;
	  }

 	  // All nine edit entries merge into one attribute in the order they appear in the movie.
 	  case 0xA9656431:
	  case 0xA9656432:
	  case 0xA9656433:
	  case 0xA9656434:
	  case 0xA9656435:
	  case 0xA9656436:
	  case 0xA9656437:
	  case 0xA9656438:
	  case 0xA9656439: 
	  {
       	    // MOVIE_EDIT_INFORMATION, (c)ed1 .. (c)ed9
	    // we want to just extract the value
	    // of the attribute, and we extend it so as to preserve
	    // the entire value of the attribute
       	    realName = ReadUserDataText(mais);

	      String prevMovieEditInfo = (String)
		aAnot.getAttribute("MOVIE_EDIT_INFORMATION");

	     itemValue =  (prevMovieEditInfo == null) ? realName :
		  prevMovieEditInfo + " / " + realName;

	    aAnot.setAttribute("MOVIE_EDIT_INFORMATION", itemValue);
	    break;
	  }

	  case 0xA9666D74: 	// (c)fmt MEDIA_AUTHORING_TOOL
          // This type shares the authoring-tool branch and merges into the same attribute.
          case 0x4050524D:
	  {
	    realName =  ReadUserDataText(mais);

	    String toolUsed = (String)aAnot.getAttribute("MEDIA_AUTHORING_TOOL");

	    itemValue = (toolUsed == null) ? realName :
			  toolUsed + " / " + realName;

	    aAnot.setAttribute("MEDIA_AUTHORING_TOOL", itemValue);
	    break;
	  }

	  case 0xA9696E66: // (c)inf MEDIA_INFORMATION
	  {
            realName = ReadUserDataText(mais);
	    
            String info = (String)aAnot.getAttribute("MEDIA_INFORMATION");
            itemValue = (info == null) ? realName : 
                           info + " / " + realName;

	    aAnot.setAttribute("MEDIA_INFORMATION", itemValue);

	    break;
          }

	  case 0xA96E616D: 	   // (c)nam MEDIA_TITLE user data
	  {
	    aAnot.setAttribute("MEDIA_TITLE",
			       ReadUserDataText(mais));
	    break;
	  }

	  case 0xA9707264:  // (c)prd MEDIA_PRODUCER
	  {
	    aAnot.setAttribute("MEDIA_PRODUCER",
			       ReadUserDataText(mais));
	    break;
	  }

	  case 0xA9707266: 	// (c)prf MOVIE_CAST
	  {
	    aAnot.setAttribute("MOVIE_CAST",
			       ReadUserDataText(mais));
	    break;
	  }

	  case 0xA9737263:
	  case 0xA9777274:
	  {
	    // MEDIA_CREDITS user data, (c)src and (c)wrt

	    // we want to just extract the value
	    // of the attribute, and we extend it so as to preserve
	    // the entire value of the attribute

            realName = ReadUserDataText(mais);

	    String previousName = (String)
		aAnot.getAttribute("MEDIA_CREDITS");

	     itemValue =  (previousName == null) ? realName :
		       previousName + " / " + realName;

	    aAnot.setAttribute("MEDIA_CREDITS", itemValue);
	    break;
	  }

	  case 0xA977726E: // (c)wrn MOVIE_WARNING
	  {
	    realName = ReadUserDataText(mais);

	      String prevWarning = (String)
		aAnot.getAttribute("MOVIE_WARNING");

	     itemValue =  (prevWarning == null) ? realName :
		  prevWarning + " / " + realName;
	    aAnot.setAttribute("MOVIE_WARNING", itemValue);

	    break;
	  }

	  default:
	  {
	    // Unrecognised types are only traced; nothing is written to the annotation.
	    Status.Trace("No match found for attribute <" + 
			 typeOfAttr + ">");
	  }
	} // end switch  
      } // end try
      catch (IOException ioe)
      {
        Status.Trace("IOException while reading user data atom: " + typeOfAttr); 
        Status.getStatus().ReportError((short) 1, ioe);
	// A failed read reports the error and ends the method, so later entries are skipped while
	// attributes already set stay in the annotation.
	return;
      }
    } // end while
  }
} // end class
