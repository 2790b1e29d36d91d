/*
 * Named child container whose name is set to "corporateBranding".
 */
package oracle.cabo.tags;

public class CorporateBrandingTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    setName("corporateBranding");
  }

}
