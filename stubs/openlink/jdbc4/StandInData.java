package openlink.jdbc4;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * STAND-IN for the database agent: maps HSQLDB's column types to the ODBC types of Coldesc, and
 * moves values between HSQLDB and the cells of a Dataset through the driver's own OPLVar.
 */
class StandInData
{
  private static final int LONG_LIMIT = 65535;

  /**
   * The ODBC type and fetch length of a JDBC type of HSQLDB.
   */
  private static int[] odbcType (int jdbcType, int size, int precision, boolean unicode)
  {
    switch (jdbcType)
      {
      case Types.BOOLEAN:
      case Types.BIT:
	return new int[] { Types.BIT, 1 };
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
	return new int[] { jdbcType, 0 };
      case Types.BIGINT:
	return new int[] { Types.BIGINT, 20 };
      case Types.DECIMAL:
      case Types.NUMERIC:
	return new int[] { jdbcType, precision + 2 };
      case Types.DATE:
	return new int[] { 9, 0 };
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
	return new int[] { 10, 0 };
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
	return new int[] { 11, 0 };
      case Types.BINARY:
      case Types.VARBINARY:
	if (size <= LONG_LIMIT)
	  return new int[] { jdbcType, size };
      case Types.LONGVARBINARY:
      case Types.BLOB:
	return new int[] { Types.LONGVARBINARY, 0 };
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
	if (size <= LONG_LIMIT)
	  return new int[] { unicode ? (jdbcType == Types.CHAR ? -8 : -9)
			     : (jdbcType == Types.CHAR ? Types.CHAR : Types.VARCHAR), size };
      case Types.LONGVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
	return new int[] { unicode ? -10 : Types.LONGVARCHAR, 0 };
      default:
	return new int[] { unicode ? -9 : Types.VARCHAR, 255 };
      }
  }

  private static Coldesc coldesc (String label, int jdbcType, int size, int precision, int scale,
				  int nullable, boolean unicode) throws SQLException
  {
    int[] t = odbcType (jdbcType, size, precision, unicode);
    Coldesc cd = new Coldesc (label, t[0], t[1], nullable);
    if (t[0] == Types.DECIMAL || t[0] == Types.NUMERIC)
      cd.precision = precision;
    cd.scale = (short) scale;
    return cd;
  }

  static void describe (StandInAgent.Cursor c, ResultSetMetaData md) throws SQLException
  {
    int n = md.getColumnCount ();
    c.cols = new Coldesc[n];
    c.types = new int[n];
    for (int i = 1; i <= n; i++)
      {
	Coldesc cd = coldesc (md.getColumnLabel (i), md.getColumnType (i),
			      md.getColumnDisplaySize (i), md.getPrecision (i), md.getScale (i),
			      md.isNullable (i), c.s.unicode);
	cd.columnName = md.getColumnName (i);
	cd.tableName = md.getTableName (i);
	cd.ownerName = md.getSchemaName (i);
	cd.qualifierName = md.getCatalogName (i);
	/* updatable: ODBC SQL_ATTR_READONLY 0, SQL_ATTR_READWRITE_UNKNOWN 2, kept plus one */
	cd.nullable |= (md.isReadOnly (i) ? 1 : 3) << 4;
	c.cols[i - 1] = cd;
	c.types[i - 1] = cd.sqlType;
      }
  }

  private static final java.util.regex.Pattern CALL =
    java.util.regex.Pattern.compile ("(?i)^\\s*\\{?\\s*(?:\\?\\s*=\\s*)?call\\s+([\\w.\"]+)");

  /**
   * The parameters of a statement: the mode as the label (*I, *O, *B), and for a procedure call
   * the parameter names of its procedure columns.
   */
  static Coldesc[] describeParams (StandInAgent.Cursor c, ParameterMetaData pmd)
    throws SQLException
  {
    int n = pmd.getParameterCount ();
    Coldesc[] cd = new Coldesc[n];
    java.util.List<String> names = new java.util.ArrayList<String> ();
    java.util.regex.Matcher m = CALL.matcher (c.sql != null ? c.sql : "");
    if (m.find ())
      {
	String[] qn = m.group (1).replace ("\"", "").toUpperCase ().split ("\\.");
	ResultSet rs = c.s.hc.getMetaData ().getProcedureColumns (null, qn.length > 1 ? qn[0] : null,
								   qn[qn.length - 1], "%");
	while (rs.next ())
	  if (rs.getInt ("COLUMN_TYPE") != DatabaseMetaData.procedureColumnReturn
	      && rs.getInt ("COLUMN_TYPE") != DatabaseMetaData.procedureColumnResult)
	    names.add (rs.getString ("COLUMN_NAME"));
	rs.close ();
      }
    for (int i = 1; i <= n; i++)
      {
	int mode = pmd.getParameterMode (i);
	String label = mode == ParameterMetaData.parameterModeOut ? "*O"
	  : mode == ParameterMetaData.parameterModeInOut ? "*B" : "*I";
	cd[i - 1] = coldesc (label, pmd.getParameterType (i), pmd.getPrecision (i),
			     pmd.getPrecision (i), pmd.getScale (i), pmd.isNullable (i), c.s.unicode);
	if (names.size () == n)
	  cd[i - 1].columnName = names.get (i - 1);
      }
    return cd;
  }

