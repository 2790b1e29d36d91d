/*
 * Stand-in for the vendor's web UI renderer: the one generic base of its component beans
 * (oracle.cabo.ui.beans.*). Written from the tag library's callers: a bean keeps the attribute
 * values its setters and setAttributeValue give (one key per property, so both ways meet), its
 * named and its indexed children, and renders itself as a simple HTML element carrying them:
 * <div class="cabo-Name" data-key="value">text, then each named child in a div with
 * data-cabo-slot, then the indexed children</div>. Bound values are resolved at render time.
 */
package oracle.cabo.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cabo.ui.data.BoundValue;
import oracle.cabo.ui.io.OutputMethod;

public class BaseMutableUINode implements MutableUINode
{
  public void addIndexedChild(UINode child)
  {
    _indexed.add(child);
  }

  public void setNamedChild(String name, UINode child)
  {
    _named.put(name, child);
  }

  public void setAttributeValue(String key, Object value)
  {
    _attrs.put(key, value);
  }

  public Object getAttributeValue(RenderingContext context, String key)
  {
    Object value = _attrs.get(key);
    if (value instanceof BoundValue)
      value = ((BoundValue) value).getValue(context);
    return value;
  }

  /**
   * Unlike the real renderer, where a node's rendering is handed to a renderer chosen for its kind
   * of node, this stub writes every bean the same way: one div whose class is the class name minus
   * a trailing "Bean" (LinkBean gives cabo-Link), a data- attribute for each non-null value in the
   * order it was first set, the text (or else the textBinding value), each named child in its own
   * slot div, then the indexed children.
   */
  public void render(RenderingContext context) throws IOException
  {
    OutputMethod out = context.getOutputMethod();
    String name = getClass().getSimpleName();
    if (name.endsWith("Bean"))
      name = name.substring(0, name.length() - 4);
    out.startElement("div");
    out.attribute("class", "cabo-" + name);
    for (String key : _attrs.keySet())
    {
      Object value = getAttributeValue(context, key);
      if (value != null)
        out.attribute("data-" + key, value);
    }
    Object text = getAttributeValue(context, "text");
    if (text == null)
      text = getAttributeValue(context, "textBinding");
    if (text != null)
      out.writeText(text.toString());
    for (Map.Entry<String, UINode> slot : _named.entrySet())
    {
      out.startElement("div");
      out.attribute("data-cabo-slot", slot.getKey());
      slot.getValue().render(context);
      out.endElement("div");
    }
    for (UINode child : _indexed)
      child.render(context);
    out.endElement("div");
  }

