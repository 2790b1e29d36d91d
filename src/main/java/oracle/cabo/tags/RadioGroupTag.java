package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.RadioGroupBean;

/**
 * Tag wrapper for RadioGroup component
 */ 

public class RadioGroupTag 
       extends FormElementTag
{
  String onChange;
  String required;
  String selectedIndex;
  String selectedValue;
  String type;

  public UINode createBean()
  {
    return new RadioGroupBean();
  }

  /**
   * required is passed on as the raw string. selectedIndex must parse as an int, or
   * NumberFormatException is thrown. At the end, the bean is stored in page scope under the tag
   * id. That id must be set, because PageContext.setAttribute throws NullPointerException on a
   * null name.
   */
  public void initializeProperties()
  {
    super.initializeProperties();
    // The cast needs createBean to have returned a RadioGroupBean, as it does in this class.
    RadioGroupBean bean = (RadioGroupBean) this.getBean();
  
    // processing for onChange attribute
    //onChange should get reset for any supertag that contains the onChange attribute
    if ( this.onChange != null )
      bean.setOnChange( this.onChange );

    // processing for required attribute
    //required should get reset for any supertag that contains the required attribute
    if ( this.required != null )
      bean.setRequired( this.required );

    // processing for selectedIndex attribute
    //selectedIndex should get reset for any supertag that contains the selectedIndex attribute
    if ( this.selectedIndex != null )
      bean.setSelectedIndex( Integer.parseInt (this.selectedIndex) );

    // processing for selectedValue attribute
    //selectedValue should get reset for any supertag that contains the selectedValue attribute
    if ( this.selectedValue != null )
      bean.setSelectedValue( this.selectedValue );

    // processing for type attribute
    //type should get reset for any supertag that contains the type attribute
    if ( this.type != null )
      bean.setType( this.type );

    //sets the radioGroupBean as a page attribute.  it is to be used by the radio tag for grouping.
    pageContext.setAttribute (getId (), bean);
  } // initializeProperties ()

  
  // GET,SET methods for attributes of this tag
  public String getOnChange()
  {
    return onChange;
  }

  public void setOnChange(String onChange)
  {
    this.onChange = onChange;
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

  public String getSelectedIndex()
  {
    return selectedIndex;
  }

  public void setSelectedIndex(String selectedIndex)
  {
    this.selectedIndex = selectedIndex;
  }

  public String getSelectedValue()
  {
    return selectedValue;
  }

  public void setSelectedValue(String selectedValue)
  {
    this.selectedValue = selectedValue;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }
  
  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // Clears the base state, then the five attribute strings.
    super.releaseBean();

    onChange      = null;
    required      = null;
    selectedIndex = null;
    selectedValue = null;
    type          = null;
  }

} // class RadioGroupTag(){}
