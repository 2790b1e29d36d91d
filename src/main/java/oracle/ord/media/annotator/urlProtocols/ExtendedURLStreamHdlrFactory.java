/*
 * Protocol names starting with cd, such as cd or cdrom, get a CdURLStreamHandler; others get null,
 * so the platform uses its default handlers.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ExtendedURLStreamHdlrFactory implements URLStreamHandlerFactory {
  
  public URLStreamHandler createURLStreamHandler(String protocol) {
     URLStreamHandler urlStrHdlr = null;

    if (protocol.startsWith("cd")) {
      urlStrHdlr = new CdURLStreamHandler();
    } 

    return urlStrHdlr;
  }
}
