package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.listeners.ListenerOutputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.PropertiesGroupException;
import oracle.ord.media.annotator.utils.Status;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***************************************************************************
 * Descriptor base class.  Contains methods for creating XML descriptors and
 * accessing their properties.  XML descriptors are parsed using Oracle's XML
 * parser version 2 and the DOM API for XML.  This base class is extended
 * into Annotation, Parser and other descriptors.
 ***************************************************************************
 */
abstract public class Descriptor
{
  /**
   * Associated descriptor factory
   */
  private DescriptorFactory m_df;

  /**
   * Key of this descriptor in its descriptor factory.
   */
  private String m_szDescKey;

  /**
   * Descriptor parameters if any
   */
  private Parameters m_params;

  /**
   * Descriptor properties
   */
  private PropertiesGroup m_pg;

  /**
   * OutputStream for selective events generation
   */
  private OutputStream m_out;

  /**
   * Current status used for reporting.
   */
  protected Status m_st;


  /**
   * Empty constructor.
   */
  public Descriptor()
  {
    // Status and output stream are set before any parsing so subclass constructors can report
    // during parse.
    this.m_st = Status.getStatus();
    m_out = new ListenerOutputStream((short) 0);
  }


  /***************************************************************************
   * Constructs a descriptor object for an XML descriptor URL.  Parsing of
   * the descriptor is left to the subclasses.
   *
   * @param url - URL to XML descriptor
   *
   * @exception DescriptorException thrown when there is a problem reading the
   *   XML descriptor
   ***************************************************************************
   */
  public Descriptor(URL url)
    throws DescriptorException
  {
    // The URL is ignored here; each subclass constructor calls parse itself after its own fields
    // exist.
    this();
  }


  /***************************************************************************
   * Returns the DTD file name associated with the XML descriptor.
   *
   * @return String DTD file name associated with the XML descriptor
   ***************************************************************************
   */
  abstract protected String getDTDName();


  /**
   * Returns descriptor factory associated with this descriptor.
   *
   * @return DescriptorFactory descriptor factory associated with this
   * descriptor.
   */
  public DescriptorFactory getDescriptorFactory()
  {
    return m_df;
  }


  /**
   * Returns the key of this descriptor.
   *
   * @return String key of the descriptor.
   */
  public String getDescriptorKey()
  {
    return m_szDescKey;
  }


  /***************************************************************************
   * Returns the directory path in which descriptors for this descriptor class
   * are located.
   *
   * @return String directory in which descriptors for this descriptor class
   *   are located
   ***************************************************************************
   */
  abstract protected String getDescriptorPath();

  /**
   * Returns the Parameters object for this Descriptor.
   *
   * @return Parameters associated with the Descriptor
   */
  public Parameters getParameters()
  {
    return m_params;
  }


  /***************************************************************************
   * Returns the set of properties associated with this Descriptor.
   *
   * @return Enumeration set of properties associated with this Descriptor
   ***************************************************************************
   */
  public Enumeration getProperties()
  {
    // Null, not an empty enumeration, when no properties block was parsed or set.
    return m_pg != null ? m_pg.getProperties() : null;
  }


  /***************************************************************************
   * Returns the XML parent tag for the property group associated with this
   * XML descriptor.
   *
   * @return String parent tag for the property group associated with this
   *   XML descriptor
   ***************************************************************************
   */
  abstract protected String getPropertiesElemName();


  /***************************************************************************
   * Returns the value specific property for this Descriptor.
   *
   * @param szProp - property we want the value of
   *
   * @return String value of the property requested
   ***************************************************************************
   */
  public String getProperty(String szProp)
  {
    // Null both for a missing property and when the descriptor has no properties at all.
    return m_pg != null ? m_pg.getProperty(szProp) : null;
  }


  /***************************************************************************
   * Returns the name of the root XML element associated with the XML
   * descriptor.
   *
   * @return String name of root XML element
   ***************************************************************************
   */
  abstract protected String getRootElemName();


