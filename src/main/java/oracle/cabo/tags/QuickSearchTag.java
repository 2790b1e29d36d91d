package oracle.cabo.tags;

/**
 * Tag wrapper for QuickSearch component
 */ 

public class QuickSearchTag 
       extends NameChildContainerTag 
{
    public void initializeProperties()
    {
      super.initializeProperties();

      // The fixed cell name under which the child is stored in the enclosing container.
      setName ("quickSearch");
    }
  
}
