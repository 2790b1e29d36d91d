/*
 * Stand-in for the vendor's web UI renderer: writes HTML elements to a writer
 * (oracle.cabo.ui.io.HTMLOutputMethod). A start tag stays open for attributes until the next
 * element, text or end tag. Nothing is buffered here: the writer given keeps the order.
 */
package oracle.cabo.ui.io;

import java.io.IOException;
import java.io.Writer;

public class HTMLOutputMethod extends OutputMethod
{
  public HTMLOutputMethod(Writer out)
  {
    _out = out;
  }

  public void startElement(String name) throws IOException
  {
    _closeStart();
    _out.write('<');
    _out.write(name);
    _startOpen = true;
  }

  public void attribute(String name, Object value) throws IOException
  {
    if (!_startOpen)
      throw new IllegalStateException("attribute " + name + " outside a start tag");
    _out.write(' ');
    _out.write(name);
    _out.write("=\"");
    _escape(String.valueOf(value), true);
    _out.write('"');
  }

  public void endElement(String name) throws IOException
  {
    _closeStart();
    _out.write("</");
    _out.write(name);
    _out.write('>');
  }

  public void writeText(String text) throws IOException
  {
    _closeStart();
    _escape(text, false);
  }

  public void writeRawText(String text) throws IOException
  {
    _closeStart();
    _out.write(text);
  }

  private void _closeStart() throws IOException
  {
    if (_startOpen)
    {
      _out.write('>');
      _startOpen = false;
    }
  }

  private void _escape(String text, boolean inAttribute) throws IOException
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '<': _out.write("&lt;"); break;
        case '>': _out.write("&gt;"); break;
        case '&': _out.write("&amp;"); break;
        case '"': _out.write(inAttribute ? "&quot;" : "\""); break;
        default: _out.write(c);
      }
    }
  }

  private final Writer _out;
  private boolean _startOpen;
}
