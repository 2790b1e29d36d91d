/*
 * Builds a StyledTextBean and, after the inherited initialization, copies the text, style class,
 * access key, destination, text binding and labeled node ID attributes onto it. A null attribute
 * is skipped. All six are held as page strings and cleared in releaseBean after the superclass
 * release.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.data.DataBoundValue;

public class StyledTextTag extends MutableUINodeTag
{
  // Class attributes
  String textbinding;

  String text;

  String StyleClass;

  String destination;

  String accessKey;

  String labeledNodeId;


  public String getTextBinding()
  {
    return textbinding;
  }

  public void setTextBinding(String text)
  {
    textbinding = text;
  }


  public UINode createBean()
  {
    return new StyledTextBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    StyledTextBean bean = (StyledTextBean)getBean();
    if (text != null)
      bean.setText(text);
    if (StyleClass != null)
      bean.setStyleClass(StyleClass);
    // Only the first character is used, so "Save" gives 'S'. An empty string throws
    // StringIndexOutOfBoundsException.
    if (accessKey != null)
      bean.setAccessKey(accessKey.charAt(0));
    if (destination != null)
      bean.setDestination(destination);
    // A new DataBoundValue wraps the binding string each time initialization runs, instead of the
    // string being set as literal text.
    if (this.textbinding != null)
      bean.setTextBinding(new DataBoundValue(this.textbinding));
    // The bean's setter spells the suffix "ID", while this tag's property accessors use "Id".
    if (labeledNodeId != null) 
      bean.setLabeledNodeID(labeledNodeId);
  }


  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getStyleClass()
  {
    return StyleClass;
  }

  public void setStyleClass(String s)
  {
    StyleClass = s;
  }


  public String getAccessKey()
  {
    return accessKey;
  }

  public void setAccessKey(String accessKey)
  {
    this.accessKey = accessKey;
  }

  public String getDestination()
  {
    return destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public void releaseBean()
  {
    super.releaseBean();
    textbinding = null;
    text = null;
    StyleClass = null;
    accessKey = null;
    destination = null;
    labeledNodeId = null;
  }

  // get and set accessor methods for labeledNodeId property
  public String getLabeledNodeId()
  {
    return labeledNodeId;
  }
  public void setLabeledNodeId(String labeledNodeId)
  {
    this.labeledNodeId = labeledNodeId; 
  }


}
