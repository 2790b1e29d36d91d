/*
 * Rendering context built from a JSP PageContext that, when the servlet container exposes a
 * "/cabo/" context, registers a configuration whose base directory maps that URI to its real path
 * on disk. Both constructors store the page context before calling initializeCaboContext, which
 * depends on it.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.PageContext;

import oracle.cabo.share.config.ConfigurationImpl;
import oracle.cabo.ui.ServletRenderingContext;

public class JSPRenderingContext extends ServletRenderingContext{
  public JSPRenderingContext(PageContext pContext) {
    super(pContext);
    
    pageContext = pContext;    
    // Must follow the pageContext assignment, because initializeCaboContext reads that field.
    initializeCaboContext();    
  }
  
  public JSPRenderingContext(PageContext pContext,String mode) {
    super(pContext,mode);
    
    pageContext = pContext;    
    // Overrides the "text/html" default; the one-argument constructor keeps that default.
    mimeType = mode;
    initializeCaboContext();    
  }
  
  protected void initializeCaboContext(){
    // ServletContext.getContext returns null when the "/cabo/" context is absent or not reachable,
    // and in that case no configuration is installed.
    if (pageContext.getServletContext().getContext("/cabo/") == null){
      return;      
    }
    String docRoot = pageContext.getServletContext().getContext("/cabo/").getRealPath("/");    
    String configID="OC4JUIXCommon";
    
    // The configuration ID is fixed, so every instance builds and registers a configuration under
    // the same ID.
    ConfigurationImpl config = new ConfigurationImpl(configID);
    // Maps the base directory to the "/cabo/" URI and the real filesystem path resolved above.
    config.putFullURIAndPath(ConfigurationImpl.BASE_DIRECTORY,"/cabo/",docRoot);
    config.register();    
    setConfiguration(config);
  }
  
  PageContext pageContext;
  String mimeType="text/html";
}
