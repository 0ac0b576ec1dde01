package openlink.jdbc4;

import java.io.IOException;

import javax.transaction.xa.Xid;

/**
 * X/Open transaction id: format id, global transaction id and branch qualifier. Written as the
 * format id followed by the two byte strings, each as a length and its bytes.
 */
public class XID implements Xid
{
    public static final int MAXGTRIDSIZE = 64;
    public static final int MAXBQUALSIZE = 64;

    public int formatID;
    public byte[] gtrid;
    public byte[] bqual;

    public XID (int formatID, byte[] gtrid, byte[] bqual)
    {
	this.formatID = formatID;
	this.gtrid = gtrid != null ? gtrid : new byte[0];
	this.bqual = bqual != null ? bqual : new byte[0];
    }

    public int getFormatId ()
    {
	return formatID;
    }

    public byte[] getGlobalTransactionId ()
    {
	return gtrid;
    }

    public byte[] getBranchQualifier ()
    {
	return bqual;
    }

    public boolean equals (Object o)
    {
	if (!(o instanceof XID))
	    return false;
	XID x = (XID) o;
	return formatID == x.formatID && java.util.Arrays.equals (gtrid, x.gtrid)
	    && java.util.Arrays.equals (bqual, x.bqual);
    }

    public int hashCode ()
    {
	return formatID ^ java.util.Arrays.hashCode (gtrid) ^ java.util.Arrays.hashCode (bqual);
    }

    protected static void _put (XID _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putInt (_this.formatID);
	_output.put_bytes (_this.gtrid, MAXGTRIDSIZE);
	_output.put_bytes (_this.bqual, MAXBQUALSIZE);
    }

    protected static XID _get (OPLRPCInputStream _input)
	throws IOException
    {
	int formatID = _input.getInt ();
	byte[] gtrid = _input.get_bytes (MAXGTRIDSIZE);
	byte[] bqual = _input.get_bytes (MAXBQUALSIZE);
	return new XID (formatID, gtrid, bqual);
    }
}
