/*
 * Stand-in for the vendor's web UI renderer: the renderer's shared style sheet
 * (oracle.cabo.ui.beans.StyleSheetBean). It writes one empty <style> element.
 */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.io.OutputMethod;

public class StyleSheetBean implements UINode
{
  public static UINode sharedInstance()
  {
    return _INSTANCE;
  }

  public void render(RenderingContext context) throws IOException
  {
    OutputMethod out = context.getOutputMethod();
    out.startElement("style");
    out.endElement("style");
  }

  private static final StyleSheetBean _INSTANCE = new StyleSheetBean();
}
