/*
 * Named-child container tag that sets its name to innerRight after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerRightTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerRight");
  }
}
