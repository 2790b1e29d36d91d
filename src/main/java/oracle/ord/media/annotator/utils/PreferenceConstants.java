/*
 * Keys and default values for the application's preferences, where each key constant SZ_X is
 * paired with a default SZ_X_DEF further down. Interface fields are implicitly public, static and
 * final, so classes can implement this interface to use the names unqualified. Each value is built
 * with new String, so it is a distinct object, and compares only by equals, never by == against a
 * literal. Every default is a string, even the numeric and boolean ones, so readers must parse
 * them.
 */
package oracle.ord.media.annotator.utils;

/**
 * Constants defining keys and default values
 * for all preferences.
 *
 * Language: Java
 */

public interface PreferenceConstants
{

    // various strings for file names...
    public final static String          SZ_FILE_PREF = new String("lib/conf/Annotator.prefs");

    // general parameters keys
    public final static String          SZ_CONF_DIR = new String("ConfDirectory");
    /**
     * Keys for the configuration directories and the mime files, whose defaults below are relative
     * paths or bare file names.
     */
    public final static String          SZ_DESCRIPTORS_DIR = new String("DescriptorsDirectory");
    public final static String          SZ_MIMEMAP_FILE = new String("MimeMapFile");
    public final static String          SZ_MIMETYPES_FILE = new String("MimeTypesFile");

    // connection prferences keys
    public final static String          SZ_CONN_USERNAME = new String("connectUserName");
    /**
     * Connection keys, with defaults in the connection block below.
     */
    public final static String          SZ_CONN_PASSWORD = new String("connectPassword");
    public final static String          SZ_CONN_SERVICE = new String("serviceName");
    public final static String          SZ_CONN_JDBCPROT = new String("connectJDBCProt");
    public final static String          SZ_CONN_DRIVER = new String("connectDriver");
    /**
     * Its default, ofm/InsertVideo.ofm, starts with the same ofm directory given as the default
     * for SZ_GEN_OFM_DIR.
     */
    public final static String          SZ_CONN_DEF_OFM = new String("defaultOfm");

    // general preferences keys
    public final static String          SZ_GEN_OPEN_SAVE_DIR = new String("openSaveDirectory");
    public final static String          SZ_GEN_MEDIA_DIR = new String("mediaDirectory");
    public final static String          SZ_GEN_OFM_DIR = new String("ofmDirectory");
    /**
     * The proxy switch and port are stored as text, e.g. "true" and "80", and must be parsed
     * before use.
     */
    public final static String          SZ_USE_HTTP_PROXY = new String("useHttpProxy");
    public final static String          SZ_HTTP_PROXY_SRVR = new String("httpProxyServer");
    public final static String          SZ_HTTP_PROXY_PORT = new String("httpProxyPort");

    // upload preferences keys
    public final static String          SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE = new String("uploadThinBlobBlockSize");
    /**
     * Separate block-size keys for thin and OCI8 connections and for BLOB and CLOB data, each with
     * its own numeric-string default.
     */
    public final static String          SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE = new String("uploadOci8BlobBlockSize");
    public final static String          SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE = new String("uploadThinClobBlockSize");
    public final static String          SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE = new String("uploadOci8ClobBlockSize");
    /**
     * Stored as the text "true" or "false", with "false" as the default.
     */
    public final static String          SZ_UPLOAD_ROOT_ANN = new String("uploadRootAnn");

    // general paramerters default values
    public final static String          SZ_CONF_DIR_DEF = new String("lib/conf");
    /**
     * Relative default paths, matching the lib/conf location of the preferences file itself.
     */
    public final static String          SZ_DESCRIPTORS_DIR_DEF = new String("lib/descriptors");
    public final static String          SZ_MIMEMAP_FILE_DEF = new String("Annotator.mime");
    public final static String          SZ_MIMETYPES_FILE_DEF = new String("mime.types");

    // connection preferences default values
    public final static String          SZ_CONN_USERNAME_DEF = new String("sample_user");
    public final static String          SZ_CONN_PASSWORD_DEF = new String("CHANGE_ME");
    /**
     * The empty service default is documented together with the protocol default just below.
     */
    public final static String          SZ_CONN_SERVICE_DEF = new String("");
    /**
     * The protocol default has no trailing ":@", as the GUI writes and compares it; JDBCAdapter
     * adds ":@" and the service name. The service default is empty.
     */
    public final static String          SZ_CONN_JDBCPROT_DEF = new String("jdbc:oracle:oci8");
    public final static String          SZ_CONN_DRIVER_DEF = new String("oracle.jdbc.driver.OracleDriver");
    public final static String          SZ_CONN_DEF_OFM_DEF = new String("ofm/InsertVideo.ofm");

    // general preferences default values
    public final static String          SZ_GEN_OPEN_SAVE_DIR_DEF = new String("");
    public final static String          SZ_GEN_MEDIA_DIR_DEF = new String("media_data");
    public final static String          SZ_GEN_OFM_DIR_DEF = new String("ofm");
    /**
     * A boolean kept as text, so compare with equals or parse it, since "true" is a new String
     * object.
     */
    public final static String          SZ_USE_HTTP_PROXY_DEF = new String("true");
    public final static String          SZ_HTTP_PROXY_SRVR_DEF = new String("webcache.example");
    public final static String          SZ_HTTP_PROXY_PORT_DEF = new String("80");

    // upload preferences default values
    public final static String          SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF = new String("32500");
    /**
     * Numeric defaults as text: 32500 for thin BLOB, 102400 for OCI8 BLOB, and 512 for both CLOB
     * kinds.
     */
    public final static String          SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF = new String("102400");
    public final static String          SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF = new String("512");
    public final static String          SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF = new String("512");
    public final static String          SZ_UPLOAD_ROOT_ANN_DEF = new String("false");


}
