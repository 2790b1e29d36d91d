/*
 * Named-child container tag that sets its name to innerStart after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerStartTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerStart");
  }
}
