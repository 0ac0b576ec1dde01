/*
 * Carries the table's qualifier, owner and name plus colType, scope and nullable; _put writes the
 * three strings first, then the three values as shorts.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDSpecialColumns {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;
    short    colType;
    short    scope;
    short    nullable;

    protected static void 
    _put(DDSpecialColumns _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
	_output.putShort(_this.colType);
	_output.putShort(_this.scope);
	_output.putShort(_this.nullable);
    }

}
