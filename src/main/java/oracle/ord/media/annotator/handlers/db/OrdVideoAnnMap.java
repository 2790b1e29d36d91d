package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

/**
* This class is responsible for mapping an annotation to
* an ORDVideo object . This class has been introduced to
* handle the subAnnonation VideoAnn.
*
**/

public class OrdVideoAnnMap extends OrdAnnMap
{
	/**
	 * Create a new mapping to set metadata for
	 * an ORDVideo object.
	 *
	 * @param ai The Annotation this mapping is associated with.
	 **/

	public OrdVideoAnnMap(Annotation ai)
	{
		super(ai);
	}

/** Returns a String containing a sequence of OrdVideo set
  * method invocations. This set of OrdVideo set methods is
  * determined based on the set of properties defined on
  * the current Annotation object.
  *
  *	@param objectName <code>String</code> that is name of
			   the OrdVideo object.
  */

  public String generateOrdSQL(String objectName)
  {
	StringBuffer retVal = new StringBuffer();
	String indent = "";
	retVal.append("-- Set OrdVideo attributes \n");
	retVal.append("-- source related attributes are not set. \n\n");


	//setSource( SRC_TYPE, SRC_LOCATION, SRC_NAME)
	  //NOT DONE with just set of properties.

   	//setmimeType
	retVal.append(generateOrdSQLHelper("", objectName, "setMimeType",
			   "MEDIA_SOURCE_MIME_TYPE", "'"));

	//setFormat
	retVal.append(generateOrdSQLHelper("", objectName, "setFormat",
			   "MEDIA_SOURCE_FILE_FORMAT_CODE", "'"));

	// spatial track must be selected if subAnnoation VideoAnn is not being
	// mapped. This allows handling of this annotation independent of how
	// this annotation appears in XML subclass VideoAnn.


	if (!m_annInst.getDescriptor().getProperty("Name").
				   equals("VideoAnn")) {
		// When the annotation is not VideoAnn itself, everything from here to the closing marker
		// is wrapped in a track block that selects the VideoAnn sub-annotation and is indented two
		// spaces. MIME type and format above stay outside it.
		retVal.append("${MANN_BEGIN_TRACK} VideoAnn \n");
		indent="  ";
	}

	//setframesize
	// This macro checks for both VIDEO_SRC_HEIGHT and VIDEO_SRC_WIDTH.
	retVal.append(indent + "${MANN_BEGIN_IFDEF} VIDEO_SRC_HEIGHT \n");
	// The nested IFDEFs emit setFrameSize only when both height and width are defined. Width is
	// passed first.
	retVal.append(indent +"  ${MANN_BEGIN_IFDEF} VIDEO_SRC_WIDTH \n");
	retVal.append(indent + "    " + objectName + ".setFrameSize(" +
				   "${VIDEO_SRC_WIDTH},${VIDEO_SRC_HEIGHT}); \n");
	retVal.append(indent + "  ${MANN_END_IFDEF} \n");
	retVal.append(indent + "${MANN_END_IFDEF} \n");
	retVal.append("\n");

	// setFrameRate(int)
	retVal.append(generateOrdSQLHelper(indent, objectName, "setFrameRate",
				"VIDEO_FRAME_RATE", ""));


	//setVideoDuration()
	retVal.append("-- The conversion from TimeCodeString to seconds \n");
	// These SQL comment lines are never indented, even inside the track block.
	retVal.append("-- requires  MEDIA_TIMESCALE. The result is a float \n");
	retVal.append("-- while videoDuration is an INTEGER \n");
	retVal.append(indent + "${MANN_BEGIN_IFDEF} MEDIA_DURATION \n");
	retVal.append(indent + "  ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n");
	// Converting duration to seconds needs MEDIA_TIMESCALE, hence the nested check. ROUND turns
	// the float seconds into the INTEGER that videoDuration takes.
	retVal.append(indent + "    " + objectName + ".setVideoDuration(ROUND($" +
				  "{(seconds)MEDIA_DURATION})); \n");
	retVal.append(indent + "  ${MANN_END_IFDEF} \n");
	retVal.append(indent + "${MANN_END_IFDEF} \n");

	retVal.append("\n");


	// Set the # of frames to an ESTIMATE value. Use the
	// Frame rate and the duration values to come up with
	// this estimate.
	retVal.append(indent + "-- an ESTIMATE of the number of frames only \n");
	retVal.append(indent + "${MANN_BEGIN_IFDEF} VIDEO_FRAME_RATE \n");
	retVal.append(indent + "  ${MANN_BEGIN_IFDEF} MEDIA_DURATION \n");
	retVal.append(indent + "    ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n");
	// The estimate emits only when rate, duration and timescale are all defined. For example, 30
	// frames per second over 12.5 seconds gives ROUND(375.0) = 375.
	retVal.append(indent + "      " + objectName +
		  ".setNumberOfFrames(ROUND($" +
		  "{VIDEO_FRAME_RATE} * ${(seconds)MEDIA_DURATION})); \n");
	retVal.append(indent + "    ${MANN_END_IFDEF} \n");
	retVal.append(indent + "  ${MANN_END_IFDEF} \n");
	retVal.append(indent + "${MANN_END_IFDEF} \n");

	retVal.append("\n");

	//setCompressionType(String)
	retVal.append(generateOrdSQLHelper(indent, objectName, "setCompressionType",
				"MEDIA_FORMAT_ENCODING_CODE", "'"));

	//setNumberOfColors(int)
	retVal.append(generateOrdSQLHelper(indent, objectName, "setNumberOfColors",
				"VIDEO_DEPTH", ""));

	//setBitRate(int)
	retVal.append(generateOrdSQLHelper(indent, objectName, "setBitRate",
				"MEDIA_BITRATE", ""));

	//.setFrameResolution()
	// NOT DONE : There not really a great mapping for this.
	retVal.append(indent + "-- frameResoultion is not set because the " +
				 "mapping is ambigious. \n");

	// This must test the same condition as the opening track marker, or the generated script gets
	// an unbalanced BEGIN/END track pair.
	if (!m_annInst.getDescriptor().getProperty("Name").
				   equals("VideoAnn")) {
		retVal.append("${MANN_END_TRACK} \n");
		retVal.append("-- end of selecting VideoAnn sub annotation. \n");
	}

	retVal.append("-- End of Set OrdVideo attributes \n");

	return retVal.toString();
  }

