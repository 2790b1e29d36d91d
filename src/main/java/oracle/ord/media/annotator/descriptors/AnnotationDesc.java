package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.utils.Status;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Annotation Descriptor class
 */
public class AnnotationDesc extends Descriptor
{
  /**
   * Constants used for XML tag names
   */
  static public final String
    ms_szAnnotationDescriptor = "AnnotationDescriptor",
    ms_szAnnotationProperties = "AnnotationProperties",
    ms_szAttributeDescriptors = "AttributeDescriptors";


  /**
   * Ancestors of this annotation type
   */
  private Vector m_vctAncestors = new Vector();
  /**
   * Supported Attributes
   */
  private Hashtable m_htAttrDescs = new Hashtable();


  /**
   * Constructs an AnnotationDesc from an XML descriptor URL.
   *
   * @param url - XML annotation descriptor URL
   * @exception DescriptorException
   */
  public AnnotationDesc(URL url) throws DescriptorException
  {
    // The descriptor is fully populated once the constructor returns; a malformed or invalid file
    // surfaces as DescriptorException and no object is produced.
    parse(url);
  }


  /**
   * Adds an ancestor Object to the list of ancestors of this annotation
   * descriptor.
   * An ancestor object is an object of characterized by this annotation type,
   * such as "shot" and "event".
   *
   * @param ancestor ancestor object to this annotation type
   */
  public void addAncestor(Object ancestor)
  {
    // Duplicates are not filtered, so adding the same ancestor twice lists it twice.
    m_vctAncestors.addElement(ancestor);
  }


  /**
   * Adds several ancestors to the current list of ancestors of this annotation
   * descriptor.
   * An ancestor object is an object of characterized by this annotation type,
   * such as "shot" and "event".
   *
   * @param ancestors Vector of String objects which are ancestors of this
   * annotation type
   */
  public void addAncestors(Vector ancestors)
  {
    // Each element goes through addAncestor, so a subclass override of that method also sees bulk
    // additions. A null vector throws NullPointerException.
    Enumeration e = ancestors.elements();
    while (e.hasMoreElements())
      addAncestor(e.nextElement());
  }


  /***************************************************************************
   * Adds an attribute descriptor to this annotation descriptor.  Attribute
   * descriptors are labeled by their name.  If an attribute descriptor
   * with the name "name" already exists, the new attribute descriptor will
   * not be added to this annotation descriptor.
   *
   * @param name - name of attribute descriptor we are adding
   * @param attrDesc - attribute descriptor we are adding
   ***************************************************************************
   */
  public void addAttributeDesc(String name, AttributeDesc attrDesc)
  {
    // First definition wins: a later descriptor with the same name is silently dropped. A null
    // name or descriptor makes Hashtable throw NullPointerException.
    if (!m_htAttrDescs.containsKey(name))
      m_htAttrDescs.put(name, attrDesc);
  }


  /**
   * Returns a list of ancestor Objects to the list of ancestors of this
   * annotation descriptor.
   * An ancestor object is an object of characterized by this annotation type,
   * such as "shot" and "event".
   *
   * @return Vector ancestors
   */
  public Vector getAncestors()
  {
    // Returns the live vector, not a copy; changes made by the caller alter this descriptor.
    return m_vctAncestors;
  }


  /***************************************************************************
   * Returns the descriptor for attribute with name "name".
   * If that descriptor does not exist, the function returns null.
   *
   * @param name - name of attribute descriptor we want
   *
   * @return AttributeDesc returns the descriptor for attribute with name "name"
   ***************************************************************************
   */
  public AttributeDesc getAttributeDesc(String name)
  {
    return (AttributeDesc)m_htAttrDescs.get(name);
  }


  /**
   * Attributes resolve to the same DTD, e.g. "annotations" + separator +
   * "AnnotationDescriptor.dtd" on a platform whose separator is "/".
   */
  protected String getDTDName()
  {
    StringBuffer sbDTDName = new StringBuffer();

    sbDTDName.append(getDescriptorPath());
    sbDTDName.append(File.separator);
    sbDTDName.append(ms_szAnnotationDescriptor);
    sbDTDName.append(".dtd");

    return sbDTDName.toString();
  }

  protected String getDescriptorPath()
  {
    return "annotations";
  }

  protected String getPropertiesElemName()
  {
    return ms_szAnnotationProperties;
  }

