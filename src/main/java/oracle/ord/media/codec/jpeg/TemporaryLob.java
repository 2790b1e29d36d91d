/*
 * Wraps three DBMS_LOB procedures, each run through its own CallableStatement on the given or
 * default connection. One creates a temporary BLOB, one frees it, and one asks whether a BLOB is
 * temporary. The methods share no state, and a created LOB lasts until it is freed or the session
 * ends.
 */
package oracle.ord.media.codec.jpeg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.BLOB;

/**
 * Helpers around DBMS_LOB temporary BLOBs. A null connection falls back to the
 * server-side default connection.
 */
public class TemporaryLob
{

    public static BLOB freeTemporaryLob(Connection connection, BLOB blob)
        throws SQLException
    {
        if(connection == null)
            connection = DriverManager.getConnection("jdbc:default:connection:");
        java.sql.CallableStatement callablestatement = connection.prepareCall("{call DBMS_LOB.freeTemporary(?)}");
        callablestatement.setBlob(1, blob);
        callablestatement.execute();
        callablestatement.close();
        // The argument comes back unchanged, but once the call returns it refers to a freed LOB.
        return blob;
    }

    public static BLOB getTemporaryLob(Connection connection)
        throws SQLException
    {
        if(connection == null)
            connection = DriverManager.getConnection("jdbc:default:connection:");
        // The true argument asks for the LOB to be cached; its duration stays at the procedure's
        // default.
        java.sql.CallableStatement callablestatement = connection.prepareCall("{call DBMS_LOB.createTemporary(?, true)}");
        // 2004 is the JDBC BLOB type
        callablestatement.registerOutParameter(1, Types.BLOB);
        callablestatement.execute();
        BLOB blob = (BLOB)callablestatement.getObject(1);
        callablestatement.close();
        return blob;
    }

    public TemporaryLob()
    {
    }

    public static boolean isTemporary(Connection connection, BLOB blob)
        throws SQLException
    {
        if(connection == null)
            connection = DriverManager.getConnection("jdbc:default:connection:");
        java.sql.CallableStatement callablestatement = connection.prepareCall("{?= call DBMS_LOB.isTemporary(?)}");
        // 4 is the JDBC INTEGER type
        callablestatement.registerOutParameter(1, Types.INTEGER);
        callablestatement.setBlob(2, blob);
        callablestatement.execute();
        int i = callablestatement.getInt(1);
        callablestatement.close();
        // DBMS_LOB.isTemporary returns 1 for a temporary LOB, so any other value, 0 included,
        // yields false.
        return i == 1;
    }
}
