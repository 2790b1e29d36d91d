package oracle.cabo.tags;

import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.message.MessagePromptBean;

/**
 * Tag wrapper for MessagePrompt component
 */ 

public class MessagePromptTag 
       extends UINodeTag
{
  // attributes
  String prompt;
  String messageType;
  String required;
  

  public UINode createBean()
  {
    return new MessagePromptBean();
  }
  
  /**
   * Only attributes that were given are copied. required goes to the bean as the raw string for
   * the bean to interpret. This step runs before the base class step.
   */
  public void initializeProperties()
  {
    MessagePromptBean bean  = (MessagePromptBean) this.getBean();

    // processing for messageType attribute
    if( messageType != null )
        bean.setAttributeValue( UIConstants.MESSAGE_TYPE_ATTR, messageType );

    // processing for prompt attribute
    if( prompt != null )
      bean.setAttributeValue( UIConstants.PROMPT_ATTR, prompt );

    // processing for required attribute (let the component handle itself)
    if( required != null )
      bean.setRequired( required );   

    // call the base class's now
    super.initializeProperties();
  } // initializeProperties ()
  

  // GET,SET methods for attributes of this tag

  public String getPrompt()
  {
    return prompt;
  }

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  public String getMessageType()
  {
    return messageType;
  }

  public void setMessageType(String messageType)
  {
    this.messageType = messageType;
  }


  /**
   * releases bean related and subclasses variables
   */
  public void releaseBean()
  {
    // Called on release; null is the unset state that initializeProperties skips.
    super.releaseBean();

    prompt      = null;
    messageType = null;
    required    = null;
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

} // class MessagePromptTag{}
