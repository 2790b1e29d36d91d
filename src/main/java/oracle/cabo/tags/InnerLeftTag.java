/*
 * Named-child container tag that sets its name to innerLeft after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerLeftTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerLeft");
  }
}