  /***************************************************************************
   * Parses an XML descriptor from a URL and set member property variables
   * based on the contents of the XML file.
   *
   * @param url URL of XML descriptor
   *
   * @exception DescriptorException thrown when there is a problem loading
   *   properties from the XML descriptor
   ***************************************************************************
   */
  protected void parse(URL url)
    throws DescriptorException
  {
    Document document;
    DOMParser parser;
    Element elemRoot;

    Status.Trace("Creating new XML Parser...");
    // create a DOM parser
    parser = new DOMParser();
    // Validation needs the DOCTYPE the file names; a file failing its DTD aborts with
    // DescriptorException.
    parser.setValidationMode(true);
    // Parser warnings are shown only in output mode 2.
    if (m_st.GetOutputMode() == 2)
      parser.showWarnings(true);

    Status.Trace("Parsing XML Descriptor... <" + url.toString() + ">");
    // parse the descriptor and get the root element
    parse(parser, url);

    // Reached only after a successful parse, since every parse failure is rethrown.
    document = parser.getDocument();
    elemRoot = document.getDocumentElement();

    // parse root tags for properties and other specific elements
    Status.Trace("Extracting XML elements...");
    // The root tag is checked against getRootElemName inside parseElement, so a parser file given
    // to an annotation descriptor is rejected.
    parseElement(elemRoot);
  }

  /**
   * Private parse method
   *
   * @param parser
   * @param url
   * @throws DescriptorException
   */
  private void parse(DOMParser parser, URL url) throws DescriptorException
  {
    try
    {
      parser.parse(url);
    }
    catch (XMLParseException ex)
    {
      // Collects every message the parser recorded, one indented line each with its line and
      // column.
      String errors = new String();
      int errnum = ex.getNumMessages();
      for (int i = 0; i < errnum; i++)
      {
        errors += "\t l:" + ex.getLineNumber(i) + " c:" +
          ex.getColumnNumber(i) + " msg:" + ex.getMessage(i) + "\n";
      }

      throw (new DescriptorException
             ("Error parsing the XML: \n" + errors));

    }
    catch (Exception e)
    {
      // Covers I/O and other failures; the cause is kept for diagnosis.
      throw new DescriptorException
        ("Error parsing the XML descriptor", e);
    }
  }

  /**
   * Private parse DTD method.
   *
   * @param parser DOM parser
   * @throws DescriptorException
   */
  private void parseDTD(DOMParser parser) throws DescriptorException
  {
    // The descriptors directory is concatenated with no separator, so the preference value must
    // end in one.
    String szDTDUrl =
      Preferences.getPrefs().getProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR) +
      getDTDName();

