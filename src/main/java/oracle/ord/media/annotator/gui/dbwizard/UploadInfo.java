package oracle.ord.media.annotator.gui.dbwizard;

/**
 * Base for classes that generate a statement from the wizard's settings.
 */
public abstract class UploadInfo
{
  private AnnotatorDBWizard m_dbWizard;

  public abstract String generateStatement();
}
