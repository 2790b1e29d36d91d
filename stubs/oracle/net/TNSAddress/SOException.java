/*
 * Stand-in for the vendor's network layer exception (oracle.net.TNSAddress.SOException), which
 * JDBCAdapter declares and catches; nothing throws it.
 */
package oracle.net.TNSAddress;

public class SOException extends Exception
{
}
