/*
 * Stores a number as a double, a long, or an 80-bit extended value given as its sign-and-exponent
 * word and 64-bit mantissa. The constructor used sets the two flags that doubleValue and longValue
 * check. The extended form is decoded once into a sign, an unbiased exponent and a fractional
 * mantissa.
 */
package oracle.ord.media.annotator.types;

/******************************************************************************
 IEEE 754 extended real format (e on 15 bits + 1 sign bit, p on 64 bits, no
 support for infinity or NaN).
 ******************************************************************************/
public class Extended implements AttributeType {
  private short m_sSign;
  private int m_usExponent;
  private double m_dMantissa;
  private long m_lValue;
  private double m_dValue;
  private boolean m_bIsDouble;
  private boolean m_bIsLong;

  public Extended(double dValue) {
    m_dValue = dValue;
    m_bIsDouble = true;
    m_bIsLong = false;
  }
  
  public Extended(int usExponent, long lMantissa) {
    m_bIsDouble = false;
    m_bIsLong = false;
    m_usExponent = usExponent;
    if ( (m_usExponent & 0x8000) != 0 )
      m_sSign = -1;
    else
      m_sSign = 1;
    m_usExponent = m_usExponent & 0x7fff;
    // Removes the 16383 bias, so 0x4000 becomes 1 and 0x3FFF becomes 0.
    m_usExponent -= 16383;

    // bit masks from the highest bit down, paired with their fractional weights
    long lCurrentValue = 1;
    long[] pulValues = new long[64];
    double[] pdValues = new double[64];
    for(int i=0;i<64;i++) {
      // Entry i pairs the mask of bit 63-i with weight 2^-i, so bit 63 adds 1.0 and bit 62 adds
      // 0.5. A mantissa of 0xC000000000000000 gives 1.5, and with word 0xC000 the value is -1.5 *
      // 2^1 = -3.0.
      pulValues[63-i] = lCurrentValue;
      pdValues[i] = 1.0 / lCurrentValue;
      lCurrentValue *= 2;
    }
    m_dMantissa = 0;
    for(int i=0;i<64;i++) if((pulValues[i] & lMantissa) != 0) m_dMantissa = (m_dMantissa + pdValues[i]);
  }
  
  public Extended(long lValue) {
    m_lValue = lValue;
    m_bIsDouble = false;
    m_bIsLong = true;
  }

  public double doubleValue() {
    if (m_bIsDouble)
      return m_dValue;
    else if (m_bIsLong)
      return m_lValue;
    else {
      double dTemp = Math.pow(2.0, (double) m_usExponent);
      return ((m_sSign) * m_dMantissa * dTemp);
    }
  }

  public long longValue() {
    if (m_bIsLong)
      return m_lValue;
    else {
      // Double and extended forms are truncated toward zero, so -3.7 gives -3.
      return new Double(this.doubleValue()).longValue();
    }
  }

  public static Object valueOf (String sExtended) throws NumberFormatException {
    // The choice rests only on a dot, so "1e5" goes to Long.valueOf and throws
    // NumberFormatException, and a null string throws NullPointerException.
    if ( sExtended.indexOf(".") == -1)
      return new Extended(Long.valueOf(sExtended).longValue());
    else
      return new Extended(Double.valueOf(sExtended).doubleValue());
  }
}
