/*
 * Supplies JavaBeans property descriptors for RowLayoutTag's vAlign, hAlign and width properties,
 * built once in the constructor.
 */
package oracle.cabo.tags;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RowLayoutTagBeanInfo extends SimpleBeanInfo {

  PropertyDescriptor[] props = null;

  public RowLayoutTagBeanInfo() {
    try {
      // Each descriptor looks up getter and setter methods by name; if any lookup throws, no array
      // is assigned and props stays null.
      props =  new PropertyDescriptor[] {
                   new PropertyDescriptor("vAlign", Class.forName("oracle.cabo.tags.RowLayoutTag")),
                   new PropertyDescriptor("hAlign", Class.forName("oracle.cabo.tags.RowLayoutTag")),
                   new PropertyDescriptor("width", Class.forName("oracle.cabo.tags.RowLayoutTag"))           };
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    // A null result tells the Introspector to fall back to automatic analysis.
    return props;
   }
}
