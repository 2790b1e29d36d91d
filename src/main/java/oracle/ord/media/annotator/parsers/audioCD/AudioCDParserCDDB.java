/*
 * Looks up an audio CD in a CDDB server through its HTTP cddb.cgi interface and copies the reply
 * into an AudioCDAnn and its track annotations. InitCDDB must run first because it sets the user
 * and host names sent in every hello field. QueryCDDB then stores the server's base URL in a
 * static field and sends a query command built from the disc id, track LBAs and length. Its reply
 * supplies the category, disc id, artist and album title that the following read command depends
 * on. The read reply's key=value lines fill track titles and extended data, after which the artist
 * is copied to tracks and escaped newlines are expanded.
 */
package oracle.ord.media.annotator.parsers.audioCD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AudioCDAnn;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.types.AttributeTypeException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.Status;

public class AudioCDParserCDDB
{
    /**
     * Result codes returned by the public methods; note that success is 1 and failure is 0.
     */
    public static final int CDDB_ERR_OK = 1;
    public static final int CDDB_ERR_FAIL = 0;
    public static final int CDDB_ERR_NOT_FOUND = 2;

    /**
     * Status codes found at the start of a CDDB server reply line, checked by the two parse
     * methods.
     */
    private static final int CDDBP_FOUND = 200;
    private static final int CDDBP_ENTRY_OK = 210;
    private static final int CDDBP_NOT_EXACT = 211;
    private static final int CDDBP_NOT_FOUND = 202;
    private static final int CDDBP_DB_ENTRY_NOT_FOUND = 401;
    private static final int CDDBP_SERVER_ERROR = 402;
    private static final int CDDBP_DB_CORRUPTED = 403;
    private static final int CDDBP_NO_HANDSHAKE = 409;
    private static final int CDDBP_UNKNOWN_CMD = 500;
    private static final int CDDBP_INVALID_DISKID = 501;

    /**
     * Static, so every instance shares it and the last QueryCDDB call decides which server all
     * later requests go to.
     */
    private static String m_sCddbSite;
    private static String m_sCddbClientName = new String("OracleMediaAnnotator");
    private static String m_sCddbClientVersion = new String("1.0");
    private static String m_sCddbProtocolVersion = new String("proto=1");

    private String m_sHostName;
    private String m_sUserName;
    /**
     * Disc id string as returned by the query reply; cddbParseQueryResponse sets it and cddbRead
     * sends it back, so the query must succeed before the read.
     */
    private String m_iDiskID;


    /**
     * Runs after every EXTD/EXTT line has been concatenated, so an escape split across two lines
     * is joined before it is expanded.
     */
    private void CleanUpExtendedData(AudioCDAnn CDAnn)
    {
        // cleanup CD extended data
        String UserData = (String)CDAnn.getAttribute("MEDIA_USER_DATA");
        if(UserData != null)
          CDAnn.setAttribute("MEDIA_USER_DATA", ReplaceNewLineChar(UserData));

        // cleanup tracks' extended data
        Annotation Track = null;
        UserData = null;
        // Assumes AUDIO_CD_NUM_OF_TRACKS is an Integer no larger than the track vector, since
        // elementAt is called for each index below it.
        int NumOfTracks = getIntValue(CDAnn, "AUDIO_CD_NUM_OF_TRACKS");
        for (int i=0;i < NumOfTracks; i++){
           Track = (Annotation)CDAnn.GetTracks().elementAt(i);
           UserData = (String)Track.getAttribute("MEDIA_USER_DATA");
           if (UserData != null)
             Track.setAttribute("MEDIA_USER_DATA", ReplaceNewLineChar(UserData));
        }
    }