  protected String getRootElemName()
  {
    return ms_szAnnotationDescriptor;
  }

  /***************************************************************************
   * Returns the list of attributes supported by the descriptor.
   *
   * @return Enumeration returns the list of attributes supported by the
   *   descriptor
   ***************************************************************************
   */
  public Enumeration getSuppAttributes()
  {
    // Keys come out in hash order, not in the order they appeared in the XML.
    return m_htAttrDescs.keys();
  }


  /**
   * Called once per child element that is neither a properties block nor Parameters; any other
   * element name is ignored here.
   */
  protected void parseSpecificElements(Element elem)
    throws DescriptorException
  {
    String szElemName = elem.getNodeName();

    if (szElemName.equals(ms_szAttributeDescriptors))
    {
      AttributeDesc attrDesc;
      String szAttrName, szNodeName;
      NodeList nlAttrChildren;
      Node nodeChild;

      Status.Trace("Extracting " + ms_szAttributeDescriptors + "...");
      nlAttrChildren = elem.getChildNodes();
      for (int idx = 0,
           size = nlAttrChildren.getLength(); idx < size; idx++)
      {
        // Whitespace text and comment nodes are children too, so they also reach the warning
        // branch below.
        nodeChild = nlAttrChildren.item(idx);
        szNodeName = nodeChild.getNodeName();
        if (!szNodeName.equals(AttributeDesc.ms_szAttributeDescriptor))
        {
          m_st.Report((short) 2,
                      "Warning: Unexpected element " + szNodeName +
                      " while parsing " + ms_szAttributeDescriptors);
          continue;
        }
        /*
         * create new attribute descriptor
         */
        attrDesc = new AttributeDesc();
        // Parsing the child fails with DescriptorException unless its tag is AttributeDescriptor,
        // which the check above already ensures.
        attrDesc.parseElement((Element)nodeChild);

        /*
         * add new attribute descriptor for unique name property
         */
        szAttrName =
          attrDesc.getProperty(AttributeDesc.ms_szAttributeName);
        Status.Trace("Adding " + ms_szAttributeDescriptors +
                     " definition for " + szAttrName);
        // If the child lacks an AttributeName property the key is null and Hashtable throws
        // NullPointerException.
        addAttributeDesc(szAttrName, attrDesc);
        Status.Trace("Added " + ms_szAttributeDescriptors +
                     " definition for " + szAttrName);
      }
    }
  }


  /***************************************************************************
   * Writes the attribute descriptors of this descriptor to the XML output.
   *
   * @param fileWriter - writer for output buffer to file we are saving
   * @param nNumTabs - number of tabs to offset our write
   *
   * @exception IOException
   ***************************************************************************
   */
  protected void saveSpecificElement(FileWriter fileWriter, int nNumTabs)
    throws IOException
  {
    // Omitting the wrapper when empty keeps output consistent with files that had no
    // AttributeDescriptors block.
    if (m_htAttrDescs.isEmpty())
      return;  // don't bother with writing empty attribute descriptors tags
    String szDTDAttrTagName = ms_szAttributeDescriptors;

    fileWriter.write(writeTabs(nNumTabs) + "<" + szDTDAttrTagName + ">\n");
    Enumeration eAttrDescs = m_htAttrDescs.keys();
    while (eAttrDescs.hasMoreElements())
    {
      String szAttrDesc = (String)eAttrDescs.nextElement();
      AttributeDesc attrDesc = (AttributeDesc)m_htAttrDescs.get(szAttrDesc);
      // Each attribute is nested one tab deeper than the wrapper tag; write order follows hash
      // order, so a reload may differ in element order.
      attrDesc.save(fileWriter, nNumTabs + 1);
    }
    fileWriter.write(writeTabs(nNumTabs) + "</" + szDTDAttrTagName + ">\n");
  }


  /***************************************************************************
   * Update this Annotation Descriptor as well as its attributes with
   * new definitions from <i>newDesc</i>.
   *
   * @param newDesc Newly created annotation descriptor
   ***************************************************************************
   */
  protected void updateDescriptorSpecific(Descriptor newDesc)
  {
    // Replaces the whole table rather than merging, so attributes added in memory since loading
    // are discarded.
    m_htAttrDescs = ((AnnotationDesc)newDesc).m_htAttrDescs;
  }
}
