package oracle.cabo.tags;

/**
 * Base of the tags for form elements (text inputs, check boxes, radio buttons and groups,
 * option containers). A container tag, since validaters nest inside text inputs and radio
 * buttons inside radio groups. The inherited name attribute names the element in the form.
 */
public abstract class FormElementTag extends MutableUINodeTag
{
  public void initializeProperties()
  {
    super.initializeProperties();

    // Only a name that is set is copied to the container; with no name, the container's name
    // attribute is left as it was.
    if (getName() != null)
      getContainer().setAttributeValue("name", getName());
  }
}