  private String generateOrdSQLHelper(String indent, String objectName,
				 String methodName, String propertyName,
				 String quote)
  {
	// With objectName "v", setMimeType and quote "'", this yields "
	// v.setMimeType('${MEDIA_SOURCE_MIME_TYPE}');" between IFDEF markers. Numeric setters pass ""
	// so the value goes unquoted.
	return indent + "${MANN_BEGIN_IFDEF} " + propertyName + "\n" +
		  indent + "  " + objectName + "." + methodName + "(" +
		  quote + "${" + propertyName + "}" + quote + "); \n" +
		  indent + "${MANN_END_IFDEF} \n\n";
  }

  /**
    *  Returns the Oracle Type of the class associated with
    *  this type, i.e. ORDVideo.
    *
    * @return the Oracle type of the class associated with this mapping.
    */
  public String getOrdType()
  {
	// The type name is schema-qualified.
	return "ORDSYS.ORDVideo";
  }


  /**
    * Returns true if the property p are used to set
    * OrdVideo source or OrdVideo metadata attributes.
    * False otherwise.
    *
    * @param p  <code>String</code> that is name of the
	*                               property to test.
    * @return true if the property p is used with this mapping;
    *         false otherwise
    */

  public boolean isUsedBy(String p)
  {
		  // The match is exact and case-sensitive. A null p throws NullPointerException.
		  return ( p.equals ("MEDIA_SOURCE_FILENAME") ||
				   p.equals ("MEDIA_SOURCE_FILE_FORMAT_CODE") ||
				   p.equals ("MEDIA_SOURCE_MIME_TYPE")   ||
				   p.equals ("MEDIA_FORMAT_ENCODING_CODE")    ||
				   p.equals ("MEDIA_DURATION")    ||
				   p.equals ("MEDIA_BITRATE")     ||
				   p.equals ("VIDEO_SRC_WIDTH")   ||
				   p.equals ("VIDEO_SRC_HEIGHT")  ||
				   p.equals ("VIDEO_VERTICAL_RES") ||
				   p.equals ("VIDEO_DEPTH") );
  }


}
