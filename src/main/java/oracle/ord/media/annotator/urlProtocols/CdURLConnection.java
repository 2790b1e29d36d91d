/*
 * Connection for cd URLs that opens nothing and reports a content type taken from the URL's
 * fragment.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CdURLConnection extends URLConnection {

  private URL m_url;

  public CdURLConnection(URL url) {
    super(url);
    m_url = url;
  }

  public void connect() throws IOException {
  }

  /**
   * For a fragment of track the result is audio/x-cd-track; with no fragment it is
   * audio/x-cd-null.
   */
  public String getContentType() {
    return new StringBuffer("audio/x-cd-").append(m_url.getRef()).toString();
  }

  public InputStream getInputStream() {
    return null;
  }
}
