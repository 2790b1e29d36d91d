package oracle.cabo.tags;

import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.beans.RawTextBean;

/**
 *
 * Replacement for HTML Tag
 *
 * Category: General UserInterface
 *
 * Comments: RawText tag represents
 *           HTML rendering
 */ 

public class RawTextTag extends BodyTagSupport
{
  /**
   * Created anew in doStartTag; doEndTag relies on it being non-null.
   */
  RawTextBean bean     = null;

  String betweenText;

  /**
   * String of text which is displayed after
   * the tag  
   */
  String postText;

  /**
   * String of text which is displayed before
   * the tag  
   */
  String preText;

  /**
   * String of text to be returned 
   */
  String text;

  /**
  * GET,SET methods for attributes specific to this tag 
  */
    
  public String getBetweenText()
  {
    return betweenText;
  }

  public void setBetweenText(String betweenText)
  {
    this.betweenText = betweenText;
  }

  public String getPostText()
  {
    return postText;
  }

  public void setPostText(String postText)
  {
    this.postText = postText;
  }

  public String getPreText()
  {
    return preText;
  }

  public void setPreText(String preText)
  {
    this.preText = preText;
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
   * Copies only the attributes that were given. Runs before the body is read, so a non-empty body
   * replaces any text attribute.
   */
  protected void initializeAttributes ()
  {
    if( betweenText != null )
      bean.setBetweenText( betweenText );
      
    if( postText != null )
      bean.setPostText( postText );
    
    if( preText != null )
      bean.setPreText( preText );
    
    if( text != null )
      bean.setText( text );
  }

  public int doEndTag () throws JspException
  {
    try {
    
      initializeAttributes();
      
      // bodyContent is null when the tag has an empty body. Then the text attribute is kept.
      if( bodyContent != null )
      {
        StringWriter sw = new StringWriter();
    
        super.bodyContent.writeOut( sw );
        String content = sw.toString();
        // The body text replaces the text attribute.
        bean.setText(content);
      }
    
        MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this, Class.forName ("oracle.cabo.tags.MutableUINodeTag"));
    
        if ( tag != null )
          tag.addChildNode( null, this.bean );
        else
        {    
          // no enclosing MutableUINode tag: render directly with the
          // current rendering context
          try 
          {
            RenderingContext renderingContext =
               CaboUtil.getCaboRenderingContext (pageContext, this);
            bean.render( renderingContext );
          }
          catch ( Exception e )
          {
            // This JspException is caught by the outer handler and rewrapped with its message.
            throw new JspException( e.getLocalizedMessage() );
          }
        }
    }
    catch ( Exception e )
    {
      throw new JspException( e.getMessage() );
    }
    
    // Returns EVAL_PAGE directly without calling super.doEndTag.
    return EVAL_PAGE;
  } // doEndTag ()
  
  public int doStartTag() throws JspException
  {
    bean = new RawTextBean();
    return super.doStartTag ();
  }
  
  public void release()
  {
    bean = null;
    betweenText = null;
    postText = null;
    preText = null;
    text = null;
    super.release();
  }

}
