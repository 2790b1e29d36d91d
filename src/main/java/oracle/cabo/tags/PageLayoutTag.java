package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.PageLayoutBean;

/**
 * Tag wrapper for PageLayout component
 */ 

public class PageLayoutTag 
       extends MutableUINodeTag 
{
  // tag attributes
  String title;
  String quicklinksshown;

  public UINode createBean()
  {
    return new PageLayoutBean();
  }

  // GET,SET methods for attributes specific to this tag

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Base processing runs first. quickLinksShown is true only for "true" in any letter case.
   */
  public void initializeProperties()
  {
    super.initializeProperties();
  
    PageLayoutBean bean = (PageLayoutBean) this.getBean();
  
    // title attribute processing
    if ( title != null )
      bean.setTitle( this.title );
      
    // processing for quickLinksShown attribute
    if ( quicklinksshown != null )
      bean.setQuickLinksShown( quicklinksshown.equalsIgnoreCase("true") );  

  }

  public String getQuickLinksShown()
  {
    return quicklinksshown;
  }

  public void setQuickLinksShown(String quicklinksshown)
  {
    this.quicklinksshown = quicklinksshown;
  }

  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // Clears the base state, then title and quicklinksshown.
    super.releaseBean();

    title = null;
    quicklinksshown = null;
  }
}
