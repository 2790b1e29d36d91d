package oracle.jdbc.driver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.BFILE;
import oracle.sql.BLOB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the database server stand-in that the image functions and the annotator rest on. */
class DatabaseServerTest
{
  @TempDir
  static Path s_dir;

  @BeforeAll
  static void database()
  {
    System.setProperty(OracleDriver.DB_DIR_PROPERTY, s_dir.toString());
  }

  private static byte[] blob(Connection c, int id) throws SQLException
  {
    PreparedStatement ps = c.prepareStatement("select data from blobs where id = ?");
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();
    rs.next();
    byte[] b = ((BLOB)rs.getBlob(1)).toBytes();
    ps.close();
    return b;
  }

  @Test
  void blobSelectedForUpdateIsStoredAtCommitAndDroppedAtRollback() throws Exception
  {
    Connection c = new OracleDriver().defaultConnection();
    c.setAutoCommit(false);
    PreparedStatement ins = c.prepareStatement("insert into blobs (id, data) values (?, ?)");
    ins.setInt(1, 7);
    ins.setBytes(2, new byte[] { 1, 2, 3, 4 });
    ins.executeUpdate();
    c.commit();

    for (boolean commit : new boolean[] { false, true })
    {
      PreparedStatement ps = c.prepareStatement("select data from blobs where id = ? for update");
      ps.setString(1, "7");
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals(1, rs.getMetaData().getColumnCount());
      BLOB lob = (BLOB)rs.getBlob(1);
      // as the image functions' BLOB output stream does: trim through a PL/SQL block, then write
      CallableStatement trim = lob.getJavaSqlConnection().prepareCall(
        "declare myblob BLOB; begin myblob := ?;dbms_lob.trim(myblob,0); end;");
      trim.setBlob(1, lob);
      trim.execute();
      assertEquals(0, lob.length());
      lob.putBytes(1, new byte[] { 9, 8 });
      if (commit)
        c.commit();
      else
        c.rollback();
      assertArrayEquals(commit ? new byte[] { 9, 8 } : new byte[] { 1, 2, 3, 4 }, blob(c, 7));
    }
  }

  @Test
  void wrongPasswordAndUnresolvableServiceAreRefused() throws Exception
  {
    Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "ordmedia", "ORDMEDIA");
    assertEquals("ORDMEDIA", c.getMetaData().getUserName());
    c.close();
    SQLException e = assertThrows(OracleSQLException.class,
      () -> DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "ordmedia", "wrong"));
    assertTrue(e.getMessage().startsWith("ORA-01017"), e.getMessage());
    e = assertThrows(OracleSQLException.class,
      () -> DriverManager.getConnection("jdbc:oracle:oci8:@:@orcl", "ordmedia", "ORDMEDIA"));
    assertTrue(e.getMessage().startsWith("ORA-12154"), e.getMessage());
  }

  @Test
  void temporaryLobsAreCreatedTrimmedAndFreed() throws Exception
  {
    Connection c = DriverManager.getConnection("jdbc:default:connection:");
    CallableStatement cs = c.prepareCall("{call DBMS_LOB.createTemporary(?, true)}");
    cs.registerOutParameter(1, Types.BLOB);
    cs.execute();
    BLOB temp = (BLOB)cs.getObject(1);
    temp.putBytes(1, new byte[] { 5, 6, 7 });
    assertEquals(1, isTemporary(c, temp));
    assertEquals(0, isTemporary(c, new BLOB(c, new byte[1])));

    cs = c.prepareCall("{call DBMS_LOB.trim(?, ?)}");
    cs.setBlob(1, temp);
    cs.setInt(2, 1);
    cs.execute();
    assertArrayEquals(new byte[] { 5 }, temp.toBytes());

    cs = c.prepareCall("{call DBMS_LOB.freeTemporary(?)}");
    cs.setBlob(1, temp);
    cs.execute();
    assertEquals(0, isTemporary(DriverManager.getConnection("jdbc:default:connection"), temp));
  }

  private static int isTemporary(Connection c, BLOB b) throws SQLException
  {
    CallableStatement cs = c.prepareCall("{?= call DBMS_LOB.isTemporary(?)}");
    cs.registerOutParameter(1, 4);
    cs.setBlob(2, b);
    cs.execute();
    return cs.getInt(1);
  }

  @Test
  void defaultConnectionServesTheImageHelpersTables() throws Exception
  {
    File f = s_dir.resolve("in.bin").toFile();
    Files.write(f.toPath(), new byte[] { 42, 43 });
    Connection c = new oracle.jdbc.OracleDriver().defaultConnection();
    PreparedStatement ins = c.prepareStatement("insert into bfiles (id, data) values (?, ?)");
    ins.setInt(1, 1);
    ins.setString(2, f.getPath());
    ins.executeUpdate();
    PreparedStatement ps = c.prepareStatement("select data from bfiles where id = ?");
    ps.setString(1, "1");
    ResultSet rs = ps.executeQuery();
    rs.next();
    assertArrayEquals(new byte[] { 42, 43 }, ((BFILE)rs.getObject(1)).getBytes(1, 10));
    rs = c.createStatement().executeQuery("select value from nls_session_parameters where parameter = 'NLS_LANGUAGE'");
    rs.next();
    assertEquals("AMERICAN", rs.getString(1));
    c.close();
    assertTrue(!c.isClosed());

    CallableStatement cs = c.prepareCall("{?=call ORDSYS.ORDImgExtCodec_Pkg.no_such_function(?)}");
    cs.registerOutParameter(1, Types.INTEGER);
    SQLException e = assertThrows(OracleSQLException.class, cs::execute);
    assertTrue(e.getMessage().startsWith("PLS-00302"), e.getMessage());
    c.rollback();
  }
}
