package openlink.jdbc4;

import java.io.IOException;

/**
 * Rows of cells: the rows of a fetched block, or the one row of a statement's parameters.
 *
 * In memory each row is laid out column after column; a cell is an indicator byte followed by the
 * column's xdr_width bytes (see OPLVar). The long kinds 15, 16 and 26 keep their value in
 * longdata[row * nCols + col].
 *
 * Wire form:
 *   int nRows, int nCols, int paramOp, then per column its int fetchType and int fetchLength;
 *   then per row, per column, one cell:
 *   - long kinds: int width, int indicator; with indicator 0 the width bytes follow (padded to 4;
 *     when paramOp is 1 a character value carries a terminating zero, counted in width), or
 *     width is -4 (SQL_NO_TOTAL) for a value left on the agent, read later with dbsv_getdata;
 *   - length-prefixed kinds 17 to 25 and 27: int indicator; with 0 the int length and the bytes;
 *   - other kinds: int indicator; with 0 the xdr_width bytes.
 */
class Dataset {
    /**
     * Sent as a long cell's width when its value stays on the agent; dbsv_getdata reads it later.
     */
    private static final int SQL_NO_TOTAL = -4;

    byte[] data;
    Object[] longdata;
    int nRows;
    int nCols;
    int paramOp;
    private Coldesc[] cols;
    private int rowWidth;
    private int[] colOffsets;

    private Dataset (int nRows, Coldesc[] cols, int paramOp)
    {
	this.nRows = nRows;
	this.nCols = cols.length;
	this.cols = cols;
	this.paramOp = paramOp;
	colOffsets = new int[nCols];
	rowWidth = 0;
	// Each cell takes one indicator byte and then its xdr_width bytes. With widths 4 and 8 the
	// offsets are 0 and 5, and a row takes 14 bytes.
	for (int i = 0; i < nCols; i++) {
	    colOffsets[i] = rowWidth;
	    rowWidth += 1 + cols[i].xdr_width;
	}
	int size = nRows * rowWidth;
	data = BufferCache.getBuffer (size);
	// Only the first size bytes are cleared and used. Every indicator starts at 0, the indicator
	// of a value that is present.
	java.util.Arrays.fill (data, 0, size, (byte) 0);
	longdata = new Object[nRows * nCols];
    }

    /**
     * A dataset of nRows rows in the layout of cols, every cell null.
     */
    protected static Dataset getEmpty (int nRows, Coldesc[] cols, int paramOp)
    {
	Dataset ds = new Dataset (nRows, cols, paramOp);
	// -1 in the indicator byte marks the cell null, and _put sends that byte as the cell's
	// indicator.
	for (int r = 0; r < nRows; r++)
	    for (int c = 0; c < ds.nCols; c++)
		ds.data[r * ds.rowWidth + ds.colOffsets[c]] = -1;
	return ds;
    }

    protected OPLVar getVar (Api server, int hStmt, int row, int col, OPLConnection conn)
    {
	Coldesc cd = cols[col];
	// The cell's offset and its longdata slot are worked out the same way _put and _get work them
	// out.
	return new OPLVar (this, server, hStmt, cd.fetchType, cd.xdr_width,
			   row * rowWidth + colOffsets[col], row * nCols + col,
			   cd.fetchLength, conn);
    }

    protected void close ()
    {
	// The fields are cleared so that no later access can reach the buffer once it is back in the
	// cache.
	BufferCache.putBuffer (data);
	data = null;
	longdata = null;
    }

    /**
     * Bytes one cell of C type cType holding len bytes takes.
     */
    protected static int get_WidthCol (int cType, int len)
    {
	// A throwaway description, so the width follows the same rule Coldesc.init applies to real
	// columns.
	Coldesc cd = new Coldesc ();
	cd.fetchType = cType;
	cd.fetchLength = len;
	cd.init ();
	return cd.xdr_width;
    }

    private static boolean isLong (int fetchType)
    {
	return fetchType == Coldesc.CTYPE_LCHR || fetchType == Coldesc.CTYPE_LBIN
	    || fetchType == Coldesc.CTYPE_WLCHR;
    }

    private static boolean isPrefixed (int fetchType)
    {
	// These kinds carry a 4-byte length before their bytes. WLCHR falls inside the range but is a
	// long kind.
	return fetchType >= Coldesc.CTYPE_VCHR && fetchType <= Coldesc.CTYPE_WVCHR32
	    && fetchType != Coldesc.CTYPE_WLCHR;
    }

