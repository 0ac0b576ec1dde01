/*
 * Reads and writes one column value inside a shared Dataset row buffer, converting between the
 * buffer's encoded forms and Java and JDBC types. Each value starts with a status byte at voffset,
 * followed by its payload at voffset + 1. The status byte is 0 when data is present, and setters
 * write -1 for SQL NULL. The integer vtype selects the payload layout: fixed-width big-endian
 * numbers and date fields, NUL-padded byte fields, cells with a 4-byte big-endian length prefix,
 * or long values kept aside in ds.longdata[col_offset]. The protected getters check the status
 * byte and dispatch on vtype to private _get/_set helpers; many conversions pass through
 * _getString or _setString.
 */
package openlink.jdbc4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;
import openlink.util.OPLHeapNClob;

/**
 * One instance describes a single column slot but owns no storage: it holds references to the
 * Dataset and the server handle, so every setter changes ds.data or ds.longdata in place rather
 * than a private copy.
 */
class OPLVar{
  /**
   * Type code that selects the encoding in every switch below; any value outside 1..27 ends in an
   * unknown-type or unsupported-type SQLException.
   */
  private int vtype;
  /**
   * Index of the status byte in ds.data; the payload starts one byte later, which is why each
   * accessor computes co = voffset + 1 before touching the data.
   */
  private int voffset;
  /**
   * Payload width in bytes for inline types; for the length-prefixed cell types it includes the
   * 4-byte prefix, so their usable capacity is xdr_width - 4.
   */
  private int xdr_width;
  /**
   * Cap used by types 24, 25 and 27 when truncating input; type 24 also writes it as its cell
   * length, with zero padding up to it.
   */
  private int fetchLength;
  /**
   * Slot in ds.longdata where types 15, 16 and 26 keep their value as a byte array, a stream
   * factory or a stream saver.
   */
  private int col_offset;
  private Dataset ds;
  /**
   * server and hStmt are read only when handing them to OPLInputStreamFactory methods, so long
   * values held as a factory can be streamed on demand.
   */
  private Api server;
  private int hStmt;
    /**
     * Copied from the connection at construction and forwarded unchanged to each stream factory
     * call.
     */
    private boolean cn_hasJCalls;
  /**
   * Charset name for the plain character types; when it is null the String and getBytes overloads
   * without a charset use the platform default. An unknown name surfaces as
   * UnsupportedEncodingException, wrapped as SQLException.
   */
  private String charSet;
    private boolean cn_hasUnicode;

    /**
     * The connection settings are copied into fields here, so reassigning those fields on the
     * connection later does not reach an existing instance.
     */
    protected OPLVar(Dataset ds, Api server, int hStmt, int vtype, int xdr_width, int voffset, int col_offset,
		   int fetchLength, OPLConnection conn){
	this.ds=ds;
	this.server=server;
	this.hStmt=hStmt;
	this.vtype=vtype;
	this.voffset=voffset;
	this.xdr_width=xdr_width;
	this.col_offset=col_offset;
	this.fetchLength=fetchLength;
	this.cn_hasJCalls=conn.cn_hasJCalls;
	this.charSet=conn.charSet;
	this.cn_hasUnicode=conn.cn_hasUnicode;
    }

    /**
     * Fills b[start .. start + length) with repeated reads, because one InputStream.read may
     * return fewer bytes than asked. It stops early at end of stream and returns the total read. A
     * zero length returns 0 without reading.
     */
    private int read_buf(InputStream in, byte[] b, int start, int length)
	throws IOException{
    if( length == 0 )
        return 0;
	int ret = in.read(b, start, length);
	// A first read of -1 is passed through unchanged, letting callers tell an empty stream from a
	// short one; most callers then clamp a negative result to 0.
	if( ret <= 0 )
	    return ret;
	int retlen = ret;
	while( retlen < length ){
	    ret = in.read(b, start + retlen, length - retlen);
	    if( ret <= 0)
		break;
	    retlen += ret;
	}
	return retlen;
    }

    /**
     * Reader counterpart of read_buf with the same return rules: the total characters read, -1 if
     * the first read hits end of stream, and 0 for a zero length.
     */
    private int read_cbuf(Reader in, char[] cb, int start, int length)
	throws IOException{
    if( length == 0 )
        return 0;
    int ret = in.read(cb, start, length);
    if( ret <= 0 )
        return ret;
    int retlen = ret;
    while( retlen < length ){
	ret = in.read(cb, start + retlen, length - retlen);
	if( ret <= 0)
	    break;
	retlen += ret;
    }
    return retlen;
    }

    /**
     * Decodes the 4-byte big-endian length prefix of a cell; for example, the bytes 00 00 01 02
     * give (1 << 8) | 2 = 258.
     */
    private int getCellLen(byte[] data, int _offset){
	return (data[_offset++] & 0xff) << 24 | (data[_offset++] & 0xff) << 16 | (data[_offset++] & 0xff) << 8 | (data[_offset] & 0xff);
    }

    /**
     * Inverse of getCellLen: writes len high byte first, so 258 becomes 00 00 01 02 at _offset ..
     * _offset + 3.
     */
    private void setCellLen(byte[] data, int _offset, int len){
	data[_offset++] = (byte)(len >>> 24 & 0xff);
	data[_offset++] = (byte)(len >>> 16 & 0xff);
	data[_offset++] = (byte)(len >>> 8 & 0xff);
	data[_offset] = (byte)(len & 0xff);
    }
    
    /**
     * Same big-endian layout as getCellLen. Types 2 to 8 all store a 4-byte int whatever their
     * Java width, which is why the byte and short parsers elsewhere widen into _setInt.
     */
    private int _getInt(byte[] data, int _offset){
	int ret;
	ret = (data[_offset++] & 0xff) << 24 | (data[_offset++] & 0xff) << 16 | (data[_offset++] & 0xff) << 8 | (data[_offset] & 0xff);
	return ret;
    }

    /**
     * Writes val high byte first; for example, -1 becomes FF FF FF FF. Only four bytes are
     * written, so a caller passing a narrowed long keeps only its low 32 bits.
     */
    private void _setInt(byte[] data, int _offset, int val){
	data[_offset++] = (byte)(val >>> 24 & 0xff);
	data[_offset++] = (byte)(val >>> 16 & 0xff);
	data[_offset++] = (byte)(val >>> 8 & 0xff);
	data[_offset] = (byte)(val & 0xff);
    }

    /**
     * Reinterprets the four stored bytes as IEEE-754 bits, so a float written by _setFloat
     * round-trips exactly, NaN bit patterns included.
     */
    private float _getFloat(byte[] data, int _offset){
	return Float.intBitsToFloat(_getInt(data, _offset));
    }

    private void _setFloat(byte[] data, int _offset, float val){
	_setInt(data, _offset, Float.floatToIntBits(val));
    }

    /**
     * Reads 8 bytes big-endian. The (long) cast before each shift is needed because an int shifted
     * by 32 or more wraps the shift distance and would put bytes in the wrong place.
     */
    private long _getLong(byte[] d, int _o){
	long l=(long)(d[_o++]&0xff)<<56|(long)(d[_o++]&0xff)<<48|(long)(d[_o++]&0xff)<<40|(long)(d[_o++]&0xff)<<32|
	(long)(d[_o++]&0xff)<<24|(long)(d[_o++]&0xff)<<16|(long)(d[_o++]&0xff)<<8|(long)(d[_o]&0xff);
	return l;
}

    /**
     * Writes the 64-bit value high byte first, using unsigned shifts so that negative values do
     * not smear sign bits into the lower bytes.
     */
    private void _setLong(byte[] d, int _o, long l){
	d[_o++]=(byte)(l>>>56&0xff);
	d[_o++]=(byte)(l>>>48&0xff);
	d[_o++]=(byte)(l>>>40&0xff);
	d[_o++]=(byte)(l>>>32&0xff);
	d[_o++]=(byte)(l>>>24&0xff);
	d[_o++]=(byte)(l>>>16&0xff);
	d[_o++]=(byte)(l>>>8&0xff);
	d[_o]=(byte)(l&0xff);
}

    /**
     * Doubles use the same 8-byte layout as _getLong, so _setDouble followed by _getDouble returns
     * the identical bit pattern.
     */
    private double _getDouble(byte[] d, int _o){
	return Double.longBitsToDouble(_getLong(d, _o));
    }

    private void _setDouble(byte[] d, int _o, double dd){
	_setLong(d, _o, Double.doubleToLongBits(dd));
    }

    /**
     * A date is stored as three consecutive ints: year, month counted from 1, and day. The month
     * is reduced by one because GregorianCalendar counts months from 0. The calendar uses the
     * default time zone with the time fields at 0, so the result is local midnight.
     */
    private Date _getDate(byte[] data, int _offset){
	java.util.Calendar c;
	int date_y;
	int date_m;
	int date_d;

	date_y = _getInt(data, _offset);
	date_m = _getInt(data, _offset + 4);
	date_d = _getInt(data, _offset + 8);
	c = new java.util.GregorianCalendar(date_y, date_m - 1, date_d);
	return new Date(c.getTime().getTime());
    }

