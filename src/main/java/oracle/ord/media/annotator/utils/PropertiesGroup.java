/*
 * Reads one group of preferences from the child nodes of an XML element into a name-to-text table
 * and writes it back as indented XML. The table answers lookups, while a parallel list keeps the
 * order in which names were parsed or added. save writes elements in that order, but getProperties
 * enumerates the table's keys in no set order. Parsing logs through Status.Trace, so Status must
 * be initialized before the parsing constructor runs.
 */
package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represent preferences as they are represented in the XML file
 *
 * <PreferencesGroup>
 *    <AnnPreferencesGrid>
 *    <AnnPreferencesDisplay>
 *    ...
 * <PreferencesGroup>
 */

public class PropertiesGroup
{
  // attributes
  private String          m_szElemName;

  // content
  private Hashtable       m_ht;

  // to retain order
  private Vector          m_vct;

  //
  // Constructors
  //

  public  PropertiesGroup(String szElemName)
  {
    m_ht   = new Hashtable();
    m_vct  = new Vector();

    m_szElemName = szElemName;
  }

  public  PropertiesGroup(String szElemName,
                          NodeList  nlAnnPrefs)
                throws PropertiesGroupException
  {
    m_ht   = new Hashtable();
    m_vct  = new Vector();

    m_szElemName = szElemName;

    parseNodeList(nlAnnPrefs);
  }

  //
  // Public methods
  //

  public Enumeration getProperties()
  {
    return m_ht.keys();
  }

  public String getProperty(String szKey)
  {
    return (String)m_ht.get(szKey);
  }

  private void parseNodeList(NodeList nlAnnPrefs)
            throws PropertiesGroupException
  {
    int nLength = nlAnnPrefs.getLength();

    // construct properties
    for (int i=0;i<nLength;i++)
    {
      Node node = nlAnnPrefs.item(i);
      // Only element children become properties; text, comments and other node kinds between them
      // are skipped.
      switch (node.getNodeType())
      {
        case Node.ELEMENT_NODE:
            String szPropName = node.getNodeName();

            // debug
            Status.Trace("Found Property <" + szPropName + ">");
            
            String szPropValue = null;
            try
            {
              Status.Trace("Getting Property Value for <" + szPropName + ">...");
              szPropValue = new String("");

              NodeList nlValue = node.getChildNodes();

              int l = nlValue.getLength();
              // The value joins all direct text and CDATA children, so <Size>1<![CDATA[0]]></Size>
              // gives "10". Text inside nested elements is ignored, and an empty element gives "".
              for (int j=0;j<l;j++)
              {
                Node nodeValue = nlValue.item(j);
                switch (nodeValue.getNodeType())
                {
                  case Node.TEXT_NODE:
                  case Node.CDATA_SECTION_NODE:
                        szPropValue += nodeValue.getNodeValue();
                    break;
                }
              }
              Status.Trace("Getting Property Value for <" + szPropValue + ">...Done");
            } catch (DOMException de) {
              throw new PropertiesGroupException(de);
            }
            try
            {
              m_ht.put(szPropName, szPropValue);
              // Appends to the order list. A name that occurs twice keeps only the later value but
              // is listed twice, so save writes that element twice with the later value.
              m_vct.insertElementAt(szPropName, m_vct.size() );
            } catch (Exception e) {
              throw new PropertiesGroupException("Failed inserting into properties hasttable." +
                                                 "Name:" + szPropName + " Value:" + szPropValue, e);
            }
          break;
      }
    }
  }

  /**
   * An empty group writes nothing at all, not even an empty element. Keys added by setProperty but
   * never parsed are appended to the order list and written after the parsed ones.
   */
  public void  save(FileWriter fw, int tabs)
                throws IOException
  {
    if (m_ht.isEmpty())
      return;

    // With tabs = 1 the output is "\t<Name>\n", then one "\t\t<key>value</key>\n" line per listed
    // name, then "\t</Name>\n".
    fw.write(writeTabs(tabs) + "<" + m_szElemName + ">\n");

    for(int i=0; i<m_vct.size(); i++)
    {
      String szKey = (String)m_vct.elementAt(i);
      String szVal = getProperty(szKey);
      fw.write(writeTabs(tabs+1) + "<" + szKey + ">" + escapeXml(szVal) + "</" + szKey + ">\n");
    }

    fw.write(writeTabs(tabs) + "</" + m_szElemName + ">\n");
  }

  public Object setProperty(String szKey, String szValue)
  {
    // Returns the replaced value, or null for a new name. The contains check stops a repeated
    // setProperty from listing a name twice.
    Object prev = m_ht.put(szKey, szValue);
    if (!m_vct.contains(szKey))
      m_vct.addElement(szKey);
    return prev;
  }

  //
  // Non-public methods
  //

  protected String  writeTabs(int nTabs)
  {
    StringWriter tabs = new StringWriter();
    for (int i=0;i<nTabs;i++)
      tabs.write( "\t" );
    return tabs.toString();
  }

  // escape markup characters so the value stays text content
  private static String escapeXml(String szVal)
  {
    if (szVal == null)
      return null;

    StringBuffer sb = new StringBuffer();
    for (int i=0;i<szVal.length();i++)
    {
      char c = szVal.charAt(i);
      // Only &, < and > are replaced, which is enough for element text; "a<b&c" becomes
      // "a&lt;b&amp;c".
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.toString();
  }
}
