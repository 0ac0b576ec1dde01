/*
 * Carries the qualifier, owner, table and column names for a column-privileges request, and writes
 * them as four strings in that order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDColumnPrivileges {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;
    String    columnName;

    protected static void 
    _put(DDColumnPrivileges _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
	_output.putString(_this.columnName);
    }

}
