package openlink.jdbc4;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the database agent: answers the ODBC information codes that OPLDatabaseMetaData
 * asks for, from HSQLDB's own DatabaseMetaData, as the ODBC values the driver decodes. Flags go
 * as "Y"/"N", numbers and bit masks as Integers.
 */
class StandInInfo
{
  private static final List<String> NUMERIC = Arrays.asList (
    "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT", "EXP", "FLOOR", "LOG", "MOD",
    "SIGN", "SIN", "SQRT", "TAN", "PI", "RAND", "DEGREES", "LOG10", "POWER", "RADIANS", "ROUND",
    "TRUNCATE");
  private static final List<String> STRING = Arrays.asList (
    "CONCAT", "INSERT", "LEFT", "LTRIM", "LENGTH", "LOCATE", "LCASE", "REPEAT", "REPLACE", "RIGHT",
    "RTRIM", "SUBSTRING", "UCASE", "ASCII", "CHAR", "DIFFERENCE", "LOCATE_2", "SOUNDEX", "SPACE");
  private static final List<String> SYSTEM = Arrays.asList ("USER", "DATABASE", "IFNULL");
  private static final List<String> TIMEDATE = Arrays.asList (
    "NOW", "CURDATE", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "MONTH", "QUARTER", "WEEK", "YEAR",
    "CURTIME", "HOUR", "MINUTE", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "DAYNAME",
    "MONTHNAME");
  /* the JDBC types of the SQL_CVT_ bits, lowest first, and of the codes SQL_CONVERT_BIGINT on */
  private static final int[] CVT = {
    Types.CHAR, Types.NUMERIC, Types.DECIMAL, Types.INTEGER, Types.SMALLINT, Types.FLOAT,
    Types.REAL, Types.DOUBLE, Types.VARCHAR, Types.LONGVARCHAR, Types.BINARY, Types.VARBINARY,
    Types.BIT, Types.TINYINT, Types.BIGINT, Types.DATE, Types.TIME, Types.TIMESTAMP,
    Types.LONGVARBINARY };
  private static final int[] CONVERT = {
    Types.BIGINT, Types.BINARY, Types.BIT, Types.CHAR, Types.DATE, Types.DECIMAL, Types.DOUBLE,
    Types.FLOAT, Types.INTEGER, Types.LONGVARCHAR, Types.NUMERIC, Types.REAL, Types.SMALLINT,
    Types.TIME, Types.TIMESTAMP, Types.TINYINT, Types.VARBINARY, Types.VARCHAR,
    Types.LONGVARBINARY };

  private static int bits (String list, List<String> names)
  {
    int b = 0;
    for (String f : list.toUpperCase ().split (","))
      if (names.indexOf (f.trim ()) >= 0)
	b |= 1 << names.indexOf (f.trim ());
    return b;
  }

  private static int bit (boolean b, int v)
  {
    return b ? v : 0;
  }

  private static int identifierCase (boolean mixed, boolean upper, boolean lower)
  {
    return mixed ? 3 : upper ? 1 : lower ? 2 : 4;
  }

  private static int cursorBehaviour (boolean preserve)
  {
    /* SQL_CB_PRESERVE, else SQL_CB_CLOSE */
    return preserve ? 2 : 1;
  }

