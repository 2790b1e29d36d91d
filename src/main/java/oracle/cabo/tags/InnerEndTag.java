/*
 * Named-child container tag that sets its name to innerEnd after inherited initialization.
 */
package oracle.cabo.tags;

public class InnerEndTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("innerEnd");
  }
}
