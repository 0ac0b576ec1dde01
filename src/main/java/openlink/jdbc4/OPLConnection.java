/*
 * Implements a JDBC connection whose every database call is forwarded through an Api object,
 * obtained when the constructor connects to an agent. The constructor reads a capability string,
 * or runs single-feature queries, to fill the cn_ flags, then applies the connection options.
 * Statement factories hand the shared server, this connection and connOptions to each new
 * statement, and prepared statements can be reused through an LRU pool keyed by type, concurrency,
 * holdability and SQL text. A nonzero hConn means open: close() zeroes it first, then ends the
 * tracked cursors, empties the pool and disconnects the agent. The XA methods pass the rmId fixed
 * by xa_open to each server call and turn a negative return code into a DTXException.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLPermission;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

import openlink.sql.AppEventListener;
import openlink.sql.DTXConnection;
import openlink.sql.DTXException;
import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;
import openlink.util.OPLHeapNClob;

public class OPLConnection implements DTXConnection
{

  private Driver drv;
  /**
   * Created on the first getMetaData call and returned by every later call.
   */
  private DatabaseMetaData meta;
  /**
   * Set once from the connect result; every server request in this class goes through it.
   */
  private Api server;

  /**
   * Copied from OPLClientConn.hmap right after connecting and passed back to every disconnectAgent
   * call.
   */
  private int hMap;

  private String url;
  private String hostname;
  private Properties connOptions;
  /**
   * Last level given to setTransactionIsolation; while it is TRANSACTION_NONE,
   * getTransactionIsolation answers without asking the server.
   */
  private int txn_isolation = TRANSACTION_NONE;

  /**
   * Counter for unnamed savepoints, incremented before use, so the first is named SP1.
   */
  private int savepoint_id;

  /**
   * Resource manager id taken from the clock in xa_open and sent with every later xa_ call.
   */
  private int rmId;
  /**
   * True between a successful xa_open and a successful xa_close; a second xa_open while it is set
   * fails with DTXException(-5).
   */
  private boolean inDTX = false;
  /**
   * Kept only on this object, in seconds; it is not sent to the server.
   */
  private int dtxTimeout = 0;
  /**
   * Milliseconds; the constructor sets it from the TIMEOUT option given in seconds, and
   * getNetworkTimeout reports it.
   */
  private int sock_timeout = 60000;

  /**
   * Volatile so that close() zeroing it outside the lock is seen by other threads; 0 means closed
   * and makes check_conn throw.
   */
  protected volatile int hConn;

  /**
   * Stored and returned exactly as the caller passed it.
   */
  protected Map<String,Class<?>> map = null;

  /**
   * Statement handles still to be ended on close; key and value are the same handle.
   */
  private Hashtable<Integer,Integer> stmtsToClose;


  /**
   * Taken from CHARSET, but replaced by UTF8 whenever UNICODE is true.
   */
  protected String charSet = null;
  /**
   * Set to -1 when neither FBS nor FETCHBUFFERSIZE holds a parseable number.
   */
  protected int fetchBufferSize;

  protected boolean cn_hasScrlCurs;     /* Scrollable cursors support */
  protected boolean cn_hasJCalls;
  protected boolean cn_hasExecute2;
  protected boolean cn_hasDynMixCurs;
  /**
   * Kept as 0 or 1 rather than a boolean; the constructor only ever sets it to 1.
   */
  protected int cn_hasParamOp;
  protected boolean cn_hasUnicode;
  protected boolean cn_hasJBatchCall;
  /**
   * -1 until known; compared with the SQL_CB_ constants by the holdability methods.
   */
  protected int cn_crsCommitBehavior;
  protected boolean cn_hasSavepoints;
  protected boolean cn_spOutDeferFetch;	/* If true - stored procedure output defer fetch */
  protected boolean cn_hasNamedParams;
  protected boolean cn_hasXA;
  protected boolean cn_hasEvents;




  /**
   * Created by the first ping in isConnectionLost and reused by later pings.
   */
  private Statement pingStmt = null;

  /**
   * Null until the first ping looks up the server name; it then picks the ping query text.
   */
  private Boolean isOracleDB = null;
  /**
   * Pool of idle prepared statements, built by createCaches at the end of the constructor.
   */
  private LRUCache<String, OPLPreparedStatement> pStatementCache;
  /**
   * From the USEPSTMTPOOL option; when false, prepareStmt builds a new statement every time.
   */
  private boolean useCachePrepStatements = false;

  /**
   * Checked by setNetworkTimeout when a SecurityManager is installed.
   */
  private static final SQLPermission SET_NETWORK_TIMEOUT_PERM = new SQLPermission("setNetworkTimeout");

  /**
   * Checks for permission the abort the running execution.
   */
  private static final SQLPermission ABORT_PERM = new SQLPermission("abort");





  /**
   * Balances the BufferCache.incConnection done by the constructor; close() returns at once if the
   * connection is already closed.
   */
  public void finalize() throws Throwable {
    close();
    BufferCache.decConnection();

  }


  /**
   * stmtsToClose is created at the end of the constructor, so an earlier call would throw
   * NullPointerException, which the empty catch drops.
   */
  protected void addHStmtToClose(int hStmt) {
    try {

      Integer stmtId = new Integer(hStmt);
      stmtsToClose.put(stmtId, stmtId);
    }
    catch (Exception e) {
    }

  }

  /**
   * Removing a handle that was never added has no effect; any exception is dropped.
   */
  protected void removeHStmtFromClose(int hStmt) {
    try {

      Integer stmtId = new Integer(hStmt);
      stmtsToClose.remove(stmtId);
    }
    catch (Exception e) {
    }
  }

  /*
   * create a new connection
   */
  protected OPLConnection( String _hostname,
                           int _port,
                           Properties _connOptions,
                           String _url) throws SQLException, IOException
  {
    // The constructor connects, probes the server's features, applies the options, and registers
    // with the server. When a required probe fails, it releases the agent before rethrowing.
    OPLClientConn conObj;

    url = _url;
    connOptions = _connOptions;
    charSet = connOptions.getProperty("CHARSET");
    // TIMEOUT is in seconds with a default of 60, so the default is 60 * 1000 = 60000 ms.
    sock_timeout = OPLUtility.getIntAttr(connOptions, "TIMEOUT", 60) * 1000 ;

    boolean useUnicode = OPLUtility.getBoolAttr(connOptions, "UNICODE", false);

    // UNICODE overrides any CHARSET option, so the agent is always opened with UTF8 in that mode.
    if ( useUnicode )	charSet = "UTF8";

    conObj = OPLClientConn.connectAgent(_hostname, _port, _connOptions, charSet, useUnicode);

    hConn = conObj.hConn;
    server = conObj.agent;
    hostname = _hostname;
    // Read from a static field of OPLClientConn just after connectAgent, so it reflects that
    // connect.
    hMap = OPLClientConn.hmap;

    // -1 marks the commit behaviour as unknown; a later step queries it when the capability string
    // did not supply it.
    cn_crsCommitBehavior = -1;
    String sCapabilities = null;
    int dv = 0;

    try {
      // A successful read also marks JCalls as supported; on failure sCapabilities stays null and
      // the per-feature queries below run instead.
      sCapabilities = OPLUtility.getStringInfo(server, hConn, OPLDef.DRVC_CONN_JCALLS_SUPPORT);
      cn_hasJCalls = true;
    } catch (SQLException e) {}



    // Characters 0-2 and 4-6 are two three-digit numbers combined into dv = first * 1000 + second,
    // so "001" and "002" give 1002. Characters 8 to 11 are feature flags, each '1' for on.
    if (sCapabilities != null && sCapabilities.length() >= 12)
    {
      //OpenLink server
      dv = Integer.parseInt (sCapabilities.substring (0, 3)) * 1000;
      dv += Integer.parseInt (sCapabilities.substring (4, 7));

      if (sCapabilities.charAt (8) == '1')
        cn_hasScrlCurs = true;
      if (sCapabilities.charAt (9) == '1')
        cn_hasExecute2 = true;
      if (sCapabilities.charAt (10) == '1')
        cn_hasParamOp = 1;
      if (sCapabilities.charAt (11) == '1')
        cn_hasDynMixCurs = true;

      // Strings from before 1001, or shorter than 13 characters, carry no defer-fetch flag, so it
      // is queried separately and a failure leaves it false.
      if (dv < 1001 || sCapabilities.length() < 13) //old version
      {
        try {
          if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_SPOUT_DEFER_FETCH) != 0)
            cn_spOutDeferFetch = true;
        } catch (Exception e) {}
      } else {
        if (sCapabilities.charAt (12) == '1')
          cn_spOutDeferFetch = true;
      }

      // From 1002 with at least 17 characters: position 13 is batch calls, 14 is a single-digit
      // cursor commit behaviour, 15 is savepoints and 16 is named parameters.
      if (dv >= 1002 && sCapabilities.length () >= 17)
      {
        if (sCapabilities.charAt (13) == '1')
        {
          /* Batch calls are only enabled for RPC connections */
          if (server instanceof RPCApi)
            cn_hasJBatchCall = true;
          else
            cn_hasJBatchCall = false;
        }
        // Filling this here stops the later query of DRVC_CONN_CURSOR_COMMIT_BEHAVIOR.
        cn_crsCommitBehavior = Integer.parseInt (sCapabilities.substring (14, 15));
        if (sCapabilities.charAt (15) == '1')
          cn_hasSavepoints = true;

        if (sCapabilities.charAt (16) == '1')
          cn_hasNamedParams = true;
      }

      // Position 17 is not read; position 18 enables the XA methods.
      if (dv >= 1004 && sCapabilities.length () >= 19)
      {
        if (sCapabilities.charAt (18) == '1')
          cn_hasXA = true;
      }
      
      // The events flag is later passed to server.setConnection.
      if (dv >= 1005 && sCapabilities.length () >= 20)
      {
    	if (sCapabilities.charAt (19) == '1')
    	  cn_hasEvents = true;
      }
    }
    else // No capability string: query the features one by one
    {
      // A failure on the scrollable-cursor or dynamic-mixed query reaches the outer catch and ends
      // the connect. Failures on the execute2 and parameter queries are ignored.
      try {
        if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_SCRLCUR_SUPPORT) != 0)
          cn_hasScrlCurs = true;
        try {
          if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_EXECUTE2_SUPPORT) != 0)
            cn_hasExecute2 = true;
        } catch (Exception e) {}
        // Dynamic mixed cursors are only asked about when scrollable cursors were reported.
        if (cn_hasScrlCurs)
          if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_DYNMIXCUR_SUPPORT) != 0)
            cn_hasDynMixCurs = true;
        try {
          if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_PARAMOP_SUPPORT) != 0)
            cn_hasParamOp = 1;
        } catch (Exception e) {}
      } catch (SQLException e) {

        // Releases the agent so the failed constructor does not leave it connected.
        OPLClientConn.disconnectAgent (server, hMap);
      
        throw e;
      }
    }

    /* Older protocol versions: announce the protocol version supported by the driver */
    if (dv < 1001)
    {
      // dv stays 0 on the per-feature path, so this step runs there too; failure is ignored.
      try {
        OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_ODBC_VERSION, 3);
      } catch (Exception e) {}
    }


    // Still -1 when there was no capability string or it was too short or too old. A failed query
    // here ends the connect.
    if (cn_crsCommitBehavior < 0)
    {
      try {
        cn_crsCommitBehavior = OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_CURSOR_COMMIT_BEHAVIOR);
      } catch (SQLException e) {
	OPLClientConn.disconnectAgent (server, hMap);
	throw e;
      }
    }


    // Check if we are required to defer long data fetches
    String deferLongOpt = connOptions.getProperty ("DLF");
    // The short option name DLF takes precedence over DEFERLONGFETCH.
    if (deferLongOpt == null)
      deferLongOpt = connOptions.getProperty ("DEFERLONGFETCH");

    // A failure to enable deferred long fetches is ignored, and the connection stays usable.
    if (OPLUtility.convString2Boolean (deferLongOpt))
    {
      try {
        OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_DEFER_LONG_DATA_FETCH, 1);
      } catch (Exception e) {}
    }

    // If Unicode was requested, the server must report exactly 1 here, or the connection fails. In
    // that case the agent connection is released before the exception.
    if (useUnicode)
    {
      try {
        if (OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_UNICODE_SUPPORT)
            != 1)
          throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_unicode_feature);
      } catch (SQLException e) {
	OPLClientConn.disconnectAgent (server, hMap);
	throw e;
      }
      // Set only after the server has confirmed Unicode support.
      cn_hasUnicode = true;
    }

    try {
      // FBS takes precedence over FETCHBUFFERSIZE; if both are absent, parseInt(null) throws
      // NumberFormatException, which gives -1.
      String size = connOptions.getProperty ("FBS");
      if (size == null)
        size = connOptions.getProperty ("FETCHBUFFERSIZE");
      fetchBufferSize = Integer.parseInt (size);
    } catch (NumberFormatException e) {
      fetchBufferSize = -1;
    }

    // Check if we are required to simulate multiple active statements
    String mulActStmts = connOptions.getProperty ("MASE");
    // MASE takes precedence over MULTIPLEACTIVESTMTSEMUL; a failure to enable it is ignored.
    if (mulActStmts == null)
      mulActStmts = connOptions.getProperty ("MULTIPLEACTIVESTMTSEMUL");

    if (OPLUtility.convString2Boolean (mulActStmts))
    {
      try {
        OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_MULTIPLE_ACTIVE_STMTS_EMUL, 1);
      } catch (Exception e) {}
    }



    /* include bookeeping code for freeing of unclosed statements */
    server.setConnection(this, cn_hasEvents);
    // Balanced by the decConnection call in finalize.
    BufferCache.incConnection();

    // Created only after every step that can fail, with an initial capacity of 100.
    stmtsToClose = new Hashtable<Integer,Integer> (100);

    // The pool is always built, with room for PSTMTPOOLSIZE statements (default 25), even when
    // pooling is off.
    useCachePrepStatements = OPLUtility.getBoolAttr(connOptions, "USEPSTMTPOOL", false);
    createCaches(OPLUtility.getIntAttr(connOptions, "PSTMTPOOLSIZE", 25));
  }


  /**
   * The addAppEventListener method is used by an application to register an
   * application to associate a listener with the connection object.
   *
   * @param listener registered event listener.
   * @throws SQLException if a database access error occurs.
   */
  public synchronized void addAppEventListener(AppEventListener listener) throws SQLException {
	  // Registers the listener with the server object, then sets the event callback option to 1.
	  server.addAppEventListener(listener);
      OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_EVENT_CALLBACK, 1);	  
  }
  
  
  /**
   * The removeAppEventListener method is used by an application to disassociate a
   * listener that is currently associated with the connection object.
   *
   * @param listener registered event listener.
   * @throws SQLException if a database access error occurs.
   */
  public synchronized void removeAppEventListener(AppEventListener listener) throws SQLException {
	  // The value returned by the removal is sent unchanged as the new event callback setting.
	  int rem = server.removeAppEventListener(listener);
	  OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_EVENT_CALLBACK, rem);
  }


  /**
   * Forward-only, read-only, with the holdability that follows from the server's commit behaviour.
   */
  public synchronized Statement createStatement() throws SQLException
  {
    check_conn ();

    return new OPLStatement (server, this, connOptions, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, getHoldability(), true);
  }

  /**
   * Goes through prepareStmt, so with pooling on it may return a pooled statement.
   */
  public synchronized PreparedStatement prepareStatement (String sql) throws SQLException
  {
    check_conn ();

    return prepareStmt(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, getHoldability());
  }


  /**
   * Callable statements are always built new and never pooled.
   */
  public synchronized CallableStatement prepareCall (String sql) throws SQLException
  {
    check_conn ();

    return new OPLCallableStatement(server, this, sql, connOptions,
                            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                            getHoldability ());
  }


  /**
   * A DRVException is converted with the server and handle context; any other exception is
   * wrapped. A null translation also raises an error.
   */
  public synchronized String nativeSQL (String sql) throws SQLException
  {
    check_conn ();
    String res = null;
    try
    {
      res = server.dbsv_nativesql (hConn, sql);
    }
    catch ( DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (res == null)
      throw OPLMessage.makeException (server, hConn, OPLMessage.err_Could_not_translate_statement);

    return res;
  }


  public synchronized void setAutoCommit (boolean autoCommit) throws SQLException
  {
    check_conn();

    // Sent as 1 for on and 0 for off; getAutoCommit treats any nonzero reply as on.
    OPLUtility.setIntegerInfo (server, hConn, OPLDef.DRVC_CONN_AUTOCOMMIT_MODE,
                               autoCommit ? 1 : 0);
  }


  public synchronized boolean
  getAutoCommit () throws SQLException
  {
    check_conn();

    return OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_AUTOCOMMIT_MODE) != 0;
  }

  public synchronized void commit () throws SQLException
  {
    check_conn();

    try
    {
      // Errors are converted the same way as in nativeSQL.
      server.dbsv_commit(hConn);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }
  }

  public synchronized void rollback () throws SQLException
  {
    check_conn();

    try
    {
      server.dbsv_rollback(hConn);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }
  }

  public void close () throws SQLException
  {
    // The open check runs outside the lock, and hConn is zeroed before taking it, so a second or
    // concurrent close returns at once.
    if( hConn == 0 )
      return;

    hConn = 0;

    synchronized(this)
    {
      // Ends every cursor still registered; a failure on one cursor is ignored so the rest still
      // get ended.
      Enumeration en = stmtsToClose.elements();
      while (en.hasMoreElements())
      {
        int stmt = ((Integer)en.nextElement()).intValue();
        try
        {
          server.dbsv_endcursor(stmt);
        }
        catch (Exception ex2) { }
      }
      // The pool is emptied after the handles are cleared.
      stmtsToClose.clear();

      //Empty prepared statements cache
      pStatementCache.clear();

      // Releases the agent last, after the cursors are gone.
      if ( server != null )
        OPLClientConn.disconnectAgent (server, hMap);
    }
  }

  /**
   * Only reads hConn; it does not contact the server.
   */
  public synchronized boolean isClosed () throws SQLException
  {
    if ( hConn == 0 )
      return true;
    else
      return false;
  }

  public synchronized DatabaseMetaData
  getMetaData () throws SQLException
  {
    check_conn();

    // Built once and shared by every later caller for the life of the connection.
    if ( meta == null )
      meta = new OPLDatabaseMetaData(server, this, url, connOptions);

    return meta;
  }


  public synchronized void setReadOnly (boolean readOnly) throws
    SQLException
  {
    // Sent as 1 or 0; isReadOnly treats any nonzero reply as read-only.
    check_conn();

    OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_READONLY_MODE,
                              readOnly ? 1 : 0);
  }


  public synchronized boolean
  isReadOnly () throws SQLException
  {
    check_conn();

    return OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_READONLY_MODE) != 0;
  }




  /**
   * Sets DRVC_CONN_CURRENT_QUALIFIER; any SQLException from the server is dropped, so the call
   * only fails when the connection is closed.
   */
  public synchronized void setCatalog (String catalog) throws SQLException
  {
    check_conn();

    try
    {
      OPLUtility.setStringInfo(server, hConn, OPLDef.DRVC_CONN_CURRENT_QUALIFIER,
                               catalog);
    } catch (SQLException sqle)
    {
      // Ignore error if set qualifier is not supported
    }
  }


  public synchronized String getCatalog () throws SQLException
  {
    check_conn();

    try
    {
      // Reads DRVC_CONN_CURRENT_CATALOG, not the qualifier key used by setCatalog; any server
      // error returns null.
      String ret = OPLUtility.getStringInfo(server, hConn, OPLDef.DRVC_CONN_CURRENT_CATALOG);

      /* An empty name is reported as null */
      if (ret != null && ret.length() == 0)
        ret = null;

      return ret;
    } catch (SQLException sqle)
    {
      return null;
    }
  }

  /**
   * Leaving TRANSACTION_NONE turns autocommit off first. For example, going from NONE to
   * TRANSACTION_READ_COMMITTED switches autocommit off, then sends the level. Asking for NONE
   * switches autocommit on, and no level is sent.
   */
  public synchronized void setTransactionIsolation (int
      level) throws SQLException
  {
    check_conn();

    if (level != TRANSACTION_NONE && txn_isolation == TRANSACTION_NONE)
      setAutoCommit (false);

    switch (level)
    {
    case TRANSACTION_NONE:
      setAutoCommit (true);
      break;

    default:
      OPLUtility.setIntegerInfo(server, hConn, OPLDef.DRVC_CONN_TXN_ISOLATION,
                                level);
    }
    // Stored only after the server calls succeed, so a failed change keeps the old value.
    txn_isolation = level;
  }


  public synchronized int getTransactionIsolation () throws SQLException
  {
    check_conn();

    // NONE is answered from the stored field; any other level is read back from the server.
    if (txn_isolation == TRANSACTION_NONE)
      return TRANSACTION_NONE;
    else
      return OPLUtility.getIntegerInfo(server, hConn, OPLDef.DRVC_CONN_TXN_ISOLATION);
  }

  public SQLWarning
  getWarnings () throws SQLException
  {
    // Warnings are never collected here, so callers always get null.
    return null;
  }

  public void
  clearWarnings () throws SQLException
  {
    // Nothing to clear, since no warnings are kept.
    return;
  }


  public synchronized Statement
  createStatement (int resultSetType,
                   int resultSetConcurrency)
  throws SQLException
  {
    check_conn();

    // Unlike the three-argument form, no holdability is accepted; the connection's own is used.
    return new OPLStatement(server, this, connOptions, resultSetType,
                            resultSetConcurrency, getHoldability(), true);
  }

  public synchronized PreparedStatement
  prepareStatement (String sql, int resultSetType,
                    int resultSetConcurrency)
  throws SQLException
  {
    check_conn();

    return prepareStmt(sql, resultSetType, resultSetConcurrency, getHoldability());
  }


  public synchronized CallableStatement
  prepareCall (String sql, int resultSetType,
               int resultSetConcurrency)
  throws SQLException
  {
    check_conn();

    return new OPLCallableStatement (server, this, sql, connOptions,
                             resultSetType, resultSetConcurrency, getHoldability ());
  }


  public Map<String,Class<?>>
  getTypeMap () throws SQLException
  {
    return map;
  }


  public void setTypeMap (Map<String,Class<?>> map) throws
    SQLException
  {
    this.map = map;
  }

  public synchronized int getHoldability () throws SQLException
  {
    // The value depends only on cn_crsCommitBehavior, fixed at construction.
    check_conn();

    // Only SQL_CB_PRESERVE keeps cursors over a commit. Any other value, including an unknown
    // one, is reported as close-at-commit.
    return (cn_crsCommitBehavior == OPLDef.SQL_CB_PRESERVE ?
            ResultSet.HOLD_CURSORS_OVER_COMMIT :
            ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }


  public synchronized void setHoldability (int holdability) throws
    SQLException
  {
    check_conn();

    switch (holdability)
    {
    case ResultSet.HOLD_CURSORS_OVER_COMMIT:
      // SQL_CB_DELETE or SQL_CB_CLOSE cannot keep cursors open, so a hold request is refused.
      // Holdability itself is never stored; it always follows the server's behaviour.
      if (cn_crsCommitBehavior == OPLDef.SQL_CB_DELETE
          || cn_crsCommitBehavior == OPLDef.SQL_CB_CLOSE)
        throw OPLMessage.makeExceptionV (OPLMessage.err_The_holdability_mode_XX_isnt_supported,
                                     "'HOLD_CURSORS_OVER_COMMIT'");
      break;
    case ResultSet.CLOSE_CURSORS_AT_COMMIT:
      if (cn_crsCommitBehavior == OPLDef.SQL_CB_PRESERVE)
        throw OPLMessage.makeExceptionV (OPLMessage.err_The_holdability_mode_XX_isnt_supported,
                                     "'CLOSE_CURSORS_AT_COMMIT'");
      break;
    // Any value other than the two ResultSet holdability constants is rejected.
    default:
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY,
                                   "'holdability'",
                                   "'setHoldability()'");
    }
  }

  public synchronized Savepoint setSavepoint () throws SQLException
  {
    // The counter is advanced before the server call, so a failed attempt still uses up a number:
    // after SP1 fails, the next savepoint is SP2.
    check_conn();
    if (!cn_hasSavepoints)
      throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_savepoints_calls);
    savepoint_id++;
    String savepoint_name = "SP" + savepoint_id;

    try
    {
      server.dbsv_savepointj(hConn, OPLDef.SVPNT_SET, savepoint_name);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    // The returned object carries both the counter value and the generated name.
    return new OPLSavepoint(savepoint_id, savepoint_name);
  }


  public synchronized Savepoint setSavepoint (String name) throws
    SQLException
  {
    check_conn();
    if (!cn_hasSavepoints)
      throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_savepoints_calls);

    try
    {
      // The caller's name is passed to the server unchanged; no uniqueness check is made here.
      server.dbsv_savepointj(hConn, OPLDef.SVPNT_SET, name);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    return new OPLSavepoint(name);
  }


  public synchronized void rollback(Savepoint savepoint) throws
    SQLException
  {
    // Requires cn_hasSavepoints, which comes from the capability string.
    check_conn();
    if (!cn_hasSavepoints)
      throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_savepoints_calls);

    try
    {
      // Rollback and release both take the savepoint's name, and a Savepoint not created by
      // this driver fails the cast.
      server.dbsv_savepointj(hConn, OPLDef.SVPNT_ROLLBACK,
                             ((OPLSavepoint) savepoint).id);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }
  }


  public synchronized void releaseSavepoint (Savepoint
      savepoint) throws SQLException
  {
    // Uses the same cast as rollback(Savepoint), so only savepoints created here are accepted.
    check_conn();
    if (!cn_hasSavepoints)
      throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_savepoints_calls);

    try
    {
      server.dbsv_savepointj(hConn, OPLDef.SVPNT_RELEASE,
                             ((OPLSavepoint) savepoint).id);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }
  }

  public synchronized Statement
  createStatement (int resultSetType,
                   int resultSetConcurrency,
                   int resultSetHoldability)
  throws SQLException
  {
    check_conn();

    // Only the connection's own holdability is accepted; any other value is refused rather than
    // changed.
    if (resultSetHoldability != getHoldability ())
      throw OPLMessage.makeExceptionV (OPLMessage.err_Unsupported_XX_mode,
                                   "'resultSetHoldability'");
    return new OPLStatement (server, this, connOptions, resultSetType,
                             resultSetConcurrency,
                             resultSetHoldability, true);
  }

  public synchronized PreparedStatement
  prepareStatement (String sql, int resultSetType,
                    int resultSetConcurrency,
                    int resultSetHoldability)
  throws SQLException
  {
    check_conn();

    // Same holdability rule as createStatement; the statement then goes through prepareStmt and
    // may come from the pool.
    if (resultSetHoldability != getHoldability ())
      throw OPLMessage.makeExceptionV (OPLMessage.err_Unsupported_XX_mode,
                                   "'resultSetHoldability'");

    return prepareStmt(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }


  public synchronized CallableStatement
  prepareCall (String sql, int resultSetType,
               int resultSetConcurrency,
               int resultSetHoldability)
  throws SQLException
  {
    check_conn();

    // Same holdability rule; callable statements are not pooled.
    if (resultSetHoldability != getHoldability ())
      throw OPLMessage.makeExceptionV (OPLMessage.err_Unsupported_XX_mode,
                                   "'resultSetHoldability'");

    return new OPLCallableStatement (server, this, sql, connOptions,
                             resultSetType, resultSetConcurrency,
                             resultSetHoldability);
  }


  public synchronized PreparedStatement
  prepareStatement (String sql, int autoGeneratedKeys)
  throws SQLException
  {
    check_conn();

    // Only RETURN_GENERATED_KEYS is refused; any other value gives a plain forward-only, read-only
    // statement.
    if (autoGeneratedKeys == PreparedStatement.RETURN_GENERATED_KEYS)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented,
                                   "'prepareStatement(sql, RETURN_GENERATED_KEYS)'");

    return prepareStmt(sql, ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY,
                            getHoldability());
  }


  public synchronized PreparedStatement
  prepareStatement (String sql, int[] columnIndexes) throws
    SQLException
  {
    // Always throws, whatever the arguments.
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented,
                                 "'prepareStatement(sql, columnIndexes[])'");
  }


  public synchronized PreparedStatement
  prepareStatement (String sql, String[] columnNames) throws
    SQLException
  {
    // Always throws, whatever the arguments.
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented,
                                  "'prepareStatement(sql, columnNames[])'");
  }

