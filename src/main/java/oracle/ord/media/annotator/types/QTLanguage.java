/*
 * Maps QuickTime numeric language codes to display names and back. Each named short constant holds
 * one code. Language2String switches on the inherited m_sLanguage code to produce a name, and the
 * static valueOf does the reverse lookup, building a new QTLanguage from a name. Both methods read
 * the same constant table, so for every listed code the text Language2String returns is accepted
 * by valueOf and gives the same code back. Some languages have two constant names for one code;
 * valueOf accepts the joined name and each name alone.
 */
package oracle.ord.media.annotator.types;

/**
 * This class encapsulates the languages definied by Apple QuickTime.
 */
public class QTLanguage extends Language implements AttributeType
{
   /**
    * Codes run from 0 to 94 and again from 128 to 137, and BAD is 999; nothing between 95 and 127
    * is defined, so a code such as 100 reaches the default branch of Language2String. All
    * constants are private, so outside code creates instances only by passing raw shorts to the
    * constructor or by going through valueOf. Adding a language means adding a constant here, a
    * case in Language2String and a branch in valueOf, all with the same text.
    */
   private static final short ENGLISH = 0;
   private static final short FRENCH = 1;
   private static final short GERMAN = 2;
   private static final short ITALIAN = 3;
   private static final short DUTCH = 4;
   private static final short SWEDISH = 5;
   private static final short SPANISH = 6;
   private static final short DANISH = 7;
   private static final short PORTUGUESE = 8;
   /**
    * The constant name and the returned text differ in spelling; valueOf tests the returned text,
    * so a caller must pass "Norwegian" to get code 9.
    */
   private static final short NORWEIGIAN = 9;
   private static final short HEBREW = 10;
   private static final short JAPANESE = 11;
   private static final short ARABIC = 12;
   private static final short FINNISH = 13;
   private static final short GREEK = 14;
   private static final short ICELANDIC = 15;
   private static final short MALTESE = 16;
   private static final short TURKISH = 17;
   private static final short CROATIAN = 18;
   /**
    * Traditional Chinese is code 19 and Simplified Chinese is code 33 further down; they are
    * separate languages here, not aliases.
    */
   private static final short TRAD_CHINESE = 19;
   private static final short URDU = 20;
   private static final short HINDI = 21;
   private static final short THAI = 22;
   private static final short KOREAN = 23;
   private static final short LITHUANIAN = 24;
   private static final short POLISH = 25;
   private static final short HUNGARIAN = 26;
   private static final short ESTONIAN = 27;
   /**
    * LETTISH and the next constant both hold 28, as do the pairs at 29, 31 and 87; each such pair
    * names one language, not two entries.
    */
   private static final short LETTISH = 28;
   /**
    * Only LATVIAN appears as a case label for 28, because Java rejects two case labels with the
    * same constant value in one switch; each shared code can be listed only once there.
    */
   private static final short LATVIAN = 28;
   private static final short SAAMISK = 29;
   private static final short LAPPISH = 29;
   private static final short FAEROESE = 30;
   private static final short FARSI = 31;
   private static final short PERSIAN = 31;
   private static final short RUSSIAN = 32;
   private static final short SIMP_CHINESE = 33;
   private static final short FLEMISH = 34;
   private static final short IRISH = 35;
   private static final short ALBANIAN = 36;
   private static final short ROMANIAN = 37;
   private static final short CZECH = 38;
   private static final short SLOVAK = 39;
   private static final short SLOVENIAN = 40;
   private static final short YIDDISH = 41;
   private static final short SERBIAN = 42;
   private static final short MACEDONIAN = 43;
   private static final short BULGARIAN = 44;
   private static final short UKRAINIAN = 45;
   private static final short BYELORUSSIAN = 46;
   private static final short UZBEK = 47;
   private static final short KAZAKH = 48;
   private static final short AZERBAIJANI = 49;
   /**
    * Code 50 is separate from AZERBAIJANI (49), and its text "AzerbaijaniAr" is returned and
    * parsed as one word with no space; MONGOLIANCYR (58) and the two MALAY constants (83, 84)
    * follow the same pattern.
    */
   private static final short AZERBAIJANIAR = 50;
   private static final short ARMENIAN = 51;
   private static final short GEORGIAN = 52;
   private static final short MOLDAVIAN = 53;
   private static final short KIRGHIZ = 54;
   private static final short TAJIKI = 55;
   private static final short TURKMEN = 56;
   private static final short MONGOLIAN = 57;
   private static final short MONGOLIANCYR = 58;
   private static final short PASHTO = 59;
   private static final short KURDISH = 60;
   private static final short KASHMIRI = 61;
   private static final short SINDHI = 62;
   private static final short TIBETAN = 63;
   private static final short NEPALI = 64;
   private static final short SANSKRIT = 65;
   private static final short MARATHI = 66;
   private static final short BENGALI = 67;
   private static final short ASSAMESE = 68;
   private static final short GUJRATI = 69;
   private static final short PUNJABI = 70;
   private static final short ORIYA = 71;
   private static final short MALAYALAM = 72;
   private static final short KANNADA = 73;
   private static final short TAMIL = 74;
   private static final short TELUGU = 75;
   private static final short SINHALESE = 76;
   private static final short BURMESE = 77;
   private static final short KHMER = 78;
   private static final short LAO = 79;
   private static final short VIETNAMESE = 80;
   private static final short INDONESIAN = 81;
   private static final short TAGALOG = 82;
   private static final short MALAYROMAN = 83;
   private static final short MALAYARABIC = 84;
   private static final short AMHARIC = 85;
   private static final short TIGRINYA = 86;
   /**
    * valueOf returns GALLA while Language2String tests OROMO; both are 87, so the choice between
    * the two names has no effect on behaviour.
    */
   private static final short GALLA = 87;
   private static final short OROMO = 87;
   private static final short SOMALI = 88;
   private static final short SWAHILI = 89;
   private static final short RUANDA = 90;
   private static final short RUNDI = 91;
   private static final short CHEWA = 92;
   private static final short MALAGASY = 93;
   private static final short ESPERANTO = 94;
   /**
    * 128 and the codes that follow up to 137, and 999 for BAD, all fit in a short, whose range is
    * -32768 to 32767, so each compile-time constant is stored without loss.
    */
   private static final short WELSH = (short)128;
   private static final short BASQUE = 129;
   private static final short CATALAN = 130;
   private static final short LATIN = 131;
   private static final short QUECHUA = 132;
   private static final short GUARANI = 133;
   private static final short AYMARA = 134;
   private static final short TATAR = 135;
   private static final short UIGHUR = 136;
   private static final short DZONGKHA = 137;
   private static final short JAVANESEROM = 138;
   /**
    * BAD has no case label of its own, so Language2String returns the default text for it; valueOf
    * produces BAD only from that default text, which lets the default output be parsed back.
    */
   private static final short BAD = 999;