  /**
   * The answer to ODBC information code, a String or an Integer; null for a code not answered.
   */
  static Object get (DatabaseMetaData md, int code) throws SQLException
  {
    if (code >= 0x35 && code <= 0x47)
      {
	int from = CONVERT[code - 0x35];
	int b = 0;
	// Only the SQL_CVT_ bits from CHAR to LONGVARBINARY are ever set. The wide-character, interval
	// and GUID bits that ODBC also defines stay 0 here.
	for (int i = 0; i < CVT.length; i++)
	  b |= bit (md.supportsConvert (from, CVT[i]), 1 << i);
	return b;
      }
    switch (code)
      {
      case 13:			/* SQL_SERVER_NAME */
      case 17:			/* SQL_DBMS_NAME */
	return md.getDatabaseProductName ();
      case 18:			/* SQL_DBMS_VER */
	return md.getDatabaseProductVersion ();
      case 47:			/* SQL_USER_NAME */
	return md.getUserName ();
      case 0x0E:
	return md.getSearchStringEscape ();
      case 0x1D:
	return md.getIdentifierQuoteString ();
      case 0x59:
	return md.getSQLKeywords ();
      case 0x27:
	return md.getSchemaTerm ();
      case 0x28:
	return md.getProcedureTerm ();
      case 0x29:
	return md.getCatalogSeparator ();
      case 0x2A:
	return md.getCatalogTerm ();
      case 0x5E:
	return md.getExtraNameCharacters ();
      case 0x13:
	return md.allTablesAreSelectable () ? "Y" : "N";
      case 0x14:
	return md.allProceduresAreCallable () ? "Y" : "N";
      case 0x15:
	return md.supportsStoredProcedures () ? "Y" : "N";
      case 0x19:
	return md.isReadOnly () ? "Y" : "N";
      case 0x1B:
	return md.supportsExpressionsInOrderBy () ? "Y" : "N";
      case 0x24:
	return md.supportsMultipleResultSets () ? "Y" : "N";
      case 0x25:
	return md.supportsMultipleTransactions () ? "Y" : "N";
      case 0x26:
	return md.supportsOuterJoins () ? "Y" : "N";
      case 0x49:
	return md.supportsIntegrityEnhancementFacility () ? "Y" : "N";
      case 0x57:
	return md.supportsColumnAliasing () ? "Y" : "N";
      case 0x5A:
	return md.supportsOrderByUnrelated () ? "N" : "Y";
      case 0x67:
	return md.doesMaxRowSizeIncludeBlobs () ? "Y" : "N";
      case 0x71:
	return md.supportsLikeEscapeClause () ? "Y" : "N";
      case 0x0F:			/* SQL_ODBC_SQL_CONFORMANCE */
	return md.supportsExtendedSQLGrammar () ? 2 : md.supportsCoreSQLGrammar () ? 1 : 0;
      case 118:			/* SQL_SQL_CONFORMANCE */
	return md.supportsANSI92FullSQL () ? 8 : md.supportsANSI92IntermediateSQL () ? 4
	  : md.supportsANSI92EntryLevelSQL () ? 1 : 0;
      case 0x16:			/* SQL_CONCAT_NULL_BEHAVIOR */
	return md.nullPlusNonNullIsNull () ? 0 : 1;
      case 0x17:
	return cursorBehaviour (md.supportsOpenCursorsAcrossCommit ());
      case 0x18:
	return cursorBehaviour (md.supportsOpenCursorsAcrossRollback ());
      case 0x1A:
	return md.getDefaultTransactionIsolation ();
      case 0x1C:
	return identifierCase (md.supportsMixedCaseIdentifiers (), md.storesUpperCaseIdentifiers (),
			       md.storesLowerCaseIdentifiers ());
      case 0x5D:
	return identifierCase (md.supportsMixedCaseQuotedIdentifiers (),
			       md.storesUpperCaseQuotedIdentifiers (),
			       md.storesLowerCaseQuotedIdentifiers ());
      case 0x1E:
	return md.getMaxColumnNameLength ();
      case 0x1F:
	return md.getMaxCursorNameLength ();
      case 0x20:
	return md.getMaxSchemaNameLength ();
      case 0x21:
	return md.getMaxProcedureNameLength ();
      case 0x22:
	return md.getMaxCatalogNameLength ();
      case 0x23:
	return md.getMaxTableNameLength ();
      case 0x61:
	return md.getMaxColumnsInGroupBy ();
      case 0x62:
	return md.getMaxColumnsInIndex ();
      case 0x63:
	return md.getMaxColumnsInOrderBy ();
      case 0x64:
	return md.getMaxColumnsInSelect ();
      case 0x65:
	return md.getMaxColumnsInTable ();
      case 0x66:
	return md.getMaxIndexLength ();
      case 0x68:
	return md.getMaxRowSize ();
      case 0x69:
	return md.getMaxStatementLength ();
      case 0x6A:
	return md.getMaxTablesInSelect ();
      case 0x6B:
	return md.getMaxUserNameLength ();
      case 0x6C:
	return md.getMaxCharLiteralLength ();
      case 0x70:
	return md.getMaxBinaryLiteralLength ();
      case 0x00:			/* SQL_ACTIVE_CONNECTIONS */
	return md.getMaxConnections ();
      case 0x01:			/* SQL_ACTIVE_STATEMENTS */
	return md.getMaxStatements ();
      case 0x2B:			/* SQL_SCROLL_CONCURRENCY */
	return 1 | bit (md.supportsResultSetConcurrency (ResultSet.TYPE_SCROLL_INSENSITIVE,
							 ResultSet.CONCUR_UPDATABLE), 8);
      case 0x2C:			/* SQL_SCROLL_OPTIONS: forward only, static */
	return 1 | bit (md.supportsResultSetType (ResultSet.TYPE_SCROLL_INSENSITIVE), 0x10);
      case 0x53:			/* SQL_STATIC_SENSITIVITY */
	return bit (md.ownInsertsAreVisible (ResultSet.TYPE_SCROLL_INSENSITIVE), 1)
	  | bit (md.ownDeletesAreVisible (ResultSet.TYPE_SCROLL_INSENSITIVE), 2)
	  | bit (md.ownUpdatesAreVisible (ResultSet.TYPE_SCROLL_INSENSITIVE), 4);
      case 0x91:			/* cursor attributes 2: dynamic and keyset cursors are not had */
      case 0x97:
	return 0;
      case 0xA8:			/* static cursors: read only and by values */
	return 1 | bit (md.supportsResultSetConcurrency (ResultSet.TYPE_SCROLL_INSENSITIVE,
							 ResultSet.CONCUR_UPDATABLE), 8);
      case 0x2E:			/* SQL_TXN_CAPABLE */
	return !md.supportsTransactions () ? 0
	  : md.supportsDataDefinitionAndDataManipulationTransactions () ? 2
	  : md.dataDefinitionCausesTransactionCommit () ? 3
	  : md.dataDefinitionIgnoredInTransactions () ? 4 : 1;
      case 0x48:			/* SQL_TXN_ISOLATION_OPTION */
	{
	  int b = 0;
	  for (int level : new int[] { Connection.TRANSACTION_READ_UNCOMMITTED,
				       Connection.TRANSACTION_READ_COMMITTED,
				       Connection.TRANSACTION_REPEATABLE_READ,
				       Connection.TRANSACTION_SERIALIZABLE })
	    b |= bit (md.supportsTransactionIsolationLevel (level), level);
	  return b;
	}
      case 0x30:			/* SQL_CONVERT_FUNCTIONS */
	return bit (md.supportsConvert (), 1);
      case 0x31:
	return bits (md.getNumericFunctions (), NUMERIC);
      case 0x32:
	return bits (md.getStringFunctions (), STRING);
      case 0x33:
	return bits (md.getSystemFunctions (), SYSTEM);
      case 0x34:
	return bits (md.getTimeDateFunctions (), TIMEDATE);
      case 0x4A:			/* SQL_CORRELATION_NAME */
	return md.supportsDifferentTableCorrelationNames () ? 1
	  : md.supportsTableCorrelationNames () ? 2 : 0;
      case 0x4B:
	return md.supportsNonNullableColumns () ? 1 : 0;
      case 0x50:			/* SQL_POSITIONED_STATEMENTS */
	return bit (md.supportsPositionedDelete (), 1) | bit (md.supportsPositionedUpdate (), 2)
	  | bit (md.supportsSelectForUpdate (), 4);
      case 0x54:			/* SQL_FILE_USAGE */
	return md.usesLocalFilePerTable () ? 1 : md.usesLocalFiles () ? 2 : 0;
      case 0x55:			/* SQL_NULL_COLLATION */
	return md.nullsAreSortedHigh () ? 0 : md.nullsAreSortedLow () ? 1
	  : md.nullsAreSortedAtStart () ? 2 : 4;
      case 0x56:			/* SQL_ALTER_TABLE */
	return bit (md.supportsAlterTableWithAddColumn (), 1)
	  | bit (md.supportsAlterTableWithDropColumn (), 2);
      case 0x58:			/* SQL_GROUP_BY */
	return !md.supportsGroupBy () ? 0 : md.supportsGroupByUnrelated () ? 3
	  : md.supportsGroupByBeyondSelect () ? 2 : 1;
      case 0x5B:			/* SQL_OWNER_USAGE */
	return bit (md.supportsSchemasInDataManipulation (), 1)
	  | bit (md.supportsSchemasInProcedureCalls (), 2)
	  | bit (md.supportsSchemasInTableDefinitions (), 4)
	  | bit (md.supportsSchemasInIndexDefinitions (), 8)
	  | bit (md.supportsSchemasInPrivilegeDefinitions (), 16);
      case 0x5C:			/* SQL_QUALIFIER_USAGE */
	return bit (md.supportsCatalogsInDataManipulation (), 1)
	  | bit (md.supportsCatalogsInProcedureCalls (), 2)
	  | bit (md.supportsCatalogsInTableDefinitions (), 4)
	  | bit (md.supportsCatalogsInIndexDefinitions (), 8)
	  | bit (md.supportsCatalogsInPrivilegeDefinitions (), 16);
      case 0x5F:			/* SQL_SUBQUERIES */
	return bit (md.supportsSubqueriesInComparisons (), 1)
	  | bit (md.supportsSubqueriesInExists (), 2) | bit (md.supportsSubqueriesInIns (), 4)
	  | bit (md.supportsSubqueriesInQuantifieds (), 8)
	  | bit (md.supportsCorrelatedSubqueries (), 16);
      case 0x60:			/* SQL_UNION */
	return bit (md.supportsUnion (), 1) | bit (md.supportsUnionAll (), 2);
      case 0x72:			/* SQL_QUALIFIER_LOCATION */
	return md.isCatalogAtStart () ? 1 : 2;
      case 65003:		/* SQL_OJ_CAPABILITIES */
	return !md.supportsOuterJoins () ? 0
	  : 1 | 2 | 8 | 0x10 | 0x20 | 0x40 | bit (md.supportsFullOuterJoins (), 4);
      default:
	return null;
      }
  }
}
