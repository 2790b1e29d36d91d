package oracle.ord.media.annotator.types;

/*****************************************************************************
 Abstract base for language attributes such as AVILanguage. Subclasses turn
 the stored language code into a readable name.
 *****************************************************************************/
public abstract class Language {
  /**
   * Holds the raw language code, which each subclass interprets in its own way.
   */
  protected short m_sLanguage;

  public Language(short sLanguage) {
    m_sLanguage = sLanguage;
  }

  protected abstract String Language2String();

  /**
   * Returns the name from the subclass mapping, which valueOf can parse back for AVILanguage.
   */
  public String toString() {
    return this.Language2String();
  }
}
