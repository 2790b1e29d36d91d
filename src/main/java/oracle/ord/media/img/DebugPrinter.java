package oracle.ord.media.img;

import java.util.Properties;

/**
 * Utility class which prints information to System.out, but only
 * if debugging is turned on. Usage:
 * <br><code>DebugPrinter dp = new DebugPrinter(); dp.print("HOLA");</code>
 * Each instance carries its own local debug flag; set it to true and
 * that instance's prints come out whenever debugging is not turned off
 * globally.
 *
 *
 * Library infrastructure internal class
 *
 */
public class DebugPrinter {
	/**
	 * Debug levels: NONE silences every instance, LOCAL prints only instances whose local flag is
	 * set, ALL prints every instance.
	 */
	public static final int DEBUG_STATUS_NONE = 0;
	public static final int DEBUG_STATUS_LOCAL = 1;
	public static final int DEBUG_STATUS_ALL = 2;
	/**
	 * Shared by all instances and starts at NONE, so nothing prints until this is raised; no
	 * setter for it appears in this class.
	 */
	private static int debugStatus = DEBUG_STATUS_NONE;

	private boolean localDebug = false;

	public DebugPrinter() {
	}

	public DebugPrinter(boolean setTo) {
		localDebug = setTo;
	}

	public boolean isLocalDebug() {
		// Checks only the local flag and the ALL level, not NONE, so a local flag reports true
		// here even when print would stay silent.
		return (localDebug || (debugStatus == DEBUG_STATUS_ALL)); // always return true if we are in global debug
	}

	public void print(String s) {
		// if we aren't debugging at all, print nothing
		if (debugStatus == DEBUG_STATUS_NONE) {
			return;
		} else if ((debugStatus == DEBUG_STATUS_ALL) || localDebug) {
			System.out.println(s);
		}
	}

	public void print(Throwable t) {
		// if we aren't debugging at all, print nothing
		if (debugStatus == DEBUG_STATUS_NONE) {
			return;
		} else if ((debugStatus == DEBUG_STATUS_ALL) || localDebug) {
			t.printStackTrace();
		}
	}

	public void print(Properties props) {
		// if we aren't debugging at all, print nothing
		if (debugStatus == DEBUG_STATUS_NONE) {
			return;
		} else if ((debugStatus == DEBUG_STATUS_ALL) || localDebug) {
			// Lists every entry to standard output; a null props throws only when the debug check
			// passes.
			props.list(System.out);
		}
	}

	public void setLocalDebug(boolean b) {
		localDebug = b;
	}
}
