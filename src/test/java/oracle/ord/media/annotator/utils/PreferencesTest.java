/*
 * Checks that loading the shipped prefs file, which disables the HTTP proxy, leaves the JVM's
 * proxy system properties off.
 */
package oracle.ord.media.annotator.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PreferencesTest
{
    /** lib/conf/Annotator.prefs sets useHttpProxy=false, which the JVM proxy settings must follow. */
    @Test
    void thePrefsFileTurnsTheHttpProxyOff()
    {
        // Cleared first, so the values asserted below come from initPreferences and not from the
        // environment or an earlier test.
        System.clearProperty("proxyHost");
        System.clearProperty("proxyPort");
        System.clearProperty("proxySet");

        Preferences.initPreferences();

        assertEquals("false", Preferences.getPrefs().getProperty(PreferenceConstants.SZ_USE_HTTP_PROXY));
        assertEquals("false", System.getProperty("proxySet"));
        assertNull(System.getProperty("proxyHost"));
    }
}
