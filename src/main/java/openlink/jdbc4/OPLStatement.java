/*
 * Implements a JDBC statement on top of a server statement handle reached through Api and owned by
 * an OPLConnection. The constructor settles the cursor model and concurrency from the result set
 * type and the connection properties. check_stmt opens a handle on demand for the option getters
 * and setters. Execution goes through execute_qry, which builds a parameter dataset with
 * create_paramDataset, runs the text and wraps any described columns in an OPLResultSet kept in
 * rsSet; getMoreResults steps to later results the same way. Procedure output values are written
 * back into shared Parameter objects by fetch_OutParams, and batches run either one command at a
 * time on the client or as one server call.
 */
package openlink.jdbc4;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import openlink.sql.RowSet;
import openlink.sql.Statement;

public class OPLStatement implements Statement
{
  /**
   * Volatile so the unsynchronized check at the top of close sees a close done on another thread;
   * only the constructor sets it false, and close sets it true.
   */
  protected volatile boolean isClosed;
  /**
   * Whether the last non-null text began with SELECT; it is kept between calls, so a batch entry
   * with null text is judged by the last text run.
   */
  protected boolean isSelect;
  /**
   * Set by execute_qry when the text starts with CALL; it switches parameter classification to the
   * procedure labels and makes the server's cursor settings be read back.
   */
  protected boolean isCallProc = false;
  /**
   * When true, parameters of a procedure call are classified by their own usage instead of the
   * parDesc labels.
   */
  protected boolean isClntClassify = false;
  protected boolean isCached = false;

  protected Api server;
  protected OPLConnection conn;
  protected String charSet;
  protected int hConn;
  /**
   * Zero means no server statement handle is open; the constructor or check_stmt sets it, and
   * close puts it back to zero.
   */
  protected int hStmt = 0;
  /**
   * Result set of the current result, or null while the current result is an update count or the
   * end.
   */
  protected OPLResultSet rsSet = null;
  protected OPLResultSetMetaData rsMetaData = null;

  /**
   * Keyset size last set or read; zero lets a keyset cursor get the automatic ten-row rowset.
   */
  protected int ksSize = 0;
  /**
   * Rows affected by the current result, never below zero after an execution; getMoreResults sets
   * it to -1 while a result set is current.
   */
  protected int rowsProcessed = 0;

  /**
   * Queued batch commands; created by the first addBatch, cleared after each executeBatch and
   * dropped on close.
   */
  protected Vector stmtBatch = null;
  /**
   * True for scrollable cursors; it also makes setFetchSize send the size to the server as the
   * rowset size.
   */
  protected boolean useCursor = false;
  /**
   * Starts as the connection's value; -1 turns on the automatic rowset sizing in execute_qry and
   * getMoreResults.
   */
  protected int fetchBufferSize;
  protected int rowSetSize = 1;
  protected int fetchDirection = ResultSet.FETCH_FORWARD;
  protected int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
  protected int rsType = ResultSet.TYPE_FORWARD_ONLY;
  protected int cursorModel = OPLDef.SQL_CURSOR_FORWARD_ONLY;
  protected int concurrencyType = OPLDef.SQL_CONCUR_READ_ONLY;
  protected int rsHoldability;
  /**
   * Cleared when the server reports no more results, after which getUpdateCount returns -1; each
   * execution sets it true again.
   */
  protected boolean existsMoreResults = true;
  /**
   * Parameter description from the last execution; its labels drive procedure parameter
   * classification and the reading of output values.
   */
  protected Coldesc parDesc[] = null;
  /**
   * Output values are fetched only while this is true and parDesc is set.
   */
  protected boolean hasOutputParameters = false;
  /**
   * List that fetch_OutParams writes output values into, indexed by parDesc position; it must be
   * the list whose values were sent.
   */
  protected Vector parameters;

  /**
   * Set when execute_qry read back the server's cursor settings for a CALL; getMoreResults then
   * builds later result sets from the proc fields below.
   */
  protected boolean bChangeCursType = false;
  protected int procCursType = OPLDef.SQL_CURSOR_FORWARD_ONLY;
  protected int procConcType = OPLDef.SQL_CONCUR_READ_ONLY;
  protected int procRsConcurrency = ResultSet.CONCUR_READ_ONLY;
  protected int procRsType = ResultSet.TYPE_FORWARD_ONLY;
  /**
   * Only recorded by closeOnCompletion and returned by isCloseOnCompletion.
   */
  protected boolean closeOnCompletion = false;
  private boolean isPoolable = true;

  /**
   * Closes the statement when the object is collected, so a statement never closed still gives its
   * handle back; close returns at once if already closed.
   */
  @Override
  public void finalize ()
    throws Throwable
  {
    close ();
  }

