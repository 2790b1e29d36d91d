/*
 * Signals that an annotation could not be created or set up; each constructor hands its message,
 * its cause, or both to AnnotatorException.
 */
package oracle.ord.media.annotator.handlers.annotation;

import oracle.ord.media.annotator.AnnotatorException;

public class AnnotationFactoryException extends AnnotatorException 
{
	public AnnotationFactoryException( Exception anException )
	{
		super( anException );
	}

	public AnnotationFactoryException( String anExplanation )
	{
		super( anExplanation );
	}

	public AnnotationFactoryException( String anExplanation , Exception anException )
	{
		super( anExplanation , anException );
	}	
}
