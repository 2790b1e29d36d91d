/*
 * Named-child container tag that sets its name to largeAdvertisement after inherited
 * initialization.
 */
package oracle.cabo.tags;

public class LargeAdvertisementTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("largeAdvertisement");
  }
}
