/*
 * Tag whose createBean supplies a new GlobalButtonBarBean for the tag to configure.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.GlobalButtonBarBean;

public class GlobalButtonBarTag extends MutableUINodeTag {
  public UINode createBean() {
    return new GlobalButtonBarBean();
  }
}
