/*
 * Stand-in for the vendor's web UI renderer: the context a tree renders in
 * (oracle.cabo.ui.RenderingContext). Written from the tag library's callers: it hands out the
 * output method, finds the values that data bindings name, and can be cloned.
 */
package oracle.cabo.ui;

import java.io.IOException;

import oracle.cabo.ui.io.OutputMethod;

public interface RenderingContext extends Cloneable
{
  OutputMethod getOutputMethod() throws IOException;

  /** The value bound under this name, or null. */
  Object findAttribute(String name);

  Object clone();
}
