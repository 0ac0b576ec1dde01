package openlink.jdbc4;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * STAND-IN for the database agent: answers the ODBC information codes that OPLDatabaseMetaData
 * asks for, from HSQLDB's own DatabaseMetaData.
 */
class StandInInfo
{
  /**
   * The answer to ODBC information code, a String or an Integer; null for a code not answered.
   */
  static Object get (DatabaseMetaData md, int code) throws SQLException
  {
    switch (code)
      {
      case 13:			/* SQL_SERVER_NAME */
      case 17:			/* SQL_DBMS_NAME */
	return md.getDatabaseProductName ();
      case 18:			/* SQL_DBMS_VER */
	return md.getDatabaseProductVersion ();
      case 47:			/* SQL_USER_NAME */
	return md.getUserName ();
      default:
	return null;
      }
  }
}
