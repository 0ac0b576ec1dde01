/*
 * Runs prepared and plain statements on connections from StandIn. It covers typed setters and
 * setObject conversions, nulls, parameter and result metadata, batches that stop at the first
 * failure, the statement pool enabled by URL options, and the merging of usage values on
 * OPLStatement.Parameter. Values are written, then read back with getters and compared.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.junit.Test;

/**
 * Job 3: prepared statements, parameters and batches against the stand-in.
 */
public class PreparedTest
{
  @Test
  public void parametersOfEveryTypeRoundTrip () throws Exception
  {
    try (Connection c = StandIn.connect ("prepared"))
      {
	c.createStatement ().execute ("create table p (id int, i int, l bigint, s smallint, t tinyint, "
				      + "bo boolean, f real, d double, n decimal(12,3), v varchar(30), "
				      + "b varbinary(20), dt date, tm time, ts timestamp)");
	PreparedStatement ps = c.prepareStatement ("insert into p values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	// An INSERT returns no columns, so its metadata has a count of 0.
	ResultSetMetaData none = ps.getMetaData ();
	assertEquals (0, none.getColumnCount ());
	ParameterMetaData pmd = ps.getParameterMetaData ();
	// Parameter 3 goes to column l, declared bigint.
	assertEquals (14, pmd.getParameterCount ());
	assertEquals (Types.BIGINT, pmd.getParameterType (3));

	ps.setInt (1, 1);
	ps.setInt (2, -7);
	ps.setLong (3, 9876543210L);
	ps.setShort (4, (short) 300);
	ps.setByte (5, (byte) 12);
	ps.setBoolean (6, true);
	ps.setFloat (7, 1.25f);
	ps.setDouble (8, -3.5);
	ps.setBigDecimal (9, new BigDecimal ("12345.678"));
	ps.setString (10, "h\u00e9llo");
	ps.setBytes (11, new byte[] { 1, 2, 3 });
	ps.setDate (12, java.sql.Date.valueOf ("2024-02-29"));
	ps.setTime (13, java.sql.Time.valueOf ("08:09:10"));
	// The fraction .25 must survive into the stored timestamp.
	ps.setTimestamp (14, Timestamp.valueOf ("2024-02-29 08:09:10.25"));
	assertEquals (1, ps.executeUpdate ());

	/* the same statement again, with new values, nulls and setObject */
	ps.clearParameters ();
	ps.setObject (1, 2);
	// The string "5" with a target of Types.INTEGER is converted and reads back as 5.
	ps.setObject (2, "5", Types.INTEGER);
	ps.setObject (3, Long.valueOf (-1));
	ps.setNull (4, Types.SMALLINT);
	ps.setNull (5, Types.TINYINT);
	ps.setObject (6, Boolean.FALSE);
	ps.setNull (7, Types.REAL);
	ps.setObject (8, Double.valueOf (0.5));
	ps.setObject (9, new BigDecimal ("-1.5"));
	ps.setNull (10, Types.VARCHAR);
	ps.setNull (11, Types.VARBINARY);
	ps.setObject (12, java.sql.Date.valueOf ("1970-01-01"));
	ps.setNull (13, Types.TIME);
	Calendar cal = Calendar.getInstance ();
	// The calendar is the default one, so the value read back without a calendar is the same
	// timestamp.
	ps.setTimestamp (14, Timestamp.valueOf ("2000-01-01 00:00:01"), cal);
	assertEquals (1, ps.executeUpdate ());

	PreparedStatement q = c.prepareStatement ("select * from p where id = ?");
	// A SELECT reports its 14 columns before it is executed.
	assertEquals (14, q.getMetaData ().getColumnCount ());
	q.setInt (1, 1);
	ResultSet rs = q.executeQuery ();
	assertTrue (rs.next ());
	assertEquals (-7, rs.getInt (2));
	assertEquals (9876543210L, rs.getLong (3));
	assertEquals (300, rs.getShort (4));
	assertEquals (12, rs.getByte (5));
	assertTrue (rs.getBoolean (6));
	assertEquals (1.25f, rs.getFloat (7), 0);
	assertEquals (-3.5, rs.getDouble (8), 0);
	assertEquals (new BigDecimal ("12345.678"), rs.getBigDecimal (9));
	assertEquals ("h\u00e9llo", rs.getString (10));
	assertArrayEquals (new byte[] { 1, 2, 3 }, rs.getBytes (11));
	assertEquals (java.sql.Date.valueOf ("2024-02-29"), rs.getDate (12));
	assertEquals ("08:09:10", rs.getTime (13).toString ());
	assertEquals (Timestamp.valueOf ("2024-02-29 08:09:10.25"), rs.getTimestamp (14));

	q.setInt (1, 2);
	rs = q.executeQuery ();
	assertTrue (rs.next ());
	assertEquals (5, rs.getInt (2));
	assertEquals (-1, rs.getLong (3));
	// getShort returns a value even for a null cell; wasNull is what tells it was null.
	rs.getShort (4);
	assertTrue (rs.wasNull ());
	assertFalse (rs.getBoolean (6));
	// The column is decimal(12,3) and BigDecimal.equals compares scale, so -1.5 must come back as
	// -1.500.
	assertEquals (new BigDecimal ("-1.500"), rs.getBigDecimal (9));
	assertNull (rs.getString (10));
	assertNull (rs.getBytes (11));
	assertEquals (Timestamp.valueOf ("2000-01-01 00:00:01"), rs.getTimestamp (14));
	assertFalse (rs.next ());
      }
  }

  @Test
  public void batchesGiveOneCountPerCommandAndStopAtAFailure () throws Exception
  {
    try (Connection c = StandIn.connect ("batch"))
      {
	Statement st = c.createStatement ();
	st.execute ("create table b (id int primary key, v varchar(10))");
	st.addBatch ("insert into b values (1, 'a')");
	st.addBatch ("insert into b values (2, 'b')");
	st.addBatch ("update b set v = 'z'");
	// One count per command; the update touches both rows, hence 2.
	assertArrayEquals (new int[] { 1, 1, 2 }, st.executeBatch ());

	PreparedStatement ps = c.prepareStatement ("insert into b values (?, ?)");
	for (int i = 3; i <= 5; i++)
	  {
	    ps.setInt (1, i);
	    ps.setString (2, "v" + i);
	    ps.addBatch ();
	  }
	// Each of the three bound rows counts 1.
	assertArrayEquals (new int[] { 1, 1, 1 }, ps.executeBatch ());

	ps.setInt (1, 6);
	ps.setString (2, "x");
	ps.addBatch ();
	ps.setInt (1, 1);	/* a duplicate key */
	ps.setString (2, "y");
	ps.addBatch ();
	try
	  {
	    ps.executeBatch ();
	    fail ("a duplicate key went through");
	  }
	catch (BatchUpdateException e)
	  {
	    // Only the count of the command before the failing one is reported: the batch stopped at
	    // the duplicate.
	    assertArrayEquals (new int[] { 1 }, e.getUpdateCounts ());
	  }
	ResultSet rs = st.executeQuery ("select count(*) from b");
	rs.next ();
	// Six rows: 1 to 5 plus id 6, which the failed batch kept.
	assertEquals (6, rs.getInt (1));

	PreparedStatement sel = c.prepareStatement ("select * from b where id = ?");
	sel.setInt (1, 1);
	sel.addBatch ();
	try
	  {
	    sel.executeBatch ();
	    fail ("a SELECT ran in a batch");
	  }
	catch (BatchUpdateException e)
	  {
	    // A SELECT in a batch fails with the text of OPLMessage 73.
	    assertTrue (e.getMessage (), e.getMessage ().contains (OPLMessage.getMessage (73)));
	  }
      }
  }

  @Test
  public void poolHandsBackTheSameStatementClearedAndEvictsTheEldest () throws Exception
  {
    // The pool is enabled and sized to two statements through URL options.
    try (Connection c = DriverManager.getConnection (StandIn.url ("pool", "USEPSTMTPOOL=Y/PSTMTPOOLSIZE=2")))
      {
	c.createStatement ().execute ("create table q (n int)");
	PreparedStatement a = c.prepareStatement ("insert into q values (?)");
	a.setInt (1, 1);
	a.close ();
	PreparedStatement again = c.prepareStatement ("insert into q values (?)");
	// close returned it to the pool, and the same SQL hands back the same object.
	assertSame (a, again);
	try
	  {
	    // The parameter set before close did not survive, so executing fails.
	    again.executeUpdate ();
	    fail ("the pooled statement kept its parameter");
	  }
	catch (SQLException e)
	  {
	  }
	again.close ();
	PreparedStatement b = c.prepareStatement ("select n from q");
	b.close ();
	PreparedStatement d = c.prepareStatement ("select n + 1 from q");
	// Closing d puts a third statement into a pool of two: the insert, closed first, is evicted.
	d.close ();
	/* the pool holds two: the first statement was evicted and really closed */
	assertNotSame (a, c.prepareStatement ("insert into q values (?)"));
	assertSame (d, c.prepareStatement ("select n + 1 from q"));
      }
  }

  @Test
  public void parameterUsagesMerge () throws Exception
  {
    try (Connection c = StandIn.connect ("usage"))
      {
	// The statement serves as the outer instance for the inner Parameter class.
	OPLPreparedStatement ps = (OPLPreparedStatement) c.prepareStatement ("values (?)");
	OPLStatement.Parameter p = ps.new Parameter ();
	// Setting 1 then 4 merges into 2; the reverse order gives 2 as well, and a further 4 leaves it
	// at 2.
	p.setParamUsage (1);
	assertEquals (1, p.usage);
	p.setParamUsage (4);
	assertEquals (2, p.usage);
	p = ps.new Parameter ();
	p.setParamUsage (4);
	p.setParamUsage (1);
	assertEquals (2, p.usage);
	p.setParamUsage (4);
	assertEquals (2, p.usage);
      }
  }
}
