/*
 * Holds four short edge coordinates in top, left, bottom, right order and converts them to and
 * from text. toString writes them in parentheses after a label, and valueOf reads either that form
 * or a bare list back.
 */
package oracle.ord.media.annotator.types;

import java.util.StringTokenizer;

/*
 * Represents a rectangle using short coordinates to specify the top, left, bottom
 * and right sides of the rectangle
 */
public class Rectangle implements AttributeType
{
   short m_sTop;
   short m_sLeft;
   short m_sBottom;
   short m_sRight;

   public Rectangle(short top, short left, short bottom, short right)
   {
      m_sTop = top;
      m_sLeft = left;
      m_sBottom = bottom;
      m_sRight = right;
   }

   public short GetBottom()
   {
      return m_sBottom;
   }

   public short GetLeft()
   {
      return m_sLeft;
   }

   public short GetRight()
   {
      return m_sRight;
   }

   public short GetTop()
   {
      return m_sTop;
   }

   public String toString()
   {
      return new String("Rectangle: (" + m_sTop + ", " + m_sLeft + ", " + m_sBottom + ", " + m_sRight + ")");
   }

   public static Object valueOf(String value) throws AttributeTypeException
   {
      // Text outside the parentheses is dropped, so toString output parses back; an "(" with no
      // ")" makes substring throw.
      int pos = value.indexOf("(");
      if (pos != -1)
      {
         value = value.substring(pos + 1, value.indexOf(")"));
      }
      Rectangle rect = null;
      StringTokenizer tok = null;
      // Commas separate values if any appear, otherwise whitespace does, so "1 2 3 4" and
      // "1,2,3,4" both parse.
      if (value.indexOf(",") == -1)
      {
         tok = new StringTokenizer(value);
      }
      else
      {
         tok = new StringTokenizer(value, ",");
      }
      // Non-numeric or out-of-range tokens make Short.valueOf throw NumberFormatException, not
      // AttributeTypeException.
      if (tok.countTokens() == 4)
      {
         rect = new Rectangle(Short.valueOf(tok.nextToken().trim()).shortValue(),
                              Short.valueOf(tok.nextToken().trim()).shortValue(),
                              Short.valueOf(tok.nextToken().trim()).shortValue(),
                              Short.valueOf(tok.nextToken().trim()).shortValue());
      }
      else
      {
         throw new AttributeTypeException("Invalid Rectangle syntax");
      }
      return rect;
   }
}
