/*
 * Validater tag that supplies a DecimalValidater with default settings and takes no attributes.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.validate.ClientValidater;
import oracle.cabo.ui.validate.DecimalValidater;

public class DecimalValidaterTag extends BaseValidaterTag
{
  protected ClientValidater createValidater()
  {
    return new DecimalValidater();
  }
}
