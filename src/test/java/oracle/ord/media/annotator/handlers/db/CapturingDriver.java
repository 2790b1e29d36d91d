package oracle.ord.media.annotator.handlers.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Test driver for "jdbc:capture:" + URL: hands the connection on to the driver of URL and keeps what
 * the client does with it, so a test can see the LOB locators an upload wrote into (the OUT values
 * of its calls) and whether the work was committed or rolled back. Named by the connectDriver and
 * connectJDBCProt preferences.
 */
public class CapturingDriver implements Driver
{
    static final List<Object> outValues = Collections.synchronizedList(new ArrayList<Object>());
    static final List<String> ends = Collections.synchronizedList(new ArrayList<String>());

    static
    {
        try
        {
            DriverManager.registerDriver(new CapturingDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void clear()
    {
        outValues.clear();
        ends.clear();
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        Connection c = DriverManager.getConnection(url.substring("jdbc:capture:".length()), info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
            (p, m, a) -> {
                if (m.getName().equals("commit") || m.getName().equals("rollback"))
                    ends.add(m.getName());
                Object r = call(c, m, a);
                if (!(r instanceof CallableStatement))
                    return r;
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CallableStatement.class },
                    (p2, m2, a2) -> {
                        Object v = call(r, m2, a2);
                        if (m2.getName().equals("getObject"))
                            outValues.add(v);
                        return v;
                    });
            });
    }

    public boolean acceptsURL(String url)
    {
        return url.startsWith("jdbc:capture:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
