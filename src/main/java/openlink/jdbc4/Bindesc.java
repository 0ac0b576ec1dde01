/*
 * Describes one parameter binding; _put writes sqlType, cType and precision as ints, then scale
 * and usage as shorts, and the reader must use the same order.
 */
package openlink.jdbc4;

import java.io.IOException;

class Bindesc {
    int		sqlType;
    int		cType;
    int		precision;
    short		scale;
    short		usage;

    protected static void _put(Bindesc _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putInt(_this.sqlType);
	_output.putInt(_this.cType);
	_output.putInt(_this.precision);
	_output.putShort(_this.scale);
	_output.putShort(_this.usage);
    }
}
