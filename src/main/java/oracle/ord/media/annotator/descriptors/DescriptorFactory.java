package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * Factory for all descriptors.
 *
 * All concrete descriptor factories must override getDirectoryName(),
 * to indicate the directory inside the descriptors path in which
 * their descriptor files are placed.
 * Then newDescriptor() method, that creates an instance of the
 * appropriate descriptor must be overriden.
 */
abstract public class DescriptorFactory
{
  /**
   * Maps descriptor key to loaded descriptor; entries are kept in step with m_descModDate.
   */
  protected Hashtable m_descriptors;
  /**
   * Maps descriptor key to the file's last-modified time, as a Long, when it was loaded.
   */
  protected Hashtable m_descModDate;

  /**
   * Current running status for error reporting.
   */
  protected Status m_stCurrent;

  /**
   * Default constructor for DescriptorFactory
   */
  public DescriptorFactory()
  {
    /*
     * List of loaded descriptors.
     */
    m_descriptors = new Hashtable();
    /*
     * List of modified dates of loaded descriptors.
     */
    m_descModDate = new Hashtable();
    /*
     * Current running status
     */
    m_stCurrent = Status.getStatus();
  }

  /**
   * Checks to see if a new descriptor needs to be created.  If the
   * on disk version of the descriptor has changed since it was last loaded
   * it must be recreated.
   */
  protected boolean checkUpdatedDescriptor(String szDescKey)
    throws DescriptorException
  {
    // A key never loaded is never reported as updated.
    if ((Descriptor)m_descriptors.get(szDescKey) == null)
      return false;

    try
    {
      String szFileName = getDescriptorFileName(szDescKey);
      File fileXML = new File(szFileName);
      // Assumes a timestamp was stored with the descriptor; the two tables are filled and cleared
      // together.
      long lastModTime = ((Long)m_descModDate.get(szDescKey)).longValue();
      // A deleted file reports 0 from lastModified and so is never seen as updated.
      if (fileXML.lastModified() > lastModTime)
      {
        // Evicts the stale entry so the next getDescriptor reloads it.
        m_descriptors.remove(szDescKey);
        m_descModDate.remove(szDescKey);
        return true;
      }
      else
        return false;
    }
    catch (Exception e)
    {
      throw (new DescriptorException(
        "Cannot load descriptor <" + szDescKey + ">", e));
    }
  }


  private Descriptor findDescriptor(String szDescKey)
    throws DescriptorException
  {
    try
    {
      String szFileName = getDescriptorFileName(szDescKey);
      File fileXML = new File(szFileName);
      // The canonical path gives an absolute file URL for the XML parser.
      URL url = new URL("file:" + fileXML.getCanonicalPath());
      Descriptor descriptor = newDescriptor(url);
      descriptor.setDescriptorFactory(this);
      descriptor.setDescriptorKey(szDescKey);
      m_descriptors.put(szDescKey, descriptor);
      // Time is taken after parsing, so an edit made during parsing can go unnoticed.
      m_descModDate.put(szDescKey, new Long(fileXML.lastModified()));

      return (descriptor);
    }
    catch (Exception e)
    {
      throw (new DescriptorException(
        "Cannot load descriptor for <" + szDescKey + ">", e));
    }
  }


  /***************************************************************************
   * Returns the descriptor associated with <i>szDescKey</i>.
   *
   * @param szDescKey key of the descriptor
   * @return Descriptor descriptor associated with <i>szDescKey</i>
   *
   * @exception DescriptorException
   ***************************************************************************
   */
  public Descriptor getDescriptor(String szDescKey)
    throws DescriptorException
  {
    /*
     * Check if descriptor has been modified
     */
    checkUpdatedDescriptor(szDescKey);

    // After an eviction this returns null and falls through to a reload.
    Descriptor descriptor =
      (Descriptor)m_descriptors.get(szDescKey);

    if (descriptor == null)
    {
      descriptor = findDescriptor(szDescKey);
    }
    return descriptor;
  }

  private String getDescriptorFileName(String szDescKey)
  {
    StringBuffer sbDescFName = new StringBuffer();
    // Key "foo" with directory "d/parsers" gives "d/parsers/foo.xml".
    sbDescFName.append(getDirectory());
    sbDescFName.append("/");
    sbDescFName.append(szDescKey);
    sbDescFName.append(".xml");

    return sbDescFName.toString();
  }


  /**
   * Loads and returns the list of descriptors.
   * @return Enumeration list of descriptor names
   * @exception DescriptorException
   */
  public Enumeration getDescriptors()
    throws DescriptorException
  {
    String szDirectory = getDirectory();
    String listOfDescriptors[];
    Vector vectorList;

    vectorList = new Vector();
    try
    {
      /*
       * Get list of files
       */
      File file = new File(szDirectory);
      // list returns null when the directory does not exist or cannot be read; that is
      // reported as a DescriptorException.
      listOfDescriptors = file.list(
        new FilenameFilter()
      {
        public boolean accept(File file, String szF)
        {
          return szF.endsWith(".xml");
        }
      }
      );
      if (listOfDescriptors == null)
        throw new IOException("Cannot list directory <" + szDirectory + ">");
    }
    catch (Exception e)
    {
      throw (new DescriptorException(
        "Cannot load descriptor list.", e));
    }

    int iLen = listOfDescriptors.length;

    for (int i = 0; i < iLen; i++)
    {
      // Strips the extension, e.g. "mp3.xml" gives "mp3"; the filter ensures ".xml" is present.
      if (listOfDescriptors[i] != null)
        vectorList.addElement(listOfDescriptors[i]
                              .substring(0, listOfDescriptors[i].
                                         indexOf(".xml")));
    }

    return vectorList.elements();
  }


  /**
   * Returns the full directory path for the factory descriptors.
   *
   * @return String directory path for the factory descriptors
   */
  public String getDirectory()
  {
    StringBuffer sbDirPath = new StringBuffer();

    // Uses "/" as a separator, unlike DTD names which use File.separator.
    sbDirPath.append(Preferences.getPrefs().getProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR));
    sbDirPath.append("/");
    sbDirPath.append(getDirectoryName());

    return sbDirPath.toString();
  }


  /**
   * Returns the directory name of a factory descriptors, i.e the directory
   * where all the factory descriptors are located.
   *
   * @return String concrete factory descriptor directory name
   */
  protected abstract String getDirectoryName();

  /**
   * Creates {@link Descriptor} instance corresponding to this concrete
   * factory.
   * @param url the descriptor URL.
   *
   * @return Descriptor concrete instance.
   */
  protected abstract Descriptor newDescriptor(URL url)
    throws DescriptorException;

}
