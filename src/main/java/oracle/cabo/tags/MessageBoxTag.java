package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.message.MessageBoxBean;

/**
 * Tag wrapper for MessageBox component
 */
public class MessageBoxTag extends MutableUINodeTag
{
  /**
   * Raw attribute strings as given on the tag. Null means the attribute was not given, and
   * initializeProperties then leaves the bean's own value.
   */
  String message;
  String messagetype;
  String text;
  String automatic;
  String dataName;
  String dataNamespace;

  /**
   * GET,SET methods for attributes of this tag 
   */
  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getMessageType()
  {
    return messagetype;
  }

  public void setMessageType(String messagetype)
  {
    this.messagetype = messagetype;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * Called from doStartTag, so each use of the tag gets a new bean.
   */
  public UINode createBean()
  {
    return new MessageBoxBean();
  }
  
  /**
   * Runs at the end tag, before the bean is attached to an ancestor or rendered. automatic becomes
   * true only for "true" in any letter case; any other non-null text sets it to false. These
   * attributes are applied before the base class step.
   */
  public void initializeProperties()
  {
      MessageBoxBean bean = (MessageBoxBean)getBean();

      // processing for message attr
      if ( this.message != null )
        bean.setMessage( this.message );

      // processing for messagetype attr
      if ( this.messagetype != null )
        bean.setMessageType( this.messagetype );

      // processing for text attr
      if ( this.text != null )
        bean.setText( this.text );

      // processing for automatic attr
      if ( this.automatic != null )
        bean.setAutomatic(this.automatic.equalsIgnoreCase("true"));

      // processing for dataName attr
      if ( this.dataName != null )
        bean.setDataName( this.dataName );

      // processing for dataNamespace attr
      if ( this.dataNamespace != null )
        bean.setDataNamespace( this.dataNamespace );

      // call on super class
      super.initializeProperties ();
  }

  public String getAutomatic()
  {
    return automatic;
  }

  public void setAutomatic(String automatic)
  {
    this.automatic = automatic;
  }

  public String getDataName()
  {
    return dataName;
  }

  public void setDataName(String dataName)
  {
    this.dataName = dataName;
  }

  public String getDataNamespace()
  {
    return dataNamespace;
  }

  public void setDataNamespace(String dataNamespace)
  {
    this.dataNamespace = dataNamespace;
  }

  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // Called from release(). Resets every attribute to null, the unset state that
    // initializeProperties skips.
    super.releaseBean();

    message    = null;
    messagetype= null;
    text       = null;
    automatic  = null;
    dataName   = null;
    dataNamespace= null;
  }

} // class MessageBoxTag{}
