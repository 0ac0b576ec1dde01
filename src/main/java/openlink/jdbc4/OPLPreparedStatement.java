/*
 * Implements a JDBC prepared statement on top of the native server calls inherited from
 * OPLStatement. The constructor prepares the SQL once on the server. For procedure calls it also
 * fetches the parameter descriptions. Each setter fills one Parameter in the shared 1-based
 * parameters vector, growing it as needed, and records the value, its server SQL type, its
 * Java-side jType and a length. execute hands that vector to the inherited execute_qry, while
 * addBatch moves it into the batch and starts an empty one. close either gives the statement back
 * to the connection's cache or releases it, after which the parameters vector is null.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

public class OPLPreparedStatement
    extends OPLStatement
    implements PreparedStatement
{
    /**
     * SQL as passed to the constructor; it may be null, in which case the SELECT check is skipped
     * and isSelect keeps its inherited value.
     */
    protected String	sqlText = null;

    /**
     * Maps a 1-based JDBC index to a Parameter. With force false it only returns existing entries;
     * with force true it pads the vector with empty Parameters up to the index. For example, with
     * 2 entries and parIdx 5 the index becomes 4, the loop adds entries at 2 and 3, and the new
     * Parameter lands at 4 and is returned.
     */
    protected Parameter
    getParam (int parIdx, boolean force) throws SQLException
    {
	Parameter par;
	int sz;

	// Indexes below 1 are rejected whether or not force is set.
	if (parIdx < 1)
	  throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_parameter_index_XX,
	      		String.valueOf(parIdx));

	parIdx--;
	sz = parameters.size ();
	if (parIdx < sz)
	  return (Parameter) parameters.get (parIdx);

	if (force == false)
	  throw OPLMessage.makeException (OPLMessage.err_paramIndex_is_out_of_bounds);

	for (; sz < parIdx; sz++)
	  parameters.add (new Parameter ());

	par = new Parameter ();
	parameters.add (par);
	return par;
    }

    /**
     * Prepares sql on the server and keeps the returned handle in hStmt. Every failure path ends
     * any handle already obtained before the exception leaves the constructor.
     */
    protected
    OPLPreparedStatement (Api srv, OPLConnection conn, String sql, Properties props,
							  int rsType, int concurType, int holdType)
      throws SQLException
    {
      super (srv, conn, props, rsType, concurType, holdType, false);
      sqlText = sql;

      // isSelect later makes executeBatch refuse to run this statement.
      if (sql != null)
        isSelect = checkSelect (sql);

      parameters = new Vector ();

      try
        {
	  // When the connection reports cn_hasJCalls the server call is used directly; otherwise the
	  // utility helper chooses how to make the prepare call.
	  if (conn.cn_hasJCalls)
	    {
	      hStmt = server.dbsv_preparej (hConn, sql, concurrencyType, cursorModel);
	    } else {
	      /* Try different dbsv_preparej interfaces */
	      hStmt = OPLUtility.dbsv_preparej (server, hConn, sql, concurrencyType, cursorModel);
	    }

	  // Parameter descriptions are fetched at prepare time only for procedure calls;
	  // getParameterMetaData reuses parDesc when it is already set.
	  isCallProc = checkCallProc (sql);
	  if (isCallProc)
	    {
	      parDesc = server.dbsv_describeparams (hStmt);
	      if (parDesc != null)
	        {
	          for (int i = 0; i < parDesc.length; i++)
	            {
		      // A label starting with the two characters '*U' sets isClntClassify and stops the
		      // scan. A label shorter than two characters throws, and the generic handler below
		      // wraps that exception after ending the handle.
		      if ((parDesc[i].label.charAt (0) == '*') && (parDesc[i].label.charAt (1) == 'U'))
		        {
			  isClntClassify = true;
			  break;
		        }
	            }
	        }
	    }
        }
      catch (DRVException e)
        {
	  // The SQLException is built from the failed call before endHandle runs, so ending the cursor
	  // cannot come before the error is captured.
	  SQLException ex = OPLMessage.makeException (server, hConn, 0, e);
	  endHandle ();
	  throw ex;
        }
      catch (Exception ex)
        {
	  endHandle ();
	  throw OPLMessage.makeException (ex);
        }

      // A prepare that returns no error but a zero handle is still treated as a failure. There is
      // nothing to end here, so endHandle is not called.
      if (hStmt == 0)
        throw OPLMessage.makeException (server, hConn, OPLMessage.err_Could_not_obtain_statement_handle);

      // The statement is counted and registered with the connection only after a non-zero handle
      // is known. A failed prepare has released its handle already.
      BufferCache.incStatement ();
      this.conn.addHStmtToClose (hStmt);
    }

    /**
     * Ends the server statement of a failed prepare, if it has one.
     */
    private void
    endHandle ()
    {
      try
        {
	  if (hStmt != 0)
	    server.dbsv_endcursor (hStmt);
        }
      catch (Exception ee)
        {
        }
    }

    /**
     * A cached statement is only marked closed and handed back to the connection through
     * recacheStmt. It keeps its server handle and parameters so it can be reused. Otherwise the
     * inherited close runs first, and then the parameter list is emptied and dropped.
     */
    public synchronized void
    close () throws SQLException
    {
        if (isCached)
          {
	    isClosed = true;
	    conn.recacheStmt (this);
	    return;
	  }

	super.close ();

	if (parameters != null)
	  parameters.clear ();

	parameters = null;
    }

    /**
     * Runs the statement and requires that it produced a result set; a statement that only updates
     * rows fails with err_No_results_returned.
     */
    public ResultSet
    executeQuery () throws SQLException
    {
	execute ();
	if (rsSet == null)
	  throw OPLMessage.makeException (OPLMessage.err_No_results_returned);

	return rsSet;
    }

    public ResultSet
    executeQuery (String sql) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'executeQuery(String sql)'");
    }


    /**
     * The mirror of executeQuery: a result set is an error, and otherwise the inherited update
     * count is returned.
     */
    public int
    executeUpdate () throws SQLException
    {
	execute ();
	if (rsSet != null)
	  throw OPLMessage.makeException (OPLMessage.err_Results_returned);

	return getUpdateCount ();
    }

    public int
    executeUpdate (String sql) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'executeUpdate(String sql)'");
    }


    /**
     * jType is left as it was, so a slot that held another value keeps its earlier jType with a
     * null value.
     */
    public synchronized void
    setNull (int parameterIndex, int jdbcType) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);

	par.sqlType = OPLUtility.jdbcTypeToOdbc (conn, jdbcType);
	par.value = null;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    /**
     * Booleans are sent as the Integer 1 or 0 under SQL_BIT.
     */
    public synchronized void
    setBoolean (int parameterIndex, boolean x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);

	par.sqlType = OPLDef.SQL_BIT;
	par.value = new Integer (x ? 1 : 0);
	par.jType = OPLDef.jInteger;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    public synchronized void
    setByte (int parameterIndex, byte x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_TINYINT;
	par.value = new Integer (x);
	par.jType = OPLDef.jInteger;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

    }


    public synchronized void
    setShort (int parameterIndex, short x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_SMALLINT;
	par.value = new Integer (x);
	par.jType = OPLDef.jInteger;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    public synchronized void
    setInt (int parameterIndex, int x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_INTEGER;
	par.value = new Integer (x);
	par.jType = OPLDef.jInteger;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }

    /**
     * Longs are sent as their decimal text with its length; for example, -42 becomes "-42" with
     * length 3.
     */
    public synchronized void
    setLong (int parameterIndex, long x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);

	par.sqlType = OPLDef.SQL_BIGINT;
	String s = Long.toString (x);
	par.value = s;
	par.length = s.length ();
	par.jType = OPLDef.jString;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }

    public synchronized void
    setFloat (int parameterIndex, float x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_FLOAT;
	par.value = new Float (x);
	par.jType = OPLDef.jFloat;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    public synchronized void
    setDouble (int parameterIndex, double x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_DOUBLE;
	par.value = new Double (x);
	par.jType = OPLDef.jDouble;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    /**
     * The decimal goes as its toString text together with its scale. For example, 12.50 is sent as
     * "12.50", with length 5 and scale 2. A null keeps SQL_DECIMAL as the type and only clears the
     * value, leaving length, jType and scale from any earlier set.
     */
    public synchronized void
    setBigDecimal (int parameterIndex, BigDecimal x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	par.sqlType = OPLDef.SQL_DECIMAL;

	if (x == null)
	  {
	    par.value = null;
	    return;
	  }

	String s = x.toString ();

	par.value = s;
	par.length = s.length ();
	par.jType = OPLDef.jString;
	par.scale = x.scale ();
    }



    /**
     * The SQL type follows cn_hasUnicode. On null, length and jType are left from any earlier
     * value of this slot.
     */
    public synchronized void
    setString (int parameterIndex, String x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	par.sqlType = (conn.cn_hasUnicode ? OPLDef.SQL_WVARCHAR : OPLDef.SQL_VARCHAR);
	par.value = x;
	if (x == null)
	  return;

	par.length = x.length ();
	par.jType = OPLDef.jString;
    }


    /**
     * The length is the byte count of the array.
     */
    public synchronized void
    setBytes (int parameterIndex, byte x[]) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	par.sqlType = OPLDef.SQL_VARBINARY;
	par.value = x;
	if (x == null)
	  return;

	par.length = x.length;
	par.jType = OPLDef.jBytes;
    }


    public synchronized void
    setDate (int parameterIndex, java.sql.Date x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_DATE;
	par.value = x;
	par.jType = OPLDef.jDate;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    public synchronized void
    setTime (int parameterIndex, java.sql.Time x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_TIME;
	par.value = x;
	par.jType = OPLDef.jTime;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

    }


    public synchronized void
    setTimestamp (int parameterIndex, java.sql.Timestamp x)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLDef.SQL_TIMESTAMP;
	par.value = x;
	par.jType = OPLDef.jTimestamp;
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
    }


    /**
     * A null stream is bound as a null VARCHAR or WVARCHAR value. Otherwise the literal codes -10
     * or -1 are chosen by cn_hasUnicode, and typeStream tells the stream reader to treat the bytes
     * as ASCII. The length is taken from the caller, not measured.
     */
    public synchronized void
    setAsciiStream (int parameterIndex, InputStream x, int length)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = (conn.cn_hasUnicode ? OPLDef.SQL_WVARCHAR : OPLDef.SQL_VARCHAR);
	    par.value = null;
	    return;
	  }

	par.sqlType = (conn.cn_hasUnicode ?
			-10 : -1);
	par.value = x;
	par.length = length;
	par.typeStream = OPLStreamSaver.S_ASCII;
	par.jType = OPLDef.jInputStream;
    }


    /**
     * Same shape as setAsciiStream, differing only in the S_UNICODE stream kind.
     */
    public synchronized void
    setUnicodeStream (int parameterIndex, InputStream x, int length)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = (conn.cn_hasUnicode ? OPLDef.SQL_WVARCHAR : OPLDef.SQL_VARCHAR);
	    par.value = null;
	    return;
	  }

	par.sqlType = (conn.cn_hasUnicode ? -10 : -1);
	par.value = x;
	par.length = length;
	par.typeStream = OPLStreamSaver.S_UNICODE;
	par.jType = OPLDef.jInputStream;
    }


    /**
     * A null stream becomes a null VARBINARY; a real one is bound as LONGVARBINARY with the length
     * supplied by the caller.
     */
    public synchronized void
    setBinaryStream (int parameterIndex, InputStream x, int length)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = OPLDef.SQL_VARBINARY;
	    par.value = null;
	    return;
	  }

	par.sqlType = OPLDef.SQL_LONGVARBINARY;
	par.value = x;
	par.length = length;
	par.typeStream = OPLStreamSaver.S_BINARY;
	par.jType = OPLDef.jInputStream;
    }

    /**
     * Each value is cleared before the vector is emptied. Vectors already handed to addBatch are
     * separate objects and are left untouched. The output-parameter flag is reset as well.
     */
    public synchronized void
    clearParameters () throws SQLException
    {
	Parameter par;

	for (int i = 0; i < parameters.size (); i++)
	  {
	    par = (Parameter) parameters.get (i);
	    par.value = null;
	  }
	parameters.clear ();
	hasOutputParameters = false;
    }

    /**
     * Binds x converted toward targetSqlType, throwing when the pair of Java class and target type
     * is not allowed. The value is cleared up front, so any failure leaves the slot with no value.
     */
    public synchronized void
    setObject (int parameterIndex, Object x, int targetSqlType, int scale)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.sqlType = OPLUtility.jdbcTypeToOdbc (conn, targetSqlType);
	par.scale = scale;
	par.value = null;

	switch (targetSqlType)
	  {
	    // These JDBC types are refused before x is examined, even when x is null.
	    case Types.ROWID:
	    case Types.DATALINK:
	    case Types.OTHER:
	    case Types.JAVA_OBJECT:
	    case Types.DISTINCT:
	    case Types.STRUCT:
	    case Types.ARRAY:
	    case Types.REF:
		throw OPLMessage.makeException (OPLMessage.err_Could_not_convert_parameter_to_targetSqlType);

	    default:
	      {
		// A null object or a target type of 0 returns with a null value, and setParamUsage is not
		// called on this path.
		if (x == null || targetSqlType == 0)
		  return;

		boolean castable = true;

		// On a Unicode connection the three character types are widened to their W forms, so the
		// checks below see only the widened codes.
		if (conn.cn_hasUnicode)
		  {
		    switch (par.sqlType)
		      {
			case OPLDef.SQL_LONGVARCHAR:
			  par.sqlType = OPLDef.SQL_WLONGVARCHAR;
			  break;

			case OPLDef.SQL_CHAR:
			  par.sqlType = OPLDef.SQL_WCHAR;
			  break;

			case OPLDef.SQL_VARCHAR:
			  par.sqlType = OPLDef.SQL_WVARCHAR;
			  break;

		      }
		  }
// First setup internal datatype
		if (x instanceof String)
		  par.jType = OPLDef.jString;
		else if (x instanceof BigDecimal)
		  par.jType = OPLDef.jBigDecimal;
		else if (x instanceof Boolean)
		  par.jType = OPLDef.jBoolean;
		else if (x instanceof Byte)
		  par.jType = OPLDef.jInteger;
		else if (x instanceof Short)
		  par.jType = OPLDef.jInteger;
		else if (x instanceof Integer)
		  par.jType = OPLDef.jInteger;
		else if (x instanceof Long)
		  par.jType = OPLDef.jLong;
		else if (x instanceof Float)
		  par.jType = OPLDef.jFloat;
		else if (x instanceof Double)
		  par.jType = OPLDef.jDouble;
		else if (x instanceof byte[])
		  par.jType = OPLDef.jBytes;
		else if (x instanceof java.sql.Date)
		  par.jType = OPLDef.jDate;
		else if (x instanceof java.sql.Time)
		  par.jType = OPLDef.jTime;
		else if (x instanceof java.sql.Timestamp)
		  par.jType = OPLDef.jTimestamp;
		else if (x instanceof java.sql.Blob)
		  par.jType = OPLDef.jBlob;
		else if (x instanceof java.sql.Clob)
		  par.jType = OPLDef.jClob;
		else if (x instanceof java.sql.NClob)
		  par.jType = OPLDef.jClob;
		else
		  throw OPLMessage.makeException (OPLMessage.err_Unknown_type_of_object);

		// A Byte or Short has jType jInteger but keeps its original boxed class as the value. A
		// NClob ends as jClob through either Clob test.
		par.value = x;
// Now bind it in JDBC CHAR format or as long data stream
		switch (par.sqlType)
		  {
			case OPLDef.SQL_WLONGVARCHAR:
			case OPLDef.SQL_WVARCHAR:
			case OPLDef.SQL_WCHAR:
			case OPLDef.SQL_LONGVARCHAR:
			case OPLDef.SQL_CHAR:
			case OPLDef.SQL_VARCHAR:
			  // Lengths here are in characters. A byte array counts two characters per byte, so 3
			  // bytes give length 6. Any other class, such as Integer 42 or Boolean TRUE, is
			  // replaced by its text, "42" with length 2 or "true" with length 4, and re-tagged
			  // jString.
			  switch (par.jType)
			    {
			      case OPLDef.jString:
				par.value = x;
				par.length = ((String)x).length ();
				break;

			      case OPLDef.jBytes:
				par.value = x;
				par.length = (((byte[]) x).length * 2);
				break;

			      case OPLDef.jBlob:
				par.value = x;
				par.length = (int)((java.sql.Blob) x).length ();
				break;

			      case OPLDef.jClob:
				par.value = x;
				par.length = (int)((java.sql.Clob) x).length ();
				break;

			      default:
				par.value = x.toString ();
				par.length = ((String) par.value).length ();
				par.jType = OPLDef.jString;
			    }
			  break;

			// BIT accepts everything except dates and times; the value is passed on unchanged with
			// its own jType.
			case OPLDef.SQL_BIT:
			  	switch (par.jType)
				  {
					case OPLDef.jDate:
					case OPLDef.jTime:
					case OPLDef.jTimestamp:
						castable = false;
						break;

					default:
						break;
				  }
				break;

			// Numeric targets also refuse byte arrays; strings, booleans, numbers and LOBs pass
			// through as they are.
			case OPLDef.SQL_TINYINT:
			case OPLDef.SQL_INTEGER:
			case OPLDef.SQL_SMALLINT:
			case OPLDef.SQL_FLOAT:
			case OPLDef.SQL_REAL:
			case OPLDef.SQL_DOUBLE:
			  	switch (par.jType)
				  {
					case OPLDef.jBytes:
					case OPLDef.jDate:
					case OPLDef.jTime:
					case OPLDef.jTimestamp:
						castable = false;
						break;

					default:
						break;
				  }
				break;

			// Only strings and Numbers are accepted. A Number is sent as its text, so Long
			// 1234567890123 becomes a 13-character string. Booleans, byte arrays, dates and LOBs
			// are refused.
			case OPLDef.SQL_BIGINT:
			case OPLDef.SQL_NUMERIC:
			case OPLDef.SQL_DECIMAL:
				if (x instanceof String)
				  {
				    par.value = x;
				    par.length = ((String) x).length ();
				  }
				else if (x instanceof Number)
				  {
				    par.value = ((Number) x).toString ();
				    par.length = ((String) par.value).length ();
				    par.jType = OPLDef.jString;
				  }
				else
				  castable = false;
				break;

			case OPLDef.SQL_LONGVARBINARY:
			case OPLDef.SQL_VARBINARY:
			case OPLDef.SQL_BINARY:
	      		    switch (par.jType)
			      {

				// A string bound to a binary type counts as half its length, the inverse of the
				// byte case above, so a 6-character string gives length 3. A Clob length is halved
				// the same way.
				case OPLDef.jString:
					par.value = x;
					par.length = (((String) x).length()) / 2;
					break;

				case OPLDef.jBytes:
					par.value = x;
					par.length = ((byte []) x).length;
					break;

				case OPLDef.jBlob:
					par.value = x;
					par.length = (int)((java.sql.Blob) x).length ();
					break;

				case OPLDef.jClob:
					par.value = x;
					par.length = ((int)((java.sql.Clob) x).length ()) / 2;
					break;

				default:
					castable = false;
			      }
			  break;

			// DATE accepts string, date and timestamp values; TIME below accepts string, time and
			// timestamp; TIMESTAMP accepts all four.
			case OPLDef.SQL_DATE:
			  	switch (par.jType)
				  {

					case OPLDef.jString:
					case OPLDef.jDate:
					case OPLDef.jTimestamp:
						break;

					default:
						castable = false;
				  }
				break;

			case OPLDef.SQL_TIME:
			  	switch (par.jType)
				  {

					case OPLDef.jString:
					case OPLDef.jTime:
					case OPLDef.jTimestamp:
						break;

					default:
						castable = false;
				  }
				break;

			case OPLDef.SQL_TIMESTAMP:
			  	switch (par.jType)
				  {

					case OPLDef.jString:
					case OPLDef.jDate:
					case OPLDef.jTime:
					case OPLDef.jTimestamp:
						break;

					default:
						castable = false;
				  }
				break;

			// Any mapped type not listed above, for example one of the wide character types
			// reached on a connection without Unicode, cannot be bound.
			default:
				castable = false;
		  }

		// Input usage is only recorded once the conversion has been accepted.
		if (!castable)
		  {
		    par.value = null;
		    throw OPLMessage.makeException (OPLMessage.err_Could_not_convert_parameter_to_targetSqlType);
		  }
		par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
	      }
	  }
    }


    /**
     * Uses a scale of 0.
     */
    public void
    setObject (int parameterIndex, Object x, int targetSqlType)
	throws SQLException
    {
	setObject (parameterIndex, x, targetSqlType, 0);
    }

    public void
    setObject (int parameterIndex, Object x)
	throws SQLException
    {
	// A null with no type is bound as a CHAR null.
	if (x == null)
	  {
	    setNull (parameterIndex, Types.CHAR);
	    return;
	  }

	// Dispatches on the runtime class to the typed setters, so the SQL type follows the Java
	// class. Byte and Short are widened through setInt and bind as SQL_INTEGER, not as TINYINT or
	// SMALLINT. Time and Timestamp do not extend java.sql.Date, so the Date test does not catch
	// them. A NClob matches the Clob test and goes through setClob.
	if (x instanceof String)
	  setString (parameterIndex, (String)x);
	else if (x instanceof BigDecimal)
	  setBigDecimal (parameterIndex, (BigDecimal)x);
	else if (x instanceof Byte)
	  setInt (parameterIndex, (int)((Byte)x).intValue ());
	else if (x instanceof Short)
	  setInt (parameterIndex, (int)((Short)x).intValue ());
	else if (x instanceof Integer)
	  setInt (parameterIndex, (int)((Integer) x).intValue ());
	else if (x instanceof Long)
	  setLong (parameterIndex, ((Long) x).longValue ());
	else if (x instanceof Float)
	  setFloat (parameterIndex, ((Float) x).floatValue ());
	else if (x instanceof Double)
	  setDouble (parameterIndex, ((Double) x).doubleValue ());
	else if (x instanceof byte[])
	  setBytes (parameterIndex, (byte[]) x);
	else if (x instanceof Date)
	  setDate (parameterIndex, (Date) x);
	else if (x instanceof Time)
	  setTime (parameterIndex, (Time) x);
	else if (x instanceof Timestamp)
	  setTimestamp (parameterIndex, (Timestamp) x);
	else if (x instanceof Boolean)
	  setBoolean (parameterIndex, ((Boolean) x).booleanValue ());
	else if (x instanceof java.sql.Blob)
	  setBlob (parameterIndex, (java.sql.Blob) x);
	else if (x instanceof java.sql.Clob)
	  setClob (parameterIndex, (java.sql.Clob) x);
	else
	  throw OPLMessage.makeException (OPLMessage.err_Unsupported_type_of_object);
    }

    /**
     * Runs the prepared handle with the current parameters. The null argument means no new SQL
     * text is supplied.
     */
    public synchronized boolean
    execute () throws SQLException
    {
	if (isClosed)
	  throw OPLMessage.makeException (OPLMessage.err_noStmt);

	return execute_qry (null, parameters);
    }


    public boolean
    execute (String sql) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'execute(String sql)'");
    }


    /**
     * The current vector is handed to the batch as it stands, and a fresh empty one replaces it.
     * Later setters therefore cannot change rows already queued, and every parameter must be set
     * again for the next row.
     */
    public synchronized void
    addBatch () throws SQLException
    {
	if (stmtBatch == null)
	  stmtBatch = new Vector ();

	stmtBatch.add (new BatchCmd (null, parameters));
	parameters = new Vector ();
    }


    public void
    addBatch (String sql) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'addBatch(String sql)'");
    }


    /**
     * A statement recognised as a SELECT at prepare time is refused with an empty update-count
     * array; everything else goes through the inherited batch run.
     */
    public synchronized int[]
    executeBatch () throws SQLException
    {
	if (isSelect)
	  throw OPLMessage.makeBatchException (OPLMessage.err_Only_DDL_and_DML_command_can_be_executed, new int[0]);

	return super.executeBatch ();
    }


    /**
     * A Reader is tagged jInputStream; typeStream S_CHARACTER is what marks it as character data.
     * A null reader gives a null VARCHAR or WVARCHAR value.
     */
    public synchronized void
    setCharacterStream (int parameterIndex, Reader reader, int length)
      throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (reader == null)
	  {
	    par.sqlType = (conn.cn_hasUnicode ? OPLDef.SQL_WVARCHAR : OPLDef.SQL_VARCHAR);
	    par.value = null;
	    return;
	  }

	par.sqlType = (conn.cn_hasUnicode ? -10 : -1);
	par.value = reader;
	par.length = length;
	par.typeStream = OPLStreamSaver.S_CHARACTER;
	par.jType = OPLDef.jInputStream;
    }


    public void
    setRef (int parameterIndex, Ref x) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setRef()'");
    }


    /**
     * The Blob length is read once here and narrowed to int. A null Blob is bound as a null
     * VARBINARY.
     */
    public synchronized void
    setBlob (int parameterIndex, Blob x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = OPLDef.SQL_VARBINARY;
	    par.value = null;
	    return;
	  }

	par.sqlType = OPLDef.SQL_LONGVARBINARY;
	par.value = x;
	par.length = (int) x.length ();
	par.jType = OPLDef.jBlob;
    }


    /**
     * Like setCharacterStream, this uses the literal codes -10 or -1, but it keeps the Clob itself
     * tagged jClob rather than turning it into a stream.
     */
    public synchronized void
    setClob (int parameterIndex, Clob x) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = (conn.cn_hasUnicode ? OPLDef.SQL_WVARCHAR : OPLDef.SQL_VARCHAR);
	    par.value = null;
	    return;
	  }

	par.sqlType = (conn.cn_hasUnicode ?
			-10 : -1);
	par.value = x;
	par.length = (int) x.length ();
	par.jType = OPLDef.jClob;
    }


    public void
    setArray (int parameterIndex, Array x) throws SQLException
    {
      throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setArray()'");
    }


    /**
     * Returns rsMetaData when it has already been set. Otherwise it asks the server to describe
     * the columns each time and builds a new object, without storing it.
     */
    public ResultSetMetaData
    getMetaData () throws SQLException
    {
	if (rsMetaData != null)
	  return rsMetaData;

	Coldesc[] cold;

	try
	  {
	    cold = server.dbsv_describecolumns (hStmt);
	  }
	catch (DRVException e)
	  {
	    throw OPLMessage.makeException (server, hStmt, hConn, e);
	  }
        catch (Exception ex)
          {
	    throw OPLMessage.makeException (ex);
	  }

	return new OPLResultSetMetaData (cold);
    }


    /**
     * A non-null x needs a non-null cal. The caller's calendar has its time set to x, and the
     * bound value is a new Date built from the calendar's instant, so later changes to x do not
     * reach the parameter. The Time and Timestamp overloads below follow the same steps.
     */
    public synchronized void
    setDate (int parameterIndex, Date x, Calendar cal) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
	par.sqlType = OPLDef.SQL_DATE;

	if (x == null)
	  {
	    par.value = null;
	    return;
	  }

	cal.setTime (x);
	par.value = new java.sql.Date (cal.getTime ().getTime ());
	par.jType = OPLDef.jDate;
    }



    public synchronized void
    setTime (int parameterIndex, Time x, Calendar cal) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
	par.sqlType = OPLDef.SQL_TIME;

	if (x == null)
	  {
	    par.value = null;
	    return;
	  }

	cal.setTime (x);
	par.value = new java.sql.Time (cal.getTime ().getTime ());
	par.jType = OPLDef.jTime;
    }



    public synchronized void setTimestamp (int parameterIndex, Timestamp x,
	Calendar cal) throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);
	par.sqlType = OPLDef.SQL_TIMESTAMP;

	if (x == null)
	  {
	    par.value = null;
	    return;
	  }

	cal.setTime (x);
	par.value = new java.sql.Timestamp (cal.getTime ().getTime ());
	par.jType = OPLDef.jTimestamp;
    }



    /**
     * typeName is ignored; only the JDBC type is mapped.
     */
    public void
    setNull (int paramIndex, int sqlType, String typeName)
	throws SQLException
    {
      setNull (paramIndex, sqlType);
    }


    /**
     * The URL is bound as its string form through setString.
     */
    public void
    setURL (int parameterIndex, URL x)
	throws SQLException
    {
      setString (parameterIndex, x.toString ());
    }


    /**
     * Descriptions fetched here are kept in parDesc, so the server is asked at most once per
     * statement. Each call still returns a new metadata wrapper over the same array.
     */
    public ParameterMetaData
    getParameterMetaData () throws SQLException
    {
      if (parDesc == null)
	{
	  try
	    {
	      parDesc = server.dbsv_describeparams (hStmt);
	    }
	  catch (DRVException e)
	    {
	      throw OPLMessage.makeException (server, hStmt, hConn, e);
	    }
	  catch (Exception e)
	    {
	      throw OPLMessage.makeException (e);
	    }
	}

      return new OPLParameterMetaData (parDesc);
    }
    

    // JDBC 4.0 methods 


    public void
    setRowId (int parameterIndex, RowId x)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setRowId(parameterIndex, x)");
    }


    /**
     * Unlike setString, this always uses SQL_WVARCHAR whatever cn_hasUnicode says.
     */
    public synchronized void
    setNString (int parameterIndex, String x)
        throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	par.sqlType = OPLDef.SQL_WVARCHAR;
	par.value = x;
	if (x == null)
	  return;

	par.length = x.length ();
	par.jType = OPLDef.jString;
    }



    /**
     * The long length is narrowed to int. A value above Integer.MAX_VALUE wraps, so 2147483648
     * becomes -2147483648.
     */
    public synchronized void
    setNCharacterStream (int parameterIndex, Reader x, long length)
        throws SQLException
    {
	Parameter par = getParam (parameterIndex, true);
	par.setParamUsage (OPLDef.SQL_PARAM_INPUT);

	if (x == null)
	  {
	    par.sqlType = OPLDef.SQL_WVARCHAR;
	    par.value = null;
	    return;
	  }

	par.sqlType = OPLDef.SQL_WLONGVARCHAR;
	par.value = x;
	par.length = (int) length;
	par.typeStream = OPLStreamSaver.S_CHARACTER;
	par.jType = OPLDef.jInputStream;
    }


    /**
     * A non-null NClob is read through its character stream, with its own length passed as the
     * stream length. A null one becomes a NCLOB-typed null.
     */
    public synchronized void
    setNClob (int parameterIndex, NClob value) 
	throws SQLException
    {
      if (value == null)
        setNull (parameterIndex, Types.NCLOB);
      else
        {
          Reader r = value.getCharacterStream();
          setNCharacterStream (parameterIndex, r, value.length ());
        }
    }


    /**
     * Goes through the long setCharacterStream overload, which narrows the length to int.
     */
    public void
    setClob (int parameterIndex, Reader reader, long length)
        throws SQLException
    {
      setCharacterStream (parameterIndex, reader, length);
    }


    /**
     * The length is cast straight to int, with the same wrap-around for values above
     * Integer.MAX_VALUE.
     */
    public void
    setBlob (int parameterIndex, InputStream inputStream, long length)
	throws SQLException
    {
      setBinaryStream (parameterIndex, inputStream, (int) length);
    }


    /**
     * A null reader is bound as a LONGVARCHAR null, while a non-null one goes through
     * setNCharacterStream.
     */
    public synchronized void
    setNClob (int parameterIndex, Reader reader, long length)
	throws SQLException
    {
      if (reader == null)
        setNull (parameterIndex, Types.LONGVARCHAR);
      else
        setNCharacterStream (parameterIndex, reader, length);
    }


    public synchronized void
    setSQLXML (int parameterIndex, SQLXML xmlObject)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setSQLXML(parameterIndex, xmlObject)");
    }

    // JDBC 4.0 methods with stream lengths

    public void
    setAsciiStream (int parameterIndex, InputStream x, long length)
	throws SQLException
    {
      // Each of these three overloads narrows the long length to int and delegates; the usual
      // wrap-around applies above Integer.MAX_VALUE.
      setAsciiStream (parameterIndex, x, (int)length);
    }


    public void
    setBinaryStream (int parameterIndex, InputStream x, long length)
	throws SQLException
    {
      setBinaryStream (parameterIndex, x, (int)length);
    }


    public void
    setCharacterStream (int parameterIndex, Reader reader, long length)
	throws SQLException
    {
      setCharacterStream (parameterIndex, reader, (int)length);
    }

    // JDBC 4.0 methods without a length

    public void
    setAsciiStream (int parameterIndex, InputStream x)
	throws SQLException
    {
      // The overloads without a length all throw through makeFExceptionV, as do setRowId and
      // setSQLXML above.
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setAsciiStream(parameterIndex, x)");
    }


    public void
    setBinaryStream (int parameterIndex, InputStream x)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setBinaryStream(parameterIndex, x)");
    }


    public void
    setCharacterStream (int parameterIndex, Reader reader)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setCharacterStream(parameterIndex, reader)");
    }


    public void
    setNCharacterStream (int parameterIndex, Reader value)
        throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setNCharacterStream(parameterIndex, value)");
    }


    public void
    setClob (int parameterIndex, Reader reader)
        throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setClob(parameterIndex, reader)");
    }

    public void
    setBlob (int parameterIndex, InputStream inputStream)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setBlob(parameterIndex, inputStream)");
    }


    public void
    setNClob (int parameterIndex, Reader reader)
	throws SQLException
    {
      throw OPLMessage.makeFExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "setNClob(parameterIndex, reader)");
    }

    // Internal driver-specific things

    protected synchronized void
    setClosed (boolean val)
    {
      // Only the flag changes. No server handle is released and no parameters are cleared, unlike
      // close.
      isClosed = val;
    }

}
