/*
 * Stand-in for the vendor's web UI renderer: the SortableHeader component
 * (oracle.cabo.ui.beans.table.SortableHeaderBean), a kind of message styled text.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.beans.message.MessageStyledTextBean;

public class SortableHeaderBean extends MessageStyledTextBean
{
}
