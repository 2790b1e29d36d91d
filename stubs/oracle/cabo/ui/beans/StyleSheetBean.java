/*
 * Stand-in for the vendor's web UI renderer: the renderer's shared style sheet
 * (oracle.cabo.ui.beans.StyleSheetBean). It writes one <style> element that outlines the
 * components the generic base renders and labels each named slot.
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
    out.attribute("type", "text/css");
    out.writeRawText(_CSS);
    out.endElement("style");
  }

  private static final String _CSS =
    "[class^=cabo-]{border:1px solid #bbc;margin:2px;padding:2px 4px;font:13px sans-serif}"
    + "[class^=cabo-]::before{content:attr(class);color:#669;font-size:10px;margin-right:4px}"
    + "[data-cabo-slot]::before{content:attr(data-cabo-slot) ':';color:#966;font-size:10px}";

  private static final StyleSheetBean _INSTANCE = new StyleSheetBean();
}
