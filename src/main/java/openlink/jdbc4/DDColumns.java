/*
 * Carries the qualifier, owner, table and column names for a columns request; _put writes the four
 * strings in field order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDColumns {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;
    String    columnName;

    protected static void 
    _put(DDColumns _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
	_output.putString(_this.columnName);
    }

}