    protected static void _put (Dataset ds, OPLRPCOutputStream out)
	throws IOException
    {
	// A null dataset writes nothing at all, not even the header.
	if (ds == null)
	    return;
	out.putInt (ds.nRows);
	out.putInt (ds.nCols);
	out.putInt (ds.paramOp);
	for (int c = 0; c < ds.nCols; c++) {
	    out.putInt (ds.cols[c].fetchType);
	    out.putInt (ds.cols[c].fetchLength);
	}
	for (int r = 0; r < ds.nRows; r++)
	    for (int c = 0; c < ds.nCols; c++) {
		int off = r * ds.rowWidth + ds.colOffsets[c];
		int ind = ds.data[off];
		int fetchType = ds.cols[c].fetchType;
		if (isLong (fetchType)) {
		    Object o = ds.longdata[r * ds.nCols + c];
		    // A null cell, or one whose slot holds nothing, goes as width 0 with its indicator, or
		    // with -1 when the indicator is 0 but no value was stored.
		    if (ind != 0 || o == null) {
			out.putInt (0);
			out.putInt (ind != 0 ? ind : -1);
		    } else if (o instanceof OPLStreamSaver) {
			((OPLStreamSaver) o)._put (out, ds.paramOp);
		    } else if (o instanceof OPLInputStreamFactory) {
			// The value is still on the agent, so it goes back as SQL_NO_TOTAL with no bytes.
			out.putInt (SQL_NO_TOTAL);
			out.putInt (0);
		    } else {
			byte[] b = (byte[]) o;
			// Under paramOp 1 a character value carries one terminating zero, counted in the
			// width: 5 bytes go as width 6.
			int term = fetchType != Coldesc.CTYPE_LBIN ? ds.paramOp : 0;
			out.putInt (b.length + term);
			out.putInt (0);
			out.put_opaque0 (b, 0, b.length, term);
		    }
		} else {
		    out.putInt (ind);
		    if (ind != 0)
			continue;
		    if (isPrefixed (fetchType)) {
			// Big-endian length from the 4 bytes after the indicator. Prefix and bytes go as one
			// opaque of 4 + len, so the padding covers both, as _get expects.
			int len = (ds.data[off + 1] & 0xff) << 24 | (ds.data[off + 2] & 0xff) << 16
			    | (ds.data[off + 3] & 0xff) << 8 | (ds.data[off + 4] & 0xff);
			out.put_opaque (ds.data, off + 1, 4 + len);
		    } else
			out.put_opaque (ds.data, off + 1, ds.cols[c].xdr_width);
		}
	    }
    }

    /**
     * cd, where given, are the descriptions of the columns; else the header's fetch types make the
     * layout.
     */
    protected static Dataset _get (OPLRPCInputStream in, Coldesc[] cd)
	throws IOException
    {
	int nRows = in.getInt ();
	int nCols = in.getInt ();
	int paramOp = in.getInt ();
	// Negative counts, or descriptions that do not match the header's column count, are rejected
	// before anything is allocated.
	if (nRows < 0 || nCols < 0 || (cd != null && cd.length != nCols))
	    throw new IOException (OPLMessage.getMessage (OPLMessage.err_RPC_deserialization_error));
	Coldesc[] cols = new Coldesc[nCols];
	for (int c = 0; c < nCols; c++) {
	    Coldesc col = new Coldesc ();
	    col.fetchType = in.getInt ();
	    col.fetchLength = in.getInt ();
	    col.init ();
	    // The header's pairs are always read, to keep the stream in step, even when cd takes their
	    // place.
	    cols[c] = cd != null ? cd[c] : col;
	}
	Dataset ds = new Dataset (nRows, cols, paramOp);
	for (int r = 0; r < nRows; r++)
	    for (int c = 0; c < nCols; c++) {
		int off = r * ds.rowWidth + ds.colOffsets[c];
		int fetchType = cols[c].fetchType;
		if (isLong (fetchType)) {
		    int width = in.getInt ();
		    int ind = in.getInt ();
		    // The indicator is kept as its low byte, so -1 stays -1.
		    ds.data[off] = (byte) ind;
		    if (ind != 0)
			continue;
		    // Only the column and row are kept; the value is fetched on demand.
		    if (width == SQL_NO_TOTAL) {
			ds.longdata[r * nCols + c] = new OPLInputStreamFactory (fetchType, c, r);
			continue;
		    }
		    byte[] b = new byte[width];
		    in.get_opaque (b, 0, width);
		    // Drops the terminating zero that _put adds under paramOp 1, so the stored value is
		    // the bare bytes.
		    if (paramOp == 1 && fetchType != Coldesc.CTYPE_LBIN && width > 0)
			b = java.util.Arrays.copyOf (b, width - 1);
		    ds.longdata[r * nCols + c] = b;
		} else {
		    int ind = in.getInt ();
		    ds.data[off] = (byte) ind;
		    if (ind != 0)
			continue;
		    if (isPrefixed (fetchType)) {
			int len = in.getInt ();
			// The cell holds 4 prefix bytes, so at most xdr_width - 4 value bytes fit; a larger
			// len would run into the next cell.
			if (len < 0 || len > cols[c].xdr_width - 4)
			    throw new IOException (OPLMessage.getMessage (OPLMessage.err_Bad_size_of_bytes));
			// Stored big-endian, in the order _put reads it back.
			ds.data[off + 1] = (byte) (len >>> 24);
			ds.data[off + 2] = (byte) (len >>> 16);
			ds.data[off + 3] = (byte) (len >>> 8);
			ds.data[off + 4] = (byte) len;
			in.get_opaque (ds.data, off + 5, len);
			// the writer padded the prefix and the bytes together, to the same boundary
		    } else
			in.get_opaque (ds.data, off + 1, cols[c].xdr_width);
		}
	    }
	return ds;
    }
}
