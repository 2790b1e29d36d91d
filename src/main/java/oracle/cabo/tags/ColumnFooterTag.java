/*
 * Named child container whose name is set to "columnFooter".
 */
package oracle.cabo.tags;

public class ColumnFooterTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    setName("columnFooter");
  }
}
