/*
 * Stand-in for the vendor's XML parse exception (oracle.xml.parser.v2.XMLParseException), written
 * from its callers in this repository: it holds every error the parse met, each with its line,
 * column and message.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParseException extends Exception
{
  private final List<SAXException> m_errors = new ArrayList<SAXException>();

  void addMessage(SAXException e)
  {
    m_errors.add(e);
  }

  public int getNumMessages()
  {
    return m_errors.size();
  }

  public int getLineNumber(int i)
  {
    SAXException e = m_errors.get(i);
    return (e instanceof SAXParseException) ? ((SAXParseException) e).getLineNumber() : -1;
  }

  public int getColumnNumber(int i)
  {
    SAXException e = m_errors.get(i);
    return (e instanceof SAXParseException) ? ((SAXParseException) e).getColumnNumber() : -1;
  }

  public String getMessage(int i)
  {
    return m_errors.get(i).getMessage();
  }

  public String getMessage()
  {
    return m_errors.isEmpty() ? "XML parse error" : getMessage(0);
  }
}
