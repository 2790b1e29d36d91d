/*
 * Validater tag that builds a DateValidater from either a pattern or numeric style attributes and
 * passes it to the enclosing validater container through the base class.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.validate.ClientValidater;
import oracle.cabo.ui.validate.DateValidater;

public class DateValidaterTag extends BaseValidaterTag
{
  protected ClientValidater createValidater()
  {
    DateValidater dateValidater = null;

    // A pattern takes precedence: with pattern "dd/MM/yyyy" set, both style attributes are
    // ignored.
    if (pattern != null)
      dateValidater =new DateValidater(pattern);
    else
    {
    // Styles are parsed as ints; a missing or non-numeric timeStyle throws NumberFormatException,
    // which the base class prints and swallows.
    if (dateStyle == null)
      dateValidater =new DateValidater(Integer.parseInt(timeStyle));
    else 
      dateValidater =new DateValidater(Integer.parseInt(timeStyle), 
                                    Integer.parseInt(dateStyle));
    }
    return dateValidater;
  }

  public String getPattern()
  {
    return pattern;
  }

  public void setPattern(String pattern)
  {
    this.pattern = pattern;
  }

  public String getDateStyle()
  {
    return dateStyle;
  }

  public void setDateStyle(String dateStyle)
  {
    this.dateStyle = dateStyle;
  }

  public String getTimeStyle()
  {
    return timeStyle;
  }

  public void setTimeStyle(String timeStyle)
  {
    this.timeStyle = timeStyle;
  }

  String dateStyle;
  String timeStyle;
  String pattern;
}
