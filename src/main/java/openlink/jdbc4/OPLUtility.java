package openlink.jdbc4;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import openlink.sql.AppEvent;
import openlink.sql.AppEventListener;

/**
 * Static helpers for the driver: failover event detection, cursor prepare and execute wrappers,
 * type mapping, driver parameter access, URL parsing and string conversions.
 */
public class OPLUtility
{
  // String values for URL subprotocol defined by OpenLink
  public static final String openlinkPrefix = "jdbc:openlink://";

  public static final String ODBCPrefix = "jdbc:odbc:";

  // Return codes
  private static final int ER_SUCCESS = 0;

  private static final int ER_GENERAL_ERROR = 15;

  private static final int ER_FAILOVER_SUCCESS = 170;

  private static final int ER_FAILOVER_ABORTED = 171;

  // The event messages
  private static final String EV_SUCCESS = "Failover completed.";

  private static final String EV_ABORTED = "Failover aborted.";


  /*
   * if server returned a general error, we check for a message with
   * the failover success or aborted strings
   *
   * return 170 or 171, if a message was found, 0 otherwise.
   */
  protected static int IdentifyEventByMsg(ErrInfo ei)
  {
    // ei.messages must not be null. The first message that matches returns at once, and success is
    // tested before aborted for each message.
    for (int i = 0; i < ei.messages.length; i++)
    {
      if (ei.messages[i].indexOf(EV_SUCCESS) != -1)
        return ER_FAILOVER_SUCCESS;

      if (ei.messages[i].indexOf(EV_ABORTED) != -1)
        return ER_FAILOVER_ABORTED;
    }

    // No match gives 0, which Check4AgentEvent's switch ignores.
    return ER_SUCCESS;
  }


  /*
   * check if any of OpenLink's application events
   * (failover completed/aborted) occurred
   *
   * An application event occurs, if
   *  - the server returned another code, but there might
   *    be an event indicated by message strings ('ei')
   *  - the server return code equals a event identifier
   *
   * 1. Check return code and map to internal event number
   * 2. Prepare AppEvent object and fire to each registered
   *    AppEventListener.
   */
  protected static int Check4AgentEvent(int rc, ErrInfo ei, Connection conn, Vector listeners)
  {
    // checkEv is true when the event can only come from message text rather than from the return
    // code; it decides the code returned for a success event.
    boolean checkEv = false;
    int retCode, eventNo, evCode;

    // Without an event, rc is returned unchanged, e.g. rc 0 with no matching message stays 0.
    retCode = rc;
    evCode = rc;
    eventNo = 0;

    // if no event code was returned, check error messages for 'Failover completed'/'Failover aborted'
    if (rc != ER_FAILOVER_SUCCESS && rc != ER_FAILOVER_ABORTED)
      if (ei != null)
      {
        checkEv = true;
        evCode = IdentifyEventByMsg(ei);
      }

    switch (evCode)
    {
      case ER_FAILOVER_SUCCESS:
        eventNo = AppEvent.EV_FAILOVER_SUCCESS;
        // A success code sent by the server becomes 0. Success found only in the messages still
        // reports 15: rc 15 with a "Failover completed." message returns 15.
        retCode = checkEv ? ER_GENERAL_ERROR : ER_SUCCESS;
        break;

      case ER_FAILOVER_ABORTED:
        eventNo = AppEvent.EV_FAILOVER_ABORT;
        // Aborted always yields 15, whether it came from the code or from a message.
        retCode = ER_GENERAL_ERROR;
        break;
    }

    switch (eventNo)
    {
      // Any other event number fires nothing.
      case AppEvent.EV_FAILOVER_SUCCESS:
      case AppEvent.EV_FAILOVER_ABORT:
        // create event object
        if (listeners.size() > 0)
        {
          AppEvent ae = new AppEvent(conn, eventNo);
          Vector cloneList;

          synchronized (listeners)
          {
            // Listeners are copied under the list's lock, so registrations or removals during
            // delivery do not change who receives this event. listeners must be non-null whenever
            // an event is found.
            cloneList = (Vector) listeners.clone();
          }

          Enumeration e = cloneList.elements();

          // fire event to all listeners
          while (e.hasMoreElements())
          {
            AppEventListener lis = (AppEventListener) e.nextElement();
            // An exception thrown by a listener propagates and skips the remaining listeners.
            lis.appEventHappened(ae);
          }

          cloneList.clear();
        }
        break;
    }

    return retCode;
  }


