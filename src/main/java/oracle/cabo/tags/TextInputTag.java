/*
 * A JSP tag that builds a TextInputBean. The page sets each attribute as a string, and
 * initializeProperties copies only the non-null ones onto the bean. Numeric strings are converted
 * with Integer.parseInt, and the secret flag becomes a boolean. releaseBean sets every attribute
 * back to null, so a reused tag instance starts with nothing left over from its last use.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.TextInputBean;

//
// TextInputTag
//

public class TextInputTag
  extends FormElementTag

{
  ///////////////////////////////////////////////////////////////////////////
  //
  // TextInput-specific properties
  //
  ///////////////////////////////////////////////////////////////////////////

  String columns;
  public String getColumns()
  { return columns; }
  public void setColumns(String sColumns)
  { columns = sColumns; }

  String maximumLength;
  public String getMaximumLength()
  { return maximumLength; }
  public void setMaximumLength(String sMaximumLength)
  { maximumLength = sMaximumLength; }

  String required;
  public String getRequired()
  { return required; }
  public void setRequired(String sRequired)
  { required = sRequired; }

  String rows;
  public String getRows()
  { return rows; }
  public void setRows(String sRows)
  { rows = sRows; }

  String text;
  public String getText()
  { return text; }
  public void setText(String sText)
  { text = sText; }

  String wrap;
  public String getWrap()
  { return wrap; }
  public void setWrap(String sWrap)
  { wrap = sWrap; }

  String secret;
  public String getSecret()
  { return secret; }
  public void setSecret(String sSecret)
  { secret = sSecret; }


  /**
   * initializeProperties casts getBean() to TextInputBean, which holds as long as getBean returns
   * the node made here.
   */
  public UINode createBean()
  { return new TextInputBean(); }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Initialize the bean's properties
  //
  ///////////////////////////////////////////////////////////////////////////
  public void initializeProperties()
  {
    // Base form-element properties are applied first, then the text-input ones below.
    super.initializeProperties();
    TextInputBean bean = (TextInputBean) getBean();

    // A null attribute means it was not given in the page, so the bean keeps its own value for it.
    if (onChange != null)
      bean.setOnChange(onChange);

    if (onSelect != null)
      bean.setOnSelect(onSelect);

    // Columns, maximumLength and rows must be decimal integers: "20" becomes 20, while "abc" makes
    // Integer.parseInt throw NumberFormatException.
    if (columns != null)
      bean.setColumns(Integer.parseInt(columns));

    if (maximumLength != null)
      bean.setMaximumLength(Integer.parseInt(maximumLength));

    // Required is passed on as the raw string, unlike secret, which is turned into a boolean.
    if (required != null)
      bean.setRequired(required);

    if (rows != null)
      bean.setRows(Integer.parseInt(rows));

    if (text != null)
      bean.setText(text);

    if (wrap != null)
      bean.setWrap(wrap);

    // Only a case-insensitive "true" sets secret: "TRUE" gives true, while "yes" or "" gives
    // false.
    if (secret != null)
      bean.setSecret(secret.equalsIgnoreCase("true"));
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // TextInput-specific properties
  //
  ///////////////////////////////////////////////////////////////////////////
  
  // onChange event handler 
  String onChange;
  public String getOnChange()
  { return (onChange); }
  public void setOnChange(String sOnChange)
  { onChange = sOnChange; }

  // onSelect event handler 
  String onSelect;
  public String getOnSelect()
  { return (onSelect); }
  public void setOnSelect(String sOnSelect)
  { onSelect = sOnSelect; }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Clear the variables so that the tag may be reused
  //
  ///////////////////////////////////////////////////////////////////////////
  public void releaseBean()
  {
    // The onChange and onSelect handlers are reset along with the text-input attributes, so none
    // carries over to the next use.
    super.releaseBean();
    onChange = null;
    onSelect = null;
    columns = null;
    maximumLength = null;
    required = null;
    rows = null;
    text = null;
    wrap = null;
    secret = null;
  }
}
