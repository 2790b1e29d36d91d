/*
 * Named child container whose name is set to "columnHeaderStamp".
 */
package oracle.cabo.tags;

public class ColumnHeaderStampTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    setName("columnHeaderStamp");
  }
}
