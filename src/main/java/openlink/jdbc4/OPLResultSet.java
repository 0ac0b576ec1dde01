/*
 * Presents rows fetched from the agent as a JDBC ResultSet and as the driver's RowSet extension.
 * Movement works on an absolute 1-based row number and a state of before-first, on-a-row or
 * after-last. moveTo and fetchBlock decide whether the wanted row is already in the held Dataset
 * block or whether a new block must be fetched, and each fetch refills any arrays bound by
 * bindColumn. Getters read the current row's cell as an OPLVar and record wasNull. Changes are
 * staged in a one-row Dataset and sent with dbsv_setpos, after which the block is read again with
 * its row statuses kept.
 */
package openlink.jdbc4;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import openlink.sql.RowSet;
import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;

/**
 * The result of a query or a catalog call. Rows come from the agent a block at a time into a
 * Dataset; each block begins at an absolute, 1-based row (Xfetchres.firstRow) and the cursor is
 * kept as the absolute row curRow with its index in the block.
 */
public class OPLResultSet implements RowSet
{
  protected OPLStatement stmt;
  private Api server;
  private OPLConnection conn;
  private int hStmt;
  private OPLResultSetMetaData rsMetaData;
  private Coldesc[] desc;
  /**
   * True for a catalog cursor; close then ends it with dbsv_endcursor instead of dbsv_close.
   */
  private boolean ownCursor;
  /**
   * The 1-based column whose ODBC type codes the getters map to JDBC type codes; 0 matches no
   * column, because columns start at 1.
   */
  private int typeColumn;

  /**
   * Rows per fetch for scrollable cursors, at least 1; this is also the largest array that
   * bindColumn accepts.
   */
  private int rowSetSize;
  private int rsConcurrency;
  private int rsType;
  /**
   * 0 means unset: blockSize then uses rowSetSize, and getFetchSize reports rowSetSize.
   */
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;

  private boolean isClosed;
  private boolean wasNull;

  /* the block of rows at hand */
  private Dataset block;
  /**
   * Status of each row of the block, indexed from 0; setPos overwrites entries with the statuses
   * the agent answers.
   */
  private int[] rowStatus;
  /**
   * The absolute number of the block's first row; the rows held in memory run from blockFirst to
   * blockFirst + blockRows - 1.
   */
  private int blockFirst;
  private int blockRows;

  /* OPLDef.BEFOREFIRST, BODYROW or AFTERLAST; curRow is the absolute row in BODYROW */
  private int state = OPLDef.BEFOREFIRST;
  private int curRow;
  /**
   * Set once any fetch returns rows and never cleared; isAfterLast reports it.
   */
  private boolean hadRows;

  /* pending update or insert values */
  private Dataset updRow;
  /**
   * One flag per column, by 0-based position, marking each column given a value since the pending
   * row was made.
   */
  private boolean[] updSet;
  /**
   * While this is true, getters read from updRow instead of the block, and getRow answers 0.
   */
  private boolean onInsertRow;

  /* arrays bound by bindColumn, by column index */
  private Object[] bindings;

  /**
   * A statement's result. Its rows come rowSetSize a round trip, the agent's cursor having the
   * statement's cursor model and concurrency already.
   */
  protected OPLResultSet (Api server, OPLConnection conn, OPLStatement stmt, int hStmt,
      OPLResultSetMetaData rsMetaData, int ksSize, int rowSetSize, boolean bufferRows,
      int rsConcurrency, int rsType, int cursorModel, int concurrencyType)
  {
    this.server = server;
    this.conn = conn;
    this.stmt = stmt;
    this.hStmt = hStmt;
    this.rsMetaData = rsMetaData;
    this.desc = rsMetaData.desc;
    // A non-positive row set size falls back to 1, so every fetch asks for at least one row.
    this.rowSetSize = rowSetSize > 0 ? rowSetSize : 1;
    this.rsConcurrency = rsConcurrency;
    this.rsType = rsType;
    // The statement's fetchBufferSize carries over only when it is positive; otherwise 0 leaves
    // the block size to rowSetSize.
    this.fetchSize = stmt != null && stmt.fetchBufferSize > 0 ? stmt.fetchBufferSize : 0;
  }

  /**
   * A catalog result on its own cursor; typeColumn is the 1-based column holding ODBC SQL type
   * codes, or 0.
   */
  protected OPLResultSet (Api server, OPLConnection conn, int hStmt,
      OPLResultSetMetaData rsMetaData, int typeColumn)
  {
    // Catalog results fetch ten rows per call and are forward-only and read-only.
    this (server, conn, null, hStmt, rsMetaData, 0, 10, true,
	ResultSet.CONCUR_READ_ONLY, ResultSet.TYPE_FORWARD_ONLY, 0, 1);
    this.ownCursor = true;
    this.typeColumn = typeColumn;
  }

  /**
   * A fixed-layout result: no cursor, no rows.
   */
  protected OPLResultSet (Api server, OPLConnection conn, OPLResultSetMetaData rsMetaData)
  {
    this (server, conn, 0, rsMetaData, 0);
    // With hStmt 0 no fetch is ever sent, and fetchBlock would set AFTERLAST anyway; starting
    // there makes next answer false at once.
    this.state = OPLDef.AFTERLAST;
  }

  // ---------------------------------------------------------------- fetching

  private void check_open () throws SQLException
  {
    if (isClosed)
      throw OPLMessage.makeException (OPLMessage.err_closedResult);
  }

