/*
 * Stand-in for the vendor's XML parser (oracle.xml.parser.v2.XMLParser), written from its callers
 * in this repository (descriptors.Descriptor, handlers.annotation.AnnXMLHandler). It hands the work
 * on to the JDK's XML parser (javax.xml.parsers). It does not validate: external DTDs are not read
 * (a missing DTD is no error). In validation mode, text nodes made only of whitespace are dropped
 * from the document, as a validating parser drops ignorable whitespace.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class XMLParser
{
  private boolean m_bValidating;
  private boolean m_bShowWarnings;
  protected Document m_doc;

  public void setValidationMode(boolean validating)
  {
    m_bValidating = validating;
  }

  public void showWarnings(boolean show)
  {
    m_bShowWarnings = show;
  }

  public void parse(URL url) throws XMLParseException, IOException
  {
    InputStream in = url.openStream();
    try
    {
      InputSource src = new InputSource(in);
      src.setSystemId(url.toString());
      parse(src);
    }
    finally
    {
      in.close();
    }
  }

  public void parse(Reader reader) throws XMLParseException, IOException
  {
    parse(new InputSource(reader));
  }

  private void parse(InputSource src) throws XMLParseException, IOException
  {
    final XMLParseException errors = new XMLParseException();
    DocumentBuilder builder;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setValidating(false);
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      throw new IOException(e.getMessage());
    }
    // external DTDs and entities are not read
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    builder.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        if (m_bShowWarnings)
          System.err.println("XML warning, line " + e.getLineNumber() + ": " + e.getMessage());
      }

      public void error(SAXParseException e)
      {
        errors.addMessage(e);
      }

      public void fatalError(SAXParseException e) throws SAXException
      {
        errors.addMessage(e);
        throw e;
      }
    });

    try
    {
      m_doc = builder.parse(src);
    }
    catch (SAXException e)
    {
      if (errors.getNumMessages() == 0)
        errors.addMessage(e);
      throw errors;
    }
    if (errors.getNumMessages() > 0)
      throw errors;

    if (m_bValidating)
      dropWhitespace(m_doc);
  }

  private static void dropWhitespace(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }
}
