/*
 * Tests XA transactions through DTXConnection, with a second connection that counts the committed
 * rows. After xa_open, one branch is prepared, found by recover and committed. A second branch is
 * rolled back, and a third is committed in one phase. After xa_close the connection writes again
 * outside any branch.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import openlink.sql.DTXConnection;
import openlink.sql.DTXException;

import org.junit.Test;

/**
 * Job 10: XA transactions through DTXConnection.
 */
public class XATest
{
  private static int count (Connection c) throws Exception
  {
    ResultSet rs = c.createStatement ().executeQuery ("select count(*) from xt");
    rs.next ();
    return rs.getInt (1);
  }

  @Test
  public void twoPhaseCommitRollbackAndRecover () throws Exception
  {
    try (Connection c = StandIn.connect ("xa"); Connection other = StandIn.connect ("xa"))
      {
	c.createStatement ().execute ("create table xt (n int)");
	DTXConnection dtx = (DTXConnection) c;
	// A second xa_open on the same connection must fail with error code -5.
	assertEquals (DTXConnection.XA_OK, dtx.xa_open (DTXConnection.TMNOFLAGS));
	try
	  {
	    dtx.xa_open (DTXConnection.TMNOFLAGS);
	    fail ("opened twice");
	  }
	catch (DTXException e)
	  {
	    assertEquals (-5, e.errorCode);
	  }

	// Format 99, global transaction id {1, 2, 3} and branch qualifier {4}.
	XID one = new XID (99, new byte[] { 1, 2, 3 }, new byte[] { 4 });
	dtx.xa_start (one, DTXConnection.TMNOFLAGS);
	c.createStatement ().executeUpdate ("insert into xt values (1)");
	dtx.xa_end (one, DTXConnection.TMSUCCESS);
	assertEquals (DTXConnection.XA_OK, dtx.xa_prepare (one));
	// A scan from start to end finds exactly the prepared branch, and it equals the XID passed in.
	XID[] prepared = dtx.xa_recover (DTXConnection.TMSTARTRSCAN | DTXConnection.TMENDRSCAN);
	assertEquals (1, prepared.length);
	assertEquals (one, prepared[0]);
	// The rows of a prepared branch stay unseen by the other connection until commit.
	assertEquals (0, count (other));
	dtx.xa_commit (one, false);
	assertEquals (1, count (other));
	assertEquals (0, dtx.xa_recover (DTXConnection.TMSTARTRSCAN | DTXConnection.TMENDRSCAN).length);

	XID two = new XID (99, new byte[] { 5 }, new byte[] { 6 });
	dtx.xa_start (two, DTXConnection.TMNOFLAGS);
	c.createStatement ().executeUpdate ("insert into xt values (2)");
	dtx.xa_end (two, DTXConnection.TMSUCCESS);
	dtx.xa_rollback (two);
	assertEquals (1, count (other));

	XID three = new XID (99, new byte[] { 7 }, new byte[] { 8 });
	dtx.xa_start (three, DTXConnection.TMNOFLAGS);
	c.createStatement ().executeUpdate ("insert into xt values (3)");
	dtx.xa_end (three, DTXConnection.TMSUCCESS);
	// The one-phase flag commits without a prior xa_prepare.
	dtx.xa_commit (three, true);
	assertEquals (2, count (other));
	try
	  {
	    // Committing a branch that has already finished must throw DTXException.
	    dtx.xa_commit (three, false);
	    fail ("a finished branch committed again");
	  }
	catch (DTXException e)
	  {
	  }

	dtx.xa_SetTransactionTimeout (30);
	assertEquals (30, dtx.xa_GetTransactionTimeout ());
	assertEquals (DTXConnection.XA_OK, dtx.xa_close (DTXConnection.TMNOFLAGS));
	// After xa_close the insert runs outside any branch, and the other connection counts it,
	// giving 3.
	c.createStatement ().executeUpdate ("insert into xt values (4)");
	assertEquals (3, count (other));
      }
  }
}
