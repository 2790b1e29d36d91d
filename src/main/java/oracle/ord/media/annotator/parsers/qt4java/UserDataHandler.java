/*
 * Reads QuickTime user data items from a movie or a track and maps each known item type onto an
 * annotation attribute as text. The constructor used picks the source: the Movie one leaves
 * m_track null and the Track one leaves m_movie null, and parse uses the movie when it is set.
 * processUserData walks every type and every item of that type, skips the first USER_DATA_OFFSET
 * bytes, decodes the rest with the parser's character encoding and hands the text to
 * setAnnAttribute. Repeated items either overwrite their attribute or are joined to it with a
 * separator, depending on the type.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTHandleRef;

public class UserDataHandler
{
  /**
   * Number of leading bytes skipped in each item before its text; items no longer than this are
   * ignored.
   */
  private static final int USER_DATA_OFFSET = 4;

  // QT refs 
  private Movie m_movie = null;
  private Track m_track = null;
  // Annotation Refs
  private Annotation m_ann = null;

  public UserDataHandler(Movie m, Annotation ann)
  {
    m_movie = m;
    m_ann = ann;
  }
  
  public UserDataHandler(Track t, Annotation ann)
  {
    m_track = t;
    m_ann = ann;
  }

  /**
   * Puts the existing value first, then the separator, then the new value: existing "Drama", new
   * "Comedy" and ":" give "Drama:Comedy"; with no existing value the new value is stored alone.
   */
  private void appendToAnnAttribute(String sName, String sValue, String sSeparator)
  {
    String sOldName = sValue;
    String sNewName = (String)m_ann.getAttribute(sName);

    if(sNewName != null)
    {
      sNewName += sSeparator;
      sNewName += sOldName;
    }
    else
    {
      sNewName = sValue;
    }

    m_ann.setAttribute(sName, sNewName);
  }

  /**
   * Returning true makes processUserData skip every item of that type.
   */
  private boolean isHintedUserDataAtom(int iAtom)
  {
    // Apple Specific
    if(iAtom == 0x68696e76 || // hinted user data atoms
       iAtom == 0x686e7469)
    {
      Status.Trace(new String("Hinted track user data list found"));
      return true;
    }

    return false;
  }
  
  // parse user data and save into annotation object
  public void parse() throws ParserException
  {
    try 
    {
      UserData ud = null;

      if(m_movie != null)
        ud = m_movie.getUserData();
      else
        ud = m_track.getUserData();

      processUserData(ud);

    }
    catch(quicktime.QTException qte)
    {
      throw new ParserException("Cannot process user data information", qte);
    }
  }

  private void processUserData(UserData ud) throws quicktime.QTException
  {
    int iType = 0;
    int i = 1;
    byte[] bArray = null;

    // Process all UserData types
    for(iType = ud.getNextType(0); iType != 0; iType = ud.getNextType(iType))
    {
      // Types are enumerated by chaining getNextType from 0 until it returns 0.
      if(isHintedUserDataAtom(iType))
        continue; // ignore these special UserData types

      // Process all occurrences of current type
      int iCount = ud.countType(iType);
    
      // Item indices within a type are 1-based, so the loop runs from 1 to the count inclusive.
      for(i = 1; i <= iCount; i++)
      {
        QTHandleRef qtRef = ud.getData(iType, i);
        // An item of size 10 yields a 6-byte array copied from offset 4.
        int iSize = qtRef.getSize();
        // skip items that hold nothing beyond the atom header
        if(iSize > USER_DATA_OFFSET)
        {
          // get the string. Start copying after user data atom size and identifier
          bArray = new byte[iSize - USER_DATA_OFFSET];
          // extract only the string associated to this item
          qtRef.copyToArray(USER_DATA_OFFSET, bArray, 0, iSize - USER_DATA_OFFSET);
          
          // The encoding comes from the parser that owns the annotation; trim drops leading and
          // trailing whitespace so padded fields compare and join cleanly.
          String sUserDataValue = 
            MADataInputStream.createString(bArray, m_ann.getParser().getCharEncoding()).trim();
          
          setAnnAttribute(iType, sUserDataValue);
        }
      }
    }
  }

  // Map user data types to annotation attributes
  private void setAnnAttribute(int iUserDataType, String sValue)
  {
    // Single-valued attributes are overwritten, so the last occurrence wins; list-like ones are
    // appended with ":" or " / "; unknown types are only traced.
    switch(iUserDataType)
    {
      case 0xA9474E52: // (c)GNR
        appendToAnnAttribute("MEDIA_CATEGORY", sValue, ":");
      break;

      case 0xA9636D74: // (c)cmt
        appendToAnnAttribute("MEDIA_USER_DATA", sValue, " / ");
      break;

      case 0xA9637079: // (c)cpy
        m_ann.setAttribute("MEDIA_COPYRIGHT", sValue);
      break;

      case 0xA9646179: // (c)day
        m_ann.setAttribute("MEDIA_CONTENT_DATE", sValue);
      break;

      case 0xA9646573: // (c)des
        appendToAnnAttribute("MEDIA_DESCRIPTION", sValue, " / ");
      break;

      case 0xA9646972: // (c)dir
        m_ann.setAttribute("MOVIE_DIRECTOR", sValue);
      break;

      // All nine numbered edit entries feed one attribute in enumeration order.
      case 0xA9656431: // (c)ed1 .. (c)ed9
      case 0xA9656432:
      case 0xA9656433:
      case 0xA9656434:
      case 0xA9656435:
      case 0xA9656436:
      case 0xA9656437:
      case 0xA9656438:
      case 0xA9656439:
        appendToAnnAttribute("MOVIE_EDIT_INFORMATION", sValue, " / ");
      break;

      case 0xA9666D74: // (c)fmt
      case 0x4050524D: // @PRM
        appendToAnnAttribute("MEDIA_AUTHORING_TOOL", sValue, " / ");
      break;

      case 0xA9696E66: // (c)inf
        appendToAnnAttribute("MEDIA_INFORMATION", sValue, " / ");
      break;

      case 0xA96E616D: // (c)nam
        m_ann.setAttribute("MEDIA_TITLE", sValue);
      break;

      case 0xA9707264: // (c)prd
        m_ann.setAttribute("MEDIA_PRODUCER", sValue);
      break;

      case 0xA9707266: // (c)prf
        m_ann.setAttribute("MOVIE_CAST", sValue);
      break;

      // Both types join into the same attribute with " / ", giving the same result
      // appendToAnnAttribute would.
      case 0xA9737263: // (c)src
      case 0xA9777274: // (c)wrt
        String sTmpValue = sValue;
        String sRes =  (String)m_ann.getAttribute("MEDIA_CREDITS");
        if(sRes != null)
        {
          sTmpValue = sRes + " / " + sTmpValue;
        }
        m_ann.setAttribute("MEDIA_CREDITS", sTmpValue);
      break;

      case 0xA977726E: // (c)wrn
        appendToAnnAttribute("MOVIE_WARNING", sValue, " / ");
      break;

      default:
        Status.Trace(new String("No match found for attribute <" + iUserDataType + "> Value was <" + sValue + ">")); 
      break;
    }
  }
 
}
