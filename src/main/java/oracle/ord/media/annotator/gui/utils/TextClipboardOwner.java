package oracle.ord.media.annotator.gui.utils;

import java.awt.datatransfer.ClipboardOwner;

import javax.swing.text.JTextComponent;

/**
 * TextClipboardOwner.java - Interface fronting
 * objects wanting to be owners of the clipboard.
 * 
 * In addition to the requirements of ClipboardOwner, the
 * TextClipboard requires its owners to have means to
 * return a default JTextComponent.
 *
 */
public interface TextClipboardOwner extends ClipboardOwner
{
	/**
	 * This is the component used as the default when the clipboard acts for this owner.
	 */
	public JTextComponent getTextComponent();
}
