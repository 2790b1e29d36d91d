package oracle.ord.media.annotator.gui;

/**
* Interface for monitoring changes in the list of OFM files available to
* be uploaded to the annotation database.
**/
public interface AnnotatorUploadListener
{
  /**
   * Called when an OFM file is added.
   * 
   * @param ofmURL
   */
  public void notifyAdd(String ofmURL);
  /**
   * Called when an OFM file is removed.
   * 
   * @param ofmURL
   */
  public void notifyRemove(String ofmURL);
  /**
   * Called when an OFM file is selected.
   * 
   * @param ofmURL
   */
  public void notifySelect(String ofmURL);
}
