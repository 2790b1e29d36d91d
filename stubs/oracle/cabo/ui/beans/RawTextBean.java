/*
 * Stand-in for the vendor's web UI renderer: markup written as it is
 * (oracle.cabo.ui.beans.RawTextBean): pre text, text, between text, post text, unescaped.
 */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.io.OutputMethod;

public class RawTextBean implements UINode
{
  public void setPreText(String text) { _preText = text; }
  public void setText(String text) { _text = text; }
  public void setBetweenText(String text) { _betweenText = text; }
  public void setPostText(String text) { _postText = text; }

  public void render(RenderingContext context) throws IOException
  {
    OutputMethod out = context.getOutputMethod();
    for (String part : new String[] { _preText, _text, _betweenText, _postText })
      if (part != null)
        out.writeRawText(part);
  }

  private String _preText;
  private String _text;
  private String _betweenText;
  private String _postText;
}
