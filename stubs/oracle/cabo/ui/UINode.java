/*
 * Stand-in for the vendor's web UI renderer: a node of the component tree (oracle.cabo.ui.UINode).
 * Written from the tag library's callers: a node renders itself through a rendering context.
 */
package oracle.cabo.ui;

import java.io.IOException;

public interface UINode
{
  void render(RenderingContext context) throws IOException;
}
