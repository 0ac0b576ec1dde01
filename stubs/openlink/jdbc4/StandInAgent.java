package openlink.jdbc4;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the database agent (RPC program 300272 version 2): serves the dbsv_ calls of
 * RPCApi, handing every statement to HSQLDB. It keeps only handles, cursors with their rows,
 * fetch blocks and long-data positions.
 */
class StandInAgent
{
  /** The reply stream: it can answer a call's status with a failover code in its place. */
  static class ReplyStream extends OPLRPCOutputStream
  {
    /* the code that replaces the next status, 0 for none */
    int event;

    ReplyStream (java.io.OutputStream os)
    {
      super (os, 16 * 1024, false, null);
    }

    protected void putInt (int i) throws IOException
    {
      int e = event;
      event = 0;
      super.putInt (e == 171 || (e != 0 && i == 0) ? e : i);
    }
  }

  /** One RPC connection's streams. */
  static class Wire
  {
    Socket sock;
    OPLRPCInputStream in;
    ReplyStream out;
    Runnable pending;

    Wire (Socket s)
    {
      streams (s);
    }

    private void streams (Socket s)
    {
      sock = s;
      try
	{
	  in = new OPLRPCInputStream (s.getInputStream (), 16 * 1024, null);
	  out = new ReplyStream (s.getOutputStream ());
	}
      catch (IOException e)
	{
	  throw new RuntimeException (e);
	}
    }

    /**
     * After the reply, takes the TLS handshake as the server on the same socket, with the key
     * of the context tls.
     */
    void startTls (final javax.net.ssl.SSLContext tls)
    {
      pending = () -> {
	try
	  {
	    javax.net.ssl.SSLSocket ss = (javax.net.ssl.SSLSocket) tls.getSocketFactory ()
	      .createSocket (sock, null, sock.getPort (), true);
	    ss.setUseClientMode (false);
	    ss.startHandshake ();
	    streams (ss);
	  }
	catch (IOException e)
	  {
	    throw new RuntimeException (e);
	  }
      };
    }

    void charSet (String cs)
    {
      in.charSet = cs;
      out.charSet = cs;
    }

    /** Runs what must follow the reply on this connection (a TLS handshake). */
    void afterReply () throws IOException
    {
      Runnable r = pending;
      pending = null;
      if (r != null)
	r.run ();
    }
  }

  /** A login: the HSQLDB connection of one Map. */
  static class Session
  {
    int h;
    Connection hc;
    String url, uid, pwd;
    boolean unicode, deferLong;
    int listeners;
    Map<String, java.sql.Savepoint> savepoints = new ConcurrentHashMap<String, java.sql.Savepoint> ();
    /* between xa_open and xa_close, the XA connection whose getConnection () is hc */
    javax.sql.XAConnection xa;
    OPLConnection codec;
  }

  /** A statement handle: its statement, and the rows of its current result. */
  static class Cursor
  {
    int h;
    Session s;
    java.sql.Statement st;
    String sql, cursorName;
    Coldesc[] cols;
    int[] types;
    List<Object[]> rows;
    int rowsAffected = -1;
    int maxRows, queryTimeout, noScan, maxLength, cursorType, concurrency = 1, keysetSize;
    int rowsetSize = 1, useBookmarks;
    /* a procedure call: its output parameters (index, 1-based) and whether they wait */
    int[] outParams = new int[0];
    boolean outPending, resultsDone;
    /* an updatable result: HSQLDB's own result set, the rows' statuses, the block at hand and
       the row positioned on */
    ResultSet rs;
    Map<Integer, Integer> status = new java.util.HashMap<Integer, Integer> ();
    int blockFirst, position;
    /* the long values of the last block, for dbsv_getdataj */
    Object[][] longValues;
    int[][] longPos;
  }

  private static final int FETCH_BLOCK = 20;
  /* one XA data source a database, so that recover sees every prepared branch */
  private static final Map<String, org.hsqldb.jdbc.pool.JDBCXADataSource> xaSources =
    new ConcurrentHashMap<String, org.hsqldb.jdbc.pool.JDBCXADataSource> ();
  private static final AtomicInteger nextHandle = new AtomicInteger (1);
  /* the TLS context of the stand-in's key store, null without one */
  javax.net.ssl.SSLContext tls;
  private final Map<Integer, Object> handles = new ConcurrentHashMap<Integer, Object> ();
  private final Map<Integer, ErrInfo> errors = new ConcurrentHashMap<Integer, ErrInfo> ();

  // ---------------------------------------------------------------- sessions and errors

  int openSession (String database, String uid, String pwd, boolean readOnly, boolean unicode)
    throws SQLException
  {
    Session s = new Session ();
    /* the SQL Server syntax mode lets a SELECT go without FROM, as the driver's ping does; MVCC
       lets another connection read the committed rows while a transaction is open */
    s.url = "jdbc:hsqldb:mem:" + database + ";sql.syntax_mss=true;hsqldb.tx=mvcc";
    s.uid = uid;
    s.pwd = pwd;
    s.unicode = unicode;
    s.hc = DriverManager.getConnection (s.url, uid, pwd);
    if (readOnly)
      s.hc.setReadOnly (true);
    s.codec = codec (unicode ? "UTF8" : null, unicode);
    s.h = nextHandle.getAndIncrement ();
    handles.put (s.h, s);
    return s.h;
  }

  void closeSession (int h)
  {
    Object o = handles.remove (h);
    if (o instanceof Session)
      {
	for (Object c : handles.values ().toArray ())
	  if (c instanceof Cursor && ((Cursor) c).s == o)
	    endCursor ((Cursor) c);
	try
	  {
	    ((Session) o).hc.close ();
	  }
	catch (SQLException e)
	  {
	  }
      }
  }