    /**
     * Inverse of _getDate: it reads the fields in the default time zone and adds 1 to the
     * zero-based calendar month. The time of day is not stored, so only 12 bytes are written.
     */
    private void _setDate(byte[] data, int _offset, Date val_date){
	java.util.Calendar c = new GregorianCalendar();

	c.setTime(val_date);
	_setInt(data, _offset, c.get(Calendar.YEAR));
	_setInt(data, _offset + 4, c.get(Calendar.MONTH) + 1);
	_setInt(data, _offset + 8, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Hour, minute and second are set on a calendar that starts at the current moment. The date
     * part and the milliseconds of the returned Time therefore come from when the call runs, not
     * from the buffer.
     */
    private Time _getTime(byte[] data, int _offset){
	int time_h;
	int time_m;
	int time_s;
	java.util.Calendar c;

	time_h = _getInt(data, _offset);
	time_m = _getInt(data, _offset + 4);
	time_s = _getInt(data, _offset + 8);
	c = new GregorianCalendar();
	c.set(Calendar.HOUR_OF_DAY, time_h);
	c.set(Calendar.MINUTE, time_m);
	c.set(Calendar.SECOND, time_s);
	return new Time(c.getTime().getTime());
    }

    /**
     * Stores hour of day (0-23), minute and second as three ints in the default time zone; the
     * date and milliseconds of val_time are dropped.
     */
    private void _setTime(byte[] data, int _offset, Time val_time){
	java.util.Calendar c = new GregorianCalendar();

	c.setTime(val_time);
	_setInt(data, _offset, c.get(Calendar.HOUR_OF_DAY));
	_setInt(data, _offset + 4, c.get(Calendar.MINUTE));
	_setInt(data, _offset + 8, c.get(Calendar.SECOND));
    }

    /**
     * A timestamp is seven ints at offsets 0 to 24: year, month from 1, day, hour, minute, second,
     * then nanoseconds. The calendar's milliseconds are 0, and setNanos replaces the whole
     * fractional second with the stored value.
     */
    private Timestamp _getTimestamp(byte[] data, int _offset){
	int date_y, date_m, date_d, time_h, time_m, time_s, time_f;
	java.util.Calendar c;
	Timestamp ts;

	date_y = _getInt(data, _offset);
	date_m = _getInt(data, _offset + 4);
	date_d = _getInt(data, _offset + 8);
	time_h = _getInt(data, _offset + 12);
	time_m = _getInt(data, _offset + 16);
	time_s = _getInt(data, _offset + 20);
	time_f = _getInt(data, _offset + 24);

	c = new java.util.GregorianCalendar(date_y, date_m - 1, date_d, time_h, time_m, time_s);
	ts = new Timestamp(c.getTime().getTime());
	ts.setNanos(time_f);
	return ts;
    }

    /**
     * Writes 28 bytes mirroring _getTimestamp. The nanoseconds come from getNanos rather than the
     * calendar, so sub-millisecond precision survives the round trip.
     */
    private void _setTimestamp(byte[] data, int _offset, Timestamp val_timestamp){
	java.util.Calendar c = new GregorianCalendar();

	c.setTime(val_timestamp);
	_setInt(data, _offset, c.get(Calendar.YEAR));
	_setInt(data, _offset + 4, c.get(Calendar.MONTH) + 1);
	_setInt(data, _offset + 8, c.get(Calendar.DAY_OF_MONTH));
	_setInt(data, _offset + 12, c.get(Calendar.HOUR_OF_DAY));
	_setInt(data, _offset + 16, c.get(Calendar.MINUTE));
	_setInt(data, _offset + 20, c.get(Calendar.SECOND));
	_setInt(data, _offset + 24, val_timestamp.getNanos());
    }

    /**
     * Returns a new array with the payload in byte form for the current vtype, so callers can
     * modify it without touching ds.data. Types 24, 25, 27 and 26 hold UTF-8 and are converted by
     * Utf8_UBin into an array twice utf8_length long. A long value of any other object kind leaves
     * the result null.
     */
    private byte[] _getBytes(byte[] data, int _offset) throws SQLException{
	byte[] ret = null;
	switch(vtype){
	case 1:
	  {
	    // Type 1 is NUL-padded to xdr_width. The scan stops at the first 0 byte or at the field
	    // end, so a value filling the whole width with no terminator is returned whole.
	    int max = _offset + xdr_width;
	    int end = _offset;
	    while (end < max && data[end] != 0)
	      ++end;
	    ret = new byte[end - _offset];
	    System.arraycopy(data, _offset, ret, 0, ret.length);
	  }
	  break;
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	case 8:
	case 9:
	case 10:
	case 11:
	case 12:
	case 13:
	case 14:
	  // The fixed-width types return all xdr_width bytes as stored, including any zero padding
	  // written by the setters.
	  ret = new byte[xdr_width];
	  System.arraycopy(data, _offset, ret, 0, ret.length);
	  break;
	case 15:
	case 16:
	  {
	    // A null entry in longdata means no value was received for this column, and it is reported
	    // as a deserialization error rather than returned as null.
	    Object oi = ds.longdata[col_offset];
	    if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
	    if (oi instanceof byte[]) {
	      ret = new byte[((byte[]) oi).length];
	      System.arraycopy(((byte[]) oi), 0, ret, 0, ret.length);
	    }
	    else if (oi instanceof OPLInputStreamFactory) {
	      // A stream factory is drained into memory in 1024-byte chunks. The stream is closed only
	      // when the loop ends normally; an IOException skips the close and is rethrown as
	      // SQLException.
	      ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
	      byte[] buffer = new byte[1024];
	      InputStream in = ((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls);
	      int len;
	      try {
	        while((len=in.read(buffer))!=-1) buf.write(buffer, 0, len);
	        in.close();
	      } catch (IOException e) { throw OPLMessage.makeException(e); }
	      ret = buf.toByteArray();
	    }
	  }
	  break;
	case 17:
	case 18:
	case 19:
	case 20:
	case 21:
	case 22:
	case 23:
	  // For these length-prefixed cells the first four bytes hold the payload length, and the copy
	  // starts right after them.
	  ret = new byte[getCellLen(data, _offset)];
	  System.arraycopy(data, _offset + 4, ret, 0, ret.length);
	  break;
	case 24:
	  {
	    // The scan is bounded by the cell length and also stops at an embedded 0 byte. This
	    // excludes the zero padding that the type-24 setters write up to fetchLength.
	    int max = _offset + 4 + getCellLen(data, _offset);
	    int end = _offset + 4;
	    while (end < max && data[end] != 0)
	      ++end;
	    int len = end - _offset - 4;
	    ret = new byte[OPLDataConvert.utf8_length(data, _offset + 4, len) * 2];
	    try {
	      // A -1 result from the converter and an array overflow inside it are both reported as
	      // invalid converter arguments.
	      if (OPLDataConvert.Utf8_UBin(data, _offset + 4, len, ret, 0) == -1)
	        throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	    } catch (ArrayIndexOutOfBoundsException e) {
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	    } catch (DataConvertException e) {
	      throw OPLMessage.makeException(e);
	    }
	  }
	  break;
	case 25:
	case 27:
	  {
	    // Types 25 and 27 use the full cell length with no NUL scan, because their setters store
	    // the exact encoded length.
	    int len = getCellLen(data, _offset);
	    ret = new byte[OPLDataConvert.utf8_length(data, _offset + 4, len) * 2];
	    try {
	      if (OPLDataConvert.Utf8_UBin(data, _offset + 4, len, ret, 0) == -1)
	        throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	    } catch (ArrayIndexOutOfBoundsException e) {
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	    } catch (DataConvertException e) {
	      throw OPLMessage.makeException(e);
	    }
	  }
	  break;
	case 26:
	  {
	    // The byte-array branch converts exactly like the inline UTF-8 cells. The stream-factory
	    // branch below returns the bytes as read, without passing them through Utf8_UBin.
	    Object oi = ds.longdata[col_offset];
	    if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
	    if (oi instanceof byte[]) {
	      byte[] src = (byte[]) oi;
	      ret = new byte[OPLDataConvert.utf8_length(src, 0, src.length) * 2];
	      try {
	        if (OPLDataConvert.Utf8_UBin(src, 0, src.length, ret, 0) == -1)
	          throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	      } catch (ArrayIndexOutOfBoundsException e) {
	        throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
	      } catch (DataConvertException e) {
	        throw OPLMessage.makeException(e);
	      }
	    }
	    else if (oi instanceof OPLInputStreamFactory) {
	      ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
	      byte[] buffer = new byte[1024];
	      InputStream in = ((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls);
	      int len;
	      try {
	        while((len=in.read(buffer))!=-1) buf.write(buffer, 0, len);
	        in.close();
	      } catch (IOException e) { throw OPLMessage.makeException(e); }
	      ret = buf.toByteArray();
	    }
	  }
	  break;
	default:
	  throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
	}
	return ret;
    }

    private void _setBytes(byte[] data, int _offset, byte[] val_bytes) throws SQLException{
	switch(vtype){
	case 1:
	  {
	    // Type 1 stores binary as hex text, two characters per byte, so at most xdr_width / 2
	    // input bytes fit. For example, xdr_width 10 and 8 input bytes keep 5 bytes as 10
	    // characters.
	    int len = val_bytes.length > (xdr_width / 2) ? (xdr_width / 2) : val_bytes.length;
	    if(!OPLDataConvert.Bin2Hex(val_bytes, 0, len, data, _offset))
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
	    // The rest of the field after the hex text is zeroed, so the NUL scan in _getString and
	    // _getBytes ends at the value.
	    for (int i = len * 2; i < xdr_width; i++)
	      data[_offset + i] = 0;
	  }
	  break;
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	case 8:
	case 9:
	case 10:
	case 11:
	case 12:
	case 13:
	case 14:
	  {
	    // Raw copy truncated to xdr_width and zero-padded; for example, xdr_width 4 and 2 input
	    // bytes give the two bytes followed by two zeros.
	    int len = val_bytes.length > (xdr_width)?(xdr_width):val_bytes.length;
	    System.arraycopy(val_bytes, 0, data, _offset, len);
	    for (int i = len; i < xdr_width; i++)
	      data[_offset + i] = 0;
	  }
	  break;
	case 15:
	case 16:
	  // larger values are handed over as a stream instead of being kept inline
	  if (val_bytes.length > 1024)
	    {
	      // A value of exactly 1024 bytes still stays inline. The saver gets a
	      // ByteArrayInputStream over the same array with its exact length, and the same first
	      // argument 2 that setBinaryStream passes.
	      ds.longdata[col_offset] = new OPLStreamSaver(2, new ByteArrayInputStream(val_bytes), val_bytes.length, vtype);
	    }
	  else
	    {
	      byte[] ldd = null;
	      // Type 16 keeps the bytes as they are, while type 15 keeps them as hex text twice as
	      // long; for example, 3 bytes become 6 characters.
	      if (vtype == 16){
		ldd = new byte[val_bytes.length];
		System.arraycopy(val_bytes, 0, ldd, 0, val_bytes.length);
	      }
	      else
		{
		  ldd = new byte[val_bytes.length * 2];
		  if(!OPLDataConvert.Bin2Hex(val_bytes, 0, val_bytes.length, ldd, 0))
		    throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
		}
	      ds.longdata[col_offset]=ldd;
	    }
	  break;
	case 17:
	case 18:
	case 19:
	case 20:
	  {
	    // Hex text behind a length prefix: capacity is (xdr_width - 4) / 2 input bytes, and the
	    // prefix records the hex length. For example, xdr_width 14 allows 5 bytes stored as 10
	    // characters with prefix 10.
	    int len = val_bytes.length > (xdr_width - 4) / 2 ? (xdr_width - 4) / 2 : val_bytes.length;
	    setCellLen(data, _offset, len * 2);
	    if(!OPLDataConvert.Bin2Hex(val_bytes, 0, len, data, _offset + 4))
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
	  }
	  break;
	case 21:
	case 22:
	case 23:
	  {
	    // Raw bytes behind a length prefix, truncated to xdr_width - 4; the prefix holds the byte
	    // count actually copied.
	    int len = val_bytes.length > xdr_width - 4 ? (xdr_width - 4) : val_bytes.length;
	    setCellLen(data, _offset, len);
	    System.arraycopy(val_bytes, 0, data, _offset + 4, len);
	  }
	  break;
	case 24:
	  {
	    // Type 24 cells are sized by fetchLength: the prefix always records fetchLength and the
	    // unused tail is zeroed. For example, fetchLength 8 and 2 bytes give 4 hex characters,
	    // then 4 zeros, with prefix 8.
	    int len = val_bytes.length > fetchLength / 2 ? fetchLength / 2 : val_bytes.length;
	    setCellLen(data, _offset, fetchLength);
	    if(!OPLDataConvert.Bin2Hex(val_bytes, 0, len, data, _offset + 4))
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
	    for (int i = len * 2; i < fetchLength; i++)
	      data[_offset + 4 + i] = 0;
	  }
	  break;
	case 25:
	case 27:
	  {
	    // Types 25 and 27 record the exact hex length in the prefix and write no padding, which is
	    // why their readers need no NUL scan.
	    int len = val_bytes.length > fetchLength / 2 ? fetchLength / 2 : val_bytes.length;
	    setCellLen(data, _offset, len * 2);
	    if(!OPLDataConvert.Bin2Hex(val_bytes, 0, len, data, _offset + 4))
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
	  }
	  break;
	case 26:
	  {
	    // The whole value is hex-encoded into longdata with no size cap, so the stored array is
	    // twice the input length.
	    byte[] ldd = new byte[val_bytes.length * 2];
	    if(!OPLDataConvert.Bin2Hex(val_bytes, 0, val_bytes.length, ldd, 0))
	      throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
	    ds.longdata[col_offset]=ldd;
	  }
	  break;
	default:
	  throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
	}
    }

    /**
     * Decodes the payload to text. Character types use charSet, the UTF-8 cell types always use
     * UTF-8, and numbers and dates use their Java toString forms. Binary types come back as hex
     * from Bin2HexArr. Most getters for text, numbers, dates and readers are built on this method.
     */
    private String _getString(byte[] data, int _offset) throws SQLException{
      switch(vtype)
	{
	case 1:
	  {
	    // len ends at the first 0 byte or at _offset + xdr_width, so the decoded length is len -
	    // _offset.
	    int len = _offset;
	    while (len < _offset + xdr_width && data[len] != 0)
	      ++len;
	    try {
	      return charSet != null ? new String(data, _offset , len - _offset, charSet) : new String(data, _offset , len - _offset);
	    } catch(UnsupportedEncodingException e) {
	      throw OPLMessage.makeException(e);
	    }
	  }
	case 2:
	  // Any nonzero stored int is rendered as "1", and only 0 as "0".
	  return new String((_getInt(data, _offset) != 0) ? "1" : "0");
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	  return Integer.toString(_getInt(data, _offset));
	case 8:
	  // Type 8 is read as unsigned 32-bit: stored FF FF FF FF prints as 4294967295 rather than -1.
	  return Long.toString((long)_getInt(data, _offset) & 0xffffffffL);
	case 9:
	  return Float.toString(_getFloat(data, _offset));
	case 10:
	  return Double.toString(_getDouble(data, _offset));
	case 11:
	  return _getDate(data, _offset).toString();
	case 12:
	  return _getTime(data, _offset).toString();
	case 13:
	  return _getTimestamp(data, _offset).toString();
	case 14:
	  // The whole fixed field is rendered as hex, including trailing zero padding, so 4 bytes
	  // always give 8 characters.
	  return new String(OPLDataConvert.Bin2HexArr(data, _offset, xdr_width));
	case 15:
	case 16:
	  {
            // For a byte array, type 16 is shown as hex and type 15 as text in charSet. For a
            // stream factory, both types read through createASCIIStream with charSet and are read
            // fully. Any other object yields null.
            Object data1 = ds.longdata[col_offset];
            if (data1 == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
            if (data1 instanceof byte[]) {
               if (vtype == 16)
                return new String(OPLDataConvert.Bin2HexArr(((byte[]) data1), 0, ((byte[]) data1).length));
               try {
                   return charSet != null ? new String(((byte[]) data1), charSet) : new String(((byte[]) data1));
               } catch (UnsupportedEncodingException e) {
                   throw OPLMessage.makeException(e);
               }
            }
            if (data1 instanceof OPLInputStreamFactory) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                InputStream in = ((OPLInputStreamFactory) data1).createASCIIStream(server, hStmt, cn_hasJCalls,charSet);
                int len;
                try {
                    while((len=in.read(buffer))!=-1) buf.write(buffer, 0, len);
                    in.close();
                    return charSet != null ? buf.toString(charSet) : buf.toString();
                } catch (IOException e) {throw OPLMessage.makeException(e); }
            }
            return null;
	  }
	case 17:
	case 18:
	case 19:
	case 20:
	  try {
	    // Text cells decode exactly the prefix length, so bytes past it are ignored even if
	    // nonzero.
	    return charSet != null ? new String(data, _offset + 4, getCellLen(data, _offset), charSet) : new String(data, _offset + 4, getCellLen(data, _offset));
	  } catch(UnsupportedEncodingException e) {
	    throw OPLMessage.makeException(e);
	  }
	case 21:
	case 22:
	case 23:
	  // These cells hold raw bytes and are returned as hex, two characters per stored byte.
	  return new String(OPLDataConvert.Bin2HexArr(data, _offset + 4, getCellLen(data, _offset)));
	case 24:
	  {
	    // Type 24 stops at the first 0 byte inside the prefix length, dropping the padding its
	    // setters write.
	    int max = _offset + 4 + getCellLen(data, _offset);
	    int end = _offset + 4;
	    while (end < max && data[end] != 0)
	      ++end;
	    try {
	      return new String(data, _offset + 4, end - _offset - 4, "UTF8");
	    } catch(UnsupportedEncodingException e) {
	      throw OPLMessage.makeException(e);
	    }
	  }
	case 25:
	case 27:
	  try {
	    // Types 25 and 27 decode exactly the prefix length as UTF-8.
	    return new String(data, _offset + 4, getCellLen(data, _offset), "UTF8");
	  } catch(UnsupportedEncodingException e) {
	    throw OPLMessage.makeException(e);
	  }
	case 26:
	  {
            // Type 26 long data is UTF-8 both when held as an array and when streamed through
            // createUTF8Stream; any other object yields null.
            Object data1 = ds.longdata[col_offset];
            if (data1 == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
	    if (data1 instanceof byte[]) {
              try{
                return new String(((byte[]) data1), "UTF8");
              } catch (UnsupportedEncodingException e) {
    	          throw OPLMessage.makeException(e);
              }
            }
	    if (data1 instanceof OPLInputStreamFactory) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                InputStream in = ((OPLInputStreamFactory) data1).createUTF8Stream(server, hStmt, cn_hasJCalls);
                int len;
                try {
                    while((len=in.read(buffer))!=-1) buf.write(buffer, 0, len);
                    in.close();
                    return buf.toString("UTF8");
                } catch (IOException e) {
                    throw OPLMessage.makeException(e);
                }
            }
            return null;
	  }
	default:
	  throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
	}
    }

    /**
     * Parses or encodes the string into the field. Numeric types trim the string and parse with
     * the Java type's range checks, so "300" for type 3 fails in Byte.parseByte; that
     * NumberFormatException is rethrown as SQLException. Text and binary types truncate to their
     * capacity.
     */
    private void _setString(byte[] data, int _offset, String val_string) throws SQLException{
	try
	  {
	    switch(vtype)
	      {
	      case 1:
		{
		  // The encoded bytes are truncated to xdr_width bytes and the rest of the field is
		  // zeroed, keeping the NUL-scan invariant for readers.
		  byte[] b = this.charSet != null ? val_string.getBytes(charSet) : val_string.getBytes() ;
		  int len = b.length > (xdr_width)?(xdr_width):b.length;
		  System.arraycopy(b, 0, data, _offset, len);
		  for (int i = len; i < xdr_width; i++)
		    data[_offset + i] = 0;
		}
		break;
	      case 2:
		{
		  // Only the first character decides: t, T or 1 store 1, anything else stores 0. An empty
		  // string throws StringIndexOutOfBoundsException from charAt, which neither catch clause
		  // below handles.
		  char ch = val_string.charAt(0);
		  if (ch == 't' || ch == 'T' || ch == '1')
		    _setInt(data, _offset, 1);
		  else
		    _setInt(data, _offset, 0);
		}
		break;
	      case 3:
		// Byte and short values are range-checked by the parse and then widened to the common
		// 4-byte int form.
		_setInt(data, _offset, Byte.parseByte(val_string.trim()));
		break;
	      case 4:
	      case 6:
		_setInt(data, _offset, Short.parseShort(val_string.trim()));
		break;
	      case 5:
	      case 7:
		_setInt(data, _offset, Integer.parseInt(val_string.trim()));
		break;
	      case 8:
		// Type 8 parses a full long and keeps its low 32 bits; for example, "4294967297" stores 1.
		_setInt(data, _offset, (int)Long.parseLong(val_string.trim()));
		break;
	      case 9:
		_setFloat(data, _offset, Float.parseFloat(val_string.trim()));
		break;
	      case 10:
		_setDouble(data, _offset, Double.parseDouble(val_string.trim()));
		break;
	      case 11:
		{
		  // OPLUtility returns null for text it cannot parse, and that becomes a String-to-Date
		  // conversion error instead of writing a partial value.
		  Date val_date = OPLUtility.getDate(val_string.trim());
		  if(val_date == null)
		    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Date'");
		  _setDate(data, _offset, val_date);
		}
		break;
	      case 12:
		{
		  Time val_time = OPLUtility.getTime(val_string.trim());
		  if(val_time == null)
		    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Time'");
		  _setTime(data, _offset, val_time);
		}
		break;
	      case 13:
		{
		  Timestamp val_timestamp = OPLUtility.getTimestamp(val_string.trim());
		  if(val_timestamp == null)
		    throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Timestamp'");
		  _setTimestamp(data, _offset, val_timestamp);
		}
		break;
	      case 14:
		{
		  // At most 2 * xdr_width hex digits are used, and bytes from len / 2 onward are zeroed.
		  // For example, xdr_width 4 and "0A0B" fill 2 bytes and zero the last 2.
		  int tlen = val_string.length();
		  int len = tlen > (xdr_width) * 2 ? (xdr_width) * 2 : tlen;
		  try {
		    OPLDataConvert.HexString2Bin(val_string, len, data, _offset);
		  } catch ( DataConvertException e) {
		    throw OPLMessage.makeException(e);
		  }
		  for (int i = len / 2; i < xdr_width; i++)
		    data[_offset + i] = 0;
		}
		break;
	      case 15:
                // Type 15 stores the encoded bytes in longdata with no size cap, replacing
                // whatever object was there.
                ds.longdata[col_offset] = this.charSet != null ? val_string.getBytes(charSet) : val_string.getBytes();
		break;
	      case 16:
		{
		  // The hex text is decoded into an array of tlen / 2 bytes; for example, 6 hex digits
		  // give 3 bytes.
		  int tlen = val_string.length();
		  byte[] nb = new byte[tlen / 2];
		  try {
		    OPLDataConvert.HexString2Bin(val_string, tlen, nb, 0);
		  } catch ( DataConvertException e) {
		    throw OPLMessage.makeException(e);
		  }
		  ds.longdata[col_offset] = nb;
		}
		break;
	      case 17:
	      case 18:
	      case 19:
	      case 20:
		{
		  // Encoded bytes are truncated to the cell capacity xdr_width - 4, and the prefix is the
		  // byte count, not the character count.
		  byte[] c = this.charSet != null ? val_string.getBytes(charSet) : val_string.getBytes() ;
		  int len1 = c.length > (xdr_width - 4)?(xdr_width - 4):c.length;
		  setCellLen(data, _offset, len1);
		  System.arraycopy(c, 0, data, _offset + 4, len1);
		}
		break;
	      case 21:
	      case 22:
	      case 23:
		{
		  // Up to (xdr_width - 4) * 2 hex digits are decoded, and the prefix is half the digit
		  // count. For example, xdr_width 8 takes 8 digits and stores 4 bytes with prefix 4.
		  int tlen = val_string.length();
		  int len = tlen > (xdr_width - 4) * 2 ? (xdr_width - 4) * 2 : tlen;
		  setCellLen(data, _offset, len / 2);
		  try {
		    OPLDataConvert.HexString2Bin(val_string, len, data, _offset + 4);
		  } catch ( DataConvertException e) {
		    throw OPLMessage.makeException(e);
		  }
		}
		break;
	      case 24:
		{
		  // Truncation is by characters, while the copy uses the encoded byte count and the prefix
		  // always holds fetchLength. fetchLength - tlen zero bytes follow the text; for example,
		  // fetchLength 8 and "abc" give 3 bytes then 5 zeros.
		  int tlen = val_string.length();
		  byte[] e = tlen > fetchLength ? val_string.substring(0, fetchLength).getBytes("UTF8") : val_string.getBytes("UTF8");
		  setCellLen(data, _offset, fetchLength);
		  System.arraycopy(e, 0, data, _offset + 4, e.length);
		  int pad = tlen > fetchLength ? 0 : fetchLength - tlen;
		  int start = _offset + 4 + e.length;
		  for (int i = 0; i < pad; i++)
		    data[start + i] = 0;
		}
		break;
	      case 25:
	      case 27:
		{
		  // Truncation is by characters, but the prefix records the UTF-8 byte count; for example,
		  // one two-byte character counts once against fetchLength and gives prefix 2.
		  byte[] e = val_string.length() > fetchLength ? val_string.substring(0, fetchLength).getBytes("UTF8") : val_string.getBytes("UTF8");
		  setCellLen(data, _offset, e.length);
		  System.arraycopy(e, 0, data, _offset + 4, e.length);
		}
		break;
	      case 26:
		// Type 26 stores the whole string as UTF-8 in longdata, with no cap from fetchLength.
		ds.longdata[col_offset] = val_string.getBytes("UTF8");
		break;
	      default:
		throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
	      }
	  }
	catch(UnsupportedEncodingException e)
	  {
	    // An unknown charSet name ends up here and is rethrown as SQLException; "UTF8" is a
	    // standard charset alias, so those branches do not reach this catch.
	    throw OPLMessage.makeException(e);
	  }
    catch( NumberFormatException xe)
    {
        // Range and format failures from the numeric parsers are converted to SQLException here.
        throw OPLMessage.makeException( xe );
    }
    }

    /**
     * Status values -4, -1, 1 and 2 count as null. 0 means data; any other value is reported as
     * not null, yet every getter still throws for it, because they require exactly 0.
     */
    protected boolean isNull(){
      switch (ds.data[voffset]){
      case -4:
      case -1:
      case 1:
      case 2:
        return true;
      }
      return false;
    }

    protected void setNull(){
      // -1 is also what every object setter writes for a null argument, so isNull reports true
      // afterwards.
      ds.data[voffset]= -1;
    }

    /**
     * Returns the payload only for types with byte or text payloads; numeric and date types are
     * refused rather than converted.
     */
    protected byte[] getBytes() throws SQLException{
      // Every getter requires a status byte of exactly 0, so a null field throws here instead of
      // returning null; isNull must be checked first when null is possible.
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;

      switch(vtype)
      {
        case 1:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
          return _getBytes(data,co);
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
          throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'byte[]'");
        default:
          throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
    }

    /**
     * A null array stores null. Otherwise the status byte becomes 0 before the payload is written,
     * so if _setBytes then throws, the field is left marked as holding data with whatever bytes
     * were already written.
     */
    protected void setBytes(byte[] b) throws SQLException{
	  if( b==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      // Clearing the status byte here, before the type check, means a refused type still turns a
      // null field into a data field.
      ds.data[voffset]=0;
      switch(vtype)
		{
          case 1:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
            _setBytes(data, co, b);
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
            throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'byte[]'");
          default:
            throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
    }

    /**
     * Every type is delegated to _getString, including numbers and dates, which come back in their
     * Java toString forms.
     */
    protected String getString() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      return _getString(data,co);
    }

    /**
     * The status byte is set to 0 before parsing, so a parse failure in _setString leaves the
     * field marked as data with the old payload.
     */
    protected void setString(String s) throws SQLException{
	  if( s==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      _setString (data,co,s);
    }

    /**
     * Text types are trimmed and parsed; integer types pass through a double, which is exact for
     * every 32-bit value. Float and double use BigDecimal(double), so 0.1F yields its full binary
     * expansion rather than 0.1.
     */
    protected BigDecimal getBigDecimal() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      BigDecimal bigDecimal = null;
      try{
        switch(vtype)
          {
          case 1:
          case 15:
          case 17:
          case 18:
          case 19:
          case 20:
          case 24:
          case 25:
          case 26:
          case 27:
            bigDecimal = new BigDecimal(_getString(data,co).trim());
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
    	    // Type 2 joins the integers here, so it returns the stored int itself, not only 0 or
    	    // 1.
    	    bigDecimal = new BigDecimal((double)_getInt(data,co));
            break;
          case 8:
            bigDecimal = new BigDecimal((double)(_getInt(data,co)&0xffffffffL));
            break;
          case 9:
            // The float is widened to double before conversion, so the BigDecimal shows the
            // float's exact binary value.
            bigDecimal = new BigDecimal(_getFloat(data,co));
            break;
          case 10:
            bigDecimal = new BigDecimal(_getDouble(data,co));
            break;
          case 11:
          case 12:
          case 13:
          case 14:
          case 16:
          case 21:
          case 22:
          case 23:
            throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'BigDecimal'");
          default:
            throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
          }
      } catch( IllegalArgumentException xe ) {
        // NumberFormatException is a subclass of IllegalArgumentException, so malformed text from
        // the string branch is caught here together with infinite or NaN values.
        throw OPLMessage.makeException( xe );
      }
      return bigDecimal;
    }

    /**
     * Integer types keep intValue, which drops the fraction and keeps only the low 32 bits; for
     * example, 2.9 stores 2. Text types store toString, which may use exponent form such as 1E+3.
     */
    protected void setBigDecimal(BigDecimal b) throws SQLException{
	  if( b==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
          {
          case 1:
          case 15:
          case 17:
          case 18:
          case 19:
          case 20:
          case 24:
          case 25:
          case 26:
          case 27:
            // The text goes through _setString, so any number it cannot parse for the text type
            // and any truncation rule apply as for a plain string.
            _setString (data,co,b.toString());
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
            // Type 2 gets the raw intValue too, so any nonzero number reads back as true.
            _setInt(data,co,b.intValue());
            break;
          case 9:
            _setFloat(data,co,b.floatValue());
            break;
          case 10:
    	    _setDouble(data,co,b.doubleValue());
            break;
          case 11:
          case 12:
          case 13:
          case 14:
          case 16:
          case 21:
          case 22:
          case 23:
            throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'BigDecimal'");
          default:
            throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
          }
    }

    /**
     * Character types look only at their first payload byte, with t, T or 1 meaning true, and
     * binary types test whether their first byte is nonzero. Date types always give false.
     */
    protected boolean getBoolean() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      byte[] data = ds.data;
      int co = voffset + 1;
      byte b;
      switch(vtype){
      case 1:
        // An empty type-1 value has a 0 as its first byte and therefore reads as false.
        b = data[co];
        return b == 't' || b == 'T' || b == '1';
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        return _getInt(data, co) != 0;
      case 9:
        return _getFloat(data, co) != 0.0F;
      case 10:
        return _getDouble(data, co) != 0.0;
      case 11:
      case 12:
      case 13:
        return false;
      case 14:
        // Only the first of the xdr_width bytes is tested.
        return data[co] != 0;
      case 15:
      case 26:
        // The whole long value is copied through _getBytes just to inspect index 0, so an empty
        // value throws ArrayIndexOutOfBoundsException. For type 26 this is the first byte of the
        // converted form, not of the stored UTF-8.
        b = _getBytes(data, co)[0];
        return b == 't' || b == 'T' || b == '1';
      case 16:
        return _getBytes(data, co)[0] != 0;
      case 17:
      case 18:
      case 19:
      case 20:
      case 24:
      case 25:
      case 27:
        // The 4-byte length prefix is skipped and the first payload byte is tested whatever the
        // recorded length is.
        b = data[co + 4];
        return b == 't' || b == 'T' || b == '1';
      case 21:
      case 22:
      case 23:
        return data[co + 4] != 0;
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
      }
    }

    /**
     * There is no null case because the argument is primitive. Text types store "1" or "0",
     * numeric types store 1 or 0, and date types are refused.
     */
    protected void setBoolean(boolean b) throws SQLException{
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co,(!b)?"0":"1");
		  break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
			  _setInt(data,co,(!b)?0:1);
		  break;
	      case 9:
			  _setFloat(data,co,(!b)?0:1);
		  break;
	      case 10:
			  _setDouble(data,co,(!b)?0:1);
		  break;
	      case 11:
	      case 12:
	      case 13:
		  throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'boolean'");
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
		  // Binary types get a single raw byte 1 or 0 through _setBytes, which applies each type's
		  // own padding or length prefix.
		  byte [] abyte = new byte[1];
		  abyte[0]=(byte)((b)?1:0);
		  _setBytes(data,co, abyte);
		  break;
		  default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text is parsed via BigDecimal, so "12.7" and "1e3" are accepted and become 12 and 1000
     * through intValue. Float and double are truncated toward zero by Java's saturating casts, and
     * NaN gives 0.
     */
    protected int getInt() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 24:
      case 25:
      case 26:
      case 27:
            try{
                // intValue keeps only the low 32 bits, so text beyond int range wraps instead of
                // failing.
                return new BigDecimal(_getString(data,co).trim()).intValue();
    	    }catch(NumberFormatException xe){
                throw OPLMessage.makeException(xe);
            }
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
          return _getInt(data, co);
      case 8:
          // The unsigned widening is undone by the cast, so the result has the same bits as
          // _getInt; for example, stored FF FF FF FF returns -1.
          return (int)(_getInt(data, co)&0xffffffffL);
      case 9:
          // (int) on a float saturates, so 1e20 gives Integer.MAX_VALUE rather than wrapping.
          return (int)_getFloat(data, co);
      case 10:
          return (int)_getDouble(data, co);
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 21:
      case 22:
      case 23:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'int'");
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
    }

    /**
     * All integer types share the 4-byte int form, so the value is written without a range check.
     * For example, 300 is stored for type 3, even though _setString would reject "300".
     */
    protected void setInt(int i) throws SQLException{
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, Integer.toString(i));
		break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
			  _setInt(data,co,i);
		  break;
	      case 9:
			  _setFloat(data,co,i);
		  break;
	      case 10:
			  _setDouble(data,co,i);
		  break;
	      case 11:
	      case 12:
	      case 13:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'int'");
		  default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text goes through BigDecimal.longValue, and types 2 to 7 are sign-extended.
     */
    protected long getLong() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 24:
      case 25:
      case 26:
      case 27:
            try{
                return new BigDecimal(_getString(data,co).trim()).longValue();
    	    }catch(NumberFormatException xe){
                 throw OPLMessage.makeException(xe);
            }
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
          return _getInt(data, co);
      case 8:
          // Type 8 is unsigned here, so stored -1 returns 4294967295.
          return ((long)_getInt(data, co))&0xffffffffL;
      case 9:
          return (long)_getFloat(data, co);
      case 10:
          return (long)_getDouble(data, co);
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 21:
      case 22:
      case 23:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'long'");
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
    }

    /**
     * Integer types keep only the low 32 bits, so 4294967297 stores 1; type 9 rounds to float
     * precision.
     */
    protected void setLong(long i) throws SQLException{
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, Long.toString(i));
		break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
			  // The narrowing cast drops the high 32 bits.
			  _setInt(data,co,(int)i);
		  break;
              case 9:
              _setFloat(data,co,(float)i);
              break;
              case 10:
              _setDouble(data,co,i);
              break;
	      case 11:
	      case 12:
	      case 13:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'long'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text is parsed with Float.parseFloat after trimming, so values such as "NaN" and "1e3" are
     * accepted.
     */
    protected float getFloat() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 24:
      case 25:
      case 26:
      case 27:
              try{
                return Float.parseFloat(_getString(data, co).trim());
          }catch(NumberFormatException xe){
               throw OPLMessage.makeException(xe);
            }
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
          return _getInt(data, co);
      case 8:
          // The unsigned value is widened to float, which rounds above 2^24; for example, 16777217
          // reads back as 16777216.0.
          return _getInt(data, co)&0xffffffffL;
      case 9:
          return _getFloat(data, co);
      case 10:
          return (float)_getDouble(data, co);
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 21:
      case 22:
      case 23:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'floatl'");
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
    }

    /**
     * Text types store Float.toString; integer types truncate toward zero with Java's saturating
     * cast; type 10 widens without loss.
     */
    protected void setFloat(float f) throws SQLException{
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, Float.toString(f));
            break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
	          // For example, 2.9F stores 2 and -2.9F stores -2.
	          _setInt(data,co,(int)f);
            break;
	      case 9:
			  _setFloat(data,co,f);
		  break;
	      case 10:
			  _setDouble(data,co,f);
		  break;
	      case 11:
	      case 12:
	      case 13:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'float'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }

    }

    /**
     * Same dispatch as getFloat, with double precision; the unsigned type-8 value always fits
     * exactly in a double.
     */
    protected double getDouble() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      byte[] data = ds.data;
      int co = voffset + 1;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              try{
                return Double.parseDouble(_getString (data,co).trim());
              } catch(NumberFormatException xe){
                throw OPLMessage.makeException(xe);
              }
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
			  return _getInt(data,co);
	      case 8:
			  return _getInt(data,co)&0xffffffffL;
	      case 9:
			  return _getFloat(data,co);
	      case 10:
			  return _getDouble(data,co);
	      case 11:
	      case 12:
	      case 13:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'double'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Integer types truncate through a saturating cast, and type 9 rounds to float precision.
     */
    protected void setDouble(double d) throws SQLException{
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, Double.toString(d));
		break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
            _setInt(data, co, (int)d);
          break;
	      case 9:
			  _setFloat(data,co,(float)d);
		  break;
	      case 10:
			  _setDouble(data,co,d);
          break;
	      case 11:
	      case 12:
	      case 13:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
            throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'double'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text types are parsed by OPLUtility.getDate without trimming, unlike _setString. Type 11 is
     * decoded directly, and type 13 is reduced to its day. Time and numeric types are refused.
     */
    protected java.sql.Date getDate() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      Date date=null;
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype)
      {
        case 1:
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
        case 24:
        case 25:
        case 26:
        case 27:
              // _getString is called untrimmed here, so surrounding blanks reach
              // OPLUtility.getDate as they are.
              date = OPLUtility.getDate(_getString (data,co));
              if(date==null)
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Date'");
        break;
        case 11:
          date= _getDate(data, co);
        break;
        case 13:
             Timestamp ts=_getTimestamp(data,co);
             java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
             cal.setTime(ts);
             // Rebuilding the calendar from year, month and day alone leaves the time fields at 0,
             // so the Date is local midnight of the timestamp's day.
             cal = new GregorianCalendar(cal.get(java.util.Calendar.YEAR),
           cal.get(java.util.Calendar.MONTH),
           cal.get(java.util.Calendar.DATE));
             date = new java.sql.Date(cal.getTime().getTime());
        break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 14:
        case 16:
        case 21:
        case 22:
        case 23:
          throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Date'");
      default:
            throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
      return date;
    }

