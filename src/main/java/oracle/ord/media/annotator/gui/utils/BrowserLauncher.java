package oracle.ord.media.annotator.gui.utils;

import java.awt.Desktop;
import java.net.URI;

import oracle.ord.media.annotator.utils.Status;

/**
 * BrowserLauncher.java - Opens a web page, or a mail window for a mailto:
 * address, in the desktop's browser or mail program.
 */

public class BrowserLauncher 
{
    /**
     * Opens the given address. A failure is reported to the status output.
     */
    public static void openURL( String szURL )
    {
        try
        {
            // Parsing first makes a malformed address fail before anything is opened; the failure
            // goes to the status output.
            URI uri = new URI( szURL );
            // Only mailto: addresses use the mail action; everything else is browsed.
            boolean bMail = szURL.startsWith( "mailto:" );
            Desktop.Action action = bMail ? Desktop.Action.MAIL : Desktop.Action.BROWSE;

            if( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( action ) )
            {
                if( bMail )
                    Desktop.getDesktop().mail( uri );
                else
                    Desktop.getDesktop().browse( uri );
            }
            else
            {
                // No desktop integration: hand the address to the desktop's opener command.
                new ProcessBuilder( "xdg-open", szURL ).inheritIO().start();
            }
        }
        catch( Exception e )
        {
            // Any failure, including a null address, a missing opener command or an unsupported
            // action, is reported here and not thrown.
            Status.getStatus().ReportError( Status.ERR_LEVEL_ERROR, e );
        }
    }
}
