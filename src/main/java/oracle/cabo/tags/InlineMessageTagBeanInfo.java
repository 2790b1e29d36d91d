/*
 * Supplies explicit JavaBeans property descriptors for InlineMessageTag, one for each of its ten
 * attributes. Each descriptor finds its getter and setter by capitalizing the property name, so
 * "vAlign" resolves to getVAlign and setVAlign. If any lookup fails, the exception is printed and
 * the array stays null.
 */
package oracle.cabo.tags;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class InlineMessageTagBeanInfo extends SimpleBeanInfo {

  /**
   * Remains null when construction fails, and getPropertyDescriptors then returns null, which
   * makes the Introspector fall back to reflection.
   */
  PropertyDescriptor[] props = null;

  public InlineMessageTagBeanInfo() {
    try {
      // All ten descriptors are built in one array expression, so one failing accessor name or
      // class lookup discards all of them.
      props = new PropertyDescriptor[] {
        new PropertyDescriptor("longDescURL", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("message", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("messageType", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("prompt", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("required", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("targetFrame", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("tip", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("vAlign", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("anchor", Class.forName("oracle.cabo.tags.InlineMessageTag")),
        new PropertyDescriptor("accessKey", Class.forName("oracle.cabo.tags.InlineMessageTag"))
      };
    } catch (Exception e) {
      // The failure is only printed; the constructor still completes and leaves props null.
      e.printStackTrace();

    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return props;
  }

}