  /**
   * The connection settings OPLVar reads, for coding cells with the driver's own OPLVar.
   */
  static OPLConnection codec (String charSet, boolean unicode)
  {
    try
      {
	Field f = sun.misc.Unsafe.class.getDeclaredField ("theUnsafe");
	f.setAccessible (true);
	OPLConnection c = (OPLConnection) ((sun.misc.Unsafe) f.get (null))
	  .allocateInstance (OPLConnection.class);
	c.charSet = charSet;
	c.cn_hasUnicode = unicode;
	c.cn_hasJCalls = true;
	return c;
      }
    catch (Exception e)
      {
	throw new RuntimeException (e);
      }
  }

  /**
   * The drv.err number whose SQLSTATE is the exception's, else 15 (general error).
   */
  static int drvError (SQLException e)
  {
    String state = e.getSQLState ();
    ResourceBundle b = ResourceBundle.getBundle ("openlink.jdbc4.messages");
    for (int i = 1; state != null && b.containsKey ("drv.err." + i); i++)
      if (b.getString ("drv.err." + i).startsWith (state + ":"))
	return i;
    return 15;
  }

  /**
   * Keeps the database's message for the next dbsv_errinfo on h and answers the status.
   */
  private int fail (int h, SQLException e)
  {
    return fail (h, drvError (e), e.getMessage () + "[SQLSTATE:" + e.getSQLState () + "]",
		 e.getErrorCode ());
  }

  private int fail (int h, int status, String msg, int nativeError)
  {
    ErrInfo ei = new ErrInfo ();
    ei.messages = new String[] { msg };
    ei.nativeError = nativeError;
    errors.put (h, ei);
    return status;
  }

  private Session session (int h)
  {
    Object o = handles.get (h);
    if (o instanceof Cursor)
      return ((Cursor) o).s;
    return (Session) o;
  }

  private Cursor cursor (int h)
  {
    Object o = handles.get (h);
    return o instanceof Cursor ? (Cursor) o : null;
  }

  private Cursor newCursor (Session s)
  {
    Cursor c = new Cursor ();
    c.s = s;
    c.h = nextHandle.getAndIncrement ();
    handles.put (c.h, c);
    return c;
  }

  private void endCursor (Cursor c)
  {
    handles.remove (c.h);
    errors.remove (c.h);
    closeStatement (c);
  }

  private static void closeStatement (Cursor c)
  {
    c.rows = null;
    c.cols = null;
    c.rs = null;
    try
      {
	if (c.st != null)
	  c.st.close ();
      }
    catch (SQLException e)
      {
      }
    c.st = null;
  }

  // ---------------------------------------------------------------- the calls

