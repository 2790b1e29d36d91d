package oracle.ord.media.annotator.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.ord.media.annotator.utils.Status;

// Sorting proxy over the table model: rows are accessed through the "indexes" mapping array.
public class AnnotatorTableSorter extends AnnotatorTableModelMap implements SwingConstants
{
  /**
   * Maps view row to model row; reads and writes at a view row go to the model row stored here.
   * Rows at or past indexes.length read as null, and writes to them are dropped.
   */
  int           indexes[];
  Vector        sortingColumns             = new Vector();
  boolean       ascending       = true;
  int           compares;
  /**
   * The header click flips this flag; sortByColumn copies it into "ascending", which compare uses.
   */
  boolean 		m_bAscending    = true;

  static private Class numberClass;
  static private Class dateClass;
  static private Class booleanClass;


  public AnnotatorTableSorter()
  {
    // An empty mapping lets checkModel and getValueAt work before the first sort.
    indexes = new int[0];	// for consistency
  }

  final void adjustHeader(TableColumnModel columnModel, int column, boolean bAdd)
  {
    TableCellRenderer  tcr;
    ImageIcon          icon;

    tcr = columnModel.getColumn(column).getHeaderRenderer();
    if(tcr instanceof DefaultTableCellRenderer)
    {
      icon = null;
      if(bAdd == true)
      {
    	if(m_bAscending == true)
    	{
    	  icon = new ImageIcon("lib/icons/ascending.gif");
    	}
    	else
        {
    	  icon = new ImageIcon("lib/icons/descending.gif");
    	}
      }
      ((DefaultTableCellRenderer)tcr).setIcon(icon);
    }

    return;
  }

  public void checkModel()
  {
    // This only traces a mismatch; the mapping is rebuilt only by reallocateIndexes.
    if (indexes.length != super.getRowCount())
      Status.Trace ("Sorter not informed of a change in model.");
  }

  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public int compare(int row1, int row2)
  {
    compares++;
    // Columns are tried in list order and the first non-zero result decides. Descending negates
    // the whole result, so nulls sort last.
    for (int i = 0; i < sortingColumns.size(); i++)
    {
      int iColumn;
      int result;

      iColumn = ((Integer)sortingColumns.elementAt(i)).intValue();
      if ( (result = compareRowsByColumn(row1, row2, iColumn)) != 0)
      {
	return ascending ? result : -result;
      }
    }
    return 0;
  }