    //--------------------------------------------------------------------------
    //  GetTrackNumberFromToken
    //--------------------------------------------------------------------------
    private int GetTrackNumberFromToken(String Token, String TrackName)
    {
        // Strips the key prefix, e.g. Token "TTITLE" and TrackName "TTITLE12" give "12", returned
        // as 12; "TTITLEx" fails to parse and gives -1.
        String TrackNo = TrackName.substring(Token.length(), TrackName.length());
        try
        {
            return Integer.valueOf(TrackNo.trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    private boolean isTrackIndex(AudioCDAnn CDAnn, int TrackNum)
    {
        // Guards every elementAt call on the track vector; the -1 from a bad track number is
        // rejected here.
        return TrackNum >= 0 && TrackNum < CDAnn.GetTracks().size();
    }

    //--------------------------------------------------------------------------
    //  InitCDDB
    //--------------------------------------------------------------------------
    public void InitCDDB(Status status)
    {
      // determine user and host name
        try
        {
	      // On failure the error is reported and m_sHostName keeps its previous value, so the
	      // hello field may carry null.
	      m_sHostName = new String(InetAddress.getLocalHost().getHostName());
        }
        catch(Exception e)
        {
	      status.ReportError((short) 1, e);
        }

      m_sUserName = new String(System.getProperty("user.name"));
      // The user name becomes part of the hello field, where '+' separates fields, so all spaces
      // are removed.
      m_sUserName = trimSpaces(m_sUserName);
    }


    //--------------------------------------------------------------------------
    //  PropagateCDAttributes
    //--------------------------------------------------------------------------
    private void PropagateCDAttributes(AudioCDAnn CDAnn)
    {
      Annotation Track = null;
      String CDArtist = null;

      // Without an artist from the query reply nothing is copied; otherwise each track's
      // AUDIO_ARTIST is overwritten with the disc artist.
      CDArtist = (String)CDAnn.getAttribute("AUDIO_CD_ARTIST");
      if (CDArtist == null)
        return;

      // propagate to tracks
      int NumOfTracks = getIntValue(CDAnn, "AUDIO_CD_NUM_OF_TRACKS");
      for (int i=0; i < NumOfTracks; i++){
         Track = (Annotation)CDAnn.GetTracks().elementAt(i);
         Track.setAttribute("AUDIO_ARTIST", CDArtist);
      }
    }

    //--------------------------------------------------------------------------
    //  QueryCDDB
    //--------------------------------------------------------------------------
    public int QueryCDDB(AudioCDAnn CDAnnotation, OperationDesc OpDesc, Status status)
    {

     // build the cddb site URL
      Parameters param = OpDesc.getParameters();
      // get CDDB server host parameter
      String sHost = param.getParameter("CDDB Server Host").getProperty("ParameterValue");
      // get CDDB server port parameter
      String sPort = param.getParameter("CDDB Server Port").getProperty("ParameterValue");

      m_sCddbSite = new String(new StringBuffer("http://").append(sHost).append(":")
                                  .append(sPort).append("/~cddb/cddb.cgi?").toString());

      status.Report((short) 1, new StringBuffer("Querying cddb database <")
                            .append(m_sCddbSite).append("> ...").toString());

      // Filled by the query step with the disc category and then passed to the read command.
      StringBuffer category = new StringBuffer();
      int Ret;

	  Ret = cddbQuery(CDAnnotation, category, status);
	  if (Ret != CDDB_ERR_OK) return Ret;

      status.Report((short) 1, "Reading from cddb database...");
      // The result of cddbRead is not checked, so once the query succeeds this method returns
      // CDDB_ERR_OK whatever the read outcome.
      cddbRead(CDAnnotation, category.toString(), status);

      return CDDB_ERR_OK;
    }


    /**
     * Expands the literal two-character sequence backslash-n, and also backslash-backslash-n, into
     * a real newline; e.g. "a\nb" becomes "a", newline, "b". Any other backslash is dropped,
     * except one in the last position, which is kept.
     */
    private String ReplaceNewLineChar(String str)
    {
       StringBuffer buf = new StringBuffer();
       for (int i=0;i<str.length(); i++){
            if (str.charAt(i)=='\\' && i != str.length() - 1)
            {
                 if (str.charAt(i+1) == 'n'){
                     buf.append("\n");
                     i++;
                 }
                else
                  if (str.charAt(i+1) == '\\' && i != str.length() - 2)
                    if (str.charAt(i+2) == 'n'){
                        buf.append("\n");
                        i += 2;
                    }
            }
            else
                 buf.append(str.charAt(i));
       }
       return buf.toString();
    }

    //--------------------------------------------------------------------------
    //  cddbParseQueryResponse
    //--------------------------------------------------------------------------
    private int cddbParseQueryResponse(
        BufferedReader in,
        AudioCDAnn CDAnn,
        StringBuffer category,
        Status status)
    {
        int retVal;
        String s;

        try{
          s = in.readLine();
        }
        catch(IOException e){
          status.ReportError((short) 1, e);
          return CDDB_ERR_FAIL;
        }

        // Splits on whitespace; the first token is the numeric status code and the remaining
        // tokens are read below for category and disc id.
        StringTokenizer tokens = new StringTokenizer(s);

        // check the response code
        try
        {
            retVal = Integer.valueOf(tokens.nextToken()).intValue();
        }
        catch(Exception e)
        {
            status.ReportError((short) 1, e);
            return CDDB_ERR_FAIL;
        }

        // A 200 line carries the match itself, e.g. "200 rock 7a0b3c0d Some Artist / Some Album".
        // Codes not listed fall through to the same parsing as 200.
        switch (retVal)
        {
            case CDDBP_FOUND:
                status.Report((short) 2, new StringBuffer("CDDB response: ").append(s).toString());
                break;

            // For a reply of 210 or 211, the line that follows is used as if it were the one match and is
            // parsed like a 200 line. Any other candidates listed after it are never read.
            case CDDBP_ENTRY_OK:
            case CDDBP_NOT_EXACT:
                try {
                  s = in.readLine();
                  status.Report((short) 2, new StringBuffer("CDDB response: ").append(s).toString());
                }
                catch(IOException e){
                  status.Report((short) 0, "Error during cddb conneciton.");
                  return CDDB_ERR_FAIL;
                }

                tokens = new StringTokenizer(s);
                break;

            case CDDBP_NOT_FOUND:
                status.Report((short) 0, "Cd entry not found in the CDDB database.");
                return CDDB_ERR_NOT_FOUND;

            case CDDBP_UNKNOWN_CMD:
            case CDDBP_NO_HANDSHAKE:
            case CDDBP_DB_CORRUPTED:
                status.Report((short) 0, "Error during cddb connection. CDDBP_UNKNOWN_CMD");
                return CDDB_ERR_FAIL;

            case CDDBP_INVALID_DISKID:
                status.Report((short) 0, "Invalid disk id supplied.");
                return CDDB_ERR_FAIL;

            default:
                break;
        }

        // save the category
        category.append(tokens.nextToken());
        // save category
        CDAnn.setAttribute("MEDIA_CATEGORY", category.toString());

        // save the discid
        m_iDiskID = new String(tokens.nextToken());

        // save disk title
        String sTitle = null;
        String sArtist = null;
      try
      {
          // Switching the delimiter to "/" takes everything up to the slash as the artist; in the
          // example above that is " Some Artist", trimmed to "Some Artist".
          sArtist = tokens.nextToken("/").trim();

          CDAnn.setAttribute("AUDIO_CD_ARTIST", sArtist);

          // With "\n" as the delimiter, '/' is no longer skipped, so the token starts with the
          // slash ("/ Some Album") and substring(1) removes it.
          sTitle = tokens.nextToken("\n");

          sTitle = sTitle.substring(1);
          sTitle = sTitle.trim();
          CDAnn.setAttribute("MEDIA_TITLE", sTitle);
      }
      catch(Exception e)
      {
          if(sArtist != null){
              // If the line has no "/", the whole rest became the artist and the title read
              // failed, so the artist text is used as the album title too.
              CDAnn.setAttribute("MEDIA_TITLE", sArtist);
          }

      }
        return CDDB_ERR_OK;
    }


    //--------------------------------------------------------------------------
    //  cddbParseReadResponse
    //--------------------------------------------------------------------------
    private int cddbParseReadResponse(BufferedReader in, AudioCDAnn CDAnn, Status status)
    {
        int retVal;
        String s;

        try{
          s = in.readLine();
        }
        catch(IOException e){
          status.ReportError((short) 1, e);
          return CDDB_ERR_FAIL;
        }

        StringTokenizer tokens = new StringTokenizer (s);

        try
        {
            retVal = Integer.valueOf(tokens.nextToken()).intValue();
        }
        catch(Exception e)
        {
            status.ReportError((short) 1, e);
            return CDDB_ERR_FAIL;
        }

        switch(retVal)
        {
            case CDDBP_ENTRY_OK:
                status.Report((short) 2, new StringBuffer("CDDB response: ").append(s).toString());
                break;

            case CDDBP_DB_ENTRY_NOT_FOUND:
            case CDDBP_SERVER_ERROR:
            case CDDBP_DB_CORRUPTED:
            case CDDBP_NO_HANDSHAKE:
            case CDDBP_UNKNOWN_CMD:
                status.Report((short) 0, "Error during cddb connection");
                return CDDB_ERR_FAIL;

            default:
                break;
        }


        String TrackTitle;
        // Album title set by the query step; each track named below gets it as
        // AUDIO_CD_TRACK_ALBUM.
        String AlbumTitle = (String)CDAnn.getAttribute("MEDIA_TITLE");
        String Token;
        int TrackNum;
        String UserData = null;
        String AttrValue;

        Annotation Track;
        try
        {
            s = in.readLine();
        }
        catch(IOException e)
        {
            status.ReportError((short) 1, e);
            return CDDB_ERR_FAIL;
        }

        // A line starting with '.' ends the reply body; lines starting with '#' are only reported.
        // Keys other than TTITLE, EXTT and EXTD are ignored.
        while (s != null && (s.charAt(0) != '.'))
        {
            status.Report((short) 2, new StringBuffer("CDDB response: ").append(s).toString());
            if (s.charAt(0) != '#')
            {
                tokens = new StringTokenizer(s);
                // Splits "KEY=value" at '='; the next token taken with "\n" is "=value", hence
                // substring(1) to drop the equals sign.
                Token = tokens.nextToken("=");
                if (Token.startsWith("TTITLE"))   // get track title
                {
                    // Track numbers in the reply are zero-based indexes into the track vector,
                    // e.g. "TTITLE3=Song" titles the fourth track. A repeated TTITLE key replaces
                    // the earlier title rather than appending.
                    TrackNum = GetTrackNumberFromToken("TTITLE", Token);
                    TrackTitle =  tokens.nextToken("\n");
                    TrackTitle = TrackTitle.substring(1, TrackTitle.length());

                    //Trim trailing spaces
                    TrackTitle = TrackTitle.trim();
                    if (isTrackIndex(CDAnn, TrackNum))
                    {
                        Track = (Annotation)CDAnn.GetTracks().elementAt(TrackNum);
                        //Add Track tile and album name to the Track annotation
                        Track.setAttribute("MEDIA_TITLE", TrackTitle);
                        Track.setAttribute("AUDIO_CD_TRACK_ALBUM", AlbumTitle);
                    }
                }
                else if (Token.startsWith("EXTT")) // get track extended data
                {
                    TrackNum = GetTrackNumberFromToken("EXTT", Token);
                    AttrValue = tokens.nextToken("\n");
                    AttrValue = AttrValue.substring(1, AttrValue.length());
                    AttrValue = AttrValue.trim();
                    // Empty values are skipped; repeated EXTT lines for one track are concatenated
                    // with no separator, and escapes are expanded later in CleanUpExtendedData.
                    if(AttrValue.length() > 0 && isTrackIndex(CDAnn, TrackNum))
                    {
                        Track = (Annotation)CDAnn.GetTracks().elementAt(TrackNum);
                        UserData = getStringValue(Track, "MEDIA_USER_DATA");
                        if (UserData == null)
                          UserData = AttrValue;
                        else
                          UserData = new StringBuffer().append(UserData).append(AttrValue).toString();
                        Track.setAttribute("MEDIA_USER_DATA", UserData);
                    }
                }

                else if (Token.startsWith("EXTD")) // get disk extended data
                {
                    AttrValue = tokens.nextToken("\n");
                    AttrValue = AttrValue.substring(1, AttrValue.length());
                    AttrValue = AttrValue.trim();
                    // Disc extended data follows the same append rule as track data, collecting
                    // across several EXTD lines.
                    if(AttrValue.length() > 0)
                    {
                        UserData = getStringValue(CDAnn, "MEDIA_USER_DATA");
                        if (UserData == null)
                          UserData = AttrValue;
                        else
                          UserData = new StringBuffer().append(UserData).append(AttrValue).toString();
                        CDAnn.setAttribute("MEDIA_USER_DATA", UserData);
                    }
                }
            }
            try
            {
                s = in.readLine();
            }
            catch(Exception e)
            {
                status.ReportError((short) 1, e);
                return CDDB_ERR_FAIL;
            }
        }

        // Order matters: artist propagation and escape cleanup run only after the whole body has
        // been read.
        PropagateCDAttributes(CDAnn);

        CleanUpExtendedData(CDAnn);

        return CDDB_ERR_OK;
    }

    //--------------------------------------------------------------------------
    //  cddbQuery
    //--------------------------------------------------------------------------
    private int cddbQuery(AudioCDAnn CDAnn, StringBuffer category, Status status)
    {
        String query = new String(m_sCddbSite) + "cmd=cddb+query";
        // Query arguments are the hex disc id, the track count, each track's LBA and the total
        // seconds; e.g. id 0x7a0b3c0d, two tracks at LBAs 150 and 20000 and 300 seconds give
        // "cmd=cddb+query+7a0b3c0d+2+150+20000+300".
        query = query + "+" + Long.toHexString(CDAnn.GetCDid());
        query = query + "+" + getIntValue(CDAnn, "AUDIO_CD_NUM_OF_TRACKS");

        // add track LBAs
        Enumeration tracksEnum = CDAnn.GetTracksEnum();
        Annotation nextTrack;

		for (int i=0;i < getIntValue(CDAnn, "AUDIO_CD_NUM_OF_TRACKS"); i++)
		{
			// The enumeration must yield at least as many tracks as AUDIO_CD_NUM_OF_TRACKS.
			nextTrack = (Annotation)tracksEnum.nextElement();
	        query = query + "+" + getIntValue(nextTrack, "AUDIO_CD_TRACK_LBA");
		}

        TimeCodeString TimeCode = (TimeCodeString)CDAnn.getAttribute("MEDIA_DURATION");
        long Time = 0;
        try
        {
            // The (long) cast drops any fractional seconds.
            Time = (long)TimeCode.seconds(CDAnn);
        }
        catch (AttributeTypeException ex)
        {
            status.ReportError((short) 1, ex);
            return CDDB_ERR_FAIL;
        }

        query = query + "+" + Time;
        // The hello field is user+host+client name+client version, followed by the protocol
        // version parameter.
        query = query + "&hello=" + m_sUserName + "+" + m_sHostName + "+" +
		    m_sCddbClientName + "+" + m_sCddbClientVersion + "&" +
		    m_sCddbProtocolVersion;

        URL url = null;
        try
        {
            url = new URL(query);
        }
        catch (MalformedURLException ex)
        {
            status.ReportError((short) 1,  ex);
            return CDDB_ERR_FAIL;
        }

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(url.openStream()));
		}
		catch (IOException ex)
		{
            status.ReportError((short) 1, ex);
            return CDDB_ERR_FAIL;
		}

        // The parser fills category and m_iDiskID, which cddbRead needs next.
        int Ret = cddbParseQueryResponse(in, CDAnn, category, status);

        if (Ret != CDDB_ERR_OK) return Ret;
        return CDDB_ERR_OK;
    }


    //--------------------------------------------------------------------------
    //  cddbRead
    //--------------------------------------------------------------------------
    private int cddbRead(AudioCDAnn CDAnn, String category, Status status)
    {
        String query = new String(m_sCddbSite) + "cmd=cddb+read";

        // Category and disc id must come from a successful query, e.g.
        // "cmd=cddb+read+rock+7a0b3c0d".
        query = query + "+" + category;
        query = query + "+" + m_iDiskID;
        query = query + "&hello=" + m_sUserName + "+" + m_sHostName + "+" +
	        m_sCddbClientName + "+" + m_sCddbClientVersion + "&" +
	        m_sCddbProtocolVersion;

        URL url = null;

        try
        {
            url = new URL(query);
        }
        catch (MalformedURLException ex)
        {
            status.ReportError((short) 1,  ex);
            return CDDB_ERR_FAIL;
        }

        BufferedReader in = null;

        try
		{
			InputStreamReader inp = new InputStreamReader(url.openStream());
			in = new BufferedReader(inp);
		}
		catch (IOException ex)
		{
            status.ReportError((short) 1, ex);
            return CDDB_ERR_FAIL;
		}

        int Ret = cddbParseReadResponse(in, CDAnn, status);

        if (Ret != CDDB_ERR_OK) return Ret;
		return CDDB_ERR_OK;
    }

    private int getIntValue(Annotation Ann, String AttrName)
    {
       // Throws ClassCastException if the attribute is not an Integer and NullPointerException if
       // it is absent.
       return ((Integer)Ann.getAttribute(AttrName)).intValue();
    }

    private int getLongValue(Annotation Ann, String AttrName)
    {
       // Returns only the int part of the Long, so values outside int range wrap.
       return ((Long)Ann.getAttribute(AttrName)).intValue();
    }

    private String getStringValue(Annotation Ann, String AttrName)
    {
       return (String)Ann.getAttribute(AttrName);
    }

    /**
     * Removes every space, not just leading or trailing ones, e.g. "Jo Ann" gives "JoAnn"; an
     * empty input gives "".
     */
    private String trimSpaces(String Stuff)
    {
      String ret = new String("") ;
      for(int i = 0 ; i < Stuff.length() ; i++)
        if(Stuff.charAt(i) != ' ')
          ret = new StringBuffer().append(ret).append(Stuff.charAt(i)).toString();
      return ret;
    }
}
