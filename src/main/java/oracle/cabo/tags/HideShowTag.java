/*
 * Builds a HideShowBean and transfers the tag id plus six string attributes onto it. Two of them,
 * disclosed and formSubmitted, are turned into booleans; the rest are passed through as text.
 * Values left null are skipped, the inherited initialization runs after these are applied, and
 * releaseBean nulls every attribute field.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.HideShowBean;

public class HideShowTag extends MutableUINodeTag {
  public String getDestination() { return destination; }
  public void setDestination(String value) { destination = value; }
  public String getDisclosed() { return disclosed; }
  public void setDisclosed(String value) { disclosed = value; }
  public String getDisclosedText() { return disclosedtext; }
  public void setDisclosedText(String value) { disclosedtext = value; }
  public String getFormName() { return formname; }
  public void setFormName(String value) { formname = value; }
  public String getUndisclosedText() { return undisclosedtext; }
  public void setUndisclosedText(String value) { undisclosedtext = value; }

  public UINode createBean() {
    return new HideShowBean();
  }

  public void initializeProperties() {
    HideShowBean bean = (HideShowBean)getBean();
    // Unlike the other properties, the ID is copied with no null check, so the bean always
    // receives whatever getId returns.
    bean.setID(getId());
    if ( destination != null )
      bean.setDestination(destination);
    if ( disclosed != null )
      bean.setDisclosed(disclosed.equalsIgnoreCase("true"));
    if ( disclosedtext != null )
      bean.setDisclosedText(disclosedtext);
    if ( formname != null )
      bean.setFormName(formname);
    if ( undisclosedtext != null )
      bean.setUndisclosedText(undisclosedtext);
    if ( formsubmitted != null )
      bean.setFormSubmitted(formsubmitted.equalsIgnoreCase("true"));
    // Inherited initialization runs after this tag's own properties are on the bean.
    super.initializeProperties();
  }

  public String getFormSubmitted() {
    return formsubmitted;
  }

  public void setFormSubmitted(String value) {
    formsubmitted = value;
  }

  public void releaseBean() {
    super.releaseBean();
    destination = null;
    disclosed = null;
    disclosedtext = null;
    formname = null;
    undisclosedtext = null;
    formsubmitted = null;
  }

  String destination;
  String disclosed;
  String disclosedtext;
  String formname;
  String undisclosedtext;
  String formsubmitted;
}
