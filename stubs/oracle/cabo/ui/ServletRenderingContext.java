/*
 * Stand-in for the vendor's web UI renderer: the rendering context of a JSP page
 * (oracle.cabo.ui.ServletRenderingContext). Written from the tag library's callers: output goes
 * to the page's current writer (a body buffer while one is open), one HTML output method per
 * writer; bindings are looked up in the page's scopes.
 */
package oracle.cabo.ui;

import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.jsp.PageContext;

import oracle.cabo.share.config.ConfigurationImpl;
import oracle.cabo.ui.io.HTMLOutputMethod;
import oracle.cabo.ui.io.OutputMethod;

public class ServletRenderingContext implements RenderingContext
{
  public ServletRenderingContext(PageContext pageContext)
  {
    this(pageContext, "text/html");
  }

  public ServletRenderingContext(PageContext pageContext, String mode)
  {
    _pageContext = pageContext;
  }

  public OutputMethod getOutputMethod()
  {
    Writer out = _pageContext.getOut();
    if (out != _writer)
    {
      _writer = out;
      _outputMethod = new HTMLOutputMethod(new PrintWriter(out));
    }
    return _outputMethod;
  }

  public Object findAttribute(String name)
  {
    return _pageContext.findAttribute(name);
  }

  /** The renderer reads nothing of the configuration. */
  protected void setConfiguration(ConfigurationImpl config)
  {
  }

  public Object clone()
  {
    try
    {
      ServletRenderingContext copy = (ServletRenderingContext) super.clone();
      copy._writer = null;
      copy._outputMethod = null;
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private final PageContext _pageContext;
  private Writer _writer;
  private OutputMethod _outputMethod;
}
