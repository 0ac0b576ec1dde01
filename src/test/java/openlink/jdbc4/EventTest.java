/*
 * Checks that a failover reported by the agent reaches the AppEventListener added to the
 * connection. The first test drives failovers by sending SHUTDOWN and then more statements. The
 * second calls OPLUtility.Check4AgentEvent directly with codes, ErrInfo messages and a connection
 * that serves as the event source.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import openlink.sql.AppEvent;
import openlink.sql.AppEventListener;

import org.junit.Test;

/**
 * Job 11: application events when the agent reports a failover.
 */
public class EventTest
{
  @Test
  public void listenerIsToldOfAFailoverUntilRemoved () throws Exception
  {
    try (Connection c = StandIn.connect ("events"))
      {
	final List<AppEvent> events = new ArrayList<AppEvent> ();
	AppEventListener l = new AppEventListener ()
	{
	  public void appEventHappened (AppEvent e)
	  {
	    events.add (e);
	  }
	};
	((OPLConnection) c).addAppEventListener (l);
	Statement st = c.createStatement ();
	st.execute ("create table before_failover (n int)");
	st.execute ("SHUTDOWN");
	/* the agent finds its database gone, fails over to a new one and carries the call out */
	st.execute ("create table after_failover (n int)");
	// Exactly one event for the first failover, with the connection itself as its source.
	assertEquals (1, events.size ());
	assertSame (c, events.get (0).getSource ());
	ResultSet rs = st.executeQuery ("select count(*) from information_schema.tables where table_name = 'AFTER_FAILOVER'");
	rs.next ();
	assertEquals (1, rs.getInt (1));
	/* a call that fails after the failover still tells of it */
	st.execute ("SHUTDOWN");
	// The query fails because the table is not in the database reached by the new failover; its
	// message names AFTER_FAILOVER.
	try
	  {
	    st.executeQuery ("select count(*) from after_failover");
	    fail ();
	  }
	catch (java.sql.SQLException e)
	  {
	    assertTrue (e.getMessage (), e.getMessage ().contains ("AFTER_FAILOVER"));
	  }
	assertEquals (2, events.size ());
	assertEquals (AppEvent.EV_FAILOVER_SUCCESS, events.get (1).getEventId ());
	assertSame (c, events.get (1).getSource ());

	((OPLConnection) c).removeAppEventListener (l);
	// With the listener removed, a further failover leaves the count at 2.
	st.execute ("SHUTDOWN");
	st.execute ("create table again (n int)");
	assertEquals (2, events.size ());
      }
  }

  @Test
  public void agentEventsFromCodesAndMessages ()
  {
    Connection src = (Connection) java.lang.reflect.Proxy.newProxyInstance (
      Connection.class.getClassLoader (), new Class<?>[] { Connection.class }, (p, m, a) -> null);
    final List<AppEvent> events = new ArrayList<AppEvent> ();
    Vector<AppEventListener> listeners = new Vector<AppEventListener> ();
    listeners.add (new AppEventListener ()
    {
      public void appEventHappened (AppEvent e)
      {
	events.add (e);
      }
    });
    ErrInfo none = new ErrInfo ();
    none.messages = new String[] { "" };
    // Code 170 gives 0 and a success event, and code 171 with no ErrInfo gives 15 and an abort
    // event, as the next asserts show.
    assertEquals (0, OPLUtility.Check4AgentEvent (170, none, src, listeners));
    assertEquals (15, OPLUtility.Check4AgentEvent (171, null, src, listeners));
    assertEquals (2, events.size ());
    assertEquals (AppEvent.EV_FAILOVER_SUCCESS, events.get (0).getEventId ());
    assertEquals (AppEvent.EV_FAILOVER_ABORT, events.get (1).getEventId ());

    ErrInfo completed = new ErrInfo ();
    completed.messages = new String[] { "[agent] Failover completed. Reconnected to the database" };
    // With code 15, a message containing "Failover completed", or "Failover aborted" even as the
    // second message, adds one event each, and the code is returned unchanged.
    assertEquals (15, OPLUtility.Check4AgentEvent (15, completed, src, listeners));
    ErrInfo aborted = new ErrInfo ();
    aborted.messages = new String[] { "first", "Failover aborted. no database" };
    assertEquals (15, OPLUtility.Check4AgentEvent (15, aborted, src, listeners));
    assertEquals (4, events.size ());

    /* an error without those messages, and an empty one, is no event */
    assertEquals (15, OPLUtility.Check4AgentEvent (15, none, src, listeners));
    ErrInfo other = new ErrInfo ();
    other.messages = new String[] { "Table not found" };
    // Code 63 with an unrelated message is also returned unchanged, with no event.
    assertEquals (63, OPLUtility.Check4AgentEvent (63, other, src, listeners));
    assertEquals (4, events.size ());
  }
}
