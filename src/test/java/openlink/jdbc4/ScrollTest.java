/*
 * Tests scrollable and updatable result sets and the RowSet extension, each on a table s built by
 * the helper table. The first test moves over 35 rows with every positioning call and checks the
 * answers at both ends. The second changes, inserts and deletes rows through a CONCUR_UPDATABLE
 * result and checks the table with a fresh query. The third binds arrays to a four-row rowset,
 * moves by block and by bookmark, and runs block operations whose effect a query verifies.
 * Forward-only and read-only results must refuse backward moves and updates with messages naming
 * their type.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import openlink.sql.RowSet;

import org.junit.Test;

/**
 * Jobs 5 and 6: scrollable and updatable result sets, and the RowSet extension.
 */
public class ScrollTest
{
  /**
   * Creates table s in database db with ids 1 to rows, each v being "v" followed by its id, and
   * returns the open connection for the caller to close.
   */
  private static Connection table (String db, int rows) throws Exception
  {
    Connection c = StandIn.connect (db);
    Statement st = c.createStatement ();
    st.execute ("create table s (id int primary key, v varchar(10))");
    for (int i = 1; i <= rows; i++)
      st.executeUpdate ("insert into s values (" + i + ", 'v" + i + "')");
    return c;
  }

  @Test
  public void scrollsAMultiBlockResultInEveryDirection () throws Exception
  {
    try (Connection c = table ("scroll", 35))
      {
	ResultSet rs = c.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
	  .executeQuery ("select id, v from s order by id");
	assertTrue (rs.isBeforeFirst ());
	// last reaches row 35 across the whole result, and getRow reports that position.
	assertTrue (rs.last ());
	assertEquals (35, rs.getInt (1));
	assertTrue (rs.isLast ());
	assertEquals (35, rs.getRow ());
	assertTrue (rs.previous ());
	assertEquals (34, rs.getInt (1));
	assertFalse (rs.isLast ());
	assertTrue (rs.absolute (12));
	assertEquals ("v12", rs.getString (2));
	// A negative absolute position counts from the end: 35 + 1 - 3 = 33.
	assertTrue (rs.absolute (-3));
	assertEquals (33, rs.getInt (1));
	// relative moves from the current row: 33 - 20 = 13, then 13 + 15 = 28.
	assertTrue (rs.relative (-20));
	assertEquals (13, rs.getInt (1));
	assertTrue (rs.relative (15));
	assertEquals (28, rs.getInt (1));
	assertTrue (rs.first ());
	assertTrue (rs.isFirst ());
	assertEquals (1, rs.getInt (1));
	assertFalse (rs.previous ());
	assertTrue (rs.isBeforeFirst ());
	assertTrue (rs.next ());
	assertEquals (1, rs.getInt (1));
	// Moving past either end answers false and leaves the cursor after the last row (36 > 35) or
	// before the first (-40 is before row 1).
	assertFalse (rs.absolute (36));
	assertTrue (rs.isAfterLast ());
	assertTrue (rs.previous ());
	assertEquals (35, rs.getInt (1));
	assertFalse (rs.relative (1));
	assertTrue (rs.isAfterLast ());
	assertFalse (rs.absolute (-40));
	assertTrue (rs.isBeforeFirst ());
	rs.afterLast ();
	assertTrue (rs.isAfterLast ());
	// After beforeFirst, a plain next loop again sees all 35 rows in order.
	rs.beforeFirst ();
	int n = 0;
	while (rs.next ())
	  assertEquals (++n, rs.getInt (1));
	assertEquals (35, n);

	ResultSet fwd = c.createStatement ().executeQuery ("select id from s");
	try
	  {
	    fwd.previous ();
	    fail ("a forward-only result moved back");
	  }
	catch (SQLException e)
	  {
	    // The refusal's message must name TYPE_FORWARD_ONLY.
	    assertTrue (e.getMessage ().contains ("TYPE_FORWARD_ONLY"));
	  }
      }
  }

