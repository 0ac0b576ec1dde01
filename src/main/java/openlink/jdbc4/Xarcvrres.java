package openlink.jdbc4;

import java.io.IOException;

/**
 * Answer of xa_recover: the XA return code, then the count and the prepared branches.
 */
class Xarcvrres {
    int xarc;
    XID[] xIds;

    protected static Xarcvrres _get(OPLRPCInputStream _input)
	throws IOException
    {
	Xarcvrres _this = new Xarcvrres();
	_this.xarc = _input.getInt();
	int count = _input.getInt();
	if (count < 0)
	    throw new IOException("Invalid XID count: " + count);
	_this.xIds = new XID[count];
	for (int i = 0; i < count; i++)
	    _this.xIds[i] = XID._get(_input);
	return _this;
    }
}
