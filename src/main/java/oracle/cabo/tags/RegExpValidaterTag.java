/*
 * Turns the tag's pattern attribute into a RegExpValidater.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.validate.ClientValidater;
import oracle.cabo.ui.validate.RegExpValidater;

public class RegExpValidaterTag extends BaseValidaterTag {

  String pattern;

  public String getPattern(){
   return pattern;
  }

  public void setPattern(String pattern){
   this.pattern = pattern;
  }

/**
 * Reads pattern when called, so an unset attribute yields a validater built with null.
 */
protected ClientValidater createValidater(){
 return new RegExpValidater(pattern);
}

}
