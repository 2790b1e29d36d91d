/*
 * Signals rejected attribute input, as thrown by AVILanguage.valueOf and FourCC.valueOf; each
 * constructor passes its message, its cause or both to AnnotatorException.
 */
package oracle.ord.media.annotator.types;

import oracle.ord.media.annotator.AnnotatorException;

public class AttributeTypeException extends AnnotatorException {
  public AttributeTypeException(Exception e) {
    super(e);
  }
  
  public AttributeTypeException(String sMessage) {
    super(sMessage);
  }

  public AttributeTypeException(String sMessage, Exception e) {
    super(sMessage, e);
  }
}
