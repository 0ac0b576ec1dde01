/*
 * Decodes one reply: a byte buffer read with no length cap, then two ints stored as CType and
 * cbRemaining, in that order.
 */
package openlink.jdbc4;

import java.io.IOException;

class Getdatares {
	byte[] RcvBuff;
	int CType;
	int cbRemaining;

	/* ****************************************************************
	 * get
	 */
	protected static Getdatares _get(OPLRPCInputStream in) throws IOException
	{
		Getdatares arg = new Getdatares();
		arg.RcvBuff       = in.get_bytes(Integer.MAX_VALUE);
		arg.CType         = in.getInt();
		arg.cbRemaining   = in.getInt();
		return arg;
	}
}
