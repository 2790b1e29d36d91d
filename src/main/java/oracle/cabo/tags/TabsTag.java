/*
 * Runs the inherited initialization, then sets this tag's name to "tabs".
 */
package oracle.cabo.tags;

public class TabsTag extends NameChildContainerTag
{
  public void initializeProperties() {
    super.initializeProperties();

    setName("tabs");
  }
}
