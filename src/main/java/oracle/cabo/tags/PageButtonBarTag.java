package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.PageButtonBarBean;

/**
 * Tag wrapper for PageButtonBar component
 */ 

public class PageButtonBarTag 
       extends MutableUINodeTag 
{
  /**
   * Declares no attributes; the bean only gathers the children that nested tags add.
   */
  public UINode createBean()
  {
    return new PageButtonBarBean();
  }

 
} // class PageButtonBarTag{}
