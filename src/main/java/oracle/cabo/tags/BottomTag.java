/*
 * Named child container whose name is set to "bottom" after inherited initialization.
 */
package oracle.cabo.tags;

public class BottomTag extends NameChildContainerTag
{
    public void initializeProperties()
  {
    super.initializeProperties();
    setName("bottom"); 
  }

}
