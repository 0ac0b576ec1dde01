/*
 * Carries the table qualifier, owner and name plus unique and accuracy; _put writes the three
 * strings, then both values as shorts.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDStatistics {
    String    tableQualifier;
    String    tableOwner;
    String    tableName;
    short    unique;
    short    accuracy;

    protected static void 
    _put(DDStatistics _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.tableQualifier);
	_output.putString(_this.tableOwner);
	_output.putString(_this.tableName);
	_output.putShort(_this.unique);
	_output.putShort(_this.accuracy);
    }

}
