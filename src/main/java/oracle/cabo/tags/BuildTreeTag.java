/*
 * Flow layout tag that, instead of attaching its bean to a parent, publishes it as a request-scope
 * attribute named by nodeID so later code in the request can fetch the built node.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class BuildTreeTag extends FlowLayoutTag
{
  public int doEndTag() throws JspException
  {
     try
     {
      //call init on the bean...
      initializeProperties();
       // add the bean as a request scope variable
      pageContext.setAttribute(nodeID, getBean(), PageContext.REQUEST_SCOPE);

      return TagSupport.EVAL_PAGE;
     }
     catch (Exception e)
     {
       throw new JspException(e.getLocalizedMessage());
     }
  }

  public String getNodeID()
  {
    return nodeID;
  }

  public void setNodeID(String nodeID)
  {
    this.nodeID = nodeID;
  }

  String nodeID;
}