  /** getObject by index and class, of an HSQLDB result or call. */
  interface Source
  {
    Object get (int i, Class<?> k) throws SQLException;
  }

  /**
   * One row of an HSQLDB result, a value a column, as the column's ODBC type reads it.
   */
  static Object[] row (ResultSet rs, int[] types) throws SQLException
  {
    Object[] row = new Object[types.length];
    for (int i = 0; i < types.length; i++)
      row[i] = read (rs::getObject, i + 1, types[i]);
    return row;
  }

  /**
   * The value at index i of a result or a call in the form that set writes for the ODBC type
   * odbcType; a Blob or Clob is read whole.
   */
  static Object read (Source src, int i, int odbcType) throws SQLException
  {
    Class<?> k;
    switch (odbcType)
      {
      case Types.CHAR:
      case Types.VARCHAR:
      case -8:
      case -9:
	k = String.class;
	break;
      case Types.BINARY:
      case Types.VARBINARY:
	k = byte[].class;
	break;
      case 9:
	k = java.sql.Date.class;
	break;
      case 10:
	k = java.sql.Time.class;
	break;
      case 11:
	k = java.sql.Timestamp.class;
	break;
      default:
	k = Object.class;
      }
    Object x = src.get (i, k);
    if (x instanceof java.sql.Blob)
      return ((java.sql.Blob) x).getBytes (1, (int) ((java.sql.Blob) x).length ());
    if (x instanceof java.sql.Clob)
      return ((java.sql.Clob) x).getSubString (1, (int) ((java.sql.Clob) x).length ());
    return x;
  }

  /**
   * Writes x into a cell of a column of ODBC type odbcType.
   */
  static void set (OPLVar v, int odbcType, Object x) throws SQLException
  {
    switch (odbcType)
      {
      case Types.BIT:
	v.setBoolean ((Boolean) x);
	break;
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
	v.setInt (((Number) x).intValue ());
	break;
      case Types.BIGINT:
	v.setLong (((Number) x).longValue ());
	break;
      case Types.REAL:
	v.setFloat (((Number) x).floatValue ());
	break;
      case Types.FLOAT:
      case Types.DOUBLE:
	v.setDouble (((Number) x).doubleValue ());
	break;
      case Types.DECIMAL:
      case Types.NUMERIC:
	v.setBigDecimal ((BigDecimal) x);
	break;
      case 9:
	v.setDate ((java.sql.Date) x);
	break;
      case 10:
	v.setTime ((java.sql.Time) x);
	break;
      case 11:
	v.setTimestamp ((java.sql.Timestamp) x);
	break;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
	v.setBytes ((byte[]) x);
	break;
      default:
	v.setString (x.toString ());
      }
  }

  /**
   * The value of a parameter cell whose ODBC type is odbcType.
   */
  static Object value (OPLVar v, int odbcType) throws SQLException
  {
    switch (odbcType)
      {
      case Types.BIT:
	return v.getBoolean ();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
	return v.getInt ();
      case Types.BIGINT:
	return v.getLong ();
      case Types.REAL:
	return v.getFloat ();
      case Types.FLOAT:
      case Types.DOUBLE:
	return v.getDouble ();
      case Types.DECIMAL:
      case Types.NUMERIC:
	return v.getBigDecimal ();
      case 9:
	return v.getDate ();
      case 10:
	return v.getTime ();
      case 11:
	return v.getTimestamp ();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
	return v.getBytes ();
      default:
	return v.getString ();
      }
  }

  /**
   * The JDBC type of an ODBC type, for setNull.
   */
  static int jdbcType (int odbcType)
  {
    switch (odbcType)
      {
      case -8:
	return Types.CHAR;
      case -9:
	return Types.VARCHAR;
      case -10:
	return Types.LONGVARCHAR;
      default:
	return OPLUtility.OdbcTypeToJdbc (odbcType);
      }
  }

  static byte[] bytes (String s, String charSet)
  {
    try
      {
	return charSet != null ? s.getBytes (charSet) : s.getBytes ();
      }
    catch (UnsupportedEncodingException e)
      {
	throw new RuntimeException (e);
      }
  }
}
