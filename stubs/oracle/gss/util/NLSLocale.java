/*
 * Stand-in for the vendor's globalization support class oracle.gss.util.NLSLocale: maps a
 * database session's NLS language and territory names to a java.util.Locale. Written from its
 * one caller (oracle.ord.media.img.ImgDBUtils); an unknown name leaves that part of the Locale
 * empty.
 */
package oracle.gss.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NLSLocale
{
  private static final NLSLocale instance = new NLSLocale();

  private static final Map<String, String> languages = new HashMap<String, String>();
  private static final Map<String, String> territories = new HashMap<String, String>();

  static
  {
    // Only these names are known here. The vendor's class also maps the other NLS languages, so
    // ARABIC, for one, gives an empty language here.
    String[] lang = {
      "AMERICAN", "en", "ENGLISH", "en", "GERMAN", "de", "FRENCH", "fr",
      "CANADIAN FRENCH", "fr", "ITALIAN", "it", "SPANISH", "es", "LATIN AMERICAN SPANISH", "es",
      "DUTCH", "nl", "PORTUGUESE", "pt", "BRAZILIAN PORTUGUESE", "pt", "JAPANESE", "ja",
      "KOREAN", "ko", "SIMPLIFIED CHINESE", "zh", "TRADITIONAL CHINESE", "zh", "SWEDISH", "sv",
      "DANISH", "da", "NORWEGIAN", "no", "FINNISH", "fi", "POLISH", "pl", "RUSSIAN", "ru",
      "CZECH", "cs", "HUNGARIAN", "hu", "GREEK", "el", "TURKISH", "tr" };
    String[] terr = {
      "AMERICA", "US", "UNITED KINGDOM", "GB", "GERMANY", "DE", "FRANCE", "FR", "ITALY", "IT",
      "SPAIN", "ES", "THE NETHERLANDS", "NL", "PORTUGAL", "PT", "BRAZIL", "BR", "JAPAN", "JP",
      "KOREA", "KR", "CHINA", "CN", "TAIWAN", "TW", "SWEDEN", "SE", "DENMARK", "DK",
      "NORWAY", "NO", "FINLAND", "FI", "POLAND", "PL", "RUSSIA", "RU", "CZECH REPUBLIC", "CZ",
      "HUNGARY", "HU", "GREECE", "GR", "TURKEY", "TR", "AUSTRIA", "AT", "SWITZERLAND", "CH",
      "CANADA", "CA", "AUSTRALIA", "AU", "MEXICO", "MX" };
    for (int i = 0; i < lang.length; i += 2)
      languages.put(lang[i], lang[i + 1]);
    for (int i = 0; i < terr.length; i += 2)
      territories.put(terr[i], terr[i + 1]);
  }

  public static NLSLocale getInstance()
  {
    return instance;
  }

  public Locale getJavaLocale(String nlsLanguage, String nlsTerritory)
  {
    String language = nlsLanguage == null ? null : languages.get(nlsLanguage.trim().toUpperCase());
    String country = nlsTerritory == null ? null : territories.get(nlsTerritory.trim().toUpperCase());
    return new Locale(language == null ? "" : language, country == null ? "" : country);
  }
}
