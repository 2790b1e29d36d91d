package oracle.ord.media.annotator.handlers.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

/**
 * Test driver put ahead of the database server stand-in's driver in DriverManager's list: while
 * capturing, it takes the jdbc:oracle: URLs, opens the stand-in's connection and keeps what the client
 * does with it, so a test can see the LOB locators an upload wrote into (the OUT values its calls
 * give out) and whether the work was committed or rolled back.
 */
public class CapturingDriver extends OracleDriver
{
    /**
     * Synchronized, since the client may use its connections from a thread other than the test's.
     */
    public static final List<Object> outValues = Collections.synchronizedList(new ArrayList<Object>());
    public static final List<String> ends = Collections.synchronizedList(new ArrayList<String>());

    private static boolean installed;
    private static volatile boolean capturing;

    /** Starts capturing (afresh) the connections made from now on. */
    public static synchronized void capture() throws SQLException
    {
        // Installed once; later calls only clear the lists.
        if (!installed)
        {
            // DriverManager uses the first registered driver that returns a connection, so every
            // OracleDriver is taken out, this one goes in first and the others are put back behind
            // it.
            List<Driver> standIns = new ArrayList<Driver>();
            for (Driver d : Collections.list(DriverManager.getDrivers()))
                if (d instanceof OracleDriver)
                    standIns.add(d);
            for (Driver d : standIns)
                DriverManager.deregisterDriver(d);
            DriverManager.registerDriver(new CapturingDriver());
            for (Driver d : standIns)
                DriverManager.registerDriver(d);
            installed = true;
        }
        // Each capture starts with empty lists.
        outValues.clear();
        ends.clear();
        capturing = true;
    }

    public static void stop()
    {
        capturing = false;
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            // Unwrapped so the caller sees the original SQLException rather than a reflection
            // wrapper.
            throw e.getCause();
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        // Returning null passes the URL on to the next registered driver.
        if (!capturing || !acceptsURL(url))
            return null;
        Connection c = super.connect(url, info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
            (p, m, a) -> {
                // Recorded before the call, so a commit that then fails still counts.
                if (m.getName().equals("commit") || m.getName().equals("rollback"))
                    ends.add(m.getName());
                Object r = call(c, m, a);
                // Only callable statements are wrapped; other results pass through as they are.
                if (!(r instanceof CallableStatement))
                    return r;
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CallableStatement.class },
                    (p2, m2, a2) -> {
                        Object v = call(r, m2, a2);
                        // Every getObject value is kept, in call order.
                        if (m2.getName().equals("getObject"))
                            outValues.add(v);
                        return v;
                    });
            });
    }
}
