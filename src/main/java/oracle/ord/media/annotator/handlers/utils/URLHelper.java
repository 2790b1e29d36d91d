package oracle.ord.media.annotator.handlers.utils;

import java.io.IOException;
import java.net.URL;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * <code> URLHelper </code> encapsulates functionalities related to
 * parsing and retrieving info regarding a given object&rsquo;s URL.
 */
public class URLHelper
{
  private String          m_szURL, m_szRawURL;
  private MimeTypeMap     m_mimeTypeMap;
  private URL             m_url;

  /**
   * Handles the given URL.
   *
   * @param szURL - raw URL.
   */
  public URLHelper(String szURL) throws AnnotatorException
  {
    m_szRawURL = szURL;
    // Platform separators become '/', so a Windows path such as C:\a\b.gif forms a URL with
    // forward slashes.
    m_szURL = urlConvert(szURL);

    try
    {
      m_url = new URL(m_szURL);
    }
    catch (java.io.IOException ioe)
    {
      throw new AnnotatorException(ioe);
    }

    // Drops the host, query and fragment forms, keeping protocol and path only.
    m_szURL = m_url.getProtocol() + ":" + m_url.getFile();

    m_mimeTypeMap = new MimeTypeMap();
  }

  /**
   * Handles the given object's URL.
   *
   * @param url - the object's complete URL.
   */
  public URLHelper(URL url) throws AnnotatorException
  {
    m_szRawURL = url.toString();

    String szProtocol = url.getProtocol();
    // Only file URLs are separator-converted; other protocols keep their text.
    if (szProtocol.equalsIgnoreCase("file"))
    {
      m_szURL = urlConvert(szProtocol + ":" + url.getFile());

      try
      {
        m_url = new URL(m_szURL);
      }
      catch (java.io.IOException ioe)
      {
        throw new AnnotatorException(ioe);
      }

      m_szURL = szProtocol + ":" + m_url.getFile();
    }
    else // any non-file URL is used as is
    {
      m_szURL = m_szRawURL;

      try
      {
        m_url = new URL(m_szURL);
      }
      catch (java.io.IOException ioe)
      {
        throw new AnnotatorException(ioe);
      }
    }

    m_mimeTypeMap = new MimeTypeMap();
  }

  /**
   * Returns the directory of the object.
   *
   * @return the directory of the object.
   */
  public String getDirectory()
  {
    int iBase = 0, iEnd = 0;

    if (m_szRawURL.startsWith("file"))
    {
      // indexOf plus one is never -1, so the iBase check below never fires; a missing colon yields
      // 0.
      iBase = m_szURL.indexOf(":") + 1;
      iEnd  = m_szURL.lastIndexOf("/");
      if (iBase == -1 || iEnd <= 0 || iEnd <= iBase)
        return "";

      // On Windows the path starts "/C:/...", so one more character is skipped to drop the leading
      // slash.
      if (System.getProperty("os.name").startsWith("Windows"))
        return m_szURL.substring(iBase + 1, iEnd);
      else
        return m_szURL.substring(iBase, iEnd);
    }
    else if (m_szRawURL.startsWith("http"))
    {
      iBase = m_szRawURL.indexOf(":") + 3;
      iEnd = m_szRawURL.lastIndexOf("/");
      if (iEnd < iBase)
        return "";

      return m_szRawURL.substring(iBase, iEnd);
    }
    else
      return "";
  }

  /**
   * Returns the object&rsquo;s file name.
   *
   * @return file name.
   */
  public String getFileName()
  {
    int iIndex = m_szURL.lastIndexOf("/");
    if (iIndex == -1)
      return m_szURL;
    else
      return m_szURL.substring(iIndex + 1);
  }

  /**
   * Retrieves the object&rsquo;s mime-type if possible.
   *
   * @return the object&rsquo;s mime-type.
   * @throws java.io.IOException
   */
  public String getMimeType() throws java.io.IOException
  {
    if ( m_url == null )
      throw new IOException( "Underlying URL is null" );

    // Opens a connection to the raw URL, so for remote URLs this may contact the server.
    java.net.URLConnection urlConn = new java.net.URL(m_szRawURL).openConnection();
    String szMime = urlConn.getContentType();

    // The local table is consulted only when the connection gives no usable type.
    if ( szMime == null || szMime.equals( "content/unknown" ) )
      szMime = m_mimeTypeMap.getContentTypeFor(m_szRawURL);

    if ( szMime == null )
      throw new IOException( new StringBuffer().append( "Can't find mime-type for " ).append(m_szRawURL).toString() );

    return szMime;
  }

    /**
     * Retrieves the object&rsquo;s protocol.
     *
     * @return the object&rsquo;s protocol.
     * @throws java.io.IOException
     */
  public String getProtocol() throws java.io.IOException
  {
    return new java.net.URL(m_szRawURL).getProtocol();
  }

  /**
   * Returns the underlying URL object.
   *
   * @return URL.
   */
  public URL getURL()
  {
    return m_url;
  }

  /**
   * Returns the raw URL string the object has received.
   *
   * @return raw URL string.
   */
  public String getURLString()
  {
    return m_szRawURL;
  }

  private String urlConvert(String szURL)
  {
    char separatorChar = System.getProperty("file.separator").charAt(0);

    return szURL.replace(separatorChar, '/');
  }
}
