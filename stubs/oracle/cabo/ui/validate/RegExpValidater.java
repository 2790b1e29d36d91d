/*
 * Stand-in for the vendor's web UI renderer: a regular expression check
 * (oracle.cabo.ui.validate.RegExpValidater). Written from its caller (RegExpValidaterTag).
 */
package oracle.cabo.ui.validate;

public class RegExpValidater implements ClientValidater
{
  public RegExpValidater(String pattern)
  {
    _pattern = pattern;
  }

  public String toString()
  {
    return "regExp(" + _pattern + ")";
  }

  private final String _pattern;
}
