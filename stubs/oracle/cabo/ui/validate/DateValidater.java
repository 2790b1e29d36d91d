/*
 * Stand-in for the vendor's web UI renderer: a date check (oracle.cabo.ui.validate.DateValidater).
 * Written from its caller (DateValidaterTag): a pattern, or java.text.DateFormat styles that give
 * one; the caller passes the time style first.
 */
package oracle.cabo.ui.validate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateValidater implements ClientValidater
{
  public DateValidater(String pattern)
  {
    _pattern = pattern;
  }

  public DateValidater(int timeStyle)
  {
    this(((SimpleDateFormat) DateFormat.getTimeInstance(timeStyle)).toPattern());
  }

  public DateValidater(int timeStyle, int dateStyle)
  {
    this(((SimpleDateFormat) DateFormat.getDateTimeInstance(dateStyle, timeStyle)).toPattern());
  }

  public String toString()
  {
    return "date(" + _pattern + ")";
  }

  private final String _pattern;
}
