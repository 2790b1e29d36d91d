/*
 * Keeps the number as a float built from an integer part plus a fraction of 65536, and converts it
 * to whole numbers.
 */
package oracle.ord.media.annotator.utils;

/**
 * Fixed point number built from an integer part and a fraction of 65536.
 */
public class FixedPoint32 {

  private float m_fValue;

  public FixedPoint32(float fValue) {
    m_fValue = fValue;
  }

  /**
   * For example, (1, 32768) gives 1.5; fractionPart has no range check, so 65536 adds a whole 1.
   */
  public FixedPoint32(int integerPart, int fractionPart) {
    m_fValue = (float) integerPart + fractionPart/65536.0F;
  }

  /**
   * The conversion truncates toward zero, so -1.5 gives -1.
   */
  public int intValue() {
    return (new Float(m_fValue)).intValue();
  }

  public long longValue() {
    return (new Float(m_fValue)).longValue();
  }

  public String toString() {
    return String.valueOf(m_fValue);
  }

  public static FixedPoint32 valueOf(String str) {
    return new FixedPoint32(Float.valueOf(str).floatValue());
  }

}
