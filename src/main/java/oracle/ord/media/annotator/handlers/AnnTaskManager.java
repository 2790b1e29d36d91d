package oracle.ord.media.annotator.handlers;

/**
 * AnnTaskManager.java
 * Allows an application to determine the progress
 * of a task and enables determining when the task is done
 *
 */
public class AnnTaskManager {

  /**
   * Constant indicating an unknown value
   */
  private final static int ANN_TASK_MANAGER_UNKNOWN = -1;

  // -- protected member variables
  protected int m_iTaskStart = ANN_TASK_MANAGER_UNKNOWN;
  /**
   * Stays at -1 until setTaskCurrent or incrTaskCurrent is called, so a monitor polling early sees
   * -1 rather than a position.
   */
  protected int m_iTaskCurrent = ANN_TASK_MANAGER_UNKNOWN;
  /**
   * Start and end stay at -1 until setTask runs, which is also the only place m_bInitialized
   * becomes true.
   */
  protected int m_iTaskEnd = ANN_TASK_MANAGER_UNKNOWN;
  protected String m_szMessage = "Initializing...";
  protected boolean m_bInitialized = false;
  /**
   * Starts at 1 so that one call to done() brings a single-step task to zero and isDone() turns
   * true; each addIterCounter or incrIterCounter needs a matching decrement or done().
   */
  protected int m_iIterCounter = 1;

  /**
   * The default constructor
   */
  public AnnTaskManager() {
  }

  /**
   * Increment the iteration counter to potentially indicate that there are
   * more iterations to be completed.
   * @param iIncrement the amount by which to increase the iteration counter.
   */
  public void addIterCounter(int iIncrement) {
    // Not synchronized, unlike done(), so concurrent updates from several threads can lose
    // increments.
    m_iIterCounter += iIncrement;
  }

  /**
   * Decrement the iteration counter.
   * Call this method when you know that the current iteration completed.
   */
  public void decrIterCounter() {
    // Unsynchronized read-modify-write on the same counter that done() changes under the lock.
    m_iIterCounter--;
  }

  /**
   * Call this method when completing a particular task.
   */
  public synchronized void done() {
    // done() decrements rather than zeroing, so a task whose counter was raised above 1 is not
    // finished by a single done() call.
    m_iIterCounter--;
    m_szMessage = "Done";
  }

  /**
   * Get the iteration counter.
   * The iteration counter is a current estimate of the
   * number of operations left to complete.
   * @return The number of operations left to complete.
   */
  public int getIterCounter() {
    return m_iIterCounter;
  }

  /**
   * Get the current task message.
   * @return the current task message.
   */
  public String getMessage() {
    return m_szMessage;
  }

  /**
   * Get the current task index.
   * @return the current task index.
   */
  public int getTaskCurrent() {
    return m_iTaskCurrent;
  }

  /**
   * Get the end task index.
   * @return the end task index.
   */
  public int getTaskEnd() {
    return m_iTaskEnd;
  }

  /**
   * Get the start task index.
   * @return the start task index.
   */
  public int getTaskStart() {
    return m_iTaskStart;
  }

  /**
   * Increment the iteration counter.
   */
  public void incrIterCounter() {
    m_iIterCounter++;
  }

  /**
   * Increment the current task index by the indicated number.
   * Synchronized so that the current task index is only
   * changed by one thread at a time.
   * @param iIncrement the amount to move the current task index.
   */
  public synchronized void incrTaskCurrent(int iIncrement) {
    m_iTaskCurrent += iIncrement;
  }

  /**
   * Check to see if the task is complete.
   * @return true if no iterations are left, otherwise false.
   */
  public boolean isDone() {
    // Zero or any negative count means done, so extra decrements past zero still report
    // completion.
    if (m_iIterCounter <= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check to see if the task is initialized.
   * @return true if the task is initialized otherwise false.
   */
  public boolean isInitialized() {
    return m_bInitialized;
  }

  /**
   * Set iteration counter.
   * @param iCounter the iteration counter
   */
  public void setIterCounter(int iCounter) {
    m_iIterCounter = iCounter;
  }

  /**
   * Set the current message status.
   * Synchronized so that the current message is only
   * changed by one thread at a time.
   * @param szMessage the new message.
   */
  public synchronized void setMessage(String szMessage) {
    m_szMessage = szMessage;
  }

  /**
   * Set the task.
   * Synchronized so that the task start and end indexes are
   * set together.
   * @param iTaskStart the beginning task procedure index reference number.
   * @param iTaskEnd the ending task procedure index reference number.
   */
  public synchronized void setTask(int iTaskStart, int iTaskEnd) {
    m_iTaskStart = iTaskStart;
    m_iTaskEnd = iTaskEnd;
    // Marks the task initialized even when start and end are both -1; callers can tell only that
    // setTask ran.
    m_bInitialized = true;
  }

  /**
   * Set current task index.
   * Synchronized so that the current task index is only
   * changed by one thread at a time.
   * @param iCurrent the current task procedure index reference number
   */
  public synchronized void setTaskCurrent(int iCurrent) {
    m_iTaskCurrent = iCurrent;
  }

  /**
   * Set the current task index and update the current status message.
   * Synchronized so that the current task index and message are
   * changed together.
   * @param iCurrent the current task procedure index reference number
   * @param szMessage the current status message
   */
  public synchronized void setTaskCurrent(int iCurrent, String szMessage) {
    m_iTaskCurrent = iCurrent;
    m_szMessage = szMessage;
  }
}