  /*
   * Performs a Api.dbsv_cursor() call. After cursor is opened, it
   * sets cursor type and concurrency, if the cursor is not forward only.
   * If it failed, the cursor is closed again.
   *
  */
  protected static int dbsv_preparej(Api api, int hdbc16, String sql,
                                      int concurrencyType, int cursorModel) throws IOException, DRVException,
          SQLException
  {
    int hstmt16;
    hstmt16 = api.dbsv_cursor(hdbc16);

    if (cursorModel != OPLDef.SQL_CURSOR_FORWARD_ONLY)
    {
      try
      {
        // The type is set before the concurrency. If either fails, the cursor is closed so the
        // handle is not left open, and close errors are ignored so the original error is reported.
        setIntegerInfo(api, hstmt16, OPLDef.DRVC_CURS_CURSOR_TYPE, cursorModel);
      }
      catch (SQLException ex)
      {
        try
        {
          api.dbsv_endcursor(hstmt16);
        }
        catch (Exception ee)
        {
        }

        // ER_OPT_VAL_CHANGED is rethrown as a DRVException, any other SQLException unchanged.
        if (ex.getErrorCode() == OPLDef.ER_OPT_VAL_CHANGED)
          throw new DRVException(OPLDef.ER_OPT_VAL_CHANGED);

        throw ex;
      }

      try
      {
        setIntegerInfo(api, hstmt16, OPLDef.DRVC_CURS_CONCURRENCY, concurrencyType);
      }
      catch (SQLException ex)
      {
        try
        {
          api.dbsv_endcursor(hstmt16);
        }
        catch (Exception ee)
        {
        }

        if (ex.getErrorCode() == OPLDef.ER_OPT_VAL_CHANGED)
          throw new DRVException(OPLDef.ER_OPT_VAL_CHANGED);

        throw ex;
      }
    }

    // With null sql the cursor is returned unprepared, and dbsv_executej can prepare it later. A
    // rejected statement closes the cursor again.
    if (sql != null)
    {
      try
      {
        api.dbsv_prepare(hstmt16, sql);
      }
      catch (DRVException ex)
      {
        try
        {
          api.dbsv_endcursor(hstmt16);
        }
        catch (Exception ee)
        {
        }

        throw ex;
      }
    }

    return hstmt16;
  }


