package oracle.cabo.tags;

import oracle.cabo.ui.beans.form.OptionContainerBean;

/**
 * The bean a subclass creates must be an OptionContainerBean, because initializeProperties casts
 * to it.
 */
public abstract class OptionContainerTag extends FormElementTag
{

  /**
   * GET,SET methods for attributes specific to this tag
   */

  //*********************************************************
  //onChange
  //*********************************************************
  public String getOnChange()
  {
    return onChange;
  }
  public void setOnChange(String onChange)
  {
    this.onChange = onChange;
  }
  String onChange;

  //*********************************************************
  //selectedIndex
  //*********************************************************
  public String getSelectedIndex()
  {
    return selectedIndex;
  }
  public void setSelectedIndex(String selectedIndex)
  {
    this.selectedIndex = selectedIndex;
  }
  String selectedIndex;

  //*********************************************************
  //selectedValue
  //*********************************************************
  public String getSelectedValue()
  {
    return selectedValue;
  }
  public void setSelectedValue(String selectedValue)
  {
    this.selectedValue = selectedValue;
  }
  String selectedValue;

  /**
   * releases bean related and subclasses variables
   * @see FormElementTag#releaseBean
   */
  public void releaseBean()
  {
    // Clears the base state first, then this class's three attributes.
    super.releaseBean();

    onChange        = null;
    selectedIndex   = null;
    selectedValue   = null;
  }

  public void initializeProperties()
  {

    // The base attributes are applied first. A value set below then replaces any value for the
    // same bean attribute.
    super.initializeProperties();

    // selectedIndex must parse as an int. A non-numeric or empty value throws
    // NumberFormatException at the end tag.
    OptionContainerBean bean  = (OptionContainerBean) this.getBean();

    // processing for onChange attribute
    //onChange should get reset for any supertag that contains the onChange attribute
    if ( this.onChange != null )
      bean.setOnChange( this.onChange );

    // processing for selectedIndex attribute
    //selectedIndex should get reset for any supertag that contains the selectedIndex attribute
    if ( this.selectedIndex != null )
      bean.setSelectedIndex( Integer.parseInt (this.selectedIndex) );

    // processing for selectedValue attribute
    //selectedValue should get reset for any supertag that contains the selectedValue attribute
    if ( this.selectedValue != null )
      bean.setSelectedValue( this.selectedValue );
  }
  
} // class OptionContainerTag{}
