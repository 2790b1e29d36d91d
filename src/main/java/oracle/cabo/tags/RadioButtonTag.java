/*
 * Copies the text, selected, value and accessKey attributes onto a RadioButtonBean after
 * FormElementTag sets its own properties, and clears them in releaseBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.RadioButtonBean;

/**
 * Tag wrapper for RadioButton component
 */ 

public class RadioButtonTag 
       extends FormElementTag
{
  String accessKey;
  String text;
  String selected;
  String value;

  // GET,SET methods for attributes specific to this tag

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getSelected()
  {
    return selected;
  }

  public void setSelected(String selected)
  {
    this.selected = selected;
  }

  public UINode createBean()
  {
    return new RadioButtonBean();
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void initializeProperties()
  {
    super.initializeProperties();

    // The cast needs getBean to return the RadioButtonBean from createBean. selected becomes true
    // only for a case-insensitive "true", so "True" gives true and "yes" gives false.
    RadioButtonBean bean = (RadioButtonBean) this.getBean();

    // process text attribute
    if ( text != null )
      bean.setText( this.text );

    // process selected boolean attribute
    if ( selected != null )
      bean.setSelected( selected.equalsIgnoreCase("true") );

    // get the value attribute
    if ( value != null )
      bean.setValue( this.value );
    
    // Only the first character is used: "Save" gives 'S'. An empty string makes charAt throw
    // StringIndexOutOfBoundsException.
    if( accessKey != null )
      bean.setAccessKey( accessKey.charAt(0) );
  }
 
  public String getAccessKey()
  {
    return accessKey;
  }
  
  public void setAccessKey(String accessKey)
  {
    this.accessKey = accessKey;
  }
  
  public void releaseBean()
  {
    super.releaseBean();

    accessKey = null;  
    text = null;
    selected = null;
    value = null;
  }

}
