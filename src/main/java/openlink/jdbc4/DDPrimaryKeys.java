/*
 * Carries the qualifier, owner and table name for a primary-keys request, written as three strings
 * in that order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDPrimaryKeys {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;

    protected static void 
    _put(DDPrimaryKeys _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
    }

}
