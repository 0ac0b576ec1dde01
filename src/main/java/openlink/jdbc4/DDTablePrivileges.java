/*
 * Carries the table qualifier, owner and name for a table-privileges request, written as three
 * strings in field order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDTablePrivileges {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;

    protected static void 
    _put(DDTablePrivileges _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
    }

}
