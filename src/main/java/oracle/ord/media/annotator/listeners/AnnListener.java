/*
 * Callback interface through which annotation work reports completed parse, insertion and
 * extraction steps, and warnings and errors, each call carrying the Annotation involved.
 */
package oracle.ord.media.annotator.listeners;

import java.sql.Connection;
import java.util.EventListener;

import oracle.ord.media.annotator.annotations.Annotation;

//-----------------------------------------------------------------------------
//------------------------------Listeners-------------------------------------
//-----------------------------------------------------------------------------

public interface AnnListener extends EventListener  
{
	public void parsePerformed(Annotation m_ann);
	/**
	 * This is the only callback that also receives a java.sql.Connection alongside the annotation.
	 */
	public void insertionPerformed(Annotation m_ann, Connection con);
	public void extractionPerformed(Annotation m_ann);
	public void warningOccured(Annotation m_ann, Exception e);
        public void errorOccured(Annotation m_ann, Exception e);
}
