/*
 * Named-child container tag that sets its name to innerBottom after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerBottomTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerBottom");
  }
}
