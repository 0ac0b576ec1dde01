/*
 * Carries the qualifier, owner and name of both tables in a foreign-key request; _put writes the
 * primary-key table's three strings first, then the foreign-key table's.
 */
package openlink.jdbc4;

import java.io.IOException;

class DDForeignKeys {
    String    pkTableQualifier;
    String    pkTableOwner;
    String    pkTableName;
    String    fkTableQualifier;
    String    fkTableOwner;
    String    fkTableName;

    protected static void 
    _put(DDForeignKeys _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.pkTableQualifier);
	_output.putString(_this.pkTableOwner);
	_output.putString(_this.pkTableName);
	_output.putString(_this.fkTableQualifier);
	_output.putString(_this.fkTableOwner);
	_output.putString(_this.fkTableName);
    }

}
