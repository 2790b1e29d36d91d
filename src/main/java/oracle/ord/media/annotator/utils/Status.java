package oracle.ord.media.annotator.utils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.ord.media.annotator.listeners.OutputListener;

/**
 * Status reporting object for Multimedia Annotator Bean.
 * This class supports shared configuration of status reporting tools.
 * It allows you to separate inquiry of application status from
 * specific implementation of output mechanism.
 * Status calls are sensitive to the global m_omCurrent output mode.
 * That is, output of specific verbosity levels can be easily toggled
 * on or off.
 *
 * Implementation issues:
 *
 * Current implementation privatizes constructors and allows access to
 * the single, globally persistent Status object via static methods.
 */

public class Status
{
  //
  // Fields
  //

  // Nonstatic
  private short           m_omCurrent = 0;
  /**
   * Which of the three transport fields is used is decided by this mode, not by which fields are
   * non-null.
   */
  private short           m_tmCurrent;
  private PrintWriter     m_pw;
  private PrintStream     m_pstr;

  private OutputListener  m_outListener;

  // Static
  private static Status   ms_stat = null;

  // Legacy support: prefer the terser names as the others only coalesce
  // to them
  /** Default mode for reportall calls; same as <code>OUTPUT_MODE_STATUS</code> */
  public final static short MODE_STATUS                       = 0;
  /** Default mode for reportall calls; same as <code>OUTPUT_MODE_TERSE</code> */
  public final static short MODE_TERSE                        = 0;
  /** Reportall calls will output the most detail on Annotator status;
   * same as <code>OUTPUT_MODE_VERBOSE</code> */
  public final static short MODE_VERBOSE                      = 1;
  /** Class method enter/exit status is enabled;
   * same as <code>OUTPUT_MODE_TRACE</code> */
  public final static short MODE_TRACE                        = 2;

  /** Default mode for reportall calls.  Buffers at this mode
    * and higher are sent to the designated transport. */
  public final static short OUTPUT_MODE_STATUS                = 0;
  /** Legacy naming, please use <code>OUTPUT_MODE_STATUS</code> */
  public final static short OUTPUT_MODE_TERSE                 = 0;
  /** Reportall calls will output the most detail on Annotator status. 
    * Buffers at this mode and higher are sent to the designated transport. */
  public final static short OUTPUT_MODE_VERBOSE               = 1;
  /** Trace messages are enabled. Buffers at this mode and higher are
    * sent to the designated transport. */
  public final static short OUTPUT_MODE_TRACE                 = 2;

  /** Report Level for warning errors */
  public final static short ERR_LEVEL_WARNING                 = 0;
  /** Report Level for recoverable errors */
  public final static short ERR_LEVEL_ERROR                   = 1;
  /** Report Level for unrecoverable errors */
  public final static short ERR_LEVEL_FATALERROR              = 2;

  /** Output is sent to a <code>PrintStream</code> */
  public final static short TRANSPORT_MODE_STREAM             = 0;
  /** Output is sent to a <code>PrintWriter</code> */
  public final static short TRANSPORT_MODE_WRITER             = 1;
  /** Output is sent to an <code>OutputListener</code> */
  public final static short TRANSPORT_MODE_LISTENER           = 2;

  //
  // Class initializer
  //

  private static final String ms_szNewLine =
    System.getProperty("line.separator");

  //
  // Constructors
  //

  /** Construct with default verbosity = OUTPUT_MODE_STATUS.
    * Default transport sends buffered messages to <code>System.err</code>. */
  private Status()
  {
    // m_pw is not reset here and stays at its default null.
    m_outListener = null;
    // Default output mode is to System.err
    SetTransportMode(System.err);
  }

  private Status(PrintStream pstr)
  {
    m_outListener = null;
    m_pw = null;
    SetTransportMode(pstr);
  }

  private Status(PrintWriter pw)
  {
    m_outListener = null;
    m_pstr = null;
    SetTransportMode(pw);
  }

  /** Direct output to an <code>OutputListener</code> */
  private Status(OutputListener listener)
  {
    m_pstr = null;
    m_pw = null;
    SetTransportMode(listener);
  }

  //
  // Public Methods
  //

  /**
   * Obtain current output mode. 
   * Default is OUTPUT_MODE_STATUS. 
   * @return      OUTPUT_MODE_{STATUS,VERBOSE,TRACE}
   */
  public short GetOutputMode()
  {
    return m_omCurrent;
  }

