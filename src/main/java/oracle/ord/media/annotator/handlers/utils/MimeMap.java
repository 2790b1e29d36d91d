package oracle.ord.media.annotator.handlers.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * <code>MimeMap</code> handles the mapping needed to determine the appropriate:
 * <ul>
 *   <li>Annotation tool treates the given mime-type</li>
 *   <li>Parser&rsquo;s name that the annotation tool will launch before opening an
 *    object of the given mime-type</li>
 *   <li>Viewer to be used for displaying the given mime-type when local URL is used</li>
 * </ul>
 * These mappings are read from the mime map file in the configuration directory.
 */
public class MimeMap
{
  private ClonableHashtable m_htMap;
  private File              m_f;
  private long              m_lLastModifed;

  public MimeMap() throws AnnotatorException
  {
    try
    {
      m_htMap = new ClonableHashtable( this );
      readMIMEMappings();
    }
    catch (Exception e)
    {
      throw new AnnotatorException( e );
    }
  }

  /**
   * Every lookup calls this, so edits to the file on disk replace the in-memory map, including
   * unsaved changes made through setMimeMap or removeMimeType.
   */
  private void checkForUpdates()
  {
    try
    {
      if ( m_f.lastModified() > m_lLastModifed )
      {
        // Cleared first so mime-types deleted from the file do not survive the reload.
        m_htMap.clear();
        readMIMEMappings();
      }
    }
    catch ( java.io.IOException ioe )
    {
      Status.getStatus().ReportError(
        (short) 1,
        new AnnotatorException( "Error while refreshing MimeMap settings", ioe));
    }
  }

  public Object clone()
  {
    try
    {
      // The new instance reads the file itself, then its table is replaced by a shallow copy of
      // this one, so unsaved edits carry over while the MapHolder values stay shared.
      MimeMap map = new MimeMap();
      map.m_htMap = (ClonableHashtable) m_htMap.clone();

      return map;
    }
    catch (Exception e)
    {
      Status st = Status.getStatus();
      AnnotatorException ane = new AnnotatorException( "Cannot clone the MimeMap", e );
      if ( st != null )
        st.ReportError( (short) 1, ane );

      return null;
    }
  }

  /**
   * Returns the name of the annotation tool to handle the given mime-type.
   * @param szMime - local mime-type name.
   * @return requiered annotation tool name.
   */
  public String getAnnotationName( String szMime )
  {
    checkForUpdates();

    MapHolder mh = (MapHolder)m_htMap.get( szMime );

    if ( mh == null )
      return null;
    else
      return mh.getAnnotationName();
  }

  /**
   * Returns an enumeration of mime-types handled by this <code>MimeMap</code>.
   *
   * @return an enumeration of mime-types.
   */
  public Enumeration getMimeTypes()
  {
    checkForUpdates();

    return m_htMap.keys();
  }

  /**
   * Returns the number of mime-types handled by this <code>MimeMap</code>.
   *
   * @return the number of mime-types.
   */
  public int getMimeTypesCount()
  {
    checkForUpdates();

    return m_htMap.size();
  }

  /**
   * Returns the name of the parser to be used to parse the object with
   * the given local mime-type.
   * @param szMime - local mime-type representing the object
   * @return parser name
   */
  public String getParserName( String szMime )
  {
    checkForUpdates();

    MapHolder mh = (MapHolder)m_htMap.get( szMime );

    if (mh == null)
      return null;

    return mh.getParserName();
  }

  /**
   * Returns an enumeration of parser names that can handle at least one of the
   * supported mime-types.
   *
   * @return an enumeration of parser names.
   */
  public Enumeration getParsers()
  {
    Vector parsers = new Vector();
    String szParser;

    // Unlike the other lookups, this does not check for file updates first.
    for (Enumeration e = m_htMap.keys(); e.hasMoreElements();)
    {
      String szMime = (String)e.nextElement();

      // Skip empty mime-type entries
      if (szMime.trim().length() == 0)
        continue;

      // Get the parser name
      szParser = ((MapHolder)m_htMap.get(szMime)).getParserName();

      // Each parser name appears once even when it handles several mime-types.
      if (!parsers.contains(szParser))
        parsers.addElement(szParser);
    }

    return parsers.elements();
  }

  /**
   * Returns the name of the player to handle the given
   * mime-type when displayed through local URL.
   * @param szMime - local mime-type name.
   * @return required player name.
   */
  public String getPlayerName( String szMime )
  {
    checkForUpdates();

    MapHolder mh = (MapHolder)m_htMap.get( szMime );

    if ( mh == null )
      return null;
    else
      return mh.getPlayerName();
  }
  
    /**
     * Returns whether the mime-map handle this mime-type or not.
     * 
     * @param szMime -
     *          mime-type.
     * @return true if the mime-map handle the given mime-type.
     */
  public boolean handlesMIME(String szMime)
  {
    checkForUpdates();
    return m_htMap.containsKey(szMime);
  }

