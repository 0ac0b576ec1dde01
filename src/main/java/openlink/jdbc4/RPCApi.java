/*
 * Client side of an RPC protocol that exposes database driver work as methods on one connection:
 * statements, cursors, fetching, catalog queries, savepoints and XA transactions. Every operation
 * follows the same sequence: pass a fixed procedure number to CallHdr, write the handle and
 * arguments to xdrOut, call GetReply, then read a status and the reply body from xdrIn. A non-zero
 * status goes to CheckError or ConvertError. With event handling on, these fetch error details
 * with a second call and pass the status through OPLUtility.Check4AgentEvent with the registered
 * listeners and the Connection before deciding whether to throw. Each dbsv_ method that writes a
 * request is synchronized on this object, so requests from different threads never interleave on
 * the shared streams.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

import openlink.sql.AppEventListener;

/**
 * Implements Api on top of OPLRPCClient. It uses the inherited CallHdr, GetReply, xdrOut, xdrIn
 * and StartSSLHandshake, and adds one method per remote procedure, the error conversion those
 * methods share, and the listener registry that conversion reads.
 */
class RPCApi extends OPLRPCClient implements Api
{
    // AppEventListener and Connection objects
    private Connection conn;
    /**
     * Set by setConnection. While false, errors become a DRVException carrying only the status,
     * and neither dbsv_errinfo nor Check4AgentEvent is involved.
     */
    private boolean isEventSupported;
    /**
     * Registered AppEventListener objects, handed to OPLUtility.Check4AgentEvent on each error
     * check. Adding and removing lock this Vector rather than the object monitor held during
     * calls, so registering a listener does not wait for a call in flight.
     */
    private Vector listeners = new Vector();
    
    /**
     * Sends the service handle and parameter id, and decodes the value with get_Paramval into a
     * {Short type, value} pair. The value is read before the status is checked, so this reply is
     * consumed before CheckError may issue its own dbsv_errinfo call on the same streams.
     */
    public synchronized Object[] 
	dbsv_getdrvparameter(int svchnd, int dbms_id)
	throws IOException, DRVException
    {
	int status;
	Object[] paramval;


	// The number given to CallHdr selects the remote operation; each dbsv_ method uses its own
	// fixed number, and the argument writes that follow must keep the order shown.
	CallHdr(1);
	xdrOut.putInt(svchnd);
	xdrOut.putInt(dbms_id);
	GetReply();
	status = xdrIn.getInt();
	paramval = RPCApi.get_Paramval(xdrIn);
	    
	if (status != 0) CheckError(svchnd, status);
        return paramval;
    }

