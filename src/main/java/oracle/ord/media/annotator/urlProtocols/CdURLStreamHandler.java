/*
 * Hands each URL it opens to a new CdURLConnection.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CdURLStreamHandler extends URLStreamHandler {

  public URLConnection openConnection(URL url) {
    return new CdURLConnection(url);
  }
}
