/*
 * Reads a string left to right with a single cursor. The next* methods consume a number, token or
 * pattern at the cursor and throw ImgException 530 when nothing is there. skip, skipTo and
 * skipChar move the cursor and return the parser for chaining. No read skips leading delimiters,
 * so callers interleave skips; for example, "10, 20" is read as nextInteger(), skip(" ,"),
 * nextInteger().
 */
package oracle.ord.media.img;

/**
 * The StringParser class walks through a string position by position,
 * reading numbers, tokens and patterns from it.
 */
public class StringParser
{
  private String data = null;
  /**
   * Index of the next unread char; it can pass data.length() after skipChar, which currentChar and
   * hasMoreTokens treat as the end.
   */
  private int    currentPos = 0;
  
  public StringParser (String string)
  { data = string;
  }
  
  /**
   * Peeks without advancing and returns '\0' at or past the end, so a real NUL in the data looks
   * the same as the end.
   */
  public char currentChar()
                                        // "\0" if end of string
  { if (currentPos >= data.length())
      return '\0';
    return data.charAt(currentPos);
  }

  public int getCurrentPos()
  { return currentPos;
  }
  
  public String getData()
  { return data;
  }
  
  public boolean hasMoreTokens()
  { return currentPos < data.length();
  }
  public float nextFloat() throws ImgException
  { return nextFloat(" ,");
  }
  public float nextFloat(String extraDelimeters) throws ImgException
  {
    int    p1 = currentPos;
    
    // Consumes the longest run of digits, '.', '+' and '-', so "1.5e3" stops at 'e' and returns
    // 1.5.
    skip("1234567890.-+");
    if (currentPos == p1)
      throw new ImgException("Parse failure: no next float", 530);
    return Float.parseFloat(data.substring(p1, currentPos));
  }
  public int nextInteger() throws ImgException
  { return nextInteger(" ,");
  }
  public int nextInteger(String extraDelimeters) throws ImgException
  {
    int    p1 = currentPos;
    
    skip("1234567890.-+");
    if (currentPos == p1)
      throw new ImgException("Parse failure: no next integer", 530);
    // A decimal point in the run is reported as 522 rather than parsed, so "3.0" fails.
    if (data.substring(p1, currentPos).indexOf('.') != -1)
      throw new ImgException(522);
    return Integer.parseInt(data.substring(p1, currentPos));
  }
  public long nextLong() throws ImgException
  { return nextLong(" ,");
  }
  public long nextLong(String extraDelimeters) throws ImgException
  {
    int    p1 = currentPos;
    
    skip("1234567890.-+");
    if (currentPos == p1)
      throw new ImgException("Parse failure: no next long integer", 530);
    if (data.substring(p1, currentPos).indexOf('.') != -1)
      throw new ImgException(522);
    return Long.parseLong(data.substring(p1, currentPos));
  }
  
  /**
   * Tries patterns in array order, case-insensitively, and returns the first index matching at the
   * cursor, moving past it; list longer patterns first, since {"A","AB"} on "ABC" returns 0 and
   * leaves "BC". An empty pattern matches at once without moving.
   */
  public int nextPattern(String[] patterns) throws ImgException
  {
    for (int i=0; i<patterns.length; ++i)
    { if (patterns[i].length() == 0)
      { return i; // Automatic match with ""
      }
      if (    (currentPos+patterns[i].length() <= data.length())
           && (data.substring(currentPos, currentPos+patterns[i].length()).equalsIgnoreCase(patterns[i])))
      { currentPos = currentPos + patterns[i].length();
        return i;
      }
    }
    throw new ImgException("Parse failure: no next pattern", 530);
  }
  
  public String nextToken() throws ImgException
  { return nextToken(" ,");
  }
  /**
   * Reads up to, but not past, the next char in extraDelimeters or the end; throws 530 if the
   * cursor already sits on a delimiter or at the end.
   */
  public String nextToken(String extraDelimeters) throws ImgException
  {
    int    p1 = currentPos;
    
    skipTo(extraDelimeters);
    if (p1 == currentPos)
      throw new ImgException("Parse failure: no next token", 530);
    return data.substring(p1, currentPos);
  }
  public StringParser skip()
  { return skip(" ");
  }
  /**
   * Advances over chars in the set and stops at the first other char or at the end.
   */
  public StringParser skip(String chars)
  { while (     (currentPos < data.length())
             && (chars.indexOf(data.charAt(currentPos)) >= 0))
      ++currentPos;
    return this;
  }
  /**
   * Advances one position unconditionally, even when already at the end.
   */
  public StringParser skipChar()
  { ++currentPos;
    return this;
  }
  public StringParser skipTo(String chars)
  { while (     (currentPos < data.length())
             && (chars.indexOf(data.charAt(currentPos)) < 0))
      ++currentPos;
    return this;
  }
  
}