  /**
   * Guards every call that needs a scrollable cursor; it includes the open check, so callers don't
   * repeat it.
   */
  private void check_scroll (String call) throws SQLException
  {
    check_open ();
    if (rsType == ResultSet.TYPE_FORWARD_ONLY)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_on_a_TYPE_FORWARD_ONLY_result_set, "'" + call + "'");
  }

  private void closeBlock ()
  {
    // Dataset.close returns the block's buffer to BufferCache, and the reference is cleared so the
    // buffer is not read after release.
    if (block != null)
      block.close ();
    block = null;
    rowStatus = null;
    blockRows = 0;
  }

  /**
   * Fetches the block that begins at the absolute row start (negative counts from the end).
   * Returns false, leaving the cursor before the first or after the last row, when there is no
   * such row.
   */
  private boolean fetchBlock (int start, int rows) throws SQLException
  {
    // The old block is released first, so after any failure no block is held and index() refuses
    // to read cells.
    closeBlock ();
    // A result without a statement handle has no rows to fetch.
    if (hStmt == 0)
      {
	state = OPLDef.AFTERLAST;
	return false;
      }
    try
      {
	Xfetchres res;
	// The agent's J calls are preferred; otherwise scrollable cursors use the extended fetch,
	// which reports the block's first absolute row itself.
	if (conn.cn_hasJCalls)
	  res = server.dbsv_extendedfetch2j (hStmt, start, rows, desc);
	else if (rsType != ResultSet.TYPE_FORWARD_ONLY)
	  res = server.dbsv_extendedfetch2 (hStmt, start, rows, desc);
	else
	  {
	    // dbsv_fetch takes no start row and returns only a dataset, so its answer is wrapped in an
	    // Xfetchres here: the block is labelled as starting at start, and every row status is left
	    // 0.
	    res = new Xfetchres ();
	    res.rows = new Rowsetscrs ();
	    res.rows.ds = server.dbsv_fetch (hStmt, (short) rows, desc);
	    res.numRows = res.rows.ds != null ? res.rows.ds.nRows : 0;
	    res.rows.rowStatus = new int[res.numRows];
	    res.firstRow = start;
	  }
	// An empty answer means the start lies outside the result: a negative start, counted from the
	// end, leaves the cursor before the first row, and a positive one leaves it after the last.
	if (res.numRows <= 0 || res.rows == null || res.rows.ds == null)
	  {
	    state = start < 0 ? OPLDef.BEFOREFIRST : OPLDef.AFTERLAST;
	    return false;
	  }
	block = res.rows.ds;
	rowStatus = res.rows.rowStatus;
	blockFirst = res.firstRow;
	blockRows = res.numRows;
	hadRows = true;
      }
    catch (DRVException e)
      {
	// Running off either end of a scrollable result comes back as one of these two error codes,
	// and it is treated as an empty fetch rather than an error.
	if (e.errcode == OPLDef.ER_SCRL_RSLTSET_START)
	  {
	    state = OPLDef.BEFOREFIRST;
	    return false;
	  }
	if (e.errcode == OPLDef.ER_SCRL_RSLTSET_END)
	  {
	    state = OPLDef.AFTERLAST;
	    return false;
	  }
	throw OPLMessage.makeException (server, hStmt, conn.hConn, e);
      }
    catch (Exception e)
      {
	throw OPLMessage.makeException (e);
      }
    // Each successful fetch copies the new block into the bound arrays.
    fillBindings ();
    return true;
  }

  private int blockSize ()
  {
    // A fetch size set on a forward-only result sizes its blocks; scrollable results always use
    // rowSetSize, so setFetchSize does not change how many rows a scroll fetch reads.
    if (rsType == ResultSet.TYPE_FORWARD_ONLY && fetchSize > 0)
      return fetchSize;
    return rowSetSize;
  }

  /**
   * Moves to the absolute row n (n > 0), reading the block that holds it when it is not at
   * hand. backward asks for the block to end at n rather than to begin there.
   */
  private boolean moveTo (int n, boolean backward) throws SQLException
  {
    // Any move drops staged column changes that were not sent with updateRow.
    cancelUpdates ();
    // Fast path: the row is in the held block, so no round trip is needed; the bound arrays are
    // copied again from the same block.
    if (block != null && n >= blockFirst && n < blockFirst + blockRows)
      {
	curRow = n;
	state = OPLDef.BODYROW;
	fillBindings ();
	return true;
      }
    // A backward move fetches the block that ends at n, so the next few previous calls stay in
    // memory. For example, n = 7 with block size 5 fetches rows 3 to 7, while n = 2 fetches from
    // row 1, since start is floored at 1.
    int start = backward ? Math.max (1, n - blockSize () + 1) : n;
    if (!fetchBlock (start, blockSize ()))
      return false;
    // Near the end, the fetch can return fewer rows than it asked for; if n lies past the rows
    // returned, n is past the last row.
    if (n >= blockFirst + blockRows)
      {
	closeBlock ();
	state = OPLDef.AFTERLAST;
	return false;
      }
    curRow = n;
    state = OPLDef.BODYROW;
    return true;
  }

  private int index () throws SQLException
  {
    // A cell index exists only on a row with a block. The result is the 0-based position in the
    // block: curRow 23 in a block starting at row 21 gives 2.
    if (state != OPLDef.BODYROW || block == null)
      throw OPLMessage.makeException (OPLMessage.err_No_row_is_currently_available);
    return curRow - blockFirst;
  }

  public boolean next () throws SQLException
  {
    check_open ();
    // Any movement leaves the insert row.
    onInsertRow = false;
    switch (state)
      {
      case OPLDef.AFTERLAST:
	return false;
      case OPLDef.BEFOREFIRST:
	return moveTo (1, false);
      default:
	// Reading past the held block fetches the next block, starting at the following row.
	return moveTo (curRow + 1, false);
      }
  }

  public boolean previous () throws SQLException
  {
    check_scroll ("previous()");
    onInsertRow = false;
    switch (state)
      {
      case OPLDef.BEFOREFIRST:
	return false;
      case OPLDef.AFTERLAST:
	// From after the last row, the previous row is the last one.
	return last ();
      default:
	// From row 1 there is no earlier row, so the cursor goes before the first row without a fetch.
	if (curRow <= 1)
	  {
	    beforeFirst ();
	    return false;
	  }
	return moveTo (curRow - 1, true);
      }
  }

  public boolean first () throws SQLException
  {
    check_scroll ("first()");
    return absolute (1);
  }

  public boolean last () throws SQLException
  {
    check_scroll ("last()");
    return absolute (-1);
  }

  public boolean absolute (int row) throws SQLException
  {
    check_scroll ("absolute()");
    onInsertRow = false;
    if (row == 0)
      {
	beforeFirst ();
	return false;
      }
    // A positive row is reached as a forward move, by fetching the block that begins at that row.
    if (row > 0)
      return moveTo (row, false);
    // Negative rows count from the end: the fetch starts there, and the first row the agent
    // reports becomes the cursor position. absolute(-1), for example, lands on whatever absolute
    // number the last row has.
    cancelUpdates ();
    if (!fetchBlock (row, blockSize ()))
      return false;
    curRow = blockFirst;
    state = OPLDef.BODYROW;
    return true;
  }

  public boolean relative (int rows) throws SQLException
  {
    check_scroll ("relative()");
    onInsertRow = false;
    if (state == OPLDef.BODYROW)
      {
	// A target at or before 0 puts the cursor before the first row, as with curRow 3 and rows -5;
	// a negative count moves backward, asking for a block that ends at the target.
	int n = curRow + rows;
	if (n <= 0)
	  {
	    beforeFirst ();
	    return false;
	  }
	return moveTo (n, rows < 0);
      }
    if (state == OPLDef.BEFOREFIRST)
      return rows > 0 && moveTo (rows, false);
    // After the last row, only a negative count moves: relative(-1) becomes absolute(-1), the last
    // row.
    if (rows >= 0)
      return false;
    return absolute (rows);
  }

  public void beforeFirst () throws SQLException
  {
    check_scroll ("beforeFirst()");
    // beforeFirst and afterLast only set the state; the held block stays and is reused if the next
    // move lands in it.
    cancelUpdates ();
    onInsertRow = false;
    state = OPLDef.BEFOREFIRST;
  }

  public void afterLast () throws SQLException
  {
    check_scroll ("afterLast()");
    cancelUpdates ();
    onInsertRow = false;
    state = OPLDef.AFTERLAST;
  }

  public boolean isBeforeFirst () throws SQLException
  {
    check_open ();
    if (state != OPLDef.BEFOREFIRST)
      return false;
    // A forward-only result cannot look ahead, so it counts as before the first row only while
    // nothing has been fetched.
    if (rsType == ResultSet.TYPE_FORWARD_ONLY)
      return hStmt != 0 && block == null;
    /* before the first row of a result that has rows */
    boolean any = fetchBlock (1, blockSize ());
    // fetchBlock sets the state to after-last when the result is empty, so the state is set back
    // here; the block read by the probe stays and serves the next move.
    state = OPLDef.BEFOREFIRST;
    return any;
  }

  public boolean isAfterLast () throws SQLException
  {
    check_open ();
    if (state != OPLDef.AFTERLAST)
      return false;
    // When no fetch has returned rows yet, a scrollable result fetches one row, so an empty result
    // answers false; a forward-only result answers from what it has already read.
    if (!hadRows && rsType != ResultSet.TYPE_FORWARD_ONLY)
      {
	/* after the last row of a result that has rows */
	fetchBlock (1, 1);
	state = OPLDef.AFTERLAST;
      }
    return hadRows;
  }

  public boolean isFirst () throws SQLException
  {
    check_open ();
    return state == OPLDef.BODYROW && curRow == 1;
  }

  public boolean isLast () throws SQLException
  {
    check_scroll ("isLast()");
    if (state != OPLDef.BODYROW)
      return false;
    // If a later row is still in the block, this is not the last row, and the answer needs no
    // fetch.
    if (curRow < blockFirst + blockRows - 1)
      return false;
    int row = curRow;
    // Checks for a next row, then fetches again the block that ends at the current row, as a
    // backward move would, because the check replaced the block. On row 10 with block size 5, rows
    // 6 to 10 are read back.
    boolean more = fetchBlock (row + 1, 1);
    fetchBlock (Math.max (1, row - blockSize () + 1), blockSize ());
    curRow = row;
    state = OPLDef.BODYROW;
    return !more;
  }

  public int getRow () throws SQLException
  {
    check_open ();
    // The insert row has no row number, so 0.
    return state == OPLDef.BODYROW && !onInsertRow ? curRow : 0;
  }

  // ---------------------------------------------------------------- reading cells

  /**
   * The cell of a column in the current row, or null for a pseudo column.
   */
  private OPLVar getVar (int column) throws SQLException
  {
    check_open ();
    // A position of -1 has no cell, so every getter sees SQL NULL there and returns its default
    // value.
    int pos = rsMetaData.check_index (column);
    if (pos == -1)
      {
	wasNull = true;
	return null;
      }
    OPLVar v;
    // On the insert row the staged values are read back, so a cell set with an update method can
    // be read before insertRow.
    if (onInsertRow)
      v = updRow.getVar (server, hStmt, 0, pos - 1, conn);
    else
      v = block != null && state == OPLDef.BODYROW
	? block.getVar (server, hStmt, index (), pos - 1, conn) : null;
    // Reaching this point without a current row or a block is an error, not a NULL.
    if (v == null)
      throw OPLMessage.makeException (OPLMessage.err_No_row_is_currently_available);
    // wasNull is kept for the wasNull() call, and a NULL cell gives null, so each getter returns
    // its default.
    wasNull = v.isNull ();
    return wasNull ? null : v;
  }

  public boolean wasNull () throws SQLException
  {
    return wasNull;
  }

  public String getString (int column) throws SQLException
  {
    // The type column is read through getInt, so the string holds the mapped JDBC type code.
    if (column == typeColumn)
      {
	int t = getInt (column);
	return wasNull ? null : Integer.toString (t);
      }
    OPLVar v = getVar (column);
    return v == null ? null : v.getString ();
  }

  public boolean getBoolean (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v != null && v.getBoolean ();
  }

  public byte getByte (int column) throws SQLException
  {
    // Narrowed from getInt by a plain cast, so out-of-range values wrap: 300 gives 44 as a byte.
    return (byte) getInt (column);
  }

  public short getShort (int column) throws SQLException
  {
    return (short) getInt (column);
  }

  public int getInt (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    if (v == null)
      return 0;
    // Values in the type column are ODBC SQL type codes and are mapped to JDBC codes here, so
    // getString, getLong and getObject on that column see the mapped code.
    return column == typeColumn ? OPLUtility.OdbcTypeToJdbc (v.getInt ()) : v.getInt ();
  }

  public long getLong (int column) throws SQLException
  {
    if (column == typeColumn)
      return getInt (column);
    OPLVar v = getVar (column);
    return v == null ? 0 : v.getLong ();
  }

  public float getFloat (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? 0 : v.getFloat ();
  }

  public double getDouble (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? 0 : v.getDouble ();
  }

  public BigDecimal getBigDecimal (int column, int scale) throws SQLException
  {
    BigDecimal b = getBigDecimal (column);
    // Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35.
    return b == null ? null : b.setScale (scale, BigDecimal.ROUND_HALF_UP);
  }

  public BigDecimal getBigDecimal (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getBigDecimal ();
  }

  public byte[] getBytes (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getBytes ();
  }

  public Date getDate (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getDate ();
  }

  public Time getTime (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getTime ();
  }

  public Timestamp getTimestamp (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getTimestamp ();
  }

  public Date getDate (int column, Calendar cal) throws SQLException
  {
    Date d = getDate (column);
    // With a Calendar, the value is rebuilt from OPLVar.timeToCal; a null value or a null Calendar
    // returns the plain value.
    return d == null || cal == null ? d : new Date (OPLVar.timeToCal (d, cal));
  }

  public Time getTime (int column, Calendar cal) throws SQLException
  {
    Time t = getTime (column);
    return t == null || cal == null ? t : new Time (OPLVar.timeToCal (t, cal));
  }

  public Timestamp getTimestamp (int column, Calendar cal) throws SQLException
  {
    Timestamp ts = getTimestamp (column);
    if (ts == null || cal == null)
      return ts;
    Timestamp d = new Timestamp (OPLVar.timeToCal (ts, cal));
    // new Timestamp(long) keeps only whole milliseconds of the fraction, so the nanoseconds are
    // copied back from the original.
    d.setNanos (ts.getNanos ());
    return d;
  }

  public InputStream getAsciiStream (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getAsciiStream ();
  }

  public InputStream getUnicodeStream (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getUnicodeStream ();
  }

  public InputStream getBinaryStream (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getBinaryStream ();
  }

  public Reader getCharacterStream (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getCharacterStream ();
  }

  public Blob getBlob (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getBlob ();
  }

  public Clob getClob (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getClob ();
  }

  public NClob getNClob (int column) throws SQLException
  {
    OPLVar v = getVar (column);
    return v == null ? null : v.getNClob ();
  }

  public String getNString (int column) throws SQLException
  {
    return getString (column);
  }

  public Reader getNCharacterStream (int column) throws SQLException
  {
    return getCharacterStream (column);
  }

  public Object getObject (int column) throws SQLException
  {
    if (column == typeColumn)
      {
	int t = getInt (column);
	return wasNull ? null : Integer.valueOf (t);
      }
    // The Java type is chosen from the column's JDBC type; the primitive getters give 0 or false
    // for NULL, so wasNull decides between the boxed value and null.
    switch (rsMetaData.getColumnType (column))
      {
      case Types.BIT:
      case Types.BOOLEAN:
	{
	  boolean b = getBoolean (column);
	  return wasNull ? null : Boolean.valueOf (b);
	}
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
	{
	  int i = getInt (column);
	  return wasNull ? null : Integer.valueOf (i);
	}
      case Types.BIGINT:
	{
	  long l = getLong (column);
	  return wasNull ? null : Long.valueOf (l);
	}
      case Types.REAL:
	{
	  float f = getFloat (column);
	  return wasNull ? null : Float.valueOf (f);
	}
      case Types.FLOAT:
      case Types.DOUBLE:
	{
	  double d = getDouble (column);
	  return wasNull ? null : Double.valueOf (d);
	}
      case Types.NUMERIC:
      case Types.DECIMAL:
	return getBigDecimal (column);
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
	return getBytes (column);
      case Types.DATE:
	return getDate (column);
      case Types.TIME:
	return getTime (column);
      case Types.TIMESTAMP:
	return getTimestamp (column);
      // Any other type, character types included, is read as a string.
      default:
	return getString (column);
      }
  }

  public Object getObject (int column, Map<String, Class<?>> map) throws SQLException
  {
    // The type map is not consulted.
    return getObject (column);
  }

  public <T> T getObject (int column, Class<T> type) throws SQLException
  {
    Object o;
    // Each supported class goes to its own getter, with primitive results boxed; the date classes
    // matched are java.sql Date, Time and Timestamp.
    if (type == String.class)
      o = getString (column);
    else if (type == Integer.class)
      o = getInt (column);
    else if (type == Long.class)
      o = getLong (column);
    else if (type == Short.class)
      o = getShort (column);
    else if (type == Byte.class)
      o = getByte (column);
    else if (type == Boolean.class)
      o = getBoolean (column);
    else if (type == Float.class)
      o = getFloat (column);
    else if (type == Double.class)
      o = getDouble (column);
    else if (type == BigDecimal.class)
      o = getBigDecimal (column);
    else if (type == byte[].class)
      o = getBytes (column);
    else if (type == Date.class)
      o = getDate (column);
    else if (type == Time.class)
      o = getTime (column);
    else if (type == Timestamp.class)
      o = getTimestamp (column);
    else if (type == Blob.class)
      o = getBlob (column);
    else if (type == Clob.class)
      o = getClob (column);
    else
      o = getObject (column);
    // Checked before the cast, so a NULL cell gives null rather than a boxed 0 or false.
    if (wasNull)
      return null;
    try
      {
	return type.cast (o);
      }
    catch (ClassCastException e)
      {
	throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_convert_XX_to_YY, o.getClass ().getName (), type.getName ());
      }
  }

  public Ref getRef (int column) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getRef()'");
  }

  public Array getArray (int column) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getArray()'");
  }

  public URL getURL (int column) throws SQLException
  {
    String s = getString (column);
    try
      {
	// A string that is not a valid URL is reported as an SQLException.
	return s == null ? null : new URL (s);
      }
    catch (java.net.MalformedURLException e)
      {
	throw OPLMessage.makeException (e);
      }
  }

  public RowId getRowId (int column) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getRowId()'");
  }

  public SQLXML getSQLXML (int column) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLXML()'");
  }

  public int findColumn (String columnLabel) throws SQLException
  {
    check_open ();
    int n = rsMetaData.getColumnCount ();
    // Labels are compared ignoring case, and the lowest matching column wins: if labels ID and id
    // both exist, "Id" gives the first.
    for (int i = 1; i <= n; i++)
      if (columnLabel.equalsIgnoreCase (rsMetaData.getColumnLabel (i)))
	return i;
    throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_column_name, columnLabel);
  }

  /**
   * Each label form resolves the column with findColumn, then calls the index form.
   */
  public String getString (String l) throws SQLException { return getString (findColumn (l)); }
  public boolean getBoolean (String l) throws SQLException { return getBoolean (findColumn (l)); }
  public byte getByte (String l) throws SQLException { return getByte (findColumn (l)); }
  public short getShort (String l) throws SQLException { return getShort (findColumn (l)); }
  public int getInt (String l) throws SQLException { return getInt (findColumn (l)); }
  public long getLong (String l) throws SQLException { return getLong (findColumn (l)); }
  public float getFloat (String l) throws SQLException { return getFloat (findColumn (l)); }
  public double getDouble (String l) throws SQLException { return getDouble (findColumn (l)); }
  public BigDecimal getBigDecimal (String l, int scale) throws SQLException { return getBigDecimal (findColumn (l), scale); }
  public BigDecimal getBigDecimal (String l) throws SQLException { return getBigDecimal (findColumn (l)); }
  public byte[] getBytes (String l) throws SQLException { return getBytes (findColumn (l)); }
  public Date getDate (String l) throws SQLException { return getDate (findColumn (l)); }
  public Time getTime (String l) throws SQLException { return getTime (findColumn (l)); }
  public Timestamp getTimestamp (String l) throws SQLException { return getTimestamp (findColumn (l)); }
  public Date getDate (String l, Calendar cal) throws SQLException { return getDate (findColumn (l), cal); }
  public Time getTime (String l, Calendar cal) throws SQLException { return getTime (findColumn (l), cal); }
  public Timestamp getTimestamp (String l, Calendar cal) throws SQLException { return getTimestamp (findColumn (l), cal); }
  public InputStream getAsciiStream (String l) throws SQLException { return getAsciiStream (findColumn (l)); }
  public InputStream getUnicodeStream (String l) throws SQLException { return getUnicodeStream (findColumn (l)); }
  public InputStream getBinaryStream (String l) throws SQLException { return getBinaryStream (findColumn (l)); }
  public Reader getCharacterStream (String l) throws SQLException { return getCharacterStream (findColumn (l)); }
  public Reader getNCharacterStream (String l) throws SQLException { return getNCharacterStream (findColumn (l)); }
  public Blob getBlob (String l) throws SQLException { return getBlob (findColumn (l)); }
  public Clob getClob (String l) throws SQLException { return getClob (findColumn (l)); }
  public NClob getNClob (String l) throws SQLException { return getNClob (findColumn (l)); }
  public String getNString (String l) throws SQLException { return getNString (findColumn (l)); }
  public Object getObject (String l) throws SQLException { return getObject (findColumn (l)); }
  public Object getObject (String l, Map<String, Class<?>> map) throws SQLException { return getObject (findColumn (l), map); }
  public <T> T getObject (String l, Class<T> type) throws SQLException { return getObject (findColumn (l), type); }
  public Ref getRef (String l) throws SQLException { return getRef (findColumn (l)); }
  public Array getArray (String l) throws SQLException { return getArray (findColumn (l)); }
  public URL getURL (String l) throws SQLException { return getURL (findColumn (l)); }
  public RowId getRowId (String l) throws SQLException { return getRowId (findColumn (l)); }
  public SQLXML getSQLXML (String l) throws SQLException { return getSQLXML (findColumn (l)); }

  // ---------------------------------------------------------------- state

  public ResultSetMetaData getMetaData () throws SQLException
  {
    check_open ();
    return rsMetaData;
  }

  public SQLWarning getWarnings () throws SQLException
  {
    // No warnings are kept, so this is always null, and clearWarnings has nothing to clear.
    return null;
  }

  public void clearWarnings () throws SQLException
  {
  }

  public String getCursorName () throws SQLException
  {
    check_open ();
    try
      {
	return server.dbsv_getcursorname (hStmt);
      }
    catch (DRVException e)
      {
	throw OPLMessage.makeException (server, hStmt, OPLMessage.err_Could_not_get_cursor_name);
      }
    catch (Exception e)
      {
	throw OPLMessage.makeException (e);
      }
  }

  public Statement getStatement () throws SQLException
  {
    return stmt;
  }

  public int getType () throws SQLException
  {
    return rsType;
  }

  public int getConcurrency () throws SQLException
  {
    return rsConcurrency;
  }

  public int getHoldability () throws SQLException
  {
    // A result without a statement takes the connection's holdability.
    return stmt != null ? stmt.getResultSetHoldability () : conn.getHoldability ();
  }

  public void setFetchDirection (int direction) throws SQLException
  {
    check_open ();
    switch (direction)
      {
      case ResultSet.FETCH_FORWARD:
	break;
      case ResultSet.FETCH_REVERSE:
      case ResultSet.FETCH_UNKNOWN:
	// Reverse and unknown directions are allowed only on scrollable results; in this class the
	// stored direction is read only by getFetchDirection.
	check_scroll ("setFetchDirection()");
	break;
      default:
	throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'direction'", "'setFetchDirection()'");
      }
    fetchDirection = direction;
  }

  public int getFetchDirection () throws SQLException
  {
    return fetchDirection;
  }

  public void setFetchSize (int rows) throws SQLException
  {
    check_open ();
    if (rows < 0)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'rows'", "'setFetchSize()'");
    // 0 clears the setting; the value sizes blocks only for forward-only results (see blockSize).
    fetchSize = rows;
  }

  public int getFetchSize () throws SQLException
  {
    // When no fetch size was set, this reports the block size in use instead.
    return fetchSize > 0 ? fetchSize : rowSetSize;
  }

  public boolean isClosed () throws SQLException
  {
    return isClosed;
  }

  public void close () throws SQLException
  {
    // Closing a second time does nothing.
    if (isClosed)
      return;
    // Marked closed before anything is released, so any later call that checks for an open result
    // fails.
    isClosed = true;
    closeBlock ();
    // Both cached buffers, the block and the pending row, go back to BufferCache.
    if (updRow != null)
      updRow.close ();
    updRow = null;
    try
      {
	// The agent is asked to free the cursor only while both the statement handle and the
	// connection handle are nonzero; failures are ignored, so the statement step below still runs.
	if (hStmt != 0 && conn.hConn != 0)
	  {
	    if (ownCursor)
	      server.dbsv_endcursor (hStmt);
	    else
	      server.dbsv_close (hStmt);
	  }
      }
    catch (Exception e)
      {
      }
    OPLStatement st = stmt;
    // The statement reference is cleared before the statement is closed, so getStatement answers
    // null afterwards.
    stmt = null;
    if (st != null && st.closeOnCompletion)
      st.close ();
  }

  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    try
      {
	// Only this object can be returned; any other interface fails the cast.
	return iface.cast (this);
      }
    catch (ClassCastException e)
      {
	throw OPLMessage.makeExceptionV (OPLMessage.err_Unable_to_unwrap_to_XX, iface.toString ());
      }
  }

  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    return iface.isInstance (this);
  }

  // ---------------------------------------------------------------- updating

  private void check_update (String call) throws SQLException
  {
    check_open ();
    if (rsConcurrency == ResultSet.CONCUR_READ_ONLY)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_on_a_CONCUR_READ_ONLY_result_set, "'" + call + "'");
  }

  /**
   * The cell of the pending row for a column, made ready for a new value.
   */
  private OPLVar updVar (int column) throws SQLException
  {
    check_update ("updateXXX()");
    // Cell updates and bound arrays cannot be combined: with any column bound, changes must go
    // through update(n) or add(n).
    if (bindings != null)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_when_the_rowset_has_a_binding_data, "'updateXXX()'");
    int pos = rsMetaData.check_index (column);
    if (pos == -1)
      throw OPLMessage.makeException (OPLMessage.err_InvalidCol);
    // Off the insert row there must be a current row; index() throws otherwise.
    if (!onInsertRow)
      index ();
    if (updRow == null)
      {
	// The pending row is made on the first change, with every cell NULL, in the result's column
	// layout, and with conn.cn_hasParamOp as its paramOp.
	updRow = Dataset.getEmpty (1, desc, conn.cn_hasParamOp);
	updSet = new boolean[desc.length];
      }
    // Only the flagged columns are sent; a column set twice keeps its last value.
    updSet[pos - 1] = true;
    return updRow.getVar (server, hStmt, 0, pos - 1, conn);
  }

  private void cancelUpdates ()
  {
    if (updRow != null)
      updRow.close ();
    updRow = null;
    updSet = null;
  }

  private short[] updCols ()
  {
    // Works in two passes: it counts the flagged columns, then fills in their 1-based numbers in
    // order, so flags on columns 2 and 4 give {2, 4}.
    int n = 0;
    for (int i = 0; i < updSet.length; i++)
      if (updSet[i])
	n++;
    short[] cols = new short[n];
    n = 0;
    for (int i = 0; i < updSet.length; i++)
      if (updSet[i])
	cols[n++] = (short) (i + 1);
    return cols;
  }

  /**
   * One dbsv_setpos call on row (1-based in the block, 0 for none); keeps the row statuses it
   * answers.
   */
  private void setPos (int row, int op, int lock, Dataset data, short[] cols) throws SQLException
  {
    short[] sts;
    try
      {
	sts = server.dbsv_setpos (hStmt, row, (short) op, (short) lock, data, cols);
      }
    catch (DRVException e)
      {
	throw OPLMessage.makeException (server, hStmt, conn.hConn, e);
      }
    catch (Exception e)
      {
	throw OPLMessage.makeException (e);
      }
    // The answer covers rows from row onward: entries go into rowStatus from index row - 1 and
    // stop at the end of the block, and row 0 (an add) changes none. For example, row 3 with two
    // statuses sets indexes 2 and 3.
    for (int i = 0; row > 0 && sts != null && i < sts.length && row - 1 + i < blockRows; i++)
      rowStatus[row - 1 + i] = sts[i];
  }

  /**
   * Reads the block at hand again, keeping the cursor on its row.
   */
  private void reread () throws SQLException
  {
    int row = curRow;
    int first = blockFirst;
    int[] sts = rowStatus;
    // Fetches again from the same first row; the cursor is put back only if its row is still among
    // the rows returned, and otherwise the state is whatever the fetch left.
    if (fetchBlock (first, blockSize ()) && row < blockFirst + blockRows)
      {
	curRow = row;
	state = OPLDef.BODYROW;
	// Where the new fetch reports SQL_ROW_SUCCESS, the status recorded before the re-read is kept,
	// so marks that setPos stored, such as updated or deleted, survive it.
	for (int i = 0; sts != null && i < sts.length && i < rowStatus.length; i++)
	  if (rowStatus[i] == OPLDef.SQL_ROW_SUCCESS)
	    rowStatus[i] = sts[i];
      }
  }

  public boolean rowUpdated () throws SQLException
  {
    check_open ();
    // Answers false when not on a row; on a row it reads the status left by the last fetch or
    // setPos.
    return state == OPLDef.BODYROW && rowStatus[index ()] == OPLDef.SQL_ROW_UPDATED;
  }

  public boolean rowInserted () throws SQLException
  {
    check_open ();
    return state == OPLDef.BODYROW && rowStatus[index ()] == OPLDef.SQL_ROW_ADDED;
  }

  public boolean rowDeleted () throws SQLException
  {
    check_open ();
    return state == OPLDef.BODYROW && rowStatus[index ()] == OPLDef.SQL_ROW_DELETED;
  }

  public void updateRow () throws SQLException
  {
    check_update ("updateRow()");
    if (onInsertRow)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, "'updateRow()'");
    // The row is checked before the no-change case, so updateRow without a current row fails even
    // when there is nothing to send.
    int row = index () + 1;
    if (updRow == null)
      return;
    // Sends only the changed columns for the current row (1-based within the block), then drops
    // the staged values and reads the block again so the new data shows.
    setPos (row, OPLDef.SQL_UPDATE, OPLDef.SQL_LOCK_NO_CHANGE, updRow, updCols ());
    cancelUpdates ();
    reread ();
  }

  public void insertRow () throws SQLException
  {
    check_update ("insertRow()");
    if (!onInsertRow)
      throw OPLMessage.makeExceptionV (OPLMessage.err_XX_was_called_when_the_insert_row_is_off, "'insertRow()'");
    // With no column set, column 1 is set to NULL so that a pending row, with at least one column,
    // exists to send.
    if (updRow == null)
      updVar (1).setNull ();
    // Row 0, because the added row has no place in the block; the result stays on the insert row,
    // and the block is not read again.
    setPos (0, OPLDef.SQL_ADD, OPLDef.SQL_LOCK_NO_CHANGE, updRow, updCols ());
    cancelUpdates ();
  }

  public void deleteRow () throws SQLException
  {
    check_update ("deleteRow()");
    if (onInsertRow)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, "'deleteRow()'");
    // The block is not read again; the deletion shows through the status that setPos stores, which
    // rowDeleted reads.
    setPos (index () + 1, OPLDef.SQL_DELETE, OPLDef.SQL_LOCK_NO_CHANGE, null, null);
  }

  public void refreshRow () throws SQLException
  {
    // Only the open check is made, so refreshing is allowed on a read-only result.
    check_open ();
    if (onInsertRow)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, "'refreshRow()'");
    // The agent refreshes the row first; then the staged changes are dropped and the block is
    // fetched again.
    setPos (index () + 1, OPLDef.SQL_REFRESH, OPLDef.SQL_LOCK_NO_CHANGE, null, null);
    cancelUpdates ();
    reread ();
  }

  public void cancelRowUpdates () throws SQLException
  {
    check_update ("cancelRowUpdates()");
    if (onInsertRow)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, "'cancelRowUpdates()'");
    cancelUpdates ();
  }

  public void moveToInsertRow () throws SQLException
  {
    check_update ("moveToInsertRow()");
    // Entering the insert row drops the staged changes of the current row.
    cancelUpdates ();
    onInsertRow = true;
  }

  public void moveToCurrentRow () throws SQLException
  {
    check_update ("moveToCurrentRow()");
    // Leaving the insert row drops its staged values; when called off the insert row, the staged
    // changes of the current row are kept.
    if (onInsertRow)
      cancelUpdates ();
    onInsertRow = false;
  }

  private static byte[] readAll (InputStream is) throws SQLException
  {
    // Reads the whole stream into memory; the length is narrowed to int for getBytes.
    Blob b = new OPLHeapBlob (is);
    return b.getBytes (1, (int) b.length ());
  }

  private static String readAll (Reader r) throws SQLException
  {
    Clob c = new OPLHeapClob (r);
    return c.getSubString (1, (int) c.length ());
  }

  public void updateNull (int c) throws SQLException { updVar (c).setNull (); }
  public void updateBoolean (int c, boolean x) throws SQLException { updVar (c).setBoolean (x); }
  public void updateByte (int c, byte x) throws SQLException { updVar (c).setInt (x); }
  public void updateShort (int c, short x) throws SQLException { updVar (c).setInt (x); }
  public void updateInt (int c, int x) throws SQLException { updVar (c).setInt (x); }
  public void updateLong (int c, long x) throws SQLException { updVar (c).setLong (x); }
  public void updateFloat (int c, float x) throws SQLException { updVar (c).setFloat (x); }
  public void updateDouble (int c, double x) throws SQLException { updVar (c).setDouble (x); }
  public void updateBigDecimal (int c, BigDecimal x) throws SQLException { updVar (c).setBigDecimal (x); }
  public void updateString (int c, String x) throws SQLException { updVar (c).setString (x); }
  public void updateNString (int c, String x) throws SQLException { updVar (c).setString (x); }
  public void updateBytes (int c, byte[] x) throws SQLException { updVar (c).setBytes (x); }
  public void updateDate (int c, Date x) throws SQLException { updVar (c).setDate (x); }
  public void updateTime (int c, Time x) throws SQLException { updVar (c).setTime (x); }
  public void updateTimestamp (int c, Timestamp x) throws SQLException { updVar (c).setTimestamp (x); }
  public void updateAsciiStream (int c, InputStream x, int length) throws SQLException { updVar (c).setAsciiStream (x, length); }
  public void updateBinaryStream (int c, InputStream x, int length) throws SQLException { updVar (c).setBinaryStream (x, length); }
  public void updateCharacterStream (int c, Reader x, int length) throws SQLException { updVar (c).setCharacterStream (x, length); }
  public void updateAsciiStream (int c, InputStream x, long length) throws SQLException { updateAsciiStream (c, x, (int) length); }
  public void updateBinaryStream (int c, InputStream x, long length) throws SQLException { updateBinaryStream (c, x, (int) length); }
  public void updateCharacterStream (int c, Reader x, long length) throws SQLException { updateCharacterStream (c, x, (int) length); }
  public void updateNCharacterStream (int c, Reader x, long length) throws SQLException { updateCharacterStream (c, x, (int) length); }
  /**
   * The bytes are turned into a String with the platform's default charset.
   */
  public void updateAsciiStream (int c, InputStream x) throws SQLException { updVar (c).setString (new String (readAll (x))); }
  public void updateBinaryStream (int c, InputStream x) throws SQLException { updVar (c).setBytes (readAll (x)); }
  public void updateCharacterStream (int c, Reader x) throws SQLException { updVar (c).setString (readAll (x)); }
  public void updateNCharacterStream (int c, Reader x) throws SQLException { updVar (c).setString (readAll (x)); }
  public void updateBlob (int c, Blob x) throws SQLException { updVar (c).setBlob (x); }
  public void updateClob (int c, Clob x) throws SQLException { updVar (c).setClob (x); }
  public void updateNClob (int c, NClob x) throws SQLException { updVar (c).setNClob (x); }
  public void updateBlob (int c, InputStream x) throws SQLException { updVar (c).setBlob (new OPLHeapBlob (x)); }
  public void updateBlob (int c, InputStream x, long length) throws SQLException { updateBinaryStream (c, x, length); }
  public void updateClob (int c, Reader x) throws SQLException { updVar (c).setClob (new OPLHeapClob (x)); }
  public void updateClob (int c, Reader x, long length) throws SQLException { updateCharacterStream (c, x, length); }
  public void updateNClob (int c, Reader x) throws SQLException { updateClob (c, x); }
  public void updateNClob (int c, Reader x, long length) throws SQLException { updateCharacterStream (c, x, length); }
  /**
   * The scale or length is not used; the value goes through the two-argument form.
   */
  public void updateObject (int c, Object x, int scaleOrLength) throws SQLException { updateObject (c, x); }

  public void updateObject (int c, Object x) throws SQLException
  {
    OPLVar v = updVar (c);
    // Types are tested in this order, and the first match sets the cell; Integer, Short and Byte
    // all go through setInt.
    if (x == null)
      v.setNull ();
    else if (x instanceof String)
      v.setString ((String) x);
    else if (x instanceof Integer || x instanceof Short || x instanceof Byte)
      v.setInt (((Number) x).intValue ());
    else if (x instanceof Long)
      v.setLong ((Long) x);
    else if (x instanceof Float)
      v.setFloat ((Float) x);
    else if (x instanceof Double)
      v.setDouble ((Double) x);
    else if (x instanceof BigDecimal)
      v.setBigDecimal ((BigDecimal) x);
    else if (x instanceof Boolean)
      v.setBoolean ((Boolean) x);
    else if (x instanceof byte[])
      v.setBytes ((byte[]) x);
    else if (x instanceof Date)
      v.setDate ((Date) x);
    else if (x instanceof Time)
      v.setTime ((Time) x);
    else if (x instanceof Timestamp)
      v.setTimestamp ((Timestamp) x);
    else if (x instanceof Blob)
      v.setBlob ((Blob) x);
    else if (x instanceof Clob)
      v.setClob ((Clob) x);
    else
      throw OPLMessage.makeExceptionV (OPLMessage.err_updateObject_unsupports_class, x.getClass ().getName ());
  }

  public void updateRef (int c, Ref x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'updateRef()'");
  }

  public void updateArray (int c, Array x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'updateArray()'");
  }

  public void updateRowId (int c, RowId x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'updateRowId()'");
  }

  public void updateSQLXML (int c, SQLXML x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'updateSQLXML()'");
  }

  /**
   * Each label form resolves the column with findColumn, then calls the index form.
   */
  public void updateNull (String l) throws SQLException { updateNull (findColumn (l)); }
  public void updateBoolean (String l, boolean x) throws SQLException { updateBoolean (findColumn (l), x); }
  public void updateByte (String l, byte x) throws SQLException { updateByte (findColumn (l), x); }
  public void updateShort (String l, short x) throws SQLException { updateShort (findColumn (l), x); }
  public void updateInt (String l, int x) throws SQLException { updateInt (findColumn (l), x); }
  public void updateLong (String l, long x) throws SQLException { updateLong (findColumn (l), x); }
  public void updateFloat (String l, float x) throws SQLException { updateFloat (findColumn (l), x); }
  public void updateDouble (String l, double x) throws SQLException { updateDouble (findColumn (l), x); }
  public void updateBigDecimal (String l, BigDecimal x) throws SQLException { updateBigDecimal (findColumn (l), x); }
  public void updateString (String l, String x) throws SQLException { updateString (findColumn (l), x); }
  public void updateNString (String l, String x) throws SQLException { updateNString (findColumn (l), x); }
  public void updateBytes (String l, byte[] x) throws SQLException { updateBytes (findColumn (l), x); }
  public void updateDate (String l, Date x) throws SQLException { updateDate (findColumn (l), x); }
  public void updateTime (String l, Time x) throws SQLException { updateTime (findColumn (l), x); }
  public void updateTimestamp (String l, Timestamp x) throws SQLException { updateTimestamp (findColumn (l), x); }
  public void updateAsciiStream (String l, InputStream x, int n) throws SQLException { updateAsciiStream (findColumn (l), x, n); }
  public void updateBinaryStream (String l, InputStream x, int n) throws SQLException { updateBinaryStream (findColumn (l), x, n); }
  public void updateCharacterStream (String l, Reader x, int n) throws SQLException { updateCharacterStream (findColumn (l), x, n); }
  public void updateAsciiStream (String l, InputStream x, long n) throws SQLException { updateAsciiStream (findColumn (l), x, n); }
  public void updateBinaryStream (String l, InputStream x, long n) throws SQLException { updateBinaryStream (findColumn (l), x, n); }
  public void updateCharacterStream (String l, Reader x, long n) throws SQLException { updateCharacterStream (findColumn (l), x, n); }
  public void updateNCharacterStream (String l, Reader x, long n) throws SQLException { updateNCharacterStream (findColumn (l), x, n); }
  public void updateAsciiStream (String l, InputStream x) throws SQLException { updateAsciiStream (findColumn (l), x); }
  public void updateBinaryStream (String l, InputStream x) throws SQLException { updateBinaryStream (findColumn (l), x); }
  public void updateCharacterStream (String l, Reader x) throws SQLException { updateCharacterStream (findColumn (l), x); }
  public void updateNCharacterStream (String l, Reader x) throws SQLException { updateNCharacterStream (findColumn (l), x); }
  public void updateBlob (String l, Blob x) throws SQLException { updateBlob (findColumn (l), x); }
  public void updateClob (String l, Clob x) throws SQLException { updateClob (findColumn (l), x); }
  public void updateNClob (String l, NClob x) throws SQLException { updateNClob (findColumn (l), x); }
  public void updateBlob (String l, InputStream x) throws SQLException { updateBlob (findColumn (l), x); }
  public void updateBlob (String l, InputStream x, long n) throws SQLException { updateBlob (findColumn (l), x, n); }
  public void updateClob (String l, Reader x) throws SQLException { updateClob (findColumn (l), x); }
  public void updateClob (String l, Reader x, long n) throws SQLException { updateClob (findColumn (l), x, n); }
  public void updateNClob (String l, Reader x) throws SQLException { updateNClob (findColumn (l), x); }
  public void updateNClob (String l, Reader x, long n) throws SQLException { updateNClob (findColumn (l), x, n); }
  public void updateObject (String l, Object x, int n) throws SQLException { updateObject (findColumn (l), x, n); }
  public void updateObject (String l, Object x) throws SQLException { updateObject (findColumn (l), x); }
  public void updateRef (String l, Ref x) throws SQLException { updateRef (findColumn (l), x); }
  public void updateArray (String l, Array x) throws SQLException { updateArray (findColumn (l), x); }
  public void updateRowId (String l, RowId x) throws SQLException { updateRowId (findColumn (l), x); }
  public void updateSQLXML (String l, SQLXML x) throws SQLException { updateSQLXML (findColumn (l), x); }

  // ---------------------------------------------------------------- the RowSet extension

  public void bindColumn (int col, Object array) throws SQLException
  {
    check_open ();
    // The column position is looked up first, but a column without a cell (-1) is rejected only
    // after the array checks.
    int pos = rsMetaData.check_index (col);
    if (array == null)
      throw OPLMessage.makeException (OPLMessage.err_bindColumn_unsupports_a_null_dataArray);
    // Only these array types are accepted; fillBindings depends on this, because its last branch
    // treats any remaining array as Date[].
    if (!(array instanceof int[] || array instanceof long[] || array instanceof short[]
	  || array instanceof float[] || array instanceof double[]
	  || array instanceof boolean[] || array instanceof String[]
	  || array instanceof BigDecimal[] || array instanceof byte[][]
	  || array instanceof Date[] || array instanceof Time[]
	  || array instanceof Timestamp[]))
      throw OPLMessage.makeExceptionV (OPLMessage.err_bindColumn_unsupports_class, array.getClass ().getName ());
    // An array may be shorter than the row set but not longer: with rowSetSize 10, a 12-element
    // array is refused.
    if (java.lang.reflect.Array.getLength (array) > rowSetSize)
      throw OPLMessage.makeException (OPLMessage.err_bindColumn_unsupports_the_length_of_array_more_than_size_of_rowset);
    if (pos == -1)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_data_type_for_column, Integer.toString (col));
    if (bindings == null)
      bindings = new Object[rsMetaData.getColumnCount () + 1];
    // Binding a column again replaces its array, and the new array is filled at once from the
    // block at hand.
    bindings[col] = array;
    fillBindings ();
  }

  /**
   * Copies the block's values into the bound arrays, row i of the block into element i.
   */
  private void fillBindings () throws SQLException
  {
    if (bindings == null || block == null)
      return;
    for (int col = 1; col < bindings.length; col++)
      {
	Object a = bindings[col];
	if (a == null)
	  continue;
	int pos = rsMetaData.check_index (col) - 1;
	// Fills at most blockRows elements; when the block is shorter, elements past its end keep
	// their earlier values. A 10-element array and a 4-row block set elements 0 to 3.
	int n = Math.min (java.lang.reflect.Array.getLength (a), blockRows);
	for (int i = 0; i < n; i++)
	  {
	    OPLVar v = block.getVar (server, hStmt, i, pos, conn);
	    boolean nul = v.isNull ();
	    // For NULL, numeric arrays get 0, boolean arrays get false and object arrays get null.
	    if (a instanceof int[])
	      ((int[]) a)[i] = nul ? 0 : v.getInt ();
	    else if (a instanceof long[])
	      ((long[]) a)[i] = nul ? 0 : v.getLong ();
	    else if (a instanceof short[])
	      ((short[]) a)[i] = nul ? 0 : (short) v.getInt ();
	    else if (a instanceof float[])
	      ((float[]) a)[i] = nul ? 0 : v.getFloat ();
	    else if (a instanceof double[])
	      ((double[]) a)[i] = nul ? 0 : v.getDouble ();
	    else if (a instanceof boolean[])
	      ((boolean[]) a)[i] = !nul && v.getBoolean ();
	    else if (a instanceof String[])
	      ((String[]) a)[i] = nul ? null : v.getString ();
	    else if (a instanceof BigDecimal[])
	      ((BigDecimal[]) a)[i] = nul ? null : v.getBigDecimal ();
	    else if (a instanceof byte[][])
	      ((byte[][]) a)[i] = nul ? null : v.getBytes ();
	    else if (a instanceof Timestamp[])
	      ((Timestamp[]) a)[i] = nul ? null : v.getTimestamp ();
	    else if (a instanceof Time[])
	      ((Time[]) a)[i] = nul ? null : v.getTime ();
	    else
	      ((Date[]) a)[i] = nul ? null : v.getDate ();
	  }
      }
  }

  /**
   * A one-row dataset holding element i of each bound array, and the numbers of those columns.
   */
  private Dataset boundRow (int i, short[][] cols) throws SQLException
  {
    // A new all-NULL row in the result's layout; only bound columns get values, and the caller
    // closes it.
    Dataset ds = Dataset.getEmpty (1, desc, conn.cn_hasParamOp);
    int n = 0;
    for (int col = 1; col < bindings.length; col++)
      if (bindings[col] != null)
	n++;
    // cols[0] carries the 1-based positions of the bound columns back to the caller, in column
    // order, alongside the returned dataset.
    cols[0] = new short[n];
    n = 0;
    for (int col = 1; col < bindings.length; col++)
      {
	Object a = bindings[col];
	if (a == null)
	  continue;
	int pos = rsMetaData.check_index (col);
	cols[0][n++] = (short) pos;
	// Array.get boxes elements of primitive arrays, so an int[] element arrives as Integer for the
	// instanceof tests below; a null element of an object array becomes NULL.
	Object x = java.lang.reflect.Array.get (a, i);
	OPLVar v = ds.getVar (server, hStmt, 0, pos - 1, conn);
	if (x == null)
	  v.setNull ();
	else if (x instanceof Integer || x instanceof Short)
	  v.setInt (((Number) x).intValue ());
	else if (x instanceof Long)
	  v.setLong ((Long) x);
	else if (x instanceof Float)
	  v.setFloat ((Float) x);
	else if (x instanceof Double)
	  v.setDouble ((Double) x);
	else if (x instanceof Boolean)
	  v.setBoolean ((Boolean) x);
	else if (x instanceof BigDecimal)
	  v.setBigDecimal ((BigDecimal) x);
	else if (x instanceof byte[])
	  v.setBytes ((byte[]) x);
	else if (x instanceof Timestamp)
	  v.setTimestamp ((Timestamp) x);
	else if (x instanceof Time)
	  v.setTime ((Time) x);
	else if (x instanceof Date)
	  v.setDate ((Date) x);
	else
	  v.setString (x.toString ());
      }
    return ds;
  }

  /**
   * prior, moveAbsolute and moveRelative are the RowSet names for previous, absolute and relative.
   */
  public boolean prior () throws SQLException
  {
    return previous ();
  }

  public boolean moveAbsolute (int row) throws SQLException
  {
    return absolute (row);
  }

  public boolean moveRelative (int row) throws SQLException
  {
    return relative (row);
  }

  public boolean setRow (int row) throws SQLException
  {
    check_open ();
    // row is 1-based within the block, not absolute: with a block starting at row 21, setRow(3)
    // puts the cursor on row 23. Staged changes are not dropped.
    if (block == null || row < 1 || row > blockRows)
      throw OPLMessage.makeException (OPLMessage.err_invalidRow);
    curRow = blockFirst + row - 1;
    state = OPLDef.BODYROW;
    return true;
  }

  public int getRowNumber () throws SQLException
  {
    check_open ();
    // The position within the block, 1-based, unlike getRow, which gives the absolute row.
    return state == OPLDef.BODYROW ? index () + 1 : 0;
  }

  public boolean usingBookmarks () throws SQLException
  {
    check_open ();
    // Bookmarks count as in use unless the agent reports them as off.
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_USE_BOOKMARKS) != OPLDef.SQL_UB_OFF;
  }

  public int getBookmark () throws SQLException
  {
    check_open ();
    // The agent's cursor is first positioned on the current row, so the bookmark it reports
    // belongs to that row.
    setPos (index () + 1, OPLDef.SQL_POSITION, OPLDef.SQL_LOCK_NO_CHANGE, null, null);
    return OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_GET_BOOKMARK);
  }

  public boolean setBookmark (int bookmark) throws SQLException
  {
    check_scroll ("setBookmark()");
    // Hands the bookmark to the agent, reads back the row number it resolves to, and moves there
    // with absolute().
    OPLUtility.setIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_GET_BOOKMARK, bookmark);
    int row = OPLUtility.getIntegerInfo (server, hStmt, OPLDef.DRVC_CURS_GET_ROW_NUMBER);
    return absolute (row);
  }

  /**
   * Runs op with lock on numRows rows of the block from the current one, one row a call; update
   * and add take their values from the bound arrays.
   */
  private boolean blockOp (int numRows, int op, int lock, String call) throws SQLException
  {
    // Positioning (lock and unlock) and refresh need only an open result; the other operations
    // need an updatable one.
    if (op != OPLDef.SQL_POSITION && op != OPLDef.SQL_REFRESH)
      check_update (call);
    else
      check_open ();
    // add works from element 0 of the bound arrays; every other operation starts at the current
    // row.
    int first = op == OPLDef.SQL_ADD ? 0 : index ();
    // The rows must lie within the block: on the block's third row (index 2) of 5, numRows 3
    // covers rows 3 to 5, and numRows 4 fails.
    if (numRows < 1 || (op != OPLDef.SQL_ADD && first + numRows > blockRows))
      throw OPLMessage.makeExceptionV (OPLMessage.err_XX_has_an_invalid_value, "'numRows'");
    // update and add take their values from the bound arrays, so they need at least one bound
    // column.
    if ((op == OPLDef.SQL_UPDATE || op == OPLDef.SQL_ADD) && bindings == null)
      throw OPLMessage.makeExceptionV (OPLMessage.err_The_XX_isn_t_supported_in_the_current_state_of_cursor, "'" + call + "'");
    for (int i = 0; i < numRows; i++)
      {
	Dataset ds = null;
	// A one-element holder that boundRow fills with the column list; for other operations cols[0]
	// stays null and no columns are sent.
	short[][] cols = new short[1][];
	if (op == OPLDef.SQL_UPDATE || op == OPLDef.SQL_ADD)
	  ds = boundRow (first + i, cols);
	try
	  {
	    // Each row is sent in its own call, numbered 1-based within the block; add sends row 0.
	    setPos (op == OPLDef.SQL_ADD ? 0 : first + i + 1, op, lock, ds, cols[0]);
	  }
	finally
	  {
	    // The per-row dataset's buffer is released even when the call fails.
	    if (ds != null)
	      ds.close ();
	  }
      }
    // Refresh and update change data the block holds, so the block is read again; delete and add
    // leave it as it is, and a delete shows only in the row statuses.
    if (op == OPLDef.SQL_REFRESH || op == OPLDef.SQL_UPDATE)
      reread ();
    return true;
  }

  public boolean lock (int numRows) throws SQLException
  {
    // Locking and unlocking position the agent's cursor on each row with the matching lock mode
    // and change no data.
    return blockOp (numRows, OPLDef.SQL_POSITION, OPLDef.SQL_LOCK_EXCLUSIVE, "lock()");
  }

  public boolean unlock (int numRows) throws SQLException
  {
    return blockOp (numRows, OPLDef.SQL_POSITION, OPLDef.SQL_LOCK_UNLOCK, "unlock()");
  }

  public boolean refresh (int numRows) throws SQLException
  {
    return blockOp (numRows, OPLDef.SQL_REFRESH, OPLDef.SQL_LOCK_NO_CHANGE, "refresh()");
  }

  public boolean delete (int numRows) throws SQLException
  {
    return blockOp (numRows, OPLDef.SQL_DELETE, OPLDef.SQL_LOCK_NO_CHANGE, "delete()");
  }

  public boolean update (int numRows) throws SQLException
  {
    return blockOp (numRows, OPLDef.SQL_UPDATE, OPLDef.SQL_LOCK_NO_CHANGE, "update()");
  }

  public boolean add (int numRows) throws SQLException
  {
    return blockOp (numRows, OPLDef.SQL_ADD, OPLDef.SQL_LOCK_NO_CHANGE, "add()");
  }
}