  /**
   * The real library declares these property setters on each specific bean class, not on a shared
   * base; here every bean gets all of them. Each setter stores its value under a key equal to the
   * property name (setHAlign under "HAlign"), so a later setAttributeValue with that key replaces
   * it.
   */
  public void setAlternateText(String value) { setAttributeValue("alternateText", value); }
  public void setAnchor(String value) { setAttributeValue("anchor", value); }
  public void setDataName(String value) { setAttributeValue("dataName", value); }
  public void setDataNamespace(String value) { setAttributeValue("dataNamespace", value); }
  public void setDestination(String value) { setAttributeValue("destination", value); }
  public void setDisclosedText(String value) { setAttributeValue("disclosedText", value); }
  public void setFieldWidth(String value) { setAttributeValue("fieldWidth", value); }
  public void setFormName(String value) { setAttributeValue("formName", value); }
  public void setHAlign(String value) { setAttributeValue("HAlign", value); }
  public void setHeight(String value) { setAttributeValue("height", value); }
  public void setIcon(String value) { setAttributeValue("icon", value); }
  public void setLabelWidth(String value) { setAttributeValue("labelWidth", value); }
  public void setLongDesc(String value) { setAttributeValue("longDesc", value); }
  public void setLongDescURL(String value) { setAttributeValue("longDescURL", value); }
  public void setMessage(String value) { setAttributeValue("message", value); }
  public void setMessageType(String value) { setAttributeValue("messageType", value); }
  public void setMethod(String value) { setAttributeValue("method", value); }
  public void setName(String value) { setAttributeValue("name", value); }
  public void setOnBlur(String value) { setAttributeValue("onBlur", value); }
  public void setOnChange(String value) { setAttributeValue("onChange", value); }
  public void setOnClick(String value) { setAttributeValue("onClick", value); }
  public void setOnFocus(String value) { setAttributeValue("onFocus", value); }
  public void setOnSelect(String value) { setAttributeValue("onSelect", value); }
  public void setOnSubmit(String value) { setAttributeValue("onSubmit", value); }
  public void setOrientation(String value) { setAttributeValue("orientation", value); }
  public void setPrompt(String value) { setAttributeValue("prompt", value); }
  public void setRequired(String value) { setAttributeValue("required", value); }
  public void setSelectedValue(String value) { setAttributeValue("selectedValue", value); }
  public void setShortDesc(String value) { setAttributeValue("shortDesc", value); }
  public void setShortText(String value) { setAttributeValue("shortText", value); }
  public void setSortable(String value) { setAttributeValue("sortable", value); }
  public void setSource(String value) { setAttributeValue("source", value); }
  public void setStyleClass(String value) { setAttributeValue("styleClass", value); }
  public void setSummary(String value) { setAttributeValue("summary", value); }
  public void setTableDataBinding(String value) { setAttributeValue("tableDataBinding", value); }
  public void setTargetFrame(String value) { setAttributeValue("targetFrame", value); }
  public void setText(String value) { setAttributeValue("text", value); }
  public void setTip(String value) { setAttributeValue("tip", value); }
  public void setTitle(String value) { setAttributeValue("title", value); }
  public void setType(String value) { setAttributeValue("type", value); }
  public void setUndisclosedText(String value) { setAttributeValue("undisclosedText", value); }
  public void setVAlign(String value) { setAttributeValue("VAlign", value); }
  public void setValue(String value) { setAttributeValue("value", value); }
  public void setValueBinding(String value) { setAttributeValue("valueBinding", value); }
  public void setWidth(String value) { setAttributeValue("width", value); }
  public void setWrap(String value) { setAttributeValue("wrap", value); }
  public void setBlockSize(int value) { setAttributeValue("blockSize", value); }
  public void setBorderWidth(int value) { setAttributeValue("borderWidth", value); }
  public void setCellPadding(int value) { setAttributeValue("cellPadding", value); }
  public void setCellSpacing(int value) { setAttributeValue("cellSpacing", value); }
  public void setColumnSpan(int value) { setAttributeValue("columnSpan", value); }
  public void setColumns(int value) { setAttributeValue("columns", value); }
  public void setMaxValue(int value) { setAttributeValue("maxValue", value); }
  public void setMaximumLength(int value) { setAttributeValue("maximumLength", value); }
  public void setMinValue(int value) { setAttributeValue("minValue", value); }
  public void setRowSpan(int value) { setAttributeValue("rowSpan", value); }
  public void setRows(int value) { setAttributeValue("rows", value); }
  public void setSelectedIndex(int value) { setAttributeValue("selectedIndex", value); }
  public void setSize(int value) { setAttributeValue("size", value); }
  public void setValue(int value) { setAttributeValue("value", value); }
  public void setAutomatic(boolean value) { setAttributeValue("automatic", value); }
  public void setChecked(boolean value) { setAttributeValue("checked", value); }
  public void setDisabled(boolean value) { setAttributeValue("disabled", value); }
  public void setDisclosed(boolean value) { setAttributeValue("disclosed", value); }
  public void setFormSubmitted(boolean value) { setAttributeValue("formSubmitted", value); }
  public void setMultiple(boolean value) { setAttributeValue("multiple", value); }
  public void setNameTransformed(boolean value) { setAttributeValue("nameTransformed", value); }
  public void setProxied(boolean value) { setAttributeValue("proxied", value); }
  public void setQuickLinksShown(boolean value) { setAttributeValue("quickLinksShown", value); }
  public void setReadOnly(boolean value) { setAttributeValue("readOnly", value); }
  public void setReorderable(boolean value) { setAttributeValue("reorderable", value); }
  public void setSecret(boolean value) { setAttributeValue("secret", value); }
  public void setSelected(boolean value) { setAttributeValue("selected", value); }
  public void setUnvalidated(boolean value) { setAttributeValue("unvalidated", value); }
  public void setUsesUpload(boolean value) { setAttributeValue("usesUpload", value); }
  public void setWrappingDisabled(boolean value) { setAttributeValue("wrappingDisabled", value); }
  public void setAccessKey(char value) { setAttributeValue("accessKey", value); }
  public void setID(String value) { setAttributeValue("id", value); }
  public void setLabeledNodeID(String value) { setAttributeValue("labeledNodeID", value); }
  public void setTextBinding(BoundValue value) { setAttributeValue("textBinding", value); }

  private final Map<String, Object> _attrs = new LinkedHashMap<>();
  private final Map<String, UINode> _named = new LinkedHashMap<>();
  private final List<UINode> _indexed = new ArrayList<>();
}
