/*
 * Builds a LinkBean and, after the inherited initialization, copies the inherited name and ten
 * string attributes onto it. Two of these, disabled and selected, become booleans and accessKey
 * becomes its first character; the rest pass through as text. Null values are skipped, and
 * releaseBean nulls the ten attribute fields.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.LinkBean;

public class LinkTag extends MutableUINodeTag {
  public String getText() {
    return this.text;
  }

  public void setText(String value) {
    text = value;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String value) {
    destination = value;
  }

  public String getSelected() {
    return selected;
  }

  public void setSelected(String value) {
    selected = value;
  }

  public UINode createBean() {
    return new LinkBean();
  }

  public String getAccessKey() {
    return accessKey;
  }

  public void setAccessKey(String value) {
    accessKey = value;
  }

  public String getDisabled() {
    return disabled;
  }

  public void setDisabled(String value) {
    disabled = value;
  }

  public String getLongDesc() {
    return longDesc;
  }

  public void setLongDesc(String value) {
    longDesc = value;
  }

  public String getOnBlur() {
    return onBlur;
  }

  public void setOnBlur(String value) {
    onBlur = value;
  }

  public String getTargetFrame() {
    return targetFrame;
  }

  public void setTargetFrame(String value) {
    targetFrame = value;
  }

  public void initializeProperties() {
    // Runs first, so the name read next reflects whatever the inherited initialization left in
    // place.
    super.initializeProperties();
    LinkBean bean = (LinkBean)getBean();
    // The name is read through the inherited getName rather than a field of this class, and is
    // copied only when non-null.
    if ( getName() != null )
      bean.setName(getName());
    if ( accessKey != null )
      bean.setAccessKey(accessKey.charAt(0));
    if ( disabled != null )
      bean.setDisabled(disabled.equalsIgnoreCase("true"));
    if ( longDesc != null )
      bean.setLongDesc(longDesc);
    if ( onBlur != null )
      bean.setOnBlur(onBlur);
    if ( targetFrame != null )
      bean.setTargetFrame(targetFrame);
    if ( text != null )
      bean.setText(text);
    if ( destination != null )
      bean.setDestination(destination);
    // Same rule as disabled: "True" gives true, while anything other than a case-insensitive
    // "true" gives false.
    if ( selected != null )
      bean.setSelected(selected.equalsIgnoreCase("true"));
    if ( onFocus != null )
     bean.setOnFocus(onFocus);
    if ( onClick != null )
      bean.setOnClick(onClick);
  }

  public String getOnFocus() {
    return onFocus;
  }

  public void setOnFocus(String value) {
    onFocus = value;
  }

  /**
   * Clears only the ten attribute fields declared here; the name read via getName is not among
   * them.
   */
  public void releaseBean() {
    super.releaseBean();
    accessKey = null;
    disabled = null;
    longDesc = null;
    onBlur = null;
    targetFrame = null;
    text = null;
    destination = null;
    selected = null;
    onFocus = null;
    onClick = null;
  }

  public String getOnClick() {
    return onClick;
  }

  public void setOnClick(String value) {
    onClick = value;
  }

  String destination;
  String text;
  String selected;
  String accessKey;
  String disabled;
  String longDesc;
  String onBlur;
  String targetFrame;
  String onFocus;
  String onClick;
  

}
