/*
 * Callback interface that receives console text one String per call.
 */
package oracle.ord.media.annotator.listeners;

import java.util.EventListener;

public interface OutputListener extends EventListener {
    public void ConsoleOutput(String s);
}
