package oracle.ord.media.annotator.utils;

import java.io.IOException;

/**
 * Fixed point number built from an integer part and a fraction of 256.
 */
public class FixedPoint16 {

  private float m_fValue;

  public FixedPoint16(float fValue) {
    m_fValue = fValue;
  }

  public FixedPoint16(int integerPart, int fractionPart) throws IOException {
    // Integer 3 and fraction 128 give 3.5.
    m_fValue = (float) integerPart + fractionPart/256.0F;
  }

  public String toString() {
    return String.valueOf(m_fValue);
  }
  
  public static FixedPoint16 valueOf(String str) {
    // Throws NumberFormatException when str is not a float.
    return new FixedPoint16(Float.valueOf(str).floatValue());
  }

}
