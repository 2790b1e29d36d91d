/*
 * Maps string attributes from a page tag onto the NavigationBarBean that createBean returns.
 * initializeProperties copies each attribute that was set, turning four of them into int values
 * and formSubmitted into a boolean, then calls the base class last. releaseBean clears all eight
 * attribute fields after the base state.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.NavigationBarBean;

/**
 * Tag wrapper for NavigationBar component
 */ 

public class NavigationBarTag 
       extends UINodeTag
{
  /**
   * Each attribute stays null until its setter runs, and initializeProperties leaves the matching
   * bean property untouched for any null field.
   */
  String blocksize;
  String destination;
  String maxvalue;
  String minvalue;
  String name;
  String value;

  // GET,SET methods for attributes specific to this tag

  public String getBlockSize()
  {
    return blocksize;
  }

  public void setBlockSize(String blocksize)
  {
    this.blocksize = blocksize;
  }

  public String getDestination()
  {
    return destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public String getMaxValue()
  {
    return maxvalue;
  }

  public void setMaxValue(String maxvalue)
  {
    this.maxvalue = maxvalue;
  }

  public String getMinValue()
  {
    return minvalue;
  }

  public void setMinValue(String minvalue)
  {
    this.minvalue = minvalue;
  }

  /**
   * Returns this class's own name field, which initializeProperties passes to the bean through
   * setName.
   */
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public UINode createBean()
  {
    return new NavigationBarBean();
  }
  
  public void initializeProperties()
  {
      // blockSize, minValue, maxValue and value go through Integer.parseInt, so "25" becomes 25,
      // while an empty or non-numeric string such as "ten" throws NumberFormatException.
      // formSubmitted is true only for a case-insensitive "true": "TRUE" gives true and "yes"
      // gives false. The cast needs getBean to return the NavigationBarBean made by createBean.
      NavigationBarBean bean = (NavigationBarBean)this.getBean();

      // processing for blockSize attr
      if ( this.blocksize != null )
        bean.setBlockSize( Integer.parseInt (this.blocksize) );

      // processing for minValue attr
      if ( this.minvalue != null )
        bean.setMinValue( Integer.parseInt (this.minvalue) );

      // processing for maxValue attr
      if ( this.maxvalue != null )
        bean.setMaxValue( Integer.parseInt (this.maxvalue) );

      // processing for destination attr
      if ( this.destination != null )
        bean.setDestination( this.destination );

      // processing for name attr
      if ( this.name != null )
        bean.setName( this.name );
      
      // processing for value attr
      if ( this.value != null )
        bean.setValue( Integer.parseInt (this.value) );

      // processing form name attr
      if ( this.formName != null )
        bean.setFormName( this.formName );
        
      // processing for formSubmitted attr
      if ( this.formSubmitted != null )
        bean.setFormSubmitted(this.formSubmitted.equalsIgnoreCase("true"));

      // call on super class
      super.initializeProperties ();
  }

  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // The field list includes formSubmitted and formName, which are declared lower down in the
    // class.
    super.releaseBean();

    blocksize     = null;
    destination   = null;
    maxvalue      = null;
    minvalue      = null;
    name          = null;
    value         = null;
    formSubmitted = null;
    formName      = null;

  }

  public String getFormSubmitted()
  {
    return formSubmitted;
  }

  public void setFormSubmitted(String formSubmitted)
  {
    this.formSubmitted = formSubmitted;
  }

  // attributes
  String formSubmitted;
  String formName;

  public String getFormName()
  {
    return formName;
  }

  public void setFormName(String formName)
  {
    this.formName = formName;
  }

} // class NavigationBarTag{}
