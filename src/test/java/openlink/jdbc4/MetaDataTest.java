/*
 * Builds two related tables and an index, then reads them back through the catalog methods of
 * DatabaseMetaData, checking names, types, key links and result shapes. The second test opens an
 * HSQLDB in-memory database named meta directly and expects the driver's product, capability and
 * limit answers to equal HSQLDB's own.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/**
 * Job 9: the information answers and the catalog result sets of DatabaseMetaData.
 */
public class MetaDataTest
{
  @Test
  public void catalogResultsDescribeTablesKeysAndIndexes () throws Exception
  {
    try (Connection c = StandIn.connect ("meta"))
      {
	Statement st = c.createStatement ();
	st.execute ("create table dept (id int primary key, name varchar(30) not null)");
	st.execute ("create table emp (id int primary key, dept_id int, hired date, "
		    + "foreign key (dept_id) references dept (id))");
	st.execute ("create index emp_hired on emp (hired)");
	DatabaseMetaData md = c.getMetaData ();

	ResultSet rs = md.getTables (null, "PUBLIC", "%", new String[] { "TABLE" });
	StringBuilder names = new StringBuilder ();
	while (rs.next ())
	  names.append (rs.getString ("TABLE_NAME")).append (' ');
	// Unquoted names come back upper-cased, and only DEPT and EMP, in that order, are tables in
	// PUBLIC.
	assertEquals ("DEPT EMP ", names.toString ());
	// getTables results have the ten columns that java.sql.DatabaseMetaData defines.
	assertEquals (10, rs.getMetaData ().getColumnCount ());

	rs = md.getColumns (null, "PUBLIC", "EMP", "%");
	assertTrue (rs.next ());
	assertEquals ("ID", rs.getString ("COLUMN_NAME"));
	assertEquals (Types.INTEGER, rs.getInt ("DATA_TYPE"));
	// These two calls step past DEPT_ID to HIRED, the third column.
	assertTrue (rs.next ());
	assertTrue (rs.next ());
	// Columns 4 and 5 of getColumns are COLUMN_NAME and DATA_TYPE, and getObject on DATA_TYPE must
	// give an Integer.
	assertEquals ("HIRED", rs.getString (4));
	assertEquals (Types.DATE, rs.getInt (5));
	assertEquals (Integer.valueOf (Types.DATE), rs.getObject (5));
	assertEquals (3, rs.getInt ("ORDINAL_POSITION"));
	assertFalse (rs.next ());

	rs = md.getPrimaryKeys (null, "PUBLIC", "DEPT");
	assertTrue (rs.next ());
	assertEquals ("ID", rs.getString ("COLUMN_NAME"));
	assertEquals (1, rs.getInt ("KEY_SEQ"));
	assertFalse (rs.next ());

	rs = md.getImportedKeys (null, "PUBLIC", "EMP");
	assertTrue (rs.next ());
	assertEquals ("DEPT", rs.getString ("PKTABLE_NAME"));
	assertEquals ("ID", rs.getString ("PKCOLUMN_NAME"));
	assertEquals ("DEPT_ID", rs.getString ("FKCOLUMN_NAME"));
	assertFalse (rs.next ());

	// unique false asks for every index, approximate true; only the row for EMP_HIRED is checked,
	// and it must be non-unique.
	rs = md.getIndexInfo (null, "PUBLIC", "EMP", false, true);
	boolean found = false;
	while (rs.next ())
	  if ("EMP_HIRED".equals (rs.getString ("INDEX_NAME")))
	    {
	      found = true;
	      assertEquals ("HIRED", rs.getString ("COLUMN_NAME"));
	      assertTrue (rs.getBoolean ("NON_UNIQUE"));
	    }
	assertTrue (found);

	rs = md.getTypeInfo ();
	boolean date = false;
	while (rs.next ())
	  date |= rs.getInt ("DATA_TYPE") == Types.DATE;
	assertTrue (date);

	rs = md.getSchemas ();
	// names is reused, so it is emptied before each listing.
	names.setLength (0);
	while (rs.next ())
	  names.append (rs.getString (1)).append (' ');
	assertTrue (names.toString (), names.toString ().contains ("PUBLIC "));
	rs = md.getTableTypes ();
	names.setLength (0);
	while (rs.next ())
	  names.append (rs.getString (1)).append (' ');
	assertTrue (names.toString (), names.toString ().contains ("TABLE "));
	// getUDTs must give its seven-column shape with no rows here.
	assertEquals (7, md.getUDTs (null, null, "%", null).getMetaData ().getColumnCount ());
	assertFalse (md.getUDTs (null, null, "%", null).next ());
      }
  }

  @Test
  public void informationAnswersAreTheDatabases () throws Exception
  {
    // The second connection reaches HSQLDB directly with its own URL options; its metadata is the
    // yardstick for the equalities below.
    try (Connection c = StandIn.connect ("meta");
	 Connection h = DriverManager.getConnection ("jdbc:hsqldb:mem:meta;sql.syntax_mss=true;hsqldb.tx=mvcc", "SA", ""))
      {
	DatabaseMetaData md = c.getMetaData ();
	DatabaseMetaData hd = h.getMetaData ();
	assertEquals (hd.getDatabaseProductName (), md.getDatabaseProductName ());
	assertEquals (hd.getDatabaseProductVersion (), md.getDatabaseProductVersion ());
	// The user name, the ABS numeric function and the driver name are checked on their own rather
	// than against HSQLDB.
	assertEquals ("SA", md.getUserName ());
	assertEquals (hd.getIdentifierQuoteString (), md.getIdentifierQuoteString ());
	assertEquals (hd.supportsUnionAll (), md.supportsUnionAll ());
	assertEquals (hd.supportsTransactionIsolationLevel (Connection.TRANSACTION_SERIALIZABLE),
		      md.supportsTransactionIsolationLevel (Connection.TRANSACTION_SERIALIZABLE));
	assertEquals (hd.nullsAreSortedAtStart (), md.nullsAreSortedAtStart ());
	assertEquals (hd.supportsDataDefinitionAndDataManipulationTransactions (),
		      md.supportsDataDefinitionAndDataManipulationTransactions ());
	assertEquals (hd.storesUpperCaseIdentifiers (), md.storesUpperCaseIdentifiers ());
	assertEquals (hd.supportsConvert (Types.INTEGER, Types.VARCHAR),
		      md.supportsConvert (Types.INTEGER, Types.VARCHAR));
	assertTrue (md.getNumericFunctions ().contains ("ABS"));
	assertEquals (hd.getMaxColumnNameLength (), md.getMaxColumnNameLength ());
	assertEquals ("openlink.jdbc4.Driver", md.getDriverName ());
      }
  }
}