    try
    {
      parser.parseDTD(szDTDUrl, "<" + getRootElemName() + ">");
    }
    catch (Exception e)
    {
      throw new DescriptorException(
        "Error parsing the descriptor DTD <" + szDTDUrl + ">");
    }
  }


  /***************************************************************************
   * Parses the relevant XML element that initializes property variables of
   * this Descriptor.
   * The root parameter is the root XML element of the associated XML
   * descriptor.
   *
   * @param elem - first element in XML descriptor
   *
   * @exception DescriptorException thrown while searching for the specific
   *   XML (property) element
   ***************************************************************************
   */
  protected void parseElement(Element elem)
    throws DescriptorException
  {
    NodeList nlChildren, nlProps;
    Node nodeChild;
    String szEName;
    short sNodeType;


    // check that we are parsing the correct root element
    if (!getRootElemName().equals(elem.getTagName()))
      throw (new DescriptorException(
        "Mismatch between Descriptor instance and XML root tag name"
        ));

    // search through element children and parse out appropriate data
    // populate properties variable with (name, value) pairs
    nlChildren = elem.getChildNodes();
    for (int idx = 0,
         size = nlChildren.getLength(); idx < size; idx++)
    {
      nodeChild = nlChildren.item(idx);

      sNodeType = nodeChild.getNodeType();
      // Text, comment and other non-element children are skipped here.
      if (sNodeType == Node.ELEMENT_NODE)
      {
        szEName = nodeChild.getNodeName();
        Status.Trace("Found Element <" + szEName + ">");
        // Any element whose name ends in "Properties" is taken as the property group; if several
        // appear, the last one replaces earlier ones.
        if (szEName.endsWith("Properties"))
        {
          // found properties XML elements
          // parse all properties into PropertiesGroup object
          Status.Trace("Loading PropertiesGroup <" + szEName + ">...");
          nlProps = nodeChild.getChildNodes();
          try
          {
            m_pg = new PropertiesGroup(szEName, nlProps);
          }
          catch (PropertiesGroupException e)
          {
            throw new DescriptorException(
              "Failed in parsing descriptor properties", e);
          }
          Status.Trace("Loading PropertiesGroup <" + szEName + ">... Done");
        }
        else if (szEName.equals("Parameters"))
        {
          Status.Trace("Loading Parameters <" + szEName + ">...");
          nlProps = nodeChild.getChildNodes();
          try
          {
            m_params = new Parameters(nlProps);
          }
          catch (AnnotatorException e)
          {
            throw new DescriptorException(
              "Failed in parsing descriptor parameters", e);
          }
        }
        else // extract specific elements
        {
          // Every remaining element goes to the subclass hook, which may ignore it.
          parseSpecificElements((Element)nodeChild);
        }
      }
    }
  }


  /***************************************************************************
   * Extract descriptor specfic elements.
   *
   * @param elem - first element in XML descriptor
   *
   * @exception DescriptorException thrown while searching for the specific
   *   XML  element
   ***************************************************************************
   */
  protected void parseSpecificElements(Element elem)
    throws DescriptorException
  {
    // nothing to do in base method
  }


  /***************************************************************************
   * Saves this descriptor back to an XML output file
   *
   * @param writer - writer for buffer to output file
   * @param nNumTabs - number of tabs (table offset) of root tag
   *
   * @exception IOException
   ***************************************************************************
   */
  protected void save(FileWriter writer, int nNumTabs) throws IOException
  {
    String szRootTag = getRootElemName();

    // Children are written one tab deeper; order is properties, subclass elements, then
    // parameters.
    writer.write(writeTabs(nNumTabs) + "<" + szRootTag + "> \n");
    nNumTabs++;
    if (m_pg != null)
      m_pg.save(writer, nNumTabs);
    saveSpecificElement(writer, nNumTabs);
    if (m_params != null)
      m_params.save(writer, nNumTabs);
    nNumTabs--;
    writer.write(writeTabs(nNumTabs) + "</" + szRootTag + "> \n");
  }


  /***************************************************************************
   * Saves this descriptor back to a file on disk.
   *
   * @exception DescriptorException
   ***************************************************************************
   */
  public void saveDescriptor() throws DescriptorException
  {
    // The file name comes from the "Name" property; if it is missing the file is named "null.xml".
    String szDescName = getProperty("Name");
    try
    {
      String szDir =
        Preferences.getPrefs().getProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR);
      String szFileName =
        szDir + "/" + getDescriptorPath() + "/" + szDescName +
        ".xml";

      File fileXML = new File(szFileName);
      // Overwrites any existing file. If a write throws, the writer is not closed.
      FileWriter fileWriter = new FileWriter(fileXML);

      // The declaration is written as standalone="no" because the DOCTYPE below points at an
      // external DTD resolved next to the file.
      fileWriter.write("<?xml version=" + "\"" + "1.0" + "\"" + " standalone=" +
                       "\"" + "no" + "\"" + "?> \n");
      fileWriter.write("<!DOCTYPE " + getRootElemName() +
                       " SYSTEM \"" + getRootElemName() + ".dtd" +
                       "\" > \n");

      this.save(fileWriter, 0);
      fileWriter.close();
    }
    catch (IOException ex)
    {
      throw new DescriptorException("Unable to save " +
                                    getRootElemName() + " " + szDescName +
                                    " back to file", ex);
    }
  }


  /***************************************************************************
   * Saves this descriptor specific elements.
   *
   * @param fileWriter - writer for output buffer to file we are saving
   * @param nNumTabs - number of tabs to offset our write
   *
   * @exception IOException
   ***************************************************************************
   */
  protected void saveSpecificElement(FileWriter fileWriter,
                                     int nNumTabs) throws IOException
  {
    // nothing to do in base class
  }


  /**
   * Sets descriptor factory for this descriptor
   *
   * @param df descriptor factory associated with this descriptor
   */
  public void setDescriptorFactory(DescriptorFactory df)
  {
    m_df = df;
  }


  /**
   * Sets the key for this descriptor.
   *
   * @param szDescKey key for this descriptor as contained in the
   * appropriate descriptor factory.
   */
  public void setDescriptorKey(String szDescKey)
  {
    m_szDescKey = szDescKey;
  }


  /**
   * Updates the parameters for this Descriptor.
   *
   * @param params new parameters
   */
  public void setParameters(Parameters params)
  {
    m_params = params;
  }


  /***************************************************************************
   * Sets the value for a property of this Descriptor.  If the property
   * already exists, the value of that property is simply overwritten.
   *
   * @param szProp - property we would like to store a value for
   * @param szValue - value of property
   ***************************************************************************
   */
  public void setProperty(String szProp, String szValue)
  {
    // The property group is created lazily with the subclass-specific element name so a later save
    // emits the right tag.
    if (m_pg == null)
    {
      String szRootName = getPropertiesElemName();
      m_pg = new PropertiesGroup(szRootName);
    }
    m_pg.setProperty(szProp, szValue);
  }


  /**
   * Discovers if this {@link Descriptor} is out of date. If it is then the
   * in memory version is updated to reflect the changes on disk.
   * Requires descriptor factory and key to be set.
   */
  public void updateDescriptor()
  {
    try
    {
      // Needs setDescriptorFactory and setDescriptorKey first; otherwise m_df is null and this
      // throws NullPointerException, which is not caught.
      if (m_df.checkUpdatedDescriptor(m_szDescKey))
      {
        Status.Verbose("Updating descriptor <" + m_szDescKey + ">");
        /*
         * Create a new descriptor and update its contents
         */
        Descriptor newDesc = m_df.getDescriptor(m_szDescKey);
        /*
         * Copy properties and parameters
         */
        m_pg = newDesc.m_pg;
        // The objects are shared with the new descriptor, not copied.
        m_params = newDesc.m_params;
        /*
         * All other values are copied by the specific descriptor
         */
        updateDescriptorSpecific(newDesc);
      }
    }
    catch (DescriptorException e)
    {
      // Failures are reported rather than thrown, so the caller keeps the stale contents.
      Status.getStatus().ReportError((short) 0, e);
    }
  }


  /**
   * Copies values from <i>newDesc</i> to the specific descriptor.
   * Nothing to do in base implementation.
   *
   * @param newDesc Newly created descriptor
   */
  protected void updateDescriptorSpecific(Descriptor newDesc)
  {
  }


  /***************************************************************************
   * Helper method that returns a string of the specified number of tabs.
   *
   * @param nNumTabs - number of tabs we want to insert
   * @return String the formatted String object with <i>nNumTabs</i> tabs
   ***************************************************************************
   */
  protected String writeTabs(int nNumTabs)
  {
    // Returns an empty string for zero or negative counts.
    StringWriter stringWriter = new StringWriter();

    for (int idx = 0; idx < nNumTabs; idx++)
      stringWriter.write("\t");

    return stringWriter.toString();
  }
}
