/*
 * Carries the table qualifier, owner, name and type for a tables request; _put writes the four
 * strings in field order.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDTables {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;
    String    tableType;

    protected static void 
    _put(DDTables _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
	_output.putString(_this.tableType);
    }

}
