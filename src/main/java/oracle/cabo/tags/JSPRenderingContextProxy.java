package oracle.cabo.tags;

import java.io.IOException;
import java.io.PrintWriter;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.RenderingContextProxy;
import oracle.cabo.ui.io.HTMLOutputMethod;
import oracle.cabo.ui.io.OutputMethod;

/**
 * A RenderingContextProxy implementation for JSP usage.
 *
 * All output goes through one HTMLOutputMethod built on the given
 * PrintWriter, so every call to getOutputMethod re-uses the same writer.
 */
public class JSPRenderingContextProxy extends RenderingContextProxy {
  public JSPRenderingContextProxy(RenderingContext rctx,PrintWriter ps) {
    _rctx = rctx;
    _out = ps;
    _htmloutput = new HTMLOutputMethod(ps);
  }
  
  /**
   * Always returns the same HTMLOutputMethod that was built in the constructor.
   */
  public OutputMethod getOutputMethod()
    throws IOException {
    return _htmloutput;
  }
  
    protected RenderingContext getRenderingContext() {
      return _rctx;        
    }

  /**
   * Clones the wrapped context, so the copy does not carry this proxy's writer.
   */
  public Object clone() {
      return _rctx.clone();
  }

  RenderingContext _rctx;
  PrintWriter _out;
  HTMLOutputMethod _htmloutput;  
}
