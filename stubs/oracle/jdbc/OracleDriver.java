/*
 * Stand-in for the vendor's JDBC driver under its newer package name (oracle.jdbc.OracleDriver):
 * the same driver as oracle.jdbc.driver.OracleDriver, the stand-in for the driver and database server.
 */
package oracle.jdbc;

public class OracleDriver extends oracle.jdbc.driver.OracleDriver
{
}
