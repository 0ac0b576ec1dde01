/*
 * Carries the procedure qualifier, owner and name for a procedures request, written as three
 * strings in field order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDProcedures {
    String    procQualifier;
    String    procOwner;
    String    procName;

    protected static void 
    _put(DDProcedures _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.procQualifier);
	_output.putString(_this.procOwner);
	_output.putString(_this.procName);
    }

}
