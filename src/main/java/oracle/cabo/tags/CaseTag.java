/*
 * Named child container with no behavior beyond NameChildContainerTag.
 */
package oracle.cabo.tags;

public class CaseTag extends NameChildContainerTag
{

}