    /**
     * paramval must follow the put_Paramval layout: element 0 is a Short type tag, and element 1
     * is a String for tag 1 or an Integer for tag 2. An unknown tag raises IOException, and a
     * wrong element type raises ClassCastException, both before GetReply is reached.
     */
    public synchronized void
	dbsv_setdrvparameter(int svchnd, int dbms_id, Object[] paramval)
	throws IOException, DRVException
    {
	int status;

	CallHdr(2);
	xdrOut.putInt(svchnd);
	xdrOut.putInt(dbms_id);
	RPCApi.put_Paramval(paramval,xdrOut);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd, status);
    }

    /**
     * Called by CheckError and ConvertError to add detail to a failure. Those run while the caller
     * already holds this object's lock, so the synchronized modifier here re-enters the same
     * monitor rather than blocking. ErrInfo is decoded before this call's own status is checked.
     */
    public synchronized ErrInfo
	dbsv_errinfo(int svchnd)
	throws IOException, DRVException
    {
	int status;
	ErrInfo errinfo;

	CallHdr(3);
	xdrOut.putInt(svchnd);
	GetReply();
	status = xdrIn.getInt();
	errinfo = ErrInfo._get(xdrIn);
	if (status != 0) CheckError(svchnd, status);
	return errinfo;
    }

    public void
	dbsv_cancel(int svchnd)
	throws IOException, DRVException
    {
	return;
    }

    /**
     * Returns the int that follows the status. On a non-zero status that value is still read, then
     * dropped when CheckError throws; it is returned only if event handling turns the status into
     * 0.
     */
    public synchronized int
	dbsv_cursor(int hstmt)
	throws IOException, DRVException
    {
	int status, retv;

	CallHdr(8);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	retv = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
        return retv;
    }

    public synchronized void
	dbsv_endcursor(int hstmt)
	throws IOException, DRVException
    {
	int status;

	CallHdr(9);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

    /**
     * Strings here go through get_string and put_string with Integer.MAX_VALUE as the bound,
     * whereas the procedures from dbsv_execute2 onward use putString.
     */
    public synchronized String
	dbsv_getcursorname(int hstmt)
	throws IOException, DRVException
    {
	int status;
	String cname;

	CallHdr(10);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	cname = xdrIn.get_string(Integer.MAX_VALUE);
	if (status != 0) CheckError(hstmt, status);
	return cname;
    }
    
    public synchronized void
	dbsv_setcursorname(int hstmt, String cname)
	throws IOException, DRVException
    {
	int status;

	CallHdr(11);
	xdrOut.putInt(hstmt);
	xdrOut.put_string(cname, Integer.MAX_VALUE);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }
    /**
     * The SQL text is sent as given; this side does no parsing or checking.
     */
    public synchronized void
	dbsv_prepare(int hstmt, String sqlstr)
	throws IOException, DRVException
    {
	int status;

	CallHdr(12);
	xdrOut.putInt(hstmt);
	xdrOut.put_string(sqlstr, Integer.MAX_VALUE);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

    /**
     * Optional arguments are sent as an int flag: 1 followed by the encoded value, or 0 alone, as
     * here for a null Dataset.
     */
    public synchronized void 
	dbsv_parameters(int hstmt, Dataset params)
	throws IOException, DRVException
    {
	int status;

	CallHdr(13);
	xdrOut.putInt(hstmt);
	if (params != null) {
	    xdrOut.putInt(1); /* TRUE */
	    Dataset._put(params,xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

    public synchronized void
	dbsv_execute(int hstmt)
	throws IOException, DRVException 
    {
	int status;

	CallHdr(14);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

    /**
     * The reply carries a count and then that many Coldesc records; a count of 0 yields an empty
     * array. All records are read before CheckError runs, so the error lookup starts after this
     * reply.
     */
    public synchronized Coldesc[]
	dbsv_describecolumns(int hstmt)
	throws IOException, DRVException
    {
	int status, arrlen;
	Coldesc[] cdlist;

	CallHdr(16);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	arrlen = xdrIn.getInt();
	cdlist = new Coldesc[arrlen];
	for (int i = 0; i < cdlist.length; i++) {
	    cdlist[i] = Coldesc._get(xdrIn);
	}
	if (status != 0) CheckError(hstmt, status);
	return cdlist;
    }

    /**
     * Same reply layout as dbsv_describecolumns, under a different procedure number: a count, then
     * Coldesc records.
     */
    public synchronized Coldesc[]
	dbsv_describeparams(int hstmt)
	throws IOException, DRVException
    {
	int status, arrlen;
	Coldesc[] cdlist;

	CallHdr(17);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	arrlen = xdrIn.getInt();
	cdlist = new Coldesc[arrlen];
	for (int i = 0; i < cdlist.length; i++) {
	    cdlist[i] = Coldesc._get(xdrIn);
	}
	if (status != 0) CheckError(hstmt, status);
	return cdlist;
    }

    /**
     * Returns the string the server sends after the status; it is read even when the status is
     * non-zero.
     */
    public synchronized String
	dbsv_nativesql(int svchnd, String sql)
	throws IOException, DRVException
    {
	int status;
	String nativesql;
	
	CallHdr(18);
	xdrOut.putInt(svchnd);
	xdrOut.put_string(sql,Integer.MAX_VALUE);
	GetReply();
	status = xdrIn.getInt();
	nativesql = xdrIn.get_string(Integer.MAX_VALUE);
	if (status != 0) CheckError(svchnd, status);
	return nativesql;
    }


    /**
     * Arrays are sent as a length followed by the elements. A null list is written as length 0,
     * the same encoding as an empty array, so the two look identical on the wire.
     */
    public synchronized void
	dbsv_bind(int svchnd, Bindesc[]bindesc_list)
	throws IOException, DRVException
    {
	int status;

	CallHdr(19);
	xdrOut.putInt(svchnd);
	if (bindesc_list != null) {
	    xdrOut.putInt(bindesc_list.length); /* Not null */
	    for (int i = 0; i < bindesc_list.length; i++) {
		Bindesc._put(bindesc_list[i], xdrOut);
	    }
	}
	else {
	    xdrOut.putInt(0); /* EOL */
	}
	GetReply();		
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd, status);
    }

    /**
     * rows is sent as a short, so a count above 32767 must be narrowed by the caller. The caller's
     * column descriptors are passed to Dataset._get with the stream to decode the returned rows.
     */
    public synchronized Dataset
	dbsv_fetch(int svchnd, short rows, Coldesc[] coldesc_list)
	throws IOException, DRVException
    {
	int status;
	Dataset rows_fetched;

	CallHdr(20);
	xdrOut.putInt(svchnd);
	xdrOut.putShort(rows);
	GetReply();
	status = xdrIn.getInt();
	rows_fetched = Dataset._get(xdrIn, coldesc_list);
	if (status != 0) CheckError(svchnd, status);
	return rows_fetched;
    }

    public synchronized void
	dbsv_close(int hstmt)
	throws IOException, DRVException
    {
	int status;

	CallHdr(21);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

    /**
     * Commit and rollback take the service handle rather than a statement handle, and report
     * failure only through CheckError.
     */
    public synchronized void
	dbsv_commit(int svchnd)
	throws IOException, DRVException
    {
	int status;

	CallHdr(22);
	xdrOut.putInt(svchnd);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd, status);
    }
    
    public synchronized void
	dbsv_rollback(int svchnd)
	throws IOException, DRVException
    {
	int status;

	CallHdr(23);
	xdrOut.putInt(svchnd);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd, status);
    }
    
    public synchronized void 
	dbsv_moreresults(int hstmt)
	throws IOException, DRVException
    {
	int status;

	CallHdr(25);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt,status);
    }

    /**
     * offset goes out as an int, and the reply is decoded by Xfetchres._get with the caller's
     * descriptors. dbsv_extendedfetch2 and dbsv_extendedfetch2j send the same layout plus an
     * explicit row count.
     */
    public synchronized Xfetchres 
	dbsv_extendedfetch(int hstmt, int offset, Coldesc[] cdlist) 
	throws IOException, DRVException
    {
	int status;
	Xfetchres xfetchres;

	CallHdr(26);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(offset);
	GetReply();
	status = xdrIn.getInt();
	xfetchres = Xfetchres._get(xdrIn,cdlist);
	if (status != 0) CheckError(hstmt,status);
	return xfetchres;
    }

    /**
     * Sends the row number as an int, then the operation and lock as shorts, an optional Dataset
     * row, and an optional list of shorts (null is written as 0, like an empty list). The reply is
     * a status, a count and that many shorts, all read before CheckError; a count of 0 returns an
     * empty array.
     */
    public synchronized short[]
	dbsv_setpos(int hstmt, int rowno, short oper, short lock,
		    Dataset row, short[]lockRows)
	throws IOException, DRVException
    {
	int status, arrlen;
	short[] statusArr;

	CallHdr(27);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(rowno);
	xdrOut.putShort(oper);
	xdrOut.putShort(lock);
	if (row != null) {
	    xdrOut.putInt(1); /* TRUE */
	    Dataset._put(row,xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	if (lockRows != null) {
	    xdrOut.putInt(lockRows.length); /* not null */
	    for (int i = 0; i < lockRows.length; i++) {
		xdrOut.putShort(lockRows[i]);
	    }
	}
	else {
	    xdrOut.putInt(0); /* EOL */ 
	}
	GetReply();
	status = xdrIn.getInt();
	arrlen = xdrIn.getInt();
	statusArr = new short[arrlen];
	for (int i = 0; i < statusArr.length; i++) {
	    statusArr[i] = xdrIn.getShort();
	}
	if (status != 0) CheckError(hstmt,status);
	return statusArr;
    }
    
    /**
     * After the handle, colno, rowno and maxlen go out as three ints, and Getdatares._get decodes
     * what follows the status. dbsv_getdataj sends the same layout under its own procedure number.
     */
    public synchronized Getdatares 
	dbsv_getdata(int hstmt, int colno, int rowno, int maxlen)
	throws IOException, DRVException
    {
	int status;
	Getdatares getdatares;

	CallHdr(28);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(colno);
	xdrOut.putInt(rowno);
	xdrOut.putInt(maxlen);
	GetReply();
	status = xdrIn.getInt();
	getdatares = Getdatares._get(xdrIn);
	if (status != 0) CheckError(hstmt,status);
	return getdatares;
    }
    
    /**
     * The catalog calls from here through dbsv_tables share one shape: the service handle, then
     * the qualifier as an optional value, and a reply holding only a status. No rows come back in
     * these replies.
     */
    public synchronized void 
	dbsv_columnprivileges(int svchnd, DDColumnPrivileges qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(30);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDColumnPrivileges._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }
	
    public synchronized void
	dbsv_columns(int svchnd, DDColumns qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(31);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDColumns._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_foreignkeys(int svchnd, DDForeignKeys qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(32);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDForeignKeys._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_primarykeys(int svchnd, DDPrimaryKeys qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(33);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDPrimaryKeys._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    } 
    
    public synchronized void
	dbsv_procedurecolumns(int svchnd, DDProcedureColumns qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(34);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDProcedureColumns._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_procedures(int svchnd, DDProcedures qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(35);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDProcedures._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_specialcolumns(int svchnd, DDSpecialColumns qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(36);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDSpecialColumns._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_statistics(int svchnd, DDStatistics qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(37);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDStatistics._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_tableprivileges(int svchnd, DDTablePrivileges qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(38);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDTablePrivileges._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    public synchronized void
	dbsv_tables(int svchnd, DDTables qualifier)
	throws IOException, DRVException
    {
	int status;

	CallHdr(39);
	xdrOut.putInt(svchnd);
	if (qualifier != null) {
	    xdrOut.putInt(1); /* TRUE */
	    DDTables._put(qualifier, xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    /**
     * Unlike the other catalog calls, this one sends a short type limit instead of an optional
     * qualifier object.
     */
    public synchronized void 
	dbsv_typeinfo(int svchnd, short typelimit)
	throws IOException, DRVException
    {
	int status;

	CallHdr(40);
	xdrOut.putInt(svchnd);
	xdrOut.putShort(typelimit);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(svchnd,status);
    }

    /**
     * Same as dbsv_extendedfetch, with the requested row count written after the offset.
     */
    public synchronized Xfetchres 
	dbsv_extendedfetch2(int hstmt, int offset, int rows, Coldesc[] cdlist) 
	throws IOException, DRVException
    {
	int status;
	Xfetchres xfetchres;

	CallHdr(42);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(offset);
	xdrOut.putInt(rows);
	GetReply();
	status = xdrIn.getInt();
	xfetchres = Xfetchres._get(xdrIn,cdlist);
	if (status != 0) CheckError(hstmt,status);
	return xfetchres;
    }
	
    /**
     * Carries in one request the SQL text, an optional Dataset of parameters, and a Bindesc array
     * with null written as length 0. The reply is only a status.
     */
    public synchronized void 
	dbsv_execute2(int hstmt, 
		      String sqlstr, 
		      Dataset params, 
		      Bindesc[] arrayChain)
	throws IOException, DRVException
    {
	int status;

	CallHdr(44);
	xdrOut.putInt(hstmt);
	xdrOut.putString(sqlstr);
	
	if (params != null) {
	    xdrOut.putInt(1); /* TRUE */
	    Dataset._put(params,xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}
	if (arrayChain != null) {
	    xdrOut.putInt(arrayChain.length); /* not null */
	    for (int i = 0; i < arrayChain.length; i++) {
		Bindesc._put(arrayChain[i],xdrOut);
	    }
	}
	else {
	    xdrOut.putInt(0); /* EOL */
	}
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt,status);
    }

    /**
     * The reply has no separate leading status int. Executejres._get reads the whole result, and
     * its sts field is passed through ConvertError, which returns 0, 80 or 75 (possibly changed by
     * the event check) and throws for any other value.
     */
    public synchronized Executejres
	dbsv_executej(int hstmt, String sqlstr, Dataset params, 
		      Bindesc[] arrayChain, int rowsetSize)
	throws IOException, DRVException
    {
	Executejres res;

	CallHdr(45);
	xdrOut.putInt(hstmt);
	xdrOut.putString(sqlstr);

	if (params != null) {
	    xdrOut.putInt(1); /* TRUE */
	    Dataset._put(params,xdrOut);
	}
	else {
	    xdrOut.putInt(0); /* FALSE */
	}

	if (arrayChain != null) {
	    xdrOut.putInt(arrayChain.length); /* not null */
	    for (int i = 0; i < arrayChain.length; i++) {
		Bindesc._put(arrayChain[i],xdrOut);
	    }
	}
	else {
	    xdrOut.putInt(0); /* EOL */
	}
	
	// rowsetSize is the last field of the request, after the optional params and the array.
	xdrOut.putInt(rowsetSize);

	GetReply();
	res = Executejres._get(xdrIn);

	/* May have an error too */
	res.sts = ConvertError(hstmt, res.sts);
	return res;
    }

    /**
     * Returns the int sent after the status, stored as procid. The concurrency type and cursor
     * model are passed through unchanged as ints.
     */
    public synchronized int
	dbsv_preparej(int hstmt, String sqlstr, int concurrencyType, int cursorModel)
	throws IOException, DRVException
    {
	int status;
	int procid;

	CallHdr(46);
	xdrOut.putInt(hstmt);
	xdrOut.putString(sqlstr);
	xdrOut.putInt(concurrencyType);
	xdrOut.putInt(cursorModel);
	GetReply();
	status = xdrIn.getInt();
	procid = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
	return procid;
    }
	
    /**
     * Fetchprocjres is decoded in full before the status is checked.
     */
    public synchronized Fetchprocjres
	dbsv_fetchprocj(int hstmt)
	throws IOException, DRVException
    {
	int status;
	Fetchprocjres res;

	CallHdr(47);
	xdrOut.putInt(hstmt);
	GetReply();
	status = xdrIn.getInt();
	res = Fetchprocjres._get(xdrIn);
	if (status != 0) CheckError(hstmt, status); 
	return res;
    }
    
    public synchronized Xfetchres
	dbsv_extendedfetch2j(int hstmt, int offset, int rows, Coldesc[] cdlist)
	throws IOException, DRVException
    {
	int status;

	CallHdr(48);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(offset);
	xdrOut.putInt(rows);
	GetReply();
	status = xdrIn.getInt();
	Xfetchres xfetchres = Xfetchres._get(xdrIn,cdlist);
	if (status != 0) CheckError(hstmt,status);
	return xfetchres;
    }

    public synchronized Getdatares 
	dbsv_getdataj(int hstmt, int colno, int rowno, int maxlen)
	throws IOException, DRVException
    {
	int status;
	Getdatares getdatares;

	CallHdr(49);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(colno);
	xdrOut.putInt(rowno);
	xdrOut.putInt(maxlen);
	GetReply();
	status = xdrIn.getInt();
	getdatares = Getdatares._get(xdrIn);
	if (status != 0) CheckError(hstmt,status);
	return getdatares;
    }

   /**
    * Each Batch is encoded by Batch._put after the count, and a null list is sent as count 0. No
    * leading status is read; the error travels inside the result.
    */
   public synchronized Executebatchres
	dbsv_executebatchj(int hstmt, Batch[] batch_list)
	throws IOException, DRVException
   {
	Executebatchres executebatchres;
	
	CallHdr(50);
	xdrOut.putInt(hstmt);
	if (batch_list != null) {
	    xdrOut.putInt(batch_list.length); /* not null */
	    for (int i=0; i<batch_list.length; i++) {
		Batch._put(batch_list[i], xdrOut);
	    }
	}
	else {
	    xdrOut.putInt(0); /* EOL */
	}
	GetReply();
	// The batch error is embedded in the result and converted the same way, but returned rather
	// than thrown, so that the counts of the commands before a failing one reach the caller.
	executebatchres = Executebatchres._get(xdrIn);
	
	/* May have an error too */
	try {
	    // If ConvertError throws, the assignment never happens, so batchError keeps the
	    // unconverted status from the reply and the exception is dropped. If it returns,
	    // batchError holds 0, 80 or 75.
	    executebatchres.batchError = 
        	    ConvertError(hstmt, executebatchres.batchError);
	} catch (DRVException e) {
	}
	return executebatchres;

   }

    /**
     * options and name are sent as an int and a string after the handle; the reply is only a
     * status.
     */
    public synchronized void
	dbsv_savepointj(int hstmt, int options, String name)
	throws IOException, DRVException
    {
	int status;

	CallHdr(51);
	xdrOut.putInt(hstmt);
	xdrOut.putInt(options);
	xdrOut.putString(name);
	GetReply();
	status = xdrIn.getInt();
	if (status != 0) CheckError(hstmt, status);
    }

   /**
    * The XA calls return the server's int result directly. Nothing here turns that code into an
    * exception, and CheckError is not used, so the caller must inspect the returned value.
    */
   public synchronized int
     dbsv_xaclose(int hdbc, String xa_info, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(56);
     xdrOut.putInt(hdbc);
     xdrOut.putString(xa_info);
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   /**
    * A null xid is sent as flag 0 alone, as with other optional arguments; rmid and flags always
    * follow it.
    */
   public synchronized int
     dbsv_xacommit(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(57);
     xdrOut.putInt(hdbc);
     if (xid != null) {
	 xdrOut.putInt(1); /* TRUE */
	 XID._put(xid, xdrOut);
     } else {
	 xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   public synchronized int
     dbsv_xaend(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(59);
     xdrOut.putInt(hdbc);
     if (xid != null) {
       xdrOut.putInt(1); /* TRUE */
       XID._put(xid, xdrOut);
     }
     else {
       xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   public synchronized int
     dbsv_xaforget(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(60);
     xdrOut.putInt(hdbc);
     if (xid != null) {
       xdrOut.putInt(1); /* TRUE */
       XID._put(xid, xdrOut);
     }
     else {
       xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   public synchronized int
     dbsv_xaopen(int hdbc, int rmid, String openinfo, int trxno, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(61);
     xdrOut.putInt(hdbc);
     xdrOut.putInt(rmid);
     xdrOut.putString(openinfo);
     xdrOut.putInt(trxno);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   public synchronized int
     dbsv_xaprepare(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(62);
     xdrOut.putInt(hdbc);
     if (xid != null) {
       xdrOut.putInt(1); /* TRUE */
       XID._put(xid, xdrOut);
     }
     else {
       xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   /**
    * Returns the decoded Xarcvrres unchanged; like the other XA calls it applies no status check
    * here.
    */
   public synchronized Xarcvrres
     dbsv_xarecover(int hdbc, int count, int rmid, int flags)
     throws IOException, DRVException
   {
     Xarcvrres x;

     CallHdr(63);
     xdrOut.putInt(hdbc);
     xdrOut.putInt(count);
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     x = Xarcvrres._get(xdrIn);

     return x;
   }

   public synchronized int
     dbsv_xarollback(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(64);
     xdrOut.putInt(hdbc);
     if (xid != null) {
       xdrOut.putInt(1); /* TRUE */
       XID._put(xid, xdrOut);
     }
     else {
       xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

   public synchronized int
     dbsv_xastart(int hdbc, XID xid, int rmid, int flags)
     throws IOException, DRVException
   {
     int xaErr;

     CallHdr(65);
     xdrOut.putInt(hdbc);
     if (xid != null) {
       xdrOut.putInt(1); /* TRUE */
       XID._put(xid, xdrOut);
     }
     else {
       xdrOut.putInt(0); /* FALSE */
     }
     xdrOut.putInt(rmid);
     xdrOut.putInt(flags);
     GetReply();
     xaErr = xdrIn.getInt();

     return xaErr;
   }

    /**
     * Passes the host, port, application name and properties to OPLRPCClient together with the
     * fixed values 300272 and 2.
     */
    RPCApi(String hostname, int port, 
		 String applname, Properties properties)
	throws IOException
    {
	super(hostname, port, 300272,2,
	      applname, properties);
    }

    /**
     * Writes the type tag from element 0, then a payload chosen by that tag: nothing for tag 0, a
     * string for tag 1, an int for tag 2. For example, {Short 2, Integer 7} goes out as short 2
     * followed by int 7. Any other tag throws IOException after the tag has already been written.
     */
    private static void put_Paramval(Object[] paramval_ptr, 
	OPLRPCOutputStream xdrOut)
	throws IOException
    {
	short paramvaltype;
	
	xdrOut.putShort(((Short)paramval_ptr[0]).shortValue());
	paramvaltype = ((Short)paramval_ptr[0]).shortValue();
	switch (paramvaltype) {
	case 0:
	    break;
	case 1:
	    xdrOut.putString((String)(paramval_ptr[1]));
	    break;
	case 2:
	    xdrOut.putInt(((Integer)paramval_ptr[1]).intValue());
	    break;
	default:
	    throw new IOException();
	}
    }

    /**
     * Reverses put_Paramval. The short tag is stored in element 0 as a Short; element 1 becomes a
     * String for tag 1 or an Integer for tag 2, and stays null for tag 0. An unknown tag throws
     * IOException after the tag has already been read.
     */
    private static Object[] get_Paramval(OPLRPCInputStream xdrIn)
    throws IOException
    {
	short paramvaltype;
	int val;
	Object[] paramval_ptr = new Object[2];

	paramvaltype = xdrIn.getShort();
	paramval_ptr[0] = new Short(paramvaltype);
	switch (paramvaltype) {
	case 0:
	    break;
	case 1:
	    paramval_ptr[1] = xdrIn.getString();
	    break;
	case 2:
	    val = xdrIn.getInt();
	    paramval_ptr[1] = new Integer(val);
	    break;
	default:
	    throw new IOException();
	}
	return paramval_ptr;
    }
    
    /**
     * Sends one driver parameter on handle 0 with id 0x10030002 and a tag-0 value, then starts the
     * handshake. The parameter call runs over the current channel first. A DRVException from it is
     * rethrown as IOException with the same message, and the handshake is then skipped.
     */
    public void SetupSSL()
    throws IOException
    {
      // One element is enough, because put_Paramval reads only element 0 when the tag is 0.
      Object[] optval = new Object[1];

      optval[0] = new Short((short) 0);
      try
      {
	dbsv_setdrvparameter(0, 0x10030002, optval);
      }
      catch (DRVException e)
      {
	throw new IOException(e.getMessage());
      }
      StartSSLHandshake();
    }

    // AppEvent Handling Entries
    private int ConvertError(int svchnd, int sts)
    throws DRVException
    {
      // Used where more than zero counts as success: 0, 80 and 75 are returned to the caller and
      // every other status throws. With events enabled, error details are fetched even when sts is
      // 0, so each dbsv_executej call then makes a second round trip.
      if (isEventSupported)
      {
        ErrInfo errinfo = null;
        // Any failure while fetching details, including a DRVException from dbsv_errinfo's own
        // check, is swallowed, so the original status still decides the outcome.
        try
        {
          errinfo = dbsv_errinfo(svchnd);
        }
        catch (Exception e)
        { 
          errinfo = null; 
        }
        // Check4AgentEvent receives the status, the details, the connection and the listener list,
        // and returns the status that is then judged. If it returns 0, for example, nothing is
        // thrown.
        sts = OPLUtility.Check4AgentEvent(sts, errinfo, conn, listeners);
        if ((sts != 0)
          && (sts != 80)
          && (sts != 75))
          throw new DRVException(sts, errinfo);
      }
      else if ((sts != 0)
          && (sts != 80)
          && (sts != 75))
          throw new DRVException(sts);
      // Reached only with 0, 80 or 75.
      return sts;
    }
    
    private void CheckError(int svchnd, int sts)
    throws DRVException
    {
      // Callers invoke this only after a non-zero status. Without event support it always throws.
      // With event support, the status first passes through Check4AgentEvent, and the method
      // returns normally when that yields 0, so the caller returns its already decoded result.
      if (isEventSupported)
      {
        ErrInfo errinfo = null;
        try
        {
          // Re-enters this object's monitor from inside a synchronized caller; the nested request
          // follows the reply that was just read.
          errinfo = dbsv_errinfo(svchnd);
        }
        catch (Exception e)
        { 
          errinfo = null; 
        }
        sts = OPLUtility.Check4AgentEvent(sts, errinfo, conn, listeners);
        if (sts != 0)
          throw new DRVException(sts, errinfo);
      }
      else
        throw new DRVException(sts);
    }

  // AppEventListener Handling Entries
  public void addAppEventListener(AppEventListener el)
    {
      // Duplicates are kept because Vector.add does not check membership, so the same listener
      // added twice is stored twice.
      synchronized(listeners)
      {
        listeners.add(el);
      }
    }
    
    /**
     * Removes only the first matching entry and returns how many listeners remain; removing an
     * absent listener leaves the count unchanged. Locking the Vector makes remove and size one
     * step, so a concurrent add cannot change the returned count.
     */
    public int removeAppEventListener(AppEventListener el)
    {
      int size;
      synchronized(listeners)
      {
        listeners.remove(el);
        size = listeners.size();
      }
      return size;
    }

    /**
     * Stores the Connection handed to Check4AgentEvent and turns event-aware error handling on or
     * off for later calls. Before the first call, conn is null and event handling is off.
     */
    public void setConnection(Connection conn, boolean isEventSupported)
    {
      this.conn = conn;
      this.isEventSupported = isEventSupported;
    }
    
}
