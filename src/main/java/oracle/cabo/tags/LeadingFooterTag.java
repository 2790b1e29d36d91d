/*
 * Named-child container tag that sets its name to leadingFooter after inherited initialization.
 */
package oracle.cabo.tags;

public class LeadingFooterTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("leadingFooter");
  }
}
