/*
 * Named-child container tag that sets its name to left after inherited initialization.
 */
package oracle.cabo.tags;

public class LeftTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("left");
  }
}
