/*
 * Named-child container tag that sets its name to leading after inherited initialization.
 */
package oracle.cabo.tags;

public class LeadingTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("leading");
  }
}
