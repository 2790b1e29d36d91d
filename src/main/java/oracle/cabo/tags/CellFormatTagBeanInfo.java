/*
 * Gives JavaBeans introspection explicit property descriptors for CellFormatTag's seven
 * attributes, so a name such as "hAlign" maps to getHAlign and setHAlign.
 */
package oracle.cabo.tags;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CellFormatTagBeanInfo extends SimpleBeanInfo
  {
 PropertyDescriptor [] props = null;
  public CellFormatTagBeanInfo()
  {
     try
     {  
      // Each descriptor looks up its getter and setter by capitalized name; if any lookup fails,
      // the exception is printed and props stays null.
      props = new PropertyDescriptor[] {
     new PropertyDescriptor("vAlign", Class.forName("oracle.cabo.tags.CellFormatTag")), 
     new PropertyDescriptor("hAlign", Class.forName("oracle.cabo.tags.CellFormatTag")),
     new PropertyDescriptor("height", Class.forName("oracle.cabo.tags.CellFormatTag")),
     new PropertyDescriptor("rowSpan", Class.forName("oracle.cabo.tags.CellFormatTag")),
     new PropertyDescriptor("columnSpan", Class.forName("oracle.cabo.tags.CellFormatTag")),
     new PropertyDescriptor("width", Class.forName("oracle.cabo.tags.CellFormatTag")),
     new PropertyDescriptor("wrappingDisabled", Class.forName("oracle.cabo.tags.CellFormatTag"))   
      };
      
     }
     catch (Exception e)
     {
       e.printStackTrace();
     }
    }

    public PropertyDescriptor[] getPropertyDescriptors()
  {
    // A null result makes the Introspector fall back to plain reflection over the class.
    return props;
  }

  
  }
