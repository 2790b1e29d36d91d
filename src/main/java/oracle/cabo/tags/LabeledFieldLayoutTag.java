/*
 * Builds a LabeledFieldLayoutBean from four string attributes, converting only columns to an int.
 * Null attributes are skipped, the inherited initialization runs after these are applied, and
 * releaseBean resets all four fields to null so the tag starts unset on its next use.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;

public class LabeledFieldLayoutTag extends MutableUINodeTag {
  public String getColumns() { return columns; }  
  public void setColumns(String value) { columns = value; }  
  public String getFieldWidth() { return fieldwidth; }  
  public void setFieldWidth(String value) { fieldwidth = value; }  
  public String getLabelWidth() { return labelwidth; }  
  public void setLabelWidth(String value) { labelwidth = value; }  
  public String getWidth() { return width; }  
  public void setWidth(String value) { width = value; }
  
  public UINode createBean() {
    return new LabeledFieldLayoutBean();        
  }
  
  public void initializeProperties() {
    LabeledFieldLayoutBean bean = (LabeledFieldLayoutBean)getBean();
    if ( columns != null )
      bean.setColumns(Integer.parseInt(columns));
    if ( fieldwidth != null )
      bean.setFieldWidth(fieldwidth);
    if ( labelwidth != null )
      bean.setLabelWidth(labelwidth);
    if ( width != null )
      bean.setWidth(width);
    // Inherited initialization runs after this tag's own values are set.
    super.initializeProperties();
  }
  
  public void releaseBean() {
    super.releaseBean();    
    columns = null;
    fieldwidth = null;
    labelwidth = null;
    width = null;    
  }
  
  String columns;
  String fieldwidth;
  String labelwidth;
  String width;
}
