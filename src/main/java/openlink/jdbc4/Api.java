/*
 * Declares the calls a JDBC connection in this package makes on its driver: preparing and
 * executing statements, fetching rows and long data, positioned updates, catalog lookups,
 * transaction and savepoint control, and XA branch operations. Every dbsv_ method takes an int cv
 * first and may throw IOException or DRVException, so a caller has to handle both a failed
 * transport and an error the driver reports. Requests travel as the package's carrier types, such
 * as Bindesc, Coldesc, Batch, Dataset and the DD* name holders, each with a static _put that
 * writes its fields to an OPLRPCOutputStream. Replies come back as arrays or as holders such as
 * Xfetchres, Getdatares and Executebatchres.
 */
package openlink.jdbc4;

import java.sql.Connection;

import openlink.sql.AppEventListener;

/**
 * Package-private, so only classes in openlink.jdbc4 can implement or reference it; interface
 * members are implicitly public abstract, so the explicit public modifiers change nothing.
 */
interface Api
{
    /**
     * Listener registration declares no checked exceptions, unlike every dbsv_ call, and removal
     * reports its outcome as an int.
     */
    public void addAppEventListener (AppEventListener lstnr);
    public int removeAppEventListener (AppEventListener listener);
    /**
     * Hands over the java.sql.Connection together with the autoC flag; it declares no checked
     * exceptions, so any failure here can only surface as an unchecked exception.
     */
    public void		setConnection (Connection c, boolean autoC);
    /**
     * Driver parameters are exchanged as an untyped Object array selected by the int option, so
     * the caller must know which element types each option uses.
     */
    public Object[]		dbsv_getdrvparameter (int cv, int option)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_setdrvparameter (int cv, int option,
				 Object values[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * Returns error details as an ErrInfo, the same type a DRVException can carry in its errors
     * field.
     */
    public ErrInfo	dbsv_errinfo (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_cursor (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_endcursor (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public String		dbsv_getcursorname (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_setcursorname (int cv, String cname)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_prepare (int cv, String query)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_parameters (int cv, Dataset ds)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_execute (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Coldesc[]	dbsv_describecolumns (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Coldesc[]	dbsv_describeparams (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public String		dbsv_nativesql (int cv, String sql)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * Each Bindesc in the array is one parameter binding, serialized by Bindesc._put as three ints
     * and then two shorts.
     */
    public void		dbsv_bind (int cv, Bindesc bindings[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * rows is a short, so a single fetch can request at most 32767 rows; descs is the Coldesc
     * array describing the columns.
     */
    public Dataset	dbsv_fetch (int cv, short rows, Coldesc descs[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_close (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_commit (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_rollback (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_moreresults (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Xfetchres	dbsv_extendedfetch (int cv, int fetchType, Coldesc descs[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public short[]	dbsv_setpos (int cv, int row, short op, short lock,
			     Dataset newData, short colNums[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Getdatares	dbsv_getdata (int cv, int colNum, int rowNum, int amount)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * None of the catalog calls returns a value; each passes one DD* holder whose _put writes its
     * name fields in declaration order.
     */
    public void		dbsv_columnprivileges (int cv, DDColumnPrivileges colPriv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_columns (int cv, DDColumns cols)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_foreignkeys (int cv, DDForeignKeys fk)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_primarykeys (int cv, DDPrimaryKeys pk)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_procedurecolumns (int cv, DDProcedureColumns cols)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_procedures (int cv, DDProcedures procs)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_specialcolumns (int cv, DDSpecialColumns cols)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_statistics (int cv, DDStatistics stats)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_tableprivileges (int cv, DDTablePrivileges priv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_tables (int cv, DDTables tables)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_typeinfo (int cv, short dataType)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Xfetchres	dbsv_extendedfetch2 (int cv, int fetchType,
			     int rowsetSize, Coldesc descs[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_execute2 (int cv, String query, Dataset ds,
			     Bindesc ins[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Executejres	dbsv_executej (int cv, String query, Dataset ds,
			     Bindesc[] desc, int rowsetSize)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_preparej (int cv, String query, int concurrencyType,
			     int cursorModel)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Fetchprocjres	dbsv_fetchprocj (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Xfetchres	dbsv_extendedfetch2j (int cv, int orientation, int rowsetSize,
			    Coldesc[] descs)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Getdatares	dbsv_getdataj (int cv, int colNum, int rowNum,
			    int amount)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * Takes the whole batch as an array of Batch entries, each holding SQL text, bindings and
     * optional parameter data, and returns a single Executebatchres.
     */
    public Executebatchres	dbsv_executebatchj (int cv, Batch batt[])
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public void		dbsv_savepointj (int cv, int op,
			    String name)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    /**
     * All XA calls take rmid and flags; xaclose, xaopen and xarecover carry no XID, and every XA
     * call except xarecover returns a plain int.
     */
    public int		dbsv_xaclose (int cv, String xa_info, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xacommit (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xaend (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xaforget (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xaopen (int cv, int rmid, String xa_info,
			    int count, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xaprepare (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public Xarcvrres	dbsv_xarecover (int cv, int count, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xarollback (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
    public int		dbsv_xastart (int cv, XID xid, int rmid, int flags)
	throws java.io.IOException, openlink.jdbc4.DRVException;
     public void dbsv_cancel (int cv)
	throws java.io.IOException, openlink.jdbc4.DRVException;
}
