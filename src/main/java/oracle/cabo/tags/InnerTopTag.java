/*
 * Named-child container tag that sets its name to innerTop after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerTopTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerTop");
  }
}