  /**
   * Report <code>message</code> with <code>level</code>.
   * <code>message</code> is sent to the designated transport unless the
   * output mode (OUTPUT_MODE_{STATUS,VERBOSE,TRACE}) blocks the 
   * <code>level</code>
   *
   * @param   level  0: <code>OUTPUT_MODE_STATUS</code>, 
   *                 1: <code>OUTPUT_MODE_VERBOSE</code>,
   *                 2: <code>OUTPUT_MODE_TRACE</code>
   *
   * @param   message Message string to display via designated transport
   */
  public void Report(short level, String  message)
  {
    // Higher levels are more verbose: a message passes only when its level is at or below the
    // current mode. Trace messages (2) appear only in trace mode.
    if (level > m_omCurrent)
      return;

    if (m_tmCurrent == TRANSPORT_MODE_STREAM)
    {
      // Stream transport is not flushed here, unlike the writer branch.
      m_pstr.println(message);
    }
    else if (m_tmCurrent == TRANSPORT_MODE_WRITER)
    {
      m_pw.println(message);
      m_pw.flush();
    }
    else if (m_tmCurrent == TRANSPORT_MODE_LISTENER)
    {
      // append line separator as PrintWriter does println
      m_outListener.ConsoleOutput(message + ms_szNewLine);
    }
  }

  /**
   * Format and report an error to the designated transport. 
   * If <code>level</code> = ERR_LEVEL_FATALERROR then a
   * <code>System.exit(1)</code> is issued after reporting the error.
   *
   * @param       level       0: warning
   *                          1: error
   *                          2: fatal error
   * @param       caller      The calling object
   * @param       methodname  The method name where the error occurred
   * @param       line        Line number of error
   * @param       message     Message to report
   */
  public void ReportError(short   level,
                          Object  caller,
                          String  methodname,
                          int     line,
                          String  message)
  {
    int exitflag = 0;

    String prefix;
    switch (level)
    {
      case ERR_LEVEL_WARNING:
        prefix = new String("Warning:\t");
        break;
      case ERR_LEVEL_ERROR:
        prefix = new String("Error:\t");
        break;
      case ERR_LEVEL_FATALERROR:
        prefix = new String("Fatal Error:\t");
        exitflag = 1;
        break;
      default:
        prefix = new String("Unknown error level:\t");
        break;
    }

    String unknown = new String("Unknown");
    String callername = unknown;
    if (caller != null)
      callername = (caller.getClass()).getName();
    if (methodname == null)
      methodname = unknown;
    if (message == null)
      message = new String("");

    // The message goes out at status level, so it is shown in every output mode,
    // and a fatal error then exits.
    Report(OUTPUT_MODE_STATUS,
           prefix + "Class (" + callername + ") in Method ("
           + methodname + ") @ Line (" + line + "): " + message);

    if (exitflag != 0)
      System.exit(1);
  }

  /**
   * Handle an error occurrence as specified by <code>level</code>.
   * Format <code>e</code> for delivery to the output device as determined by
   * <code>m_tmCurrent</code> (stream, writer or listener).
   * if <code>level</code> = <code>ERR_LEVEL_FATALERROR</code>
   * then a <code>System.exit(1)</code> is issued after the error is reported.
   *
   * @param   level   0: warning, 
   *                  1: error, 
   *                  2: fatal error
   * @param   e       The occurred exception
   */
  public void ReportError(short level, Throwable e)
  {
    int exitflag = 0;

    // If the transport mode matches none of the three constants, the error is neither reported nor
    // exits.
    if (m_tmCurrent == TRANSPORT_MODE_STREAM)
    {
      ReportErrorStream(level, e);
    }
    else if (m_tmCurrent == TRANSPORT_MODE_WRITER)
    {
      ReportErrorWriter(level, e);
    }
    else if (m_tmCurrent == TRANSPORT_MODE_LISTENER)
    {
      ReportErrorListener(level, e);
    }
  }

  private void ReportErrorListener(short level, Throwable e)
  {
    // Falls back to the stream, then to System.err, and returns without exiting even for a fatal
    // level.
    if (m_outListener == null)
    {
      if (m_pstr != null)
      {
        m_pstr.println("Error: Tried to write to listener when it's null");
      }
      else
        System.err.println("Error: No means of transport!");

      return;
    }

    // Temp storage for prepared error string
    StringWriter sw = new StringWriter();

    // Report level and message
    boolean doQuit = buildOutputString(level, e, sw);

    // Preparation done, perform output
    m_outListener.ConsoleOutput(sw.toString());

    if (doQuit)
      System.exit(1);
  }

