/*
 * Builds an ImageBean from string attributes, extending UINodeTag rather than MutableUINodeTag. In
 * initializeProperties the inherited setup runs first. Then each non-null attribute is copied,
 * converting borderWidth to an int and accessKey to its first character. releaseBean resets the
 * fields, but shortDesc goes back to "" rather than null.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.ImageBean;

public class ImageTag extends UINodeTag {
  public String getSource() {
    return this.source;
  }

  public void setSource(String value) {
    source = value;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String value) {
    destination = value;
  }

  public UINode createBean() {
    return new ImageBean();
  }

  public String getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(String value) {
    borderWidth = value;
  }

  /**
   * Accessor names use the lowercase-h form gethAlign/sethAlign, which bean introspection maps to
   * a property named hAlign.
   */
  public String gethAlign() {
    return HAlign;
  }

  public void sethAlign(String value) {
    HAlign = value;
  }

  public String getHeight() {
    return height;
  }

  public void setHeight(String value) {
    height = value;
  }

  public String getLongDescURL() {
    return longDescURL;
  }

  public void setLongDescURL(String value) {
    longDescURL = value;
  }

  public String getWidth() {
    return width;
  }

  public void setWidth(String value) {
    width = value;
  }

  public void initializeProperties() {
    super.initializeProperties();
    ImageBean bean = (ImageBean)getBean();

    if ( borderWidth != null )
      bean.setBorderWidth(Integer.parseInt(borderWidth));
    if ( HAlign != null )
      bean.setHAlign(HAlign);
    // height and width reach the bean as strings without parsing, so values such as "50%" are not
    // converted.
    if ( height != null )
      bean.setHeight(height);
    if ( longDescURL != null )
      bean.setLongDescURL(longDescURL);
    if ( width != null )
      bean.setWidth(width);
    if ( accessKey != null  )
      bean.setAccessKey(accessKey.charAt(0));
    if ( source != null )
      bean.setSource(source);
    if ( destination != null )
      bean.setDestination(destination);
    // Because shortDesc starts as "", this branch runs unless a caller explicitly set null, so the
    // bean normally receives at least an empty description.
    if ( shortDesc != null)
      bean.setShortDesc(shortDesc);
  }
  
  public String getAccessKey()
  { return accessKey;}
  
  public void setAccessKey(String value)
  { this.accessKey = value;}

  public void releaseBean() {
    super.releaseBean();
    borderWidth = null;
    HAlign = null;
    height = null;
    longDescURL = null;
    width = null;
    accessKey = null;
    source = null;
    destination = null;
    // Restored to "" to match the field initializer, not to null like the other fields.
    shortDesc = "";
  }
  
  public String getShortDesc()
  { return shortDesc; }
  
  public void setShortDesc(String value)
  { shortDesc=value; }

  String borderWidth;
  String HAlign;
  String height;
  String longDescURL;
  String width;
  String accessKey;
  String source;
  String destination;
  
  /**
   * Defaults to "" so that initializeProperties passes a non-null description even when the
   * attribute is never set.
   */
  String shortDesc = "";
}
