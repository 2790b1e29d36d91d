package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.message.MessageStyledTextBean;

/**
 * Tag wrapper for MessageStyledText component
 * 
 *   the dataName & dataNamespace attributes are not included in this Tag
 */ 

public class MessageStyledTextTag 
       extends MutableUINodeTag 
{
  // tag attributes
  String anchor;
  /**
   * Raw attribute strings; null means not given, so the bean keeps its own value.
   */
  String longDescURL;
  String message;
  String messageType; 
  String prompt;
  String required;
  String targetFrame;
  String tip;
  String VAlign;

  // tag methods

  public UINode createBean()
  {
    return new MessageStyledTextBean();
  }
  
  /**
   * Here the base class step runs first, so if it set the same bean attribute, the value set below
   * replaces it.
   */
  public void initializeProperties()
  {
    // call super.initializeProperties first
    super.initializeProperties();
      
    // The cast needs createBean to return a MessageStyledTextBean, and doStartTag to have run,
    // since getBean returns the node created there.
    MessageStyledTextBean bean = (MessageStyledTextBean)this.getBean();

    // processing for anchor attribute
    if ( this.anchor != null )
      bean.setAnchor( this.anchor );

         // processing for longDescURL attribute
    if ( this.longDescURL != null )
      bean.setLongDescURL( this.longDescURL );

    // processing for message attribute
    if ( this.message != null )
      bean.setMessage( this.message );

    // processing for messageType attribute
    if ( this.messageType != null )
      bean.setMessageType( this.messageType );

    // processing for prompt  attribute
    if ( this.prompt != null )
      bean.setPrompt( this.prompt );

    // processing for required attribute
    if ( this.required != null )
      bean.setRequired( this.required );

    // processing for targetFrame attribute
    if ( this.targetFrame != null )
      bean.setTargetFrame( this.targetFrame);

    // processing for tip attribute
    if ( this.tip != null )
      bean.setTip( this.tip );

    // processing for VAlign
    if ( this.VAlign != null )
      bean.setVAlign( this.VAlign );

  } // initializeProperties ()
  
  // GET,SET methods for attributes of this tag
          
  public String getAnchor()
  { 
    return this.anchor;
  }

  public void setAnchor( String anchor)
  { 
    this.anchor = anchor;
  }

  public String getLongDescURL()
  {
    return longDescURL;
  }

  public void setLongDescURL(String longDescURL)
  {
    this.longDescURL = longDescURL;
  }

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
    return messageType;
  }

  public void setMessageType(String messageType)
  {
    this.messageType = messageType;
  }

  public String getPrompt()
  {
    return prompt;
  }

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

  public String getTargetFrame()
  {
    return targetFrame;
  }

  public void setTargetFrame(String targetFrame)
  {
    this.targetFrame = targetFrame;
  }

  public String getTip()
  {
    return tip;
  }

  public void setTip(String tip)
  {
    this.tip = tip;
  }

  public String getVAlign()
  {
    return VAlign;
  }

  /**
   * The property is named VAlign, so the field keeps that capitalised name.
   */
  public void setVAlign(String valign)
  {
    VAlign = valign;
  }

  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // Called on release; clears the base state first, then every attribute string.
    super.releaseBean();

    anchor        = null;
    longDescURL   = null;
    message       = null;
    messageType   = null;
    prompt        = null;
    required      = null;
    targetFrame   = null;
    tip           = null;
    VAlign        = null;
  }

}