  /*
   * Performs a Api.dbsv_execute() or if supported a Api.dbsv_execute2() call.
   * If parRowsetSize is nonzero, the rowset size is set first; when the
   * driver rejects it, the size currently used by the driver is taken.
  */
  protected static Executejres dbsv_executej(Api api, OPLConnection conn, int hstmt16, String sql /* null, if not to be used */,
                                              Dataset parasDS /* null, if not to be used */,
                                              Bindesc[] paraBDs /* null, if not to be used */,
                                              int rowsetSize, int parRowsetSize) throws IOException, DRVException,
          SQLException
  {
    // Stays 0 unless execution throws DRVException. Its code goes into res.sts instead of being
    // thrown, so descriptions and the row count are still fetched.
    int exeRc = 0;

    // set rowset size
    if (parRowsetSize != 0)
    {
      try
      {
        setIntegerInfo(api, hstmt16, OPLDef.DRVC_CURS_ROWSET_SIZE, rowsetSize);
      }
      catch (SQLException ex)
      {
        // On ER_OPT_VAL_CHANGED the driver's current size replaces the requested one, so
        // res.rowSetSize shows what is in effect. Other errors propagate before anything is executed.
        if (ex.getErrorCode() == OPLDef.ER_OPT_VAL_CHANGED)
          rowsetSize = getIntegerInfo(api, hstmt16, OPLDef.DRVC_CURS_ROWSET_SIZE);
        else
          throw ex;
      }
    }

    // execute stmt
    try
    {
      // Without execute2, prepare, parameters, bind and execute are separate calls in this order.
      // execute2 takes them in one call, with nulls passed through.
      if (!conn.cn_hasExecute2)
      {
        if (sql != null)
          api.dbsv_prepare(hstmt16, sql);

        if (parasDS != null)
          api.dbsv_parameters(hstmt16, parasDS);

        if (paraBDs != null && paraBDs.length > 0)
          api.dbsv_bind(hstmt16, paraBDs);

        api.dbsv_execute(hstmt16);
      }
      else
        api.dbsv_execute2(hstmt16, sql, parasDS, paraBDs);
    }
    catch (DRVException ex)
    {
      exeRc = ex.errcode;
    }

    // get col/param descriptions
    Executejres res = new Executejres();

    res.sts = exeRc;
    // These run even after a failed execute; their exceptions are not caught here.
    res.colDesc = api.dbsv_describecolumns(hstmt16);
    res.parDesc = api.dbsv_describeparams(hstmt16);
    res.rowsProcessed = getIntegerInfo(api, hstmt16, OPLDef.DRVC_CURS_ROWS_AFFECTED);

    if (res.rowsProcessed < 0)
      res.rowsProcessed = 0;  // unknown row count is reported as 0

    res.rowSetSize = rowsetSize;

    return res;
  }


  /*
   * Converts a given String into a float
  */
  protected static float parseFloat(String str)
  {
    // Throws NumberFormatException for text that is not a number and NullPointerException for
    // null; parseDouble behaves the same.
    return Float.valueOf(str).floatValue();
  }


  /*
   * Converts a given String into a double
  */
  protected static double parseDouble(String str)
  {
    return Double.valueOf(str).doubleValue();
  }


  /*
   * Converts jdbc-sql types into the odbc-sql types sent to the server.
   * Types not listed are passed through unchanged.
  */
  protected static int jdbcTypeToOdbc(OPLConnection conn, int sqlType)
  {
    int odbctype = sqlType;	// get jdbc version for this type
    switch (sqlType)
    {
      case java.sql.Types.LONGNVARCHAR:
        odbctype = OPLDef.SQL_WLONGVARCHAR;
        break;

      case java.sql.Types.NCHAR:
        odbctype = OPLDef.SQL_WCHAR;
        break;

      case java.sql.Types.NVARCHAR:
        odbctype = OPLDef.SQL_WVARCHAR;
        break;

      case java.sql.Types.BOOLEAN:
        odbctype = OPLDef.SQL_BIT;
        break;

      // OdbcTypeToJdbc maps the date and time types back.
      case java.sql.Types.DATE:
        odbctype = OPLDef.SQL_DATE;
        break;

      case java.sql.Types.TIME:
        odbctype = OPLDef.SQL_TIME;
        break;

      case java.sql.Types.TIMESTAMP:
        odbctype = OPLDef.SQL_TIMESTAMP;
        break;

      case java.sql.Types.BLOB:
        odbctype = OPLDef.SQL_LONGVARBINARY;
        break;

      case java.sql.Types.CLOB:
        // CLOB and SQLXML go as the NCLOB code only on Unicode connections.
        odbctype = conn.cn_hasUnicode ? OPLDef.SQL_WLONGVARCHAR : OPLDef.SQL_LONGVARCHAR;
        break;

      case java.sql.Types.SQLXML:
        odbctype = conn.cn_hasUnicode ? OPLDef.SQL_WLONGVARCHAR : OPLDef.SQL_LONGVARCHAR;
        break;

      case java.sql.Types.NCLOB:
        odbctype = OPLDef.SQL_WLONGVARCHAR;
        break;
    }

    return odbctype;
  }


