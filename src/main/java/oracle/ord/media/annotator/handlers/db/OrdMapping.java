/*
 * Base for mappings that turn an annotation into statement text. It also holds a factory that
 * picks the audio, video or image map for an annotation. The factory tests the annotation's kind
 * and position in a fixed order, and the first match wins.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;

public abstract class OrdMapping
{
    public static class OrdMappingException extends Exception
    {
        public OrdMappingException( String szMsg ) { super( szMsg ); }
    }

    public abstract String generateStatement( Annotation ann ) 
                                                      throws IOException; 

    /**
     * Top-level annotations (no parent) are tested for audio, video and image first. The MovieAnn
     * and AudioCDTrackAnn tests then apply to any annotation, nested or not, that is still
     * unmatched.
     */
    public static OrdAnnMap getOrdAnnMap( Annotation an )
        throws OrdMappingException
    {
        if ( an.getParent() == null )
        {
            if ( an.isDescendentOf("AudioAnn") )
            {
                return new OrdAudioAnnMap( an );
            }

            if ( an.isDescendentOf("VideoAnn") )
            {
                return new OrdVideoAnnMap( an );
            }

            if ( an.isDescendentOf("ImageAnn") )
            {
                return new OrdImageAnnMap( an );
            }
        }

        if ( an.isDescendentOf("MovieAnn") )
        {
            return new OrdVideoAnnMap( an );
        }

        if ( an.isDescendentOf("AudioCDTrackAnn") )
        {
            return new OrdAudioAnnMap( an );
        }
            
        // Anything unmatched ends in a checked exception naming the annotation, so callers cannot
        // get a null map.
        throw new OrdMappingException( 
                         "No ORD mapping defined for Annotation " 
                         + an.getName() );
    }
}
