/*
 * THROWAWAY stand-in for the vendor JDBC driver's second name (oracle.jdbc.OracleDriver), only
 * until the server stand-in lands on main: its version replaces this file at merge.
 */
package oracle.jdbc;

public class OracleDriver extends oracle.jdbc.driver.OracleDriver
{
}
