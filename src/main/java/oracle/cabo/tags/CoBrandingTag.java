package oracle.cabo.tags;

/*
 * A UI Tag to encapsulate the co branding area of the ui.
 */
public class CoBrandingTag extends NameChildContainerTag
{

  public void initializeProperties()
  {
    super.initializeProperties();
    // Set after superclass initialization, so "cobranding" is the name left in place.
    setName("cobranding");
  }
}
