/*
 * Stand-in for the vendor's web UI renderer: a value found at render time
 * (oracle.cabo.ui.data.BoundValue).
 */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

public interface BoundValue
{
  Object getValue(RenderingContext context);
}
