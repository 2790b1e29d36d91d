package oracle.ord.media.annotator.handlers.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * <code>MimeTypeMap</code> handles the mapping needed to determine a mime-type from
 * a given object&rsquo;s name. It uses its own mime-types mapping file under the
 * configuration directory.
 */
public class MimeTypeMap implements FileNameMap, Cloneable
{
  private FileNameMap     m_iFileNameMap;
  private Hashtable       m_htMimeMap = null;
  private Hashtable       m_htMimeExt = null;

  /**
   * Prepares to determine mime-type and extension assocations.
   */
  public MimeTypeMap() throws AnnotatorException
  {
    m_iFileNameMap = null;

    try
    {
      readMimeTypeMap();
    }
    catch (java.io.IOException ioe)
    {
      throw new AnnotatorException("Cannot read mime-type to extension mapping", ioe);
    }
  }

  /**
   * Returns the mime-type for the given object&rsquo;s name.
   * @param szFile - file name with extension postfix.
   * @return mime-type.
   */
  public String getContentTypeFor(String szFile)
  {
    // Takes the text after the last dot; a name with no dot uses the whole name as its extension.
    String szExtension = szFile.substring(szFile.lastIndexOf(".") + 1);

    // PICT extensions are matched before any table, and the match is case-sensitive.
    if (szExtension.equals("pict") || szExtension.equals("pct"))
    {
      return "image/pict"; // That's the mime-type for PICT.
    }

    // m_iFileNameMap is set to null in the constructor, so this table lookup is what runs.
    if (m_iFileNameMap == null)
      return (String)m_htMimeMap.get(szExtension);

    String szType = m_iFileNameMap.getContentTypeFor(szFile);
    if (szType != null && !szType.equals("content/unknown"))
      return "content/unknown";

    // Try our own mapping instead
    return (String)m_htMimeMap.get(szExtension);
  }

  /**
   * Returns the assoicated extensions for the given mime-type.
   * @param szMime
   * @return extensions.
   */
  public String getExtensions(String szMime)
  {
    return (String)m_htMimeExt.get(szMime);
  }

  private void readMimeTypeMap() throws java.io.IOException
  {
    Preferences prefs = Preferences.getPrefs();
    String szDirName = prefs.getProperty( PreferenceConstants.SZ_CONF_DIR );
    String szFileName= prefs.getProperty( PreferenceConstants.SZ_MIMETYPES_FILE );

    // Create mapping hashtable
    m_htMimeMap = new Hashtable();
    m_htMimeExt = new Hashtable();

    InputStreamReader reader =
      new FileReader( new StringBuffer().append(szDirName).
                      append(File.separator).append(szFileName).toString() );
    BufferedReader br = new BufferedReader( reader );

    while ( br.ready() )
    {
      StringTokenizer st;

      String szLine = br.readLine();
      // Comment and blank lines are skipped before tokenizing, so nextToken below always has a
      // token.
      if ( szLine.startsWith( "#" ) || szLine.trim().length() == 0 )
        continue;

      // Put the tokens into the dictionary
      st = new StringTokenizer( szLine );
      String szMime = st.nextToken();
      String szExtensions = new String();

      while ( st.hasMoreTokens() )
      {
        String szExtension = st.nextToken();
        // Extensions are space-joined; the trailing space is trimmed before storing.
        szExtensions = szExtensions + szExtension + " ";

        // An extension listed under several mime-types maps to the last one read.
        m_htMimeMap.put( szExtension, szMime );
      }

      // A mime-type with no extensions is left out of the extension table, so saving drops it.
      if (szExtensions.trim().length() != 0)
        m_htMimeExt.put( szMime, szExtensions.trim() );
    }

    br.close();
    reader.close();
  }

  /**
   * Removes the mapping associated with the specified mime-type
   * from this <code>MimeTypeMap</code> object. All extensions
   * of this mime-type will be removed too.
   *
   * @param szMime - the mime-type to remove.
   */
  public void removeMimeType( String szMime )
  {
    Enumeration keys;
    String      szKey;

    m_htMimeExt.remove( szMime );

    for (keys = m_htMimeMap.keys(); keys.hasMoreElements();)
    {
      szKey = (String)keys.nextElement();
      // Removing while enumerating a Hashtable's keys relies on its enumeration not failing fast.
      if (((String)m_htMimeMap.get(szKey)).equals(szMime))
        m_htMimeMap.remove(szKey);
    }
  }

  /**
   * Writes the current mapping between mime-types and extensions
   * to the mime-types file.
   *
   * @throws java.io.IOException - IO exception raised while writing
   * to mime-types file.
   */
  public void saveMimeTypeMap() throws java.io.IOException
  {
    Preferences prefs = Preferences.getPrefs();
    String szDirName = prefs.getProperty( PreferenceConstants.SZ_CONF_DIR );
    String szFileName= prefs.getProperty( PreferenceConstants.SZ_MIMETYPES_FILE );

    // Save the MIME mapping
    FileWriter writer =
      new FileWriter( new StringBuffer().append(szDirName).
                      append(File.separator).append(szFileName).toString() );

    for (Enumeration mimeTypes = VectorSorter.sortStringVector( m_htMimeExt.keys() );
         mimeTypes.hasMoreElements();)
    {
      String szMime = (String)mimeTypes.nextElement();
      String szExtensions = (String)m_htMimeExt.get(szMime);

      writer.write( szMime + "\t" + szExtensions + "\n");
    }

    writer.close();
  }

  /**
   * Sets the mapping of the given mime-type to the
   * given extension.
   *
   * @param szMime - the mime-type to map to.
   * @param szExt - extensions.
   */
  public void setExtensions(String szMime, String szExt)
  {
    // Updates only the extension-to-mime-type lookup direction is not, so getContentTypeFor
    // ignores the new extensions until the file is saved and reread.
    m_htMimeExt.put( szMime, szExt );
  }
}
