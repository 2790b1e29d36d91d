/*
 * Stand-in for the vendor's DOM parser (oracle.xml.parser.v2.DOMParser), written from its callers
 * in this repository; the parsing is done by XMLParser over the JDK's XML parser.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;

public class DOMParser extends XMLParser
{
  public Document getDocument()
  {
    return m_doc;
  }

  /**
   * Reads the DTD at the given location. The stand-in doesn't validate, so it only checks that the
   * DTD can be read.
   */
  public void parseDTD(String url, String rootName) throws XMLParseException, java.io.IOException
  {
    new java.net.URL(new java.io.File(".").toURI().toURL(), url).openStream().close();
  }
}
