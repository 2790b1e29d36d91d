package oracle.cabo.tags;

/**
 * Named-child container tag that, after the inherited initialization, sets its name to
 * globalButtons.
 */
public class GlobalButtonsTag extends NameChildContainerTag {
  public void initializeProperties() {
    super.initializeProperties();
    setName("globalButtons");
  }
}
