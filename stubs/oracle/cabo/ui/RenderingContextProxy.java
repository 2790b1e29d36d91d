/*
 * Stand-in for the vendor's web UI renderer: a rendering context that hands every call on to
 * another one (oracle.cabo.ui.RenderingContextProxy). Written from the tag library's callers.
 */
package oracle.cabo.ui;

import java.io.IOException;

import oracle.cabo.ui.io.OutputMethod;

public abstract class RenderingContextProxy implements RenderingContext
{
  protected RenderingContextProxy()
  {
  }

  protected abstract RenderingContext getRenderingContext();

  public OutputMethod getOutputMethod() throws IOException
  {
    return getRenderingContext().getOutputMethod();
  }

  public Object findAttribute(String name)
  {
    return getRenderingContext().findAttribute(name);
  }

  public Object clone()
  {
    return getRenderingContext().clone();
  }
}
