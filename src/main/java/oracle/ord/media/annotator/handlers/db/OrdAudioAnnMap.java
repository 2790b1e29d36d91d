/*
 * Builds the audio part of a generated PL/SQL script as template text. Each attribute setter call
 * is wrapped in a `${MANN_BEGIN_IFDEF} KEY` … `${MANN_END_IFDEF}` pair around a `${KEY}`
 * placeholder. The markers and placeholders are left unexpanded here, so the text must go through
 * a later expansion step. The generic ids that `isUsedBy` accepts are the ones this template and
 * the shared generator body refer to.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

public class OrdAudioAnnMap extends OrdAnnMap
{
    public OrdAudioAnnMap( Annotation an ) 
    { 
        super(an); 
    }
        
    /**
     * The setter calls appear in a fixed order, each guarded by its own key. The compression type
     * reuses the encoding key, so one present value drives both setters.
     */
    public String generateOrdSQL( String ordObjName )
    {
        StringBuffer audioBuf = new StringBuffer();
        audioBuf.append("-- Set OrdAudio attributes \n");
        audioBuf.append("-- source related attributes are not set. \n\n");
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setMimeType", 
                "MEDIA_SOURCE_MIME_TYPE", "'")); 
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setFormat", 
                "MEDIA_SOURCE_FILE_FORMAT_CODE", "'")); 
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setEncoding", 
                "MEDIA_FORMAT_ENCODING_CODE", "'"));
        audioBuf.append("-- both compressionType and Encoding are mapped to \n");
        audioBuf.append("-- MEDIA_FORMAT_ENCODING_CODE \n");	
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setCompressionType", 
                "MEDIA_FORMAT_ENCODING_CODE", "'"));
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setNumberOfChannels", 
                "AUDIO_NUM_CHANNELS",""));
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setSamplingRate", 
                "AUDIO_SAMPLE_RATE", ""));
        audioBuf.append(generateOrdSQLHelper( ordObjName, "setSampleSize", 
                "AUDIO_BITS_PER_SAMPLE",""));
        audioBuf.append("-- The conversion from TimeCodeString to seconds \n");
        audioBuf.append("-- requires  MEDIA_TIMESCALE. The result is a float \n");
        audioBuf.append("-- while audioDuration is an INTEGER \n");
        // The duration call is nested inside two IFDEFs, so it is emitted only when both
        // MEDIA_DURATION and MEDIA_TIMESCALE exist. `${(seconds)MEDIA_DURATION}` asks the expander
        // for a seconds value, and ROUND turns it into the integer the audio duration needs.
        StringBuffer durationBuf = new StringBuffer();
        durationBuf.append("${MANN_BEGIN_IFDEF} MEDIA_DURATION \n");
        durationBuf.append("  ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n");
        durationBuf.append("    ").append(ordObjName).append(".setAudioDuration"
        	     + "(ROUND(${(seconds)MEDIA_DURATION})); \n");
        durationBuf.append("  ${MANN_END_IFDEF} \n");
        durationBuf.append("${MANN_END_IFDEF} \n");
        audioBuf.append(durationBuf.toString());
        audioBuf.append("\n");
        audioBuf.append("-- End of Set OrdAudio attributes \n");

        return audioBuf.toString();
    }

    /**
     * The delimiter quotes the placeholder: `"'"` for text values and `""` for numbers. For
     * example, `("source", "setMimeType", "MEDIA_SOURCE_MIME_TYPE", "'")` gives a guarded line `
     * source.setMimeType('${MEDIA_SOURCE_MIME_TYPE}'); `.
     */
    private String generateOrdSQLHelper( String ordObjName, String methodName, 
                    String key, String delimiter )
    {
        StringBuffer buf = new StringBuffer();
        buf.append("${MANN_BEGIN_IFDEF} ").append( key ).append("\n");
        buf.append("  ").append(ordObjName).append(".").append(methodName);
        buf.append("(").append( delimiter ).append( "${" ).append( key ).append( "}");
        buf.append( delimiter ).append( "); \n" );
        buf.append("${MANN_END_IFDEF} \n\n");
		
        return buf.toString();
    }

    public String getOrdType() { return "ORDSYS.ORDAudio"; }

    /**
     * Returns true for exactly nine generic ids. MEDIA_SOURCE_FILENAME is among them because the
     * generator's `setSource` line uses it. A null id throws NullPointerException.
     */
    public boolean isUsedBy( String genericId )
    {
        if (   genericId.equals( "MEDIA_SOURCE_FILENAME") 
            || genericId.equals( "MEDIA_SOURCE_FILE_FORMAT_CODE") 
            || genericId.equals( "MEDIA_SOURCE_MIME_TYPE") 
            || genericId.equals( "MEDIA_FORMAT_ENCODING_CODE") 
            || genericId.equals( "MEDIA_DURATION") 
            || genericId.equals( "MEDIA_TIMESCALE") 
            || genericId.equals( "AUDIO_NUM_CHANNELS") 
            || genericId.equals( "AUDIO_SAMPLE_RATE") 
            || genericId.equals( "AUDIO_BITS_PER_SAMPLE" ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