  public int compareRowsByColumn(int row1, int row2, int column)
  {
    Class   classType;
    Object  objValue1;
    Object  objValue2;

    classType = super.getColumnClass(column);
    objValue1 = super.getValueAt(row1, column);
    objValue2 = super.getValueAt(row2, column);
    // Check for nulls.
    if ( (objValue1 == null) && (objValue2 == null))
    {
      return 0;
    }
    else if(objValue1 == null) // Define null less than everything.
    {
      return -1;
    }
    else if(objValue2 == null)
    {
      return 1;
    }

    // Matches only classes whose direct superclass is Number, such as Integer or Double; other
    // types fall through to string comparison. The Class objects are looked up once and cached.
    if(classType.getSuperclass() == (numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))))
    {
      double n1 = ((Number)objValue1).doubleValue();
      double n2 = ((Number)objValue2).doubleValue();

      if (n1 < n2)
      {
	return -1;
      }
      else if (n1 > n2)
      {
	return 1;
      }
      else
      {
	return 0;
      }
    }
    else if(classType == (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))))
    {
      long l1 = ((Date)objValue1).getTime();
      long l2 = ((Date)objValue2).getTime();
      if (l1 < l2)
      {
	return -1;
      }
      else if (l1 > l2)
      {
	return 1;
      }
      else
      {
	return 0;
      }
    }
    else if(classType == (booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean"))))
    {
      boolean b1 = ((Boolean)objValue1).booleanValue();
      boolean b2 = ((Boolean)objValue2).booleanValue();
      if (b1 == b2)
      {
	return 0;
      }
      else if (b1) // Define false < true
      {
	return 1;
      }
      else
      {
	return -1;
      }
    }
    else
    {
      String s1 = objValue1.toString();
      String s2 = objValue2.toString();
      // Locale-sensitive comparison, reduced to -1, 0 or 1.
      int    result = Collator.getInstance().compare(s1, s2);
      if (result < 0)
      {
	return -1;
      }
      else if (result > 0)
      {
	return 1;
      }
      else
      {
	return 0;
      }
    }
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    this.checkModel();
    if(indexes.length > aRow)
    {
      return super.getValueAt(indexes[aRow], aColumn);
    }
    else
    {
      return null;
    }
  }

  // add mouse listener to header for sorting
  public void init(final JTable table)
  {
    AnnotatorTableSorter sorter;
    final JTable      table1;
    MouseAdapter      mouseHandler;

    sorter = this;
    // Initial header state: column 0 shows the ascending icon and column 1 shows none.
    adjustHeader(table.getColumnModel(), 0, true);
    adjustHeader(table.getColumnModel(), 1, false);
    table1 = table;

    table1.setColumnSelectionAllowed(false);	// don't allow column selection
    mouseHandler = new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel  tcm;
        int               iColumn;
        int               realIndex;

        tcm = table1.getColumnModel();
        iColumn = tcm.getColumnIndexAtX(e.getX());
        realIndex = table1.convertColumnIndexToModel(iColumn);

        if(e.getClickCount() == 1 && realIndex != -1)
        {
          // The flag flips before sorting, on any column. Since it starts true, the first click
          // sorts descending.
          m_bAscending = ( !m_bAscending);

          sorter.sortByColumn(realIndex);
          table1.repaint();

          adjustHeader(tcm, iColumn, true);           // set sort order
          // The other column is taken as 1 - iColumn, so this covers a two-column header only.
          adjustHeader(tcm, 1 - iColumn, false);      // reset prev column
        }
      }
    };

    table1.getTableHeader().addMouseListener(mouseHandler);
  }

  public void n2sort()
  {
    for (int i = 0;  i < getRowCount();  i++)
    {
      for (int j = i+1;  j < getRowCount();  j++)
      {
	// compare returns exactly -1, 0 or 1, so this swaps whenever the earlier entry compares lower.
	if (compare(indexes[i], indexes[j]) == -1)
	{
	  swap(i, j);
	}
      }
    }
  }

  public void reallocateIndexes()
  {
    int rowCount;

    rowCount = super.getRowCount();

    // Set up a new array of indexes with the right number of elements
    // for the new data model.
    indexes = new int[ rowCount ];

    // Initialise with the identity mapping.
    for (int iIndex = 0; iIndex < rowCount; iIndex ++ )
    {
      indexes[iIndex] = iIndex;
    }
  }

  public void setValueAt(Object aValue, int aRow, int aColumn)
  {
    this.checkModel();
    if(indexes.length > aRow)
    {
      super.setValueAt(aValue, indexes[aRow], aColumn);
    }
  }

  /**
  Stable merge sort. It requires twice the space of an in-place
  algorithm and shuttles the values between the two arrays.
  */
  public void shuttlesort(int from[], int to[], int low, int high)
  {
    // nothing to do if list is 1 in length
    int middle;

    if (high - low < 2)
    {
      return;
    }
    middle = (low + high) / 2;
    // The recursive calls swap from and to, so each level merges from the array the level below
    // wrote into. For low 0 and high 5, middle is 2, giving halves [0,2) and [2,5).
    shuttlesort(to, from, low, middle);
    shuttlesort(to, from, middle, high);

    // then the 1st shell of recursion, we will be merging two 1-element lists
    // in second recursion, we will be merging two 2-element lists etc.
    int p, q, i;

    p = low;
    q = middle;

    /*
     * This is an optional short-cut; at each recursion, if the elements 1 row
     * below in the recursion are already sorted, copy from input to output
     * otherwise do the compares.
     */

    if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0)
    {
      for (i = low; i < high; i++)
      {
	to[i] = from[i];
      }
      return;
    }

    /* A normal merge. */
    for (i = low; i < high; i++)
    {
      // Takes from the right half only when the left half is exhausted or strictly greater. Equal
      // keys come from the left, which keeps the sort stable.
      if (q < high && (p >= middle || compare(from[p], from[q]) > 0))
      {
	to[i] = from[q++];
      }
      else
      {
	to[i] = from[p++];
      }
    }
  }

  public void sort(Object sender)
  {
    this.checkModel();

    compares = 0;
    // from and to must start with equal contents, so the clone is the source.
    shuttlesort( indexes.clone(), indexes, 0, indexes.length);
  }

  public void sortByColumn(int column)
  {
    // Resetting to identity first makes the sort start from model order, so ties keep model order.
    reallocateIndexes();

    ascending = m_bAscending;
    sortingColumns.removeAllElements();
    sortingColumns.addElement(new Integer(column));
    sort(this);
  }

  public void swap(int i, int j)
  {
    int      tmp;

    tmp = indexes[i];
    indexes[i] = indexes[j];
    indexes[j] = tmp;
  }

}