  /**
   * Accepts only the three JDBC result set types and the two concurrencies and throws for anything
   * else. CURSORMODEL and CONCURRENCYTYPE are read case-insensitively, with unknown values falling
   * back to forward only and read only. With cursor true a server handle is prepared at once and
   * registered with the connection; otherwise hStmt stays zero.
   */
  protected OPLStatement (Api server, OPLConnection conn, Properties info,
      int rsType, int rsConcurrency, int rsHoldability, boolean cursor)
    throws SQLException
  {
    this.server = server;
    this.conn = conn;
    charSet = this.conn.charSet;
    hConn = this.conn.hConn;
    this.rsType = rsType;
    this.rsConcurrency = rsConcurrency;
    fetchBufferSize = this.conn.fetchBufferSize;
    this.rsHoldability = rsHoldability;

    switch (rsType)
      {
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
      case ResultSet.TYPE_SCROLL_SENSITIVE:

	// Each path of this inner switch returns or throws, so a valid type never falls through to the
	// outer default.
	switch (rsConcurrency)
	  {
	  case ResultSet.CONCUR_READ_ONLY:
	  case ResultSet.CONCUR_UPDATABLE:

	    String prop;

	    isClosed = false;

	    prop = info.getProperty ("CURSORMODEL");
	    if (prop == null)
	      cursorModel = OPLDef.SQL_CURSOR_FORWARD_ONLY;
	    else if (prop.equalsIgnoreCase ("Dynamic"))
	      cursorModel = OPLDef.SQL_CURSOR_DYNAMIC;
	    else if (prop.equalsIgnoreCase ("Keyset"))
	      cursorModel = OPLDef.SQL_CURSOR_KEYSET_DRIVEN;
	    else if (prop.equalsIgnoreCase ("Static"))
	      cursorModel = OPLDef.SQL_CURSOR_STATIC;
	    else
	      cursorModel = OPLDef.SQL_CURSOR_FORWARD_ONLY;

	    // The result set type overrides the CURSORMODEL property: scroll insensitive forces a
	    // static cursor, scroll sensitive uses a dynamic one only when the connection supports it
	    // and a keyset one otherwise, and forward only forces forward only.
	    switch (this.rsType)
	      {
	      case ResultSet.TYPE_SCROLL_INSENSITIVE:
		cursorModel = OPLDef.SQL_CURSOR_STATIC;
		useCursor = true;
		break;

	      case ResultSet.TYPE_SCROLL_SENSITIVE:
		// Example: TYPE_SCROLL_SENSITIVE with CURSORMODEL Dynamic on a connection without
		// cn_hasDynMixCurs gives a keyset-driven cursor.
		if (cursorModel == OPLDef.SQL_CURSOR_DYNAMIC && this.conn.cn_hasDynMixCurs)
		  cursorModel = OPLDef.SQL_CURSOR_DYNAMIC;
		else
		  cursorModel = OPLDef.SQL_CURSOR_KEYSET_DRIVEN;
		useCursor = true;
		break;

	      // Forward only leaves useCursor false, so no server cursor is requested.
	      default:
		cursorModel = OPLDef.SQL_CURSOR_FORWARD_ONLY;
	      }

	    prop = info.getProperty ("CONCURRENCYTYPE");
	    if (prop == null)
	      concurrencyType = OPLDef.SQL_CONCUR_READ_ONLY;
	    else if (prop.equalsIgnoreCase ("Values"))
	      concurrencyType = OPLDef.SQL_CONCUR_VALUES;
	    else if (prop.equalsIgnoreCase ("RowVer"))
	      concurrencyType = OPLDef.SQL_CONCUR_ROWVER;
	    else if (prop.equalsIgnoreCase ("Lock"))
	      concurrencyType = OPLDef.SQL_CONCUR_LOCK;
	    else
	      concurrencyType = OPLDef.SQL_CONCUR_READ_ONLY;

	    // An updatable result set cannot be read only, so the default becomes values; a read-only
	    // set always uses read only whatever the property says.
	    if (this.rsConcurrency == ResultSet.CONCUR_UPDATABLE)
	      {
		// Example: CONCUR_UPDATABLE with no CONCURRENCYTYPE gives SQL_CONCUR_VALUES, while
		// CONCURRENCYTYPE Lock keeps SQL_CONCUR_LOCK.
		if (concurrencyType == OPLDef.SQL_CONCUR_READ_ONLY)
		  concurrencyType = OPLDef.SQL_CONCUR_VALUES;
	      }
	    else
	      concurrencyType = OPLDef.SQL_CONCUR_READ_ONLY;

	    if (cursor)
	      {
		try
		  {
		    // cn_hasJCalls picks the server's own prepare call or the OPLUtility version of it;
		    // both get a null text, the concurrency and the cursor model.
		    if (this.conn.cn_hasJCalls)
		      hStmt = this.server.dbsv_preparej (hConn, null, 
			  concurrencyType, cursorModel);
		    else
		      hStmt = OPLUtility.dbsv_preparej (this.server, hConn,
			  null, concurrencyType, cursorModel);
		    // The count and the registration are undone by decStatement and removeHStmtFromClose
		    // in close.
		    BufferCache.incStatement ();
		    this.conn.addHStmtToClose (hStmt);
		  }
		catch (DRVException errx)
		  {
		    // A changed option value is reported to the caller as driver message 30.
		    if (errx.errcode == OPLDef.ER_OPT_VAL_CHANGED)
		      {
			throw OPLMessage.makeException (OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
		      }
		    throw OPLMessage.makeException (this.server, hStmt,
			hConn, errx);
		  }
		catch (Exception ex)
		  {
		    throw OPLMessage.makeException (ex);
		  }
	      }
	    return;

	  default:
	    throw OPLMessage.makeExceptionV (OPLMessage.err_XX_has_an_invalid_value, "'resultSetConcurrency'");
	  }

      default:
	throw OPLMessage.makeExceptionV (OPLMessage.err_XX_has_an_invalid_value, "'resultSetType'");
      }
  }

  /**
   * The text is run before the check, so when no result set comes back the statement has still
   * been executed when the error is thrown.
   */
  public ResultSet executeQuery (String sql)
    throws SQLException
  {
    execute (sql);

    if (rsSet == null)
      throw OPLMessage.makeException (OPLMessage.err_No_results_returned);
    return rsSet;
  }

  /**
   * Returns the first result's update count; a text that yields a result set is still run before
   * the error is thrown.
   */
  public int executeUpdate (String sql)
    throws SQLException
  {
    execute (sql);

    if (rsSet != null)
      throw OPLMessage.makeException (OPLMessage.err_Results_returned);
    return getUpdateCount ();
  }

  /**
   * The flag is set before the lock, so a second call returns at once. Under the lock an open
   * handle is released: the result set is detached and closed, the server cursor ended while the
   * connection still has a handle, and the handle unregistered. Errors from the result set and the
   * server are swallowed so the rest of the cleanup always runs.
   */
  public void close ()
    throws SQLException
  {
    if (isClosed)
      {
	return;
      }
    isClosed = true;

    synchronized (this)
      {
	if (hStmt != 0)
	  {
	    try
	      {
		if (rsSet != null)
		  {
		    // Detaching first means the result set no longer points back at this statement while
		    // it closes.
		    rsSet.stmt = null;
		    rsSet.close ();
		  }
	      }
	    catch (Exception ex)
	      {
	      }
	    try
	      {
		// A zero connection handle means the connection is gone, so no server call is made; the
		// handle is still unregistered below.
		if (conn.hConn != 0)
		  server.dbsv_endcursor (hStmt);
	      }
	    catch (Exception ex)
	      {
		// ignore close error
	      }
	    conn.removeHStmtFromClose (hStmt);
	    BufferCache.decStatement ();
	  }
	hStmt = 0;
	rsSet = null;
	rsMetaData = null;
	useCursor = false;
	// From here on conn and server are null, which is why check_stmt and execute test isClosed
	// before anything else.
	conn = null;
	server = null;
	clearWarnings ();
	if (stmtBatch != null)
	  stmtBatch.clear ();
	stmtBatch = null;
      }
  }

  /**
   * Each option getter opens the handle if needed and asks the server every time, so it reports
   * the server cursor's current value.
   */
  public int getMaxFieldSize ()
    throws SQLException
  {
    check_stmt ();
    return OPLUtility.
      getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_MAX_LENGTH);
  }

