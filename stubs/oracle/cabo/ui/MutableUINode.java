/*
 * Stand-in for the vendor's web UI renderer: a node that takes children and attribute values
 * (oracle.cabo.ui.MutableUINode). Written from the tag library's callers.
 */
package oracle.cabo.ui;

public interface MutableUINode extends UINode
{
  void addIndexedChild(UINode child);

  void setNamedChild(String name, UINode child);

  void setAttributeValue(String key, Object value);
}