  /*
   * Converts the odbc-sql date/time types into jdbc-sql types.
  */
  protected static int OdbcTypeToJdbc(int sqlType)
  {
    // Only the three date/time codes change.
    int jdbctype = sqlType;	// get jdbc version for this type
    switch (sqlType)
    {
      case OPLDef.SQL_DATE:
        jdbctype = java.sql.Types.DATE;
        break;

      case OPLDef.SQL_TIME:
        jdbctype = java.sql.Types.TIME;
        break;

      case OPLDef.SQL_TIMESTAMP:
        jdbctype = java.sql.Types.TIMESTAMP;
        break;
    }

    return jdbctype;
  }


  /*
   * Maps a C type code to an ODBC SQL type.
  */
  protected static int cType2SQLCType(int cType)
  {
    // Any code not listed gives 99.
    int sqlType = 99;
    switch (cType)
    {
      case Coldesc.CTYPE_CHR:
      case Coldesc.CTYPE_LCHR:
      case Coldesc.CTYPE_VCHR:
      case Coldesc.CTYPE_VCHR8:
      case Coldesc.CTYPE_VCHR16:
      case Coldesc.CTYPE_VCHR32:
        sqlType = OPLDef.SQL_CHAR;
        break;

      case Coldesc.CTYPE_BIT1:
        sqlType = OPLDef.SQL_BIT;
        break;

      case Coldesc.CTYPE_SGN8:
      case Coldesc.CTYPE_UNS8:
        sqlType = OPLDef.SQL_TINYINT;
        break;

      case Coldesc.CTYPE_SGN16:
      case Coldesc.CTYPE_UNS16:
        sqlType = OPLDef.SQL_SMALLINT;
        break;

      case Coldesc.CTYPE_SGN32:
      case Coldesc.CTYPE_UNS32:
        sqlType = OPLDef.SQL_INTEGER;
        break;

      case Coldesc.CTYPE_FLT32:
        sqlType = OPLDef.SQL_REAL;
        break;

      case Coldesc.CTYPE_FLT64:
        sqlType = OPLDef.SQL_DOUBLE;
        break;

      case Coldesc.CTYPE_DATE:
        sqlType = OPLDef.SQL_DATE;
        break;

      case Coldesc.CTYPE_TIME:
        sqlType = OPLDef.SQL_TIME;
        break;

      case Coldesc.CTYPE_TIMESTAMP:
        sqlType = OPLDef.SQL_TIMESTAMP;
        break;

      case Coldesc.CTYPE_BIN:
      case Coldesc.CTYPE_LBIN:
      case Coldesc.CTYPE_VBIN8:
      case Coldesc.CTYPE_VBIN16:
      case Coldesc.CTYPE_VBIN32:
        sqlType = OPLDef.SQL_BINARY;
        break;

      case Coldesc.CTYPE_WCHR:
      case Coldesc.CTYPE_WVCHR:
      case Coldesc.CTYPE_WLCHR:
      case Coldesc.CTYPE_WVCHR32:
        sqlType = OPLDef.SQL_WCHAR;
        break;

      default:
        sqlType = 99;
    }
    return sqlType;
  }

  
  /*
   * Performs a Statement.getDrvParameter() call.
   * Returns a integer value.
  */
  protected static int getIntegerInfo(Api api, int idx, int type) throws SQLException
  {
    // With a null api the driver is not called, and the result is 0 (getStringInfo returns null).
    int out_val = 0;
    if (api != null)
    {
      Object paramValue[];
      try
      {
        paramValue = api.dbsv_getdrvparameter(idx, type);
      }
      catch (DRVException dex)
      {
        throw OPLMessage.makeException(api, idx, 0, dex);
      }
      catch (Exception ex)
      {
        throw OPLMessage.makeException(ex);
      }

      // The reply is {type tag, value}. Tag 2 is an integer, the same layout setIntegerInfo
      // writes; any other tag raises error 9. getStringInfo expects tag 1 and raises error 10
      // otherwise.
      if (((Short) paramValue[0]).intValue() == 2)
        out_val = ((Integer) paramValue[1]).intValue();
      else
        throw OPLMessage.makeException(OPLMessage.err_Could_not_get_Int_info);
    }
    return out_val;
  }