  /**
   * Negative sizes are rejected before any handle is opened; the setters below follow the same
   * order.
   */
  public void setMaxFieldSize (int max)
    throws SQLException
  {
    if (max < 0)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'max'", "'setMaxFieldSize()'");
    check_stmt ();
    OPLUtility.
      setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_MAX_LENGTH, max);
  }

  public int getMaxRows ()
    throws SQLException
  {
    check_stmt ();
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_MAX_ROWS);
  }

  public void setMaxRows (int max)
    throws SQLException
  {
    if (max < 0)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'max'", "'setMaxRows()'");
    check_stmt ();
    OPLUtility.setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_MAX_ROWS, max);
  }

  public void setEscapeProcessing (boolean enable)
    throws SQLException
  {
    check_stmt ();
    OPLUtility.
      setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_NO_SCAN_MODE, enable ? 1 : 0);
  }

  public int getQueryTimeout ()
    throws SQLException
  {
    check_stmt ();
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_QUERY_TIMEOUT);
  }

  /**
   * A negative timeout is rejected, but a server that refuses a valid one is ignored and the call
   * returns normally.
   */
  public void setQueryTimeout (int seconds)
    throws SQLException
  {
    if (seconds < 0)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'seconds'",
	  "'setQueryTimeout()'");
    check_stmt();
    try
      {
	OPLUtility.
	  setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_QUERY_TIMEOUT, seconds);
      }
    catch (SQLException ex)
      {
	// ignore set timeout error
	return;
      }
  }

  public void cancel ()
    throws SQLException
  {
    // not supported
  }

  /**
   * No warnings are kept, so this always returns null.
   */
  public SQLWarning getWarnings ()
    throws SQLException
  {
    return null;
  }

  public void clearWarnings ()
    throws SQLException
  {
  }

  public void setCursorName (String name)
    throws SQLException
  {
    check_stmt ();
    try
      {
	server.dbsv_setcursorname (hStmt, name);
      }
    catch (DRVException errx)
      {
	throw OPLMessage.makeException (server, hStmt, hConn, errx);
      }
    catch (Exception ex)
      {
	throw OPLMessage.makeException (ex);
      }
  }

  /**
   * Checks only the closed flag and hands the text to execute_qry with no parameters, using the
   * handle already in hStmt.
   */
  public boolean execute (String sql)
    throws SQLException
  {
    if (isClosed)
      {
	throw OPLMessage.makeException (OPLMessage.err_noStmt);		
      }
    return execute_qry (sql, null);
  }

  public ResultSet getResultSet ()
    throws SQLException
  {
    return rsSet;
  }

  /**
   * Gives the count only while the current result is not a result set and results remain. Example:
   * after an UPDATE of 3 rows it returns 3; once getMoreResults has reached the end it returns -1.
   */
  public int getUpdateCount ()
    throws SQLException
  {
    if (rsSet == null && existsMoreResults)
      return rowsProcessed;
    return -1;
  }

  /**
   * Closes the current result set and asks the server to advance. Pending output values are read
   * first and the server is advanced once more. If a result follows, no columns means an update
   * count read from the rows-affected option, and columns give a new OPLResultSet sized as in
   * execute_qry. With no result set the server cursor is closed and false returned.
   */
  public synchronized boolean getMoreResults ()
    throws SQLException
  {
    check_stmt ();
    if (rsSet != null)
      {
	rsSet.stmt = null;
	rsSet.close ();
      }
    rsSet = null;
    rsMetaData = null;

    Coldesc coldescs[] = null;
    boolean bufferRows = false;
    // Local copy, so the automatic rowset of ten below applies to this result only and leaves the
    // field as it was.
    int rowSetSize = this.rowSetSize;
    boolean outPending = false;

    try
      {
	server.dbsv_moreresults (hStmt);
      }
    catch (DRVException errx)
      {
	// No more results ends them, and pending output parameters must be read before the next
	// result; any other code is thrown.
	switch (errx.errcode)
	  {
	    // no more results
	  case OPLDef.ER_NO_MORE_RESULTS:
	    existsMoreResults = false;
	    break;

	    // output parameters pending
	  case OPLDef.ER_HAVE_OUTPARAMS:
	    outPending = true;
	    break;

	  default:
	    throw OPLMessage.makeException (server, hStmt, hConn, errx);
	  }
      }
    catch (Exception ex)
      {
	throw OPLMessage.makeException (ex);
      }

    // Output parameters come before the next result
    if (outPending)
      {
	// Values are read only when output parameters, a description and cn_hasJCalls are all present;
	// otherwise the server is advanced without reading them.
	if (hasOutputParameters && parDesc != null && conn.cn_hasJCalls)
	  {
	    fetch_OutParams ();
	  }
	// Get more results now
	try
	  {
	    server.dbsv_moreresults (hStmt);
	  }
	catch (DRVException errx)
	  {
	    // no more results
	    if (errx.errcode != OPLDef.ER_NO_MORE_RESULTS)
	      throw OPLMessage.makeException (server, hStmt, hConn, errx);
	    existsMoreResults = false;
	  }
	catch (Exception ex)
	  {
	    throw OPLMessage.makeException (ex);
	  }
      }

    if (existsMoreResults)
      {
	try
	  {
	    coldescs = server.dbsv_describecolumns (hStmt);
	    if (coldescs == null || coldescs.length <= 0)
	      {
		rowsProcessed = OPLUtility.
		  getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_ROWS_AFFECTED);
		// A negative count from the server is reported as zero.
		rowsProcessed = rowsProcessed < 0 ? 0 : rowsProcessed;
	      }
	    else
	      {
		// -1 marks that the current result is rows rather than a count.
		rowsProcessed = -1;
	      }
	  }
	catch (DRVException errx)
	  {
	    throw OPLMessage.makeException (server, hStmt, hConn, errx);
	  }
	catch (Exception ex)
	  {
	    throw OPLMessage.makeException (ex);
	  }
      }

    if (coldescs != null && coldescs.length > 0)
      {
	// Automatic sizing: with fetch size -1 and a one-row rowset, a static cursor or a keyset
	// cursor with no keyset size gets a rowset of ten, set on the server and buffered.
	if (fetchBufferSize == -1)
	  {
	    if (useCursor)
	      {
		if (this.rowSetSize == 1 && (this.cursorModel == OPLDef.SQL_CURSOR_STATIC ||
			(this.cursorModel == OPLDef.SQL_CURSOR_KEYSET_DRIVEN && ksSize == 0)))
		  {
		    rowSetSize = 10;
		    OPLUtility.
		    setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_ROWSET_SIZE,
			rowSetSize);
		    bufferRows = true;
		  }
	      }
	    else
	      {
		if (this.rowSetSize == 1)
		  bufferRows = true;
	      }
	  }
	// A statement without server cursors and with a one-row rowset always buffers rows, whatever
	// the fetch size.
	if (!useCursor && this.rowSetSize == 1)
	  bufferRows = true;

	// Note Stored Procedure cursor parameters change
	int rsConcurrency = this.rsConcurrency;
	int rsType = this.rsType;
	int cursorModel = this.cursorModel;
	int concurrencyType = this.concurrencyType;
	// bChangeCursType from the last execution carries the cursor settings the server chose for the
	// CALL over to this later result.
	if (isCallProc && bChangeCursType)
	  {
	    cursorModel = procCursType;
	    concurrencyType = procConcType;
	    rsConcurrency = procRsConcurrency;
	    rsType = procRsType;
	  }
	rsMetaData = new OPLResultSetMetaData (coldescs);
	rsSet = new OPLResultSet (server, conn, this, hStmt, rsMetaData,
	    ksSize, rowSetSize, bufferRows, rsConcurrency, rsType,
	    cursorModel, concurrencyType);
      }

    if (rsSet != null)
      {
	return true;
      }
    try
      {
	// No result set here, so the server cursor is closed; close errors are ignored.
	server.dbsv_close (hStmt);
      }
    catch (Exception ex)
      {
      }
    return false;
  }

  /**
   * Returns the same object as getResultSet.
   */
  public RowSet getRowSet ()
    throws SQLException
  {
    return rsSet;
  }

  /**
   * Takes one of the OPLDef SQL_CONCUR values; the server is set first, so the local fields change
   * only when the server accepts it.
   */
  public synchronized void setConcurrency (int concurrency)
    throws SQLException
  {
    check_stmt ();
    try
      {
	OPLUtility.
	setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_CONCURRENCY, concurrency);
      }
    catch (SQLException ex)
      {
	if (ex.getErrorCode () == OPLDef.ER_OPT_VAL_CHANGED)
	  throw OPLMessage.makeException (OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
	else
	  throw ex;
      }
    // Any concurrency but read only is treated as updatable.
    concurrencyType = concurrency;
    if (concurrencyType == OPLDef.SQL_CONCUR_READ_ONLY)
      rsConcurrency = ResultSet.CONCUR_READ_ONLY;
    else
      rsConcurrency = ResultSet.CONCUR_UPDATABLE;
  }

  /**
   * Takes one of the OPLDef SQL_CURSOR values and changes the local fields only after the server
   * accepts it. Example: SQL_CURSOR_STATIC gives useCursor true and TYPE_SCROLL_INSENSITIVE.
   */
  public synchronized void setCursorType (int cursorType)
    throws SQLException
  {
    check_stmt ();
    try
      {
	OPLUtility.
	setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_CURSOR_TYPE, cursorType);
      }
    catch (SQLException ex)
      {
	if (ex.getErrorCode () == OPLDef.ER_OPT_VAL_CHANGED)
	  throw OPLMessage.makeException (OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
	else
	  throw ex;
      }
    cursorModel = cursorType;
    // A forward-only cursor turns server cursors off; keyset and dynamic map to scroll sensitive
    // and static to scroll insensitive.
    useCursor = cursorModel != OPLDef.SQL_CURSOR_FORWARD_ONLY;
    if (cursorModel == OPLDef.SQL_CURSOR_DYNAMIC || cursorModel == OPLDef.SQL_CURSOR_KEYSET_DRIVEN)
      rsType = ResultSet.TYPE_SCROLL_SENSITIVE;
    else
      if (cursorModel == OPLDef.SQL_CURSOR_STATIC)
        rsType = ResultSet.TYPE_SCROLL_INSENSITIVE;
      else
        rsType = ResultSet.TYPE_FORWARD_ONLY;
  }

  /**
   * The cached size changes only after the server accepts the value.
   */
  public synchronized void setKeySetSize (int keySetSize)
    throws SQLException
  {
    check_stmt ();
    OPLUtility.
    setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_KEYSET_SIZE, keySetSize);
    ksSize = keySetSize;
  }

  /**
   * The field is assigned before the server call, so it holds the new value even if that call
   * throws. fetchBufferSize takes the same value, which stops the automatic sizing that a fetch
   * size of -1 gives.
   */
  public synchronized void setRowSetSize (int rowSetSize)
    throws SQLException
  {
    check_stmt ();
    this.rowSetSize = rowSetSize;
    OPLUtility.
    setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_ROWSET_SIZE, rowSetSize);
    fetchBufferSize = rowSetSize;
  }

  /**
   * Returns the server's OPLDef concurrency value, unlike getResultSetConcurrency, which returns a
   * JDBC constant.
   */
  public int getConcurrency ()
    throws SQLException
  {
    check_stmt ();
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_CONCURRENCY);
  }

  public int getCursorType ()
    throws SQLException
  {
    check_stmt ();
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_CURSOR_TYPE);
  }

  public int getKeySetSize ()
    throws SQLException
  {
    check_stmt ();
    ksSize = OPLUtility.
    getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_KEYSET_SIZE);
    return ksSize;
  }

  /**
   * Also overwrites the cached rowSetSize with the server's value, which later executions then
   * use.
   */
  public int getRowSetSize ()
    throws SQLException
  {
    check_stmt ();
    rowSetSize = OPLUtility.
    getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_ROWSET_SIZE);
    return rowSetSize;
  }

  public synchronized void useBookmarks (boolean enable)
    throws SQLException
  {
    check_stmt ();
    if (enable)
      OPLUtility.
      setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_USE_BOOKMARKS, 1);
    else
      OPLUtility.
      setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_USE_BOOKMARKS, 0);
  }

  /**
   * The direction is only checked and stored; it is never sent to the server.
   */
  public void setFetchDirection (int direction)
    throws SQLException
  {
    switch (direction)
      {
      case ResultSet.FETCH_FORWARD:
      case ResultSet.FETCH_REVERSE:
      case ResultSet.FETCH_UNKNOWN:
	break;

      default:
	throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'direction'",
	    "'setFetchDirection()'");
      }
    fetchDirection = direction;
  }

  public int getFetchDirection ()
    throws SQLException
  {
    return fetchDirection;
  }

  /**
   * Zero leaves the size as it was. A positive size becomes the fetch buffer size and, with server
   * cursors, also the rowset size. Example: setFetchSize(50) on a scroll-insensitive statement
   * sets both to 50, so the automatic ten-row rowset no longer applies.
   */
  public synchronized void setFetchSize (int rows)
    throws SQLException
  {
    if (rows < 0)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'rows'", "'setFetchSize()'");
    if (rows > 0)
      {
	fetchBufferSize = rows;
	if (useCursor)
	  {
	    setRowSetSize (rows);
	  }
      }
  }

  public int getFetchSize ()
    throws SQLException
  {
    return fetchBufferSize;
  }

  /**
   * Returns the JDBC constant kept in rsConcurrency, as set by the constructor or setConcurrency.
   */
  public int getResultSetConcurrency ()
    throws SQLException
  {
    return rsConcurrency;
  }

  public int getResultSetType ()
       throws SQLException
  {
    return rsType;
  }

  /**
   * Queues the text with no parameters; whether it may run is checked only when the batch
   * executes.
   */
  public synchronized void addBatch (String sql)
    throws SQLException
  {
    if (stmtBatch == null)
      {
	stmtBatch = new Vector ();
      }
    stmtBatch.add (new BatchCmd (sql, null));
  }

  public synchronized void clearBatch ()
    throws SQLException
  {
    if (stmtBatch != null)
      {
	stmtBatch.clear ();
      }
  }

  /**
   * A batch never added returns an empty array. Otherwise cn_hasJBatchCall picks one server call
   * for all commands or one execution per command on the client.
   */
  public synchronized int[] executeBatch ()
    throws SQLException
  {
    if (isClosed)
      {
	throw OPLMessage.makeException (OPLMessage.err_noStmt);		
      }
    if (stmtBatch == null)
      return new int[0];

    if (conn.cn_hasJBatchCall)
      return executeBatch_Srv ();
    return executeBatch_Clnt ();
  }

  public Connection getConnection ()
    throws SQLException
  {
    return conn;
  }

  /**
   * KEEP_CURRENT_RESULT is refused; any other value closes the current result set and advances.
   */
  public boolean getMoreResults (int current)
    throws SQLException
  {
    if (current == Statement.KEEP_CURRENT_RESULT)
      {
	throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getMoreResults(KEEP_CURRENT_RESULT)'");
      }
    return getMoreResults ();
  }

  public ResultSet getGeneratedKeys ()
    throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getGeneratedKeys()'");
  }

  /**
   * Any value other than RETURN_GENERATED_KEYS runs as a plain update.
   */
  public int executeUpdate (String sql, int autoGeneratedKeys)
    throws SQLException
  {
    if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
      {
	throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate(sql, RETURN_GENERATED_KEYS)'");
      }
    return executeUpdate (sql);
  }

  public int executeUpdate (String sql, int columnIndexes[])
    throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate(sql, columnIndexes[])'");
  }

  public int executeUpdate (String sql, String columnNames[])
    throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate(sql, columnNames[])'");
  }

  public boolean execute (String sql, int autoGeneratedKeys)
    throws SQLException
  {
    if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
      {
	throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'execute(sql, RETURN_GENERATED_KEYS)'");
      }
    return execute (sql);
  }

  public boolean execute (String sql, int columnIndexes[])
    throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'execute(sql, columnIndexes[])'");
  }

  public boolean execute (String sql, String columnNames[])
    throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'execute(sql, columnNames[])'");
  }

  public int getResultSetHoldability ()
    throws SQLException
  {
    return rsHoldability;
  }

  @Override
  public boolean isClosed()
    throws SQLException
  {
    return isClosed;
  }

  @Override
  public void setPoolable(boolean isPoolable)
    throws SQLException
  {
    this.isPoolable = isPoolable;
  }

  @Override
  public boolean isPoolable()
    throws SQLException
  {
    return isPoolable;
  }

  /**
   * Returns this statement cast to the interface and turns a failed cast into an SQLException
   * naming it.
   */
  @Override
  public <T> T unwrap(Class<T> iface)
    throws SQLException
  {
    try
      {
	return iface.cast (this);
      } catch (ClassCastException cce)
	{
	  throw OPLMessage.makeExceptionV(OPLMessage.err_Unable_to_unwrap_to_XX, iface.toString ());
	}
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
    throws SQLException
  {
    return iface.isInstance (this);
  }

  /**
   * Only records the flag under the statement's lock.
   */
  @Override
  public void closeOnCompletion()
    throws SQLException
  {
    synchronized (this)
      {
	this.closeOnCompletion = true;
      }
  }

  @Override
  public boolean isCloseOnCompletion()
    throws SQLException
  {
    synchronized (this)
      {
	return this.closeOnCompletion;
      }
  }

  // internal methods

  private void check_stmt ()
    throws SQLException
  {
    // Opens a server handle on first use while the statement is open and registers it as the
    // constructor does; a zero handle from the server counts as failure. A closed statement skips
    // this and throws below.
    if (isClosed == false && hStmt == 0)
      {
	try
	  {
	    hStmt = server.dbsv_cursor (hConn);
	  }
	catch (DRVException errx)
	  {
	    throw OPLMessage.makeException (server, hConn, 0, errx);
	  }
	catch (Exception ex)
	  {
	    throw OPLMessage.makeException (ex);
	  }
	if (hStmt == 0)
	  {
	    throw OPLMessage.makeException (server, hConn, OPLMessage.err_Could_not_obtain_statement_handle);
	  }
	BufferCache.incStatement ();
	conn.addHStmtToClose (hStmt);
      }

    if (isClosed)
      {
	throw OPLMessage.makeException (OPLMessage.err_noStmt);		
      }
  }

  /**
   * Only the first token counts, and the open parenthesis is a delimiter, so "(SELECT ..." is a
   * select. Text that is empty or only delimiters makes nextToken throw NoSuchElementException.
   */
  protected boolean checkSelect (String sql)
  {
    StringTokenizer st = new StringTokenizer (sql, " \t\n\r\f(");
    if (st.nextToken ().equalsIgnoreCase ("SELECT"))
      {
	return true;
      }
    return false;
  }

  /**
   * Braces, question marks and equals signs are delimiters, so both "call p" and "{?= call p(?)}"
   * start with CALL, in any case.
   */
  protected boolean checkCallProc (String sql)
  {
    StringTokenizer st = new StringTokenizer (sql, " {?=\t\n\r\f");
    if (st.nextToken ().equalsIgnoreCase ("CALL"))
      {
	return true;
      }
    return false;
  }

  /**
   * Main execution path: closes the previous result set, classifies the text, picks the rowset
   * size, builds the parameter dataset, runs the statement and wraps described columns in a result
   * set. Null text keeps isSelect and isCallProc from the previous text.
   */
  protected synchronized boolean 
  execute_qry (String sql, Vector parameters)
    throws SQLException
  {
    if (rsSet != null)
      rsSet.close ();
    rsSet = null;
    rsMetaData = null;
    rowsProcessed = 0;

    Coldesc coldescs[] = null;
    paramDataset pdds = null;
    boolean bufferRows = false;
    int rowSetSize = this.rowSetSize;
    boolean outPending = false;

    Executejres execres;
    if (sql != null)
      {
	isSelect = checkSelect (sql);
	isCallProc = isSelect ? false : checkCallProc (sql);
      }

    // Example: fetch size -1, static cursor and rowSetSize 1 ask the server for ten rows and
    // buffer them; with fetch size 20 and a cursor nothing is buffered and the stored rowset size
    // is sent.
    if (fetchBufferSize == -1)
      {
	if (useCursor)
	  {
	    if (this.rowSetSize == 1 && (this.cursorModel == OPLDef.SQL_CURSOR_STATIC ||
		    (this.cursorModel == OPLDef.SQL_CURSOR_KEYSET_DRIVEN && ksSize == 0)))
	      {
		rowSetSize = 10;
		bufferRows = true;
	      }
	  }
	else
	  {
	    if (this.rowSetSize == 1)
	      bufferRows = true;
	  }
      }
    if(!useCursor && this.rowSetSize == 1)
      bufferRows = true;

    // Null or empty parameters give a dataset and descriptors that are both null.
    pdds = create_paramDataset (parameters);

    try
      {
	// Both calls get the text, the input values, the bind descriptors and the rowset size; the
	// OPLUtility version also gets the connection and the cursor model.
	if (conn.cn_hasJCalls)
	  {
	    execres = server.dbsv_executej (hStmt, sql, pdds.params,
		pdds.params_desc, rowSetSize);
	  }
	else
	  {
	    execres = OPLUtility.dbsv_executej (server, conn, hStmt, sql,
		pdds.params, pdds.params_desc, rowSetSize, cursorModel);
	  }
      }
    catch (DRVException errx)
      {
	if (errx.errcode == OPLDef.ER_OPT_VAL_CHANGED)
	  {
	    throw OPLMessage.makeException (OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
	  }
	throw OPLMessage.makeException (server, hStmt, hConn, errx);
      }
    catch (Exception ex)
      {
	throw OPLMessage.makeException (ex);
      }
    finally
      {
	// The parameters have been sent, or the call failed: either way they are done with.
	if (pdds.params != null)
	  pdds.params.close();
      }

    // Status 0 is success, pending output values go on, and any other status is raised as a driver
    // exception.
    switch (execres.sts)
      {
      case 0:
	break;

      case OPLDef.ER_OPT_VAL_CHANGED:
	throw OPLMessage.makeException (OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);

	// output parameters pending
      case OPLDef.ER_HAVE_OUTPARAMS:
	outPending = true;
	break;

      default:
	throw OPLMessage.makeException (server, hStmt, hConn, 
	    new DRVException (execres.sts));
      }

    // Buffered rows use the server's rowset size for this result only; otherwise it also becomes
    // the statement's rowset size.
    if (bufferRows)
      rowSetSize = execres.rowSetSize;
    else
      rowSetSize = this.rowSetSize = execres.rowSetSize;
    rowsProcessed = execres.rowsProcessed;
    rowsProcessed = rowsProcessed < 0 ? 0 : rowsProcessed;
    // Kept for the next create_paramDataset and for fetch_OutParams.
    parDesc = execres.parDesc;

    Coldesc localDesc[] = execres.colDesc;
    // A SELECT always takes the described columns and a CALL takes them only with no output
    // pending. A first column labelled '*' with I, O, B or U, the markers read from parDesc
    // labels, gives no result set. Example: "*O" is skipped while "ID" becomes a result; labels
    // under two characters always count. Any other text never gets a result set.
    if (isSelect)
      {
	coldescs = execres.colDesc;
      }
    else if (isCallProc && !outPending)
      {
	if (localDesc != null && localDesc.length > 0)
	  {
	    char firstChar = '\0';
	    char secondChar = '\0';

	    if (localDesc[0].label.length() > 1)
	      {
		firstChar = localDesc[0].label.charAt(0);
		secondChar = localDesc[0].label.charAt(1);
	      }
	    if (firstChar != '*' || 
		(secondChar != 'I' && secondChar != 'O' &&
		 secondChar != 'B' && secondChar != 'U'))
	      {
		coldescs = execres.colDesc;
	      }
	  }
      }

    // Note Stored Procedure cursor parameters change
    bChangeCursType = false;
    int rsConcurrency = this.rsConcurrency;
    int rsType = this.rsType;
    int cursorModel = this.cursorModel;
    int concurrencyType = this.concurrencyType;
    // Keyset and dynamic cursors on a CALL may be changed by the server, so the effective cursor
    // and concurrency are read back and used for this result set instead of the statement's
    // settings.
    if (isCallProc && this.cursorModel != OPLDef.SQL_CURSOR_FORWARD_ONLY
	&& this.cursorModel != OPLDef.SQL_CURSOR_STATIC)
      {
	procCursType = OPLUtility.getIntegerInfo (server, 
	    hStmt, OPLDef.DRVC_CURS_CURSOR_TYPE);
	procConcType = OPLUtility.getIntegerInfo (server, 
	    hStmt, OPLDef.DRVC_CURS_CONCURRENCY);
	// Maps the server values to JDBC constants the same way setConcurrency and setCursorType do.
	if (procConcType == OPLDef.SQL_CONCUR_READ_ONLY)
	  procRsConcurrency = ResultSet.CONCUR_READ_ONLY;
	else
	  procRsConcurrency = ResultSet.CONCUR_UPDATABLE;
	if (procCursType == OPLDef.SQL_CURSOR_DYNAMIC || procCursType == OPLDef.SQL_CURSOR_KEYSET_DRIVEN)
	  procRsType = ResultSet.TYPE_SCROLL_SENSITIVE;
	else if (procCursType == OPLDef.SQL_CURSOR_STATIC)
	  procRsType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	else
	  procRsType = ResultSet.TYPE_FORWARD_ONLY;
	bChangeCursType = true;

	cursorModel = procCursType;
	concurrencyType = procConcType;
	rsConcurrency = procRsConcurrency;
	rsType = procRsType;
      }

    if (coldescs != null && coldescs.length > 0)
      {
	rsMetaData = new OPLResultSetMetaData (coldescs);
	rsSet = new OPLResultSet (server, conn, this, hStmt, rsMetaData, ksSize,
	    rowSetSize, bufferRows, rsConcurrency, rsType, cursorModel,
	    concurrencyType);
      }

    // With cn_spOutDeferFetch set, the output values below are fetched only when the server
    // reported them pending.
    existsMoreResults = true;
    // Fetch output parameters when no result set was produced
    if ((conn.cn_spOutDeferFetch == false || outPending) &&
	hasOutputParameters && parDesc != null &&
	conn.cn_hasJCalls && rsSet == null)
      {
	fetch_OutParams ();
      }
    if (rsSet != null)
      {
	return true;
      }
    return false;
  }

  /**
   * A text value in a character cell takes as many bytes as the connection's character set gives
   * it; any other parameter keeps its length.
   */
  private int textLength (Parameter param)
    throws SQLException
  {
    if (!(param.value instanceof String) ||
	(param.sqlType != Types.VARCHAR && param.sqlType != Types.CHAR))
      return param.length;
    try
      {
	String s = (String) param.value;
	// Without a connection character set the platform default encoding counts the bytes. Example:
	// two accented letters in UTF-8 give a length of 4, not 2.
	return conn.charSet != null ? s.getBytes (conn.charSet).length : s.getBytes ().length;
      }
    catch (UnsupportedEncodingException e)
      {
	throw OPLMessage.makeException (e);
      }
  }

  /**
   * Builds a Bindesc for every parameter, with type, precision, scale and usage, and a one-row
   * Dataset holding values for input parameters only, in their order. Inputs are chosen by usage,
   * or for a CALL with a known parDesc by labels starting "*I" or "*B". Each call also rewrites
   * the input flag on the Parameter objects.
   */
  protected paramDataset create_paramDataset (Vector parameters)
    throws SQLException
  {
    Dataset pdd = null;
    Bindesc bndds[] = null;
    int nParams = parameters != null ? parameters.size () : 0;

    if (nParams > 0)
      {
	Parameter param;
	Coldesc pcolds[];
	Bindesc pbinds[];

	int nParamCount = 0;
	int x;

	// Classify by parameter usage unless the procedure labels are used
	if (!isCallProc || parDesc == null || isClntClassify)
	  {
	    // Classify
	    for (x = 0; x < parameters.size (); x++)
	      {
		param = (Parameter) parameters.get (x);

		switch (param.usage)
		  {
		   // Unknown, input and input-output usages carry a value to the server; any other usage
		   // is output only and gets no slot in the input dataset.
		   case OPLDef.SQL_PARAM_TYPE_UNKNOWN:
		   case OPLDef.SQL_PARAM_INPUT:
		   case OPLDef.SQL_PARAM_INPUT_OUTPUT:
		    nParamCount++;
		    param.input = true;
		    break;

		   default:
		    param.input = false;
		    break;
		  }
	      }
	    // Set Params description
	    pcolds = new Coldesc[nParamCount];
	    pbinds = new Bindesc[nParams];

	    int ndx = 0;
	    for (x = 0; x < nParams; x ++)
	      {
		param = (Parameter) parameters.get (x);

		int byteLen = textLength (param);

		if (param.sqlType == Types.LONGVARCHAR &&
		    param.typeStream == OPLStreamSaver.S_UNICODE)
		  {
		    // Example: a Unicode stream given with a length of 200 is described with a length of
		    // 100.
		    byteLen /= 2;
		  }
		Coldesc cold = new Coldesc (param.sqlType, byteLen);

		Bindesc bind = new Bindesc ();
		bind.sqlType = cold.sqlType;
		bind.cType = OPLUtility.cType2SQLCType (cold.fetchType);
		bind.precision = cold.precision;
		bind.scale = (short) param.scale;

		// Unknown usage is sent to the server as input.
		if (param.usage == OPLDef.SQL_PARAM_TYPE_UNKNOWN)
		  bind.usage = OPLDef.SQL_PARAM_INPUT;
		else
		  bind.usage = (short) param.usage;

		// Add to bind description array
		pbinds[x] = bind;

		if (param.input)
		  {
		    pcolds[ndx++] = cold;
		  }
	      }
	  }
	else
	  {
	    // Check the parameter count against the procedure description
	    if (parDesc.length > parameters.size ())
	      {
		throw OPLMessage.makeException (OPLMessage.err_Wrong_number_of_parameters);
	      }
	    String paramLabel;
	    char firstChar;
	    char secondChar;
	    for (x = 0; x < Math.min (parDesc.length, parameters.size ());
		x ++)
	      {
		paramLabel = parDesc[x].label;
		firstChar = '\0';
		secondChar = '\0';
		if (paramLabel.length() > 1)
		  {
		    firstChar = paramLabel.charAt(0);
		    secondChar = paramLabel.charAt(1);
		  }
		// Example: labels "*I", "*O", "*B" mark the first and third parameters as input and the
		// second as not.
		if (firstChar == '*' && (secondChar == 'I' || secondChar == 'B'))
		  {
		    nParamCount++;
		    ((Parameter) parameters.get (x)).input = true;
		  }
		else
		  {
		    ((Parameter) parameters.get (x)).input = false;
		  }
	      }

	    // Set Params description
	    pcolds = new Coldesc[nParamCount];
	    pbinds = new Bindesc[nParams];

	    int ndx = 0;
	    for (x = 0; x < nParams; x ++)
	      {
		param = (Parameter) parameters.get (x);
		int byteLen = textLength (param);

		if (param.sqlType == Types.LONGVARCHAR &&
		    param.typeStream == OPLStreamSaver.S_UNICODE)
		  {
		    byteLen /= 2;
		  }
		Coldesc cold = new Coldesc (param.sqlType, byteLen);

		Bindesc bind = new Bindesc ();
		bind.sqlType = cold.sqlType;
		bind.cType = OPLUtility.cType2SQLCType (cold.fetchType);
		bind.precision = cold.precision;
		bind.scale = (short) param.scale;
		if (param.usage == OPLDef.SQL_PARAM_TYPE_UNKNOWN)
		  bind.usage = OPLDef.SQL_PARAM_INPUT;
		else
		  bind.usage = (short) param.usage;

		// Add to bind description array
		pbinds[x] = bind;

		if (param.input)
		  {
		    pcolds[ndx++] = cold;
		  }
	      }
	  }
	// The dataset has one row and a column per input parameter; cn_hasParamOp is passed through to
	// it.
	bndds = pbinds;

	// Create Dataset
	pdd = Dataset.getEmpty (1, pcolds, conn.cn_hasParamOp);

	// Add parameters to Dataset
	int ndx = 0;
	// ndx walks the input columns in the order pcolds was filled, so the values land in matching
	// columns.
	for (x = 0; x < nParams; x++)
	  {
	    param = (Parameter) parameters.get (x);

	    if (param.input)
	      {
		OPLVar pvar = pdd.getVar (server, hStmt, 0, ndx++, conn);
		// A null value makes no setter call, leaving the variable as the dataset created it.
		if (param.value != null)
		  {
		    // The value is cast to match jType, so a mismatch such as an Integer under jLong
		    // throws ClassCastException.
		    switch (param.jType)
		      {
		      case OPLDef.jString:
			pvar.setString ((String) param.value);
			break;

		      case OPLDef.jBoolean:
			pvar.setBoolean ((Boolean) param.value);
			break;

		      case OPLDef.jInteger:
			// Any Number is accepted for jInteger and narrowed with intValue, so a long value can
			// lose its high bits.
			pvar.setInt (((Number) param.value).intValue ());
			break;

		      case OPLDef.jLong:
			pvar.setLong ((Long) param.value);
			break;

		      case OPLDef.jFloat:
			pvar.setFloat ((Float) param.value);
			break;

		      case OPLDef.jDouble:
			pvar.setDouble ((Double) param.value);
			break;

		      case OPLDef.jDate:
			pvar.setDate ((java.sql.Date) param.value);
			break;

		      case OPLDef.jTime:
			pvar.setTime ((java.sql.Time) param.value);
			break;

		      case OPLDef.jTimestamp:
			pvar.setTimestamp ((java.sql.Timestamp) param.value);
			break;

		      // Stream values need one of the four stream kinds; any other raises error 33.
		      case OPLDef.jInputStream:
			switch (param.typeStream)
			  {
			  case OPLStreamSaver.S_ASCII:
			    pvar.setAsciiStream ((InputStream) param.value,
				param.length);
			    break;

			  case OPLStreamSaver.S_BINARY:
			    pvar.setBinaryStream ((InputStream) param.value,
				param.length);
			    break;

			  case OPLStreamSaver.S_UNICODE:
			    pvar.setUnicodeStream ((InputStream) param.value,
				param.length);
			    break;

			  case OPLStreamSaver.S_CHARACTER:
			    pvar.setCharacterStream ((Reader) param.value,
				param.length);
			    break;

			  default:
			    throw OPLMessage.makeException (OPLMessage.err_Unsupported_type_of_stream);
			  }
			break;

		      case OPLDef.jBytes:
			pvar.setBytes ((byte [])param.value);
			break;

		      case OPLDef.jClob:
			pvar.setClob ((Clob)param.value);
			break;

		      case OPLDef.jBlob:
			pvar.setBlob ((Blob)param.value);
			break;

		      default:
			throw OPLMessage.makeException (OPLMessage.err_Unknown_type_of_object);
		      }
		  }
	      }
	  }
      }
    paramDataset pds = new paramDataset ();
    pds.params = pdd;
    pds.params_desc = bndds;
    return pds;
  }

  /**
   * Reads the single row of output values after a procedure call and writes each into its
   * Parameter in the parameters field, converted by the parameter's SQL type, with jType updated
   * to match. nVar advances only on output parameters, so the row's columns match the outputs in
   * parDesc order.
   */
  private void fetch_OutParams ()
    throws SQLException
  {
    Fetchprocjres fetchres;
    try
      {
	fetchres = server.dbsv_fetchprocj (hStmt);
      }
    catch (DRVException errx)
      {
	throw OPLMessage.makeException (server, hStmt, hConn, errx);
      }
    catch (Exception ex)
      {
	throw OPLMessage.makeException (ex);
      }

    if (fetchres != null)
      {
	Dataset inDds = fetchres.fetchdata;
	// Nothing is written unless exactly one row with at least one column came back.
	if (inDds != null && inDds.nCols > 0 && inDds.nRows == 1)
	  {
	    Parameter paramFlags = null;
	    boolean bClassified = false;
	    int nVar = 0;
	    // parameters must hold an entry for every parDesc position visited, or get throws.
	    for (int x = 0; x < parDesc.length; x ++)
	      {
		boolean isOut = false;
		if (!bClassified)
		  {
		    String paramLabel = parDesc[x].label;
		    char firstChar = '\0';
		    char secondChar = '\0';
		    if (paramLabel.length() > 1)
		      {
			firstChar = paramLabel.charAt(0);
			secondChar = paramLabel.charAt(1);
		      }
		    // Until a "*U" label is seen, output columns are chosen by the "*O" and "*B" labels;
		    // after it, the rest are chosen by their own input-output or output usage.
		    if (firstChar == '*' && (secondChar == 'O' || secondChar == 'B'))
		      {
			isOut = true;
			paramFlags = (Parameter) parameters.get (x);
		      }
		    if (firstChar == '*' && secondChar == 'U')
		      bClassified = true;
		  }
		if (bClassified)
		  {
		    paramFlags = (Parameter) parameters.get (x);
		    if (paramFlags.usage == OPLDef.SQL_PARAM_INPUT_OUTPUT ||
			paramFlags.usage == OPLDef.SQL_PARAM_OUTPUT)
		      {
			isOut = true;
		      }
		  }
		if (isOut && paramFlags != null)
		  {
		    OPLVar pvar = inDds.getVar (server, hStmt, 0, nVar++, conn);
		    // A null output sets the value to null and leaves jType unchanged.
		    if (pvar.isNull ())
		      {
			paramFlags.value = null;
		      }
		    else
		      {
			// The stored type is first mapped to a JDBC type. Example: FLOAT becomes a Double like
			// DOUBLE, while REAL becomes a Float.
			switch (OPLUtility.OdbcTypeToJdbc (paramFlags.sqlType))
			  {
			  case Types.BIT:
			    paramFlags.value = new Boolean (pvar.getBoolean ());
			    paramFlags.jType = OPLDef.jBoolean;
			    break;

			  case Types.TINYINT:
			  case Types.SMALLINT:
			  case Types.INTEGER:
			    paramFlags.value = new Integer (pvar.getInt ());
			    paramFlags.jType = OPLDef.jInteger;
			    break;

			  case Types.BIGINT:
			    paramFlags.value = new Long (pvar.getLong ());
			    paramFlags.jType = OPLDef.jLong;
			    break;

			  case Types.FLOAT:
			    paramFlags.value = new Double (pvar.getDouble ());
			    paramFlags.jType = OPLDef.jDouble;
			    break;

			  case Types.REAL:
			    paramFlags.value = new Float (pvar.getFloat ());
			    paramFlags.jType = OPLDef.jFloat;
			    break;

			  case Types.DOUBLE:
			    paramFlags.value = new Double (pvar.getDouble ());
			    paramFlags.jType = OPLDef.jDouble;
			    break;

			  case Types.DECIMAL:
			  case Types.NUMERIC:
			    paramFlags.value = pvar.getBigDecimal ();
			    paramFlags.jType = OPLDef.jBigDecimal;
			    break;

			  case Types.CHAR:
			  case Types.VARCHAR:
			  case Types.LONGVARCHAR:
			    paramFlags.value = pvar.getString ();
			    paramFlags.jType = OPLDef.jString;
			    break;

			  case Types.BINARY:
			  case Types.VARBINARY:
			  case Types.LONGVARBINARY:
			    paramFlags.value = pvar.getBytes ();
			    paramFlags.jType = OPLDef.jBytes;
			    break;

			  case Types.DATE:
			    paramFlags.value = pvar.getDate ();
			    paramFlags.jType = OPLDef.jDate;
			    break;

			  case Types.TIME:
			    paramFlags.value = pvar.getTime ();
			    paramFlags.jType = OPLDef.jTime;
			    break;

			  case Types.TIMESTAMP:
			    paramFlags.value = pvar.getTimestamp ();
			    paramFlags.jType = OPLDef.jTimestamp;
			    break;

			  // Any other type is read back as a string.
			  default:
			    paramFlags.value = pvar.getString ();
			    paramFlags.jType = OPLDef.jString;
			  }
		      }
		  }
	      }
	  }
      }
  }

  /**
   * Runs each command through execute_qry, with null text meaning the statement's last text. A
   * SELECT or any command yielding a result set stops the batch, and the BatchUpdateException
   * carries the counts of the commands before the one that failed. The queue is cleared either
   * way.
   */
  private int [] executeBatch_Clnt ()
    throws SQLException
  {
    BatchUpdateException be = null;
    int nBatch = stmtBatch.size ();
    int batchRet[] = new int[nBatch];
    int x = 0;

    try
      {
	for (x = 0; x < nBatch; x ++)
	  {
	    BatchCmd bcmd = (BatchCmd) stmtBatch.get (x);
	    // Null text reuses the previous classification, so the select test falls back to isSelect.
	    if (bcmd.sql != null)
	      {
		if (checkSelect (bcmd.sql))
		  {
		    throw OPLMessage.makeException (OPLMessage.err_Only_DDL_and_DML_command_can_be_executed);
		  }
	      }
	    else
	      {
		if (isSelect)
		  {		
		    throw OPLMessage.makeException (OPLMessage.err_Only_DDL_and_DML_command_can_be_executed);
		  }
	      }

	    execute_qry (bcmd.sql, bcmd.parameters);

	    // A batch command must not produce a result set
	    if (rsSet != null)
	      {
		// Dropping the result set keeps it from staying the statement's current result after the
		// batch.
		rsSet = null;
		rsMetaData = null;

		throw OPLMessage.makeException (OPLMessage.err_Result_set_returned_for_batch_update);
	      }
	    batchRet[x] = getUpdateCount ();
	  }
      }
    catch (SQLException ex)
      {
	// Example: a failure at the third command (x = 2) reports the first two counts.
	int succRet[] = new int[x];
	System.arraycopy (batchRet, 0, succRet, 0, x);
	be = new BatchUpdateException (ex.getMessage (), ex.getSQLState (),
	    ex.getErrorCode (), succRet);
      }
    stmtBatch.clear ();
    if (be != null)
      throw be;
    return batchRet;
  }

  /**
   * Builds one Batch per command with its own parameter dataset and sends them all in one server
   * call. A failure while building, or of the call, reports no counts; a non-zero batch error from
   * the server is raised with the counts it returned. The queue is cleared on each of these paths.
   */
  private int[] executeBatch_Srv ()
    throws SQLException
  {
    Batch [] batches;
    Executebatchres resBatch;
    int results[];
    int x;
    int nBatch;
    SQLException exSaved = null;

    nBatch = stmtBatch.size ();
    batches = new Batch [nBatch];
    try
      {
	for (x = 0; x < nBatch; x ++)
	  {
	    BatchCmd bcmd = (BatchCmd) stmtBatch.get (x);

	    paramDataset pdds = create_paramDataset (bcmd.parameters);
	    batches[x] = new Batch (bcmd.sql, pdds.params_desc, pdds.params);
	  }
      }
    catch (SQLException ex)
      {
	int noResults[] = new int[0];
	BatchUpdateException be = new BatchUpdateException (
	    ex.getMessage(), ex.getSQLState(), ex.getErrorCode (), noResults);

	stmtBatch.clear ();
	throw be;
      }

    try
      {
	resBatch = server.dbsv_executebatchj (hStmt, batches);
      }
    catch (Exception ex)
      {
	BatchUpdateException be;
	SQLException exBatch;

	exBatch = OPLMessage.makeException (ex);

	int noResults[] = new int[0];

	// close Descriptors/parameters
	for (x = 0; x < nBatch; x ++)
	  {
	    if (batches[x].parameters != null)
	      batches[x].parameters.close ();
	    batches[x] = null;
	  }
	be = new BatchUpdateException (exBatch.getMessage(), 
	    exBatch.getSQLState(), exBatch.getErrorCode(), noResults);
	stmtBatch.clear ();
	throw be;
      }

    // close Descriptors/parameters
    for (x = 0; x < nBatch; x ++)
      {
	// The parameter datasets are closed once the call has returned, before its results are read.
	if (batches[x].parameters != null)
	  batches[x].parameters.close ();
	batches[x] = null;
      }

    // Process results
    results = resBatch.results;

    // The error is built here but thrown only after the queue is cleared.
    if (resBatch.batchError != 0) 
      {
	exSaved = OPLMessage.makeException (
	    server, hStmt, hConn, new DRVException (resBatch.batchError));
      }

    stmtBatch.clear ();

    if (exSaved != null)
    {
      throw new BatchUpdateException (
	  exSaved.getMessage(), exSaved.getSQLState(),
	  exSaved.getErrorCode(), results);
    }
    return results;
  }


  /**
   * Pair returned by create_paramDataset: the input value dataset and the bind descriptors, both
   * null when there are no parameters.
   */
  protected class paramDataset
  {
    protected Dataset params;
    protected Bindesc [] params_desc;
  }

  /**
   * One queued batch entry: text, which may be null, and a parameter list, which addBatch leaves
   * null.
   */
  protected class BatchCmd
  {
    protected String sql;
    protected Vector parameters;

    protected BatchCmd (String csql, Vector parameters)
    {
      sql = csql;
      this.parameters = parameters;
    }
  }

  /**
   * Per-parameter state shared by the bind step and fetch_OutParams; value and jType are
   * overwritten by output values, and input is recomputed on each create_paramDataset call.
   */
  protected class Parameter
  {
    protected Object value;
    protected int sqlType;
    protected int scale;
    protected int usage;
    protected int length;
    protected int typeStream;
    protected int jType;
    protected boolean input;

    /**
     * A new parameter is a VARCHAR string of unknown usage.
     */
    protected Parameter ()
    {
      sqlType = Types.VARCHAR;
      usage = OPLDef.SQL_PARAM_TYPE_UNKNOWN;
      jType = OPLDef.jString;
    }

    protected void setParamUsage (int catUsage)
    {
      // The new usage is merged with the current one: input combined with output, in either
      // order, becomes input-output, and otherwise the new value replaces it.
      switch (usage)
	{
	// Example: unknown then OUTPUT gives OUTPUT, and a later INPUT makes it INPUT_OUTPUT. A usage
	// already INPUT_OUTPUT matches no case and stays as it is.
	case OPLDef.SQL_PARAM_TYPE_UNKNOWN:
	  usage = catUsage;
	  break;
	  
	case OPLDef.SQL_PARAM_INPUT:
	  if (catUsage == OPLDef.SQL_PARAM_OUTPUT)
	    usage = OPLDef.SQL_PARAM_INPUT_OUTPUT;
	  else
	    usage = catUsage;
	  break;
	  
	case OPLDef.SQL_PARAM_OUTPUT:
	  if (catUsage == OPLDef.SQL_PARAM_INPUT)
	    usage = OPLDef.SQL_PARAM_INPUT_OUTPUT;
	  else
	    usage = catUsage;
	  break;
	}
    }
  }
}
