/*
 * Tests running SQL and reading results forward-only. A table of ten column types is filled,
 * updated and read back with typed getters, getObject and metadata, including a third row that is
 * NULL in every column but i. Update counts are checked for single inserts, an update of two rows
 * and a delete that matches nothing. A second test reads more rows than one fetch block holds,
 * caps them with setMaxRows and reads back a cursor name set on the statement.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 2: run SQL and read results forward-only, through DriverManager against the stand-in.
 */
public class ResultsTest
{
  @Test
  public void readsEveryTypeAndNull () throws Exception
  {
    try (Connection c = StandIn.connect ("results"))
      {
	Statement st = c.createStatement ();
	assertFalse (st.execute ("create table t (i int, b bigint, d decimal(10,2), f double, "
				 + "v varchar(20), dt date, tm time, ts timestamp, vb varbinary(10), bo boolean)"));
	assertEquals (1, st.executeUpdate ("insert into t values (1, 12345678901, 123.45, 1.5, 'abc', "
					   + "'2020-01-02', '10:11:12', '2020-01-02 10:11:12.5', X'01FF', true)"));
	assertEquals (1, st.executeUpdate ("insert into t values (2, -5, -0.5, -2.25, 'xyz', "
					   + "'1999-12-31', '23:59:58', '1999-12-31 23:59:58', X'00', false)"));
	assertEquals (1, st.executeUpdate ("insert into t (i) values (3)"));
	// Only rows 1 and 2 match i < 3, so the count is 2, and their f values become 3.0 and -4.5.
	assertEquals (2, st.executeUpdate ("update t set f = f * 2 where i < 3"));
	assertEquals (0, st.executeUpdate ("delete from t where i = 99"));

	ResultSet rs = st.executeQuery ("select * from t order by i");
	ResultSetMetaData md = rs.getMetaData ();
	assertEquals (10, md.getColumnCount ());
	// Unquoted identifiers come back in upper case, so column d is named "D".
	assertEquals ("D", md.getColumnName (3));
	assertEquals (Types.BIGINT, md.getColumnType (2));
	assertEquals (Types.DATE, md.getColumnType (6));
	assertEquals (Types.TIMESTAMP, md.getColumnType (8));

	assertTrue (rs.next ());
	assertEquals (1, rs.getInt ("I"));
	assertEquals (12345678901L, rs.getLong (2));
	assertEquals (new BigDecimal ("123.45"), rs.getBigDecimal (3));
	assertEquals (3.0, rs.getDouble (4), 0);
	assertEquals ("abc", rs.getString (5));
	assertEquals (java.sql.Date.valueOf ("2020-01-02"), rs.getDate (6));
	assertEquals ("10:11:12", rs.getTime (7).toString ());
	assertEquals (java.sql.Timestamp.valueOf ("2020-01-02 10:11:12.5"), rs.getTimestamp (8));
	assertArrayEquals (new byte[] { 1, (byte) 0xff }, rs.getBytes (9));
	assertTrue (rs.getBoolean (10));
	assertFalse (rs.wasNull ());
	assertEquals (Long.valueOf (12345678901L), rs.getObject (2));

	assertTrue (rs.next ());
	assertEquals (-5, rs.getLong (2));
	// The decimal(10,2) column keeps its scale, so -0.5 reads back as -0.50, and BigDecimal.equals
	// compares scale as well as value.
	assertEquals (new BigDecimal ("-0.50"), rs.getObject (3));
	assertEquals (Boolean.FALSE, rs.getObject ("bo"));

	assertTrue (rs.next ());
	// Row 3 was inserted with only i, so getLong on its NULL gives 0, and wasNull tells that apart
	// from a stored zero.
	assertEquals (0, rs.getLong (2));
	assertTrue (rs.wasNull ());
	assertNull (rs.getString (5));
	assertNull (rs.getObject (6));
	assertFalse (rs.next ());
	try
	  {
	    // The exception's message must name the column that was asked for.
	    rs.findColumn ("nothere");
	    fail ("an unknown column was found");
	  }
	catch (SQLException e)
	  {
	    assertTrue (e.getMessage ().contains ("nothere"));
	  }
	rs.close ();
	assertTrue (rs.isClosed ());

	// With an alias, the label is LABEL while the column name stays V, and getString finds the
	// column by its label.
	rs = st.executeQuery ("select v as label from t where i = 1");
	assertEquals ("LABEL", rs.getMetaData ().getColumnLabel (1));
	assertEquals ("V", rs.getMetaData ().getColumnName (1));
	assertTrue (rs.next ());
	assertEquals ("abc", rs.getString ("label"));
      }
  }

  @Test
  public void readsResultsLongerThanOneBlockAndHonoursMaxRows () throws Exception
  {
    try (Connection c = StandIn.connect ("results"))
      {
	Statement st = c.createStatement ();
	st.execute ("create table many (n int)");
	// Seventy-five rows take several fetch blocks, so the loop checks that rows keep their order
	// across block boundaries.
	for (int i = 1; i <= 75; i++)
	  st.executeUpdate ("insert into many values (" + i + ")");
	ResultSet rs = st.executeQuery ("select n from many order by n");
	int n = 0;
	while (rs.next ())
	  assertEquals (++n, rs.getInt (1));
	assertEquals (75, n);
	// maxRows stays on the statement, so the next query over the same 75 rows stops after 30.
	st.setMaxRows (30);
	assertEquals (30, st.getMaxRows ());
	rs = st.executeQuery ("select n from many order by n");
	n = 0;
	while (rs.next ())
	  n++;
	assertEquals (30, n);
	st.setCursorName ("orders");
	assertEquals ("orders", st.executeQuery ("select n from many").getCursorName ());
      }
  }
}
