/*
 * Stand-in for the vendor's web UI renderer: the markup writer beans render through
 * (oracle.cabo.ui.io.OutputMethod).
 */
package oracle.cabo.ui.io;

import java.io.IOException;

public abstract class OutputMethod
{
  public abstract void startElement(String name) throws IOException;

  public abstract void attribute(String name, Object value) throws IOException;

  public abstract void endElement(String name) throws IOException;

  /** Text, escaped. */
  public abstract void writeText(String text) throws IOException;

  /** Markup, written as it is. */
  public abstract void writeRawText(String text) throws IOException;
}
