package oracle.cabo.tags;

/**
 * Tag wrapper for ProductBranding component
 */ 

public class ProductBrandingTag 
  extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();

    // The fixed cell name under which the child is stored in the enclosing container.
    setName ("productBranding");
  }
}
