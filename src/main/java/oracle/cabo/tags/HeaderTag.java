/*
 * Builds a HeaderBean and copies whichever of shortText, text, icon and size were set onto it. All
 * four attributes are held as strings until initializeProperties, and releaseBean resets them to
 * null. Unlike GlobalHeaderTag, the inherited initialization runs after this tag's own values are
 * applied, not before.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.HeaderBean;

public class HeaderTag extends MutableUINodeTag {
  public String getShortText() { return shorttext; }
  public void setShortText(String value) { shorttext = value;}

  public String getText() { return text; }
  public void setText(String value) { text = value;}

  public UINode createBean() {
    return new HeaderBean();
  }

  public void initializeProperties() {
    HeaderBean bean = (HeaderBean)getBean();
    if ( shorttext != null )
      bean.setShortText(shorttext);
    if ( text != null )
      bean.setText(text);
    if ( icon != null )
      bean.setIcon(icon);
    if ( size != null )
      bean.setSize(Integer.parseInt(size));
    // Runs last, after this tag's values are already on the bean.
    super.initializeProperties();
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String value) {
    icon = value;
  }

  public void releaseBean() {
    super.releaseBean();
    shorttext = null;
    text = null;
    icon = null;
    size = null;
  }
  
  public String getSize()
  { return size; }
  
  public void setSize(String value)
  { size = value; }


  String shorttext;
  String text;
  String icon;
  String size;
}
