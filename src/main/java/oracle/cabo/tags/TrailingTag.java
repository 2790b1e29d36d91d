/*
 * A named child container tag that sets its name to "trailing" after base initialization.
 */
package oracle.cabo.tags;

public class TrailingTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    this.setName("trailing");
  }
}
