/*
 * Stand-in for the vendor's web UI renderer: a check a form field runs in the browser
 * (oracle.cabo.ui.validate.ClientValidater). Each validater describes itself in toString, which
 * is what a rendered field shows.
 */
package oracle.cabo.ui.validate;

public interface ClientValidater
{
}
