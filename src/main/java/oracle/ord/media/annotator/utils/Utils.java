package oracle.ord.media.annotator.utils;

import java.text.NumberFormat;

/**
 * Utils are general functions that can be used through out the whole project
 */

public class Utils
{
  //
  // Constructors
  //

  /**
   * Create object of class Utils
   */
  public  Utils()
  {
  }

  //
  // Public static methods
  //

  /**
   * Given the object returns the class short name
   *
   * @param   obj object that need to be identified by type (class)
   *
   * @return  String short class name
   */
  public static String GetShortName(Object obj)
  {
    // A null object causes NullPointerException, which is turned into an empty string.
    try
    {
      // Class.toString starts with "class " or "interface ", which is harmless because only the
      // text after the last dot is kept.
      return GetShortName((obj.getClass()).toString());
    } catch (Exception e) {
      return new String("");
    }
  }
 

  /**
   * Given the qualified name (for example java.util.Hashtable)
   * this function return the short name (as it is imported).
   *
   * @param   z_qualified_name
   *
   * @return  String short name
   */
  public static String GetShortName(String z_qualified_name)
  {
    if (z_qualified_name == null)
      return null;

    int i = z_qualified_name.lastIndexOf(".");
    if (i == -1)
      return z_qualified_name;

    return z_qualified_name.substring(i+1);
  }
 

  /**
   * Integer log2
   *
   * @param   n number to be operated logarith
   *
   * @return  number of first nonzero bit (standing) in n starting from 0
   */
  public static int Log2(long n)
  {
    // Gives the index of the highest set bit, for example 40 gives 5. Zero gives -1, the same as
    // negative input.
    if (n < 0)
      return -1;

    int l=0;
    while (n != 0)
    {
      l++;
      n >>= 1;
    }
    return l-1;
  }


  /**
   * Convert seconds to format text HH:MM:SS format of time values
   * in annotator
   *
   * @param   nSecs seconds to be converted to string
   */
  public static String Time2String(int nSecs)
  {
    // For example 3725 gives 01:02:05. Hours are not wrapped, so 90000 gives 25:00:00. Negative
    // input gives negative fields.
    int nTotalMin = nSecs/60;
    int nSec = nSecs%60;
    int nHrs = nTotalMin/60;
    int nMin = nTotalMin%60;

    // The locale's formatter may add grouping separators to large hour counts.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(2);
    String szTime = new StringBuffer(nf.format(nHrs))
                        .append(":").append(nf.format(nMin))
                        .append(":").append(nf.format(nSec))
                        .toString();

    return szTime;
  }

  /**
   * Dynamically create the Java Object corresponding to a
   * module name. If the specified class cannot be found
   * then flag a warning. 
   *
   * <code>moduleName</code> fully qualified name of class
   */
  public static Object loadModule(String moduleName)
  {
    try
    {
      // Loading Annotator components by reflection because it is possible
      // that the component is not installed.
      Status.Trace("Creating " + moduleName);

      // Needs a public no-argument constructor. Any failure becomes a warning and a null return,
      // so callers must check for null.
      Class mb = Class.forName(moduleName);
      return mb.newInstance();

    }
    catch (Throwable e)
    {
      Status.getStatus().ReportError(Status.ERR_LEVEL_WARNING,
                                     new Exception("The <" + moduleName + ">" +
                                                   " Annotator Component " +
                                                   "is not found. " + e + ": "
                                                   + e.getMessage()));

      return null;
    }
  }

}
