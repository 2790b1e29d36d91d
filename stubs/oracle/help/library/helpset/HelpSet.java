/*
 * Stand-in for the vendor's help viewer (oracle.help.library.helpset.HelpSet): a help book
 * read from a help set file found next to a class. It hands on to JavaHelp's javax.help.HelpSet,
 * so the file is a JavaHelp help set (.hs with its map and contents files).
 */
package oracle.help.library.helpset;

import java.net.URL;

public class HelpSet
{
  private javax.help.HelpSet m_hs;

  /**
   * Reads the help set file named relative to the class's package.
   * @throws ClassNotFoundException if the class has no class loader to find the file with
   * @throws HelpSetParseException if the file is missing or cannot be read as a help set
   */
  public HelpSet(Class cls, String name) throws HelpSetParseException, ClassNotFoundException
  {
    ClassLoader loader = cls.getClassLoader();
    if (loader == null)
      throw new ClassNotFoundException("No class loader for " + cls.getName());
    URL url = cls.getResource(name);
    if (url == null)
      throw new HelpSetParseException("Help set not found: " + name);
    try
    {
      m_hs = new javax.help.HelpSet(loader, url);
    }
    catch (javax.help.HelpSetException e)
    {
      throw new HelpSetParseException(e.getMessage() + ": " + url);
    }
  }

  public javax.help.HelpSet getJavaHelpSet()
  {
    return m_hs;
  }
}
