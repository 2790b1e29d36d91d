/*
 * Stand-in for the vendor's help viewer (oracle.help.library.helpset.HelpSetParseException):
 * a help set file that is missing or cannot be read.
 */
package oracle.help.library.helpset;

public class HelpSetParseException extends Exception
{
  public HelpSetParseException(String message)
  {
    super(message);
  }
}
