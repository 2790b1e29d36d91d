/*
 * Checks that Utils.loadModule returns null, and reports on the status console, when a module
 * class fails to initialise because its native library can't be loaded.
 */
package oracle.ord.media.annotator.utils;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilsTest
{
    /** A module whose native library is missing, as a parser bound to one. */
    public static class NativeModule
    {
        /**
         * Runs on first initialisation of the class and throws UnsatisfiedLinkError, an Error
         * rather than an Exception; the test expects loadModule to report it and return null
         * instead of letting it escape.
         */
        static
        {
            System.loadLibrary("no-such-native-library");
        }

        /**
         * A public no-argument constructor, so the static initializer is the only thing that can
         * make loading fail.
         */
        public NativeModule()
        {
        }
    }

    @Test
    void loadModuleReportsAModuleWhoseNativeLibraryIsMissing()
    {
        StringBuffer console = new StringBuffer();
        Status.initStatus(s -> console.append(s));

        assertNull(Utils.loadModule(NativeModule.class.getName()));

        assertTrue(console.toString().contains("Annotator Component is not found. java.lang.UnsatisfiedLinkError"),
            console.toString());
    }
}
