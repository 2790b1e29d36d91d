package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.util.Hashtable;

/**
 * Operation descriptor class
 */
public class OperationDesc extends Descriptor
{
  /**
   * Constants used for XML tag names
   */
  static public final String
    ms_szOperationDescriptor = "OperationDescriptor",
    ms_szOperationProperties = "OperationProperties",
    ms_szParameters          = "Parameters",
    ms_szParameter           = "Parameter";
  /**
   * Table of descriptors associated with this operation
   */
  private Hashtable m_htOoDescs;


  /***************************************************************************
   * Constructor
   ***************************************************************************
   */
  public OperationDesc()
  {
    super();
    // Operations are built with this constructor and filled later through parseElement, not from a
    // URL.
    m_htOoDescs = new Hashtable();
  }


  /**
   * Operations sit inside parser files, so they validate against the parser DTD.
   */
  protected String getDTDName()
  {
    StringBuffer sbDTDName = new StringBuffer();

    sbDTDName.append(getDescriptorPath());
    sbDTDName.append(File.separator);
    // operations refer to parsers
    sbDTDName.append(ParserDesc.ms_szParserDescriptor);
    sbDTDName.append(".dtd");

    return sbDTDName.toString();
  }

  /**
   * The parsers directory, so saving an operation alone writes among parser files.
   */
  protected String getDescriptorPath()
  {
    // operations refer to parsers
    return "parsers";
  }

  protected String getPropertiesElemName()
  {
    return ms_szOperationProperties;
  }

  protected String getRootElemName()
  {
    return ms_szOperationDescriptor;
  }

  /**
   * Returns whether the operation is enabled.
   *
   * @return boolean whether the operation is enabled
   *
   * @exception DescriptorException
   */
  public boolean isEnabled()
    throws DescriptorException
  {
    String szOperationName = getProperty("OperationName");
    String szOperStat =
      getProperty("OperationIsEnabled");

    // A missing flag is an error rather than treated as disabled.
    if (szOperStat == null)
      throw new DescriptorException("Missing state for operation <" +
                                    szOperationName + ">");

    // Only "true", ignoring case, is enabled; any other text yields false.
    return new Boolean(szOperStat).booleanValue();
  }

  /**
   * Sets whether the operation is enabled or not.
   *
   * @param fEnabled whether the operation is enabled or not.
   */
  public void setEnabled(boolean fEnabled)
  {
    setProperty("OperationIsEnabled",
                new Boolean(fEnabled).toString());
  }
}
