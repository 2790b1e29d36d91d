/*
 * Maps between the numeric language codes stored in a Language and fixed display names, in both
 * directions. Language2String turns the inherited m_sLanguage into a name for toString, and
 * valueOf parses such a name back into a new AVILanguage, so valueOf(x.toString()) rebuilds the
 * same code for every code declared here. The constants are the only codes with names. Any other
 * short passed to the constructor prints as the fallback text, and parsing that text yields BAD
 * rather than the code that was stored.
 */
package oracle.ord.media.annotator.types;

/**
 * Extends Language for storage and printing and carries the AttributeType marker. The name tables
 * in the two methods below must be kept in step, since a name added to only one side breaks the
 * round trip.
 */
public class AVILanguage extends Language implements AttributeType {
  /**
   * Casting 0xff gives 255. This is the code valueOf returns for the fallback text, and
   * Language2String has no case for it, so it prints through the default branch.
   */
  private static final short BAD = (short) 0xff;
  /**
   * Code 0 prints and parses as "Not Set" rather than as a language name.
   */
  private static final short NEUTRAL = 0;
  /**
   * Codes are declared alphabetically by name, not by value. Each must stay distinct, because the
   * switch in Language2String rejects duplicate case labels at compile time.
   */
  private static final short ALBANIAN = 28;
  private static final short ARABIC = 1;
  private static final short BAHASA = 33;
  private static final short BULGARIAN = 2;
  private static final short CATALAN = 3;
  private static final short CHINESE = 4;
  private static final short CZECH = 5;
  private static final short DANISH = 6;
  private static final short DUTCH = 19;
  private static final short ENGLISH = 9;
  private static final short FINNISH = 11;
  private static final short FRENCH = 12;
  private static final short GERMAN = 7;
  private static final short GREEK = 8;
  private static final short HEBREW = 13;
  private static final short HUNGARIAN = 14;
  private static final short ICELANDIC = 15;
  private static final short ITALIAN = 16;
  private static final short JAPANESE = 17;
  private static final short KOREAN = 18;
  private static final short NORWEGIAN = 20;
  private static final short POLISH = 21;
  private static final short PORTUGUESE = 22;
  private static final short RHAETO_ROMAN = 23;
  private static final short ROMANIAN = 24;
  private static final short RUSSIAN = 25;
  private static final short SERBO_CROATIAN = 26;
  private static final short SLOVAK = 27;
  private static final short SPANISH = 10;
  private static final short SWEDISH = 29;
  private static final short THAI = 30;
  private static final short TURKISH = 31;
  private static final short URDU = 32;
  
  /**
   * Stores the code as given with no range check, so any short is accepted; an unknown code only
   * shows up when it is printed.
   */
  public AVILanguage(short sLanguage) {
    super(sLanguage);
  }

  /**
   * Picks the display name with a switch over the stored code. The returned text must match the
   * string valueOf compares against character for character, including case, spaces and the
   * underscore in Rhaeto_Roman.
   */
  protected String Language2String() {
    switch(m_sLanguage) {
      case NEUTRAL:
        return "Not Set";
      case ALBANIAN:
        return "Albanian";
      case ARABIC:
        return "Arabic";
      case BAHASA:
        return "Bahasa";
      case BULGARIAN:
        return "Bulgarian";
      case CATALAN:
        return "Catalan";
      case CHINESE:
        return "Chinese";
      case CZECH:
        return "Czech";
      case DANISH:
        return "Danish";
      case DUTCH:
        return "Dutch";
      case ENGLISH:
        return "English";
      case FINNISH:
        return "Finnish";
      case FRENCH:
        return "French";
      case GERMAN:
        return "German";
      case GREEK:
        return "Greek";
      case HEBREW:
        return "Hebrew";
      case HUNGARIAN:
        return "Hungarian";
      case ICELANDIC:
        return "Icelandic";
      case ITALIAN:
        return "Italian";
      case JAPANESE:
        return "Japanese";
      case KOREAN:
        return "Korean";
      case NORWEGIAN:
        return "Norwegian";
      case POLISH:
        return "Polish";
      case PORTUGUESE:
        return "Portuguese";
      case RHAETO_ROMAN:
        return "Rhaeto_Roman";
      case ROMANIAN:
        return "Romanian";
      case RUSSIAN:
        return "Russian";
      case SERBO_CROATIAN:
        return "Serbo Croatian";
      case SLOVAK:
        return "Slovak";
      case SPANISH:
        return "Spanish";
      case SWEDISH:
        return "Swedish";
      case THAI:
        return "Thai";
      case TURKISH:
        return "Turkish";
      case URDU:
        return "Urdu";
      // Reached for BAD and for any code without a case. valueOf maps this text to BAD, so the
      // original code is lost in a print-and-parse cycle.
      default:
        return "Language not found!";
    }
  }

