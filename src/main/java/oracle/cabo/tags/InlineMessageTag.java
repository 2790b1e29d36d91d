/*
 * Builds an InlineMessageBean from ten string attributes. All but accessKey are passed through as
 * text, while accessKey is reduced to its first character. Null attributes are skipped, the
 * inherited initialization runs after them, and releaseBean nulls every field.
 * InlineMessageTagBeanInfo describes the same ten properties by their accessor names.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.message.InlineMessageBean;

public class InlineMessageTag extends MutableUINodeTag {
  public String getLongDescURL() { return longdescurl; }
  public void setLongDescURL(String value) { longdescurl = value; }
  public String getMessage() { return message; }
  public void setMessage(String value) { message = value; }
  public String getMessageType() { return messagetype; }
  public void setMessageType(String value) { messagetype = value; }
  public String getPrompt() { return prompt; }
  public void setPrompt(String value) { prompt = value; }
  public String getRequired() { return required; }
  public void setRequired(String value) { required = value; }
  public String getTargetFrame() { return targetframe; }
  public void setTargetFrame(String value) { targetframe = value; }
  public String getTip() { return tip; }
  public void setTip(String value) { tip = value; }
  public String getVAlign() { return valign; }
  public void setVAlign(String value) { valign = value; }

  public UINode createBean() {
    return new InlineMessageBean();
  }

  public void initializeProperties() {
    InlineMessageBean bean = (InlineMessageBean)getBean();

    if ( longdescurl != null )
      bean.setLongDescURL(longdescurl);
    if ( message != null )
      bean.setMessage(message);
    if ( messagetype != null )
      bean.setMessageType(messagetype);
    if ( prompt != null )
      bean.setPrompt(prompt);
    // required is forwarded as a string, not converted to a boolean the way other tags treat flag
    // attributes.
    if ( required != null )
      bean.setRequired(required);
    if ( targetframe != null )
      bean.setTargetFrame(targetframe);
    if ( tip != null )
      bean.setTip(tip);
    if ( valign != null )
      bean.setVAlign(valign);
    if ( anchor != null )
      bean.setAnchor(anchor);
    // Only the first character is used, so "Next" yields 'N'; an empty string throws
    // StringIndexOutOfBoundsException.
    if ( accessKey != null )
      bean.setAccessKey(accessKey.charAt(0));
    // Inherited initialization runs last, after this tag's own values are set.
    super.initializeProperties();
 }
  
  public String getAnchor()
  { return anchor;}
  
  public void setAnchor(String  value)
  { this.anchor = value;}
  
  public String getAccessKey()
  { return this.accessKey;}
  
  public void setAccessKey(String value)
  { this.accessKey = value;}

  public void releaseBean() {
    super.releaseBean();
    longdescurl = null;
    message = null;
    messagetype = null;
    prompt = null;
    required = null;
    targetframe = null;
    tip = null;
    valign = null;
    anchor = null;
    accessKey = null;
  }

  String longdescurl;
  String message;
  String messagetype;
  String prompt;
  String required;
  String targetframe;
  String tip;
  String valign;
  String anchor;
  String accessKey;
}
