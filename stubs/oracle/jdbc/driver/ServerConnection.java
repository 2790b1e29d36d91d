/*
 * Part of the stand-in for the vendor's JDBC driver and database server (see OracleDriver): a
 * connection to the server, with its statements and result sets, as proxies around a connection
 * to the embedded H2 database.
 *
 * Plain SQL goes to H2. PL/SQL blocks and CREATE DIRECTORY given to a Statement are accepted
 * without being run; prepareCall (and prepareStatement of a block) gives a ServerCall. LOB columns
 * read back as oracle.sql.BLOB/CLOB locators, a column of the BFILE domain as an oracle.sql.BFILE
 * naming the file, and a column of a media object type (a domain in schema ORDSYS) reports itself
 * as a STRUCT of that type name. A LOB selected FOR UPDATE and then written is stored at commit and
 * forgotten at rollback.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

final class ServerConnection implements InvocationHandler
{
  /** What a Statement accepts without running it. */
  private static final Pattern ACCEPTED =
    Pattern.compile("(?is)\\s*(declare\\b|begin\\b|create\\s+(or\\s+replace\\s+)?directory\\b).*");
  /** A single-table SELECT ... FOR UPDATE, whose rows the LOB writes go back to. */
  private static final Pattern FOR_UPDATE = Pattern.compile(
    "(?is)\\s*select\\s+(.+?)\\s+from\\s+([\\w.$#\"]+(?:\\s+(?!where\\b|for\\b)\\w+)?(?:\\s+where\\s+.+?)?)"
    + "\\s+for\\s+update(?:\\s+nowait)?\\s*");
  /** H2's type names as the vendor's server names them. */
  private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();
  static
  {
    TYPE_NAMES.put("CHARACTER VARYING", "VARCHAR2");
    TYPE_NAMES.put("CHARACTER", "CHAR");
    TYPE_NAMES.put("NUMERIC", "NUMBER");
    TYPE_NAMES.put("DECFLOAT", "NUMBER");
    TYPE_NAMES.put("INTEGER", "NUMBER");
    TYPE_NAMES.put("BIGINT", "NUMBER");
    TYPE_NAMES.put("SMALLINT", "NUMBER");
    TYPE_NAMES.put("BINARY VARYING", "RAW");
    TYPE_NAMES.put("BINARY LARGE OBJECT", "BLOB");
    TYPE_NAMES.put("CHARACTER LARGE OBJECT", "CLOB");
  }

  final Connection m_h2;
  final boolean m_default;
  Connection m_proxy;
  /** Temporary LOBs of this session (DBMS_LOB.createTemporary), by identity. */
  final Set<Object> m_temporary = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
  /** LOBs selected FOR UPDATE in the current transaction. */
  private final List<Locked> m_locked = new ArrayList<Locked>();

  private ServerConnection(Connection h2, boolean isDefault)
  {
    m_h2 = h2;
    m_default = isDefault;
  }

  static Connection wrap(Connection h2, boolean isDefault)
  {
    ServerConnection sc = new ServerConnection(h2, isDefault);
    sc.m_proxy = (Connection)proxy(sc, Connection.class);
    return sc.m_proxy;
  }

  static Object proxy(InvocationHandler h, Class<?> type)
  {
    return Proxy.newProxyInstance(ServerConnection.class.getClassLoader(), new Class<?>[] { type }, h);
  }

  /** Calls the method on the wrapped object, throwing what it throws. */
  static Object call(Object target, Method m, Object[] args) throws Throwable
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

  /** equals, hashCode and toString of a proxy; null for any other method. */
  static Object objectMethod(Object proxy, Method m, Object[] args)
  {
    switch (m.getName())
    {
      case "equals":
        return args.length == 1 ? Boolean.valueOf(proxy == args[0]) : null;
      case "hashCode":
        return m.getParameterCount() == 0 ? Integer.valueOf(System.identityHashCode(proxy)) : null;
      case "toString":
        return m.getParameterCount() == 0 ? "database server stand-in " + m.getDeclaringClass().getSimpleName() : null;
      default:
        return null;
    }
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    Object o = objectMethod(proxy, m, args);
    if (o != null)
      return o;
    switch (m.getName())
    {
      case "close":
        // The default connection belongs to the server session and stays open.
        if (!m_default)
        {
          // Closing drops pending LOB writes from FOR UPDATE rows without storing them, whereas
          // the vendor's driver commits open work when a connection is closed with auto-commit
          // off.
          m_locked.clear();
          m_h2.close();
        }
        return null;
      case "commit":
        commit();
        return null;
      case "rollback":
        if (args == null)
        {
          m_locked.clear();
          m_h2.rollback();
          return null;
        }
        // A rollback to a savepoint goes to H2 but keeps the locked LOBs. LOB writes made after
        // the savepoint are therefore still stored at the next commit, unlike on the vendor's
        // server, where such a rollback undoes them.
        break;
      case "createStatement":
        return statement((Statement)call(m_h2, m, args), false, Statement.class);
      case "prepareStatement":
      case "prepareCall":
        String sql = (String)args[0];
        if (ServerCall.handles(sql))
          return ServerCall.create(this, sql);
        Matcher fu = FOR_UPDATE.matcher(sql);
        if (fu.matches())
        {
          args = args.clone();
          args[0] = forUpdate(fu);
        }
        return statement((Statement)call(m_h2, m, args), fu.matches(),
                         m.getName().equals("prepareCall") ? CallableStatement.class : PreparedStatement.class);
      default:
        break;
    }
    return call(m_h2, m, args);
  }

  /** The same query with the row id appended as the last column. */
  private static String forUpdate(Matcher fu)
  {
    return "SELECT " + fu.group(1) + ", _ROWID_ FROM " + fu.group(2) + " FOR UPDATE";
  }

  private void commit() throws SQLException
  {
    for (Locked l : m_locked)
    {
      Object now = l.m_lob instanceof BLOB ? (Object)((BLOB)l.m_lob).toBytes() : ((CLOB)l.m_lob).stringValue();
      if (Objects.deepEquals(now, l.m_original))
        continue;
      PreparedStatement ps = m_h2.prepareStatement("UPDATE " + quote(l.m_schema) + "." + quote(l.m_table)
                                                   + " SET " + quote(l.m_column) + " = ? WHERE _ROWID_ = ?");
      try
      {
        ps.setObject(1, now);
        ps.setLong(2, l.m_rowid);
        ps.executeUpdate();
      }
      finally
      {
        ps.close();
      }
    }
    m_locked.clear();
    m_h2.commit();
  }

  private static String quote(String identifier)
  {
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }

  private Object statement(Statement h2, boolean locks, Class<?> type)
  {
    StatementHandler h = new StatementHandler(h2, locks);
    h.m_proxy = proxy(h, type);
    return h.m_proxy;
  }

  /** schema.name of the domain a result column's table column is declared with, or "". */
  private String domain(ResultSetMetaData md, int col) throws SQLException
  {
    String table = md.getTableName(col);
    if (table == null || table.length() == 0)
      return "";
    PreparedStatement ps = m_h2.prepareStatement(
      "SELECT DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
      + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?");
    try
    {
      ps.setString(1, md.getSchemaName(col));
      ps.setString(2, table);
      ps.setString(3, md.getColumnName(col));
      ResultSet rs = ps.executeQuery();
      return rs.next() && rs.getString(2) != null ? rs.getString(1) + "." + rs.getString(2) : "";
    }
    finally
    {
      ps.close();
    }
  }

  /** A column value as the vendor's driver gives it. */
  private Object value(ResultSet rs, int col, boolean locks) throws SQLException
  {
    Object v = rs.getObject(col);
    Object lob;
    Object original;
    if (v instanceof Blob)
    {
      byte[] bytes = ((Blob)v).getBytes(1, (int)((Blob)v).length());
      lob = new BLOB(m_proxy, bytes);
      original = bytes;
    }
    else if (v instanceof Clob)
    {
      String chars = ((Clob)v).getSubString(1, (int)((Clob)v).length());
      lob = new CLOB(chars);
      original = chars;
    }
    else
    {
      if (v instanceof String && domain(rs.getMetaData(), col).endsWith(".BFILE"))
        return new BFILE(new File((String)v));
      return v;
    }
    if (locks)
    {
      ResultSetMetaData md = rs.getMetaData();
      m_locked.add(new Locked(lob, original, md.getSchemaName(col), md.getTableName(col),
                              md.getColumnName(col), rs.getLong(md.getColumnCount())));
    }
    return lob;
  }

  private static final class Locked
  {
    final Object m_lob;
    final Object m_original;
    final String m_schema;
    final String m_table;
    final String m_column;
    final long m_rowid;

    Locked(Object lob, Object original, String schema, String table, String column, long rowid)
    {
      m_lob = lob;
      m_original = original;
      m_schema = schema;
      m_table = table;
      m_column = column;
      m_rowid = rowid;
    }
  }

  /** A Statement, PreparedStatement or CallableStatement of H2. */
  private final class StatementHandler implements InvocationHandler
  {
    private final Statement m_stmt;
    private final boolean m_prepared;
    private boolean m_locks;
    private boolean m_accepted;
    Object m_proxy;

    StatementHandler(Statement stmt, boolean locks)
    {
      m_stmt = stmt;
      m_prepared = stmt instanceof PreparedStatement;
      m_locks = locks;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      Object o = objectMethod(proxy, m, args);
      if (o != null)
        return o;
      String name = m.getName();
      if (!m_prepared && name.startsWith("execute") && args != null && args[0] instanceof String)
      {
        String sql = (String)args[0];
        m_accepted = ACCEPTED.matcher(sql).matches();
        if (m_accepted)
        {
          if (name.equals("executeQuery"))
            throw new OracleSQLException("ORA-00900: invalid SQL statement");
          return name.equals("execute") ? (Object)Boolean.FALSE
            : name.startsWith("executeLarge") ? (Object)Long.valueOf(0) : (Object)Integer.valueOf(0);
        }
        Matcher fu = FOR_UPDATE.matcher(sql);
        m_locks = fu.matches();
        if (m_locks)
        {
          args = args.clone();
          args[0] = forUpdate(fu);
        }
      }
      switch (name)
      {
        case "getConnection":
          return ServerConnection.this.m_proxy;
        case "getResultSet":
          if (m_accepted)
            return null;
          break;
        case "getUpdateCount":
          if (m_accepted)
            return Integer.valueOf(0);
          break;
        default:
          break;
      }
      Object r = call(m_stmt, m, args);
      if (r instanceof ResultSet)
      {
        ResultSetHandler h = new ResultSetHandler((ResultSet)r, m_locks, m_proxy);
        return proxy(h, ResultSet.class);
      }
      return r;
    }
  }

  private final class ResultSetHandler implements InvocationHandler
  {
    private final ResultSet m_rs;
    private final boolean m_locks;
    private final Object m_stmt;

    ResultSetHandler(ResultSet rs, boolean locks, Object stmt)
    {
      m_rs = rs;
      m_locks = locks;
      m_stmt = stmt;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      Object o = objectMethod(proxy, m, args);
      if (o != null)
        return o;
      switch (m.getName())
      {
        // Only one-argument getObject and getBlob turn LOB columns into this stub's locators and
        // record FOR UPDATE rows. getClob, getBytes, getString and the other getters return H2's
        // values unchanged, and LOBs read through them are never written back at commit.
        case "getObject":
        case "getBlob":
          if (args.length != 1)
            break;
          int col = args[0] instanceof Integer ? ((Integer)args[0]).intValue() : m_rs.findColumn((String)args[0]);
          Object v = value(m_rs, col, m_locks);
          if (m.getName().equals("getBlob") && v != null && !(v instanceof Blob))
            throw new OracleSQLException("ORA-17004: Invalid column type");
          return v;
        case "getMetaData":
          return proxy(new MetaDataHandler(m_rs.getMetaData(), m_locks), ResultSetMetaData.class);
        case "getStatement":
          return m_stmt;
        default:
          break;
      }
      return call(m_rs, m, args);
    }
  }

  private final class MetaDataHandler implements InvocationHandler
  {
    private final ResultSetMetaData m_md;
    private final boolean m_locks;

    MetaDataHandler(ResultSetMetaData md, boolean locks)
    {
      m_md = md;
      m_locks = locks;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      Object o = objectMethod(proxy, m, args);
      if (o != null)
        return o;
      switch (m.getName())
      {
        case "getColumnCount":
          // The row id a FOR UPDATE query carries is not shown.
          return Integer.valueOf(m_md.getColumnCount() - (m_locks ? 1 : 0));
        case "getColumnType":
        {
          String d = domain(m_md, ((Integer)args[0]).intValue());
          if (d.startsWith("ORDSYS."))
            return Integer.valueOf(Types.STRUCT);
          if (d.endsWith(".BFILE"))
            return Integer.valueOf(Types.OTHER);
          break;
        }
        case "getColumnTypeName":
        {
          String d = domain(m_md, ((Integer)args[0]).intValue());
          if (d.startsWith("ORDSYS."))
            return d;
          if (d.endsWith(".BFILE"))
            return "BFILE";
          String t = m_md.getColumnTypeName(((Integer)args[0]).intValue());
          return TYPE_NAMES.containsKey(t) ? TYPE_NAMES.get(t) : t;
        }
        default:
          break;
      }
      return call(m_md, m, args);
    }
  }
}