  /**
   * Compares the input against each name in turn with compareTo, which returns 0 only for an
   * identical string. Matching is therefore exact and case-sensitive with no trimming, so
   * "english" or " English" fall through to the final exception. Every successful call returns a
   * fresh instance.
   */
  public static Object valueOf(String sAVILanguage) throws AttributeTypeException {
    // A null input is rejected up front; otherwise the first compareTo call would throw
    // NullPointerException instead of AttributeTypeException.
    if (sAVILanguage == null)
      throw new AttributeTypeException("Null AVILanguage value");
    else if (sAVILanguage.compareTo("Not Set") == 0)
      return new AVILanguage(NEUTRAL);
    else if (sAVILanguage.compareTo("Albanian") == 0)
      return new AVILanguage(ALBANIAN);
    else if (sAVILanguage.compareTo("Arabic") == 0)
      return new AVILanguage(ARABIC);
    else if (sAVILanguage.compareTo("Bahasa") == 0)
      return new AVILanguage(BAHASA);
    else if (sAVILanguage.compareTo("Bulgarian") == 0)
      return new AVILanguage(BULGARIAN);
    else if (sAVILanguage.compareTo("Catalan") == 0)
      return new AVILanguage(CATALAN);
    else if (sAVILanguage.compareTo("Chinese") == 0)
      return new AVILanguage(CHINESE);
    else if (sAVILanguage.compareTo("Czech") == 0)
      return new AVILanguage(CZECH);
    else if (sAVILanguage.compareTo("Danish") == 0)
      return new AVILanguage(DANISH);
    else if (sAVILanguage.compareTo("Dutch") == 0)
      return new AVILanguage(DUTCH);
    else if (sAVILanguage.compareTo("English") == 0)
      return new AVILanguage(ENGLISH);
    else if (sAVILanguage.compareTo("Finnish") == 0)
      return new AVILanguage(FINNISH);
    else if (sAVILanguage.compareTo("French") == 0)
      return new AVILanguage(FRENCH);
    else if (sAVILanguage.compareTo("German") == 0)
      return new AVILanguage(GERMAN);
    else if (sAVILanguage.compareTo("Greek") == 0)
      return new AVILanguage(GREEK);
    else if (sAVILanguage.compareTo("Hebrew") == 0)
      return new AVILanguage(HEBREW);
    else if (sAVILanguage.compareTo("Hungarian") == 0)
      return new AVILanguage(HUNGARIAN);
    else if (sAVILanguage.compareTo("Icelandic") == 0)
      return new AVILanguage(ICELANDIC);
    else if (sAVILanguage.compareTo("Italian") == 0)
      return new AVILanguage(ITALIAN);
    else if (sAVILanguage.compareTo("Japanese") == 0)
      return new AVILanguage(JAPANESE);
    else if (sAVILanguage.compareTo("Korean") == 0)
      return new AVILanguage(KOREAN);
    else if (sAVILanguage.compareTo("Norwegian") == 0)
      return new AVILanguage(NORWEGIAN);
    else if (sAVILanguage.compareTo("Polish") == 0)
      return new AVILanguage(POLISH);
    else if (sAVILanguage.compareTo("Portuguese") == 0)
      return new AVILanguage(PORTUGUESE);
    else if (sAVILanguage.compareTo("Rhaeto_Roman") == 0)
      return new AVILanguage(RHAETO_ROMAN);
    else if (sAVILanguage.compareTo("Romanian") == 0)
      return new AVILanguage(ROMANIAN);
    else if (sAVILanguage.compareTo("Russian") == 0)
      return new AVILanguage(RUSSIAN);
    else if (sAVILanguage.compareTo("Serbo Croatian") == 0)
      return new AVILanguage(SERBO_CROATIAN);
    else if (sAVILanguage.compareTo("Slovak") == 0)
      return new AVILanguage(SLOVAK);
    else if (sAVILanguage.compareTo("Spanish") == 0)
      return new AVILanguage(SPANISH);
    else if (sAVILanguage.compareTo("Swedish") == 0)
      return new AVILanguage(SWEDISH);
    else if (sAVILanguage.compareTo("Thai") == 0)
      return new AVILanguage(THAI);
    else if (sAVILanguage.compareTo("Turkish") == 0)
      return new AVILanguage(TURKISH);
    else if (sAVILanguage.compareTo("Urdu") == 0)
      return new AVILanguage(URDU);
    else if (sAVILanguage.compareTo("Language not found!") == 0)
      return new AVILanguage(BAD);
    else
      throw new AttributeTypeException("Unknown AVILanguage value");
  }
}