  void call (int proc, Wire w) throws IOException
  {
    OPLRPCInputStream in = w.in;
    OPLRPCOutputStream out = w.out;
    int h = in.getInt ();
    Session s = session (h);
    if (s != null)
      w.charSet (s.codec.charSet);
    ErrInfo lost = s != null && proc != 3 && (proc < 56 || proc > 65) ? failover (s, w) : null;
    boolean completed = w.out.event == 170;
    if (completed)
      errors.remove (h);
    switch (proc)
      {
      case 1:			/* getdrvparameter */
	{
	  int option = in.getInt ();
	  Object[] val = new Object[] { Short.valueOf ((short) 0), null };
	  int sts;
	  try
	    {
	      sts = getParameter (h, s, option, val);
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  putParamval (val, out);
	  break;
	}
      case 2:			/* setdrvparameter */
	{
	  int option = in.getInt ();
	  Object[] val = getParamval (in);
	  int sts;
	  try
	    {
	      sts = setParameter (h, s, option, val, w);
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  break;
	}
      case 3:			/* errinfo */
	{
	  ErrInfo ei = errors.remove (h);
	  if (ei == null)
	    {
	      ei = new ErrInfo ();
	      ei.messages = new String[0];
	    }
	  out.putInt (0);
	  ErrInfo._put (ei, out);
	  break;
	}
      case 8:			/* cursor */
	out.putInt (s != null ? 0 : 52);
	out.putInt (s != null ? newCursor (s).h : 0);
	break;
      case 9:			/* endcursor */
	{
	  Cursor c = cursor (h);
	  if (c != null)
	    endCursor (c);
	  out.putInt (0);
	  break;
	}
      case 10:			/* getcursorname */
	{
	  Cursor c = cursor (h);
	  out.putInt (0);
	  out.put_string (c != null && c.cursorName != null ? c.cursorName : "SQL_CUR" + h,
			  Integer.MAX_VALUE);
	  break;
	}
      case 11:			/* setcursorname */
	{
	  Cursor c = cursor (h);
	  String name = in.get_string (Integer.MAX_VALUE);
	  int sts = 0;
	  try
	    {
	      c.cursorName = name;
	      if (c.st != null)
		c.st.setCursorName (name);
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  break;
	}
      case 16:			/* describecolumns */
      case 17:			/* describeparams */
	{
	  Cursor c = cursor (h);
	  Coldesc[] cd = new Coldesc[0];
	  int sts = 0;
	  try
	    {
	      if (c != null)
		cd = proc == 16 ? describeColumns (c) : describeParams (c);
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  putColdescs (cd, out);
	  break;
	}
      case 21:			/* close */
	{
	  Cursor c = cursor (h);
	  if (c != null)
	    c.rows = null;
	  out.putInt (0);
	  break;
	}
      case 22:			/* commit */
      case 23:			/* rollback */
	{
	  int sts = 0;
	  try
	    {
	      if (proc == 22)
		s.hc.commit ();
	      else
		s.hc.rollback ();
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  break;
	}
      case 25:			/* moreresults */
	{
	  Cursor c = cursor (h);
	  int sts = OPLDef.ER_NO_MORE_RESULTS;
	  try
	    {
	      if (c != null && c.st instanceof java.sql.CallableStatement && !c.resultsDone
		  && c.st.getMoreResults ())
		{
		  load (c, c.st.getResultSet ());
		  sts = 0;
		}
	      else if (c != null && c.outPending)
		{
		  c.resultsDone = true;
		  sts = OPLDef.ER_HAVE_OUTPARAMS;
		}
	      if (c != null && sts == OPLDef.ER_NO_MORE_RESULTS)
		c.rows = null;
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  break;
	}
      case 27:			/* setpos */
	setPos (h, w);
	break;
      case 47:			/* fetchprocj */
	fetchOutParams (h, out);
	break;
      case 45:			/* executej */
	execute (h, w);
	break;
      case 18:			/* nativesql */
	{
	  String sql = in.get_string (Integer.MAX_VALUE);
	  String nat = null;
	  int sts = 0;
	  try
	    {
	      nat = s.hc.nativeSQL (sql);
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  out.put_string (nat, Integer.MAX_VALUE);
	  break;
	}
      case 51:			/* savepointj: 0 set, 1 roll back to, 2 release */
	{
	  int op = in.getInt ();
	  String name = in.getString ();
	  int sts = 0;
	  try
	    {
	      if (op == 0)
		s.savepoints.put (name, s.hc.setSavepoint (name));
	      else if (!s.savepoints.containsKey (name))
		throw new SQLException ("Savepoint not found: " + name, "3B001");
	      else if (op == 1)
		s.hc.rollback (s.savepoints.get (name));
	      else
		s.hc.releaseSavepoint (s.savepoints.remove (name));
	    }
	  catch (SQLException e)
	    {
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  break;
	}
      case 30:			/* the catalog calls */
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
	catalog (proc, h, in, out);
	break;
      case 56:			/* the XA calls */
      case 57:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
	xa (proc, s, in, out);
	break;
      case 50:			/* executebatchj */
	executeBatch (h, w);
	break;
      case 46:			/* preparej */
	{
	  String sql = in.getString ();
	  int concurrency = in.getInt ();
	  int cursorType = in.getInt ();
	  Cursor c = newCursor (s);
	  c.concurrency = concurrency;
	  c.cursorType = cursorType;
	  int sts = 0;
	  try
	    {
	      if (sql != null)
		prepare (c, sql);
	    }
	  catch (SQLException e)
	    {
	      endCursor (c);
	      sts = fail (h, e);
	    }
	  out.putInt (sts);
	  out.putInt (sts == 0 ? c.h : 0);
	  break;
	}
      case 48:			/* extendedfetch2j */
	fetch (h, in.getInt (), in.getInt (), out);
	break;
      case 49:			/* getdataj */
	getData (h, in.getInt (), in.getInt (), in.getInt (), out);
	break;
      default:
	throw new IOException ("stand-in agent: procedure " + proc + " not served");
      }
    if (lost != null)
      errors.put (h, lost);
    else if (completed && errors.containsKey (h))
      {
	/* a failing status leaves no room for the code: the agent's message tells of it */
	ErrInfo ei = errors.get (h);
	ei.messages = Arrays.copyOf (ei.messages, ei.messages.length + 1);
	ei.messages[ei.messages.length - 1] = "Failover completed.";
      }
  }

  /**
   * Whether the session's connection is lost: closed, or, as HSQLDB leaves it after SHUTDOWN,
   * refusing statements with a connection exception.
   */
  private static boolean closed (Session s)
  {
    try
      {
	if (s.hc.isClosed ())
	  return true;
	s.hc.prepareStatement ("VALUES 1").close ();
	return false;
      }
    catch (SQLException e)
      {
	return e.getSQLState () == null || e.getSQLState ().startsWith ("08");
      }
  }

  /**
   * Fails over as an agent does when it finds its database connection closed: opens a new one
   * for the same login, and answers the call with 170 (failover completed) where the program
   * listens for it (a call that fails tells of it by a "Failover completed." message after the
   * database's), or 171 (failover aborted) with the database's message when none opens.
   */
  private ErrInfo failover (Session s, Wire w)
  {
    try
      {
	if (!closed (s))
	  return null;
	s.hc = DriverManager.getConnection (s.url, s.uid, s.pwd);
	if (s.listeners > 0)
	  w.out.event = 170;
	return null;
      }
    catch (SQLException e)
      {
	w.out.event = 171;
	ErrInfo ei = new ErrInfo ();
	ei.messages = new String[] { "Failover aborted. " + e.getMessage () };
	return ei;
      }
  }

  private static void putParamval (Object[] val, OPLRPCOutputStream out) throws IOException
  {
    short tag = (Short) val[0];
    out.putShort (tag);
    if (tag == 1)
      out.putString ((String) val[1]);
    else if (tag == 2)
      out.putInt ((Integer) val[1]);
  }

  private static Object[] getParamval (OPLRPCInputStream in) throws IOException
  {
    Object[] val = new Object[2];
    short tag = in.getShort ();
    val[0] = Short.valueOf (tag);
    if (tag == 1)
      val[1] = in.getString ();
    else if (tag == 2)
      val[1] = Integer.valueOf (in.getInt ());
    return val;
  }

  private static void putColdescs (Coldesc[] cd, OPLRPCOutputStream out) throws IOException
  {
    out.putInt (cd.length);
    for (Coldesc c : cd)
      Coldesc._put (c, out);
  }

  // ---------------------------------------------------------------- parameters of the driver

  private static final String CAPABILITIES =
  /* version 001.005, then flags 8 to 19: scrollable cursors, execute2, param op, dynamic mixed
     cursors, deferred output, batch, commit behaviour digit, savepoints, named parameters, -,
     XA, events */
    "001.005 " + "1001" + "0" + "1" + "2" + "1" + "1" + "0" + "1" + "1";

  private int getParameter (int h, Session s, int option, Object[] val) throws SQLException
  {
    Cursor c = cursor (h);
    Integer n = null;
    String str = null;
    switch (option)
      {
      case 0x21010010:		/* capabilities */
	str = CAPABILITIES;
	break;
      case 0x22010013:		/* unicode */
	n = s.unicode ? 1 : 0;
	break;
      case 0x22030000:		/* autocommit */
	n = s.hc.getAutoCommit () ? 1 : 0;
	break;
      case 0x22030001:		/* read-only */
	n = s.hc.isReadOnly () ? 1 : 0;
	break;
      case 0x2203006c:		/* isolation */
	n = s.hc.getTransactionIsolation ();
	break;
      case 0x2101000d:		/* current catalog */
	str = s.hc.getCatalog ();
	break;
      case 0x32010000:		/* rows affected */
	n = c != null ? c.rowsAffected : -1;
	break;
      case 0x32030000:
	n = c.queryTimeout;
	break;
      case 0x32030001:
	n = c.maxRows;
	break;
      case 0x32030002:
	n = c.noScan;
	break;
      case 0x32030003:
	n = c.maxLength;
	break;
      case 0x32030006:
	n = c.cursorType;
	break;
      case 0x32030007:
	n = c.concurrency;
	break;
      case 0x32030008:
	n = c.keysetSize;
	break;
      case 0x32030009:
	n = c.rowsetSize;
	break;
      case 0x3203000c:
	n = c.useBookmarks;
	break;
      case 0x3203000d:		/* the bookmark of the row positioned on: its number */
      case 0x3203000e:		/* that row's number */
	n = c.position;
	break;
      default:
	if ((option & 0xffff0000) == 0x21040000 || (option & 0xffff0000) == 0x22040000)
	  {
	    Object v = StandInInfo.get (s.hc.getMetaData (), option & 0xffff);
	    if (v instanceof String)
	      str = (String) v;
	    else if (v != null)
	      n = (Integer) v;
	    else
	      return fail (h, 31, "Information type out of range", 0);
	    break;
	  }
	return fail (h, 27, "Option type out of range: 0x" + Integer.toHexString (option), 0);
      }
    if (str != null)
      {
	val[0] = Short.valueOf ((short) 1);
	val[1] = str;
      }
    else if (n != null)
      {
	val[0] = Short.valueOf ((short) 2);
	val[1] = n;
      }
    return 0;
  }

  private int setParameter (int h, Session s, int option, Object[] val, Wire w) throws SQLException
  {
    Cursor c = cursor (h);
    int n = val[1] instanceof Integer ? (Integer) val[1] : 0;
    switch (option)
      {
      case 0x10030002:		/* TLS: the handshake follows the answer */
	if (tls == null)
	  return fail (h, 43, "Driver not capable: the stand-in has no key store", 0);
	w.startTls (tls);
	break;
      case 0x22030500:		/* the count of event listeners */
	s.listeners = n;
	break;
      case 0x2201000f:		/* defer long data */
	s.deferLong = n != 0;
	break;
      case 0x22010016:		/* multiple active statements */
      case 0x2201000c:		/* protocol version */
	break;
      case 0x22030000:
	s.hc.setAutoCommit (n != 0);
	break;
      case 0x22030001:
	s.hc.setReadOnly (n != 0);
	break;
      case 0x2203006c:
	s.hc.setTransactionIsolation (n);
	break;
      case 0x2103006d:
	s.hc.setCatalog ((String) val[1]);
	break;
      case 0x32030000:
	c.queryTimeout = n;
	break;
      case 0x32030001:
	c.maxRows = n;
	break;
      case 0x32030002:
	c.noScan = n;
	break;
      case 0x32030003:
	c.maxLength = n;
	break;
      case 0x32030006:
	c.cursorType = n;
	break;
      case 0x32030007:
	c.concurrency = n;
	break;
      case 0x32030008:
	c.keysetSize = n;
	break;
      case 0x32030009:
	c.rowsetSize = n;
	break;
      case 0x3203000c:
	c.useBookmarks = n;
	break;
      case 0x3203000d:		/* positions on the row of a bookmark */
	c.position = n;
	break;
      default:
	return fail (h, 27, "Option type out of range: 0x" + Integer.toHexString (option), 0);
      }
    return 0;
  }

  // ---------------------------------------------------------------- statements

  private static void prepare (Cursor c, String sql) throws SQLException
  {
    closeStatement (c);
    c.sql = sql;
    String t = sql.trim ().toUpperCase ();
    if (t.startsWith ("{") || t.startsWith ("CALL"))
      c.st = c.s.hc.prepareCall (sql);
    else if (c.concurrency != 1)
      c.st = c.s.hc.prepareStatement (sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
				      ResultSet.CONCUR_UPDATABLE);
    else
      c.st = c.s.hc.prepareStatement (sql);
    if (c.cursorName != null)
      c.st.setCursorName (c.cursorName);
  }

  /**
   * executej: the statement text (null for the prepared one), the parameters as a Dataset and
   * their Bindesc descriptions, and the rowset size the driver asks for.
   */
  private void execute (int h, Wire w) throws IOException
  {
    OPLRPCInputStream in = w.in;
    String sql = in.getString ();
    Dataset params = in.getInt () != 0 ? Dataset._get (in, null) : null;
    int[][] binds = getBindescs (in);
    int rowSetSize = in.getInt ();
    Cursor c = cursor (h);
    int sts = 0;
    try
      {
	if (sql != null || c.st.getConnection () != c.s.hc)
	  prepare (c, sql != null ? sql : c.sql);
	PreparedStatement ps = (PreparedStatement) c.st;
	bind (c, ps, params, binds);
	ps.setMaxRows (c.maxRows);
	ps.setQueryTimeout (c.queryTimeout);
	ResultSet rs = ps.execute () ? ps.getResultSet () : null;
	c.resultsDone = false;
	c.outPending = c.outParams.length > 0;
	if (rs == null && ps instanceof java.sql.CallableStatement)
	  try
	    {
	      /* a procedure's first dynamic result comes with a false answer */
	      rs = ps.getResultSet ();
	    }
	  catch (RuntimeException e)
	    {
	    }
	load (c, rs);
      }
    catch (SQLException e)
      {
	/* a statement that shut the database down has done its work */
	sts = closed (c.s) ? 0 : fail (h, e);
      }
    if (params != null)
      params.close ();
    w.out.putInt (sts);
    w.out.putInt (rowSetSize > 1 ? rowSetSize : c.cursorType == 0 ? FETCH_BLOCK : 1);
    putColdescs (sts == 0 && c.cols != null ? c.cols : new Coldesc[0], w.out);
    Coldesc[] parDesc = new Coldesc[0];
    try
      {
	if (sts == 0 && c.st instanceof java.sql.CallableStatement)
	  parDesc = describeParams (c);
      }
    catch (SQLException e)
      {
      }
    putColdescs (parDesc, w.out);
    w.out.putInt (sts == 0 ? c.rowsAffected : 0);
  }

  /**
   * The Bindesc list of a call: per parameter its ODBC type and its usage.
   */
  private static int[][] getBindescs (OPLRPCInputStream in) throws IOException
  {
    int nb = in.getInt ();
    int[][] binds = new int[nb][];
    for (int i = 0; i < nb; i++)
      {
	int sqlType = in.getInt ();
	in.getInt ();		/* cType */
	in.getInt ();		/* precision */
	in.getShort ();		/* scale */
	binds[i] = new int[] { sqlType, in.getShort () };
      }
    return binds;
  }

  /**
   * Sets the input parameters, taken in order from the one row of params.
   */
  private static void bind (Cursor c, PreparedStatement ps, Dataset params, int[][] binds)
    throws SQLException
  {
    ps.clearParameters ();
    List<Integer> outs = new ArrayList<Integer> ();
    for (int i = 0; i < binds.length; i++)
      if (binds[i][1] == 2 || binds[i][1] == 4)
	{
	  ((java.sql.CallableStatement) ps).registerOutParameter (i + 1, StandInData.jdbcType (binds[i][0]));
	  outs.add (i + 1);
	}
    c.outParams = outs.stream ().mapToInt (Integer::intValue).toArray ();
    for (int i = 0, col = 0; i < binds.length; i++)
      if (binds[i][1] == 1 || binds[i][1] == 2)
	{
	  OPLVar v = params.getVar (null, c.h, 0, col++, c.s.codec);
	  Object x = v.isNull () ? null : StandInData.value (v, binds[i][0]);
	  if (x == null)
	    ps.setNull (i + 1, StandInData.jdbcType (binds[i][0]));
	  else
	    ps.setObject (i + 1, x);
	}
  }

  /**
   * executebatchj: each command's text (null for the prepared one), descriptions and parameters;
   * answers the update counts of the commands that ran, and the error of the one that failed.
   */
  private void executeBatch (int h, Wire w) throws IOException
  {
    int n = w.in.getInt ();
    String[] sql = new String[n];
    int[][][] binds = new int[n][][];
    Dataset[] params = new Dataset[n];
    for (int i = 0; i < n; i++)
      {
	sql[i] = w.in.getString ();
	binds[i] = getBindescs (w.in);
	params[i] = w.in.getInt () != 0 ? Dataset._get (w.in, null) : null;
      }
    Cursor c = cursor (h);
    int sts = 0;
    int done = 0;
    int[] counts = new int[n];
    try
      {
	for (; done < n; done++)
	  {
	    if (sql[done] != null)
	      prepare (c, sql[done]);
	    PreparedStatement ps = (PreparedStatement) c.st;
	    bind (c, ps, params[done], binds[done]);
	    if (ps.execute ())
	      throw new SQLException ("A result set was returned for a batch command", "21000");
	    counts[done] = ps.getUpdateCount ();
	  }
      }
    catch (SQLException e)
      {
	sts = fail (h, e);
      }
    w.out.putInt (sts);
    w.out.putInt (done);
    for (int i = 0; i < done; i++)
      w.out.putInt (counts[i]);
  }

  /**
   * Takes the statement's current result: the rows of rs, or with none its update count.
   */
  private static void load (Cursor c, ResultSet rs) throws SQLException
  {
    c.rows = null;
    c.cols = null;
    c.rs = null;
    c.status.clear ();
    c.rowsAffected = -1;
    if (rs == null)
      {
	c.rowsAffected = c.st.getUpdateCount ();
	return;
      }
    try
      {
	StandInData.describe (c, rs.getMetaData ());
	c.rows = new ArrayList<Object[]> ();
	while (rs.next ())
	  c.rows.add (StandInData.row (rs, c.types));
      }
    finally
      {
	if (rs.getConcurrency () == ResultSet.CONCUR_UPDATABLE)
	  c.rs = rs;
	else
	  rs.close ();
      }
  }

  private static Coldesc[] describeColumns (Cursor c) throws SQLException
  {
    if (c.cols != null)
      return c.cols;
    if (c.st instanceof PreparedStatement)
      {
	ResultSetMetaData md = ((PreparedStatement) c.st).getMetaData ();
	if (md != null)
	  {
	    Cursor d = new Cursor ();
	    d.s = c.s;
	    StandInData.describe (d, md);
	    return d.cols;
	  }
      }
    return new Coldesc[0];
  }

  private static Coldesc[] describeParams (Cursor c) throws SQLException
  {
    if (!(c.st instanceof PreparedStatement))
      return new Coldesc[0];
    return StandInData.describeParams (c, ((PreparedStatement) c.st).getParameterMetaData ());
  }

  /**
   * fetchprocj: the output parameters' values as a one-row Dataset, a column each.
   */
  private void fetchOutParams (int h, OPLRPCOutputStream out) throws IOException
  {
    Cursor c = cursor (h);
    Coldesc[] cd = new Coldesc[0];
    Dataset ds = null;
    int sts = 0;
    try
      {
	Coldesc[] all = describeParams (c);
	cd = new Coldesc[c.outParams.length];
	for (int i = 0; i < cd.length; i++)
	  cd[i] = all[c.outParams[i] - 1];
	ds = Dataset.getEmpty (1, cd, 0);
	java.sql.CallableStatement cs = (java.sql.CallableStatement) c.st;
	for (int i = 0; i < cd.length; i++)
	  {
	    Object x = StandInData.read (cs::getObject, c.outParams[i], cd[i].sqlType);
	    if (x != null)
	      StandInData.set (ds.getVar (null, h, 0, i, c.s.codec), cd[i].sqlType, x);
	  }
	c.outPending = false;
      }
    catch (SQLException e)
      {
	sts = fail (h, e);
	cd = new Coldesc[0];
	ds = Dataset.getEmpty (0, cd, 0);
      }
    out.putInt (sts);
    putColdescs (cd, out);
    Dataset._put (ds, out);
    ds.close ();
  }

  // ---------------------------------------------------------------- XA

  /**
   * An XA call on the session's XA connection; each answers its XA return code (0 XA_OK, or the
   * XAException's code).
   */
  private void xa (int proc, Session s, OPLRPCInputStream in, OPLRPCOutputStream out)
    throws IOException
  {
    XID xid = null;
    int count = 0, flags = 0;
    if (proc == 61 || proc == 56)	/* open: rmid, info, trxno, flags; close: info, rmid, flags */
      {
	if (proc == 61)
	  in.getInt ();
	in.getString ();
	in.getInt ();
	flags = in.getInt ();
      }
    else if (proc == 63)		/* recover: count, rmid, flags */
      {
	count = in.getInt ();
	in.getInt ();
	flags = in.getInt ();
      }
    else
      {
	if (in.getInt () != 0)
	  xid = XID._get (in);
	in.getInt ();		/* rmid */
	flags = in.getInt ();
      }
    int rc = 0;
    javax.transaction.xa.Xid[] found = new javax.transaction.xa.Xid[0];
    try
      {
	javax.transaction.xa.XAResource r = s.xa != null ? s.xa.getXAResource () : null;
	switch (proc)
	  {
	  case 61:
	    {
	      org.hsqldb.jdbc.pool.JDBCXADataSource ds;
	      synchronized (xaSources)
		{
		  ds = xaSources.get (s.url);
		  if (ds == null)
		    {
		      ds = new org.hsqldb.jdbc.pool.JDBCXADataSource ();
		      ds.setUrl (s.url);
		      xaSources.put (s.url, ds);
		    }
		  /* the data source takes only the login it was given */
		  ds.setUser (s.uid);
		  ds.setPassword (s.pwd);
		  s.xa = ds.getXAConnection (s.uid, s.pwd);
		}
	      s.hc.close ();
	      s.hc = s.xa.getConnection ();
	      break;
	    }
	  case 56:
	    s.hc = DriverManager.getConnection (s.url, s.uid, s.pwd);
	    s.xa.close ();
	    s.xa = null;
	    break;
	  case 65:
	    r.start (xid, flags);
	    break;
	  case 59:
	    r.end (xid, flags);
	    break;
	  case 62:
	    rc = r.prepare (xid);
	    break;
	  case 57:
	    r.commit (xid, (flags & javax.transaction.xa.XAResource.TMONEPHASE) != 0);
	    break;
	  case 64:
	    r.rollback (xid);
	    break;
	  case 60:
	    r.forget (xid);
	    break;
	  case 63:
	    found = r.recover (flags);
	    break;
	  }
      }
    catch (javax.transaction.xa.XAException e)
      {
	rc = e.errorCode != 0 ? e.errorCode : javax.transaction.xa.XAException.XAER_RMERR;
      }
    catch (SQLException | RuntimeException e)
      {
	rc = s.xa == null && proc != 61 ? javax.transaction.xa.XAException.XAER_PROTO
	  : javax.transaction.xa.XAException.XAER_RMERR;
      }
    if (proc != 63)
      {
	out.putInt (rc);
	return;
      }
    int n = rc < 0 ? 0 : Math.min (found.length, count);
    out.putInt (rc < 0 ? rc : n);
    out.putInt (n);
    for (int i = 0; i < n; i++)
      XID._put (new XID (found[i].getFormatId (), found[i].getGlobalTransactionId (),
			 found[i].getBranchQualifier ()), out);
  }

  // ---------------------------------------------------------------- catalog calls

  /* per catalog call 30 to 40: the strings and the shorts of its DD* filter, the ODBC column
     count of its result and its DATA_TYPE column */
  private static final int[][] CATALOG = {
    { 4, 0, 8, 0 }, { 4, 0, 18, 5 }, { 6, 0, 14, 0 }, { 3, 0, 6, 0 }, { 4, 0, 19, 6 },
    { 3, 0, 8, 0 }, { 3, 3, 8, 3 }, { 3, 2, 13, 0 }, { 3, 0, 7, 0 }, { 4, 0, 5, 0 },
    { 0, 1, 18, 2 } };

  private static String name (String s)
  {
    return s == null || s.length () == 0 ? null : s;
  }

  /**
   * A catalog call: runs the matching DatabaseMetaData call of HSQLDB and makes its rows, in
   * the ODBC column order, the cursor's result.
   */
  private void catalog (int proc, int h, OPLRPCInputStream in, OPLRPCOutputStream out)
    throws IOException
  {
    int[] form = CATALOG[proc - 30];
    String[] a = new String[6];
    short[] sh = new short[3];
    if (proc == 40 || in.getInt () != 0)
      {
	for (int i = 0; i < form[0]; i++)
	  a[i] = in.getString ();
	for (int i = 0; i < form[1]; i++)
	  sh[i] = in.getShort ();
      }
    Cursor c = cursor (h);
    int sts = 0;
    try
      {
	DatabaseMetaData md = c.s.hc.getMetaData ();
	ResultSet rs = null;
	int[] special = null;
	switch (proc)
	  {
	  case 30:
	    rs = md.getColumnPrivileges (name (a[0]), name (a[1]), a[2], a[3]);
	    break;
	  case 31:
	    rs = md.getColumns (name (a[0]), a[1], a[2], a[3]);
	    break;
	  case 32:
	    if (name (a[2]) != null && name (a[5]) != null)
	      rs = md.getCrossReference (name (a[0]), name (a[1]), a[2], name (a[3]), name (a[4]), a[5]);
	    else if (name (a[2]) != null)
	      rs = md.getExportedKeys (name (a[0]), name (a[1]), a[2]);
	    else
	      rs = md.getImportedKeys (name (a[3]), name (a[4]), a[5]);
	    break;
	  case 33:
	    rs = md.getPrimaryKeys (name (a[0]), name (a[1]), a[2]);
	    break;
	  case 34:
	    rs = md.getProcedureColumns (name (a[0]), a[1], a[2], a[3]);
	    break;
	  case 35:
	    rs = md.getProcedures (name (a[0]), a[1], a[2]);
	    break;
	  case 36:
	    rs = sh[0] == 1 ? md.getBestRowIdentifier (name (a[0]), name (a[1]), a[2], sh[1], sh[2] == 1)
	      : md.getVersionColumns (name (a[0]), name (a[1]), a[2]);
	    break;
	  case 37:			/* SQL_INDEX_UNIQUE 0, SQL_QUICK 0 */
	    rs = md.getIndexInfo (name (a[0]), name (a[1]), a[2], sh[0] == 0, sh[1] == 0);
	    break;
	  case 38:
	    rs = md.getTablePrivileges (name (a[0]), a[1], a[2]);
	    break;
	  case 39:
	    if ("%".equals (a[0]) && "".equals (a[1]) && "".equals (a[2]))
	      {
		rs = md.getCatalogs ();
		special = new int[] { 1 };
	      }
	    else if ("".equals (a[0]) && "".equals (a[2]) && name (a[3]) == null)
	      {
		rs = md.getSchemas (null, a[1]);
		special = new int[] { 2, 1 };
	      }
	    else if ("%".equals (a[3]) && "".equals (a[0]) && "".equals (a[1]) && "".equals (a[2]))
	      {
		rs = md.getTableTypes ();
		special = new int[] { 4 };
	      }
	    else
	      rs = md.getTables (name (a[0]), a[1], a[2], name (a[3]) == null ? null
				 : a[3].replace ("'", "").split (","));
	    break;
	  case 40:
	    rs = md.getTypeInfo ();
	    break;
	  }
	closeStatement (c);
	c.status.clear ();
	try
	  {
	    ResultSet layout = special != null ? md.getTables (null, null, "", null) : rs;
	    StandInData.describe (c, layout.getMetaData ());
	    int n = Math.min (form[2], c.cols.length);
	    c.cols = Arrays.copyOf (c.cols, n);
	    c.types = Arrays.copyOf (c.types, n);
	    c.rows = new ArrayList<Object[]> ();
	    while (rs.next ())
	      {
		Object[] row = new Object[n];
		if (special != null)
		  /* the names of the one or two columns at the positions of a tables result */
		  for (int i = 0; i < special.length; i++)
		    row[special[i] - 1] = rs.getString (i + 1);
		else
		  row = Arrays.copyOf (StandInData.row (rs, c.types), n);
		if (form[3] > 0 && row[form[3] - 1] != null)
		  row[form[3] - 1] = OPLUtility.jdbcTypeToOdbc (c.s.codec,
							       ((Number) row[form[3] - 1]).intValue ());
		c.rows.add (row);
	      }
	  }
	finally
	  {
	    rs.close ();
	  }
      }
    catch (SQLException e)
      {
	sts = fail (h, e);
      }
    out.putInt (sts);
  }

  // ---------------------------------------------------------------- fetching

  /**
   * extendedfetch2j: the block of at most rows rows that begins at the absolute row start
   * (negative counts from the end); 85/86 before the first / past the last row.
   */
  private void fetch (int h, int start, int rows, OPLRPCOutputStream out) throws IOException
  {
    Cursor c = cursor (h);
    int total = c != null && c.rows != null ? c.rows.size () : 0;
    int first = start > 0 ? start : total + 1 + start;
    int sts = 0;
    if (c == null || c.rows == null || first > total || start == 0)
      sts = start < 0 ? OPLDef.ER_SCRL_RSLTSET_START : OPLDef.ER_SCRL_RSLTSET_END;
    else if (first < 1)
      sts = OPLDef.ER_SCRL_RSLTSET_START;
    out.putInt (sts);
    if (sts != 0)
      {
	out.putInt (0);
	out.putInt (0);
	Rowsetscrs._put (new Rowsetscrs (), out);
	return;
      }
    int n = Math.min (Math.max (rows, 1), total - first + 1);
    Rowsetscrs r = new Rowsetscrs ();
    r.rowStatus = new int[n];
    c.blockFirst = first;
    for (int i = 0; i < n; i++)
      r.rowStatus[i] = c.status.getOrDefault (first + i, OPLDef.SQL_ROW_SUCCESS);
    try
      {
	r.ds = block (c, first, n);
      }
    catch (SQLException e)
      {
	throw new IOException (e);
      }
    out.putInt (first);
    out.putInt (n);
    Rowsetscrs._put (r, out);
    r.ds.close ();
  }

  private Dataset block (Cursor c, int first, int n) throws SQLException
  {
    Dataset ds = Dataset.getEmpty (n, c.cols, 0);
    c.longValues = new Object[n][];
    c.longPos = new int[n][c.cols.length];
    for (int i = 0; i < n; i++)
      {
	Object[] row = c.rows.get (first - 1 + i);
	c.longValues[i] = row;
	for (int j = 0; j < c.cols.length; j++)
	  {
	    OPLVar v = ds.getVar (null, c.h, i, j, c.s.codec);
	    Object x = row[j];
	    if (x == null)
	      continue;
	    int ft = c.cols[j].fetchType;
	    boolean isLong = ft == Coldesc.CTYPE_LCHR || ft == Coldesc.CTYPE_LBIN
	      || ft == Coldesc.CTYPE_WLCHR;
	    if (isLong && c.s.deferLong)
	      {
		if (ft == Coldesc.CTYPE_LBIN)
		  v.setBytes (new byte[0]);
		else
		  v.setString ("");
		ds.longdata[i * c.cols.length + j] = new OPLInputStreamFactory (ft, j, i);
	      }
	    else
	      StandInData.set (v, c.types[j], x);
	  }
      }
    return ds;
  }

  /**
   * setpos: op on row (1-based in the block at hand; 0 for an added row) with data for the
   * columns cols; answers the row's status.
   */
  private void setPos (int h, Wire w) throws IOException
  {
    int row = w.in.getInt ();
    int op = w.in.getShort ();
    w.in.getShort ();		/* lock */
    Dataset data = w.in.getInt () != 0 ? Dataset._get (w.in, null) : null;
    short[] cols = new short[w.in.getInt ()];
    for (int i = 0; i < cols.length; i++)
      cols[i] = w.in.getShort ();
    Cursor c = cursor (h);
    int abs = c.blockFirst + row - 1;
    int sts = 0;
    int rowSts = OPLDef.SQL_ROW_SUCCESS;
    try
      {
	if (op != OPLDef.SQL_POSITION && op != OPLDef.SQL_REFRESH && c.rs == null)
	  throw new SQLException ("Result set is not updatable", "S1C00");
	switch (op)
	  {
	  case OPLDef.SQL_POSITION:
	    c.position = abs;
	    break;
	  case OPLDef.SQL_REFRESH:
	    if (c.rs != null)
	      {
		c.rs.absolute (abs);
		c.rs.refreshRow ();
		c.rows.set (abs - 1, StandInData.row (c.rs, c.types));
	      }
	    break;
	  case OPLDef.SQL_UPDATE:
	    c.rs.absolute (abs);
	    update (c, data, cols);
	    c.rs.updateRow ();
	    c.rows.set (abs - 1, StandInData.row (c.rs, c.types));
	    c.status.put (abs, rowSts = OPLDef.SQL_ROW_UPDATED);
	    break;
	  case OPLDef.SQL_DELETE:
	    c.rs.absolute (abs);
	    c.rs.deleteRow ();
	    c.status.put (abs, rowSts = OPLDef.SQL_ROW_DELETED);
	    break;
	  case OPLDef.SQL_ADD:
	    c.rs.moveToInsertRow ();
	    update (c, data, cols);
	    c.rs.insertRow ();
	    c.rs.moveToCurrentRow ();
	    rowSts = OPLDef.SQL_ROW_ADDED;
	    break;
	  default:
	    throw new SQLException ("Invalid operation " + op, "S1009");
	  }
      }
    catch (SQLException e)
      {
	sts = fail (h, e);
	rowSts = OPLDef.SQL_ROW_ERROR;
      }
    if (data != null)
      data.close ();
    w.out.putInt (sts);
    w.out.putInt (1);
    w.out.putShort ((short) rowSts);
  }

  private static void update (Cursor c, Dataset data, short[] cols) throws SQLException
  {
    for (int i = 0; i < cols.length; i++)
      {
	int col = cols[i];
	OPLVar v = data.getVar (null, c.h, 0, col - 1, c.s.codec);
	if (v.isNull ())
	  c.rs.updateNull (col);
	else
	  c.rs.updateObject (col, StandInData.value (v, c.types[col - 1]));
      }
  }

  /**
   * getdataj: the next chunk of at most amount bytes of a long value left on the agent; the
   * answer's cbRemaining is non-zero while data comes and 0 after the last chunk.
   */
  private void getData (int h, int col, int row, int amount, OPLRPCOutputStream out)
    throws IOException
  {
    Cursor c = cursor (h);
    byte[] all = new byte[0];
    int cType = OPLDef.SQL_C_CHAR;
    if (c != null && c.longValues != null && row >= 1 && row <= c.longValues.length)
      {
	Object x = c.longValues[row - 1][col - 1];
	int ft = c.cols[col - 1].fetchType;
	if (ft == Coldesc.CTYPE_LBIN)
	  {
	    cType = 14;
	    all = (byte[]) x;
	  }
	else
	  {
	    cType = ft == Coldesc.CTYPE_WLCHR ? 24 : OPLDef.SQL_C_CHAR;
	    all = StandInData.bytes ((String) x, c.s.codec.charSet);
	  }
      }
    int pos = c != null && c.longPos != null && row >= 1 ? c.longPos[row - 1][col - 1] : 0;
    int n = Math.min (amount, all.length - pos);
    if (cType == 24)
      while (n > 0 && pos + n < all.length && (all[pos + n] & 0xc0) == 0x80)
	n--;		/* whole UTF-8 characters only */
    out.putInt (0);
    out.putInt (n);
    out.put_opaque (all, pos, n);
    out.putInt (cType);
    out.putInt (all.length - pos);
    if (n > 0)
      c.longPos[row - 1][col - 1] = pos + n;
  }
}