   /**
    * Accepts any short, not only the listed codes; an unlisted code is first noticed when
    * Language2String reaches its default branch.
    */
   public QTLanguage(short sLanguage)
   {
      // Hands the code to the Language superclass; Language2String later switches on the inherited
      // m_sLanguage field.
      super(sLanguage);
   }


   // returns a string representation of the language
   protected String Language2String()
   {
      // Exactly one case is selected, and each case returns at once, so no break is needed and no
      // case falls through. For example, code 9 matches NORWEIGIAN and returns "Norwegian", and
      // code 128 matches WELSH and returns "Welsh". Each call builds a fresh String object, so
      // callers must compare results with equals; == against a literal is false.
      switch(m_sLanguage)
      {
         // Case labels must be compile-time constants, which the private static final shorts are;
         // making any of them non-final would stop this switch from compiling.
         case ENGLISH:
            return new String("English");

         case FRENCH:
            return new String("French");

         case GERMAN:
            return new String("German");

         case ITALIAN:
            return new String("Italian");

         case DUTCH:
            return new String("Dutch");

         case SWEDISH:
            return new String("Swedish");

         case SPANISH:
            return new String("Spanish");

         case DANISH:
            return new String("Danish");

         case PORTUGUESE:
            return new String("Portuguese");

         case NORWEIGIAN:
            return new String("Norwegian");

         case HEBREW:
            return new String("Hebrew");

         case JAPANESE:
            return new String("Japanese");

         case ARABIC:
            return new String("Arabic");

         case FINNISH:
            return new String("Finnish");

         case GREEK:
            return new String("Greek");

         case ICELANDIC:
            return new String("Icelandic");

         case MALTESE:
            return new String("Maltese");

         case TURKISH:
            return new String("Turkish");

         // The text returned here is "Croation", and valueOf matches exactly that text. Changing
         // the spelling in one method without the other would make this language fail to parse
         // back; the same coupling holds for "Servian" and "Malaylam" below.
         case CROATIAN:
            return new String("Croation");

         case TRAD_CHINESE:
            return new String("Traditional Chinese");

         case URDU:
            return new String("Urdu");

         case HINDI:
            return new String("Hindi");

         case THAI:
            return new String("Thai");

         case KOREAN:
            return new String("Korean");

         case LITHUANIAN:
            return new String("Lithuanian");

         case POLISH:
            return new String("Polish");

         case HUNGARIAN:
            return new String("Hungarian");

         case ESTONIAN:
            return new String("Estonian");

         // Code 28 returns the joined text "Lettish/Latvian"; valueOf accepts that text and also
         // "Latvian" or "Lettish" alone, all giving 28.
         case LATVIAN:
            return new String("Lettish/Latvian");

         // Code 29 returns "Saamisk/Lappish"; valueOf maps the joined text, "Lappish" and
         // "Saamisk" to 29.
         case LAPPISH:
            return new String("Saamisk/Lappish");

         case FAEROESE:
            return new String("Faeroese");

         // Code 31 returns "Farsi/Persian"; valueOf maps the joined text, "Persian" and "Farsi" to
         // 31 through the PERSIAN constant.
         case FARSI:
            return new String("Farsi/Persian");

         case RUSSIAN:
            return new String("Russian");

         case SIMP_CHINESE:
            return new String("Simplified Chinese");

         case FLEMISH:
            return new String("Flemish");

         case IRISH:
            return new String("Irish");

         case ALBANIAN:
            return new String("Albanian");

         case ROMANIAN:
            return new String("Romanian");

         case CZECH:
            return new String("Czech");

         case SLOVAK:
            return new String("Slovak");

         case SLOVENIAN:
            return new String("Slovenian");

         case YIDDISH:
            return new String("Yiddish");

         case SERBIAN:
            return new String("Servian");

         case MACEDONIAN:
            return new String("Macedonian");

         case BULGARIAN:
            return new String("Bulgarian");

         case UKRAINIAN:
            return new String("Ukrainian");

         case BYELORUSSIAN:
            return new String("Byelorussian");

         case UZBEK:
            return new String("Uzbek");

         case KAZAKH:
            return new String("Kazakh");

         case AZERBAIJANI:
            return new String("Azerbaijani");

         case AZERBAIJANIAR:
            return new String("AzerbaijaniAr");

         case ARMENIAN:
            return new String("Armenian");

         case GEORGIAN:
            return new String("Georgian");

         case MOLDAVIAN:
            return new String("Moldavian");

         case KIRGHIZ:
            return new String("Kirghiz");

         case TAJIKI:
            return new String("Tajiki");

         case TURKMEN:
            return new String("Turkmen");

         case MONGOLIAN:
            return new String("Mongolian");

         case MONGOLIANCYR:
            return new String("MongolianCyr");

         case PASHTO:
            return new String("Pashto");

         case KURDISH:
            return new String("Kurdish");

         case KASHMIRI:
            return new String("Kashmiri");

         case SINDHI:
            return new String("Sindhi");

         case TIBETAN:
            return new String("Tibetan");

         case NEPALI:
            return new String("Nepali");

         case SANSKRIT:
            return new String("Sanskrit");

         case MARATHI:
            return new String("Marathi");

         case BENGALI:
            return new String("Bengali");

         case ASSAMESE:
            return new String("Assamese");

         case GUJRATI:
            return new String("Gujrati");

         case PUNJABI:
            return new String("Punjabi");

         case ORIYA:
            return new String("Oriya");

         case MALAYALAM:
            return new String("Malaylam");

         case KANNADA:
            return new String("Kannada");

         case TAMIL:
            return new String("Tamil");

         case TELUGU:
            return new String("Telugu");

         case SINHALESE:
            return new String("Sinhalese");

         case BURMESE:
            return new String("Burmese");

         case KHMER:
            return new String("Khmer");

         case LAO:
            return new String("Lao");

         case VIETNAMESE:
            return new String("Vietnamese");

         case INDONESIAN:
            return new String("Indonesian");

         case TAGALOG:
            return new String("Tagalog");

         case MALAYROMAN:
            return new String("MalayRoman");

         case MALAYARABIC:
            return new String("MalayArabic");

         case AMHARIC:
            return new String("Amharic");

         case TIGRINYA:
            return new String("Tigrinya");

         // Code 87 returns "Galla/Oromo", which valueOf accepts together with "Oromo" and "Galla"
         // alone.
         case OROMO:
            return new String("Galla/Oromo");

         case SOMALI:
            return new String("Somali");

         case SWAHILI:
            return new String("Swahili");

         case RUANDA:
            return new String("Ruanda");

         case RUNDI:
            return new String("Rundi");

         case CHEWA:
            return new String("Chewa");

         case MALAGASY:
            return new String("Malagasy");

         case ESPERANTO:
            return new String("Esperanto");

         // The codes jump here from ESPERANTO at 94 to WELSH at 128; the cases from WELSH through
         // JAVANESEROM cover 128 to 137.
         case WELSH:
            return new String("Welsh");

         case BASQUE:
            return new String("Basque");

         case CATALAN:
            return new String("Catalan");

         case LATIN:
            return new String("Latin");

         case QUECHUA:
            return new String("Quechua");

         case GUARANI:
            return new String("Guarani");

         case AYMARA:
            return new String("Aymara");

         case TATAR:
            return new String("Tatar");

         case UIGHUR:
            return new String("Uighur");

         case DZONGKHA:
            return new String("Dzongkha");

         // valueOf requires this exact capitalisation, so "JavaneseRom" or "javaneserom" would be
         // rejected there.
         case JAVANESEROM:
            return new String("Javaneserom");

         // Any code without a case lands here, such as 95, 100 or BAD itself. valueOf turns this
         // text into BAD, so an unknown code like 100 turned into text and parsed back becomes
         // 999, not 100.
         default:
            return new String("Language not found!");
      }
   }

