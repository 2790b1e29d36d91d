/*
 * Wraps a four-character code packed into an int, with the first character in the top byte.
 * toString unpacks the four bytes back into characters, toRichString maps a fixed set of codes to
 * codec names, and valueOf builds an instance from a 4-character string. For ASCII code strings,
 * valueOf and toString invert each other.
 */
package oracle.ord.media.annotator.types;

/******************************************************************************
 Encapsulates the FourCC attribute type.
 ******************************************************************************/
public class FourCC implements AttributeType {
  protected int m_iFourCC;
  
  public FourCC(int iFourCC) {
    m_iFourCC = iFourCC;
  }

  private String Type2String() {
    String sTempStr;
    // Each step shifts one byte down, masks it to 0-255 and turns it into a char, high byte first;
    // for 0x41424344 the result is "ABCD".
    int iTemp1 = (m_iFourCC >> 24) & 0xff;
    sTempStr = new Character((char)iTemp1).toString();
    String sTempStr2 = new String(sTempStr);
    iTemp1 = (m_iFourCC >> 16) & 0xff;
    sTempStr = new Character((char)iTemp1).toString();
    sTempStr2 = new String(sTempStr2 + sTempStr);
    iTemp1 = (m_iFourCC >> 8) & 0xff;
    sTempStr = new Character((char)iTemp1).toString();
    sTempStr2 = new String(sTempStr2 + sTempStr);
    iTemp1 = m_iFourCC & 0xff;
    sTempStr = new Character((char)iTemp1).toString();
    return new String(sTempStr2 + sTempStr);
  }

  public boolean equals(int iValue) {
    return m_iFourCC == iValue;
  }

  /**
   * Compares only the packed values; a null argument throws NullPointerException.
   */
  public boolean equals(FourCC compare) {
    return m_iFourCC == compare.intValue();
  }

  public int intValue() {
    return m_iFourCC;
  }

  public String toRichString() {
    // Two codes share the first label. Any code not listed falls to the default, which prints the
    // raw value in decimal.
    switch (m_iFourCC) {
      case 0x4352414d:
      case 0x4d535643:
        return new String("Microsoft Video 1");
      case 0x49563331:
        return new String("Intel Indeo 3.1");
      case 0x49563332:
        return new String("Intel Indeo 3.2");
      case 0x49563430:
        return new String("Intel Indeo 4.0");
      case 0x49563431:
        return new String("Intel Indeo 4.1");
      case 0x49563530:
        return new String("Intel Indeo 5.0");
      case 0x49563531:
        return new String("Intel Indeo 5.1");
      case 0x59555632:
        return new String("Uncompressed YUV422");
      case 0x63766964:
        return new String("Cinepak");
      case 0x6a706567:
        return new String("JPEG");
      case 0x6b706364:
        return new String("Kodak Photo CD");
      case 0x6d6a7061:
        return new String("Motion-JPEG (Format A)");
      case 0x6d6a7062:
        return new String("Motion-JPEG (Format B)");
      case 0x6d706567:
        return new String("MPEG Still Image");
      case 0x71646778:
        return new String("QuickDraw GX");
      case 0x72617720:
        return new String("Uncompressed RGB");
      case 0x726c6520:
        return new String("Animation: Run Length Encoded");
      case 0x72707a61:
        return new String("Apple Video Compression");
      case 0x736d6320:
        return new String("Graphics");
      default:
        return new String("Unknown Format Encoding("+m_iFourCC+")");
    }
  }

  public String toString() {
    return Type2String();
  }

  /**
   * Strings that are not exactly 4 characters long are rejected. The bytes come from the platform
   * default charset.
   */
  public static Object valueOf(String sFourCC) throws AttributeTypeException {
    if ( (sFourCC == null) || (sFourCC.length() != 4) )
      throw new AttributeTypeException("Invalid FourCC syntax");
    byte[] CC = sFourCC.getBytes();
    // Addition binds tighter than OR, so the last three shifted bytes are summed before the OR
    // with the first. For ASCII input this equals plain packing, so "ABCD" gives 0x41424344.
    return new FourCC((CC[0] << 24) | (CC[1] << 16) + (CC[2] << 8) + CC[3]);
  }
}