  private void ReportErrorStream(short level, Throwable e)
  {
    if (m_pstr == null)
    {
      if (m_outListener != null)
      {
        m_outListener.ConsoleOutput("Error: Tried to write to stream when it's null" + ms_szNewLine);
      }
      else
        System.err.println("Error: No means of transport!");

      return;
    }

    // Temp storage for prepared error string
    StringWriter sw = new StringWriter();

    // Report level and message
    boolean doQuit = buildOutputString(level, e, sw);

    // Preparation done, perform output
    m_pstr.print(sw.toString());
    m_pstr.flush();

    if (doQuit)
      System.exit(1);
  }

  private void ReportErrorWriter(short level, Throwable e)
  {
    if (m_pw == null)
    {
      if (m_outListener != null)
      {
        m_outListener.ConsoleOutput("Error: Tried to write to stream when it's null" + ms_szNewLine);
      }
      else
        System.err.println("Error: No means of transport!");

      return;
    }

    // Temp storage for prepared error string
    StringWriter sw = new StringWriter();

    // Report level and message
    boolean doQuit = buildOutputString(level, e, sw);

    // Preparation done, perform output
    m_pw.print(sw.toString());
    m_pw.flush();

    if (doQuit)
      System.exit(1);
  }

  /**
   * Set the current output mode 
   * (OUTPUT_MODE_{STATUS, VERBOSE, TRACE}).
   * @param   newmode New output mode
   */
  public void SetOutputMode(short newmode)
  {
    m_omCurrent = newmode;
  }

  /**
   * Set the transport mechanism with a PrintStream 
   */
  public void SetTransportMode(PrintStream pstr)
  {
    m_pstr = pstr;
    m_tmCurrent = TRANSPORT_MODE_STREAM;
  }

  /**
   * Set the transport mechanism with a PrintWriter. 
   */
  public void SetTransportMode(PrintWriter pw)
  {
    // The writer must be non-null; a marker line is written to it before it is installed.
    pw.println("Got in SetTransportMode");
    pw.flush();
    m_pw = pw;
    m_tmCurrent = TRANSPORT_MODE_WRITER;
  }

  /**
   * Set the transport mechanism with an OutputListener. 
   */
  public void SetTransportMode(OutputListener outlistener)
  {
    // The listener is not checked; a null listener is caught only later by ReportErrorListener,
    // and Report would throw.
    m_outListener = outlistener;

    m_tmCurrent = TRANSPORT_MODE_LISTENER;
  }

  /**
   * Report <code>message</code> with <code>level</code>.
   * method exit/enter message string 
   */
  public static void Trace(String message)
  {
    // The static helpers require initStatus to have run first, or ms_stat is null.
    ms_stat.Report(OUTPUT_MODE_TRACE, message);
  }

  /**
   * Report entrance and <code>message</code> with the desired status
   * to Trace
   *
   * method entrance message string 
   */
  public static void Trace(String class_name_method_name, String message)
  {
    ms_stat.Report(OUTPUT_MODE_TRACE,
                   "Entered " + class_name_method_name + ": "
                              + "Msg = \"" + message + "\"");
  }

  public static void Verbose(String message)
  {
    ms_stat.Report(OUTPUT_MODE_VERBOSE, message);
  }

  private boolean buildOutputString(short level, Throwable e,
                                                 StringWriter sw)
  {
    // Stack traces appear for warnings and errors only in trace mode. Fatal and unknown levels
    // always include them, and only fatal sets the exit flag.
    boolean doQuit = false;
    boolean doTrace = true;
    boolean doEOL   = false;

    switch (level)
    {
      case ERR_LEVEL_WARNING:
        sw.write("Warning:\t");
        if (m_omCurrent != OUTPUT_MODE_TRACE)
          doTrace = false;
        break;
      case ERR_LEVEL_ERROR:
        sw.write("Error:\t");
        doEOL   = true;
        if (m_omCurrent != OUTPUT_MODE_TRACE)
          doTrace = false;
        break;
      case ERR_LEVEL_FATALERROR:
        sw.write("Fatal Error:\t");
        doQuit = true;
        break;
      default:
        sw.write("Unknown error level:\t");
        break;
    }

    // Report exception
    if (e != null)
    {
      sw.write(e.getMessage() + ms_szNewLine);
      // And trace if present
      if (doTrace)
      {
        // Trace implies verbose
        PrintWriter tempwriter = new PrintWriter(sw);
        e.printStackTrace(tempwriter);
      }

      if (doEOL)
        // Report for users
        sw.write(ms_szNewLine);
    }

    return doQuit;
  }

  //
  // Static Methods
  //

  static public Status getStatus()
  {
    return ms_stat;
  }

  static public void initStatus(OutputListener listener)
  {
    ms_stat = new Status(listener);
  }

}
