/*
 * Holds the annotator's settings in one Properties table: built-in defaults first, then values
 * from a preferences file under a base directory taken from the ORACLE_HOME system property. A
 * shared instance is made by initPreferences or installed by setPreferences, and getPrefs returns
 * null until one of them runs. Reading the file also copies the proxy settings into JVM system
 * properties. saveToFile writes the table back to the same path without the password.
 */
package oracle.ord.media.annotator.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Preferences that are used in Multimedia Annotator Bean
 */

public class Preferences implements PreferenceConstants, Cloneable
{
  //
  // Fields
  //

  // Static fields
  static public Preferences ms_prefs;

  // Nonstatic fields
  private Properties m_props;

  // consts
  static private String SZ_ANN_HOME;

  /**
   * The base directory is computed once, when the class loads. With ORACLE_HOME set to /u01/app it
   * becomes "/u01/app/ord/Annotator/". Without it, the empty prefix makes every derived path
   * relative to the working directory.
   */
  static
  {
    String szANNhome = System.getProperties().getProperty("ORACLE_HOME");
    if (szANNhome != null)
    {
      SZ_ANN_HOME = szANNhome + "/ord/Annotator/";
    }
    else SZ_ANN_HOME = "";
  }

  //
  // Constructors
  //

  /**
   * Create object of class Preferences
   */
  public Preferences()
  {
    // If the file can't be opened, readPreferences has already created the table and loaded the
    // defaults. The object then works with defaults only, and the proxy settings are never
    // applied.
    try {
      readPreferences(SZ_ANN_HOME + SZ_FILE_PREF);
    } catch (Exception e) {
      System.err.println("### Error: Preferences not instantiated");
      System.err.println(e + " " + e.getMessage());
      e.printStackTrace();
    }
  }

  public Preferences(Properties props) {
    m_props = props;
  }

  //
  // Cloneable methods
  //

  public Object clone() throws CloneNotSupportedException
  {
    // Gives the copy its own table, so setProperty on the clone leaves this object untouched.
    return new Preferences((Properties)m_props.clone());
  }

  //
  // Non-public methods
  //

  private String decrypt(String szStrIn)
  {
    int nSize = szStrIn.length();

    byte abBuf[] = szStrIn.getBytes();
    byte abBufOut[] = new byte[nSize];

    // Maps each byte b to 127 - b, so 'A' (65) becomes 62. The mapping is its own inverse, which
    // is why encrypt does the same work. Any negative byte makes the result null.
    for (int i=0;i<nSize;i++)
    {
      if (abBuf[i] < 0 
          || abBuf[i] > 128)
        return null; 

      // decrypt
      abBufOut[i] = (byte)(127 - abBuf[i]);
    }

    return new String(abBufOut);
  }

  //
  // Public methods
  //

  public void enableHTTPProxyServer()
  {
    String szProxyFlag = getProperty(SZ_USE_HTTP_PROXY);
    boolean bProxyFlag = false;

    // Only "true", in any letter case, turns the proxy on; any other text turns it off.
    if (szProxyFlag.equalsIgnoreCase("true"))
      bProxyFlag = true;
    
    enableHTTPProxyServer(bProxyFlag);
  }

  public void enableHTTPProxyServer(boolean bProxyFlag)
  {
    // These are JVM-wide system properties, so the choice reaches every connection in the process.
    // Host and port must both be set, because a Hashtable rejects null values.
    if (bProxyFlag)
    {
      setProperty(SZ_USE_HTTP_PROXY, "true");

      String szProxyHost = getProperty(SZ_HTTP_PROXY_SRVR);
      String szProxyPort = getProperty(SZ_HTTP_PROXY_PORT);

      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", szProxyHost);
      System.getProperties().put("proxyPort", szProxyPort);
    }
    else
    {
      setProperty(SZ_USE_HTTP_PROXY, "false");
      // Turning the proxy off only clears proxySet; proxyHost and proxyPort keep whatever was set
      // before.
      System.getProperties().put("proxySet", "false");
    }
  }

  private String encrypt(String szStrIn)
  {
    String szStrOut = new String("");
    int nSize = szStrIn.length();

    byte abBuf[] = szStrIn.getBytes();
    byte abBufOut[] = new byte[nSize];

    for (int i=0;i<nSize;i++)
    {
      if (abBuf[i] < 0 
          || abBuf[i] > 128)
        return null; 

      // encrypt
      abBufOut[i] = (byte)(127 - abBuf[i]);
    }

    return new String(abBufOut);
  }

  /**
   * Get ONLY SINGLETON OBJECT of Multimedia Annotator Bean Preferences.
   */
  static public Preferences getPrefs()
  {
    return ms_prefs;
  }

