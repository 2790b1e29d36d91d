/*
 * Part of the stand-in for the vendor's JDBC driver and database server (see OracleDriver): a
 * callable statement for what the embedded database cannot run, as a proxy implementing
 * OracleCallableStatement.
 *
 * - {[? =] call DBMS_LOB.createTemporary/freeTemporary/isTemporary/trim(...)}: done on the stand-in
 *   LOBs (temporary LOBs are kept per connection).
 * - {? = call ORDSYS.ORDImgExtCodec_Pkg.NAME(?, ...)}: handed to the public static method
 *   NAME(Object[] params) of ImgExtCodecPkg, params[i] being parameter i as bound (index 0 unused);
 *   the method stores OUT values into the array.
 * - A PL/SQL block (DECLARE/BEGIN): accepted without being run, but its DBMS_LOB calls on a variable
 *   bound to a parameter ("v := ?;" or "? := v;") are done on that parameter's LOB.
 * In every case an OUT parameter registered as BLOB or CLOB and not bound gets a stand-in LOB that
 * keeps what the client writes into it.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

final class ServerCall implements InvocationHandler
{
  private static final Pattern CALL =
    Pattern.compile("(?is)\\s*\\{?\\s*(\\?\\s*=\\s*)?call\\s+([\\w.$#]+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*");
  private static final Pattern BLOCK = Pattern.compile("(?is)\\s*(declare|begin)\\b.*");
  private static final Pattern BIND =
    Pattern.compile("(?i)([a-z][\\w.$#]*)\\s*:=\\s*\\?|\\?\\s*:=\\s*([a-z][\\w.$#]*)");
  private static final Pattern DBMS_LOB = Pattern.compile("(?i)\\bdbms_lob\\s*\\.\\s*(\\w+)\\s*\\(([^()]*)\\)");

  private final ServerConnection m_conn;
  /** The SQL with string literals and comments blanked out. */
  private final String m_masked;
  /** Positions of the parameter markers in m_masked. */
  private final int[] m_marks;
  private final Object[] m_params;
  private final int[] m_outTypes;
  private boolean m_wasNull;
  private boolean m_closed;

  static boolean handles(String sql)
  {
    String masked = mask(sql);
    return CALL.matcher(masked).matches() || BLOCK.matcher(masked).matches();
  }

  static CallableStatement create(ServerConnection conn, String sql)
  {
    return (CallableStatement)ServerConnection.proxy(new ServerCall(conn, sql), OracleCallableStatement.class);
  }

  private ServerCall(ServerConnection conn, String sql)
  {
    m_conn = conn;
    m_masked = mask(sql);
    int n = 0;
    for (int i = 0; i < m_masked.length(); i++)
      if (m_masked.charAt(i) == '?')
        n++;
    m_marks = new int[n];
    n = 0;
    for (int i = 0; i < m_masked.length(); i++)
      if (m_masked.charAt(i) == '?')
        m_marks[n++] = i;
    m_params = new Object[n + 1];
    m_outTypes = new int[n + 1];
  }

  /** Blanks out string literals and comments, keeping every other character where it is. */
  private static String mask(String sql)
  {
    char[] c = sql.toCharArray();
    int i = 0;
    while (i < c.length)
    {
      if (c[i] == '\'')
      {
        for (i++; i < c.length && c[i] != '\''; i++)
          c[i] = ' ';
        i++;
      }
      else if (c[i] == '-' && i + 1 < c.length && c[i + 1] == '-')
      {
        for (; i < c.length && c[i] != '\n'; i++)
          c[i] = ' ';
      }
      else if (c[i] == '/' && i + 1 < c.length && c[i + 1] == '*')
      {
        int end = sql.indexOf("*/", i + 2);
        end = end < 0 ? c.length : end + 2;
        for (; i < end; i++)
          c[i] = ' ';
      }
      else
        i++;
    }
    return new String(c);
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    Object o = ServerConnection.objectMethod(proxy, m, args);
    if (o != null)
      return o;
    String name = m.getName();
    switch (name)
    {
      case "execute":
      case "executeUpdate":
        if (args != null)
          break;
        // Only execute and executeUpdate check for a closed statement in this stub; setters,
        // getters and registerOutParameter keep working after close, whereas a JDBC
        // CallableStatement throws SQLException for them once closed.
        if (m_closed)
          throw new OracleSQLException("ORA-17009: Closed Statement");
        run();
        return name.equals("execute") ? (Object)Boolean.FALSE : (Object)Integer.valueOf(0);
      case "registerOutParameter":
        if (!(args[0] instanceof Integer))
          break;
        m_outTypes[index(args[0])] = ((Integer)args[1]).intValue();
        return null;
      case "setNull":
        if (!(args[0] instanceof Integer))
          break;
        m_params[index(args[0])] = null;
        return null;
      case "clearParameters":
        Arrays.fill(m_params, null);
        return null;
      case "wasNull":
        return Boolean.valueOf(m_wasNull);
      case "close":
        m_closed = true;
        return null;
      case "isClosed":
        return Boolean.valueOf(m_closed);
      case "getConnection":
        return m_conn.m_proxy;
      case "getWarnings":
      case "clearWarnings":
        return null;
      case "isWrapperFor":
        return Boolean.valueOf(((Class<?>)args[0]).isInstance(proxy));
      case "unwrap":
        return ((Class<?>)args[0]).cast(proxy);
      default:
        break;
    }
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
    {
      m_params[index(args[0])] = args[1];
      return null;
    }
    if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer)
    {
      Object v = m_params[index(args[0])];
      m_wasNull = v == null;
      return convert(v, m.getReturnType());
    }
    throw new SQLFeatureNotSupportedException(name + " is not supported by the database server stand-in here");
  }

  private int index(Object i) throws SQLException
  {
    int n = ((Integer)i).intValue();
    if (n < 1 || n >= m_params.length)
      throw new OracleSQLException("ORA-17003: Invalid column index");
    return n;
  }

  private static Object convert(Object v, Class<?> type) throws SQLException
  {
    if (v == null)
    {
      if (!type.isPrimitive())
        return null;
      if (type == boolean.class)
        return Boolean.FALSE;
      v = Integer.valueOf(0);
    }
    if (type.isInstance(v))
      return v;
    if (type == String.class)
      return v instanceof CLOB ? ((CLOB)v).stringValue() : v.toString();
    if (type == byte[].class && v instanceof BLOB)
      return ((BLOB)v).toBytes();
    Number n;
    if (v instanceof Number)
      n = (Number)v;
    else if (v instanceof Boolean)
      n = Integer.valueOf(((Boolean)v).booleanValue() ? 1 : 0);
    else
    {
      try
      {
        n = new BigDecimal(v.toString().trim());
      }
      catch (NumberFormatException e)
      {
        throw new OracleSQLException("ORA-17004: Invalid column type: " + v.getClass().getName());
      }
    }
    if (type == int.class || type == Integer.class)
      return Integer.valueOf(n.intValue());
    if (type == long.class || type == Long.class)
      return Long.valueOf(n.longValue());
    if (type == short.class)
      return Short.valueOf(n.shortValue());
    if (type == byte.class)
      return Byte.valueOf(n.byteValue());
    if (type == double.class)
      return Double.valueOf(n.doubleValue());
    if (type == float.class)
      return Float.valueOf(n.floatValue());
    if (type == boolean.class)
      return Boolean.valueOf(n.intValue() != 0);
    if (type == BigDecimal.class)
      return new BigDecimal(n.toString());
    throw new OracleSQLException("ORA-17004: Invalid column type: " + v.getClass().getName());
  }

  private void run() throws SQLException
  {
    for (int i = 1; i < m_params.length; i++)
      if (m_params[i] == null && m_outTypes[i] == Types.BLOB)
        m_params[i] = new BLOB(m_conn.m_proxy, new byte[0]);
      else if (m_params[i] == null && m_outTypes[i] == Types.CLOB)
        m_params[i] = new CLOB("");

    Matcher c = CALL.matcher(m_masked);
    if (c.matches())
    {
      String name = c.group(2);
      String upper = name.toUpperCase();
      List<Object> args = c.group(3) == null ? new ArrayList<Object>() : args(c.group(3), c.start(3), null);
      int result = c.group(1) != null ? 1 : 0;
      if (upper.startsWith("DBMS_LOB.") || upper.startsWith("SYS.DBMS_LOB."))
        dbmsLob(name.substring(name.lastIndexOf('.') + 1), args, result, true);
      else if (upper.matches("(ORDSYS\\.)?ORDIMGEXTCODEC_PKG\\.\\w+"))
        codec(name.substring(name.lastIndexOf('.') + 1));
      else
        throw new OracleSQLException("PLS-00201: identifier '" + upper + "' must be declared");
      return;
    }

    // A PL/SQL block: nothing in it runs but the DBMS_LOB calls on variables bound to parameters.
    Map<String, Integer> bound = new HashMap<String, Integer>();
    Matcher b = BIND.matcher(m_masked);
    while (b.find())
    {
      if (b.group(1) != null)
        bound.put(b.group(1).toLowerCase(), Integer.valueOf(slot(b.end() - 1)));
      else
        bound.put(b.group(2).toLowerCase(), Integer.valueOf(slot(b.start())));
    }
    // Every DBMS_LOB call on a bound variable runs once, in text order, whatever IF, LOOP or
    // exception handler surrounds it. The vendor's server follows the block's control flow
    // instead.
    Matcher d = DBMS_LOB.matcher(m_masked);
    while (d.find())
      dbmsLob(d.group(1), args(d.group(2), d.start(2), bound), 0, false);
  }

  /** The parameter index of the marker at a position. */
  private int slot(int pos)
  {
    return Arrays.binarySearch(m_marks, pos) + 1;
  }

  /**
   * The arguments of a call: an Integer parameter index for a marker (or a variable bound to one),
   * else the literal text.
   */
  private List<Object> args(String list, int offset, Map<String, Integer> bound)
  {
    List<Object> args = new ArrayList<Object>();
    int start = 0;
    int depth = 0;
    for (int i = 0; i <= list.length(); i++)
    {
      char ch = i < list.length() ? list.charAt(i) : ',';
      if (ch == '(')
        depth++;
      else if (ch == ')')
        depth--;
      else if (ch == ',' && depth == 0)
      {
        String arg = list.substring(start, i).trim();
        if (arg.equals("?"))
          args.add(Integer.valueOf(slot(offset + list.indexOf('?', start))));
        else if (bound != null && bound.containsKey(arg.toLowerCase()))
          args.add(bound.get(arg.toLowerCase()));
        else
          args.add(arg);
        start = i + 1;
      }
    }
    return args;
  }

  private Object arg(List<Object> args, int i)
  {
    if (i >= args.size())
      return null;
    Object a = args.get(i);
    return a instanceof Integer ? m_params[((Integer)a).intValue()] : a;
  }

  private void dbmsLob(String fn, List<Object> args, int result, boolean strict) throws SQLException
  {
    Object lob = arg(args, 0);
    if (!strict && !fn.equalsIgnoreCase("createTemporary") && !(lob instanceof BLOB || lob instanceof CLOB))
      return;
    if (strict && !fn.equalsIgnoreCase("createTemporary") && !(lob instanceof BLOB || lob instanceof CLOB))
      throw new OracleSQLException("ORA-22275: invalid LOB locator specified");
    switch (fn.toLowerCase())
    {
      case "createtemporary":
      {
        if (args.isEmpty() || !(args.get(0) instanceof Integer))
        {
          if (strict)
            throw new OracleSQLException("ORA-22275: invalid LOB locator specified");
          return;
        }
        // The cache and duration arguments that DBMS_LOB.createTemporary takes are ignored in this
        // stub. The new LOB is a CLOB when the parameter was registered as CLOB or bound to a
        // CLOB, and a BLOB otherwise.
        int p = ((Integer)args.get(0)).intValue();
        Object temp = m_outTypes[p] == Types.CLOB || m_params[p] instanceof CLOB
          ? (Object)new CLOB("") : new BLOB(m_conn.m_proxy, new byte[0]);
        m_conn.m_temporary.add(temp);
        m_params[p] = temp;
        return;
      }
      case "freetemporary":
        if (m_conn.m_temporary.remove(lob))
          trim(lob, 0);
        return;
      case "istemporary":
        if (result > 0)
          m_params[result] = Integer.valueOf(m_conn.m_temporary.contains(lob) ? 1 : 0);
        return;
      case "trim":
        trim(lob, ((Number)convert(arg(args, 1), Long.class)).longValue());
        return;
      // Other DBMS_LOB routines that the real package has, such as write, append or getLength,
      // raise PLS-00302 in a direct call and are skipped silently inside a block.
      default:
        if (strict)
          throw new OracleSQLException("PLS-00302: component '" + fn.toUpperCase() + "' must be declared");
    }
  }

  private static void trim(Object lob, long len) throws SQLException
  {
    if (lob instanceof BLOB)
      ((BLOB)lob).truncate(len);
    else
      ((CLOB)lob).trim(len);
  }

  /** Hands the call to ImgExtCodecPkg.NAME(Object[] params). */
  private void codec(String fn) throws SQLException
  {
    Method target = null;
    try
    {
      for (Method m : Class.forName("oracle.jdbc.driver.ImgExtCodecPkg").getMethods())
        if (Modifier.isStatic(m.getModifiers()) && Arrays.equals(m.getParameterTypes(), new Class<?>[] { Object[].class })
            && (m.getName().equals(fn) || (target == null && m.getName().equalsIgnoreCase(fn))))
          target = m;
    }
    catch (ClassNotFoundException e)
    {
      target = null;
    }
    if (target == null)
      throw new OracleSQLException("PLS-00302: component '" + fn.toUpperCase() + "' must be declared");
    try
    {
      target.invoke(null, (Object)m_params);
    }
    catch (IllegalAccessException e)
    {
      throw new OracleSQLException("PLS-00302: component '" + fn.toUpperCase() + "' must be declared", e);
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof SQLException)
        throw (SQLException)t;
      throw new OracleSQLException("ORA-29532: Java call terminated by uncaught Java exception: " + t, t);
    }
  }
}