    /**
     * Text types store Date.toString; type 11 stores year, month and day; type 13 stores a full
     * timestamp built from the date's millisecond value.
     */
    protected void setDate(java.sql.Date b) throws SQLException{
	  if( b==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, b.toString());
		break;
	      case 11:
			  _setDate(data,co,b);
		  break;
	      case 13:
			  // The timestamp carries whatever time of day the Date's millisecond value holds; its
			  // nanoseconds come from that value's millisecond part.
			  _setTimestamp(data,co,new Timestamp(b.getTime()));
		  break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
	      case 9:
	      case 10:
	      case 12:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Date'");
          default:
              throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text types use OPLUtility.getTime, type 12 is decoded directly, and type 13 keeps only hour,
     * minute and second.
     */
    protected Time getTime() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      Time time=null;
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype)
      {
        case 1:
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
        case 24:
        case 25:
        case 26:
        case 27:
              time = OPLUtility.getTime(_getString (data,co));
              if(time==null)
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Time'");
        break;
        case 12:
             time= _getTime(data, co);
        break;
        case 13:
             java.sql.Timestamp ts = _getTimestamp(data,co);
             java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
             cal.setTime(ts);
             // cal1 starts at the current moment, so the result's date and milliseconds come from
             // when the call runs, as in _getTime.
             java.util.GregorianCalendar cal1 = new java.util.GregorianCalendar();
             cal1.set(java.util.Calendar.HOUR_OF_DAY, cal.get(java.util.Calendar.HOUR_OF_DAY));
             cal1.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE));
             cal1.set(java.util.Calendar.SECOND, cal.get(java.util.Calendar.SECOND));
        time = new java.sql.Time(cal1.getTime().getTime());
        break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 14:
        case 16:
        case 21:
        case 22:
        case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Time'");
          default:
                throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
      return time;
    }

    /**
     * Type 13 stores the Time's whole millisecond value as a timestamp, including the date part it
     * carries.
     */
    protected void setTime(java.sql.Time b) throws SQLException{
	  if( b==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, b.toString());
		break;
	      case 12:
			  _setTime(data,co,b);
		  break;
	      case 13:
			  _setTimestamp(data,co,new Timestamp(b.getTime()));
		  break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
	      case 9:
	      case 10:
	      case 11:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Time'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Text types use OPLUtility.getTimestamp and type 13 is decoded directly. Types 12 and 11 are
     * widened: the type-12 date comes from the current day through _getTime, and the type-11 time
     * is midnight.
     */
    protected Timestamp getTimestamp() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      Timestamp timestamp=null;
      int co = voffset + 1;
      byte[] data = ds.data;

      switch(vtype)
      {
        case 1:
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
        case 24:
        case 25:
        case 26:
        case 27:
              timestamp = OPLUtility.getTimestamp(_getString (data,co));
              if(timestamp==null)
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Timestamp'");
              break;
        case 13:
                  timestamp=_getTimestamp(data,co);
            break;
        case 12:
            // The timestamp gets the date part of the moment this call runs, taken from _getTime's
            // calendar.
            timestamp=new Timestamp(_getTime(data, co).getTime());
            break;
        case 11:
            timestamp=new Timestamp(_getDate(data, co).getTime());
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 14:
        case 16:
        case 21:
        case 22:
        case 23:
            throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Timestamp'");
        default:
              throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
      }
      return timestamp;
    }

    /**
     * Types 11 and 12 store only the date part or only the time part of the timestamp, dropping
     * the rest and the nanoseconds.
     */
    protected void setTimestamp(Timestamp b) throws SQLException{
	  if( b==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      ds.data[voffset]=0;
      switch(vtype)
		{
	      case 1:
	      case 15:
	      case 17:
	      case 18:
	      case 19:
	      case 20:
	      case 24:
	      case 25:
	      case 26:
	      case 27:
              _setString (data,co, b.toString());
		break;
	      case 13:
			  _setTimestamp(data,co,b);
		  break;
	      case 11:
			  // The Date wrapper keeps the full millisecond value, but _setDate writes only year,
			  // month and day.
			  _setDate(data,co,new Date(b.getTime()));
		  break;
	      case 12:
			  _setTime(data,co,new Time(b.getTime()));
		  break;
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
	      case 9:
	      case 10:
	      case 14:
	      case 16:
	      case 21:
	      case 22:
	      case 23:
              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Timestamp'");
	      default:
			  throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
	      }
    }

    /**
     * Inline types become an in-memory stream over _getString encoded by String.getBytes() with
     * the platform default charset, not charSet. Binary inline types appear as hex text.
     */
    protected InputStream getAsciiStream() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 17:
      case 18:
      case 19:
      case 20:
        // Numbers and dates appear as their toString text, so type 10 holding 1.5 gives the bytes
        // of "1.5".
        return new ByteArrayInputStream(_getString (data,co).getBytes());
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        return new ByteArrayInputStream(_getString (data,co).getBytes());
      case 14:
        return new ByteArrayInputStream(OPLDataConvert.Bin2HexArr(data, co, xdr_width));
      case 15:
      case 16:
        {
            Object oi = ds.longdata[col_offset];
            if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
            if (oi instanceof byte[]) {
                switch (vtype) {
                   case 15:
                       // With charSet set, type 15 bytes are decoded with charSet and re-encoded
                       // in the platform default charset. Without it, the stored bytes are
                       // streamed unchanged.
                       if(charSet != null) {
                           try {
                               return new ByteArrayInputStream(new String(((byte[]) oi), charSet).getBytes());
                           } catch(UnsupportedEncodingException e) {
                               throw OPLMessage.makeException(e);
                           }
                       }
                       return new ByteArrayInputStream(((byte [])oi));
                   case 16:
                       return new ByteArrayInputStream(OPLDataConvert.Bin2HexArr((byte[]) oi, 0, ((byte[]) oi).length));
                   default:
                       return null;
                }
            }
            // The factory stream is returned as is for the caller to read and close.
            if (oi instanceof OPLInputStreamFactory)
              return ((OPLInputStreamFactory)oi).createASCIIStream(server,hStmt, cn_hasJCalls, charSet);
            return null;
        }
      case 21:
      case 22:
      case 23:
        return new ByteArrayInputStream(OPLDataConvert.Bin2HexArr(data, co + 4, getCellLen(data, co)));
      case 24:
      case 25:
      case 27:
        return new ByteArrayInputStream(_getString (data,co).getBytes());
      case 26:
        {
            Object oi = ds.longdata[col_offset];
            if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
            if (oi instanceof byte[]) {
                try {
                    return new ByteArrayInputStream(new String(((byte[]) oi), "UTF8").getBytes());
                } catch (UnsupportedEncodingException e) {
                    throw OPLMessage.makeException(e);
                }
            }
            // Type 26 passes null as the charset to the factory.
            if (oi instanceof OPLInputStreamFactory)
              return ((OPLInputStreamFactory)oi).createASCIIStream(server,hStmt, cn_hasJCalls, null);
            return null;
        }
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
      }
    }

    /**
     * Reads at most what fits from ip and stores it in the field's form. Types 15 and 16 keep ip
     * itself; only the character-cell branches close it, since closing the InputStreamReader also
     * closes ip.
     */
    protected void setAsciiStream(InputStream ip, int length) throws SQLException{
	  if( ip==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      data[voffset]=0;

      try
          {
            switch(vtype)
              {
              case 1:
                {
                  // Raw bytes are copied straight into the field up to xdr_width. A negative
                  // result from an empty stream becomes 0, so the whole field is zeroed.
                  int len = read_buf(ip, data, co, length > xdr_width ? xdr_width : length);
                  for (int j = len < 0 ? 0 : len; j < xdr_width; j++)
                    data[co + j] = 0;
                }
                break;
              case 2:
                {
                  // Only the first byte is read; -1 from an empty stream stores 0.
                  int c = ip.read();
                  if (c == 't' || c == 'T' || c == '1')
                    _setInt(data, co, 1);
                  else
                    _setInt(data, co, 0);
                }
                break;
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
                {
                  // Numeric and date text is read into at most 64 bytes and decoded with the
                  // platform default charset. An empty stream (len -1) leaves the payload
                  // untouched although the status byte is already 0. A parse failure propagates as
                  // NumberFormatException, which the catch clauses below do not wrap.
                  byte[] iarr = new byte[length < 64 ? length : 64];
                  int len = read_buf(ip, iarr, 0, iarr.length);
                  if( len != -1 )
                    {
                      // Trimming lets padded input such as " 42 " parse.
                      String ibs = new String(iarr, 0, len).trim();
                      switch(vtype)
                        {
                        case 3:
                          _setInt(data, co, Byte.parseByte(ibs));
                          break;
                        case 4:
                        case 6:
                          _setInt(data, co, Short.parseShort(ibs));
                          break;
                        case 5:
                        case 7:
                          _setInt(data, co, Integer.parseInt(ibs));
                          break;
                        case 8:
                          _setInt(data, co, (int)Long.parseLong(ibs));
                          break;
                        case 9:
                          _setFloat(data, co, Float.parseFloat(ibs));
                          break;
                        case 10:
                          _setDouble(data, co, Double.parseDouble(ibs));
                          break;
                        case 11:
                          {
                            Date val_date = OPLUtility.getDate(ibs);
                            if(val_date == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Date'");
                            _setDate(data, co, val_date);
                          }
                          break;
                        case 12:
                          {
                            Time val_time = OPLUtility.getTime(ibs);
                            if(val_time == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Time'");
                            _setTime(data, co, val_time);
                          }
                          break;
                        case 13:
                          {
                            Timestamp val_timestamp = OPLUtility.getTimestamp(ibs);
                            if(val_timestamp == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Timestamp'");
                            _setTimestamp(data, co, val_timestamp);
                          }
                          break;
                        default:
                          break;
                        }
                    }
                }
                break;
              case 14:
                {
                  // The input is hex text of up to 2 * xdr_width bytes; Hex2Bin fills len / 2
                  // bytes and the rest of the field is zeroed.
                  int max = length > xdr_width * 2 ? xdr_width * 2 : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  OPLDataConvert.Hex2Bin(iarr, len, data, co);
                  for (int j = len / 2; j < xdr_width; j++)
                    data[co + j] = 0;
                }
                break;
              case 15:
              case 16:
                // ip is handed to the saver with length and mode 1, without being read or closed
                // in this method.
                ds.longdata[col_offset] = new OPLStreamSaver(1, ip, length, vtype);
                break;
              case 17:
              case 18:
              case 19:
              case 20:
                {
                  // Raw bytes go straight into the cell, and the prefix records how many arrived,
                  // 0 for an empty stream.
                  int len = read_buf(ip, data, co + 4, length > xdr_width - 4 ? xdr_width - 4 : length);
                  setCellLen(data, co, len < 0 ? 0 : len);
                }
                break;
              case 21:
              case 22:
              case 23:
                {
                  // The input is hex text; the prefix is half the number of digits read.
                  int max = length > (xdr_width - 4) * 2 ? (xdr_width - 4) * 2 : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  setCellLen(data, co, len / 2);
                  OPLDataConvert.Hex2Bin(iarr, len, data, co + 4);
                }
                break;
              case 24:
              case 25:
              case 27:
                {
                  // Decodes ip with the platform default charset and keeps at most min(length,
                  // fetchLength) characters. remaining is reduced by the full read count; for
                  // example, remaining 5 and a read of 1024 write 5 characters, and the negative
                  // remainder ends the loop.
                  int remaining = length > fetchLength ? fetchLength : length;
                  InputStreamReader reader = new InputStreamReader(ip);
                  StringWriter writer = new StringWriter(remaining);
                  char[] cbuf = new char[1024];
                  try {
                    int read;
                    while (remaining > 0) {
                      read = reader.read(cbuf);
                      if (read == -1)
                        break;
                      writer.write(cbuf, 0, read > remaining ? remaining : read);
                      // The full read count is subtracted, not the amount written, which is what
                      // ends the loop after a truncated chunk.
                      remaining -= read;
                    }
                    reader.close();
                  } catch (IOException e) {
                    throw OPLMessage.makeException(e);
                  }
                  _setString(data, co, writer.toString());
                }
                break;
              case 26:
                {
                  // Type 26 reads the whole stream regardless of length, and _setString stores it
                  // as UTF-8 in longdata.
                  InputStreamReader reader = new InputStreamReader(ip);
                  StringWriter writer = new StringWriter(1024);
                  char[] cbuf = new char[1024];
                  try {
                    int read;
                    while ((read = reader.read(cbuf)) != -1)
                      writer.write(cbuf, 0, read);
                    reader.close();
                  } catch (IOException e) {
                    throw OPLMessage.makeException(e);
                  }
                  _setString(data, co, writer.toString());
                }
                break;
              default:
                throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
              }
          } catch(IOException e) {
            throw OPLMessage.makeException(e);
          }
          catch(DataConvertException e){
            throw OPLMessage.makeException(e);   
          }   
    }

    /**
     * Inline payloads are wrapped, not copied: a ByteArrayInputStream over ds.data shares that
     * buffer, so writes to this field after the call change what an unread stream returns.
     */
    protected InputStream getBinaryStream() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
        {
          int max = co;
          while (max < co + xdr_width && data[max] != 0)
            ++max;
          // Type 1 stops at the first 0 byte, so the stream ends before the padding.
          return new ByteArrayInputStream(data,co,max-co);
        }
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        // Numeric types are exposed as their raw big-endian bytes, xdr_width long.
        return new ByteArrayInputStream(data,co,xdr_width);
      case 11:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Date'", "'BinaryStream'");
      case 12:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Time'", "'BinaryStream'");
      case 13:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Timestamp'", "'BinaryStream'");
      case 14:
        return new ByteArrayInputStream(data,co,xdr_width);
      case 15:
      case 16:
        {
          Object oi = ds.longdata[col_offset];
          if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          // The long value's array itself is wrapped, so the stream reads the array held in
          // longdata.
          if (oi instanceof byte[])
            return new ByteArrayInputStream((byte[]) oi);
          if (oi instanceof OPLInputStreamFactory)
            return ((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls);
          return null;
        }
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        return new ByteArrayInputStream(data,co+4,getCellLen(data, co));
      case 24:
      case 25:
      case 27:
        return new UTF8ArrayInputStream(data,co+4,getCellLen(data, co));
      case 26:
        {
          Object oi = ds.longdata[col_offset];
          if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if (oi instanceof byte[])
            return new UTF8ArrayInputStream((byte[]) oi);
          if (oi instanceof OPLInputStreamFactory)
            return ((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls);
          return null;
        }
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
      }
    }

    /**
     * Primitive types are read in DataInputStream's big-endian binary forms; for example, type 4
     * reads two bytes as a signed short. A stream that is too short throws EOFException, which is
     * an IOException and is wrapped below. din and ip share one stream position.
     */
    protected void setBinaryStream(InputStream ip, int length) throws SQLException{
	  if( ip==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      // The wrapper is built for every type but is read only by the primitive branches.
      DataInputStream din = new DataInputStream(ip);
      data[voffset]=0;
      try
          {
            switch(vtype)
              {
              case 1:
              case 14:
		{
		  // Types 1 and 14 take raw bytes up to xdr_width and zero the rest; the NUL-padding
		  // invariant for type 1 relies on that.
		  int len = read_buf(ip, data, co, length > xdr_width ? xdr_width : length);
		  for (int j = len < 0 ? 0 : len; j < xdr_width; j++)
		    data[co+j] = 0;
		}
		break;
              case 2:
                // readBoolean treats any nonzero byte as true.
                _setInt(data, co, din.readBoolean() ? 1 : 0);
                break;
              case 3:
                _setInt(data, co, din.readByte());
                break;
              case 4:
                _setInt(data, co, din.readShort());
                break;
              case 5:
                _setInt(data, co, din.readInt());
                break;
              case 6:
                _setInt(data, co, din.readUnsignedByte());
                break;
              case 7:
                _setInt(data, co, din.readUnsignedShort());
                break;
              case 8:
                // Type 8 consumes eight bytes and keeps the low 32 bits.
                _setInt(data, co, (int)din.readLong());
                break;
              case 9:
                _setFloat(data, co, din.readFloat());
                break;
              case 10:
                _setDouble(data, co, din.readDouble());
                break;
              case 11:
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Date'");
              case 12:
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Time'");
              case 13:
                throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Timestamp'");
              case 15:
              case 16:
                // As in setAsciiStream, the stream is kept for the saver, here with mode 2.
                ds.longdata[col_offset] = new OPLStreamSaver(2, ip, length, vtype);
                break;
              case 17:
              case 18:
              case 19:
              case 20:
              case 21:
              case 22:
              case 23:
                {
                  int len = read_buf(ip, data, co + 4, length > xdr_width - 4 ? xdr_width - 4 : length);
                  setCellLen(data, co, len < 0 ? 0 : len);
                }
                break;
              case 24:
              case 25:
              case 27:
                {
                  // The byte cap is min(length, fetchLength); Uni2String turns the bytes read into
                  // text for _setString, which applies the character limit again.
                  int max = length > fetchLength ? fetchLength : length;
                  byte[] tmpArr = new byte[max];
                  int len = read_buf(ip, tmpArr, 0, max);
                  _setString(data, co, OPLDataConvert.Uni2String(tmpArr, 0, len < 0 ? 0 : len));
                }
                break;
              case 26:
                {
                  // Type 26 allocates length bytes up front, so a negative length throws
                  // NegativeArraySizeException before anything is read.
                  byte[] tmpArr = new byte[length];
                  int len = read_buf(ip, tmpArr, 0, length);
                  _setString(data, co, OPLDataConvert.Uni2String(tmpArr, 0, len < 0 ? 0 : len));
                }
                break;
              default:
                throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
          }
          }catch(IOException e) {
            throw OPLMessage.makeException(e);
          }

        }


 /**
  * Character data is widened by Ascii2Uni into a buffer twice its byte length, and binary data
  * goes through Bin2Uni into four bytes per input byte. Long values come from the array or from
  * createUnicodeStream, and numeric and date types are refused.
  */
 protected InputStream getUnicodeStream() throws SQLException{
   if(ds.data[voffset] != 0){
     throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
   }
   int co = voffset + 1;
   byte[] data = ds.data;
   byte[] b;
   switch(vtype){
   case 1:
     {
       int max = co;
       while (max < co + xdr_width && data[max] != 0)
         ++max;
       // The type-1 NUL scan bounds the input, so the output is twice the text length rather than
       // twice xdr_width.
       b = new byte[2*(max-co)];
       OPLDataConvert.Ascii2Uni(data, co, max - co, b, 0);
       return new ByteArrayInputStream(b);
     }
   case 2:
   case 3:
   case 4:
   case 5:
   case 6:
   case 7:
   case 8:
   case 9:
   case 10:
   case 11:
   case 12:
   case 13:
     throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'UnicodeStream'");
   case 14:
     // The whole fixed field is converted, padding included, giving exactly 4 * xdr_width bytes.
     b = new byte[4*xdr_width];
     OPLDataConvert.Bin2Uni(data, co, xdr_width, b, 0);
     return new ByteArrayInputStream(b);
   case 15:
   case 16:
     {
       Object oi = ds.longdata[col_offset];
       if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
       if (oi instanceof byte[]) {
         byte[] a_byte = (byte[]) oi;
         switch (vtype) {
           case 15:
             b = new byte[2 * a_byte.length];
             OPLDataConvert.Ascii2Uni(a_byte, 0, a_byte.length, b, 0);
             return new ByteArrayInputStream(b);
           case 16:
             b = new byte[4 * a_byte.length];
             OPLDataConvert.Bin2Uni(a_byte, 0, a_byte.length, b, 0);
             return new ByteArrayInputStream(b);
           default:
             return null;
         }
       }
       // For both long types, a factory supplies its own Unicode stream, so the byte-array
       // branches' conversions do not apply.
       if (oi instanceof OPLInputStreamFactory)
         return ((OPLInputStreamFactory)oi).createUnicodeStream(server,hStmt, cn_hasJCalls);
       return null;
     }
   case 17:
   case 18:
   case 19:
   case 20:
     b = new byte[2*getCellLen(data, co)];
     OPLDataConvert.Ascii2Uni(data, co + 4, getCellLen(data, co), b, 0);
     return new ByteArrayInputStream(b);
   case 21:
   case 22:
   case 23:
     b = new byte[4*getCellLen(data, co)];
     OPLDataConvert.Bin2Uni(data, co + 4, getCellLen(data, co), b, 0);
     return new ByteArrayInputStream(b);
   case 24:
   case 25:
   case 27:
     return new UTF8ArrayInputStream(data,co+4,getCellLen(data, co));
   case 26:
     {
       Object oi = ds.longdata[col_offset];
       if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
       if (oi instanceof byte[])
         return new UTF8ArrayInputStream((byte[])oi);
       if (oi instanceof OPLInputStreamFactory)
         return ((OPLInputStreamFactory)oi).createUnicodeStream(server, hStmt, cn_hasJCalls);
       return null;
     }
   default:
     throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
    }
    }

    /**
     * Input is taken as two bytes per character. Caps are doubled relative to setAsciiStream, and
     * quadrupled for hex-backed types with two hex digits per byte. Stored lengths divide by 2 or
     * 4; for example, type 21 with xdr_width 8 reads up to 16 bytes and stores 4.
     */
    protected void setUnicodeStream(InputStream ip, int length) throws SQLException{
	  if( ip==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      data[voffset]=0;
      try
        {
          switch(vtype)
            {
              case 1:
                {
                  // At most 2 * xdr_width bytes are read and narrowed by Uni2Ascii, and bytes from
                  // len / 2 onward are zeroed.
                  int max = length > 2*xdr_width ? 2*xdr_width : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  OPLDataConvert.Uni2Ascii(iarr, len, data, co);
                  for (int j = len / 2; j < xdr_width; j++)
                    data[co + j] = 0;
                }
                break;
              case 2:
                {
                  // the first byte of the UCS-2 character is skipped
                  ip.read();
                  int c = ip.read();
                  if (c == 't' || c == 'T' || c == '1')
                    _setInt(data, co, 1);
                  else
                    _setInt(data, co, 0);
                }
                break;
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
                {
                  // 64 bytes here means at most 32 characters of number or date text. As in
                  // setAsciiStream, an empty stream leaves the payload untouched.
                  byte[] iarr = new byte[(length < 64) ? length : 64];
                  int len = read_buf(ip, iarr, 0, iarr.length);
                  if( len != -1 )
                    {
                      // two bytes a character, high byte first
                      String ibs = new String(iarr, 0, len, "UTF-16BE").trim();
                      switch(vtype)
                        {
                        case 3:
                          _setInt(data, co, Byte.parseByte(ibs));
                          break;
                        case 4:
                        case 6:
                          _setInt(data, co, Short.parseShort(ibs));
                          break;
                        case 5:
                        case 7:
                          _setInt(data, co, Integer.parseInt(ibs));
                          break;
                        case 8:
                          _setInt(data, co, (int)Long.parseLong(ibs));
                          break;
                        case 9:
                          _setFloat(data, co, Float.parseFloat(ibs));
                          break;
                        case 10:
                          _setDouble(data, co, Double.parseDouble(ibs));
                          break;
                        case 11:
                          {
                            Date val_date = OPLUtility.getDate(ibs);
                            if(val_date == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Date'");
                            _setDate(data, co, val_date);
                          }
                          break;
                        case 12:
                          {
                            Time val_time = OPLUtility.getTime(ibs);
                            if(val_time == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Time'");
                            _setTime(data, co, val_time);
                          }
                          break;
                        case 13:
                          {
                            Timestamp val_timestamp = OPLUtility.getTimestamp(ibs);
                            if(val_timestamp == null)
                              throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Timestamp'");
                            _setTimestamp(data, co, val_timestamp);
                          }
                          break;
                        default:
                          break;
                        }
                    }
                }
                break;
              case 14:
                {
                  // At most 4 * xdr_width bytes are read, UHex2Bin fills len / 4 bytes, and the
                  // rest of the field is zeroed.
                  int max = length > xdr_width*4 ? xdr_width*4 : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  OPLDataConvert.UHex2Bin(iarr, len, data, co);
                  for (int i = len / 4; i < xdr_width; i++)
                    data[co + i] = 0;
                }
                break;
              case 15:
              case 16:
                // Mode 3 is passed to the saver, and the stream is kept unread as in the other
                // stream setters.
                ds.longdata[col_offset] = new OPLStreamSaver(3, ip, length, vtype);
                break;
              case 17:
              case 18:
              case 19:
              case 20:
                {
                  // The cell capacity xdr_width - 4 is doubled for two-byte characters, and the
                  // prefix stores the narrowed byte count len / 2.
                  int max = length > (xdr_width - 4) * 2 ? (xdr_width - 4) * 2 : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  setCellLen(data, co, len / 2);
                  OPLDataConvert.Uni2Ascii(iarr, len, data, co + 4);
                }
                break;
              case 21:
              case 22:
              case 23:
                {
                  // Two-byte hex digits take four input bytes per stored byte, so the cap and the
                  // prefix both use a factor of 4.
                  int max = length > (xdr_width - 4) * 4 ? (xdr_width - 4) * 4 : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  if (len < 0)
                    len = 0;
                  setCellLen(data, co, len / 4);
                  OPLDataConvert.UHex2Bin(iarr, len, data, co + 4);
                }
                break;
              case 24:
              case 25:
              case 27:
                {
                  // Types 24, 25 and 27 cap the bytes at min(length, fetchLength) before
                  // Uni2String, then _setString caps the characters again.
                  int max = length > fetchLength ? fetchLength : length;
                  byte[] iarr = new byte[max];
                  int len = read_buf(ip, iarr, 0, max);
                  _setString(data, co, OPLDataConvert.Uni2String(iarr, 0, len < 0 ? 0 : len));
                }
                break;
              case 26:
                {
                  byte[] iarr = new byte[length];
                  int len = read_buf(ip, iarr, 0, length);
                  _setString(data, co, OPLDataConvert.Uni2String(iarr, 0, len < 0 ? 0 : len));
                }
                break;
              default:
                throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
          }   
        }catch(IOException e) {
           throw OPLMessage.makeException(e);
        }catch(DataConvertException e){
           throw OPLMessage.makeException(e);
        }
    }


    /**
     * Inline types are read through a StringReader over _getString, and numeric and date types are
     * refused. For a byte array, both long types 15 and 16 are decoded with charSet. For a
     * factory, only type 15 uses charSet, and type 16 uses the platform default.
     */
    protected Reader getCharacterStream() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
        switch(vtype){
       case 1:
       case 14:
       case 17:
       case 18:
       case 19:
       case 20:
       case 21:
       case 22:
       case 23:
       case 24:
       case 25:
       case 27:
         return new StringReader(_getString(data, co));
       case 2:
       case 3:
       case 4:
       case 5:
       case 6:
       case 7:
       case 8:
       case 9:
       case 10:
       case 11:
       case 12:
       case 13:
         throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'CharacterStream'");
       case 15:
       case 16:
         {
            Object oi = ds.longdata[col_offset];
            if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
            if ( oi instanceof byte[] ) {
              try {
                String s = charSet != null ? new String (((byte[]) oi ), charSet ) : new String (((byte[]) oi ));
                return new StringReader(s);
              } catch (UnsupportedEncodingException e) {
                throw OPLMessage.makeException(e);
              }
            }
            if ( oi instanceof OPLInputStreamFactory ) {
              // With a factory, charSet applies only to type 15; type 16 falls through to the
              // platform default below.
              if ( charSet != null && vtype == 15 ) {
                try {
                  return new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls ), charSet);
                } catch (UnsupportedEncodingException e) {
                  throw OPLMessage.makeException(e);
                }
              }
              return new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls ));
            }
            return null;
         }
       case 26:
         {
            Object oi = ds.longdata[col_offset];
            if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
            if ( oi instanceof byte[] ) {
              try {
                return new StringReader(new String (((byte[]) oi ), "UTF8" ));
              } catch (UnsupportedEncodingException e) {
                throw OPLMessage.makeException(e);
              }
            }
            if ( oi instanceof OPLInputStreamFactory ) {
              try {
                return new InputStreamReader(((OPLInputStreamFactory) oi ).createUTF8Stream(server, hStmt, cn_hasJCalls ),"UTF8");
              } catch (UnsupportedEncodingException e) {
                throw OPLMessage.makeException(e);
              }
            }
            return null;
         }
        default:
          throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
        }
    }
    
    /**
     * Character types read up to xdr_width characters whatever length says, and _setString then
     * truncates by encoded bytes. Hex types read up to 2 * xdr_width characters, and long types
     * read exactly length characters. The Reader is never closed here.
     */
    protected void setCharacterStream(Reader ip, int length) throws SQLException{
	  if( ip==null ) {
		  ds.data[voffset]= -1;
		  return;
	  }
      int co = voffset + 1;
      byte[] data = ds.data;
      data[voffset]=0;
      
      try
        {
          switch(vtype)
            {
              case 1:
              case 17:
              case 18:
              case 19:
              case 20:
                {
                  // For types 17 to 20, xdr_width characters are read even though the cell holds
                  // xdr_width - 4 bytes; _setString performs the final cut.
                  char[] cb = new char[xdr_width];
                  int len = read_cbuf(ip, cb, 0, cb.length);
                  if (len < 0)
                    len = 0;
                  _setString(data, co, new String(cb, 0, len));
                }
                break;
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
                {
                  // At most 64 characters are read; an empty Reader leaves the payload untouched
                  // while the status byte is already 0.
                  char[] cb = new char[length < 64 ? length : 64];
                  int len = read_cbuf(ip, cb, 0, cb.length);
                  if( len != -1 )
                    _setString(data, co, new String(cb, 0, len));
                }
                break;
              case 14:
              case 21:
              case 22:
              case 23:
                {
                  // Hex types are read up to xdr_width * 2 characters, two digits per stored byte,
                  // and length is not consulted.
                  char[] cb = new char[xdr_width * 2];
                  int len = read_cbuf(ip, cb, 0, cb.length);
                  _setString(data, co, new String(cb, 0, len < 0 ? 0 : len));
                }
                break;
              case 15:
              case 16:
              case 26:
                {
                  // length sizes the buffer directly, so a negative length throws
                  // NegativeArraySizeException.
                  char[] cb = new char[length];
                  int len = read_cbuf(ip, cb, 0, length);
                  if (len < 0)
                    len = 0;
                  _setString(data, co, new String(cb, 0, len));
                }
                break;
              case 24:
              case 25:
              case 27:
                {
                  int max = length > fetchLength ? fetchLength : length;
                  char[] cb = new char[max];
                  int len = read_cbuf(ip, cb, 0, max);
                  if (len < 0)
                    len = 0;
                  _setString(data, co, new String(cb, 0, len));
                }
                break;
              default:
                throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
          }
          }catch(IOException e) {
            throw OPLMessage.makeException(e);
          }
    }

    /**
     * Inline types pass ds.data with an offset and length, or a stream, to OPLHeapBlob. Long
     * values are passed as the array or as a factory stream. Date types are refused.
     */
    protected java.sql.Blob getBlob() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
        {
          int max = co;
          // Same NUL scan as getBinaryStream, so the Blob excludes type-1 padding.
          while (max < co + (xdr_width) && data[max] != 0)
            ++max;
          return new OPLHeapBlob(data, co, max - co);
        }
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        return new OPLHeapBlob(data,co,xdr_width);
      case 11:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Date'", "'Blob'");
      case 12:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Time'", "'Blob'");
      case 13:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Timestamp'", "'Blob'");
      case 14:
        return new OPLHeapBlob(data,co,xdr_width);
      case 15:
      case 16:
        {
          Object oi = ds.longdata[col_offset];
          if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if (oi instanceof byte[])
            return new OPLHeapBlob((byte[]) oi);
          if (oi instanceof OPLInputStreamFactory)
            return new OPLHeapBlob(((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls));
          return null;
        }
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        return new OPLHeapBlob(data,co+4,getCellLen(data,co));
      case 24:
      case 25:
      case 27:
        return new OPLHeapBlob(new UTF8ArrayInputStream(data, co + 4, getCellLen(data, co)));
      case 26:
        {
          Object oi = ds.longdata[col_offset];
          if (oi == null) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if (oi instanceof byte[])
            return new OPLHeapBlob(new UTF8ArrayInputStream((byte[])oi));
          if (oi instanceof OPLInputStreamFactory)
            return new OPLHeapBlob(((OPLInputStreamFactory) oi).createBinaryStream(server, hStmt, cn_hasJCalls));
          return null;
        }
      default:
        throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
      }
       }

    /**
     * The length comes from x.length() cast to int, and values above Integer.MAX_VALUE wrap. The
     * Blob's stream is opened for every type and always closed in finally, even for types 15 and
     * 16, which copy through getBytes instead.
     */
    protected void setBlob(Blob x) throws SQLException{
        if(x == null){
            ds.data[voffset]= -1;
            return;
        }
        int co = voffset + 1;
        byte[] data = ds.data;
        // Primitive branches read through din and ignore len; the other branches cap their reads
        // with it.
        int len = (int)x.length();
        InputStream ins = x.getBinaryStream();
        DataInputStream din = new DataInputStream(ins);
        data[voffset]=0;
        try{
            switch(vtype){
                case 1:
                case 14:
                  {
                    int len1 = read_buf(ins, data, co, len > xdr_width ? xdr_width : len);
                    for (int j = len1 < 0 ? 0 : len1; j < xdr_width; j++)
                      data[co + j] = 0;
                  }
                  break;
                case 2:
                  _setInt(data, co, din.readBoolean() ? 1 : 0);
                  break;
                case 3:
                  _setInt(data, co, din.readByte());
                  break;
                case 4:
                  _setInt(data, co, din.readShort());
                  break;
                case 5:
                  _setInt(data, co, din.readInt());
                  break;
                case 6:
                  _setInt(data, co, din.readUnsignedByte());
                  break;
                case 7:
                  _setInt(data, co, din.readUnsignedShort());
                  break;
                case 8:
                  _setInt(data, co, (int)din.readLong());
                  break;
                case 9:
                  _setFloat(data, co, din.readFloat());
                  break;
                case 10:
                  _setDouble(data, co, din.readDouble());
                  break;
                case 11:
                  throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Blob'", "'Date'");
                case 12:
                  throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Blob'", "'Time'");
                case 13:
                  throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Blob'", "'Timestamp'");
                case 15:
                case 16:
                  // JDBC Blob positions start at 1, so this asks for the whole value from its
                  // first byte.
                  ds.longdata[col_offset] = x.getBytes(1L, len);
                  break;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                  {
                    int len1 = read_buf(ins, data, co + 4, len > xdr_width - 4 ? xdr_width - 4 : len);
                    setCellLen(data, co, len1 < 0 ? 0 : len1);
                  }
                  break;
                case 24:
                case 25:
                case 27:
                  {
                    int max = len > fetchLength ? fetchLength : len;
                    byte[] val = new byte[max];
                    int read = read_buf(ins, val, 0, max);
                    _setString(data, co, OPLDataConvert.Uni2String(val, 0, read < 0 ? 0 : read));
                  }
                  break;
                case 26:
                  {
                    byte[] val = new byte[len];
                    int read = read_buf(ins, val, 0, len);
                    _setString(data, co, OPLDataConvert.Uni2String(val, 0, read < 0 ? 0 : read));
                  }
                  break;
                default:
		    throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
            }
        }catch(java.io.IOException e){
                throw OPLMessage.makeException(e);
        }finally{
                // A failure while closing is ignored, so it cannot replace an exception already
                // being thrown.
                try { if (ins != null) ins.close(); } catch(IOException e) { }
        }
   }
   
   /**
    * Mirrors getCharacterStream but wraps the text in OPLHeapClob: inline types use _getString,
    * and long types follow the same charSet rules, with charSet applied to factory streams only
    * for type 15.
    */
   protected Clob getClob() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 27:
        return new OPLHeapClob(_getString(data, co));
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Clob'");
      case 15:
      case 16:
        {
          Object oi = ds.longdata[col_offset];
          if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if ( oi instanceof byte[] ){
            try {
              String s = charSet != null ? new String ( ((byte[]) oi ), charSet ) : new String ( ((byte[]) oi ) );
              return new OPLHeapClob(s);
            } catch ( UnsupportedEncodingException e ) {
              throw OPLMessage.makeException(e);
            }
          }
          if ( oi instanceof OPLInputStreamFactory ) {
            if ( charSet != null && vtype == 15 ) {
              try {
                return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls ), charSet));
              } catch ( UnsupportedEncodingException e ) {
                throw OPLMessage.makeException(e);
              }
            }
            return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls )));
          }
          return null;
        }
      case 26:
        {
          Object oi = ds.longdata[col_offset];
          if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if ( oi instanceof byte[] ) {
            try {
              return new OPLHeapClob(new String(((byte[]) oi ), "UTF8"));
            } catch (UnsupportedEncodingException e) {
              throw OPLMessage.makeException(e);
            }
          }
          if ( oi instanceof OPLInputStreamFactory ) {
            try {
              return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createUTF8Stream(server, hStmt, cn_hasJCalls ), "UTF8"));
            } catch (UnsupportedEncodingException e) {
              throw OPLMessage.makeException(e);
            }
          }
          return null;
        }
      default:
		throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
       }
    }
       
     /**
      * Takes a prefix of the Clob with getSubString, where position 1 is the first character,
      * sized per type. The text is then stored through _setString, which applies each type's own
      * parsing or truncation.
      */
     protected void setClob(Clob x) throws SQLException{
       if(x == null){
         ds.data[voffset]= -1;
         return;
       }
       int co = voffset + 1;
       byte[] data = ds.data;
       int xlen = (int) x.length();
       data[voffset]=0;
        switch(vtype){
          case 1:
          case 17:
          case 18:
          case 19:
          case 20:
            // Requests xdr_width characters regardless of xlen; _setString then cuts to the
            // field's byte capacity.
            _setString(data, co, x.getSubString(1L, xdr_width));
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
            // Numeric and date types take at most the first 64 characters before parsing.
            _setString(data, co, x.getSubString(1L, (xlen < 64) ? xlen : 64));
            break;
          case 14:
          case 21:
          case 22:
          case 23:
            _setString(data, co, x.getSubString(1L, xdr_width * 2));
            break;
          case 15:
          case 16:
          case 26:
            _setString(data, co, x.getSubString(1L, xlen));
            break;
          case 24:
          case 25:
          case 27:
            _setString(data, co, x.getSubString(1L, xlen > fetchLength ? fetchLength : xlen));
            break;
          default:
            throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
       }
  }

   /**
    * Same conversions as getClob, returning OPLHeapNClob; charSet handling and the refused types
    * match getClob.
    */
   protected NClob getNClob() throws SQLException{
      if(ds.data[voffset] != 0){
        throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
      }
      int co = voffset + 1;
      byte[] data = ds.data;
      switch(vtype){
      case 1:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 27:
        return new OPLHeapNClob(_getString(data, co));
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'NClob'");
      case 15:
      case 16:
        {
          Object oi = ds.longdata[col_offset];
          if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if ( oi instanceof byte[] ){
            try {
              String s = charSet != null ? new String ( ((byte[]) oi ), charSet ) : new String ( ((byte[]) oi ) );
              return new OPLHeapNClob(s);
            } catch ( UnsupportedEncodingException e ) {
              throw OPLMessage.makeException(e);
            }
          }
          if ( oi instanceof OPLInputStreamFactory ) {
            if ( charSet != null && vtype == 15 ) {
              try {
                return new OPLHeapNClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls ), charSet));
              } catch ( UnsupportedEncodingException e ) {
                throw OPLMessage.makeException(e);
              }
            }
            return new OPLHeapNClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createBinaryStream(server, hStmt, cn_hasJCalls )));
          }
          return null;
        }
      case 26:
        {
          Object oi = ds.longdata[col_offset];
          if ( oi == null ) throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
          if ( oi instanceof byte[] ) {
            try {
              return new OPLHeapNClob(new String(((byte[]) oi ), "UTF8"));
            } catch (UnsupportedEncodingException e) {
              throw OPLMessage.makeException(e);
            }
          }
          if ( oi instanceof OPLInputStreamFactory ) {
            try {
              return new OPLHeapNClob(new InputStreamReader(((OPLInputStreamFactory) oi ).createUTF8Stream(server, hStmt, cn_hasJCalls ), "UTF8"));
            } catch (UnsupportedEncodingException e) {
              throw OPLMessage.makeException(e);
            }
          }
          return null;
        }
      default:
		throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
       }
    }

     /**
      * Same per-type prefix sizes as setClob; the NClob text is stored through _setString like any
      * other string.
      */
     protected void setNClob(NClob x) throws SQLException{
       if(x == null){
         ds.data[voffset]= -1;
         return;
       }
       int co = voffset + 1;
       byte[] data = ds.data;
       int xlen = (int) x.length();
       data[voffset]=0;
        switch(vtype){
          case 1:
          case 17:
          case 18:
          case 19:
          case 20:
            _setString(data, co, x.getSubString(1L, xdr_width));
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
            _setString(data, co, x.getSubString(1L, (xlen < 64) ? xlen : 64));
            break;
          case 14:
          case 21:
          case 22:
          case 23:
            _setString(data, co, x.getSubString(1L, xdr_width * 2));
            break;
          case 15:
          case 16:
          case 26:
            _setString(data, co, x.getSubString(1L, xlen));
            break;
          case 24:
          case 25:
          case 27:
            _setString(data, co, x.getSubString(1L, xlen > fetchLength ? fetchLength : xlen));
            break;
          default:
            throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
       }
  }

    /**
     * Copies the wall-clock fields of t_inp, as seen in the default time zone, onto cal, which may
     * use another zone, and returns the resulting instant. For example, 10:00 local read into a
     * calendar two hours ahead gives the instant of 10:00 in that zone. cal's original time is
     * restored in finally.
     */
    protected static long timeToCal(java.util.Date t_inp, java.util.Calendar cal){
      java.util.Date oldtime = cal.getTime();
      try{
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(t_inp);
        cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal2.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal2.get(Calendar.MILLISECOND));
        cal.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal2.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH));
        return cal.getTime().getTime();
      }finally {
        cal.setTime(oldtime);
  }
    }

    /**
     * Inverse of timeToCal: it reads the fields of t_inp as seen in cal's zone and rebuilds them
     * in the default zone. cal is set to t_inp temporarily and restored in finally, even if a
     * field lookup throws.
     */
    protected static long timeFromCal(java.util.Date t_inp, java.util.Calendar cal){
       java.util.Date oldtime = cal.getTime();
       try{
         Calendar cal2 = Calendar.getInstance();
         cal.setTime(t_inp);
         cal2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
         cal2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
         cal2.set(Calendar.SECOND, cal.get(Calendar.SECOND));
         cal2.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
         cal2.set(Calendar.YEAR, cal.get(Calendar.YEAR));
         cal2.set(Calendar.MONTH, cal.get(Calendar.MONTH));
         cal2.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
           return cal2.getTime().getTime();
       }finally {
         cal.setTime(oldtime);
    }
  }
}
