package oracle.ord.media.annotator.handlers;

/**
 * The AnnTaskMonitor class is used during time-intensive operations.
 * It allows an application to determine the progress of an operation
 * and enables determining when the operation is done.
 *
 * This functionality is useful during long-running lengthy methods like:
 * parseMedia, extractMedia, and insertMedia
 *
 * This is all part of asynchronous processing:
 * the calling application can invoke handler methods of the
 * AnnotationHandler class and then continue its own
 * execution independently of the thread that is executing the handler methods.
 */
public class AnnTaskMonitor {

  // private member variables
  AnnTaskManager m_annTaskMngr;

  /**
   * The constructor
   * @param annTaskMngr A handle to an AnnTaskManager object.
   */
  public AnnTaskMonitor(AnnTaskManager annTaskMngr) {
    // Every getter forwards to this manager, so the monitor sees updates made by the worker thread
    // without copying state.
    m_annTaskMngr = annTaskMngr;
  }

  /**
   * Get the current message.
   * This method is useful for displaying current status.
   * @return The current status message.
   */
  public String getMessage() {
    // getMessage is not synchronized in the manager, so a poll during setTaskCurrent may pair the
    // new index with the old message.
    return m_annTaskMngr.getMessage();
  }

  /**
   * Get the current task procedure reference number.
   * @return the current task procedure reference number
   */
  public int getTaskCurrent() {
    return m_annTaskMngr.getTaskCurrent();
  }

  /**
   * Get the end task procedure reference number.
   * @return the end task procedure reference number
   */
  public int getTaskEnd() {
    return m_annTaskMngr.getTaskEnd();
  }

  /**
   * Get the start task procedure reference number.
   * @return the start task procedure reference number
   */
  public int getTaskStart() {
    return m_annTaskMngr.getTaskStart();
  }

  /**
   * Check to see if operation is done.
   * @return true if operation is done, otherwise false.
   */
  public boolean isDone() {
    // The worker signals completion through done(), so this only turns true after that call or an
    // equivalent decrement.
    return m_annTaskMngr.isDone();
  }

  /**
   * Check to see if important members, i.e. the task
   * beginning and ending reference numbers, have been
   * initialized.
   * @return true if the task is initialized otherwise false.
   */
  public boolean isInitialized() {
    return m_annTaskMngr.isInitialized();
  }

}
