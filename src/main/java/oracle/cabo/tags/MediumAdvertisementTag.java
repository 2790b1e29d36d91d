package oracle.cabo.tags;

/**
 * Tag wrapper for MediumAdvertisement component
 */ 

public class MediumAdvertisementTag 
  extends NameChildContainerTag
{
  /**
   * Sets the fixed cell name after the base step; NameChildContainerTag reads it when placing a
   * child.
   */
  public void initializeProperties()
  {
    super.initializeProperties();

    // The enclosing container stores the child in the cell with this name.
    setName ("mediumAdvertisement");
  }
}
