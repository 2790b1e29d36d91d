/*
 * Sorts a Vector or an Enumeration by inserting each element into a new Vector, comparing with
 * String.compareTo or a supplied Comparator, and leaves the input unchanged. The Enumeration forms
 * first copy their elements into a Vector.
 */
package oracle.ord.media.annotator.utils;

import java.util.Enumeration;
import java.util.Vector;

public class VectorSorter
{

  public static Enumeration sortStringVector(Enumeration e)
  {
    // use Vector as it has addElement
    Vector v = new Vector();
    while (e.hasMoreElements())
    {
      v.addElement(e.nextElement());
    }
    return sortStringVector(v).elements();
  }

  // sort strings using alphabetical order
  public static Vector sortStringVector(Vector  v)
  {
    Vector  vNew = new Vector();

    Enumeration eVal = v.elements();

    // An empty vector, or one whose first element is null, comes back as the same object rather
    // than as a sorted copy.
    if (!eVal.hasMoreElements())
      return v;

    String val_1 = (String)eVal.nextElement();
    if (val_1 == null)
      return v;

    vNew.addElement(val_1);

    while (eVal.hasMoreElements())
    {
      String val = (String)eVal.nextElement();

      int i=0;
      for (;i<vNew.size();)
      {
        int j = ((String)vNew.elementAt(i)).compareTo(val);
        // Moving past equal elements keeps equal items in their input order; "b","a","b" sorts to
        // "a","b","b".
        if (j <= 0) i++;
        else
           break;
      }
      vNew.insertElementAt(val,i);
    }

    return vNew;
  }

  public static Enumeration sortVector(Enumeration e, Comparator c)
  {
    // use Vector as it has addElement
    Vector v = new Vector();
    while (e.hasMoreElements())
    {
      v.addElement(e.nextElement());
    }
    return sortVector(v,c).elements();
  }

  public static Vector sortVector(Vector  v, Comparator c)
  {
    Vector  vNew = new Vector();

    Enumeration eVal = v.elements();

    if (!eVal.hasMoreElements())
      return v;

    Object val_1 = eVal.nextElement();
    if (val_1 == null)
      return v;

    vNew.addElement(val_1);

    while (eVal.hasMoreElements())
    {
      Object val = eVal.nextElement();

      int i=0;
      for (;i<vNew.size();)
      {
        // The comparator gets the already placed element first; a positive result puts the new
        // element before it.
        int j = c.compare(vNew.elementAt(i), val);
        if (j <= 0) i++;
        else
           break;
      }
      vNew.insertElementAt(val,i);
    }

    return vNew;
  }

}
