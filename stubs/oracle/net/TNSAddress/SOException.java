/*
 * Stand-in for the vendor's network layer exception (oracle.net.TNSAddress.SOException), which
 * JDBCAdapter declares and catches.
 */
package oracle.net.TNSAddress;

public class SOException extends Exception
{
  public SOException(String message)
  {
    super(message);
  }
}
