/*
 * Builds a ShuttleBean and copies the name, reorderable and size attributes onto it before the
 * inherited initialization runs. Each attribute is held as the raw page string, and a null one is
 * skipped. releaseBean clears all three so a reused handler starts empty.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ShuttleBean;

public class ShuttleTag extends MutableUINodeTag
{
  // Class attributes


  String reorderable;

  String size;

  String name;

  // ---------------------------------------------------------------------------

  // Method for creating ShuttleBean
  public UINode createBean()
  {
    return new ShuttleBean();
  }

  // ---------------------------------------------------------------------------


  public void initializeProperties()
  {
    ShuttleBean bean = (ShuttleBean) getBean();
    if (name != null)
      bean.setName(name);
    if (reorderable != null)
        bean.setReorderable(reorderable.equalsIgnoreCase("True"));
    if (size != null)
         bean.setSize(Integer.parseInt(size));

    // initialize properties
    super.initializeProperties();
  }

  // get/set accessor methods

  public String getName()
  {
      return name;
  }

  public void setName(String name)
  {
      this.name = name;
  }

  public String getReorderable()
  {
      return reorderable;
  }

  public void setReorderable(String reorderable)
  {
      this.reorderable = reorderable;
  }

  public String getSize()
  {
      return size;
  }

  public void setSize(String size)
  {
      this.size = size;
  }


  public void releaseBean()
  {
    super.releaseBean();
    name = null;
    reorderable = null;
    size = null;
  }
}