  /**
   * Read property value by specified key
   *
   * @param   szKey   property key
   *
   * @return  property value
   */
  public String getProperty(String szKey)
  {
    return m_props.getProperty(szKey);
  }

  /**
   * Create singleton object of Annotator Preferences
   */
  static public void initPreferences()
  {
    ms_prefs = new Preferences();
  }

  /**
   * load default values
   */
  private void loadDefaultValues()
  {
    m_props.put(SZ_CONF_DIR, SZ_ANN_HOME + SZ_CONF_DIR_DEF);
    m_props.put(SZ_DESCRIPTORS_DIR, SZ_ANN_HOME + SZ_DESCRIPTORS_DIR_DEF);
    m_props.put(SZ_MIMEMAP_FILE, SZ_MIMEMAP_FILE_DEF);
    m_props.put(SZ_MIMETYPES_FILE, SZ_MIMETYPES_FILE_DEF);
    m_props.put(SZ_CONN_USERNAME, SZ_CONN_USERNAME_DEF);
    m_props.put(SZ_CONN_PASSWORD, SZ_CONN_PASSWORD_DEF);
    m_props.put(SZ_CONN_SERVICE, SZ_CONN_SERVICE_DEF);
    m_props.put(SZ_CONN_JDBCPROT, SZ_CONN_JDBCPROT_DEF);
    m_props.put(SZ_CONN_DRIVER, SZ_CONN_DRIVER_DEF); 
    m_props.put(SZ_CONN_DEF_OFM, SZ_CONN_DEF_OFM_DEF);
    m_props.put(SZ_GEN_OPEN_SAVE_DIR, SZ_GEN_OPEN_SAVE_DIR_DEF);
    m_props.put(SZ_GEN_MEDIA_DIR, SZ_GEN_MEDIA_DIR_DEF);
    m_props.put(SZ_GEN_OFM_DIR, SZ_GEN_OFM_DIR_DEF);
    m_props.put(SZ_USE_HTTP_PROXY, SZ_USE_HTTP_PROXY_DEF);
    m_props.put(SZ_HTTP_PROXY_SRVR, SZ_HTTP_PROXY_SRVR_DEF);
    m_props.put(SZ_HTTP_PROXY_PORT, SZ_HTTP_PROXY_PORT_DEF);
    m_props.put(SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE, SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF);
    m_props.put(SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE, SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF);

    m_props.put(SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE, SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF);
    m_props.put(SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE, SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF);

    m_props.put(SZ_UPLOAD_ROOT_ANN, SZ_UPLOAD_ROOT_ANN_DEF);
  }

  /**
   * Read preferences
   *
   * @param   szFileName  name of file with annotator preferences
   *
   * @exception IOException   any except is catched in constructor
   */
  private void readPreferences(String szFileName)
                throws IOException
  {
    // Defaults go in before the file is loaded, so any key in the file overrides its default and
    // keys missing from the file keep the default.
    m_props = new Properties();
    loadDefaultValues();

    // read preferences from file
    FileInputStream fis = new FileInputStream(szFileName);
    m_props.load(fis);
    // The JVM proxy settings follow the values read from the file.
    enableHTTPProxyServer();
  }

  /**
   * Save values to default file
   */
  public void saveToFile() { saveToFile(SZ_ANN_HOME + SZ_FILE_PREF); }

  /**
   * Save values to file
   */
  private void saveToFile(String szFileName)
  {
    // The password is blanked only while writing and restored in finally, so the file never holds
    // it but the live table keeps it, even if writing fails. If no password was set, the restore
    // removes the key that the blanking added.
    String szPass = m_props.getProperty(SZ_CONN_PASSWORD);
    setProperty(SZ_CONN_PASSWORD, "");
    try
    {
      FileOutputStream fs = new FileOutputStream(szFileName);
      m_props.save(fs, new String("Annotator Preferences:"));
      fs.close();
    }
    catch (IOException e)
    {
      // Failures go through the Status singleton, so Status must be initialized before saving.
      Status.getStatus().ReportError(Status.ERR_LEVEL_ERROR, e);
    }
    finally
    {
      setProperty(SZ_CONN_PASSWORD, szPass);
    }
  }

  public static void setPreferences(Preferences prefs)
  {
    ms_prefs = prefs;
  }

  /**
   * Write property (Key,Value) pair into properties.
   *
   * @param   szKey       Key
   * @param   objValue    Value to be set
   */
  public void setProperty(String szKey, Object objValue)
  {
    // A null key is ignored; a null value just removes the key, since Properties can't store null.
    if (szKey != null)
    {
      m_props.remove(szKey);
      if (objValue != null)
        m_props.put(szKey, objValue);
    }

  }

}
