/*
 * Text input tag that creates a DateFieldBean as its node.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.DateFieldBean;

public class DateFieldTag extends TextInputTag
{
    public UINode createBean()
    {
        return new DateFieldBean();
    }
}
