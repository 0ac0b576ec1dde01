package openlink.jdbc4;

import java.io.IOException;

/**
 * One block of an extended fetch: the absolute, 1-based row it begins at, how many rows came,
 * then the rows with their status as a Rowsetscrs.
 */
class Xfetchres {
    int firstRow;
    int numRows;
    Rowsetscrs rows;

    protected static Xfetchres _get(OPLRPCInputStream _input, Coldesc[] cd)
	throws IOException
    {
	Xfetchres _this = new Xfetchres();
	_this.firstRow = _input.getInt();
	_this.numRows = _input.getInt();
	_this.rows = Rowsetscrs._get(_input, cd);
	return _this;
    }
}
