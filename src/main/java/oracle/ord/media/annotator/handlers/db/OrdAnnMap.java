/*
 * Base for mapping an Annotation to an Oracle type. Subclasses write the SQL from the stored
 * annotation, name the type, and say which type names use them.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

public abstract class OrdAnnMap
{
   protected Annotation m_annInst;
   
   protected OrdAnnMap(Annotation annInst)
   {
      m_annInst = annInst;
   }
   
   abstract public String generateOrdSQL( String szPrefix );
   abstract public String getOrdType();
   abstract public boolean isUsedBy(String szTypeName );
   
   /**
    * Returns true unless a subclass overrides it.
    */
   public boolean doComments()
   {
      return true;
   }

}
