package oracle.ord.media.annotator.parsers.iptc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * This is the class for IPTC stream parser, which extends the parser
 * class.
 * 
 */
public class IptcIimParser extends Parser
{
  /* constant values */
  private static final byte MS_Y_TAG_MARKER        = 0x1c;   // the marker that starts each IPTC IIM4 dataset
  private static final byte MS_Y_REC_NUMBER        = 0x2;    // Only parse the Application Record of IPTC IIM4 stream
  private static final int  MS_I_RECORD_VERSION    = 0;      // Record version
  private static final int  MS_I_OBJECT_NAME       = 0x05;   // Object Name
  private static final int  MS_I_KEYWORDS          = 0x19;   // Keywords
  private static final int  MS_I_SPECIAL_INSTRUCTION = 0x28; // Special instruction
  private static final int  MS_I_ACTION_ADVISED    = 0x2a;   // Action advised
  private static final int  MS_I_CREATION_DATE     = 0x37;   // Creation date
  private static final int  MS_I_CREATION_TIME     = 0x3c;   // Creation Time
  private static final int  MS_I_DIGITAL_CREATION_DATE = 0x3e; // Digital creation date
  private static final int  MS_I_DIGITAL_CREATION_TIME = 0x3f; // Digital creation time
  private static final int  MS_I_ORIGINATING_PROG  = 0x41;   // Originating Program
  private static final int  MS_I_PROGRAM_VERSION   = 0x46;   // Program Version
  private static final int  MS_I_OBJECT_CYCLE      = 0x4b;   // Object cycle
  private static final int  MS_I_BYLINE            = 0x50;   // By-line
  private static final int  MS_I_BYLINE_TITLE      = 0x55;   // By-line title
  private static final int  MS_I_CITY              = 0x5a;   // City
  private static final int  MS_I_SUB_LOCATION      = 0x5c;   // Sub-location
  private static final int  MS_I_PROVINCE_STATE    = 0x5f;   // Province/State
  private static final int  MS_I_COUNTRY_CODE      = 0x64;   // Country code
  private static final int  MS_I_LOCATION_NAME     = 0x65;   // Location Name
  private static final int  MS_I_TRANSMISSION_REF  = 0x67;   // Transmission reference
  private static final int  MS_I_HEADLINE          = 0x69;   // Headline
  private static final int  MS_I_CREDIT            = 0x6e;   // Credit
  private static final int  MS_I_SOURCE            = 0x73;   // Source
  private static final int  MS_I_COPYRIGHT         = 0x74;   // Copyright notice
  private static final int  MS_I_CONTACT           = 0x76;   // Contact
  private static final int  MS_I_CAPTION           = 0x78;   // Caption
  private static final int  MS_I_WRITER            = 0x7a;   // Caption writer
  private static final int  MS_I_IMAGE_TYPE        = 0x82;   // Image type
  private static final int  MS_I_LANGUAGE          = 0x87;   // language
  private static final int  MS_I_STRING_TYPE       = 0;      // The string type
  private static final int  MS_I_INT_TYPE          = 1;      // The integer type
  private static final int  MS_I_CHAR_TYPE         = 2;      // The one-byte char type
  private static final int  MS_I_DATE_TYPE         = 3;      // The date type
  private static final int  MS_I_TIME_TYPE         = 4;      // Time type
  private static final int  MS_I_CONTINUE          = 0;      // There might still be other annotations to extract
  private static final int  MS_I_STOP_SUCC         = 1;      // The extraction is finished without error
  private static final int  MS_I_STOP_FAIL         = 2;      // An unrecoverable error occurs during the extraction process

  /* member variables */
  public boolean m_bIsFailed                 = true;         // Is the parsing result successful or not
  private Annotation  m_iptciimAnn;                          // Annotation object where the IPTC stream descriptors
                                                             // should be saved
  Hashtable m_htTagLookup          = null;                   // The hash table used to store the tag information
  
