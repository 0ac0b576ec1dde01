/*
 * Implements the JDBC CallableStatement interface on top of OPLPreparedStatement. Output
 * parameters are registered by storing an ODBC type code, a scale and an output usage on the
 * parameter. After execution, the typed getters read the parameter's stored Java value (par.value,
 * tagged by par.jType) and convert it to the requested type, recording nullness in _wasNull for
 * wasNull. Name-based overloads turn a name into a 1-based index through findParam, which needs
 * named-parameter support on the connection and descriptions in parDesc, then call the index-based
 * methods. Stream-backed values are drained into memory by two helpers that decode them as text,
 * hex or unicode according to the stream kind.
 */
package openlink.jdbc4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;
import openlink.util.OPLHeapNClob;

/**
 * The only field added here is _wasNull; parameter storage, charSet, conn, parDesc and
 * hasOutputParameters are inherited from OPLPreparedStatement.
 */
public class OPLCallableStatement extends OPLPreparedStatement implements CallableStatement { 
     
    /**
     * Passes every argument unchanged to OPLPreparedStatement; nothing callable-specific is set up
     * until an output parameter is registered.
     */
    public OPLCallableStatement(
			Api _api, 
			OPLConnection _conn, 
			String _sql, 
			Properties _props,
			int _query_timeout, 
			int _bufsize, 
			int _rsInfo) throws SQLException {
	super(_api, _conn, _sql, _props, _query_timeout, _bufsize, _rsInfo);
    }
    
    /*
     * Output parameter support
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
	// Delegates with scale 0; that scale is stored in par.scale, which getObject later applies
	// when rescaling BigDecimal values.
	registerOutParameter(parameterIndex, sqlType, 0);
    }
    
    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, int scale)
	    throws SQLException {
	// This is the only getParam call in this class that passes true; every getter below passes
	// false.
	Parameter par = getParam(parameterIndex, true);
	// The JDBC type code is translated for this connection before it is stored, so par.sqlType
	// holds the ODBC code, not the java.sql.Types value the caller passed.
	par.sqlType = OPLUtility.jdbcTypeToOdbc(conn, sqlType);
	par.scale = scale;
	// Marks the parameter as output and sets the inherited statement-wide flag; nothing in this
	// class clears the flag again, so once any parameter is registered it stays true for this
	// statement object.
	par.setParamUsage(OPLDef.SQL_PARAM_OUTPUT);
	hasOutputParameters = true;
    }
    
    /**
     * Holds the null state of the last value read by a typed getter, assigned before any
     * conversion is tried, so a conversion that then throws still leaves it false. Delegating
     * getters (getByte, getShort, getBlob, getClob, getURL, the Calendar and name variants) update
     * it through the getter they call. It starts false, so wasNull before any read returns false.
     */
    private boolean _wasNull;
    
    @Override
    public boolean wasNull() throws SQLException {
	return _wasNull;
    }
    
