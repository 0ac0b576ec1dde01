/*
 * Carries the procedure qualifier, owner and name plus a column name for a procedure-columns
 * request, written as four strings in field order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDProcedureColumns {
    String    procQualifier;
    String    procOwner;
    String    procName;
    String    columnName;

    protected static void 
    _put(DDProcedureColumns _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.procQualifier);
	_output.putString(_this.procOwner);
	_output.putString(_this.procName);
	_output.putString(_this.columnName);
    }

}