  /**
   * The constructor is the initialization class.
   */
  @SuppressWarnings ("unchecked")
  public IptcIimParser()
  {
    m_htTagLookup = new Hashtable();
    // The record version is the only mandatory entry; it is a 2-byte integer.
    m_clsTagEntry entry = new m_clsTagEntry("IIM_RECORD_VERSION", true, false, 2, MS_I_INT_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_RECORD_VERSION), entry);
    entry = new m_clsTagEntry("IIM_OBJECT_NAME", false, false, 64, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_OBJECT_NAME), entry);
    entry = new m_clsTagEntry("IIM_KEYWORDS", false, false, 256, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_KEYWORDS), entry);
    entry = new m_clsTagEntry("IIM_SPECIAL_INSTRUCTION", false, false, 256, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_SPECIAL_INSTRUCTION), entry);
    entry = new m_clsTagEntry("IIM_ACTION_ADVISED", false, false, 2, MS_I_INT_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_ACTION_ADVISED), entry);
    entry = new m_clsTagEntry("IIM_CREATION_DATE", false, false, 8, MS_I_DATE_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CREATION_DATE), entry);
    // The time entry has the same attribute name as the date entry, so the date and the time end
    // up in one Date value. Either of them may come first.
    entry = new m_clsTagEntry("IIM_CREATION_DATE", false, false, 11, MS_I_TIME_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CREATION_TIME), entry);
    entry = new m_clsTagEntry("IIM_DIGITAL_CREATION_DATE", false, false, 8, MS_I_DATE_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_DIGITAL_CREATION_DATE), entry);
    // This shares its attribute name with the digital creation date for the same reason as the
    // creation time above.
    entry = new m_clsTagEntry("IIM_DIGITAL_CREATION_DATE", false, false, 11, MS_I_TIME_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_DIGITAL_CREATION_TIME), entry);
    entry = new m_clsTagEntry("IIM_ORIGINATING_PROG", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_ORIGINATING_PROG), entry);
    entry = new m_clsTagEntry("IIM_PROGRAM_VERSION", false, false, 10, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_PROGRAM_VERSION), entry);
    entry = new m_clsTagEntry("IIM_OBJECT_CYCLE", false, false, 1, MS_I_CHAR_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_OBJECT_CYCLE), entry);
    // By-line, by-line title, contact and caption writer are the entries that may repeat without
    // being reported.
    entry = new m_clsTagEntry("IIM_BYLINE", false, true, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_BYLINE), entry);
    entry = new m_clsTagEntry("IIM_BYLINE_TITLE", false, true, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_BYLINE_TITLE), entry);
    entry = new m_clsTagEntry("IIM_CITY", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CITY), entry);
    entry = new m_clsTagEntry("IIM_SUB_LOCATION", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_SUB_LOCATION), entry);
    entry = new m_clsTagEntry("IIM_PROVINCE_STATE", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_PROVINCE_STATE), entry);
    entry = new m_clsTagEntry("IIM_COUNTRY_CODE", false, false, 3, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_COUNTRY_CODE), entry);
    entry = new m_clsTagEntry("IIM_LOCATION_NAME", false, false, 64, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_LOCATION_NAME), entry);
    entry = new m_clsTagEntry("IIM_TRANSMISSION_REF", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_TRANSMISSION_REF), entry);
    entry = new m_clsTagEntry("IIM_HEADLINE", false, false, 256, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_HEADLINE), entry);
    entry = new m_clsTagEntry("IIM_CREDIT", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CREDIT), entry);
    entry = new m_clsTagEntry("IIM_SOURCE", false, false, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_SOURCE), entry);
    entry = new m_clsTagEntry("IIM_COPYRIGHT", false, false, 128, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_COPYRIGHT), entry);
    entry = new m_clsTagEntry("IIM_CONTACT", false, true, 128, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CONTACT), entry);
    entry = new m_clsTagEntry("IIM_CAPTION", false, false, 2000, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_CAPTION), entry);
    entry = new m_clsTagEntry("IIM_WRITER", false, true, 32, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_WRITER), entry);
    entry = new m_clsTagEntry("IIM_IMAGE_TYPE", false, false, 2, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_IMAGE_TYPE), entry);
    entry = new m_clsTagEntry("IIM_LANGUAGE", false, false, 3, MS_I_STRING_TYPE, 0);
    m_htTagLookup.put(new Integer(MS_I_LANGUAGE), entry);
  }

  /**
   * This function checks the following restriction:
   *  1. If Program Version exists, then Originating Program exists.
   * If it does not hold, the Program Version count is reset to zero.
   *  
   *  @return                              always <code>false</code>
   *  @exception ParserException
   */
  private boolean assertAssocRestrictions() throws ParserException
  {
    boolean bResult = false;
    m_clsTagEntry programVersion = null;
    m_clsTagEntry originatingProg = (m_clsTagEntry)m_htTagLookup.get(new Integer(MS_I_ORIGINATING_PROG));
    programVersion = (m_clsTagEntry)m_htTagLookup.get(new Integer(MS_I_PROGRAM_VERSION));
    // Both entries are added in the constructor, so neither lookup returns null here.
    if (originatingProg.iCount < 1 && programVersion.iCount > 0)
    {
      // If Originating Program does not exist (count < 1), while the Program Version
      // exists in the stream (count > 0), then we should neglect the value of the
      // Program Version.
      programVersion.iCount = 0;
      // This writes back the same object under the same key, so the count reset is already visible
      // without it.
      m_htTagLookup.put(new Integer(MS_I_PROGRAM_VERSION), programVersion);
      Status.Trace("PROGRAM_VERSION exists while ORIGINATING_PROG doesn't exist, hence the value of PROGRAM_VERSION is invalid.");
    }
    return(bResult);
  }

  /**
   * This function checks if the first byte of the data stream is a valid value.
   * The first byte has to be 0x1c for IPTC_IIM4 stream.
   *  
   * @return                              <code>MS_I_CONTINUE</code> if the marker is found,
   *                                      <code>MS_I_STOP_SUCC</code> at the end of the stream,
   *                                      <code>MS_I_STOP_FAIL</code> otherwise
   * @exception ParserException
   */
  private int assertFirstByte() throws ParserException
  {
    int iResult = MS_I_CONTINUE;
    try
    {
      if (m_madisResource.readUnsignedByte() != MS_Y_TAG_MARKER)
      {
        Status.Trace("Finish reading the IPTC_IIM4 stream in iptciim4classify().");
        // A byte other than the marker after a dataset ends parsing as a failure, but
        // iptciimClassify then still runs the final checks.
        iResult = MS_I_STOP_FAIL;
      }
    }
    catch (EOFException e)
    {
      Status.Trace("Finish reading the IPTC_IIM4 data stream in iptciim4classify().");
      // Running out of data right after a complete dataset is the normal way a stream ends.
      iResult = MS_I_STOP_SUCC;
    }
    catch (IOException e)
    {
      Status.Trace("IOException raised while reading the first two bytes from input stream");
      iResult = MS_I_STOP_FAIL;
    }
    return(iResult);
  }

  /**
   * This function checks the counts collected in m_htTagLookup: 1. a tag that is not
   * repeatable but was encountered more than once is traced. 2. a mandatory tag that was
   * not encountered at all is traced.
   *  
   * @return                              <code>true</code> if the missing mandatory tag
   *                                      is named IIM_RECORD_VERSION
   */
  private boolean assertMandatoryRestrictions()
  {
    m_clsTagEntry tempEntry;
    Enumeration entries = m_htTagLookup.elements();
    boolean bResult = false;
    while (entries.hasMoreElements())
    {
      tempEntry = (m_clsTagEntry)entries.nextElement();
      if (tempEntry.iCount > 1)
      {
        if (tempEntry.bIsRepeatable == false)
        {
          Status.Trace(tempEntry.szAnnAttribute + " is not repeatable, while in the" + " stream, we encounter it for " + tempEntry.iCount + " times.");
        }
      }
      else if (tempEntry.iCount < 1 && tempEntry.bIsMandatory == true)
      {
        // a mandatory tag which we did not encounter.
        Status.Trace(tempEntry.szAnnAttribute + " is mandatory, " + " however in this stream, we didn't encounter it. ");
        // Only a missing record version, the one mandatory entry, sets the result.
        if (tempEntry.szAnnAttribute.equalsIgnoreCase("IIM_RECORD_VERSION") == true)
          bResult = true;
      }
    }
    return(bResult);
  }

  /**
   * This function checks if the second byte of the data stream is a valid value. The
   * second byte has to be 0x02 for IPTC_IIM4 stream. Only the Application Record data
   * stream can be handled so far.
   *  
   * @return                              The second byte is a valid value
   * @exception ParserException
   */
  private boolean assertSecondByte() throws ParserException
  {
    try
    {
      if (m_madisResource.readUnsignedByte() != MS_Y_REC_NUMBER)
      {
        Status.Trace("For the time being, we only handle IPTC_IIM4 2:xxx records.");
      }
      else
        return(true);
    }
    catch (EOFException e)
    {
      Status.Trace("Encounter unexpected EOF in the IPTC_IIM4 stream in iptciim4Classify().");
      return(false);
    }
    catch (IOException e)
    {
      throw(new ParserException("IOException raised while reading the first two bytes from input stream", e));
    }
    return(false);
  }

  /**
   * This function reads destLength bytes from the input stream into dest starting at
   * destOffset. If the end of stream arrives before enough bytes have been read, throw a
   * ParserException; otherwise, return the actual bytes read.
   *  
   * @param dest                      The dest
   * @param destOffset                The destination offset
   * @param destLength                The destination length
   * @exception ParserException
   */
  private int assertedReadBytes(byte dest[], int destOffset, int destLength) throws ParserException
  {
    try
    {
      // A negative length would never satisfy the loop test, so it is rejected before any read.
      if (destLength < 0)
      {
        throw new ParserException("In assertedReadBytes: faultly intended to " + "skip negative number of bytes.");
      }
      int totalRead = 0;
      // It is possible that the read is only partially finished at one call
      int iterationCount = 0;
      while (totalRead < destLength)
      {
        iterationCount++;
        // A single read may return fewer bytes than asked for, so the loop keeps going from the
        // new offset until destLength bytes are read.
        int thisRead = m_madisResource.read(dest, destOffset + totalRead, destLength - totalRead);
        if (thisRead < 0)
        {
          throw new ParserException("Encounter the enf of file beyond expectation " + "in assertedReadBytes. ");
        }
        totalRead += thisRead;
      }
      return(totalRead); // number of bytes read, which should be "destLength"
    }
    catch (IOException e)
    {
      throw new ParserException("IOException raised while reading an array of bytes.", e);
    }
  }

  /**
   * This function skips bytes in the input stream, while throwing EOFException is
   * treated as Parse Exception.
   *  
   * @param length                        The length
   * @return                                     The actual bytes skipped
   * @exception ParserException
   */
  private long assertedSkipBytes(long length) throws ParserException
  {
    try
    {
      if (length < 0)
        throw new ParserException("In assertedSkipBytes: wrong intention to " + "skip negative number of bytes.");
      return(m_madisResource.skipBytes(length));
    }
    catch (EOFException e)
    {
      throw new ParserException("Encounter the end of file beyond expectation " + "in assertedSkipBytes. ", e);
    }
    catch (IOException e)
    {
      throw new ParserException("IOException raised while reading an array of bytes.", e);
    }
  }

  /**
   * This function assigns a one-byte value to the annotation object from the input
   * parameter. The name of the attribute in the annotation object is based on the
   * m_clsTagEntry object.
   *  
   * @param entry                         The entry
   * @param b                                    The b
   */
  private void assignCharValue(m_clsTagEntry entry, byte b[])
  {
    char tempValue = 0;
    if (b.length != 1)
      Status.Trace(entry.szAnnAttribute + "'s data stream is not of 1 " + "byte as expected, instread " + b.length + " bytes.");
    tempValue = (char)(b[0] & 0xff);
    m_iptciimAnn.setAttribute(entry.szAnnAttribute, new Character(tempValue));
  }

  private void assignDateValue(m_clsTagEntry entry, byte b[]) throws ParserException
  {
    int year, month, day;
    if (b.length != 8)
      Status.Trace(entry.szAnnAttribute + "'s data stream is not of 8 " + "bytes as expected, instead " + b.length + " bytes.");
    if (b.length < 8)
      throw new ParserException("While parsing " + entry.szAnnAttribute + ", the data field is too short: " + b.length + " bytes.");
    // For Date: we expect the format to be CCYYMMDD, where the YYYY is the
    // year and the CC is the century
    year = new Integer(m_madisResource.createStringWithStreamEncoding(b, 0, 4)).intValue();
    month = new Integer(m_madisResource.createStringWithStreamEncoding(b, 4, 2)).intValue();
    day = new Integer(m_madisResource.createStringWithStreamEncoding(b, 6, 2)).intValue();
    Calendar calendar = Calendar.getInstance();
    // Calendar months start at 0, so the month is lowered by one. For example, 20050314 gives year
    // 2005, month index 2 and day 14.
    calendar.set(year, month - 1, day, 0, 0, 0);
    // If a time has already been stored for this attribute, keep its
    // hour, minute and second values.
    Date existingDate = (Date)m_iptciimAnn.getAttribute(entry.szAnnAttribute);
    // If the time dataset came first, its hour, minute and second are copied into the new date so
    // they are not lost.
    if (existingDate != null)
    {
      Calendar existingCalendar = Calendar.getInstance();
      existingCalendar.setTime(existingDate);
      calendar.set(Calendar.HOUR, existingCalendar.get(Calendar.HOUR));
      calendar.set(Calendar.MINUTE, existingCalendar.get(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, existingCalendar.get(Calendar.SECOND));
    }
    m_iptciimAnn.setAttribute(entry.szAnnAttribute, calendar.getTime());
  }

  /**
   * This function assigns a Integer value as the <code>long</code> type to the
   * annotation object. The name of the attribute in the annotation object is based on
   * the <code>m_clsTagEntry</code> object; its value should be the annotation
   * paramter.
   *  
   * @param entry                         The entry
   * @param b                                    The b
   */
  private void assignIntValue(m_clsTagEntry entry, byte b[])
  {
    long tempValue = 0;
    // big-endian accumulation of the bytes
    for (int index = 0; index < b.length; index++)
    {
      // Masking with 0xff stops bytes of 0x80 and above from sign-extending. For example, {0x00,
      // 0x04} gives 4 and {0x01, 0x00} gives 256.
      tempValue = (tempValue << 8) | (b[index] & 0xff);
    }
    // An empty data field sets no attribute.
    if (b.length > 0)
      m_iptciimAnn.setAttribute(entry.szAnnAttribute, new Long(tempValue));
  }

  /**
   * This function sets the designated field of the annotation object to be some
   * specific value. The value which will be assigned to this field is decoded from the
   * input byte array 'b'. The type of the value for the field inherits the type of the
   * input 'entry', and m_iptciimAnn is the specific annotation object which contains this
   * subfield whose value would be set.
   *  
   * @param entry                         The entry
   * @param b                                    The b
   * @exception ParserException
   */
  private void assignIptciimValue(m_clsTagEntry entry, byte b[]) throws ParserException
  {
    switch (entry.iDataType)
    {
    case MS_I_STRING_TYPE:
      assignStringValue(entry, b);
      break;
    case MS_I_INT_TYPE:
      assignIntValue(entry, b);
      break;
    case MS_I_CHAR_TYPE:
      assignCharValue(entry, b);
      break;
    case MS_I_DATE_TYPE:
      assignDateValue(entry, b);
      break;
    case MS_I_TIME_TYPE:
      assignTimeValue(entry, b);
      break;
    default:
      assignStringValue(entry, b);
    }
  }

  /**
   * This is the string value type.
   *  
   * @param entry                         The entry
   * @param b                                    The b
   */
  private void assignStringValue(m_clsTagEntry entry, byte b[])
  {
    // An oversized string is only traced; it is still stored in full.
    if (b.length > entry.iMaxSize)
    {
      Status.Trace(entry.szAnnAttribute + "'s data stream is too big: " + b.length + " bytes.");
    }
    String newValue = m_madisResource.createStringWithStreamEncoding(b);
    String existValue = (String)m_iptciimAnn.getAttribute(entry.szAnnAttribute);
    // If a tag occurs more than once, the new value is appended to the existing
    // one rather than replacing it, so no data is lost.
    if (newValue != null)
    {
      if (existValue == null)
        m_iptciimAnn.setAttribute(entry.szAnnAttribute, newValue);
      else
        m_iptciimAnn.setAttribute(entry.szAnnAttribute, existValue + " " + newValue);
    }
  }

  /**
   * This method assigns the value of the byte array 'b' to the annotation object; the
   * name of the attribute in the annotation object is based on the m_clsTagEntry
   * object.
   *  
   * @param entry                         The entry
   * @param b                                    The b
   * @exception ParserException
   */
  private void assignTimeValue(m_clsTagEntry entry, byte b[]) throws ParserException
  {
    int hour, minute, second;
    int tzHour, tzMinute, tzOffset;
    if (b.length != 11)
    {
      Status.Trace(entry.szAnnAttribute + "'s data stream is not of 11 " + "bytes as expected, instead " + b.length + " bytes.");
    }
    if (b.length < 11)
      throw new ParserException("While parsing " + entry.szAnnAttribute + ", the data field is too short: " + b.length + " bytes.");
    hour = new Integer(m_madisResource.createStringWithStreamEncoding(b, 0, 2)).intValue();
    minute = new Integer(m_madisResource.createStringWithStreamEncoding(b, 2, 2)).intValue();
    second = new Integer(m_madisResource.createStringWithStreamEncoding(b, 4, 2)).intValue();
    // Byte 6 of HHMMSS+HHMM is the sign; any other byte cannot be read as an offset, so it is an
    // error.
    if (b[6] == '+')
      tzOffset = 1;
    else if (b[6] == '-')
      tzOffset = -1;
    else
      throw new ParserException("While parsing " + entry.szAnnAttribute + ", we expect the format as HHMMSS+/-HHMM, " + "where the 7'th element is either + or -.");
    tzHour = new Integer(m_madisResource.createStringWithStreamEncoding(b, 7, 2)).intValue();
    tzMinute = new Integer(m_madisResource.createStringWithStreamEncoding(b, 9, 2)).intValue();
    TimeZone tzone = TimeZone.getTimeZone("GMT");
    // The sign is applied to the whole offset. For example, +0130 gives 1 * (3600 + 1800) * 1000 =
    // 5400000 ms.
    tzone.setRawOffset(tzOffset * (tzHour * 3600 + tzMinute * 60) * 1000);
    Calendar calendar = Calendar.getInstance(tzone);
    // The date parts here only hold places until a stored date, if there is one, replaces them
    // below.
    calendar.set(0, 0, 0, hour, minute, second);
    // If a date has already been stored for this attribute, keep its
    // year, month and day values.
    Date existingDate = (Date)m_iptciimAnn.getAttribute(entry.szAnnAttribute);
    // If the date dataset came first, its year, month and day are kept.
    if (existingDate != null)
    {
      Calendar existingCalendar = Calendar.getInstance();
      existingCalendar.setTime(existingDate);
      calendar.set(Calendar.YEAR, existingCalendar.get(Calendar.YEAR));
      calendar.set(Calendar.MONTH, existingCalendar.get(Calendar.MONTH));
      calendar.set(Calendar.DAY_OF_MONTH, existingCalendar.get(Calendar.DAY_OF_MONTH));
    }
    m_iptciimAnn.setAttribute(entry.szAnnAttribute, calendar.getTime());
  }

  /**
   * This function looks up the input tag in m_htTagLookup. Unknown tags have their
   * data field skipped; known tags have their data field read and stored in the
   * annotation object.
   *  
   * @param tag                                 The tag
   * @return                                    always <code>false</code>
   */
  private boolean doTagSwitcher(int tag) throws ParserException
  {
    boolean result = false;
    long bytesToBeRead = 0;
    byte[] b = null;
    m_clsTagEntry entry = (m_clsTagEntry)m_htTagLookup.get(new Integer(tag));
    // Tags not in the table still have their length read, so the stream stays lined up on the next
    // dataset.
    if (entry == null)
      skipRecord();
    else
    {
      bytesToBeRead = getDataFieldLength();
      // The length has already been read, so setIptciimAttribute starts exactly at the data field.
      setIptciimAttribute(tag, entry, bytesToBeRead);
    }
    return(result);
  }

  /**
   * This method only reports the kind of parsing performed; the data fields are
   * extracted by <code>parse</code>.
   */
  public void extractSamples() throws ParserException
  {
    m_sStatus.Report((short) 0, "IPTC_IIM4/Information Interchange Model 4 (IIM4) parsing.");
  }

  /**
   * This function reads the data field length from the stream. If the high bit of the
   * first byte is zero, the length is the two-byte value (at most 0x7fff); otherwise,
   * the lower 15 bits give the number of following bytes (at most 8) that hold the
   * length.
   *  
   * @return                                     The the number of bytes in the data field.
   * @exception ParserException
   */
  private long getDataFieldLength() throws ParserException
  {
    boolean valueExceptShort = false;
    long bytesToBeRead = 0;
    int iByte = 0;
    try
    {
      // The first byte is only peeked at; reset puts it back so readShort below reads it again as
      // the high byte of the two-byte value.
      m_madisResource.mark(2);
      iByte = m_madisResource.readUnsignedByte();
      m_madisResource.reset();
      // The high bit of the first length byte picks the form: zero means the two bytes hold the
      // length itself, e.g. 0x00 0x2a gives 42; one means the low 15 bits count the bytes that
      // follow, e.g. 0x80 0x04 then 0x00 0x01 0x00 0x00 gives 65536.
      valueExceptShort = (iByte >> 7) == 0 ? true : false;
      if (valueExceptShort)
      {
        // The high bit is zero, so the two bytes are the length itself.
        bytesToBeRead = 0x7fff & m_madisResource.readShort();
      }
      else
      {
        // The lower 15 bits give how many bytes hold the length.
        int countBytes = (0x7fff & m_madisResource.readShort());
        // Eight bytes is the most a long can hold, so a larger count is rejected before any length
        // byte is read.
        if (countBytes > 8)
        {
          throw new ParserException("The number of bytes to represent the " + "length of the data stream never exceeds 8.");
        }
        for (int counter = 0; counter < countBytes; counter++)
          bytesToBeRead = (bytesToBeRead << 8) | (0xff & m_madisResource.readUnsignedByte());
        // With eight length bytes whose top bit is set, the shifted value goes past the sign bit
        // and becomes negative.
        if (bytesToBeRead < 0)
        {
          throw new ParserException("The number of bytes of the data stream is " + "negative: " + bytesToBeRead);
        }
      }
      return(bytesToBeRead);
    }
    catch (EOFException e)
    {
      throw new ParserException("Encounter a unexpected eof in an " + "IPTCIIM4 stream in skipRecord().");
    }
    catch (IOException e)
    {
      throw(new ParserException("IOException raised while reading the first two bytes from input stream", e));
    }
  }

  public MADataInputStream getDataInputStream() throws ParserException
  {
    return(m_madisResource);
  }

  /**
   * This method looks for the first tag marker, then reads each dataset of the form
   * 0x1c 0x02 tag and handles its tag, until the stream ends or a byte other than the
   * tag marker follows a dataset.
   *  
   * @return                              <code>true</code> for failure &
   *                                              <code>false</code> for success
   * @exception ParserException
   */
  private boolean iptciimClassify() throws ParserException
  {
    boolean bStop = false;
    int iResult = MS_I_CONTINUE;
    // Bytes before the first 0x1c are skipped. A stream with no marker at all counts as a failure.
    iResult = lookforFirstByte();
    if (iResult == MS_I_STOP_FAIL)
      return(true);
    while (true)
    {
      // Only the record number 2 is accepted after a marker; any other record ends parsing as a
      // failure.
      if (!assertSecondByte())
      {
        Status.Trace("Unexpectedly encountering IPTC-IIM " + "record that is not part of record 2." + " The stream is likely to be non IPTC-IIM data.");
        bStop = true;
        break;
      }
      try
      {
        // Here, we start to read the third byte from the stream:
        if (doTagSwitcher(m_madisResource.readUnsignedByte()))
        {
          bStop = true;
          break;
        }
      }
      catch (EOFException e)
      {
        Status.Trace("Encounter unexpected EOF in the IPTCIIM4 stream in iptciimClassify().");
        bStop = true;
        break;
      }
      catch (IOException e)
      {
        Status.Trace("IOException raised while reading the first two bytes from input stream");
        bStop = true;
        break;
      }
      // After each dataset the next byte must be a marker. End of stream is a normal finish, and
      // any other byte stops the loop.
      iResult = assertFirstByte();
      if (iResult == MS_I_CONTINUE)
        continue;
      else
      {
        // Both MS_I_STOP_SUCC and MS_I_STOP_FAIL end the loop with bStop false.
        if (iResult == MS_I_STOP_SUCC)
          bStop = false;
      }
      break;
    }
    if (bStop == false)
      bStop = bStop & assertMandatoryRestrictions() & assertAssocRestrictions();
    return(bStop);
  }

  /**
   * This function checks whether the caption data field is not followed by a tag
   * marker. If so, the stream is advanced to the next 0x1c byte and the caption is
   * omitted.
   *  
   * @param lCaptionLength                The l caption length
   * @exception ParserException
   */
  private boolean isCaptionHacked(int lCaptionLength) throws ParserException
  {
    boolean bCaptionHacked = false;
    int nextFirstByte = -1;
    try
    {
      // The mark limit covers the caption bytes plus the one byte peeked after them, so reset can
      // still get back to the start of the caption.
      m_madisResource.mark(lCaptionLength + 1);
      assertedSkipBytes(lCaptionLength);
      // A caption whose declared length does not end right before a 0x1c marker is taken as
      // damaged.
      try
      {
        nextFirstByte = m_madisResource.readUnsignedByte();
      }
      catch (EOFException e)
      { // a caption that ends the stream is followed by nothing and is kept.
        nextFirstByte = MS_Y_TAG_MARKER;
      }
      m_madisResource.reset();
      if (nextFirstByte != MS_Y_TAG_MARKER)
      {
        // The caption is treated as hacked; skip forward to just before
        // the next 0x1c byte.
        bCaptionHacked = true;
        try
        {
          do
          {
            // Each byte is marked before it is read, so the reset after the loop stops just before
            // the 0x1c. That leaves the marker for assertFirstByte to read.
            m_madisResource.mark(1);
          } while (m_madisResource.readUnsignedByte() != MS_Y_TAG_MARKER);
          m_madisResource.reset();
        }
        catch (EOFException e)
        { // do nothing if we encounter the EOF.
        }
        catch (IOException e)
        {
          throw new ParserException("IOException raised while reading an array of bytes.", e);
        }
      }
    }
    catch (IOException e)
    {
      throw new ParserException("IOException raised while reading an array of bytes.", e);
    }
    return(bCaptionHacked);
  }

  /**
   * This function skips the stream byte by byte until the tag marker 0x1c is read.
   *  
   * @return                              <code>MS_I_CONTINUE</code> if the marker is
   *                                              found;
   *                                              <code>MS_I_STOP_FAIL</code> otherwise
   * @exception ParserException
   */
  private int lookforFirstByte() throws ParserException
  {
    int iOutput = MS_I_CONTINUE;
    try
    {
      // read the stream byte by byte until the tag marker is met; if the
      // stream contains none, the end of stream is reached.
      while (m_madisResource.readUnsignedByte() != MS_Y_TAG_MARKER)
        ;
    }
    catch (EOFException e)
    {
      Status.Trace("Finish reading the data stream, no 0x1c is encountered.");
      iOutput = MS_I_STOP_FAIL;
    }
    catch (IOException e)
    {
      Status.Trace("IOException raised while reading the first two bytes from input stream");
      iOutput = MS_I_STOP_FAIL;
    }
    return(iOutput);
  }

  /**
   * Examines the input stream for IPTC IIM4 records and stores whether the parsing
   * failed in <code>m_bIsFailed</code>.
   * 
   * @exception ParserException
   * @see oracle.ord.media.annotator.parsers.MediaParser#parse()
   */
  public void parse() throws ParserException
  {
    // IIM lengths and integers are big-endian, so the byte order is set before any multi-byte
    // read.
    m_madisResource.setLittleEndian(false); // IPTC IIM data is big-endian
    // The result is true on failure, so m_bIsFailed is false only after a successful parse.
    m_bIsFailed = iptciimClassify();
  }

  /**
   * This function reads up to <code>b.length</code> bytes from <code>src</code>, one
   * byte at a time, stopping early at the end of the stream.
   *  
   * @param src                           The source
   * @param b                                    The b
   * @exception ParserException
   */
  private int readByteArray(MADataInputStream src, byte b[]) throws ParserException
  {
    int actuallyReadInBytes = 0;
    int counter = 0;
    while (counter < b.length)
    {
      try
      {
        // Bytes are read one at a time, stopping quietly at the end of the stream.
        if (src.read(b, counter, 1) == -1)
        {
          Status.Trace("Finish readin the input data stream.");
          return(actuallyReadInBytes);
        }
        counter++;
      }
      catch (IOException e)
      {
        throw new ParserException("Fail to read in the data stream in readByteArray.", e);
      }
    }
    return(actuallyReadInBytes);
  }

  /**
   * Values are stored in the annotation object while parsing, so nothing is left
   * to do here.
   */
  public void saveToAnnotation()
  {
  }

  /** Set the annotation to which the parser should save the classified data */
  public void setAnnotation(Annotation iptciimAnn)
  {
    m_iptciimAnn = iptciimAnn;
  }

  /**
   * This function sets the <code>MADataInputStream</code> to be parsed.
   *  
   * @param is                             The source
   * @exception ParserException
   */
  public void setDataInputStream(MADataInputStream is) throws ParserException
  {
    m_madisResource = is;
  }

  /**
   * This function reads the data field of the tag and assigns its value to the
   * annotation object, then increments the tag's count. A hacked caption is omitted.
   *  
   * @param tag                                 The tag
   * @param entry                               The entry
   * @param bytesToBeRead                The bytes to be read
   */
  private void setIptciimAttribute(int tag, m_clsTagEntry entry, long bytesToBeRead) throws ParserException
  {
    // The length is later cast to int for the caption check and the read buffer, so anything
    // outside 0..Integer.MAX_VALUE is rejected first.
    if (bytesToBeRead < 0 || bytesToBeRead > Integer.MAX_VALUE)
    {
      throw new ParserException("The number of bytes of the data stream is " + "out of range: " + bytesToBeRead);
    }

    // The caption check runs before the data is read, because isCaptionHacked looks ahead and then
    // resets the stream. When it returns true the stream is already moved on to the next marker,
    // and the caption's count is not raised.
    if (tag == MS_I_CAPTION && isCaptionHacked((int)bytesToBeRead))
    {
      return; // nothing will be saved to the annotation object.
    }
    byte[] b = readDataField((int)bytesToBeRead);
    assignIptciimValue(entry, b);
    // Counts are only raised for stored values; assertMandatoryRestrictions later uses them to
    // report missing or repeated tags.
    entry.iCount++;
    m_htTagLookup.put(new Integer(tag), entry);
  }

  /**
   * This function reads a data field of the given length from the input stream,
   * growing the buffer only as the bytes actually arrive.
   *
   * @param length                        The length of the data field
   * @return                              The bytes of the data field
   * @exception ParserException
   */
  private byte[] readDataField(int length) throws ParserException
  {
    // The buffer is limited to 8192 bytes, so a large declared length does not allocate its full
    // size before the bytes arrive. A zero length gives an empty array without reading anything.
    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0)
    {
      int n = Math.min(remaining, chunk.length);
      // Each chunk must arrive in full; an early end of stream throws instead of returning a short
      // field.
      assertedReadBytes(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return(out.toByteArray());
  }

  /**
   * This function reads one byte and then skips the following data field.
   *  
   * @exception ParserException
   */
  private void skipDataset() throws ParserException
  {
    try
    {
      // This is the byte after the record number, read and dropped before its data field is
      // skipped.
      m_madisResource.readUnsignedByte();
      skipRecord();
      return;
    }
    catch (EOFException e)
    {
      Status.Trace("Encounter unexpected EOF in the IPTC_IIM4 stream in iptciimClassify().");
      throw new ParserException("EOFException raised while reading the third " + "byte from input stream", e);
    }
    catch (IOException e)
    {
      Status.Trace("IOException raised while reading the first two bytes from input stream");
      throw new ParserException("IOException raised while reading the third " + "byte from input stream", e);
    }
  }

  /**
   * This function skips the complete record data field in the input stream.
   *  
   * @exception ParserException
   */
  private void skipRecord() throws ParserException
  {
    long byteSkipped = getDataFieldLength();
    // Using assertedSkipBytes makes a field cut short by the end of stream throw rather than pass
    // unnoticed.
    assertedSkipBytes(byteSkipped);
  }

  /**
   * This class is defined as the tag entry for every handled tag value and associated
   * attributes. Every entry occupies one slot of the m_htTagLookup hash table.
   */
  class m_clsTagEntry
  {
    public String szAnnAttribute; // The ann name corresponding to this tag.
    public boolean bIsMandatory;  // If the current tag value is mandatory in the stream
    public boolean bIsRepeatable; // If the current tag can appear repeatedly in the data stream
    /**
     * The count is kept per parser instance and is never reset, so it keeps adding up if the same
     * parser is used on more than one stream.
     */
    public int iCount;            // How many times we have encounted this tag
    public int iMaxSize;          // What's the maximum size of this tag value
    public int iDataType;         // What's the data type of this tag value

    public m_clsTagEntry(String szAnnAttribute, boolean bIsMandatory, boolean bIsRepeatable, int iMaxSize, int iDataType, int iCount)
    {
      this.szAnnAttribute = szAnnAttribute;
      this.bIsMandatory = bIsMandatory;
      this.bIsRepeatable = bIsRepeatable;
      this.iMaxSize = iMaxSize;
      this.iDataType = iDataType;
      this.iCount = iCount;
    }
  }
}
