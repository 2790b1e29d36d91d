/*
 * Contract for tags that create, configure, expose and release a UI bean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;

public interface CaboBeanTagInterface
{
  public UINode createBean();

  public void initializeProperties();

  public void releaseBean();

  public UINode getBean();
}
