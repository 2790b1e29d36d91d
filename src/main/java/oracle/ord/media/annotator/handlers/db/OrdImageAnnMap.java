/*
 * Builds the image part of a generated PL/SQL script as template text with IFDEF-guarded `${KEY}`
 * placeholders. Image attributes are assigned directly with `:=` rather than through setter calls.
 * Source format codes, encoding codes and pixel data are each turned into the object's own format
 * names by PL/SQL IF chains. Any unmatched value in these chains becomes 'UNKNOWN'.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

public class OrdImageAnnMap extends OrdAnnMap
{
    public OrdImageAnnMap( Annotation an ) { super(an); }

    /**
     * Returning false makes the generator leave out the `${MANN_UPLOAD_XML}` step that appends the
     * annotation as XML to the comments field.
     */
    public boolean doComments() { return false; }

    public String generateOrdSQL( String ordObjName )
    {
        StringBuffer imageBuf = new StringBuffer();

        imageBuf.append("-- Set OrdImage attributes \n");
        imageBuf.append("-- source related attributes are not set. \n\n");
        // The file format is matched by prefix with LIKE, so a code such as 'GIF89a' matches
        // 'GIF%' and sets 'GIFF'. A code matching no prefix sets 'UNKNOWN'.
        imageBuf.append("${MANN_BEGIN_IFDEF} MEDIA_SOURCE_FILE_FORMAT_CODE\n");
        imageBuf.append("  IF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'BMP%' THEN\n");
        imageBuf.append("    ").append( ordObjName ).append( ".fileFormat := 'BMPF';\n" );
        imageBuf.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'JFIF%' THEN\n");
        imageBuf.append("    ").append( ordObjName ).append( ".fileFormat := 'JFIF';\n" );
        imageBuf.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'GIF%' THEN\n");
        imageBuf.append("    ").append( ordObjName ).append( ".fileFormat := 'GIFF';\n" );
        imageBuf.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'TIFF%' THEN\n");
        imageBuf.append("    ").append( ordObjName ).append( ".fileFormat := 'TIFF';\n" );
        imageBuf.append("  ELSE \n");
        imageBuf.append("    ").append( ordObjName ).append( ".fileFormat := 'UNKNOWN';\n" );
        imageBuf.append("  END IF;\n");
        imageBuf.append("${MANN_END_IFDEF} \n\n");
        // These four assignments use the `:=` helper below. Only the mime type is quoted, because
        // height, width and size are numeric.
        imageBuf.append(generateOrdSQLHelper(ordObjName, "mimeType", "MEDIA_SOURCE_MIME_TYPE", "'"));
        imageBuf.append(generateOrdSQLHelper(ordObjName, "height", "IMAGE_HEIGHT", ""));
        imageBuf.append(generateOrdSQLHelper(ordObjName, "width", "IMAGE_WIDTH", ""));
        imageBuf.append(generateOrdSQLHelper(ordObjName, "contentLength", "MEDIA_SIZE", ""));
        // Encoding codes are compared for exact equality, unlike the prefix match on file format.
        // For example, 'LZW' maps to 'GIFLZW' and both 'BCA_UNCOMP' and 'NONE' map to 'NONE'.
        imageBuf.append("${MANN_BEGIN_IFDEF} MEDIA_FORMAT_ENCODING_CODE\n");
        imageBuf.append("  if '${MEDIA_FORMAT_ENCODING_CODE}' = 'BCA_UNCOMP'  then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'NONE';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'BCA_RLE8' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'BMPRLE';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'JPEG' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'JPEG';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'LZW' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'GIFLZW';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'NONE' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'NONE';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'PACKBITS' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'PACKBITS';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'FAX3' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'FAX3';\n" );
        imageBuf.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'FAX4' then\n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'FAX4';\n" );
        imageBuf.append("  else \n");
        imageBuf.append("     ").append( ordObjName ).append( ".compressionFormat := 'UNKNOWN';\n" );
        imageBuf.append("  end if;\n");
        imageBuf.append("${MANN_END_IFDEF} \n\n");
        // The nested IFDEFs emit the content-format block only when both IMAGE_PIXEL_FORMAT and
        // IMAGE_BITS_PER_PIXEL are defined. The bit count is inserted unquoted, so it must expand
        // to a number for the comparisons to compile.
        imageBuf.append("${MANN_BEGIN_IFDEF} IMAGE_PIXEL_FORMAT\n");
        imageBuf.append("  ${MANN_BEGIN_IFDEF} IMAGE_BITS_PER_PIXEL \n");
        // PL/SQL takes the first true branch, so order decides the result. 1 bit gives
        // 'MONOCHROME'; any count below 10 gives the count joined to 'BITLUT', for example 8 gives
        // '8BITLUT'. 24 bits with 'RGB' gives '24BITRGB', and 24 with 'GRAYSCALE' gives
        // '24BITGRAYSCALE'.
        imageBuf.append("    if ${IMAGE_BITS_PER_PIXEL} = 1  then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := 'MONOCHROME';\n" );
        imageBuf.append("    elsif  ${IMAGE_BITS_PER_PIXEL} < 10 then\n");
        // `||` is PL/SQL string concatenation, so the expanded number becomes the leading part of
        // the value, as in '4BITLUT'.
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := ${IMAGE_BITS_PER_PIXEL} || 'BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 16) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '16BITRGB';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '24BITRGB';\n" );
        imageBuf.append("       \n");
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 32) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '32BITRGB';\n" );
        imageBuf.append("  \n");
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr/YIQ') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '24BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'GRAYSCALE') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '24BITGRAYSCALE';\n" );
        // This branch checks only the pixel format. A format of 'MONOCHROME' with, say, 12 bits,
        // which no earlier branch matches, still yields 'MONOCHROME'.
        imageBuf.append("    elsif  '${IMAGE_PIXEL_FORMAT}' = 'MONOCHROME' then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := 'MONOCHROME';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 4) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '4BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 4) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '4BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 8) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '8BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 8) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '8BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '24BITLUT';\n" );
        imageBuf.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
        imageBuf.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := '24BITLUT';\n" );
        imageBuf.append("    else \n");
        imageBuf.append("       ").append( ordObjName ).append( ".contentFormat := 'UNKNOWN';\n" );
        imageBuf.append("    end if;\n");
        imageBuf.append("  ${MANN_END_IFDEF} \n");
        imageBuf.append("${MANN_END_IFDEF} \n\n");
        imageBuf.append("-- End of Set OrdImage attributes \n");

        return imageBuf.toString();
    }

    /**
     * Emits an assignment instead of a call. For example, `("source", "height", "IMAGE_HEIGHT",
     * "")` gives `  source.height := ${IMAGE_HEIGHT}; `, while a `"'"` delimiter quotes the
     * placeholder for text values.
     */
    private String generateOrdSQLHelper( String ordObjName, String methodName, 
                                         String key, String delimiter )
    {
        StringBuffer buf = new StringBuffer();

        buf.append("${MANN_BEGIN_IFDEF} ").append( key ).append("\n");
        buf.append("  ").append(ordObjName).append(".").append(methodName).append(" := ");
        buf.append(delimiter).append("${").append(key).append("}");
        buf.append(delimiter).append("; \n");
        buf.append("${MANN_END_IFDEF} \n\n");
		
        return buf.toString();
    }

    /**
     * This name becomes the declared type of the `source` variable in the generator's DECLARE
     * section.
     */
    public String getOrdType() { return "ORDSYS.ORDImage"; }

    /**
     * Accepts eight generic ids; any other id, including IMAGE_BITS_PER_PIXEL, returns false. A
     * null id throws NullPointerException.
     */
    public boolean isUsedBy( String genericId )
    {
        if ( genericId.equals("MEDIA_SOURCE_FILENAME") 
              || genericId.equals("MEDIA_SOURCE_FILE_FORMAT_CODE")
              || genericId.equals("MEDIA_SOURCE_MIME_TYPE")
              || genericId.equals("MEDIA_FORMAT_ENCODING_CODE")
              || genericId.equals("MEDIA_SIZE")
              || genericId.equals("IMAGE_HEIGHT") 
              || genericId.equals("IMAGE_WIDTH") 
              || genericId.equals("IMAGE_PIXEL_FORMAT") )
          {
             return true;
          }
          else
          {
             return false;
          }
    }  
}
