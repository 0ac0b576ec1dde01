/*
 * Tests connection settings and transactions. The first test uses a second connection to check
 * that only committed rows become visible, through savepoints, rollback and switching autocommit.
 * The second walks isolation, catalog, read-only, holdability, nativeSQL, client info, network
 * timeout, unwrapping and abort. The third opens with READONLY=Y and checks that reads work but
 * writes fail.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.concurrent.Executor;

import org.junit.Test;

/**
 * Job 8: connection settings, transactions and savepoints.
 */
public class TransactionTest
{
  /**
   * Counts the rows of tx as seen by the given connection.
   */
  private static int count (Connection c) throws SQLException
  {
    ResultSet rs = c.createStatement ().executeQuery ("select count(*) from tx");
    rs.next ();
    return rs.getInt (1);
  }

  @Test
  public void commitAndRollbackWithASavepointSeenFromAnotherConnection () throws Exception
  {
    try (Connection a = StandIn.connect ("tx"); Connection b = StandIn.connect ("tx"))
      {
	a.createStatement ().execute ("create table tx (n int)");
	a.setAutoCommit (false);
	assertFalse (a.getAutoCommit ());
	Statement st = a.createStatement ();
	st.executeUpdate ("insert into tx values (1)");
	// sp follows row 1 and named follows row 2. Releasing named and then rolling back to sp leaves
	// only row 1 pending.
	Savepoint sp = a.setSavepoint ();
	st.executeUpdate ("insert into tx values (2)");
	Savepoint named = a.setSavepoint ("after_two");
	assertEquals ("after_two", named.getSavepointName ());
	st.executeUpdate ("insert into tx values (3)");
	a.releaseSavepoint (named);
	a.rollback (sp);
	// Connection b sees no rows before the commit and one row after it.
	assertEquals (0, count (b));
	a.commit ();
	assertEquals (1, count (b));

	st.executeUpdate ("insert into tx values (4)");
	// rollback discards row 4, so b still sees one row. With autocommit back on, row 5 is
	// committed at once, which makes 2.
	a.rollback ();
	assertEquals (1, count (b));
	a.setAutoCommit (true);
	st.executeUpdate ("insert into tx values (5)");
	assertEquals (2, count (b));
      }
  }

  @Test
  public void settingsOfTheConnection () throws Exception
  {
    try (Connection c = StandIn.connect ("settings"))
      {
	// The connection starts at TRANSACTION_NONE. Choosing SERIALIZABLE turns autocommit off, and
	// returning to NONE turns it back on.
	assertEquals (Connection.TRANSACTION_NONE, c.getTransactionIsolation ());
	c.setTransactionIsolation (Connection.TRANSACTION_SERIALIZABLE);
	assertFalse (c.getAutoCommit ());
	assertEquals (Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation ());
	c.setTransactionIsolation (Connection.TRANSACTION_READ_COMMITTED);
	assertEquals (Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation ());
	c.setTransactionIsolation (Connection.TRANSACTION_NONE);
	assertTrue (c.getAutoCommit ());
	assertEquals (Connection.TRANSACTION_NONE, c.getTransactionIsolation ());

	assertEquals ("PUBLIC", c.getCatalog ());
	c.setCatalog ("PUBLIC");
	assertFalse (c.isReadOnly ());
	c.setReadOnly (true);
	assertTrue (c.isReadOnly ());
	c.setReadOnly (false);

	// Only HOLD_CURSORS_OVER_COMMIT is accepted, on the connection and on new statements alike.
	assertEquals (java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT, c.getHoldability ());
	c.setHoldability (java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT);
	try
	  {
	    c.setHoldability (java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	    fail ("closing cursors at commit was accepted");
	  }
	catch (SQLException e)
	  {
	  }
	try
	  {
	    c.createStatement (java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
			       java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	    fail ("a statement with another holdability was made");
	  }
	catch (SQLException e)
	  {
	  }

	// nativeSQL must replace the escape braces and keep the rest of the text.
	String nat = c.nativeSQL ("SELECT {fn CURDATE()} FROM T");
	assertFalse (nat, nat.contains ("{"));
	assertTrue (nat, nat.toUpperCase ().contains ("FROM T"));
	assertTrue (c.isValid (5));
	try
	  {
	    // setClientInfo is refused, and the exception lists the property that failed.
	    c.setClientInfo ("ApplicationName", "x");
	    fail ("a client info property was taken");
	  }
	catch (SQLClientInfoException e)
	  {
	    assertTrue (e.getFailedProperties ().containsKey ("ApplicationName"));
	  }
	// This executor runs each task on the calling thread. A timeout of 30000 is asked for, yet
	// 60000 is read back.
	Executor now = Runnable::run;
	c.setNetworkTimeout (now, 30000);
	assertEquals (60000, c.getNetworkTimeout ());
	// The connection unwraps to both OPLConnection and DTXConnection.
	assertTrue (c.isWrapperFor (OPLConnection.class));
	assertNotNull (c.unwrap (openlink.sql.DTXConnection.class));
	c.abort (now);
	assertTrue (c.isClosed ());
      }
  }

  @Test
  public void readOnlyOptionRefusesWrites () throws Exception
  {
    // A separate connection without the option creates table w first.
    StandIn.connect ("ro").createStatement ().execute ("create table w (n int)");
    try (Connection c = DriverManager.getConnection (StandIn.url ("ro", "READONLY=Y")))
      {
	assertTrue (c.isReadOnly ());
	c.createStatement ().executeQuery ("select * from w").close ();
	try
	  {
	    // An insert over the READONLY=Y connection must fail, while the select above succeeds.
	    c.createStatement ().executeUpdate ("insert into w values (1)");
	    fail ("a read-only connection wrote");
	  }
	catch (SQLException e)
	  {
	  }
      }
  }
}
