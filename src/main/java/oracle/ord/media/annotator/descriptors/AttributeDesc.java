/*
 * Describes one attribute of an annotation type using only the base Descriptor parsing and saving,
 * adding no state of its own; AnnotationDesc builds one per AttributeDescriptor child and keys it
 * by the AttributeName property.
 */
package oracle.ord.media.annotator.descriptors;

import java.io.File;

/**
 * Descriptor class for individual attribute properties
 */
public class AttributeDesc extends Descriptor
{
  /**
   * Constants used for XML tag names
   */
  static public final String
    ms_szAttributeDescriptor = "AttributeDescriptor",
    ms_szAttributeProperties = "AttributeProperties";
  /**
   * Property that AnnotationDesc reads after parsing to key this descriptor.
   */
  static public final String ms_szAttributeName = "AttributeName";


  protected String getDTDName()
  {
    StringBuffer sbDTDName = new StringBuffer();

    sbDTDName.append(getDescriptorPath());
    sbDTDName.append(File.separator);
    // Attributes share the annotation DTD, giving annotations, separator,
    // AnnotationDescriptor.dtd.
    sbDTDName.append(AnnotationDesc.ms_szAnnotationDescriptor);
    sbDTDName.append(".dtd");

    return sbDTDName.toString();
  }

  protected String getDescriptorPath()
  {
    // attributes refer to annotations as well
    return "annotations";
  }

  protected String getPropertiesElemName()
  {
    return ms_szAttributeProperties;
  }

  protected String getRootElemName()
  {
    return ms_szAttributeDescriptor;
  }
}