   /**
    * Returns Object rather than QTLanguage and throws AttributeTypeException for any name it does
    * not match. Matching is exact and case sensitive: compareTo returns 0 only for identical
    * character sequences, so "english" or " English" with a leading space both reach the
    * exception. A null value throws NullPointerException at the first compareTo call instead.
    */
   public static Object valueOf(String value) throws AttributeTypeException
   {
      // Tests run top to bottom and the first match returns a new instance; since every tested
      // string is distinct, the order never changes which code results. For the shared codes, the
      // joined name and both single names map to one constant, so "Farsi", "Persian" and
      // "Farsi/Persian" each give 31. The last test accepts the default text from Language2String
      // and yields BAD (999). A name near the end, or an unknown one, is compared against every
      // branch before returning or throwing.
      if (value.compareTo("English") == 0)
         return new QTLanguage(ENGLISH);
      else if (value.compareTo("French") == 0)
         return new QTLanguage(FRENCH);
      else if (value.compareTo("German") == 0)
         return new QTLanguage(GERMAN);
      else if (value.compareTo("Italian") == 0)
         return new QTLanguage(ITALIAN);
      else if (value.compareTo("Dutch") == 0)
         return new QTLanguage(DUTCH);
      else if (value.compareTo("Swedish") == 0)
         return new QTLanguage(SWEDISH);
      else if (value.compareTo("Spanish") == 0)
         return new QTLanguage(SPANISH);
      else if (value.compareTo("Danish") == 0)
         return new QTLanguage(DANISH);
      else if (value.compareTo("Portuguese") == 0)
         return new QTLanguage(PORTUGUESE);
      else if (value.compareTo("Norwegian") == 0)
         return new QTLanguage(NORWEIGIAN);
      else if (value.compareTo("Hebrew") == 0)
         return new QTLanguage(HEBREW);
      else if (value.compareTo("Japanese") == 0)
         return new QTLanguage(JAPANESE);
      else if (value.compareTo("Arabic") == 0)
         return new QTLanguage(ARABIC);
      else if (value.compareTo("Finnish") == 0)
         return new QTLanguage(FINNISH);
      else if (value.compareTo("Greek") == 0)
         return new QTLanguage(GREEK);
      else if (value.compareTo("Icelandic") == 0)
         return new QTLanguage(ICELANDIC);
      else if (value.compareTo("Maltese") == 0)
         return new QTLanguage(MALTESE);
      else if (value.compareTo("Turkish") == 0)
         return new QTLanguage(TURKISH);
      else if (value.compareTo("Croation") == 0)
         return new QTLanguage(CROATIAN);
      else if (value.compareTo("Traditional Chinese") == 0)
         return new QTLanguage(TRAD_CHINESE);
      else if (value.compareTo("Urdu") == 0)
         return new QTLanguage(URDU);
      else if (value.compareTo("Hindi") == 0)
         return new QTLanguage(HINDI);
      else if (value.compareTo("Thai") == 0)
         return new QTLanguage(THAI);
      else if (value.compareTo("Korean") == 0)
         return new QTLanguage(KOREAN);
      else if (value.compareTo("Lithuanian") == 0)
         return new QTLanguage(LITHUANIAN);
      else if (value.compareTo("Polish") == 0)
         return new QTLanguage(POLISH);
      else if (value.compareTo("Hungarian") == 0)
         return new QTLanguage(HUNGARIAN);
      else if (value.compareTo("Estonian") == 0)
         return new QTLanguage(ESTONIAN);
      else if (value.compareTo("Lettish/Latvian") == 0)
         return new QTLanguage(LATVIAN);
      else if (value.compareTo("Latvian") == 0)
         return new QTLanguage(LATVIAN);
      else if (value.compareTo("Lettish") == 0)
         return new QTLanguage(LATVIAN);
      else if (value.compareTo("Saamisk/Lappish") == 0)
         return new QTLanguage(LAPPISH);
      else if (value.compareTo("Lappish") == 0)
         return new QTLanguage(LAPPISH);
      else if (value.compareTo("Saamisk") == 0)
         return new QTLanguage(LAPPISH);
      else if (value.compareTo("Faeroese") == 0)
         return new QTLanguage(FAEROESE);
      else if (value.compareTo("Farsi/Persian") == 0)
         return new QTLanguage(PERSIAN);
      else if (value.compareTo("Persian") == 0)
         return new QTLanguage(PERSIAN);
      else if (value.compareTo("Farsi") == 0)
         return new QTLanguage(PERSIAN);
      else if (value.compareTo("Russian") == 0)
         return new QTLanguage(RUSSIAN);
      else if (value.compareTo("Simplified Chinese") == 0)
         return new QTLanguage(SIMP_CHINESE);
      else if (value.compareTo("Flemish") == 0)
         return new QTLanguage(FLEMISH);
      else if (value.compareTo("Irish") == 0)
         return new QTLanguage(IRISH);
      else if (value.compareTo("Albanian") == 0)
         return new QTLanguage(ALBANIAN);
      else if (value.compareTo("Romanian") == 0)
         return new QTLanguage(ROMANIAN);
      else if (value.compareTo("Czech") == 0)
         return new QTLanguage(CZECH);
      else if (value.compareTo("Slovak") == 0)
         return new QTLanguage(SLOVAK);
      else if (value.compareTo("Slovenian") == 0)
         return new QTLanguage(SLOVENIAN);
      else if (value.compareTo("Yiddish") == 0)
         return new QTLanguage(YIDDISH);
      else if (value.compareTo("Servian") == 0)
         return new QTLanguage(SERBIAN);
      else if (value.compareTo("Macedonian") == 0)
         return new QTLanguage(MACEDONIAN);
      else if (value.compareTo("Bulgarian") == 0)
         return new QTLanguage(BULGARIAN);
      else if (value.compareTo("Ukrainian") == 0)
         return new QTLanguage(UKRAINIAN);
      else if (value.compareTo("Byelorussian") == 0)
         return new QTLanguage(BYELORUSSIAN);
      else if (value.compareTo("Uzbek") == 0)
         return new QTLanguage(UZBEK);
      else if (value.compareTo("Kazakh") == 0)
         return new QTLanguage(KAZAKH);
      else if (value.compareTo("Azerbaijani") == 0)
         return new QTLanguage(AZERBAIJANI);
      else if (value.compareTo("AzerbaijaniAr") == 0)
         return new QTLanguage(AZERBAIJANIAR);
      else if (value.compareTo("Armenian") == 0)
         return new QTLanguage(ARMENIAN);
      else if (value.compareTo("Georgian") == 0)
         return new QTLanguage(GEORGIAN);
      else if (value.compareTo("Moldavian") == 0)
         return new QTLanguage(MOLDAVIAN);
      else if (value.compareTo("Kirghiz") == 0)
         return new QTLanguage(KIRGHIZ);
      else if (value.compareTo("Tajiki") == 0)
         return new QTLanguage(TAJIKI);
      else if (value.compareTo("Turkmen") == 0)
         return new QTLanguage(TURKMEN);
      else if (value.compareTo("Mongolian") == 0)
         return new QTLanguage(MONGOLIAN);
      else if (value.compareTo("MongolianCyr") == 0)
         return new QTLanguage(MONGOLIANCYR);
      else if (value.compareTo("Pashto") == 0)
         return new QTLanguage(PASHTO);
      else if (value.compareTo("Kurdish") == 0)
         return new QTLanguage(KURDISH);
      else if (value.compareTo("Kashmiri") == 0)
         return new QTLanguage(KASHMIRI);
      else if (value.compareTo("Sindhi") == 0)
         return new QTLanguage(SINDHI);
      else if (value.compareTo("Tibetan") == 0)
         return new QTLanguage(TIBETAN);
      else if (value.compareTo("Nepali") == 0)
         return new QTLanguage(NEPALI);
      else if (value.compareTo("Sanskrit") == 0)
         return new QTLanguage(SANSKRIT);
      else if (value.compareTo("Marathi") == 0)
         return new QTLanguage(MARATHI);
      else if (value.compareTo("Bengali") == 0)
         return new QTLanguage(BENGALI);
      else if (value.compareTo("Assamese") == 0)
         return new QTLanguage(ASSAMESE);
      else if (value.compareTo("Gujrati") == 0)
         return new QTLanguage(GUJRATI);
      else if (value.compareTo("Punjabi") == 0)
         return new QTLanguage(PUNJABI);
      else if (value.compareTo("Oriya") == 0)
         return new QTLanguage(ORIYA);
      else if (value.compareTo("Malaylam") == 0)
         return new QTLanguage(MALAYALAM);
      else if (value.compareTo("Kannada") == 0)
         return new QTLanguage(KANNADA);
      else if (value.compareTo("Tamil") == 0)
         return new QTLanguage(TAMIL);
      else if (value.compareTo("Telugu") == 0)
         return new QTLanguage(TELUGU);
      else if (value.compareTo("Sinhalese") == 0)
         return new QTLanguage(SINHALESE);
      else if (value.compareTo("Burmese") == 0)
         return new QTLanguage(BURMESE);
      else if (value.compareTo("Khmer") == 0)
         return new QTLanguage(KHMER);
      else if (value.compareTo("Lao") == 0)
         return new QTLanguage(LAO);
      else if (value.compareTo("Vietnamese") == 0)
         return new QTLanguage(VIETNAMESE);
      else if (value.compareTo("Indonesian") == 0)
         return new QTLanguage(INDONESIAN);
      else if (value.compareTo("Tagalog") == 0)
         return new QTLanguage(TAGALOG);
      else if (value.compareTo("MalayRoman") == 0)
         return new QTLanguage(MALAYROMAN);
      else if (value.compareTo("MalayArabic") == 0)
         return new QTLanguage(MALAYARABIC);
      else if (value.compareTo("Amharic") == 0)
         return new QTLanguage(AMHARIC);
      else if (value.compareTo("Tigrinya") == 0)
         return new QTLanguage(TIGRINYA);
      else if (value.compareTo("Galla/Oromo") == 0)
         return new QTLanguage(GALLA);
      else if (value.compareTo("Oromo") == 0)
         return new QTLanguage(GALLA);
      else if (value.compareTo("Galla") == 0)
         return new QTLanguage(GALLA);
      else if (value.compareTo("Somali") == 0)
         return new QTLanguage(SOMALI);
      else if (value.compareTo("Swahili") == 0)
         return new QTLanguage(SWAHILI);
      else if (value.compareTo("Ruanda") == 0)
         return new QTLanguage(RUANDA);
      else if (value.compareTo("Rundi") == 0)
         return new QTLanguage(RUNDI);
      else if (value.compareTo("Chewa") == 0)
         return new QTLanguage(CHEWA);
      else if (value.compareTo("Malagasy") == 0)
         return new QTLanguage(MALAGASY);
      else if (value.compareTo("Esperanto") == 0)
         return new QTLanguage(ESPERANTO);
      else if (value.compareTo("Welsh") == 0)
         return new QTLanguage(WELSH);
      else if (value.compareTo("Basque") == 0)
         return new QTLanguage(BASQUE);
      else if (value.compareTo("Catalan") == 0)
         return new QTLanguage(CATALAN);
      else if (value.compareTo("Latin") == 0)
         return new QTLanguage(LATIN);
      else if (value.compareTo("Quechua") == 0)
         return new QTLanguage(QUECHUA);
      else if (value.compareTo("Guarani") == 0)
         return new QTLanguage(GUARANI);
      else if (value.compareTo("Aymara") == 0)
         return new QTLanguage(AYMARA);
      else if (value.compareTo("Tatar") == 0)
         return new QTLanguage(TATAR);
      else if (value.compareTo("Uighur") == 0)
         return new QTLanguage(UIGHUR);
      else if (value.compareTo("Dzongkha") == 0)
         return new QTLanguage(DZONGKHA);
      else if (value.compareTo("Javaneserom") == 0)
         return new QTLanguage(JAVANESEROM);
      else if (value.compareTo("Language not found!") == 0)
         return new QTLanguage(BAD);
      else
         throw new AttributeTypeException("Unknown AVILanguage value");
   }
}