  /*
   * Performs a Statement.getDrvParameter() call.
   * Returns a String value.
  */
  protected static String getStringInfo(Api api, int idx, int type) throws SQLException
  {
    String string = null;
    if (api != null)
    {
      Object paramValue[];
      try
      {
        paramValue = api.dbsv_getdrvparameter(idx, type);
      }
      catch (DRVException dex)
      {
        throw OPLMessage.makeException(api, idx, 0, dex);
      }
      catch (Exception ex)
      {
        throw OPLMessage.makeException(ex);
      }

      if (((Short) paramValue[0]).intValue() == 1)
        string = (String) paramValue[1];
      else
        throw OPLMessage.makeException(OPLMessage.err_Could_not_get_String_info);
    }
    return string;
  }


  /*
   * Performs a Statement.setDrvParameter() call.
   * Inserts a integer value.
  */
  protected static void setIntegerInfo(Api api, int idx, int type, int value) throws SQLException
  {
    Object paramValue[] = new Object[2];

    paramValue[0] = new Short((short) 2);
    paramValue[1] = new Integer(value);

    // With a null api the value is silently dropped.
    if (api != null)
    {
      try
      {
        api.dbsv_setdrvparameter(idx, type, paramValue);
      }
      catch (DRVException dex)
      {
        throw OPLMessage.makeException(api, idx, 0, dex);
      }
      catch (Exception ex)
      {
        throw OPLMessage.makeException(ex);
      }
    }
  }


  /*
   * Performs a Statement.setDrvParameter() call.
   * Inserts a string value.
  */
  protected static void setStringInfo(Api api, int idx, int type, String value) throws SQLException
  {
    Object paramValue[] = new Object[2];

    paramValue[0] = new Short((short) 1);
    paramValue[1] = value;

    if (api != null)
    {
      try
      {
        api.dbsv_setdrvparameter(idx, type, paramValue);
      }
      catch (DRVException dex)
      {
        throw OPLMessage.makeException(api, idx, 0, dex);
      }
      catch (Exception ex)
      {
        throw OPLMessage.makeException(ex);
      }
    }
  }


  /*
   * Split a jdbc url if url contains protocol openlink
   * Split url to get properties then add server
   * connection parameters for this driver
   * url string with general syntax (i.e. jdbc:driver://host:port/option parameters (optional))
   * properties given by java.sql.Drivermanager.getConnection() (driver specific properties)
   * return a properties to get info details given by user through url and properties.
  */

