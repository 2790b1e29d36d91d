/*
 * Stand-in for the vendor's web UI renderer: a value bound to a named piece of data
 * (oracle.cabo.ui.data.DataBoundValue). Written from the tag library's caller (StyledTextTag):
 * the name is looked up through the rendering context (for a JSP page, its scopes) at render time.
 */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

public class DataBoundValue implements BoundValue
{
  public DataBoundValue(String name)
  {
    _name = name;
  }

  public Object getValue(RenderingContext context)
  {
    return context.findAttribute(_name);
  }

  public String toString()
  {
    return "DataBoundValue[" + _name + "]";
  }

  private final String _name;
}
