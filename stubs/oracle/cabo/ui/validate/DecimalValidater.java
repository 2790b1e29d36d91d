/*
 * Stand-in for the vendor's web UI renderer: a decimal number check
 * (oracle.cabo.ui.validate.DecimalValidater). Written from its caller (DecimalValidaterTag).
 */
package oracle.cabo.ui.validate;

public class DecimalValidater implements ClientValidater
{
  public String toString()
  {
    return "decimal";
  }
}
