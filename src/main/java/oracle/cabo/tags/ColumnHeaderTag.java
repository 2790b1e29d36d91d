/*
 * Named child container whose name is set to "columnHeader".
 */
package oracle.cabo.tags;

public class ColumnHeaderTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    setName("columnHeader");
  }
}
