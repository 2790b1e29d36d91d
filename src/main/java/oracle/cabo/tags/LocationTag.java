/*
 * Named-child container tag that sets its name to location after inherited initialization.
 */
package oracle.cabo.tags;

public class LocationTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("location");
  }
}