    @Override
    public synchronized String getString(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	// The assignment inside the condition both records nullness for wasNull and returns early;
	// every typed getter below follows the same pattern.
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jString:
		return (String) par.value;

	    // Raw bytes are decoded with the statement's charSet when one is set, otherwise with the
	    // platform default charset, so the same bytes can give different text on different JVMs.
	    case OPLDef.jBytes:
		try {
		    return (charSet != null) ? new String((byte[]) par.value,
							  charSet)
			    : new String((byte[]) par.value);
		} catch (UnsupportedEncodingException e) {
		    throw OPLMessage.makeException(e);
		}
	    case OPLDef.jInputStream:
		// The whole stream is read into memory first; a binary stream comes back as hex text
		// rather than decoded characters, as _getStringFromStream shows.
		return _getStringFromStream((InputStream) par.value, par.length, par.typeStream);
		
	    case OPLDef.jBoolean:
	    case OPLDef.jInteger: // numeric types
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
	    case OPLDef.jDate:
	    case OPLDef.jTime:
	    case OPLDef.jTimestamp:
		// Each value's own toString is used, so a Double 1.0 gives "1.0", a Boolean gives "true",
		// and a BigDecimal built from "1E+3" gives "1E+3" rather than "1000".
		return par.value.toString();
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'String'");
	}
    }

    @Override
    public synchronized boolean getBoolean(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = par.value == null))
	    return false;
	char ch;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		return ((Boolean) par.value).booleanValue();

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// intValue truncates toward zero and narrows to 32 bits, so 0.5 gives 0 and therefore
		// false, 2 gives true, and a long 4294967296 narrows to 0 and also gives false.
		return ((Number) par.value).intValue() != 0;

	    case OPLDef.jString:
		// Only the first character decides: "true", "T1" and "1" give true, while "yes", "0" and "
		// true" with a leading space give false. An empty string makes charAt throw
		// StringIndexOutOfBoundsException.
		ch = ((String)par.value).charAt(0);
		return (ch == 't' || ch == 'T' || ch == '1');
	    
	    case OPLDef.jInputStream:
		ch = this._getStringFromStream((InputStream) par.value, 
						par.length,
						par.typeStream).charAt(0);
		// Stream text follows the same first-character rule; for a binary stream that text is hex
		// digits, so a leading '1' gives true.
		return (ch == 't' || ch == 'T' || ch == '1');

	    case OPLDef.jBytes:
		// Only the first byte is tested, any non-zero value meaning true; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return ((byte[]) par.value)[0] != 0;

	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'boolean'");
	}
    }
 
    @Override
    public byte getByte(int parameterIndex) throws SQLException {
	// The cast keeps the low 8 bits of the int, so a stored 300 gives 44 and 128 gives -128;
	// wasNull is set by getInt.
	return (byte) getInt(parameterIndex);
    }
    
    @Override
    public short getShort(int parameterIndex) throws SQLException {
	// The cast keeps the low 16 bits, so a stored 70000 gives 4464 and 32768 gives -32768.
	return (short) getInt(parameterIndex);
    }

    @Override
    public synchronized int getInt(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return 0;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		return ((Boolean) par.value).booleanValue() ? 1 : 0;

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// Floating and decimal values are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3;
		// a long outside the int range keeps only its low 32 bits, so 4294967297 gives 1.
		return ((Number) par.value).intValue();

	    case OPLDef.jString:
		// Surrounding whitespace is trimmed before parsing, so " 42 " gives 42, but "42.0" or
		// "1e3" make Integer.parseInt throw NumberFormatException, which is not caught here and
		// reaches the caller unwrapped.
		return Integer.parseInt(((String) par.value).trim());
		
	    case OPLDef.jInputStream:
		// Text recovered from a stream is trimmed and parsed under the same rules as a stored
		// string.
		String str = _getStringFromStream((InputStream) par.value, par.length, par.typeStream); 
		return Integer.parseInt(str.trim());
	    
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'int'");
	}
    }

    @Override
    public synchronized long getLong(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return 0L;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		return ((Boolean) par.value).booleanValue() ? 1L : 0L;

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// Doubles and BigDecimals are truncated toward zero, so 7.99 gives 7; a BigDecimal too
		// large for a long keeps only its low 64 bits.
		return ((Number) par.value).longValue();

	    case OPLDef.jString:
		// Long.parseLong accepts an optional sign but no decimal point or exponent, so "-15" works
		// and "15.0" throws NumberFormatException.
		return Long.parseLong(((String) par.value).trim());
	    case OPLDef.jInputStream:
		String str = _getStringFromStream((InputStream) par.value, par.length, par.typeStream); 
		return Long.parseLong(str.trim());

	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'long'");
	}
    }

    @Override
    public synchronized float getFloat(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return 0.0f;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		// true maps to 1.0f and false to 0.0f, matching the 1 and 0 used by getInt and getLong.
		return ((Boolean) par.value).booleanValue() ? 1 : 0;

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// Narrowing to float keeps about 7 significant digits: a long 16777217 becomes
		// 16777216.0f.
		return ((Number) par.value).floatValue();

	    case OPLDef.jString:
		// Float.parseFloat accepts exponent forms such as "1.5e3" as well as "NaN" and "Infinity",
		// after trimming.
		return Float.parseFloat(((String) par.value).trim());
		
	    case OPLDef.jInputStream:
		String str = _getStringFromStream((InputStream) par.value, par.length, par.typeStream); 
		return Float.parseFloat(str.trim());
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'float'");
	}
    }

    @Override
    public synchronized double getDouble(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return 0.0;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		return ((Boolean) par.value).booleanValue() ? 1 : 0;

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jBigDecimal:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// Longs above 2^53 may not be exact as a double: 9007199254740993 becomes
		// 9007199254740992.0.
		return ((Number) par.value).doubleValue();

	    case OPLDef.jString:
		return Double.parseDouble(((String) par.value).trim());
		
	    case OPLDef.jInputStream:
		String str = _getStringFromStream((InputStream) par.value, par.length, par.typeStream); 
		return Double.parseDouble(str.trim());
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'double'");
	}
    }

    /**
     * Null handling and conversion rules come from the one-argument getBigDecimal; only the
     * rescaling is added here.
     */
    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
	    throws SQLException {
	// A null parameter gives null. Rounding is half-even: 2.345 at scale 2 gives 2.34.
	BigDecimal v = getBigDecimal(parameterIndex);
	return v == null ? null : v.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }

    @Override
    public synchronized byte[] getBytes(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jString:
		try {
		    // Text is encoded with charSet when set, otherwise with the platform default, the
		    // reverse of how getString decodes a jBytes value.
		    return (charSet != null ? ((String) par.value)
			    .getBytes(charSet) : ((String) par.value)
			    .getBytes());
		} catch (UnsupportedEncodingException e) {
		    throw OPLMessage.makeException(e);
		}
	    case OPLDef.jBytes:
		// The array held by the parameter is returned as is, not copied, so the caller and later
		// reads share the same array object.
		return (byte[]) par.value;

	    case OPLDef.jInputStream:
		// Only binary streams come back raw; ASCII and unicode streams are treated as hex text and
		// converted to bytes.
		return _getBytesFromStream((java.io.InputStream) par.value, par.length, par.typeStream);

	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'byte[]'");
	}
    }

    @Override
    public synchronized Date getDate(int parameterIndex) throws SQLException {
	java.sql.Date date;
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jTimestamp:
		// A java.sql.Date built from milliseconds still carries the time of day inside its
		// millisecond value.
		return new java.sql.Date(((java.sql.Timestamp) par.value)
			.getTime());
		
	    case OPLDef.jDate:
		return (java.sql.Date) par.value;

	    case OPLDef.jString:
		// The string is parsed by OPLUtility.getDate; a null result is caught by the check after
		// the switch and reported as the same conversion error as an unsupported type.
		date = OPLUtility.getDate((String) par.value);
		break;

	    case OPLDef.jInputStream:
		String str = _getStringFromStream((InputStream) par.value, par.length, par.typeStream); 
		date = OPLUtility.getDate(str);
		break;
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Date'");
	}
	// Only the string and stream cases reach this check; the direct-object cases have already
	// returned.
	if (date == null)
	    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Date'");
	return date;
    }

    @Override
    public synchronized Time getTime(int parameterIndex) throws SQLException {
	java.sql.Time time;
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jTimestamp:
		// Fractions below a millisecond are lost, so a timestamp with nanos 123456789 gives a Time
		// holding 123 milliseconds; the date part stays inside the Time's millisecond value.
		return new java.sql.Time(((java.sql.Timestamp) par.value)
			.getTime());

	    case OPLDef.jTime:
		return (java.sql.Time) par.value;

	    case OPLDef.jString:
		// A null parse result from OPLUtility.getTime becomes a conversion error at the check
		// below.
		time = OPLUtility.getTime((String) par.value);
		break;

	    case OPLDef.jInputStream:
		String str = _getStringFromStream((java.io.InputStream) par.value, par.length, par.typeStream);
		time = OPLUtility.getTime(str);
		break;
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Time'");
	}
	if (time == null)
	    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Time'");
	return time;
    }

    @Override
    public synchronized Timestamp getTimestamp(int parameterIndex) throws SQLException {
	Timestamp timestamp;
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jTimestamp:
		return (java.sql.Timestamp) par.value;

	    case OPLDef.jDate:
		// The millisecond value is copied and the Timestamp derives its nanos from it, so 250
		// milliseconds past the second give nanos 250000000.
		return new java.sql.Timestamp(((java.sql.Date) par.value)
			.getTime());

	    case OPLDef.jTime:
		return new java.sql.Timestamp(((java.sql.Time) par.value)
			.getTime());

	    case OPLDef.jString:
		// A null parse result from OPLUtility.getTimestamp becomes a conversion error at the check
		// below.
		timestamp = OPLUtility.getTimestamp((String) par.value);
		break;

	    case OPLDef.jInputStream:
		String str = _getStringFromStream((java.io.InputStream) par.value, par.length, par.typeStream);
		timestamp = OPLUtility.getTimestamp(str);
		break;
		
	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Timestamp'");
	}
	if (timestamp == null)
	    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Timestamp'");
	return timestamp;
    }

    @Override
    public synchronized Object getObject(int parameterIndex)
	    throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jString:
	    case OPLDef.jBoolean:
	    case OPLDef.jInteger:
	    case OPLDef.jLong:
	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
	    case OPLDef.jBytes:
	    case OPLDef.jDate:
	    case OPLDef.jTime:
	    case OPLDef.jTimestamp:
		// Stored objects are returned as is, not copied, so a caller changing a returned Date,
		// Timestamp or byte array changes the value this parameter holds.
		return par.value;

	    case OPLDef.jInputStream:
		// A binary stream yields byte[]; every other stream kind yields a String.
		return (par.typeStream == OPLStreamSaver.S_BINARY) ? 
			_getBytesFromStream((java.io.InputStream) par.value, par.length, par.typeStream) :
			_getStringFromStream((java.io.InputStream) par.value, par.length, par.typeStream);

	    case OPLDef.jBigDecimal:
		// The value is rebuilt from its string form and rescaled to par.scale with half-even
		// rounding: 12.5 at scale 0 gives 12, 13.5 gives 14, and 7 at scale 2 gives 7.00.
		// getBigDecimal(int) returns the value without this rescale.
		return new BigDecimal(((BigDecimal) par.value).toString())
			.setScale(par.scale, BigDecimal.ROUND_HALF_EVEN);

	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Object'");
	}
    }
    
    @Override
    public synchronized BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
	Parameter par = getParam(parameterIndex, false);
	if ((_wasNull = (par.value == null)))
	    return null;
	switch (par.jType) {
	    case OPLDef.jBoolean:
		// BigDecimal.valueOf(long) gives scale 0, so true becomes 1 and an Integer 5 becomes 5
		// with no fraction digits.
		return BigDecimal.valueOf((((Boolean)par.value).booleanValue() ? 1L : 0L));

	    case OPLDef.jInteger:
	    case OPLDef.jLong:
		return BigDecimal.valueOf(((Number) par.value).longValue());

	    case OPLDef.jFloat:
	    case OPLDef.jDouble:
		// new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back as
		// 0.1000000000000000055511151231257827021181583404541015625, and a float 0.1f, widened
		// first, as 0.100000001490116119384765625.
		return new BigDecimal(((Number) par.value).doubleValue());

	    case OPLDef.jBigDecimal:
		return (BigDecimal) par.value;

	    case OPLDef.jString:
		// The string is not trimmed here, unlike the int, long, float and double getters, so "
		// 1.5" makes the BigDecimal constructor throw NumberFormatException.
		return new BigDecimal((String) par.value);
		
	    case OPLDef.jInputStream:
		String str = this._getStringFromStream((java.io.InputStream) par.value, par.length, par.typeStream);
		return new BigDecimal(str);

	    default:
		throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'BigDecimal'");
	}
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map)
	    throws SQLException {
	// The type map is not consulted; the result is the same as getObject(parameterIndex),
	// including wasNull.
	return getObject(parameterIndex);
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
	// Always throws; getObject(int, Class) with Ref.class reaches this as well.
	throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRef()'");
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
	// The whole value is copied into a heap-backed Blob; a null parameter answers null.
	byte[] b = getBytes(parameterIndex);
	return b == null ? null : new OPLHeapBlob(b);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
	String s = getString(parameterIndex);
	// The full text is copied into a heap-backed Clob, so memory use grows with the value; a null
	// parameter gives null.
	return s == null ? null : new OPLHeapClob(s);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
	// Always throws; getObject(int, Class) with Array.class reaches this as well.
	throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getArray()'");
    }

    @Override
    public synchronized Date getDate(int parameterIndex, Calendar cal)
	    throws SQLException {
	java.sql.Date d = getDate(parameterIndex);
	// A null calendar or a null value returns getDate's result unchanged; otherwise
	// OPLVar.timeToCal gives the millisecond value used to build a new Date.
	if ((cal != null) && (d != null))
	    d = new java.sql.Date(OPLVar.timeToCal(d, cal));
	return d;
    }

    @Override
    public synchronized Time getTime(int parameterIndex, Calendar cal)
	    throws SQLException {
	Time t = getTime(parameterIndex);
	// Follows the same rule as the Calendar form of getDate, producing a new Time from the
	// millisecond value that OPLVar.timeToCal returns.
	if ((cal != null) && (t != null))
	    t = new java.sql.Time(OPLVar.timeToCal(t, cal));
	return t;
    }

    @Override
    public synchronized Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
	// ts keeps the original nanos, because the long constructor below only carries milliseconds.
	Timestamp ts = getTimestamp(parameterIndex);
	Timestamp d = ts;
	if ((cal != null) && (d != null))
	    d = new java.sql.Timestamp(OPLVar.timeToCal(d, cal));
	// With nanos 123456789, the adjusted timestamp starts with a fraction of 123000000 and
	// setNanos replaces the whole fractional second with 123456789 again. When cal is null, d and
	// ts are the same object and the same value is written back.
	if (d != null)
	    d.setNanos(ts.getNanos());
	return d;
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
	    throws SQLException {
	// typeName is ignored.
	registerOutParameter(parameterIndex, sqlType, 0);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType)
	    throws SQLException {
	// The name is resolved before the index overload runs, so an unknown name fails in findParam
	// without touching any parameter.
	registerOutParameter(findParam(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType,
	    int scale) throws SQLException {
	registerOutParameter(findParam(parameterName), sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType,
	    String typeName) throws SQLException {
	registerOutParameter(findParam(parameterName), sqlType, typeName);
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
	try {
	    String s = getString(parameterIndex);
	    return s == null ? null : new java.net.URL(s);
	} catch (MalformedURLException e) {
	    throw OPLMessage.makeException(e);
	}
    }

    @Override
    public void setURL(String parameterName, URL val) throws SQLException {
	// Each name-based setter from here on resolves the name with findParam and forwards to the
	// index-based setter of the same name with the same value.
	setURL(findParam(parameterName), val);
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
	setNull(findParam(parameterName), sqlType);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
	setBoolean(findParam(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
	setByte(findParam(parameterName), x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
	setShort(findParam(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
	setInt(findParam(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
	setLong(findParam(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
	setFloat(findParam(parameterName), x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
	setDouble(findParam(parameterName), x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x)
	    throws SQLException {
	setBigDecimal(findParam(parameterName), x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
	setString(findParam(parameterName), x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
	setBytes(findParam(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
	setDate(findParam(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
	setTime(findParam(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x)
	    throws SQLException {
	setTimestamp(findParam(parameterName), x);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length)
	    throws SQLException {
	setAsciiStream(findParam(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length)
	    throws SQLException {
	setBinaryStream(findParam(parameterName), x, length);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType,
	    int scale) throws SQLException {
	setObject(findParam(parameterName), x, targetSqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType)
	    throws SQLException {
	setObject(findParam(parameterName), x, targetSqlType);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
	setObject(findParam(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader,
	    int length) throws SQLException {
	setCharacterStream(findParam(parameterName), reader, length);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal)
	    throws SQLException {
	setDate(findParam(parameterName), x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal)
	    throws SQLException {
	setTime(findParam(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
	    throws SQLException {
	setTimestamp(findParam(parameterName), x, cal);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName)
	    throws SQLException {
	setNull(findParam(parameterName), sqlType, typeName);
    }

    @Override
    public String getString(String parameterName) throws SQLException {
	// Each name-based getter from here on forwards to the index-based getter in this class, so
	// conversion rules and wasNull behaviour are identical to reading by index.
	return getString(findParam(parameterName));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
	return getBoolean(findParam(parameterName));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
	return getByte(findParam(parameterName));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
	return getShort(findParam(parameterName));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
	return getInt(findParam(parameterName));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
	return getLong(findParam(parameterName));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
	return getFloat(findParam(parameterName));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
	return getDouble(findParam(parameterName));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
	return getBytes(findParam(parameterName));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
	return getDate(findParam(parameterName));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
	return getTime(findParam(parameterName));
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
	return getTimestamp(findParam(parameterName));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
	return getObject(findParam(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
	return getBigDecimal(findParam(parameterName));
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
	return getObject(findParam(parameterName), map);
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
	return getRef(findParam(parameterName));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
	return getBlob(findParam(parameterName));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
	return getClob(findParam(parameterName));
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
	return getArray(findParam(parameterName));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
	return getDate(findParam(parameterName), cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
	return getTime(findParam(parameterName), cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal)
	    throws SQLException {
	return getTimestamp(findParam(parameterName), cal);
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
	return getURL(findParam(parameterName));
    }

    /**
     * Maps a parameter name to the 1-based index used by every index-based method.
     */
    private int findParam(String parameterName) throws SQLException {
	// This check comes first, so on a connection without named-parameter support every name-based
	// method fails even when parDesc holds names.
	if (!this.conn.cn_hasNamedParams)
	    throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_binding_parameters_by_name);
	// Without parameter descriptions no name can be matched, so a null parDesc is reported as its
	// own error.
	if (parDesc == null)
	    throw OPLMessage.makeException(OPLMessage.err_Names_of_parameters_are_not_found);
	// Linear scan in which matching ignores case and the first match wins; descriptions with a
	// null name are skipped. If parDesc[0].columnName is "ID", the name "id" gives index 1.
	for (int i=0; i < parDesc.length; i++) {
	    if (parDesc[i].columnName != null && parDesc[i].columnName.equalsIgnoreCase(parameterName))
		return i + 1;
	}
	// Reached when no description matches; the error message includes the requested name.
	throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_parameter_name, parameterName);
    }
    
    @Override
    public RowId getRowId(final int parameterIndex) throws SQLException{
		// The RowId methods in this class all throw not-implemented errors, by index and by name
		// alike.
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "getRowId(parameterIndex)");
	}
    
    @Override
    public RowId getRowId(String parameterName) throws SQLException {
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "getRowId(parameterName)");
	}

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
    	throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setRowId(parameterName, x)");
	}

    @Override
    public void setNString(String parameterName, String value) throws SQLException {
    	// National-character setters by name forward like the other setters; the conversion
    	// happens in the index-based method.
    	setNString(findParam(parameterName), value);
	}

    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    	setNCharacterStream(findParam(parameterName), value, length);
	}

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
    	setNClob(findParam(parameterName), value);
	}

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    	setClob(findParam(parameterName), reader, length);
	}

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    	setBlob(findParam(parameterName), inputStream, length);
	}

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    	setNClob(findParam(parameterName), reader, length);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		String s = getString(parameterIndex);
		// Same as getClob but wrapped in an NClob; the text comes through getString, so a jBytes
		// value is decoded with charSet.
		return s == null ? null : new OPLHeapNClob(s);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		return getNClob(findParam(parameterName));
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		// The SQLXML methods in this class all throw not-implemented errors.
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setSQLXML(parameterName, xmlObject)");
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "getSQLXML(int parameterIndex)");
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "getSQLXML(String parameterName)");
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException{
		// There is no separate national-character path: the value, its conversions and the wasNull
		// update all come from getString.
		return getString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException{
		return getNString(findParam(parameterName));
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException{
		String s = getNString(parameterIndex);
		// The whole value is read into a String before a Reader over it is returned; a null
		// parameter gives null rather than an empty Reader.
		return s == null ? null : new OPLHeapNClob(s).getCharacterStream();
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException{
		return getNCharacterStream(findParam(parameterName));
	}

	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException{
		String s = getString(parameterIndex);
		// The full value is held in memory as a String before the Reader is created, so large
		// stream-backed values are fully drained at this point.
		return s == null ? null : new OPLHeapClob(s).getCharacterStream();
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException{
		return getCharacterStream(findParam(parameterName));
	}

	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException{
		setBlob(findParam(parameterName), x);
	}

	@Override
	public void setClob(String parameterName, Clob x) throws SQLException{
		setClob(findParam(parameterName), x);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException{
		// The long length is narrowed with a plain cast, so lengths above Integer.MAX_VALUE wrap:
		// 3000000000 becomes -1294967296 before the index-based setter sees it.
		setAsciiStream(findParam(parameterName), x, (int)length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException{
		// The same cast applies here: any length between Integer.MIN_VALUE and Integer.MAX_VALUE
		// passes through unchanged, and larger values wrap.
		setBinaryStream(findParam(parameterName), x, (int)length);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException{
		setCharacterStream(findParam(parameterName), reader, (int)length);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException{
		// Stream and LOB setters by name that take no length always throw, so callers must use the
		// overloads that take one.
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setAsciiStream(parameterName, x)");
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setBinaryStream(parameterName, x)");
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setCharacterStream(parameterName, reader)");
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setNCharacterStream(parameterName, value)");
	}

	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setClob(parameterName, reader)");
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setBlob(parameterName, inputStream)");
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException{
		throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "setNClob(parameterName, reader)");
	}

	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // A null type throws with SQLState S1009 before any parameter is read.
        if (type == null)
            throw new SQLException("Type parameter can not be null", "S1009");

	    // Checks run in this order and the first match wins. Primitive classes map to the same
	    // getters as their wrappers and the result is boxed, so a SQL NULL read as Integer.class
	    // gives 0 with wasNull true, while String, BigDecimal, byte[] and the date and time types
	    // give null. Date here is java.sql.Date from the imports, so java.util.Date matches
	    // nothing and falls through to getObject.
	    if (type.equals(String.class))
		return (T) getString(parameterIndex);
	    else if (type.equals(BigDecimal.class))
		return (T) getBigDecimal(parameterIndex);
	    else if (type.equals(Boolean.class) || type.equals(boolean.class))
		return (T) Boolean.valueOf(getBoolean(parameterIndex));
	    else if (type.equals(Integer.class) || type.equals(int.class))
		return (T) Integer.valueOf(getInt(parameterIndex));
	    else if (type.equals(Long.class) || type.equals(long.class))
		return (T) Long.valueOf(getLong(parameterIndex));
	    else if (type.equals(Float.class) || type.equals(float.class))
		return (T) Float.valueOf(getFloat(parameterIndex));
	    else if (type.equals(Double.class) || type.equals(double.class))
		return (T) Double.valueOf(getDouble(parameterIndex));
	    else if (type.equals(byte[].class))
		return (T) getBytes(parameterIndex);
	    else if (type.equals(Date.class))
		return (T) getDate(parameterIndex);
	    else if (type.equals(Time.class))
		return (T) getTime(parameterIndex);
	    else if (type.equals(Timestamp.class))
		return (T) getTimestamp(parameterIndex);
	    else if (type.equals(Clob.class))
		return (T) getClob(parameterIndex);
	    else if (type.equals(Blob.class))
		return (T) getBlob(parameterIndex);
	    else if (type.equals(Array.class))
		return (T) getArray(parameterIndex);
	    else if (type.equals(Ref.class))
		return (T) getRef(parameterIndex);
	    else if (type.equals(URL.class))
		return (T) getURL(parameterIndex);

	    // Any class not listed above gets the plain getObject value cast to T.
	    try {
		return (T) getObject(parameterIndex);
	    } catch (ClassCastException e) {
                throw new SQLException("Conversion not supported for type " +
                        type.getName(), "S1009");
	    }
	}

	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return getObject(findParam(parameterName), type);
	}

	/**
	 * Drains the stream into memory and turns it into text according to its kind. length only
	 * sizes the initial buffer, so a wrong length still reads to end of stream, and a negative one
	 * makes the ByteArrayOutputStream constructor throw IllegalArgumentException.
	 */
	private String _getStringFromStream(InputStream stream, int length, int streamType) throws SQLException {
	    // read from stream
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(length);
	    // ch starts at 1 only so that the loop is entered; it reads one byte per call and stops
	    // once read returns -1.
	    int ch = 1;
	    try {
		while (ch >= 0) {
		    if ((ch = stream.read()) != -1)
			byteStream.write(ch);
		}
		// The stream is closed after a full read, so the parameter's stream is consumed by the
		// first getter that reads it, and later getters are handed the same exhausted stream
		// object.
		stream.close();
	    } catch (IOException e) {
		throw OPLMessage.makeException(e);
	    }

	    String result;
	    switch (streamType) {
		case OPLStreamSaver.S_ASCII: // character stream
		    try {
			// ASCII streams use charSet when set, otherwise the platform default, the same rule
			// getString applies to byte arrays.
			result = charSet != null ? byteStream.toString(charSet) : byteStream.toString();
		    } catch (UnsupportedEncodingException e) {
			throw OPLMessage.makeException(e);
		    }
		    break;
		case OPLStreamSaver.S_BINARY: // binary stream, returned as hex text
		    byte[] bytes = byteStream.toByteArray();
		    byte[] hex;
		    // Binary content is returned as hex text, not decoded characters, so getString on a
		    // binary stream yields hex digits.
		    hex = OPLDataConvert.Bin2HexArr(bytes, 0, bytes.length);
		    result = new String(hex);
		    break;
		case OPLStreamSaver.S_UNICODE: // unicode stream
		    byte[] unicode = byteStream.toByteArray();
		    // Unicode streams are decoded by OPLDataConvert.Uni2String from the raw bytes
		    // collected above.
		    result = OPLDataConvert.Uni2String(unicode);
		    break;
		default:
		    // Any other stream kind is reported as a failed conversion to String.
		    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'String'");
	    }
	    return result;
	}

	/**
	 * Reads the stream exactly as _getStringFromStream does, but converts each stream kind the
	 * other way, turning hex text back into bytes.
	 */
	private byte[] _getBytesFromStream(InputStream stream, int length, int streamType) throws SQLException {
	    // read from stream
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(length);
	    int ch = 1;
	    try {
		while (ch >= 0) {
		    if ((ch = stream.read()) != -1)
			byteStream.write(ch);
		}
		stream.close();
	    } catch (IOException e) {
		throw OPLMessage.makeException(e);
	    }
	   
	   byte[] result;
	   switch (streamType) {
		case OPLStreamSaver.S_ASCII: // character stream holding hex text
		    byte[] hex = byteStream.toByteArray();
		    // Two hex characters make one byte, so the buffer is half the text length; an odd
		    // count such as 7 gives a 3-byte buffer.
		    byte[] bin = new byte[hex.length / 2];
		    try {
			OPLDataConvert.Hex2Bin(hex, hex.length, bin, 0);
		    } catch (DataConvertException ce) {
			throw OPLMessage.makeException(ce);
		    }
		    result = bin;
		    break;
		case OPLStreamSaver.S_BINARY: // binary stream
		    // Binary streams are returned exactly as read, with no conversion.
		    result = byteStream.toByteArray();
		    break;
		case OPLStreamSaver.S_UNICODE: // unicode stream holding hex text
		    byte[] unicode = byteStream.toByteArray();
		    // Four input bytes make one output byte here, so 40 bytes of stream give a 10-byte
		    // result.
		    byte[] utf = new byte[unicode.length / 4];
		    try {
			OPLDataConvert.UHex2Bin(unicode, unicode.length, utf, 0);
		    } catch (DataConvertException e) {
			throw OPLMessage.makeException(e);	
		    }
		    result = utf;
		    break;
		default:
		    // Any other stream kind is reported as a failed conversion to byte[].
		    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'byte[]'");
	    }
	    return result;
	}
}