  protected static Properties urlToInfo(String url, Properties iprops)
  {
    // props receives everything, including _HOST, _PORT and _PROTOCOL. opts holds only user
    // options and is used to build OPTIONS when DRIVER is given.
    Properties props = new Properties();
    Properties opts = new Properties();
    String key, value;
    boolean openlinkprot = false;

    // "username" is used only when "user" is absent. The caller's iprops is modified: user and
    // password are renamed to UID and PWD, and "username" stays, so it is also copied as USERNAME.
    String puser = iprops.getProperty("user");

    if (puser == null)
      puser = iprops.getProperty("username");

    if (puser != null)
    {
      iprops.remove("user");
      iprops.put("UID", puser); // store it as UID
    }

    String ppwd = iprops.getProperty("password");

    if (ppwd != null)
    {
      iprops.remove("password");
      iprops.put("PWD", ppwd); // store it as PWD
    }

    Enumeration e = iprops.propertyNames();
    while (e.hasMoreElements())
    {
      key = (String) e.nextElement();
      value = iprops.getProperty(key);
      // Keys are upper-cased, so keys that differ only in case overwrite each other in enumeration
      // order.
      props.put(key.toUpperCase(), value);
      opts.put(key.toUpperCase(), value);
    }

    if (props.getProperty("_HOST") == null)
      props.put("_HOST", "localhost");

    if (url.startsWith(openlinkPrefix))
    {
      openlinkprot = true;
      props.put("_PROTOCOL", "openlink");

      // Port 5000 is the default only for the openlink prefix. Other URLs get only the property
      // keys plus _HOST.
      if (props.getProperty("_PORT") == null)
        props.put("_PORT", "5000");
    }

    // q holds the open quote character or '{'; 0 means outside quotes. Inside quotes, '/' and '='
    // are literal. The quote and brace characters themselves are never appended.
    char q = (char) 0;
    StringBuffer buff = new StringBuffer();

    key = null;

    if (openlinkprot)
    {
      // The first '/'-terminated segment is host[:port]; later segments are key=value.
      boolean hostport = true;

      String s = url.substring(openlinkPrefix.length());
      for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
        {
          case '\'':
          case '"':
            if (q == c)
              q = (char) 0;
            else if (q == (char) 0)
              q = c;
            break;

          case '{':
            if (q == (char) 0)
              q = c;
            break;

          case '}':
            if (q == '{')
              q = (char) 0;
            break;

          case '/':
            if (q == (char) 0)
            {
              String b = buff.toString().trim();

              if (key == null)
              {
                key = b;
                b = "";
              }

              // An empty first segment leaves hostport true, so the next segment is taken as
              // host[:port].
              if (key != null && key.length() > 0)
              {
                if (hostport)
                {
                  hostport = false;

                  StringTokenizer sz = new StringTokenizer(key, ":");
                  if (sz.hasMoreTokens())
                  {
                    props.put("_HOST", sz.nextToken());
                    if (sz.hasMoreTokens())
                      props.put("_PORT", sz.nextToken());
                  }
                }
                else
                {
                  props.put(key.toUpperCase(), b);
                  opts.put(key.toUpperCase(), b);
                }
              }

              key = null;
              buff.setLength(0);
              break;
            }

            buff.append(c);
            break;

          case '=':
            if (q == (char) 0)
            {
              key = buff.toString().trim();
              buff.setLength(0);
              break;
            }

            buff.append(c);
            break;

          default:
            buff.append(c);
        } // switch (c)
      } // for (int i=0; i<s.length(); i++)

      String b = buff.toString().trim();

      if (key == null)
      {
        key = b;
        b = "";
      }

      if (key != null && key.length() > 0)
      {
        props.put(key.toUpperCase(), b);
        opts.put(key.toUpperCase(), b);
      }

      // SERVERTYPE takes precedence over SVT.
      String svt = props.getProperty("SERVERTYPE");

      if (svt == null)
        svt = props.getProperty("SVT");

      String dsn = props.getProperty("DSN");
      String dbname = props.getProperty("DATABASE");
      String jdbcagent = props.getProperty("JDBCAGENT");

      // With DRIVER, every user option is joined as "K=V;" in enumeration order into OPTIONS, SVT
      // is forced to ODBC and DATABASE is dropped.
      if (props.getProperty("DRIVER") != null)
      {
        StringBuffer str = new StringBuffer();
        Enumeration en = opts.propertyNames();
        while (en.hasMoreElements())
        {
          String k = (String) en.nextElement();
          str.append(k);
          str.append('=');
          str.append(opts.getProperty(k));
          str.append(';');
        }

        props.remove("DATABASE");
        props.remove("OPTIONS");
        props.put("SVT", "ODBC");
        props.put("OPTIONS", str.toString());
      }
      else
      {
        // A DSN without a server type implies UDBC when JDBCAGENT is JUDBC, otherwise ODBC.
        // DATABASE defaults to the DSN only for these two types.
        if (svt == null && dsn != null)
        {
          if (jdbcagent != null && jdbcagent.equalsIgnoreCase("JUDBC"))
            svt = "UDBC";
          else
            svt = "ODBC";
        }
        if (svt != null)
          props.put("SVT", svt);

        if (dbname == null && dsn != null && svt != null)
        {
          if (svt.equalsIgnoreCase("ODBC") || svt.equalsIgnoreCase("UDBC"))
            props.put("DATABASE", dsn);
        }
      }
    } // if (openlinkprot)

