/*
 * Tests calls to stored procedures through CallableStatement on connections from StandIn.connect.
 * Each test first creates its procedure in the "proc" database and then calls it. Parameters are
 * set and read by position and by name. Large-object OUT parameters are read once with values and
 * once as SQL NULL. A procedure with two dynamic result sets is walked with getMoreResults. Each
 * connection is opened in try-with-resources, so it is closed even when an assertion fails.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/**
 * Job 4: stored procedures through CallableStatement against the stand-in.
 */
public class ProcedureTest
{
  @Test
  public void inOutAndInOutParametersByIndexAndByName () throws Exception
  {
    try (Connection c = StandIn.connect ("proc"))
      {
	c.createStatement ().execute ("create procedure io (in a int, out b int, inout t varchar(20)) "
				      + "begin atomic set b = a * 2; set t = t || '!'; end");
	// With a = 21 the procedure sets b to 42 and appends '!' to t, so "hi" comes back as "hi!".
	// The third parameter is both set and registered because it is INOUT.
	CallableStatement cs = c.prepareCall ("{call io(?, ?, ?)}");
	cs.setInt (1, 21);
	cs.registerOutParameter (2, Types.INTEGER);
	cs.setString (3, "hi");
	cs.registerOutParameter (3, Types.VARCHAR);
	cs.execute ();
	assertEquals (42, cs.getInt (2));
	assertEquals ("hi!", cs.getString (3));

	cs = c.prepareCall ("{call io(?, ?, ?)}");
	// Names are upper case when set but lower case when read, so these calls depend on parameter
	// names matching regardless of case.
	cs.setInt ("A", 5);
	cs.registerOutParameter ("B", Types.INTEGER);
	cs.setString ("T", "yo");
	cs.registerOutParameter ("T", Types.VARCHAR);
	cs.execute ();
	assertEquals (10, cs.getInt ("b"));
	assertEquals ("yo!", cs.getString ("t"));
	// The call leaves no further result, so getMoreResults answers false and the update count is
	// -1.
	assertFalse (cs.getMoreResults ());
	assertEquals (-1, cs.getUpdateCount ());
      }
  }

  @Test
  public void clobAndBlobOutputParametersWithValuesAndNull () throws Exception
  {
    try (Connection c = StandIn.connect ("proc"))
      {
	c.createStatement ().execute ("create procedure getdoc (in k int, out body clob, out pic blob) "
				      + "begin atomic if k = 1 then set body = 'text one'; "
				      + "set pic = x'0102'; end if; end");
	CallableStatement cs = c.prepareCall ("{call getdoc(?, ?, ?)}");
	cs.registerOutParameter (2, Types.CLOB);
	cs.registerOutParameter (3, Types.BLOB);
	cs.setInt (1, 1);
	cs.execute ();
	assertEquals ("text one", cs.getClob (2).getSubString (1, 8));
	assertEquals ("text one", cs.getString (2));
	assertArrayEquals (new byte[] { 1, 2 }, cs.getBlob (3).getBytes (1, 2));
	assertEquals (2, cs.getBlob (3).length ());
	// A second execute with k = 2 skips the IF and leaves both OUT parameters NULL, so every
	// getter answers null and wasNull reports it.
	cs.setInt (1, 2);
	cs.execute ();
	assertNull (cs.getString (2));
	assertTrue (cs.wasNull ());
	assertNull (cs.getClob (2));
	assertNull (cs.getBlob (3));
	assertNull (cs.getNClob (2));
	assertNull (cs.getCharacterStream (2));
      }
  }

  @Test
  public void procedureReturningTwoResultSets () throws Exception
  {
    try (Connection c = StandIn.connect ("proc"))
      {
	Statement st = c.createStatement ();
	st.execute ("create table pr (n int)");
	st.execute ("insert into pr values (1), (2), (3)");
	st.execute ("create procedure two () reads sql data dynamic result sets 2 begin atomic "
		    + "declare r1 cursor with return for select n from pr order by n; "
		    + "declare r2 cursor with return for select 'x' as s from pr where n = 2; "
		    + "open r1; open r2; end");
	CallableStatement cs = c.prepareCall ("{call two()}");
	assertTrue (cs.execute ());
	ResultSet rs = cs.getResultSet ();
	int n = 0;
	while (rs.next ())
	  assertEquals (++n, rs.getInt (1));
	assertEquals (3, n);
	// The second cursor selects 'x' only where n = 2, so it yields exactly one row. After it,
	// getMoreResults is false and getResultSet is null.
	assertTrue (cs.getMoreResults ());
	rs = cs.getResultSet ();
	assertTrue (rs.next ());
	assertEquals ("x", rs.getString ("S"));
	assertFalse (rs.next ());
	assertFalse (cs.getMoreResults ());
	assertNull (cs.getResultSet ());
      }
  }
}