//JDBC 4       
     public Clob createClob()
          throws SQLException {
          // Built in memory without checking hConn, so it also works on a closed connection.
          return new OPLHeapClob();
      }

      public Blob createBlob()
          throws SQLException {
          return new OPLHeapBlob();
      }

      public NClob createNClob()
          throws SQLException {
          return new OPLHeapNClob();
      }

      public SQLXML createSQLXML()
          throws SQLException {
          throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "createSQLXML()");
      }

      public boolean isValid(int timeout)
          throws SQLException {
          // A closed connection is reported invalid without any server round trip.
          if( hConn==0 )
              return false;

          try {
//..ping DB ...
              return !isConnectionLost(timeout);
          }catch(Throwable e){
              try
              {
                  abortInternal();
              }catch(Throwable e1){}
              return false;
          }
      }

      public void setClientInfo(String name, String value)
          throws SQLClientInfoException {
          // Every name is refused, and the exception reports it as an unknown property.
          Map map = new HashMap();
          map.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
          String message = OPLMessage.getMessage(OPLMessage.err_ClientInfo_property_not_supported);
          throw new SQLClientInfoException(message, map);
      }

      /**
       * Only a null or empty Properties is accepted; any key makes the call fail, and each key is
       * listed as an unknown property.
       */
      public void setClientInfo(Properties properties)
          throws SQLClientInfoException {
          //Don't support any properties - but connection is valid.
          if (properties!=null && properties.size() != 0) {
              Map map = new HashMap();
              Set keys = properties.stringPropertyNames();
              for (Object key : keys)
                    map.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);

              String message = OPLMessage.getMessage(OPLMessage.err_ClientInfo_property_not_supported);
              throw new SQLClientInfoException(message, map);
          }
      }

      /**
       * No client info is stored, so any name gives null.
       */
      public String getClientInfo(String name)
          throws SQLException {
          //No properties to return
          return null;
      }

      /**
       * Returns null rather than an empty Properties.
       */
      public Properties getClientInfo()
          throws SQLException {
          //No properties to return
          return null;
      }

      public Array createArrayOf(String typeName, Object[] elements)
          throws SQLException {
          throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'createArrayOf()'");
      }

      public Struct createStruct(String typeName, Object[] attributes)
          throws SQLException {
          throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'createStruct()'");
      }

      /**
       * The only possible target is this object itself; any interface or class it does not
       * implement raises an error.
       */
      public <T> T unwrap(Class<T> iface) throws SQLException {
          check_conn();
          try {
                  return iface.cast( this );
          }
          catch(ClassCastException e)
          {
                  throw OPLMessage.makeExceptionV(OPLMessage.err_Unable_to_unwrap_to_XX, iface.toString());
          }

      }

      public boolean isWrapperFor(Class<?> iface) throws SQLException {
          check_conn();
          return iface.isInstance( this );
      }

     /**
      * Only checks that the connection is open; the schema is ignored.
      */
     public void setSchema(String schema) throws SQLException
     {
          check_conn();
     }

     public String getSchema() throws SQLException
     {
          // Reports null while open and throws when closed.
          check_conn();
          return null;
     }

     public void abort(final Executor executor) throws SQLException
     {
        // Order: permission check, then null executor, then the asynchronous close. This call does
        // not wait for the close to finish.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(ABORT_PERM);
        }
        if (executor == null) {
            throw new SQLException("Executor can not be null");
        }
        executor.execute(new Runnable() {
            public void run() {
               try {
                    abortInternal();
               } catch (SQLException e) {
                    throw new RuntimeException(e);
               }
            }
         });
     }

    public void setNetworkTimeout(final Executor executor, final int milliseconds)
           throws SQLException
    {
        // The type check runs before the permission and open checks, so a non-RPC connection is
        // refused even when closed.
        if ( ! ( server instanceof RPCApi ) )
              throw new SQLException("Timeout is supported only for RPC connection.");

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(SET_NETWORK_TIMEOUT_PERM);
        }
        if (executor == null) {
            throw new SQLException("Executor can not be null");
        }
        check_conn();
        // The new timeout is applied on the executor's thread, so it may not yet be in force when
        // this method returns.
        executor.execute(new Runnable() {
            public void run() {
               try
               {
                    ((RPCApi)server).setSocketTimeout(milliseconds);
               }
               catch (SQLException ex)
               {
                   throw new RuntimeException(ex);
               }
            }
        });
    }

    public int getNetworkTimeout() throws SQLException
    {
        check_conn();
        // Milliseconds, from the TIMEOUT option read by the constructor.
        return sock_timeout;
    }


    /**
     * Does nothing on a closed connection; any failure from close() is dropped.
     */
    private void abortInternal() throws SQLException
    {
        if( hConn==0 )
            return;

        try
        {
           this.close();
        }catch(Throwable e ){}
     }


  public int xa_open(int flags) throws DTXException, SQLException
  {
    // The capability check comes first, so a server without XA fails before the open check.
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    if (inDTX)
      throw new DTXException (-5);
    // Milliseconds since the epoch cast to int; the low 32 bits become the resource manager id.
    rmId = (int)System.currentTimeMillis();

    // XAINFO defaults to the empty string; the literal 1 is passed to the server unchanged.
    String xa_info = connOptions.getProperty ("XAINFO", "");

    try
    {
      retCode = server.dbsv_xaopen(hConn, 1, xa_info, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    // inDTX is set only after a non-negative return code; a negative code raises DTXException and
    // leaves it false.
    inDTX = true;

    return retCode;
  }


  public int xa_close(int flags) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    // Closing when no XA session is open returns 0 without contacting the server.
    if (!inDTX)
      return retCode;

    String xa_info = connOptions.getProperty ("XAINFO", "");

    try
    {
      retCode = server.dbsv_xaclose(hConn, xa_info, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    // inDTX is cleared only after a non-negative return code.
    inDTX = false;

    return retCode;
  }


  public int xa_commit(XID xid, boolean onePhase) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();
    // onePhase true sends TMONEPHASE; false sends no flags.
    int flags = onePhase ? TMONEPHASE : 0;

    try
    {
      retCode = server.dbsv_xacommit(hConn, xid, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }


  public int xa_end(XID xid, int flags) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    try
    {
      // The caller's flags go to the server unchanged; a negative result becomes a DTXException
      // carrying that code.
      retCode = server.dbsv_xaend(hConn, xid, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }

  public int xa_forget(XID xid) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    try
    {
      // Always sent with TMNOFLAGS.
      retCode = server.dbsv_xaforget(hConn, xid, rmId, TMNOFLAGS);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }

  public int xa_GetTransactionTimeout() throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    // Returns the last value stored by xa_SetTransactionTimeout, 0 if none.
    return dtxTimeout;
  }


  public boolean xa_SetTransactionTimeout(int seconds) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    // Kept only locally; the return value is false whatever the input.
    dtxTimeout = seconds;
    return false;
  }


  public int xa_prepare(XID xid) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    try
    {
      // Always sent with TMNOFLAGS; a non-negative return code is passed back to the caller.
      retCode = server.dbsv_xaprepare(hConn, xid, rmId, TMNOFLAGS);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }


  public XID[] xa_recover(int flags) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    Xarcvrres res = null;
    check_conn();

    try
    {
      // Asks the server for at most 256 transaction ids.
      res = server.dbsv_xarecover(hConn, 256, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    // A negative status in the result becomes a DTXException; otherwise the ids are returned as
    // sent.
    if (res.xarc < 0)
      throw new DTXException (res.xarc);

    return res.xIds;
  }


  public int xa_rollback(XID xid) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    try
    {
      // Always sent with TMNOFLAGS.
      retCode = server.dbsv_xarollback(hConn, xid, rmId, TMNOFLAGS);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }


  public int xa_start(XID xid, int flags) throws DTXException, SQLException
  {
    if (!cn_hasXA) throw OPLMessage.makeException (OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);

    int retCode = 0;
    check_conn();

    try
    {
      // Flags pass through unchanged; the rmId must come from an earlier xa_open on this
      // connection.
      retCode = server.dbsv_xastart(hConn, xid, rmId, flags);
    }
    catch (DRVException e)
    {
      throw OPLMessage.makeException (server, hConn, 0, e);
    }
    catch ( Exception e)
    {
      throw OPLMessage.makeException (e);
    }

    if (retCode < 0)
      throw new DTXException (retCode);

    return retCode;
  }

  public boolean isConnectionLost(int timeout)
  {
    // A closed connection counts as lost with no round trip; the timeout argument is not used.
    if ( hConn == 0 )
       return true;

    try
    {
        if ( isOracleDB == null )
        {
            // Done once: the server name from the metadata decides whether the ping must select
            // from dual.
            OPLDatabaseMetaData dm = (OPLDatabaseMetaData)getMetaData();
            String dbms = dm.doGetString(OPLDatabaseMetaData.SQL_SERVER_NAME);
            if (dbms.toUpperCase().indexOf("ORACLE") != -1)
                   isOracleDB = new Boolean(true);
            else   isOracleDB = new Boolean(false);
        }

        String ping = "select 1";
        if (isOracleDB.booleanValue())
           ping = "select 1 from dual";

        // The statement is created on the first ping and reused after that.
        if ( pingStmt == null )
             pingStmt = createStatement();

        pingStmt.execute(ping);
        return false;
    }
    catch (Exception e)
    {
        // Any exception, from the metadata lookup or from the ping, counts as a lost connection.
        return true;
    }
}

  private void check_conn() throws SQLException
  {
    /* Check if its closed already */
    if (hConn == 0)
      throw OPLMessage.makeException (OPLMessage.err_noConn);
  }


  private void createCaches(int cacheSize)
  {
    // Overrides eviction so that an evicted statement is really closed, not just dropped from the
    // map.
    pStatementCache = new LRUCache<String, OPLPreparedStatement>(cacheSize)
    {
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            // With a size of 0 or 1, no entry is ever evicted.
            if (maxSize <= 1)
                return false;

            boolean rv = super.removeEldestEntry(eldest);
            if (rv) {
                // isCached is cleared and the closed flag reset before close() is called on the
                // statement; errors from that close are ignored.
                OPLPreparedStatement value = (OPLPreparedStatement)eldest.getValue();
                value.isCached = false;
                value.setClosed(false);
                try {
                    value.close();
                } catch (SQLException ex) { /*Have no sense to report*/ }
            }
            return rv;
        }
    };
 }


  protected void recacheStmt(OPLPreparedStatement stmt) throws SQLException
  {
      // Non-poolable statements are not put back. The key is type#concurrency#holdability#sql, for
      // example 1003#1007#2#select 1; an entry with the same key is replaced.
      if (stmt.isPoolable())
      {
          synchronized (pStatementCache)
          {
              pStatementCache.put(""+stmt.getResultSetType()+"#"+stmt.getResultSetConcurrency()+"#"+stmt.getResultSetHoldability()+ "#" + stmt.sqlText, stmt);
          }
      }
  }


  private synchronized PreparedStatement prepareStmt(String sql, int resultSetType,
                    int resultSetConcurrency,
                    int resultSetHoldability)
  throws SQLException
  {
      OPLPreparedStatement pk = null;

      if (useCachePrepStatements)
      {
          synchronized (pStatementCache)
          {
              // The entry is removed, not just read, so a pooled statement is held by only one
              // caller at a time; the key format must match recacheStmt.
              pk = pStatementCache.remove(""+resultSetType+"#"+resultSetConcurrency+"#"+resultSetHoldability+ "#" + sql);
              if (pk != null)
              {
                  // A reused statement is reopened and its old parameter values are cleared before
                  // it is handed out.
                  pk.setClosed(false);
                  pk.clearParameters();
              } else {
                   pk = new OPLPreparedStatement(server, this, sql, connOptions, resultSetType,
                            resultSetConcurrency, resultSetHoldability);
                   // Marks a new statement as belonging to the pool, even though it is not yet in
                   // the map.
                   pk.isCached = true;
              }
          }
          return pk;
      } else
      {
        // With pooling off, each call returns a brand-new statement, and isCached is left as it
        // is.
        return new OPLPreparedStatement(server, this, sql, connOptions, resultSetType,
                            resultSetConcurrency, resultSetHoldability);
      }
  }
}