  private void readMIMEMappings() throws java.io.IOException
  {
    Preferences prefs = Preferences.getPrefs();
    String szDirName = prefs.getProperty( PreferenceConstants.SZ_CONF_DIR );
    String szFileName= prefs.getProperty( PreferenceConstants.SZ_MIMEMAP_FILE );

    m_f = new File( szDirName + File.separator + szFileName );
    // Recorded before reading, so a file change made during the read is still seen as newer later.
    m_lLastModifed = m_f.lastModified();

    FileReader reader = new FileReader( m_f );
    BufferedReader br = new BufferedReader( reader );
    StringTokenizer st;
    MapHolder mh;
    String szMime, szAnnotation, szParser, szPlayer;
    int iLineCount = 0;

    try
    {
    // ready() only reports whether input is buffered, so reading can stop before the end of the
    // file.
    while ( br.ready() )
    {
      szPlayer = null;

      String line = br.readLine();
      iLineCount++;

      if ( line.trim().length() == 0 )
        continue; // skip empty lines
      // Only a '#' in the first column marks a comment; indented '#' lines are parsed as mappings.
      if ( line.charAt(0) == '#' )
        continue; // skip comments lines

      // Parse the line, putting the tokens into the dictionary
      st = new StringTokenizer( line );

      // A line needs mime-type, annotation and parser; lines with fewer tokens are reported and
      // skipped.
      if ( st.countTokens() < 3 ) /* Missing token */
      {
        Status.getStatus().Report( (short) 0,
          "Systax error at line #" + iLineCount + " of " + szFileName +
          " file: Missing token." );
        continue;
      }

      szMime = st.nextToken();
      szAnnotation = st.nextToken();
      szParser = st.nextToken();

      // Extract the parameter for the player.
      if ( st.hasMoreElements() )
      {
        szPlayer = st.nextToken();

        // Concatenate the rest of the line
        while ( st.hasMoreElements() )
        {
          // The player keeps every remaining token, rejoined with single spaces, so a player
          // command with arguments survives; runs of whitespace collapse to one space.
          szPlayer += " " + st.nextToken();
        }
      }

      mh = new MapHolder( szAnnotation, szParser, szPlayer );
      // A later line for the same mime-type replaces the earlier one.
      m_htMap.put( szMime, mh );
    } // end while
    }
    finally
    {
      br.close();
    }
  } // end method

  /**
   * Removes the mapping associated with the specified mime-type
   * from this <code>MimeMap</code> object.
   *
   * @param szMime - the mime-type to remove.
   */
  public void removeMimeType( String szMime )
  {
    // Changes only memory until saveMIMEMappings is called, and is lost if the file changes first.
    m_htMap.remove( szMime );
  }

  /**
   * Writes the current mapping between mime-types and parser-types,
   * annotation-types, etc, to the mime map file.
   *
   * @throws java.io.IOException - IO exception raised while writing
   * to mime map file.
   */
  public void saveMIMEMappings() throws java.io.IOException
  {
    // Save the MIME mapping
    FileWriter writer;

    writer = new FileWriter( m_f );
    // Keys are written sorted so the file has a stable order.
    for (Enumeration mimeTypes = VectorSorter.sortStringVector( m_htMap.keys() );
         mimeTypes.hasMoreElements();)
    {
      String szMime = (String)mimeTypes.nextElement();

      // Skip empty mime-type entries
      if (szMime.trim().length() == 0)
        continue;

      MapHolder mh = (MapHolder)m_htMap.get(szMime);
      // A mapping with no player leaves the fourth column empty, so it is read back without one.
      writer.write( szMime + "\t" + mh.getAnnotationName() + "\t" +
                    mh.getParserName()   + "\t" +
                    (mh.getPlayerName() == null ? "" : mh.getPlayerName()) + "\n" );
    }

    writer.close();

    // Taken after writing so the map's own save is not treated as an outside update.
    m_lLastModifed = m_f.lastModified();
  }

  /**
   * Adds the mapping of the given mime-type to a parser name and annotation name.
   * A player name can be associated with the mime-type to be used when displaying
   * objects of that mime-type.
   *
   * @param szMime - the mime-type name.
   * @param szAnnotation - the annotation name.
   * @param szParser - the parser type.
   * @param szPlayer - the player name.
   */
  public void setMimeMap(String szMime, String szAnnotation, String szParser, String szPlayer)
  {
    MapHolder mh = new MapHolder( szAnnotation, szParser, szPlayer );
    m_htMap.put( szMime, mh );
  }

  private static class ClonableHashtable extends Hashtable
  {
    /**
     * Kept with the table; the clone made by super.clone refers to the same owner.
     */
    private final MimeMap owner;

    ClonableHashtable( MimeMap owner )
    {
      this.owner = owner;
    }

    public Object clone()
    {
      return super.clone();
    }
  }

  private static class MapHolder implements Cloneable
  {
    private String m_szAnnotation, m_szParser, m_szPlayer;

    public MapHolder(String szAnnotation, String szParser, String szPlayer)
    {
      m_szAnnotation = szAnnotation;
      m_szParser     = szParser;
      m_szPlayer     = szPlayer;
    }

    public Object clone()
    {
      return new MapHolder( m_szAnnotation, m_szParser, m_szPlayer );
    }

    public String getAnnotationName()
    {
      return m_szAnnotation;
    }

    public String getParserName()
    {
      return m_szParser;
    }

    public String getPlayerName()
    {
      return m_szPlayer;
    }
  } // end helper class
} // end class
