/*
 * Lists JavaBeans property descriptors for SortableTableHeaderTag. There are eleven properties:
 * value and sortable have their accessors declared on that class, and the others must resolve
 * through the methods it inherits. The array is built once per instance in the constructor.
 */
package oracle.cabo.tags;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SortableTableHeaderTagBeanInfo extends SimpleBeanInfo {

  PropertyDescriptor[] props = null;

  public SortableTableHeaderTagBeanInfo() {
    try {
      // Each descriptor resolves its getter and setter by capitalized name, such as getVAlign and
      // setVAlign. If any of the eleven lookups fails, no array is assigned.
      props =  new PropertyDescriptor[] {
                   new PropertyDescriptor("anchor", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("value", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("sortable", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("message", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("prompt", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("tip", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("longDescURL", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("messageType", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("required", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("targetFrame", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")),
                   new PropertyDescriptor("vAlign", Class.forName("oracle.cabo.tags.SortableTableHeaderTag")) };
    }
    catch (Exception e) {
      // After a failure, the trace is printed and props keeps its null value.
      e.printStackTrace();
    }
  }

  /**
   * A null result makes the Introspector use automatic analysis. Otherwise, these eleven
   * descriptors are used instead of automatic analysis of this class.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    return props;
   }
}
