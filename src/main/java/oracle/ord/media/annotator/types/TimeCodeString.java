package oracle.ord.media.annotator.types;

import java.text.NumberFormat;
import java.text.StringCharacterIterator;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * Temporal offset expressed in terms similar to the SMPTE format.
 * The syntax is the following:<br>
 * TimeCodeString :== HH+:MM:SS[.FF...]
 */

public class TimeCodeString implements AttributeType {

  private int m_iFrames;
  private int m_iSeconds;
  private int m_iMinutes;
  private int m_iHours;

  /**
   * Constructor.
   * @param iHrs hours
   * @param iMin minutes
   * @param iSecs seconds
   * @param iFrames frames
   */
  public TimeCodeString(int iHrs, int iMin, int iSecs, int iFrames) {
    m_iFrames = iFrames;
    m_iSeconds = iSecs;
    m_iMinutes = iMin;
    m_iHours = iHrs;
  }

  /**
   * Builds a time code from a media time with respect to the given rate.
   * @param media_time time expressed in time units
   * @param rate The number of time units per second.
   */
  public TimeCodeString(long media_time, float rate) {
    int tmpVal;
    int totalSecs;

    // Frames are the remainder of media_time over rate, so media_time 250 at rate 25 gives 0
    // frames and 10 total seconds.
    m_iFrames = (int) (media_time%rate);
    totalSecs = (int) (media_time/rate);
    tmpVal = totalSecs / 60;
    // Hours are not wrapped, so a large media time yields an hours value above 23.
    m_iHours = tmpVal/60;
    m_iMinutes = tmpVal%60;
    m_iSeconds = totalSecs%60;
  }

  /**
   * Check the validity of seconds and minutes values.
   */
  private static boolean checkForSecMinValues(int iSec, int iMin) {
    if(iSec < 60 && iMin < 60) {
      return true;
    }
    
    return false;
  }

  /**
   * Check basic syntax of Timecode string.
   */
  private static boolean checkSyntax(StringCharacterIterator iterator) {
    // Anywhere except the string start, a field must be preceded by ':'.
    if(iterator.getIndex() != 0 && iterator.current() != ':') {
      return false;
    }

    return true;
  }
  
  /**
   * Helper method to parse the time code string and extract numbers from it.
   */
  private static int parseNumber(String value, StringCharacterIterator iterator) {
    int initialIndex = iterator.getIndex();
    while (Character.isDigit(iterator.current()) && iterator.getIndex() != 0) iterator.previous();
    int decPointNum;
    // When stopped on a separator the number starts one past it; at index 0 the first character is
    // itself a digit.
    if (iterator.getIndex() != 0) decPointNum = iterator.getIndex() + 1;
    else decPointNum = iterator.getIndex();
    // Throws NumberFormatException when no digit sits at the starting position, for example on a
    // trailing ':'.
    return Integer.valueOf(value.substring(decPointNum, initialIndex + 1)).intValue();
  }

  /**
   * Return the value expressed in seconds with respect to the time unit of the
   * specified timeline, as a floating point number.
   * @param annotation the context annotation
   * @exception AttributeTypeException thrown when the set does not contain
   *            the MEDIA_TIMESCALE attribute
   */
  public double seconds(Annotation annotation) throws AttributeTypeException {
    Float timescale = (Float) annotation.getAttribute("MEDIA_TIMESCALE");
    if (timescale == null) {
      throw new AttributeTypeException("Missing MEDIA_TIMESCALE attribute "
                                       + "necessary for the conversion");
    }
    // With a timescale of 25, 1:02:03.10 gives (1*60+2)*60+3 + 10/25 = 3723.4 seconds.
    return (m_iHours * 60 + m_iMinutes) * 60 + m_iSeconds
      + m_iFrames / timescale.doubleValue();
  }

  /**
   * Returns the string representation of this object.
   */
  public String toString() {
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMinimumIntegerDigits(2);

    return new StringBuffer(String.valueOf(m_iHours)).append(":")
      .append(formatter.format(m_iMinutes)).append(":")
      .append(formatter.format(m_iSeconds)).append(".")
      .append(m_iFrames).toString();
  }

  /**
   * Converts a string to a TimeCodeString object.
   * @param value the string to parse
   */
  public static Object valueOf(String value) throws AttributeTypeException {
    int tmpNumber;
    boolean fracSecs = false;
    int iFrames = 0, iSecs = 0, iMins = 0, iHours = 0; 

    // Parsing runs right to left, so the last field is read first.
    StringCharacterIterator iterator = new StringCharacterIterator(value,
                                                         value.length() - 1);

    // do initial value (sec)
    tmpNumber = parseNumber(value, iterator);

    // A '.' before the last field marks it as frames, which shifts every later field one unit up.
    switch (iterator.current()) {
        case '.':
          // Fractional seconds found.
          iFrames = tmpNumber;
          fracSecs = true;
          break;

        default:
          iSecs = tmpNumber;
          break;
    }
    if (!checkForSecMinValues(iSecs, iMins))
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

    // A single field with no separator is taken as seconds, or frames after a leading '.'.
    if (iterator.getIndex() == 0) return new TimeCodeString(iHours, iMins, iSecs, iFrames);
    iterator.previous();

    // do minute/sec value
    tmpNumber = parseNumber(value, iterator);

    // With frames present the second field from the right is seconds; otherwise it is minutes.
    if (fracSecs) iSecs = tmpNumber;
    else iMins = tmpNumber;

    if (!checkSyntax(iterator))
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");
    if (!checkForSecMinValues(iSecs, iMins))
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

    if (iterator.getIndex() == 0) return new TimeCodeString(iHours, iMins, iSecs, iFrames);
    iterator.previous();

    // do hours/min value
    tmpNumber = parseNumber(value, iterator);

    if (fracSecs) iMins = tmpNumber;
    else iHours = tmpNumber;

    if (!checkSyntax(iterator))
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

    // Hours have no upper bound; only seconds and minutes must stay below 60.
    if (!checkForSecMinValues(iSecs, iMins))
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

    if (iterator.getIndex() == 0) return new TimeCodeString(iHours, iMins, iSecs, iFrames);
    iterator.previous();

    // do final hours (in fracSecs case)
    tmpNumber = parseNumber(value, iterator);
    if(fracSecs) {
      iHours = tmpNumber;
    } else {
      // Without frames, at most three fields are accepted.
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");
    }

    if (iterator.getIndex() != 0)
      throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

    return new TimeCodeString(iHours, iMins, iSecs, iFrames);
  }  
}
