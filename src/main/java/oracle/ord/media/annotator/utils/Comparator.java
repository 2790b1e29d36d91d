package oracle.ord.media.annotator.utils;

/**
 * Implemented by classes that compare two objects, e.g. in order to
 * sort them.
 */
public interface Comparator {
  /**
   * Returns negative, zero or positive as obj1 orders before, equal to or after obj2.
   */
  public int compare(Object obj1, Object obj2);
}