  @Test
  public void updatesInsertsAndDeletesThroughAResultSet () throws Exception
  {
    try (Connection c = table ("update", 5))
      {
	ResultSet rs = c.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
	  .executeQuery ("select id, v from s");
	assertEquals (ResultSet.CONCUR_UPDATABLE, rs.getConcurrency ());
	assertTrue (rs.absolute (2));
	rs.updateString (2, "two");
	// updateRow writes the pending change, after which the row shows the new value and rowUpdated
	// is true.
	rs.updateRow ();
	assertEquals ("two", rs.getString (2));
	assertTrue (rs.rowUpdated ());

	assertTrue (rs.absolute (3));
	rs.updateString ("V", "never");
	// cancelRowUpdates drops the pending "never" before it is written, so refreshRow reads back
	// the stored v3.
	rs.cancelRowUpdates ();
	rs.refreshRow ();
	assertEquals ("v3", rs.getString (2));

	// Inserts id 99 with v "new"; moveToCurrentRow returns to the row that was current before the
	// insert.
	rs.moveToInsertRow ();
	rs.updateInt (1, 99);
	rs.updateString (2, "new");
	rs.insertRow ();
	rs.moveToCurrentRow ();

	assertTrue (rs.absolute (4));
	// Deleting row 4 leaves ids 1, 2, 3, 5 and the inserted 99, as the expected string lists.
	rs.deleteRow ();
	assertTrue (rs.rowDeleted ());

	ResultSet check = c.createStatement ().executeQuery ("select id, v from s order by id");
	StringBuilder sb = new StringBuilder ();
	while (check.next ())
	  sb.append (check.getInt (1)).append ('=').append (check.getString (2)).append (' ');
	assertEquals ("1=v1 2=two 3=v3 5=v5 99=new ", sb.toString ());

	ResultSet ro = c.createStatement ().executeQuery ("select id from s");
	ro.next ();
	try
	  {
	    ro.updateInt (1, 1);
	    fail ("a read-only result took an update");
	  }
	catch (SQLException e)
	  {
	    // The refusal's message must name CONCUR_READ_ONLY.
	    assertTrue (e.getMessage ().contains ("CONCUR_READ_ONLY"));
	  }
      }
  }

  @Test
  public void rowSetBindsColumnsBookmarksAndRunsBlockOperations () throws Exception
  {
    try (Connection c = table ("rowset", 12))
      {
	// The cast reaches the driver's own Statement, which sets the rowset size and bookmarks before
	// the query runs.
	openlink.sql.Statement st = (openlink.sql.Statement) c.createStatement (
	  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	st.setRowSetSize (4);
	st.useBookmarks (true);
	st.executeQuery ("select id, v from s");
	RowSet rs = st.getRowSet ();
	assertTrue (rs.usingBookmarks ());
	int[] ids = new int[4];
	String[] vs = new String[4];
	// Each bound array has one slot per row of the four-row block, and the slots are refilled on
	// each move.
	rs.bindColumn (1, ids);
	rs.bindColumn (2, vs);
	// moveAbsolute(5) fills the block with rows 5 to 8.
	assertTrue (rs.moveAbsolute (5));
	assertArrayEquals (new int[] { 5, 6, 7, 8 }, ids);
	assertEquals ("v8", vs[3]);
	// setRow(3) makes the block's third row, id 7, current; its bookmark is kept for later.
	assertTrue (rs.setRow (3));
	assertEquals (3, rs.getRowNumber ());
	assertEquals (7, rs.getInt (1));
	int bookmark = rs.getBookmark ();
	// Four rows on from id 7 the block starts at 11, and only rows 11 and 12 remain, so slots
	// three and four keep 7 and 8 from the previous fill.
	assertTrue (rs.moveRelative (4));
	assertArrayEquals (new int[] { 11, 12, 7, 8 }, ids);
	assertTrue (rs.prior ());
	assertEquals (10, rs.getInt (1));
	// setBookmark returns to the saved row, id 7.
	assertTrue (rs.setBookmark (bookmark));
	assertEquals (7, rs.getInt (1));

	/* block operations over the bound rows from the current one */
	assertTrue (rs.moveAbsolute (1));
	// From the block of rows 1 to 4, lock and unlock cover the first two rows.
	assertTrue (rs.lock (2));
	assertTrue (rs.unlock (2));
	vs[0] = "one";
	vs[1] = "deux";
	// update(2) writes the edited vs values of rows 1 and 2 back to the table.
	assertTrue (rs.update (2));
	assertEquals ("deux", vs[1]);
	assertTrue (rs.setRow (3));
	// setRow(3) then delete(1) removes the row with id 3.
	assertTrue (rs.delete (1));
	assertTrue (rs.refresh (2));
	ids[0] = 50;
	vs[0] = "fifty";
	// add(1) inserts a row from the first slot of each bound array: id 50 with v "fifty".
	assertTrue (rs.add (1));
	try
	  {
	    // Binding a five-element array to a four-row rowset must be refused.
	    rs.bindColumn (1, new int[5]);
	    fail ("an array longer than the rowset was bound");
	  }
	catch (SQLException e)
	  {
	  }

	ResultSet check = c.createStatement ().executeQuery ("select id, v from s where id < 5 or id = 50 order by id");
	StringBuilder sb = new StringBuilder ();
	while (check.next ())
	  sb.append (check.getInt (1)).append ('=').append (check.getString (2)).append (' ');
	// Rows 1 and 2 carry their new values, 3 is gone, 4 is untouched and 50 has been added.
	assertEquals ("1=one 2=deux 4=v4 50=fifty ", sb.toString ());
      }
  }
}
