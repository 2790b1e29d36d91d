package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.ord.media.annotator.utils.Status;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser Descriptor class
 */
public class ParserDesc extends Descriptor
{
  /**
   * Constants used for XML tag names
   */
  static public final String
    ms_szParserDescriptor = "ParserDescriptor",
    ms_szParserProperties = "ParserProperties",
    ms_szOpDescriptors    = "OperationDescriptors";

  /**
   * Operation descriptors.
   */
  private Hashtable m_htOpDescs;


  /***************************************************************************
   * Constructors
   ***************************************************************************
   */
  public ParserDesc(URL url) throws DescriptorException
  {
    // Must exist before parse, because parseSpecificElements adds to it during parsing.
    m_htOpDescs = new Hashtable();

    parse(url);
  }


  /**
   * Adds an operation descriptor <i>oDesc</i> with key <i>szOpKey</i>
   * to this parser descriptor.
   *
   * @param szOpKey key of operation descriptor we are adding
   * @param oDesc operation descriptor to add
   */
  private void addOperationDesc(String szOpKey, OperationDesc oDesc)
  {
    // First operation with a given name wins; later duplicates are dropped. A null name throws
    // NullPointerException.
    if (!m_htOpDescs.containsKey(szOpKey))
      m_htOpDescs.put(szOpKey, oDesc);
  }


  protected String getDTDName()
  {
    StringBuffer sbDTDName = new StringBuffer();

    sbDTDName.append(getDescriptorPath());
    sbDTDName.append(File.separator);
    sbDTDName.append(ms_szParserDescriptor);
    sbDTDName.append(".dtd");

    return sbDTDName.toString();
  }

  protected String getDescriptorPath()
  {
    return "parsers";
  }


  /***************************************************************************
   * Returns the operation descriptor associated with <i>szOpName</i> name.
   *
   * @param szOpName key name of the operation we are looking for
   * @return OperationDesc operation descriptor associated with <i>szOpName</i>
   ***************************************************************************
   */
  public OperationDesc getOperationDesc(String szOpName)
  {
    return (OperationDesc)m_htOpDescs.get(szOpName);
  }


  /***************************************************************************
   * Returns a list of operation names supported by this parser.
   *
   * @return Enumration a list of operation names supported by this parser
   ***************************************************************************
   */
  public Enumeration getOperations()
  {
    return m_htOpDescs.keys();
  }


  protected String getPropertiesElemName()
  {
    return ms_szParserProperties;
  }

  protected String getRootElemName()
  {
    return ms_szParserDescriptor;
  }

  /**
   * Returns whether the operation <i>szOpName</i> is enabled and executable.
   *
   * @param szOpName operation name
   * @return boolean whether the operation is enabled and executable.
   *
   * @exception DescriptorException
   */
  public boolean isEnabledAndExecutable(String szOpName)
    throws DescriptorException
  {
    String szParserName = getProperty("Name");
    OperationDesc oDesc;

    oDesc = getOperationDesc(szOpName);
    // An unknown operation is an error, not merely false.
    if (oDesc == null)
      throw (new DescriptorException("Invalid operation <" +
                                     szOpName + "> for parser <" +
                                     szParserName + ">"));

    return oDesc.isEnabled();
  }


  /***************************************************************************
   * Extracts the list of operations for this parser.
   *
   * @param elem - XML element which is the potential operations descriptors
   *   element
   *
   * @exception DescriptorException thrown when an operation descriptor
   *   cannot be parsed
   ***************************************************************************
   */
  protected void parseSpecificElements(Element elem)
    throws DescriptorException
  {
    String szElemName = elem.getNodeName();

    if (szElemName.equals(ms_szOpDescriptors))
    {
      Status.Trace("Extracting " + ms_szOpDescriptors + "...");
      NodeList nlOpChildren = elem.getChildNodes();
      Node nodeChild;
      String szNodeName;
      OperationDesc oDesc;

      for (int idx = 0,
           size = nlOpChildren.getLength(); idx < size; idx++)
      {
        nodeChild = nlOpChildren.item(idx);
        szNodeName = nodeChild.getNodeName();
        // Whitespace and comment nodes also reach this warning branch.
        if (!szNodeName.equals(OperationDesc.ms_szOperationDescriptor))
        {
          m_st.Report((short) 2,
                      "Warning: Unexpected element " + szNodeName +
                      " while parsing " + OperationDesc.ms_szOperationDescriptor);
          continue;
        }
        /*
         * create new operation descriptor
         */
        oDesc = new OperationDesc();
        oDesc.parseElement((Element)nodeChild);

        /*
         * add new operation descriptor for unique name property
         */
        String szOpName =
          oDesc.getProperty("OperationName");
        Status.Trace("Adding " + ms_szOpDescriptors + " definition for " +
                     szOpName);
        // An operation with no OperationName gives a null key and throws NullPointerException.
        addOperationDesc(szOpName, oDesc);
        Status.Trace("Added " + ms_szOpDescriptors + " definition for " +
                     szOpName);
      }
    }
  }


  /***************************************************************************
   * Writes the operation descriptors of this descriptor to the XML output.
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
    // The wrapper is left out when there are no operations.
    if (m_htOpDescs.isEmpty())
      return;  // don't bother with writing empty operation descriptors tags
    String szDTDOpTagName = ms_szOpDescriptors;

    fileWriter.write(writeTabs(nNumTabs) + "<" + szDTDOpTagName + ">\n");
    Enumeration eOperDesc = m_htOpDescs.keys();
    while (eOperDesc.hasMoreElements())
    {
      String szOpDesc = (String)eOperDesc.nextElement();
      OperationDesc oDesc = (OperationDesc)m_htOpDescs.get(szOpDesc);
      // Write order follows hash order, not the original file order.
      oDesc.save(fileWriter, nNumTabs + 1);
    }
    fileWriter.write(writeTabs(nNumTabs) + "</" + szDTDOpTagName + ">\n");
  }


  /***************************************************************************
   * Update this Parser Descriptor as well as its operations with
   * new definitions from <i>newDesc</i>.
   *
   * @param newDesc Newly created parser descriptor
   ***************************************************************************
   */
  protected void updateDescriptorSpecific(Descriptor newDesc)
  {
    // Assumes the factory returned a ParserDesc for this key; otherwise the cast fails.
    ParserDesc newParserDesc = (ParserDesc)newDesc;

    // Update the operations
    m_htOpDescs = newParserDesc.m_htOpDescs;
  }
}