    return props;
  }
  // urlToInfo()


  /*
   * Converts a String containing a date into date object
   * @param      date text
   * @return     date
  */
  protected static Date getDate(String strval)
  {
    Date dtval;
    if (strval == null)
      return null;
    dtval = null;
    try
    {
      // Tries the JDBC yyyy-[m]m-[d]d form first, then the locale's default date format; returns
      // null if both fail.
      dtval = Date.valueOf(strval);
    }
    catch (Exception e)
    {
    }

    if (dtval == null)
      try
      {
        java.util.Date utdt = DateFormat.getDateInstance().parse(strval);
        dtval = new Date(utdt.getTime());
      }
      catch (Exception e)
      {
      }

    return dtval;
  }


  /*
   * Converts a String containing a timestamp into timestamp object
   * @param      timestamp text
   * @return     timestamp
  */
  protected static Timestamp getTimestamp(String strval)
  {
    Timestamp tsval;

    if (strval == null)
      return null;

    tsval = null;

    try
    {
      // Only the JDBC timestamp escape form is accepted; anything else gives null, not an
      // exception.
      tsval = Timestamp.valueOf(strval);
    }
    catch (Exception e)
    {
    }

    return tsval;
  }


  /*
   * Converts a String containing a time into time object
   * @param      time text
   * @return     time
  */
  protected static Time getTime(String strval)
  {
    Time tmval;

    if (strval == null)
      return null;

    tmval = null;

    try
    {
      tmval = Time.valueOf(strval);
    }
    catch (Exception e)
    {
    }

    return tmval;
  }


  /**
   * True only when Date.valueOf accepts the text; null gives false. There is no locale fallback,
   * so getDate can succeed where this returns false.
   */
  protected static boolean isDate(String strval)
  {
    boolean dtval = true;
    try
    {
      Date.valueOf(strval);
    }
    catch (Exception e)
    {
      dtval = false;
    }

    return dtval;
  }


  protected static boolean isTime(String strval)
  {
    boolean dtval = true;
    try
    {
      Time.valueOf(strval);
    }
    catch (Exception e)
    {
      dtval = false;
    }

    return dtval;
  }


  protected static boolean isTimestamp(String strval)
  {
    boolean dtval = true;
    try
    {
      Timestamp.valueOf(strval);
    }
    catch (Exception e)
    {
      dtval = false;
    }

    return dtval;
  }


  /*
   * Returns true if the url uses the openlink subprotocol.
  */
  protected static boolean acceptsURL(String url_p) throws SQLException
  {
    // Only the openlink prefix is accepted, not ODBCPrefix. A null url throws
    // NullPointerException.
    boolean connect_able = false;

    if (url_p.startsWith(openlinkPrefix))
      connect_able = true;

    return connect_able;
  }


  /*
   * converts a string to boolean
   * "Y", "y", "1" --> true
   * else --> false
  */
  protected static boolean convString2Boolean(String s)
  {
    // Only the first character counts: "yes" and "1000" are true, "true" is false.
    if (s != null && s.length() > 0)
    {
      char ch = s.charAt(0);

      if (ch == 'Y' || ch == 'y' || ch == '1')
        return true;
      else
        return false;
    }
    else
      return false;
  }


  protected static int getIntAttr(Properties props, String attr, int def)
  {
    String s;
    int n = def;

    s = props.getProperty(attr);

    // A missing, empty or non-numeric value yields def, e.g. "12x" gives def.
    try
    {
      if (s != null && s.length() > 0)
        n = Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      n = def;
    }

    return n;
  }


  protected static boolean getBoolAttr(Properties props, String attr, boolean def)
  {
    boolean b = def;
    String s = props.getProperty(attr);

    // A non-empty value overrides def even toward false: "N" gives false, while empty keeps def.
    if (s != null && s.length() > 0)
    {
      char c = s.charAt(0);
      b = (c == 'Y' || c == 'y' || c == '1') ? true : false;
    }

    return b;
  }
}
