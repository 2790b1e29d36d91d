/*
 * Stand-in for the vendor's web UI renderer: the Table component
 * (oracle.cabo.ui.beans.table.TableBean). Its selection, detail and column footer are named
 * children of the generic base.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.MutableUINode;
import oracle.cabo.ui.UINode;

public class TableBean extends BaseMutableUINode
{
  public void setTableSelection(UINode selection)
  {
    setNamedChild("tableSelection", selection);
  }

  public void setDetail(MutableUINode detail)
  {
    setNamedChild("detail", detail);
  }

  public void setColumnFooter(TotalRowBean footer)
  {
    setNamedChild("columnFooter", footer);
  }
}
