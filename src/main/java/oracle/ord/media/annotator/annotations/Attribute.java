package oracle.ord.media.annotator.annotations;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.ord.media.annotator.descriptors.AttributeDesc;

/**
 * Attribute values. The descriptor of an attribute names the class of its values
 * in the property <code>AttributeType</code> (java.lang.String when absent), and
 * <code>valueOf</code> turns the text form of a value (its toString()) back into a
 * value of that class.
 */
public class Attribute
{
    /**
     * Name of the attribute descriptor property that holds the value class.
     */
    private static final String ms_szAttributeType = "AttributeType";

    /**
     * Form of java.util.Date.toString().
     */
    private static final String ms_szDateFormat = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * A value meaning "no value"; it is not exported.
     */
    public static class NullValue
    {
        /**
         * The empty text form of an attribute with no value.
         */
        public String toString()
        {
            return "";
        }
    }

    /**
     * Returns the value of the text as the descriptor's type: the text itself for
     * java.lang.String, the first character for java.lang.Character, the parsed
     * toString() form for java.util.Date, else the result of the class's static
     * valueOf(String).
     *
     * @param desc the attribute's descriptor
     * @param text the text form of the value
     * @throws AnnotationException if the text is not a value of the type
     */
    public static Object valueOf(AttributeDesc desc, String text)
        throws AnnotationException
    {
        String szType = (desc == null) ? null : desc.getProperty(ms_szAttributeType);
        // A null text gives null whatever the type; a missing descriptor or type means the text is
        // kept as a String.
        if (text == null)
            return null;
        if (szType == null || szType.equals("java.lang.String"))
            return text;

        try
        {
            if (szType.equals("java.lang.Character"))
                return (text.length() == 0) ? null : Character.valueOf(text.charAt(0));
            if (szType.equals("java.util.Date"))
                return new SimpleDateFormat(ms_szDateFormat, Locale.US).parse(text.trim());

            // Any class with a static valueOf(String) works, e.g. java.lang.Integer with " 42 "
            // gives 42; the text is trimmed first.
            Method valueOf = Class.forName(szType).getMethod("valueOf", new Class[] { String.class });
            return valueOf.invoke(null, new Object[] { text.trim() });
        }
        catch (InvocationTargetException e)
        {
            // The exception valueOf threw is reported as the cause, e.g. a NumberFormatException
            // for "4x" as an Integer.
            Throwable cause = e.getTargetException();
            throw new AnnotationException("Invalid " + szType + " value <" + text + ">",
                (cause instanceof Exception) ? (Exception) cause : e);
        }
        catch (ParseException e)
        {
            throw new AnnotationException("Invalid " + szType + " value <" + text + ">", e);
        }
        catch (Exception e)
        {
            // A class that can't be found or has no valueOf(String) ends here, as does any other
            // failure to call it.
            throw new AnnotationException("Cannot make a value of type " + szType, e);
        }
    }
}
