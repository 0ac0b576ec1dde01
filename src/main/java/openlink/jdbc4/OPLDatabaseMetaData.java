/*
 * Implements java.sql.DatabaseMetaData for one connection by querying a driver server object (Api)
 * for ODBC-style info values and catalog result sets. Scalar answers come from doGetBoolean,
 * doGetInteger and doGetString. Each sends an info code to dbsv_getdrvparameter and keeps the
 * reply as text in a per-instance array, so later calls for the same code skip the server. Most
 * public getters then compare that value with one fixed code or test one bit flag. Catalog methods
 * open a statement handle with createHStmt, run one dbsv_ catalog call and describe its columns,
 * then wrap the handle and the column layout in an OPLResultSet; they end the handle themselves
 * only when a step fails. Several JDBC-only queries build a fixed column layout with no server
 * call, and some capabilities are answered with constants.
 */
package openlink.jdbc4;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

public class OPLDatabaseMetaData implements DatabaseMetaData {
    /**
     * Driver endpoint that every info lookup and catalog call goes through; its dbsv_ methods take
     * either hConn or a statement handle opened by createHStmt.
     */
    private Api server;
    private String url;
    /**
     * Connection handle copied from the OPLConnection in the constructor. It is sent with every
     * info request and passed to OPLMessage so errors are built against this connection.
     */
    private int hConn;
    private int hStmt;
    private OPLConnection conn;
    /**
     * Connection properties. Only the "CursorModel" entry is read here, to choose between dynamic
     * and keyset cursor attributes when answering scroll-sensitive questions.
     */
    private java.util.Properties connOptions;

    /**
     * Sets both the size of cache_info and which info codes are memoized. Codes 0 to 179 are
     * cached, while larger ones such as SQL_OJ_CAPABILITIES (65003) are fetched again on every
     * call.
     */
    private final static int MAX_CACHED_VALUE = 180;	// Cached value if less than MAX_CACHED_VALUE
    /**
     * Memo of info replies, indexed directly by info code and stored as text whichever getter
     * fetched them. A null slot means not fetched yet; a failed lookup leaves the slot null, so
     * the next call asks the server again.
     */
    private String[] cache_info;

    /**
     * Info codes sent in the low part of the dbsv_getdrvparameter request word. The names follow
     * ODBC SQLGetInfo items, and each public getter picks the code whose reply it interprets.
     */
    private final static int SQL_ACTIVE_CONNECTIONS = 0x0000;
    private final static int SQL_ACTIVE_STATEMENTS = 0x0001;
    private final static int SQL_DATA_SOURCE_NAME = 0x0002;
    private final static int SQL_DRIVER_HDBC = 0x0003;
    private final static int SQL_DRIVER_HENV = 0x0004;
    private final static int SQL_DRIVER_HSTMT = 0x0005;
    private final static int SQL_DRIVER_NAME = 0x0006;
    private final static int SQL_DRIVER_VER = 0x0007;
    private final static int SQL_FETCH_DIRECTION = 0x0008;
    private final static int SQL_ODBC_API_CONFORMANCE = 0x0009;
    private final static int SQL_ODBC_VER = 0x000A;
    private final static int SQL_ROW_UPDATES = 0x000B;
    private final static int SQL_ODBC_SAG_CLI_CONFORMANCE = 0x000C;
    /**
     * Protected rather than private, matching the protected doGetString, so code in this package
     * or a subclass can ask for the server name through the same cache.
     */
    protected final static int SQL_SERVER_NAME = 0x000D;
    private final static int SQL_SEARCH_PATTERN_ESCAPE = 0x000E;
    private final static int SQL_ODBC_SQL_CONFORMANCE = 0x000F;
    private final static int SQL_DATABASE_NAME = 0x0010;
    private final static int SQL_DBMS_NAME = 0x0011;
    private final static int SQL_DBMS_VER = 0x0012;
    private final static int SQL_ACCESSIBLE_TABLES = 0x0013;
    private final static int SQL_ACCESSIBLE_PROCEDURES = 0x0014;
    private final static int SQL_PROCEDURES = 0x0015;
    private final static int SQL_CONCAT_NULL_BEHAVIOR = 0x0016;
    private final static int SQL_CURSOR_COMMIT_BEHAVIOR = 0x0017;
    private final static int SQL_CURSOR_ROLLBACK_BEHAVIOR = 0x0018;
    private final static int SQL_DATA_SOURCE_READ_ONLY = 0x0019;
    private final static int SQL_DEFAULT_TXN_ISOLATION = 0x001A;
    private final static int SQL_EXPRESSIONS_IN_ORDERBY = 0x001B;
    private final static int SQL_IDENTIFIER_CASE = 0x001C;
    private final static int SQL_IDENTIFIER_QUOTE_CHAR = 0x001D;
    private final static int SQL_MAX_COLUMN_NAME_LEN = 0x001E;
    private final static int SQL_MAX_CURSOR_NAME_LEN = 0x001F;
    private final static int SQL_MAX_OWNER_NAME_LEN = 0x0020;
    private final static int SQL_MAX_PROCEDURE_NAME_LEN = 0x0021;
    private final static int SQL_MAX_QUALIFIER_NAME_LEN = 0x0022;
    private final static int SQL_MAX_TABLE_NAME_LEN = 0x0023;
    private final static int SQL_MULT_RESULT_SETS = 0x0024;
    private final static int SQL_MULTIPLE_ACTIVE_TXN = 0x0025;
    private final static int SQL_OUTER_JOINS = 0x0026;
    private final static int SQL_OWNER_TERM = 0x0027;
    private final static int SQL_PROCEDURE_TERM = 0x0028;
    private final static int SQL_QUALIFIER_NAME_SEPARATOR = 0x0029;
    private final static int SQL_QUALIFIER_TERM = 0x002A;
    private final static int SQL_SCROLL_CONCURRENCY = 0x002B;
    private final static int SQL_SCROLL_OPTIONS = 0x002C;
    private final static int SQL_TABLE_TERM = 0x002D;
    private final static int SQL_TXN_CAPABLE = 0x002E;
    private final static int SQL_USER_NAME = 0x002F;
    private final static int SQL_CONVERT_FUNCTIONS = 0x0030;
    private final static int SQL_NUMERIC_FUNCTIONS = 0x0031;
    /**
     * Single-bit flags tested against the SQL_NUMERIC_FUNCTIONS reply. The string, system and
     * time/date groups below follow the same pattern; their flag values overlap, but each group is
     * only compared with its own reply.
     */
    private final static int SQL_FN_NUM_ABS = 0x00000001;
    private final static int SQL_FN_NUM_ACOS = 0x00000002;
    private final static int SQL_FN_NUM_ASIN = 0x00000004;
    private final static int SQL_FN_NUM_ATAN = 0x00000008;
    private final static int SQL_FN_NUM_ATAN2 = 0x00000010;
    private final static int SQL_FN_NUM_CEILING = 0x00000020;
    private final static int SQL_FN_NUM_COS = 0x00000040;
    private final static int SQL_FN_NUM_COT = 0x00000080;
    private final static int SQL_FN_NUM_EXP = 0x00000100;
    private final static int SQL_FN_NUM_FLOOR = 0x00000200;
    private final static int SQL_FN_NUM_LOG = 0x00000400;
    private final static int SQL_FN_NUM_MOD = 0x00000800;
    private final static int SQL_FN_NUM_SIGN = 0x00001000;
    private final static int SQL_FN_NUM_SIN = 0x00002000;
    private final static int SQL_FN_NUM_SQRT = 0x00004000;
    private final static int SQL_FN_NUM_TAN = 0x00008000;
    private final static int SQL_FN_NUM_PI = 0x00010000;
    private final static int SQL_FN_NUM_RAND = 0x00020000;
    private final static int SQL_FN_NUM_DEGREES = 0x00040000;
    private final static int SQL_FN_NUM_LOG10 = 0x00080000;
    private final static int SQL_FN_NUM_POWER = 0x00100000;
    private final static int SQL_FN_NUM_RADIANS = 0x00200000;
    private final static int SQL_FN_NUM_ROUND = 0x00400000;
    private final static int SQL_FN_NUM_TRUNCATE = 0x00800000;
    private final static int SQL_STRING_FUNCTIONS = 0x0032;
    private final static int SQL_FN_STR_CONCAT = 0x00000001;
    private final static int SQL_FN_STR_INSERT = 0x00000002;
    private final static int SQL_FN_STR_LEFT = 0x00000004;
    private final static int SQL_FN_STR_LTRIM = 0x00000008;
    private final static int SQL_FN_STR_LENGTH = 0x00000010;
    private final static int SQL_FN_STR_LOCATE = 0x00000020;
    private final static int SQL_FN_STR_LCASE = 0x00000040;
    private final static int SQL_FN_STR_REPEAT = 0x00000080;
    private final static int SQL_FN_STR_REPLACE = 0x00000100;
    private final static int SQL_FN_STR_RIGHT = 0x00000200;
    private final static int SQL_FN_STR_RTRIM = 0x00000400;
    private final static int SQL_FN_STR_SUBSTRING = 0x00000800;
    private final static int SQL_FN_STR_UCASE = 0x00001000;
    private final static int SQL_FN_STR_ASCII = 0x00002000;
    private final static int SQL_FN_STR_CHAR = 0x00004000;
    private final static int SQL_FN_STR_DIFFERENCE = 0x00008000;
    private final static int SQL_FN_STR_LOCATE_2 = 0x00010000;
    private final static int SQL_FN_STR_SOUNDEX = 0x00020000;
    private final static int SQL_FN_STR_SPACE = 0x00040000;
    private final static int SQL_SYSTEM_FUNCTIONS = 0x0033;
    private final static int SQL_FN_SYS_USERNAME = 0x00000001;
    private final static int SQL_FN_SYS_DBNAME = 0x00000002;
    private final static int SQL_FN_SYS_IFNULL = 0x00000004;
    private final static int SQL_TIMEDATE_FUNCTIONS = 0x0034;
    private final static int SQL_FN_TD_NOW = 0x00000001;
    private final static int SQL_FN_TD_CURDATE = 0x00000002;
    private final static int SQL_FN_TD_DAYOFMONTH = 0x00000004;
    private final static int SQL_FN_TD_DAYOFWEEK = 0x00000008;
    private final static int SQL_FN_TD_DAYOFYEAR = 0x00000010;
    private final static int SQL_FN_TD_MONTH = 0x00000020;
    private final static int SQL_FN_TD_QUARTER = 0x00000040;
    private final static int SQL_FN_TD_WEEK = 0x00000080;
    private final static int SQL_FN_TD_YEAR = 0x00000100;
    private final static int SQL_FN_TD_CURTIME = 0x00000200;
    private final static int SQL_FN_TD_HOUR = 0x00000400;
    private final static int SQL_FN_TD_MINUTE = 0x00000800;
    private final static int SQL_FN_TD_SECOND = 0x00001000;
    private final static int SQL_FN_TD_TIMESTAMPADD = 0x00002000;
    private final static int SQL_FN_TD_TIMESTAMPDIFF = 0x00004000;
    private final static int SQL_FN_TD_DAYNAME = 0x00008000;
    private final static int SQL_FN_TD_MONTHNAME = 0x00010000;
    /**
     * Per-source-type info codes used by supportsConvert(int, int). Each reply is a mask of
     * SQL_CVT_* bits naming the target types that the source type converts to.
     */
    private final static int SQL_CONVERT_BIGINT = 0x0035;
    private final static int SQL_CONVERT_BINARY = 0x0036;
    private final static int SQL_CONVERT_BIT = 0x0037;
    private final static int SQL_CONVERT_CHAR = 0x0038;
    private final static int SQL_CONVERT_DATE = 0x0039;
    private final static int SQL_CONVERT_DECIMAL = 0x003A;
    private final static int SQL_CONVERT_DOUBLE = 0x003B;
    private final static int SQL_CONVERT_FLOAT = 0x003C;
    private final static int SQL_CONVERT_INTEGER = 0x003D;
    private final static int SQL_CONVERT_LONGVARCHAR = 0x003E;
    private final static int SQL_CONVERT_NUMERIC = 0x003F;
    private final static int SQL_CONVERT_REAL = 0x0040;
    private final static int SQL_CONVERT_SMALLINT = 0x0041;
    private final static int SQL_CONVERT_TIME = 0x0042;
    private final static int SQL_CONVERT_TIMESTAMP = 0x0043;
    private final static int SQL_CONVERT_TINYINT = 0x0044;
    private final static int SQL_CONVERT_VARBINARY = 0x0045;
    private final static int SQL_CONVERT_VARCHAR = 0x0046;
    private final static int SQL_CONVERT_LONGVARBINARY = 0x0047;
    private final static int SQL_CVT_CHAR = 0x00000001;
    private final static int SQL_CVT_NUMERIC = 0x00000002;
    private final static int SQL_CVT_DECIMAL = 0x00000004;
    private final static int SQL_CVT_INTEGER = 0x00000008;
    private final static int SQL_CVT_SMALLINT = 0x00000010;
    private final static int SQL_CVT_FLOAT = 0x00000020;
    private final static int SQL_CVT_REAL = 0x00000040;
    private final static int SQL_CVT_DOUBLE = 0x00000080;
    private final static int SQL_CVT_VARCHAR = 0x00000100;
    private final static int SQL_CVT_LONGVARCHAR = 0x00000200;
    private final static int SQL_CVT_BINARY = 0x00000400;
    private final static int SQL_CVT_VARBINARY = 0x00000800;
    private final static int SQL_CVT_BIT = 0x00001000;
    private final static int SQL_CVT_TINYINT = 0x00002000;
    private final static int SQL_CVT_BIGINT = 0x00004000;
    private final static int SQL_CVT_DATE = 0x00008000;
    private final static int SQL_CVT_TIME = 0x00010000;
    private final static int SQL_CVT_TIMESTAMP = 0x00020000;
    private final static int SQL_CVT_LONGVARBINARY = 0x00040000;
    private final static int SQL_TXN_ISOLATION_OPTION = 0x0048;
    private final static int SQL_ODBC_SQL_OPT_IEF = 0x0049;
    private final static int SQL_CORRELATION_NAME = 0x004A;
    private final static int SQL_NON_NULLABLE_COLUMNS = 0x004B;
    private final static int SQL_DRIVER_HLIB = 0x004C;
    private final static int SQL_DRIVER_ODBC_VER = 0x004D;
    private final static int SQL_LOCK_TYPES = 0x004E;
    private final static int SQL_POS_OPERATIONS = 0x004F;
    private final static int SQL_POSITIONED_STATEMENTS = 0x0050;
    private final static int SQL_GETDATA_EXTENSIONS = 0x0051;
    private final static int SQL_BOOKMARK_PERSISTENCE = 0x0052;
    private final static int SQL_STATIC_SENSITIVITY = 0x0053;
    private final static int SQL_FILE_USAGE = 0x0054;
    private final static int SQL_NULL_COLLATION = 0x0055;
    private final static int SQL_ALTER_TABLE = 0x0056;
    private final static int SQL_COLUMN_ALIAS = 0x0057;
    private final static int SQL_GROUP_BY = 0x0058;
    private final static int SQL_KEYWORDS = 0x0059;
    private final static int SQL_ORDER_BY_COLUMNS_IN_SELECT = 0x005A;
    private final static int SQL_OWNER_USAGE = 0x005B;
    private final static int SQL_QUALIFIER_USAGE = 0x005C;
    private final static int SQL_QUOTED_IDENTIFIER_CASE = 0x005D;
    private final static int SQL_SPECIAL_CHARACTERS = 0x005E;
    private final static int SQL_SUBQUERIES = 0x005F;
    private final static int SQL_UNION = 0x0060;
    private final static int SQL_MAX_COLUMNS_IN_GROUP_BY = 0x0061;
    private final static int SQL_MAX_COLUMNS_IN_INDEX = 0x0062;
    private final static int SQL_MAX_COLUMNS_IN_ORDER_BY = 0x0063;
    private final static int SQL_MAX_COLUMNS_IN_SELECT = 0x0064;
    private final static int SQL_MAX_COLUMNS_IN_TABLE = 0x0065;
    private final static int SQL_MAX_INDEX_SIZE = 0x0066;
    private final static int SQL_MAX_ROW_SIZE_INCLUDES_LONG = 0x0067;
    private final static int SQL_MAX_ROW_SIZE = 0x0068;
    private final static int SQL_MAX_STATEMENT_LEN = 0x0069;
    private final static int SQL_MAX_TABLES_IN_SELECT = 0x006A;
    private final static int SQL_MAX_USER_NAME_LEN = 0x006B;
    private final static int SQL_MAX_CHAR_LITERAL_LEN = 0x006C;
    private final static int SQL_TIMEDATE_ADD_INTERVALS = 0x006D;
    private final static int SQL_TIMEDATE_DIFF_INTERVALS = 0x006E;
    private final static int SQL_NEED_LONG_DATA_LEN = 0x006F;
    private final static int SQL_MAX_BINARY_LITERAL_LEN = 0x0070;
    private final static int SQL_LIKE_ESCAPE_CLAUSE = 0x0071;
    private final static int SQL_QUALIFIER_LOCATION = 0x0072;

    /**
     * Second cursor-attribute codes, one pair per cursor kind; their replies are masks of
     * SQL_CA2_* bits read by the concurrency and visibility methods. All of them are below
     * MAX_CACHED_VALUE, so each is fetched successfully at most once per instance.
     */
    private final static int SQL_DYNAMIC_CURSOR_ATTRIBUTES1 = 0x0090;
    private final static int SQL_DYNAMIC_CURSOR_ATTRIBUTES2 = 0x0091;
    private final static int SQL_FORWARD_ONLY_CURSOR_ATTRIBUTES1 = 0x0092;
    private final static int SQL_FORWARD_ONLY_CURSOR_ATTRIBUTES2 = 0x0093;
    private final static int SQL_KEYSET_CURSOR_ATTRIBUTES1 = 0x0096;
    private final static int SQL_KEYSET_CURSOR_ATTRIBUTES2 = 0x0097;
    private final static int SQL_STATIC_CURSOR_ATTRIBUTES1 = 0x00A7;
    private final static int SQL_STATIC_CURSOR_ATTRIBUTES2 = 0x00A8;

    /**
     * Written in decimal, unlike its neighbours. Its reply is compared with the SQL_SC_* values
     * using >= rather than a bit test.
     */
    private final static int SQL_SQL_CONFORMANCE = 118;

    /*
     * Outer join capabilities (65003 = 0xFDEB).
     */
    private final static int SQL_OJ_CAPABILITIES = 65003;

    /**
     * Reply values for SQL_FILE_USAGE, SQL_NULL_COLLATION and SQL_IDENTIFIER_CASE. The methods
     * below compare these by equality, so any one reply matches at most one constant of its group.
     */
    private final static int SQL_FILE_NOT_SUPPORTED = 0x0000;
    private final static int SQL_FILE_TABLE = 0x0001;
    private final static int SQL_FILE_CATALOG = 0x0002;
    private final static int SQL_NC_HIGH = 0x0000;
    private final static int SQL_NC_LOW = 0x0001;
    private final static int SQL_NC_START = 0x0002;
    private final static int SQL_NC_END = 0x0004;
    private final static int SQL_IC_UPPER = 0x0001;
    private final static int SQL_IC_LOWER = 0x0002;
    private final static int SQL_IC_SENSITIVE = 0x0003;
    private final static int SQL_IC_MIXED = 0x0004;
    /**
     * Alter-table bits. The add-column and drop-column methods each accept any one of four bits
     * from this set as support.
     */
    private final static int SQL_AT_ADD_COLUMN = 0x00000001;
    private final static int SQL_AT_DROP_COLUMN = 0x00000002;
    private final static int SQL_AT_ADD_COLUMN_SINGLE = 0x00000020;
    private final static int SQL_AT_ADD_COLUMN_DEFAULT = 0x00000040;
    private final static int SQL_AT_ADD_COLUMN_COLLATION = 0x00000080;
    private final static int SQL_AT_SET_COLUMN_DEFAULT = 0x00000100;
    private final static int SQL_AT_DROP_COLUMN_DEFAULT = 0x00000200;
    private final static int SQL_AT_DROP_COLUMN_CASCADE = 0x00000400;
    private final static int SQL_AT_DROP_COLUMN_RESTRICT = 0x00000800;
    private final static int SQL_CB_NULL = 0x0000;
    private final static int SQL_CB_NON_NULL = 0x0001;
    private final static int SQL_CN_NONE = 0x0000;
    private final static int SQL_CN_DIFFERENT = 0x0001;
    private final static int SQL_CN_ANY = 0x0002;
    private final static int SQL_GB_NOT_SUPPORTED = 0x0000;
    private final static int SQL_GB_GROUP_BY_EQUALS_SELECT = 0x0001;
    private final static int SQL_GB_GROUP_BY_CONTAINS_SELECT = 0x0002;
    private final static int SQL_GB_NO_RELATION = 0x0003;
    private final static int SQL_NCC_NULL = 0x0000;
    private final static int SQL_NCC_NON_NULL = 0x0001;
    private final static int SQL_OSC_MINIMUM = 0x0000;
    private final static int SQL_OSC_CORE = 0x0001;
    private final static int SQL_OSC_EXTENDED = 0x0002;
    private final static int SQL_OJ_LEFT = 0x00000001;
    private final static int SQL_OJ_RIGHT = 0x00000002;
    private final static int SQL_OJ_FULL = 0x00000004;
    private final static int SQL_OJ_NESTED = 0x00000008;
    private final static int SQL_OJ_NOT_ORDERED = 0x00000010;
    private final static int SQL_OJ_INNER = 0x00000020;
    private final static int SQL_OJ_ALL_COMPARISON_OPS = 0x00000040;
    private final static int SQL_QL_START = 0x0001;
    private final static int SQL_QL_END = 0x0002;
    private final static int SQL_U_UNION = 0x00000001;
    private final static int SQL_U_UNION_ALL = 0x00000002;
    /**
     * Isolation bits tested against SQL_TXN_ISOLATION_OPTION. READ_UNCOMMITTED through
     * SERIALIZABLE have the values 1, 2, 4 and 8, the same numbers as the matching
     * Connection.TRANSACTION_* constants.
     */
    private final static int SQL_TXN_READ_UNCOMMITTED = 0x00000001;
    private final static int SQL_TXN_READ_COMMITTED = 0x00000002;
    private final static int SQL_TXN_REPEATABLE_READ = 0x00000004;
    private final static int SQL_TXN_SERIALIZABLE = 0x00000008;
    private final static int SQL_TXN_VERSIONING = 0x00000010;
    /**
     * Transaction-capability values 0 to 4. The transaction methods compare the SQL_TXN_CAPABLE
     * reply with these, some by equality and some through a bit mask.
     */
    private final static int SQL_TC_NONE = 0x0000;
    private final static int SQL_TC_DML = 0x0001;
    private final static int SQL_TC_ALL = 0x0002;
    private final static int SQL_TC_DDL_COMMIT = 0x0003;
    private final static int SQL_TC_DDL_IGNORE = 0x0004;
    private final static int SQL_OU_DML_STATEMENTS = 0x00000001;
    private final static int SQL_OU_PROCEDURE_INVOCATION = 0x00000002;
    private final static int SQL_OU_TABLE_DEFINITION = 0x00000004;
    private final static int SQL_OU_INDEX_DEFINITION = 0x00000008;
    private final static int SQL_OU_PRIVILEGE_DEFINITION = 0x00000010;
    private final static int SQL_QU_DML_STATEMENTS = 0x00000001;
    private final static int SQL_QU_PROCEDURE_INVOCATION = 0x00000002;
    private final static int SQL_QU_TABLE_DEFINITION = 0x00000004;
    private final static int SQL_QU_INDEX_DEFINITION = 0x00000008;
    private final static int SQL_QU_PRIVILEGE_DEFINITION = 0x00000010;
    private final static int SQL_PS_POSITIONED_DELETE = 0x00000001;
    private final static int SQL_PS_POSITIONED_UPDATE = 0x00000002;
    private final static int SQL_PS_SELECT_FOR_UPDATE = 0x00000004;
    private final static int SQL_SQ_COMPARISON = 0x00000001;
    private final static int SQL_SQ_EXISTS = 0x00000002;
    private final static int SQL_SQ_IN = 0x00000004;
    private final static int SQL_SQ_QUANTIFIED = 0x00000008;
    private final static int SQL_SQ_CORRELATED_SUBQUERIES = 0x00000010;
    private final static int SQL_CB_DELETE = 0x0000;
    private final static int SQL_CB_CLOSE = 0x0001;
    private final static int SQL_CB_PRESERVE = 0x0002;
    private final static int SQL_FN_CVT_CONVERT = 0x00000001;
    private final static int SQL_SC_SQL92_ENTRY = 0x00000001;
    private final static int SQL_SC_FIPS127_2_TRANSITIONAL = 0x00000002;
    private final static int SQL_SC_SQL92_INTERMEDIATE = 0x00000004;
    private final static int SQL_SC_SQL92_FULL = 0x00000008;
    /**
     * Scroll-concurrency bits, used only by _checkRsConcurrency, the fallback when the per-cursor
     * attribute codes cannot be read.
     */
    private final static int SQL_SCCO_READ_ONLY = 0x00000001;
    private final static int SQL_SCCO_LOCK = 0x00000002;
    private final static int SQL_SCCO_OPT_ROWVER = 0x00000004;
    private final static int SQL_SCCO_OPT_VALUES = 0x00000008;
    /**
     * Scroll-option bits that supportsResultSetType tests against the SQL_SCROLL_OPTIONS reply.
     */
    private final static int SQL_SO_FORWARD_ONLY = 0x00000001;
    private final static int SQL_SO_KEYSET_DRIVEN = 0x00000002;
    private final static int SQL_SO_DYNAMIC = 0x00000004;
    private final static int SQL_SO_MIXED = 0x00000008;
    private final static int SQL_SO_STATIC = 0x00000010;
    /**
     * Static-sensitivity bits, used by the detection methods only when the scroll-sensitive cursor
     * attributes cannot be read.
     */
    private final static int SQL_SS_ADDITIONS = 0x00000001;
    private final static int SQL_SS_DELETIONS = 0x00000002;
    private final static int SQL_SS_UPDATES = 0x00000004;

    /**
     * Second-attribute bits: the concurrency bits feed supportsResultSetConcurrency, and the
     * sensitivity bits feed updatesAreDetected, deletesAreDetected and insertsAreDetected.
     */
    private final static int SQL_CA2_READ_ONLY_CONCURRENCY = 0x00000001;
    private final static int SQL_CA2_LOCK_CONCURRENCY = 0x00000002;
    private final static int SQL_CA2_OPT_ROWVER_CONCURRENCY	= 0x00000004;
    private final static int SQL_CA2_OPT_VALUES_CONCURRENCY	= 0x00000008;
    private final static int SQL_CA2_SENSITIVITY_ADDITIONS = 0x00000010;
    private final static int SQL_CA2_SENSITIVITY_DELETIONS = 0x00000020;
    private final static int SQL_CA2_SENSITIVITY_UPDATES = 0x00000040;

    /**
     * Fetches a yes/no info value as text, reading and filling the cache, then looks only at its
     * first character: Y, y, T, t or 1 gives true, and anything else gives false. An integer reply
     * is turned into decimal text first, so 1 or 10 reads true while 0 or 2 reads false. A text
     * reply "Yes" reads true and "N" reads false.
     */
    private boolean doGetBoolean(int func)
	throws SQLException
    {
	boolean rc;
	String value;
	Object[] returnValue;

	value = null;
	// Only codes below MAX_CACHED_VALUE index the array; larger codes skip the cache entirely
	// rather than reaching past its end.
	if (func < MAX_CACHED_VALUE) {
	    if (cache_info[func] != null)
		value = cache_info[func];
	}
	if (value == null) {
	    try {
		// ORs the OPLDef connection-level, string-type and ODBC-info flags with the info code into
		// one request word. The reply is an Object array holding a Short type tag and then the
		// value.
		returnValue = server.dbsv_getdrvparameter(hConn, OPLDef.L_CONNECT | OPLDef.T_STRING | OPLDef.I_ODBC | func);
	    } catch (DRVException e) {
		// Driver failures become SQLExceptions built against the connection handle; any other
		// exception, such as a cast failure on the reply, is wrapped generically.
		throw OPLMessage.makeException(server, hConn, 0, e);
	    } catch (Exception e) {
		throw OPLMessage.makeException(e);
	    }
	    // A tag other than 1 or 2 leaves value null, and the check below turns that into an error
	    // rather than a silent false.
	    switch (((Short) returnValue[0]).intValue()) {
	    case 1:		// Returns a String
		value = (String) returnValue[1];
		break;
	    case 2:		// Returns an Integer
		value = ((Integer) returnValue[1]).toString();
		break;
	    }
	}
	if (value == null)
	    throw OPLMessage.makeExceptionV(server, hConn, OPLMessage.err_Could_not_get_XX_info, "'boolean'");
	// The raw text is cached, not the parsed boolean, so doGetString can reuse the same slot for
	// this code.
	if (func < MAX_CACHED_VALUE)
	    cache_info[func] = value;
	switch(value.charAt(0)) {
	case 'Y':
	case 'y':
	case 'T':
	case 't':
	case '1':
	    rc = true;
	    break;
	default:
	    rc = false;
	    break;
	}
	return rc;
    }

    /**
     * Same lookup as doGetBoolean, but asks for a long-typed value and returns it as an int. -9999
     * marks "nothing obtained yet", both for the cache check and for an unrecognised reply tag. A
     * string reply goes through Integer.parseInt, so non-numeric text raises NumberFormatException
     * rather than SQLException.
     */
    private int doGetInteger(int func)
	throws SQLException
    {
	Object[] returnValue;
	int rc = -9999;

	if (func < MAX_CACHED_VALUE) {
	    // Cached slots hold decimal text, so a hit is parsed back; a cached "2" returns 2 without
	    // contacting the server.
	    if (cache_info[func] != null)
		rc = Integer.parseInt(cache_info[func]);
	}
	if (rc == -9999) {
	    try {
		// Same request word as doGetBoolean except that OPLDef.T_LONG asks for an integer-typed
		// reply.
		returnValue = server.dbsv_getdrvparameter(hConn, OPLDef.L_CONNECT | OPLDef.T_LONG | OPLDef.I_ODBC | func);
	    } catch (DRVException e) {
		throw OPLMessage.makeException(server, hConn, 0, e);
	    } catch (Exception e) {
		throw OPLMessage.makeException(e);
	    }

	    switch (((Short) returnValue[0]).intValue()) {
	    case 1:		// Returns a String
		rc = Integer.parseInt((String) returnValue[1]);
		break;
	    case 2:		// Returns an Integer
		rc = ((Integer) returnValue[1]).intValue();
		break;
	    }
	}
	if (rc == -9999)
	    throw OPLMessage.makeExceptionV(server, hConn, OPLMessage.err_Could_not_get_XX_info, "'integer'");
	// Stores the normalised decimal form, so a string reply of "007" is cached as "7".
	if (func < MAX_CACHED_VALUE)
	    cache_info[func] = Integer.toString(rc);
	return rc;
    }

    /**
     * Returns an info value as text through the same cache. Integer replies are converted with
     * toString. Unlike the other two getters, an unknown tag throws at once inside the switch.
     * Protected so code beyond this class can reuse it.
     */
    protected String doGetString(int func)
	throws SQLException
    {
	String value;
	Object[] returnValue;

	value = null;
	if (func < MAX_CACHED_VALUE) {
	    if (cache_info[func] != null)
		value = cache_info[func];
	}
	if (value == null) {
	    try {
		returnValue = server.dbsv_getdrvparameter(hConn, OPLDef.L_CONNECT | OPLDef.T_STRING | OPLDef.I_ODBC | func);
	    } catch (DRVException e) {
		throw OPLMessage.makeException(server, hConn, 0, e);
	    } catch (Exception e) {
		throw OPLMessage.makeException(e);
	    }

	    switch (((Short) returnValue[0]).intValue()) {
	    case 1:		// Returns a String
		value = (String) returnValue[1];
		break;
	    case 2:		// Returns an Integer
		value = ((Integer) returnValue[1]).toString();
		break;
	    default:
		throw OPLMessage.makeExceptionV(server, hConn, OPLMessage.err_Could_not_get_XX_info, "'String'");
	    }
	}
	// The value is cached as text whatever the tag was, so later doGetBoolean or doGetInteger
	// calls on the same code read this string.
	if (func < MAX_CACHED_VALUE)
	    cache_info[func] = value;
	return value;
    }

    /**
     * Opens a new statement handle on the connection for one catalog query. The caller then owns
     * it: on a later failure the caller ends it with dbsv_endcursor, and on success the caller
     * hands it to an OPLResultSet.
     */
    private int createHStmt()
	throws SQLException
    {
	try {
	    return server.dbsv_cursor(hConn);
	} catch (DRVException e) {
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    throw OPLMessage.makeException(e);
	}
    }

    /**
     * Shared engine behind getTables, both getSchemas forms, getCatalogs and getTableTypes. Null
     * arguments become "" for qualifier and type and "%" for owner and table. The call runs on a
     * new handle, and the server's column descriptions are combined with hiddenColumns, a desired
     * column count and the extra columns into the result metadata. Callers that pass -1 with null
     * extras never enter the padding step, because no array length is below -2.
     */
    private ResultSet _getTables(String qualifier, String owner, String table, String type,
				 int hiddenColumns[], int apiDesiredColumns, Coldesc additionalColumns[])
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDTables ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDTables();
	ddcolumns.tableQualifier = qualifier != null ? qualifier : "";
	ddcolumns.tableOwner = owner != null ? owner : "%";
	ddcolumns.tableName = table != null ? table : "%";
	ddcolumns.tableType = type != null ? type : "";
	hStmt = createHStmt();
	// On failure the handle is ended first, and any error from that cleanup is swallowed so that
	// the original exception is the one that propagates.
	try {
	    server.dbsv_tables(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}

	// When the server describes too few columns, placeholder VARCHAR columns are put in front of
	// the extra ones. Trace for getTables (6, five extras) with a 4-column reply: missingColumns
	// is 2, the names are COL_6 and COL_7, the extras array grows to 7 entries, and
	// apiDesiredColumns becomes 4.
	if (coldescs.length < (apiDesiredColumns - 1)) {
	    int missingColumns = apiDesiredColumns - coldescs.length;
	    Coldesc[] c = new Coldesc[missingColumns + additionalColumns.length];
	    String colName;

	    for (int n = 0; n < missingColumns; n++) {
		// Placeholder names count up from the original apiDesiredColumns, which is reduced only
		// after this loop.
		colName = "COL_" + (n + apiDesiredColumns);
		c[n] = new Coldesc(colName, Types.VARCHAR, 128, 1);
	    }
	    System.arraycopy(additionalColumns, 0, c, missingColumns, additionalColumns.length);
	    additionalColumns = c;
	    apiDesiredColumns -= missingColumns;
	}
        resultSetMetaData = new OPLResultSetMetaData(coldescs, hiddenColumns,
                                                     apiDesiredColumns,
                                                     additionalColumns);

	// On success the handle is not ended here; it is handed to the OPLResultSet together with the
	// layout.
	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Runs the server's foreign-key catalog call with both a primary and a foreign table triple.
     * Every null becomes "" (never "%"), which lets getImportedKeys and getExportedKeys leave one
     * side blank and getCrossReference fill both. The server's column layout is used unchanged.
     */
    private ResultSet _getForeignKeys(String primaryQualifier, String primaryOwner, String primaryTableName,
				      String foreignQualifier, String foreignOwner, String foreignTableName)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDForeignKeys ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDForeignKeys();
	ddcolumns.pkTableQualifier = primaryQualifier != null ? primaryQualifier : "";
	ddcolumns.pkTableOwner = primaryOwner != null ? primaryOwner : "";
	ddcolumns.pkTableName = primaryTableName != null ? primaryTableName : "";
	ddcolumns.fkTableQualifier = foreignQualifier != null ? foreignQualifier : "";
	ddcolumns.fkTableOwner = foreignOwner != null ? foreignOwner : "";
	ddcolumns.fkTableName = foreignTableName != null ? foreignTableName : "";
	hStmt = createHStmt();
	try {
	    server.dbsv_foreignkeys(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);
	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Backs getBestRowIdentifier and getVersionColumns. The idType short selects which kind of
     * special column is requested, scope and nullable are passed through as shorts, and null names
     * become "".
     */
    private ResultSet _getSpecialColumns(String qualifier, String owner, String table,
					 short idType, short scope, short nullable)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDSpecialColumns ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDSpecialColumns();
	ddcolumns.tableQualifier = qualifier != null ? qualifier : "";
	ddcolumns.tableOwner = owner != null ? owner : "";
	ddcolumns.tableName = table != null ? table : "";
	ddcolumns.colType = idType;
	ddcolumns.scope = scope;
	ddcolumns.nullable =  nullable;
	hStmt = createHStmt();
	try {
	    server.dbsv_specialcolumns(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 3);
    }

    /**
     * Fallback for when a cursor-attribute code cannot be read: it checks the general
     * SQL_SCROLL_CONCURRENCY mask instead. Read-only needs its own bit. Updatable is granted
     * whenever the mask is greater than the read-only bit alone, so a mask of 1 gives false and 2,
     * 4 or 9 give true.
     */
    private boolean _checkRsConcurrency(int concurrency)
	throws SQLException
    {
	int info = doGetInteger(SQL_SCROLL_CONCURRENCY);

	if (concurrency == ResultSet.CONCUR_READ_ONLY && (info & SQL_SCCO_READ_ONLY) == SQL_SCCO_READ_ONLY)
	    return true;
	if (concurrency == ResultSet.CONCUR_UPDATABLE && info > SQL_SCCO_READ_ONLY)
	    return true;
	return false;
    }

    /**
     * Binds this object to one connection. hConn is read from the connection once here, so the
     * cache and every request stay tied to that handle. The cache starts empty and fills on
     * demand.
     */
    public OPLDatabaseMetaData(Api server, OPLConnection conn, String url, java.util.Properties connOptions)
    {
	this.url = url;
	this.server = server;
	this.conn = conn;
	hConn = this.conn.hConn;
	this.connOptions = connOptions;

	cache_info = new String[MAX_CACHED_VALUE];
    }

    /**
     * Like every cached lookup, the answer is fixed for the life of this object after the first
     * successful call.
     */
    public boolean allProceduresAreCallable()
	throws SQLException
    {
	return doGetBoolean(SQL_ACCESSIBLE_PROCEDURES);
    }

    public boolean allTablesAreSelectable()
	throws SQLException
    {
	return doGetBoolean(SQL_ACCESSIBLE_TABLES);
    }

    /**
     * Returns the URL given to the constructor, with no server call.
     */
    public String getURL()
	throws SQLException
    {
	return url;
    }

    public String getUserName()
	throws SQLException
    {
	return doGetString(SQL_USER_NAME);
    }

    public boolean isReadOnly()
	throws SQLException
    {
	return doGetBoolean(SQL_DATA_SOURCE_READ_ONLY);
    }

    /**
     * The four null-ordering methods compare the same cached SQL_NULL_COLLATION reply with one
     * value each (0, 1, 2 or 4). At most one of them returns true, and a reply of 3 makes all four
     * false.
     */
    public boolean nullsAreSortedHigh()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_HIGH)
	    return true;
	return false;
    }

    public boolean nullsAreSortedLow()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_LOW)
	    return true;
	return false;
    }

    public boolean nullsAreSortedAtStart()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_START)
	    return true;
	return false;
    }

    public boolean nullsAreSortedAtEnd()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_END)
	    return true;
	return false;
    }

    public String getDatabaseProductName()
	throws SQLException
    {
	return doGetString(SQL_DBMS_NAME);
    }

    public String getDatabaseProductVersion()
	throws SQLException
    {
	return doGetString(SQL_DBMS_VER);
    }

    /**
     * Driver identity is fixed in code. The "04.49" text in getDriverVersion should stay in step
     * with the 4 and 49 returned by getDriverMajorVersion and getDriverMinorVersion.
     */
    public String getDriverName()
	throws SQLException
    {
	return "openlink.jdbc4.Driver";
    }

    public String getDriverVersion()
	throws SQLException
    {
	return "04.49 (Release 7.0)";
    }

    public int getDriverMajorVersion()
    {
	return 4;
    }

    public int getDriverMinorVersion()
    {
	return 49;
    }

    /**
     * Reads SQL_FILE_USAGE. Catalog-level file use answers here and table-level use answers
     * usesLocalFilePerTable, so SQL_FILE_NOT_SUPPORTED makes both false.
     */
    public boolean usesLocalFiles()
	throws SQLException
    {
	return doGetInteger(SQL_FILE_USAGE) == SQL_FILE_CATALOG;
    }

    public boolean usesLocalFilePerTable()
	throws SQLException
    {
	return doGetInteger(SQL_FILE_USAGE) == SQL_FILE_TABLE;
    }

    /**
     * The four unquoted-identifier methods compare the SQL_IDENTIFIER_CASE reply by equality with
     * 3, 1, 2 and 4, so at most one is true for any reply. The quoted variants below do the same
     * with SQL_QUOTED_IDENTIFIER_CASE.
     */
    public boolean supportsMixedCaseIdentifiers()
	throws SQLException
    {
	if (doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_SENSITIVE)
	    return true;
	return false;
    }

    public boolean storesUpperCaseIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_UPPER;
    }

    public boolean storesLowerCaseIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_LOWER;
    }

    public boolean storesMixedCaseIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_MIXED;
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_QUOTED_IDENTIFIER_CASE) == SQL_IC_SENSITIVE;
    }

    public boolean storesUpperCaseQuotedIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_QUOTED_IDENTIFIER_CASE) == SQL_IC_UPPER;
    }

    public boolean storesLowerCaseQuotedIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_QUOTED_IDENTIFIER_CASE) == SQL_IC_LOWER;
    }

    public boolean storesMixedCaseQuotedIdentifiers()
	throws SQLException
    {
	return doGetInteger(SQL_QUOTED_IDENTIFIER_CASE) == SQL_IC_MIXED;
    }

    /**
     * An empty or null reply is replaced by a single space, so callers always receive a
     * one-character string and never null.
     */
    public String getIdentifierQuoteString()
	throws SQLException
    {
	String str = doGetString(SQL_IDENTIFIER_QUOTE_CHAR);
	if (str == null || str.equals(""))
	    str = " ";
	return str;
    }

    public String getSQLKeywords()
	throws SQLException
    {
	return doGetString(SQL_KEYWORDS);
    }

    /**
     * Turns the SQL_NUMERIC_FUNCTIONS mask into a comma-separated list in alphabetical order, not
     * bit order. For a mask of 0x21 (the ABS and CEILING bits) the buffer becomes "ABS,CEILING,"
     * and the result is "ABS,CEILING". A mask of 0 gives an empty string.
     */
    public String getNumericFunctions()
	throws SQLException
    {
	StringBuffer sb = new StringBuffer ();
	int info = doGetInteger(SQL_NUMERIC_FUNCTIONS);
	String functions;

	if ((info & SQL_FN_NUM_ABS) == SQL_FN_NUM_ABS)
	    sb.append("ABS,");
	if ((info & SQL_FN_NUM_ACOS) == SQL_FN_NUM_ACOS)
	    sb.append("ACOS,");
	if ((info & SQL_FN_NUM_ASIN) == SQL_FN_NUM_ASIN)
	    sb.append("ASIN,");
	if ((info & SQL_FN_NUM_ATAN) == SQL_FN_NUM_ATAN)
	    sb.append("ATAN,");
	if ((info & SQL_FN_NUM_ATAN2) == SQL_FN_NUM_ATAN2)
	    sb.append("ATAN2,");
	if ((info & SQL_FN_NUM_CEILING) == SQL_FN_NUM_CEILING)
	    sb.append("CEILING,");
	if ((info & SQL_FN_NUM_COS) == SQL_FN_NUM_COS)
	    sb.append("COS,");
	if ((info & SQL_FN_NUM_COT) == SQL_FN_NUM_COT)
	    sb.append("COT,");
	if ((info & SQL_FN_NUM_DEGREES) == SQL_FN_NUM_DEGREES)
	    sb.append("DEGREES,");
	if ((info & SQL_FN_NUM_EXP) == SQL_FN_NUM_EXP)
	    sb.append("EXP,");
	if ((info & SQL_FN_NUM_FLOOR) == SQL_FN_NUM_FLOOR)
	    sb.append("FLOOR,");
	if ((info & SQL_FN_NUM_LOG) == SQL_FN_NUM_LOG)
	    sb.append("LOG,");
	if ((info & SQL_FN_NUM_LOG10) == SQL_FN_NUM_LOG10)
	    sb.append("LOG10,");
	if ((info & SQL_FN_NUM_MOD) == SQL_FN_NUM_MOD)
	    sb.append("MOD,");
	if ((info & SQL_FN_NUM_PI) == SQL_FN_NUM_PI)
	    sb.append("PI,");
	if ((info & SQL_FN_NUM_POWER) == SQL_FN_NUM_POWER)
	    sb.append("POWER,");
	if ((info & SQL_FN_NUM_RADIANS) == SQL_FN_NUM_RADIANS)
	    sb.append("RADIANS,");
	if ((info & SQL_FN_NUM_RAND) == SQL_FN_NUM_RAND)
	    sb.append("RAND,");
	if ((info & SQL_FN_NUM_ROUND) == SQL_FN_NUM_ROUND)
	    sb.append("ROUND,");
	if ((info & SQL_FN_NUM_SIGN) == SQL_FN_NUM_SIGN)
	    sb.append("SIGN,");
	if ((info & SQL_FN_NUM_SIN) == SQL_FN_NUM_SIN)
	    sb.append("SIN,");
	if ((info & SQL_FN_NUM_SQRT) == SQL_FN_NUM_SQRT)
	    sb.append("SQRT,");
	if ((info & SQL_FN_NUM_TAN) == SQL_FN_NUM_TAN)
	    sb.append("TAN,");
	if ((info & SQL_FN_NUM_TRUNCATE) == SQL_FN_NUM_TRUNCATE)
	    sb.append("TRUNCATE,");
	functions = sb.toString();
	// The length check keeps substring from failing when no bit matched and the buffer is empty;
	// otherwise it drops the trailing comma.
	if (functions.length() > 0)
	    functions = functions.substring(0, functions.length() - 1);
	return functions;
    }

    /**
     * Same mask-to-list scheme over SQL_STRING_FUNCTIONS. LOCATE and LOCATE_2 are separate bits,
     * so both names can appear in one result.
     */
    public String getStringFunctions()
	throws SQLException
    {
	StringBuffer sb = new StringBuffer ();
	String functions;
	int info = doGetInteger(SQL_STRING_FUNCTIONS);

	if ((info & SQL_FN_STR_ASCII) == SQL_FN_STR_ASCII)
	    sb.append("ASCII,");
	if ((info & SQL_FN_STR_CHAR) == SQL_FN_STR_CHAR)
	    sb.append("CHAR,");
	if ((info & SQL_FN_STR_CONCAT) == SQL_FN_STR_CONCAT)
	    sb.append("CONCAT,");
	if ((info & SQL_FN_STR_DIFFERENCE) == SQL_FN_STR_DIFFERENCE)
	    sb.append("DIFFERENCE,");
	if ((info & SQL_FN_STR_INSERT) == SQL_FN_STR_INSERT)
	    sb.append("INSERT,");
	if ((info & SQL_FN_STR_LCASE) == SQL_FN_STR_LCASE)
	    sb.append("LCASE,");
	if ((info & SQL_FN_STR_LEFT) == SQL_FN_STR_LEFT)
	    sb.append("LEFT,");
	if ((info & SQL_FN_STR_LENGTH) == SQL_FN_STR_LENGTH)
	    sb.append("LENGTH,");
	if ((info & SQL_FN_STR_LOCATE) == SQL_FN_STR_LOCATE)
	    sb.append("LOCATE,");
	if ((info & SQL_FN_STR_LOCATE_2) == SQL_FN_STR_LOCATE_2)
	    sb.append("LOCATE_2,");
	if ((info & SQL_FN_STR_LTRIM) == SQL_FN_STR_LTRIM)
	    sb.append("LTRIM,");
	if ((info & SQL_FN_STR_REPEAT) == SQL_FN_STR_REPEAT)
	    sb.append("REPEAT,");
	if ((info & SQL_FN_STR_REPLACE) == SQL_FN_STR_REPLACE)
	    sb.append("REPLACE,");
	if ((info & SQL_FN_STR_RIGHT) == SQL_FN_STR_RIGHT)
	    sb.append("RIGHT,");
	if ((info & SQL_FN_STR_RTRIM) == SQL_FN_STR_RTRIM)
	    sb.append("RTRIM,");
	if ((info & SQL_FN_STR_SOUNDEX) == SQL_FN_STR_SOUNDEX)
	    sb.append("SOUNDEX,");
	if ((info & SQL_FN_STR_SPACE) == SQL_FN_STR_SPACE)
	    sb.append("SPACE,");
	if ((info & SQL_FN_STR_SUBSTRING) == SQL_FN_STR_SUBSTRING)
	    sb.append("SUBSTRING,");
	if ((info & SQL_FN_STR_UCASE) == SQL_FN_STR_UCASE)
	    sb.append("UCASE,");
	functions = sb.toString();
	if (functions.length() > 0)
	    functions = functions.substring(0, functions.length() - 1);
	return functions;
    }

    /**
     * The username bit adds two names at once. A mask of 0x5 (USERNAME and IFNULL) gives
     * "IFNULL,USER,USERNAME".
     */
    public String getSystemFunctions()
	throws SQLException
    {
	StringBuffer sb = new StringBuffer ();
	String functions;
	int info = doGetInteger(SQL_SYSTEM_FUNCTIONS);

	if ((info & SQL_FN_SYS_DBNAME) == SQL_FN_SYS_DBNAME)
	    sb.append("DBNAME,");
	if ((info & SQL_FN_SYS_IFNULL) == SQL_FN_SYS_IFNULL)
	    sb.append("IFNULL,");
	if ((info & SQL_FN_SYS_USERNAME) == SQL_FN_SYS_USERNAME)
	    sb.append("USER,USERNAME,");
	functions = sb.toString();
	if (functions.length() > 0)
	    functions = functions.substring(0, functions.length() - 1);
	return functions;
    }

    /**
     * Same scheme over SQL_TIMEDATE_FUNCTIONS, with names in alphabetical order regardless of bit
     * order. A mask of 0x201 (NOW and CURTIME) gives "CURTIME,NOW".
     */
    public String getTimeDateFunctions()
	throws SQLException
    {
	StringBuffer sb = new StringBuffer ();
	String functions;
	int info = doGetInteger(SQL_TIMEDATE_FUNCTIONS);

	if ((info & SQL_FN_TD_CURDATE) == SQL_FN_TD_CURDATE)
	    sb.append("CURDATE,");
	if ((info & SQL_FN_TD_CURTIME) == SQL_FN_TD_CURTIME)
	    sb.append("CURTIME,");
	if ((info & SQL_FN_TD_DAYNAME) == SQL_FN_TD_DAYNAME)
	    sb.append("DAYNAME,");
	if ((info & SQL_FN_TD_DAYOFMONTH) == SQL_FN_TD_DAYOFMONTH)
	    sb.append("DAYOFMONTH,");
	if ((info & SQL_FN_TD_DAYOFWEEK) == SQL_FN_TD_DAYOFWEEK)
	    sb.append("DAYOFWEEK,");
	if ((info & SQL_FN_TD_DAYOFYEAR) == SQL_FN_TD_DAYOFYEAR)
	    sb.append("DAYOFYEAR,");
	if ((info & SQL_FN_TD_HOUR) == SQL_FN_TD_HOUR)
	    sb.append("HOUR,");
	if ((info & SQL_FN_TD_MINUTE) == SQL_FN_TD_MINUTE)
	    sb.append("MINUTE,");
	if ((info & SQL_FN_TD_MONTH) == SQL_FN_TD_MONTH)
	    sb.append("MONTH,");
	if ((info & SQL_FN_TD_MONTHNAME) == SQL_FN_TD_MONTHNAME)
	    sb.append("MONTHNAME,");
	if ((info & SQL_FN_TD_NOW) == SQL_FN_TD_NOW)
	    sb.append("NOW,");
	if ((info & SQL_FN_TD_QUARTER) == SQL_FN_TD_QUARTER)
	    sb.append("QUARTER,");
	if ((info & SQL_FN_TD_SECOND) == SQL_FN_TD_SECOND)
	    sb.append("SECOND,");
	if ((info & SQL_FN_TD_TIMESTAMPADD) == SQL_FN_TD_TIMESTAMPADD)
	    sb.append("TIMESTAMPADD,");
	if ((info & SQL_FN_TD_TIMESTAMPDIFF) == SQL_FN_TD_TIMESTAMPDIFF)
	    sb.append("TIMESTAMPDIFF,");
	if ((info & SQL_FN_TD_WEEK) == SQL_FN_TD_WEEK)
	    sb.append("WEEK,");
	if ((info & SQL_FN_TD_YEAR) == SQL_FN_TD_YEAR)
	    sb.append("YEAR,");
	functions = sb.toString();
	if (functions.length() > 0)
	    functions = functions.substring(0, functions.length() - 1);
	return functions;
    }

    /**
     * Passes the server's escape text through unchanged; it is cached like every other string
     * reply.
     */
    public String getSearchStringEscape()
	throws SQLException
    {
	return doGetString(SQL_SEARCH_PATTERN_ESCAPE);
    }

    public String getExtraNameCharacters()
	throws SQLException
    {
	return doGetString(SQL_SPECIAL_CHARACTERS);
    }

    /**
     * Any one of the four add-column bits counts as support; a mask with only
     * SQL_AT_ADD_COLUMN_DEFAULT (0x40) set returns true.
     */
    public boolean supportsAlterTableWithAddColumn()
	throws SQLException
    {
	int info = doGetInteger(SQL_ALTER_TABLE);

	if ((info & SQL_AT_ADD_COLUMN) == SQL_AT_ADD_COLUMN ||
	    (info & SQL_AT_ADD_COLUMN_DEFAULT) == SQL_AT_ADD_COLUMN_DEFAULT ||
	    (info & SQL_AT_ADD_COLUMN_COLLATION) == SQL_AT_ADD_COLUMN_COLLATION ||
	    (info & SQL_AT_ADD_COLUMN_SINGLE) == SQL_AT_ADD_COLUMN_SINGLE)
	    return true;
	return false;
    }

    /**
     * Any one of the four drop-column bits counts as support; a mask of 0x400 (cascade only)
     * returns true.
     */
    public boolean supportsAlterTableWithDropColumn()
	throws SQLException
    {
	int info = doGetInteger(SQL_ALTER_TABLE);

	if ((info & SQL_AT_DROP_COLUMN) == SQL_AT_DROP_COLUMN ||
	    (info & SQL_AT_DROP_COLUMN_CASCADE) == SQL_AT_DROP_COLUMN_CASCADE ||
	    (info & SQL_AT_DROP_COLUMN_RESTRICT) == SQL_AT_DROP_COLUMN_RESTRICT ||
	    (info & SQL_AT_DROP_COLUMN_DEFAULT) == SQL_AT_DROP_COLUMN_DEFAULT)
	    return true;
	return false;
    }

    public boolean supportsColumnAliasing()
	throws SQLException
    {
	return doGetBoolean(SQL_COLUMN_ALIAS);
    }

    /**
     * SQL_CB_NULL is 0, so only a reply of 0 returns true; a reply of 1 (SQL_CB_NON_NULL) returns
     * false.
     */
    public boolean nullPlusNonNullIsNull()
	throws SQLException
    {
	return doGetInteger(SQL_CONCAT_NULL_BEHAVIOR) == SQL_CB_NULL;
    }

    /**
     * Only the SQL_FN_CVT_CONVERT bit of the SQL_CONVERT_FUNCTIONS reply is checked; any other
     * bits are ignored.
     */
    public boolean supportsConvert()
	throws SQLException
    {
	return (doGetInteger(SQL_CONVERT_FUNCTIONS) & SQL_FN_CVT_CONVERT) == SQL_FN_CVT_CONVERT;
    }

    /**
     * Maps the source JDBC type to its per-type info code and the target type to a SQL_CVT_* bit,
     * then tests that bit in the source's reply. CHAR to INTEGER queries SQL_CONVERT_CHAR and
     * tests 0x8, so a reply of 0x109 gives true. An unlisted source type returns false before any
     * server call.
     */
    public boolean supportsConvert(int fromType, int toType)
	throws SQLException
    {
	int info = 0;
	int cvtinfo = 0;
	int flag = 0;

	switch(fromType) {
        case Types.INTEGER:
	    info = SQL_CONVERT_INTEGER;
	    break;
        case Types.BIGINT:
	    info = SQL_CONVERT_BIGINT;
	    break;
        case Types.SMALLINT:
	    info = SQL_CONVERT_SMALLINT;
	    break;
        case Types.TINYINT:
	    info = SQL_CONVERT_TINYINT;
	    break;
        case Types.BIT:
	    info = SQL_CONVERT_BIT;
	    break;
        case Types.FLOAT:
	    info = SQL_CONVERT_FLOAT;
	    break;
        case Types.REAL:
	    info = SQL_CONVERT_REAL;
	    break;
        case Types.DOUBLE:
	    info = SQL_CONVERT_DOUBLE;
	    break;
        case Types.NUMERIC:
	    info = SQL_CONVERT_NUMERIC;
	    break;
        case Types.DECIMAL:
	    info = SQL_CONVERT_DECIMAL;
	    break;
        case Types.BINARY:
	    info = SQL_CONVERT_BINARY;
	    break;
        case Types.VARBINARY:
	    info = SQL_CONVERT_VARBINARY;
	    break;
        case Types.LONGVARBINARY:
	    info = SQL_CONVERT_LONGVARBINARY;
	    break;
        case Types.CHAR:
	    info = SQL_CONVERT_CHAR;
	    break;
        case Types.VARCHAR:
	    info = SQL_CONVERT_VARCHAR;
	    break;
        case Types.LONGVARCHAR:
	    info = SQL_CONVERT_LONGVARCHAR;
	    break;
        case Types.DATE:
	    info = SQL_CONVERT_DATE;
	    break;
        case Types.TIME:
	    info = SQL_CONVERT_TIME;
	    break;
        case Types.TIMESTAMP:
	    info = SQL_CONVERT_TIMESTAMP;
	    break;
        default:
	    return false;
	}
	// Fetched before the target switch, so an unlisted target type returns false only after the
	// source lookup has been made and cached.
	cvtinfo = doGetInteger(info);
	switch (toType) {
        case Types.INTEGER:
	    flag = SQL_CVT_INTEGER;
	    break;
        case Types.BIGINT:
	    flag = SQL_CVT_BIGINT;
	    break;
        case Types.SMALLINT:
	    flag = SQL_CVT_SMALLINT;
	    break;
        case Types.TINYINT:
	    flag = SQL_CVT_TINYINT;
	    break;
        case Types.BIT:
	    flag = SQL_CVT_BIT;
	    break;
        case Types.FLOAT:
	    flag = SQL_CVT_FLOAT;
	    break;
        case Types.REAL:
	    flag = SQL_CVT_REAL;
	    break;
        case Types.DOUBLE:
	    flag = SQL_CVT_DOUBLE;
	    break;
        case Types.NUMERIC:
	    flag = SQL_CVT_NUMERIC;
	    break;
        case Types.DECIMAL:
	    flag = SQL_CVT_DECIMAL;
	    break;
        case Types.BINARY:
	    flag = SQL_CVT_BINARY;
	    break;
        case Types.VARBINARY:
	    flag = SQL_CVT_VARBINARY;
	    break;
        case Types.LONGVARBINARY:
	    flag = SQL_CVT_LONGVARBINARY;
	    break;
        case Types.CHAR:
	    flag = SQL_CVT_CHAR;
	    break;
        case Types.VARCHAR:
	    flag = SQL_CVT_VARCHAR;
	    break;
        case Types.LONGVARCHAR:
	    flag = SQL_CVT_LONGVARCHAR;
	    break;
        case Types.DATE:
	    flag = SQL_CVT_DATE;
	    break;
        case Types.TIME:
	    flag = SQL_CVT_TIME;
	    break;
        case Types.TIMESTAMP:
	    flag = SQL_CVT_TIMESTAMP;
	    break;
        default:
	    return false;
	}
	return (cvtinfo & flag) == flag;
    }

    /**
     * Any positive SQL_CORRELATION_NAME reply (SQL_CN_DIFFERENT 1 or SQL_CN_ANY 2) counts as
     * support; only 0 returns false.
     */
    public boolean supportsTableCorrelationNames()
	throws SQLException
    {
	return doGetInteger(SQL_CORRELATION_NAME) > 0;
    }

    /**
     * Tests the low bit, so a reply of 1 returns true and a reply of 2 (SQL_CN_ANY) returns false.
     */
    public boolean supportsDifferentTableCorrelationNames()
	throws SQLException
    {
	return (doGetInteger(SQL_CORRELATION_NAME) & SQL_CN_DIFFERENT) == SQL_CN_DIFFERENT;
    }

    public boolean supportsExpressionsInOrderBy()
	throws SQLException
    {
	return doGetBoolean(SQL_EXPRESSIONS_IN_ORDERBY);
    }

    /**
     * Inverts the reply: when ORDER BY columns must appear in the select list, unrelated ordering
     * is reported as unsupported.
     */
    public boolean supportsOrderByUnrelated()
	throws SQLException
    {
	return !doGetBoolean(SQL_ORDER_BY_COLUMNS_IN_SELECT);
    }

    public boolean supportsGroupBy()
	throws SQLException
    {
	return doGetInteger(SQL_GROUP_BY) != SQL_GB_NOT_SUPPORTED;
    }

    /**
     * Only SQL_GB_NO_RELATION (3) passes here. supportsGroupByBeyondSelect also accepts
     * SQL_GB_GROUP_BY_CONTAINS_SELECT (2), and a reply of 1 satisfies only supportsGroupBy.
     */
    public boolean supportsGroupByUnrelated()
	throws SQLException
    {
	return doGetInteger(SQL_GROUP_BY) == SQL_GB_NO_RELATION;
    }

    public boolean supportsGroupByBeyondSelect()
	throws SQLException
    {
	int group_by = doGetInteger(SQL_GROUP_BY);
	return group_by == SQL_GB_NO_RELATION || group_by == SQL_GB_GROUP_BY_CONTAINS_SELECT;
    }

    public boolean supportsLikeEscapeClause()
	throws SQLException
    {
	return doGetBoolean(SQL_LIKE_ESCAPE_CLAUSE);
    }

    public boolean supportsMultipleResultSets()
	throws SQLException
    {
	return doGetBoolean(SQL_MULT_RESULT_SETS);
    }

    public boolean supportsMultipleTransactions()
	throws SQLException
    {
	return doGetBoolean(SQL_MULTIPLE_ACTIVE_TXN);
    }

    public boolean supportsNonNullableColumns()
	throws SQLException
    {
	return doGetInteger(SQL_NON_NULLABLE_COLUMNS) == SQL_NCC_NON_NULL;
    }

    /**
     * The three grammar methods form a ladder on one reply: 0 satisfies minimum only, 1 satisfies
     * minimum and core, and 2 satisfies all three. Any other value answers false to all three.
     */
    public boolean supportsMinimumSQLGrammar()
	throws SQLException
    {
	int lv = doGetInteger(SQL_ODBC_SQL_CONFORMANCE);
	return (lv == SQL_OSC_MINIMUM || lv == SQL_OSC_CORE || lv == SQL_OSC_EXTENDED);
    }

    public boolean supportsCoreSQLGrammar()
	throws SQLException
    {
	int lv = doGetInteger(SQL_ODBC_SQL_CONFORMANCE);
	return (lv == SQL_OSC_CORE || lv == SQL_OSC_EXTENDED);
    }

    public boolean supportsExtendedSQLGrammar()
	throws SQLException
    {
	return doGetInteger(SQL_ODBC_SQL_CONFORMANCE) == SQL_OSC_EXTENDED;
    }

    /**
     * Compares the conformance reply with >=, so higher levels imply lower ones. A reply of 8
     * answers true to entry, intermediate and full, 4 answers true to the first two, and 2 answers
     * true to entry only.
     */
    public boolean supportsANSI92EntryLevelSQL()
	throws SQLException
    {
	try {
	    return doGetInteger(SQL_SQL_CONFORMANCE) >= SQL_SC_SQL92_ENTRY;
	} catch (Exception e) {
	    // Reached when the lookup fails or its text is not numeric, because the catch takes any
	    // Exception. Entry level then falls back to the minimum-grammar answer, while the
	    // intermediate and full checks return false.
	    return supportsMinimumSQLGrammar();
	}
    }

    public boolean supportsANSI92IntermediateSQL()
	throws SQLException
    {
	try {
	    return doGetInteger(SQL_SQL_CONFORMANCE) >= SQL_SC_SQL92_INTERMEDIATE;
	} catch (Exception e) {
	    return false;
	}
    }

    public boolean supportsANSI92FullSQL()
	throws SQLException
    {
	try {
	    return doGetInteger(SQL_SQL_CONFORMANCE) >= SQL_SC_SQL92_FULL;
	} catch (Exception e) {
	    return false;
	}
    }

    public boolean supportsIntegrityEnhancementFacility()
	throws SQLException
    {
	return doGetBoolean(SQL_ODBC_SQL_OPT_IEF);
    }

    public boolean supportsOuterJoins()
	throws SQLException
    {
	return doGetBoolean(SQL_OUTER_JOINS);
    }

    /**
     * SQL_OJ_CAPABILITIES is above MAX_CACHED_VALUE, so this method and supportsLimitedOuterJoins
     * query the server on every call.
     */
    public boolean supportsFullOuterJoins()
	throws SQLException
    {
	return (doGetInteger(SQL_OJ_CAPABILITIES) & SQL_OJ_FULL) == SQL_OJ_FULL;
    }

    /**
     * Any nonzero capability mask counts as limited support, including one with only SQL_OJ_LEFT
     * set.
     */
    public boolean supportsLimitedOuterJoins()
	throws SQLException
    {
	return doGetInteger(SQL_OJ_CAPABILITIES) != 0;
    }

    /**
     * The schema, procedure and catalog terms come from the ODBC owner, procedure and qualifier
     * term codes. Throughout this class JDBC "schema" maps to ODBC owner and "catalog" maps to
     * qualifier.
     */
    public String getSchemaTerm()
	throws SQLException
    {
	return doGetString(SQL_OWNER_TERM);
    }

    public String getProcedureTerm()
	throws SQLException
    {
	return doGetString(SQL_PROCEDURE_TERM);
    }

    public String getCatalogTerm()
	throws SQLException
    {
	return doGetString(SQL_QUALIFIER_TERM);
    }

    /**
     * Only SQL_QL_START counts; SQL_QL_END or any other reply gives false.
     */
    public boolean isCatalogAtStart()
	throws SQLException
    {
	return doGetInteger(SQL_QUALIFIER_LOCATION) == SQL_QL_START;
    }

    public String getCatalogSeparator()
	throws SQLException
    {
	return doGetString(SQL_QUALIFIER_NAME_SEPARATOR);
    }

    /**
     * Each schema-usage method tests one SQL_OU_* bit of the SQL_OWNER_USAGE mask. A mask of 0x5
     * answers true for data manipulation and table definitions and false for the other three.
     */
    public boolean supportsSchemasInDataManipulation()
	throws SQLException
    {
	return (doGetInteger(SQL_OWNER_USAGE) & SQL_OU_DML_STATEMENTS) == SQL_OU_DML_STATEMENTS;
    }

    public boolean supportsSchemasInProcedureCalls()
	throws SQLException
    {
	return (doGetInteger(SQL_OWNER_USAGE) & SQL_OU_PROCEDURE_INVOCATION) == SQL_OU_PROCEDURE_INVOCATION;
    }

    public boolean supportsSchemasInTableDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_OWNER_USAGE) & SQL_OU_TABLE_DEFINITION) == SQL_OU_TABLE_DEFINITION;
    }

    public boolean supportsSchemasInIndexDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_OWNER_USAGE) & SQL_OU_INDEX_DEFINITION) == SQL_OU_INDEX_DEFINITION;
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_OWNER_USAGE) & SQL_OU_PRIVILEGE_DEFINITION) == SQL_OU_PRIVILEGE_DEFINITION;
    }

    /**
     * The catalog-usage methods mirror the schema ones, using the SQL_QUALIFIER_USAGE mask and the
     * SQL_QU_* bits, which have the same values.
     */
    public boolean supportsCatalogsInDataManipulation()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_USAGE) & SQL_QU_DML_STATEMENTS) == SQL_QU_DML_STATEMENTS;
    }

    public boolean supportsCatalogsInProcedureCalls()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_USAGE) & SQL_QU_PROCEDURE_INVOCATION) == SQL_QU_PROCEDURE_INVOCATION;
    }

    public boolean supportsCatalogsInTableDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_USAGE) & SQL_QU_TABLE_DEFINITION) == SQL_QU_TABLE_DEFINITION;
    }

    public boolean supportsCatalogsInIndexDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_USAGE) & SQL_QU_INDEX_DEFINITION) == SQL_QU_INDEX_DEFINITION;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_USAGE) & SQL_QU_PRIVILEGE_DEFINITION) == SQL_QU_PRIVILEGE_DEFINITION;
    }

    /**
     * The three positioned-statement methods test separate bits of one mask; a mask of 0x3 answers
     * true for delete and update and false for select-for-update.
     */
    public boolean supportsPositionedDelete()
	throws SQLException
    {
	return (doGetInteger(SQL_POSITIONED_STATEMENTS) & SQL_PS_POSITIONED_DELETE) == SQL_PS_POSITIONED_DELETE;
    }

    public boolean supportsPositionedUpdate()
	throws SQLException
    {
	return (doGetInteger(SQL_POSITIONED_STATEMENTS) & SQL_PS_POSITIONED_UPDATE) == SQL_PS_POSITIONED_UPDATE;
    }

    public boolean supportsSelectForUpdate()
	throws SQLException
    {
	return (doGetInteger(SQL_POSITIONED_STATEMENTS) & SQL_PS_SELECT_FOR_UPDATE) == SQL_PS_SELECT_FOR_UPDATE;
    }

    public boolean supportsStoredProcedures()
	throws SQLException
    {
	return doGetBoolean(SQL_PROCEDURES);
    }

    /**
     * Each subquery method tests one SQL_SQ_* bit of the same SQL_SUBQUERIES mask; correlated
     * support is its own bit (0x10), independent of the other four.
     */
    public boolean supportsSubqueriesInComparisons()
	throws SQLException
    {
	return (doGetInteger(SQL_SUBQUERIES) & SQL_SQ_COMPARISON) == SQL_SQ_COMPARISON;
    }

    public boolean supportsSubqueriesInExists()
	throws SQLException
    {
	return (doGetInteger(SQL_SUBQUERIES) & SQL_SQ_EXISTS) == SQL_SQ_EXISTS;
    }

    public boolean supportsSubqueriesInIns()
	throws SQLException
    {
	return (doGetInteger(SQL_SUBQUERIES) & SQL_SQ_IN) == SQL_SQ_IN;
    }

    public boolean supportsSubqueriesInQuantifieds()
	throws SQLException
    {
	return (doGetInteger(SQL_SUBQUERIES) & SQL_SQ_QUANTIFIED) == SQL_SQ_QUANTIFIED;
    }

    public boolean supportsCorrelatedSubqueries()
	throws SQLException
    {
	return (doGetInteger(SQL_SUBQUERIES) & SQL_SQ_CORRELATED_SUBQUERIES) == SQL_SQ_CORRELATED_SUBQUERIES;
    }

    /**
     * UNION and UNION ALL are separate bits, so a mask of 0x2 reports UNION ALL without plain
     * UNION.
     */
    public boolean supportsUnion()
	throws SQLException
    {
	return (doGetInteger(SQL_UNION) & SQL_U_UNION) == SQL_U_UNION;
    }

    public boolean supportsUnionAll()
	throws SQLException
    {
	return (doGetInteger(SQL_UNION) & SQL_U_UNION_ALL) == SQL_U_UNION_ALL;
    }

    /**
     * Cursors survive commit only when the reply is SQL_CB_PRESERVE (2). The statement variants
     * below accept PRESERVE or CLOSE (1), so a reply of SQL_CB_DELETE (0) fails all four methods.
     */
    public boolean supportsOpenCursorsAcrossCommit()
	throws SQLException
    {
	return doGetInteger(SQL_CURSOR_COMMIT_BEHAVIOR) == SQL_CB_PRESERVE;
    }

    public boolean supportsOpenCursorsAcrossRollback()
	throws SQLException
    {
	return doGetInteger(SQL_CURSOR_ROLLBACK_BEHAVIOR) == SQL_CB_PRESERVE;
    }

    public boolean supportsOpenStatementsAcrossCommit()
	throws SQLException
    {
	int commit = doGetInteger(SQL_CURSOR_COMMIT_BEHAVIOR);
	return commit == SQL_CB_PRESERVE || commit == SQL_CB_CLOSE;
    }

    public boolean supportsOpenStatementsAcrossRollback()
	throws SQLException
    {
	int rollback = doGetInteger(SQL_CURSOR_ROLLBACK_BEHAVIOR);
	return rollback == SQL_CB_PRESERVE || rollback == SQL_CB_CLOSE;
    }

    /**
     * Limit methods return the server's integer as it is, so a reply of 0 reaches the caller
     * unchanged.
     */
    public int getMaxBinaryLiteralLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_BINARY_LITERAL_LEN);
    }

    public int getMaxCharLiteralLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_CHAR_LITERAL_LEN);
    }

    public int getMaxColumnNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMN_NAME_LEN);
    }

    public int getMaxColumnsInGroupBy()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_GROUP_BY);
    }

    public int getMaxColumnsInIndex()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_INDEX);
    }

    public int getMaxColumnsInOrderBy()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_ORDER_BY);
    }

    public int getMaxColumnsInSelect()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_SELECT);
    }

    public int getMaxColumnsInTable()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_TABLE);
    }

    /**
     * Uses info code 0, so its reply occupies slot 0 of the cache.
     */
    public int getMaxConnections()
	throws SQLException
    {
	return doGetInteger(SQL_ACTIVE_CONNECTIONS);
    }

    public int getMaxCursorNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_CURSOR_NAME_LEN);
    }

    public int getMaxIndexLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_INDEX_SIZE);
    }

    public int getMaxSchemaNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_OWNER_NAME_LEN);
    }

    public int getMaxProcedureNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_PROCEDURE_NAME_LEN);
    }

    public int getMaxCatalogNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_QUALIFIER_NAME_LEN);
    }

    public int getMaxRowSize()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_ROW_SIZE);
    }

    public boolean doesMaxRowSizeIncludeBlobs()
	throws SQLException
    {
	return doGetBoolean(SQL_MAX_ROW_SIZE_INCLUDES_LONG);
    }

    public int getMaxStatementLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_STATEMENT_LEN);
    }

    public int getMaxStatements()
	throws SQLException
    {
	return doGetInteger(SQL_ACTIVE_STATEMENTS);
    }

    public int getMaxTableNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_TABLE_NAME_LEN);
    }

    public int getMaxTablesInSelect()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_TABLES_IN_SELECT);
    }

    public int getMaxUserNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_USER_NAME_LEN);
    }

    /**
     * Returned without translation. The ODBC isolation values 1, 2, 4 and 8 already equal
     * Connection's READ_UNCOMMITTED, READ_COMMITTED, REPEATABLE_READ and SERIALIZABLE constants.
     */
    public int getDefaultTransactionIsolation()
	throws SQLException
    {
	return doGetInteger(SQL_DEFAULT_TXN_ISOLATION);
    }

    /**
     * Any SQL_TXN_CAPABLE reply other than SQL_TC_NONE (0) counts as support.
     */
    public boolean supportsTransactions()
	throws SQLException
    {
	return doGetInteger(SQL_TXN_CAPABLE) != SQL_TC_NONE;
    }

    /**
     * TRANSACTION_NONE is answered without reading the isolation mask: it is supported exactly
     * when transactions are not. Every other level tests its own bit, for example SERIALIZABLE
     * against 0x8, and an unknown level gives false.
     */
    public boolean supportsTransactionIsolationLevel(int level)
	throws SQLException
    {
	if (level == Connection.TRANSACTION_NONE)
	    return ! supportsTransactions();
	int info = doGetInteger(SQL_TXN_ISOLATION_OPTION);

	switch(level) {
        case Connection.TRANSACTION_READ_COMMITTED:
	    return (info & SQL_TXN_READ_COMMITTED) == SQL_TXN_READ_COMMITTED;
        case Connection.TRANSACTION_READ_UNCOMMITTED:
	    return (info & SQL_TXN_READ_UNCOMMITTED) == SQL_TXN_READ_UNCOMMITTED;
        case Connection.TRANSACTION_REPEATABLE_READ:
	    return (info & SQL_TXN_REPEATABLE_READ) == SQL_TXN_REPEATABLE_READ;
        case Connection.TRANSACTION_SERIALIZABLE:
	    return (info & SQL_TXN_SERIALIZABLE) == SQL_TXN_SERIALIZABLE;
        default:
	    return false;
	}
    }

    /**
     * Only an exact SQL_TC_ALL (2) reply counts here.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions()
	throws SQLException
    {
	return doGetInteger(SQL_TXN_CAPABLE) == SQL_TC_ALL;
    }

    /**
     * A bit test rather than an equality test: replies 1 and 3 both pass because each has the low
     * bit set.
     */
    public boolean supportsDataManipulationTransactionsOnly()
	throws SQLException
    {
	return (doGetInteger(SQL_TXN_CAPABLE) & SQL_TC_DML) == SQL_TC_DML;
    }

    /**
     * Masks with 3 (SQL_TC_DDL_COMMIT) and requires both low bits, so a reply of 3 returns true
     * while 1 or 2 return false.
     */
    public boolean dataDefinitionCausesTransactionCommit()
	throws SQLException
    {
	return (doGetInteger(SQL_TXN_CAPABLE) & SQL_TC_DDL_COMMIT) == SQL_TC_DDL_COMMIT;
    }

    /**
     * Masks with 4 (SQL_TC_DDL_IGNORE), so a reply of 4 returns true and replies 0 to 3 return
     * false.
     */
    public boolean dataDefinitionIgnoredInTransactions()
	throws SQLException
    {
	return (doGetInteger(SQL_TXN_CAPABLE) & SQL_TC_DDL_IGNORE) == SQL_TC_DDL_IGNORE;
    }

    /**
     * A null catalog becomes "" and null patterns become "%", so a call with all nulls matches
     * every procedure. The server's column layout is used unchanged.
     */
    public ResultSet getProcedures(String catalog,
				   String schemaPattern,
				   String procedureNamePattern)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDProcedures ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDProcedures();
	ddcolumns.procQualifier = catalog != null ? catalog : "";
	ddcolumns.procOwner = schemaPattern != null ? schemaPattern : "%";
	ddcolumns.procName = procedureNamePattern != null ? procedureNamePattern : "%";
	hStmt = createHStmt();
	try {
	    server.dbsv_procedures(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Same defaults as getProcedures, plus a column-name pattern that also defaults to "%".
     */
    public ResultSet getProcedureColumns(String catalog,
					 String schemaPattern,
					 String procedureNamePattern,
					 String columnNamePattern)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDProcedureColumns ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDProcedureColumns();
	ddcolumns.procQualifier = catalog != null ? catalog : "";
	ddcolumns.procOwner = schemaPattern != null ? schemaPattern : "%";
	ddcolumns.procName = procedureNamePattern != null ? procedureNamePattern : "%";
	ddcolumns.columnName = columnNamePattern != null ? columnNamePattern : "%";
	hStmt = createHStmt();
	try {
	    server.dbsv_procedurecolumns(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 6);
    }

    /**
     * Builds the type filter as a quoted, comma-separated list, so {"TABLE","VIEW"} becomes
     * 'TABLE','VIEW'. A null array sends null, which _getTables turns into "", and an empty array
     * produces "" directly.
     */
    public ResultSet getTables(String catalog, String schemaPattern,
			       String tableNamePattern,
			       String types[])
	throws SQLException
    {
	StringBuffer tt = new StringBuffer();
	Coldesc[] addCol;

	if (types != null) {
	    for (int n = 0; n < types.length; n++) {
		if (n > 0)
		    tt.append(',');
		tt.append('\'');
		tt.append(types[n]);
		tt.append('\'');
	    }
	}

	// Names and types for the five JDBC getTables columns that the server call does not describe;
	// they reach _getTables as additionalColumns, with 6 as apiDesiredColumns.
	addCol = new Coldesc[5];
	addCol[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, 1);
	addCol[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, 1);
	addCol[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, 1);
	addCol[3] = new Coldesc("SELF_REFERENCING_COL_NAME", Types.VARCHAR, 128, 1);
	addCol[4] = new Coldesc("REF_GENERATION", Types.VARCHAR, 128, 1);
	return _getTables(catalog, schemaPattern, tableNamePattern,
		types != null ? tt.toString() : null, null, 6, addCol);
    }

    /**
     * Lists owners by calling _getTables with catalog "", owner "%" and an empty table name. The
     * index array {2, 1} is passed as hiddenColumns, and -1 with null extras skips padding.
     */
    public ResultSet getSchemas()
	throws SQLException
    {
	int[] c = new int[2];

	// Column indexes taken from the tables result
	c[0] = 2;
	c[1] = 1;
	return _getTables("", "%", "", null, c, -1, null);
    }

    /**
     * Reverses the getSchemas pattern: qualifier "%" with an empty owner and table, passing {1} as
     * hiddenColumns.
     */
    public ResultSet getCatalogs()
	throws SQLException
    {
	int[] c;
	c = new int[1];
	c[0] = 1;

	return _getTables("%", "", "", null, c, -1, null);
    }

    /**
     * Sets only the type to "%", leaving qualifier, owner and table empty, and passes {4} as
     * hiddenColumns.
     */
    public ResultSet getTableTypes()
	throws SQLException
    {
	int[] c;
	c = new int[1];
	c[0] = 4;

	return _getTables("", "", "", "%", c, -1, null);
    }

    /**
     * Runs the server's column catalog call, with a null catalog becoming "" and null patterns
     * becoming "%". It then attaches four extra JDBC columns, padding the layout first when the
     * server describes fewer than 19 columns.
     */
    public ResultSet getColumns(String catalog,
				String schemaPattern,
				String tableNamePattern,
				String columnNamePattern)
	throws SQLException
    {
	Coldesc[] coldescs;
	Coldesc[] addCol;
	DDColumns ddcolumns;
	OPLResultSetMetaData resultSetMetaData;
	int hStmt;
	int apiDesiredColumns;

	ddcolumns = new DDColumns();
	ddcolumns.tableQualifier = catalog != null ? catalog : "";
	ddcolumns.tableOwner = schemaPattern != null ? schemaPattern : "%";
	ddcolumns.tableName = tableNamePattern != null ? tableNamePattern : "%";
	ddcolumns.columnName = columnNamePattern != null ? columnNamePattern : "%";
	addCol = null;
	apiDesiredColumns = -1;

	hStmt = createHStmt();
	try {
	    server.dbsv_columns(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
	        server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
	        server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}

	// The extras and the desired count are set only after the server call succeeds, overwriting
	// the null and -1 set above.
	addCol = new Coldesc[4];
	apiDesiredColumns = 19;
	addCol[0] = new Coldesc("SCOPE_CATLOG", Types.VARCHAR, 128, 1);
	addCol[1] = new Coldesc("SCOPE_SCHEMA", Types.VARCHAR, 128, 1);
	addCol[2] = new Coldesc("SCOPE_TABLE", Types.VARCHAR, 128, 1);
	addCol[3] = new Coldesc("SOURCE_DATA_TYPE", Types.SMALLINT, 0, 1);
	// Trace for a 12-column reply: missingColumns is 7, placeholders COL_19 to COL_25 come before
	// the four extras in an 11-entry array, and apiDesiredColumns drops to 12. A reply of 19 or
	// more columns skips this block.
	if (coldescs.length < apiDesiredColumns) {
	    int missingColumns = apiDesiredColumns - coldescs.length;
	    Coldesc[] c = new Coldesc[missingColumns + addCol.length];
	    String colName;

	    for (int n = 0; n < missingColumns; n++) {
		colName = "COL_" + (n + apiDesiredColumns);
		c[n] = new Coldesc(colName, Types.VARCHAR, 128, 1);
	    }
	    System.arraycopy(addCol, 0, c, missingColumns, addCol.length);
	    addCol = c;
	    apiDesiredColumns -= missingColumns;
	}
        resultSetMetaData = new OPLResultSetMetaData(coldescs, null,
                                                     apiDesiredColumns, addCol);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 5);
    }

    /**
     * Unlike getColumns, a null schema or table becomes "" rather than "%"; only the column
     * pattern defaults to "%".
     */
    public ResultSet getColumnPrivileges(String catalog,
					 String schema,
					 String table,
					 String columnNamePattern)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDColumnPrivileges ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDColumnPrivileges();
	ddcolumns.tableQualifier = catalog != null ? catalog : "";
	ddcolumns.tableOwner = schema != null ? schema : "";
	ddcolumns.tableName = table != null ? table : "";
	ddcolumns.columnName = columnNamePattern != null ? columnNamePattern: "%";
	hStmt = createHStmt();
	try {
	    server.dbsv_columnprivileges(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * A null catalog becomes "", while null schema and table patterns become "%" and so match
     * every table.
     */
    public ResultSet getTablePrivileges(String catalog,
					String schemaPattern,
					String tableNamePattern)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDTablePrivileges ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDTablePrivileges();
	ddcolumns.tableQualifier = catalog != null ? catalog : "";
	ddcolumns.tableOwner = schemaPattern != null ? schemaPattern : "%";
	ddcolumns.tableName = tableNamePattern != null ? tableNamePattern : "%";
	hStmt = createHStmt();
	try {
	    server.dbsv_tableprivileges(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Requests identifier type 1 with the caller's scope cast to short and nullable sent as 1 or
     * 0. getVersionColumns requests type 2 with scope and nullable both 0.
     */
    public ResultSet getBestRowIdentifier(String catalog,
					  String schema,
					  String table,
					  int scope,
					  boolean nullable)
	throws SQLException
    {
	return _getSpecialColumns(catalog, schema, table, (short)1, (short)scope, (short)(nullable ? 1 : 0));
    }

    public ResultSet getVersionColumns(String catalog,
				       String schema,
				       String table)
	throws SQLException
    {
	return _getSpecialColumns(catalog, schema, table, (short)2, (short)0, (short)0);
    }

    /**
     * Each null name becomes "", and the server's column layout is returned unchanged.
     */
    public ResultSet getPrimaryKeys(String catalog,
				    String schema,
				    String table)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDPrimaryKeys ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDPrimaryKeys();
	ddcolumns.tableQualifier = catalog != null ? catalog : "";
	ddcolumns.tableOwner = schema != null ? schema : "";
	ddcolumns.tableName = table != null ? table : "";
	hStmt = createHStmt();
	try {
	    server.dbsv_primarykeys(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Leaves the primary side blank and fills the foreign side, so the lookup is driven by the
     * table that holds the foreign keys.
     */
    public ResultSet getImportedKeys(String catalog,
				     String schema,
				     String table)
	throws SQLException
    {
	return _getForeignKeys(null, null, null, catalog, schema, table);
    }

    /**
     * Fills the primary side and leaves the foreign side blank, the mirror of getImportedKeys.
     */
    public ResultSet getExportedKeys(String catalog,
				     String schema,
				     String table)
	throws SQLException
    {
	return _getForeignKeys(catalog, schema, table, null, null, null);
    }

    public ResultSet getCrossReference(String primaryCatalog,
				       String primarySchema,
				       String primaryTable,
				       String foreignCatalog,
				       String foreignSchema,
				       String foreignTable)
	throws SQLException
    {
	return _getForeignKeys(primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema,foreignTable);
    }

    /**
     * Takes no filter: the type argument sent to the server is always 0, and the server's layout
     * is used unchanged.
     */
    public ResultSet getTypeInfo()
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	hStmt = createHStmt();
	try {
	    server.dbsv_typeinfo(hStmt, (short)0);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);

	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 2);
    }

    /**
     * The booleans are inverted into shorts: unique=true sends 0 and false sends 1, and
     * approximate=true sends 0 and false sends 1. Null names become "".
     */
    public ResultSet getIndexInfo(String catalog,
				  String schema,
				  String table,
				  boolean unique,
				  boolean approximate)
	throws SQLException
    {
	int hStmt;
	Coldesc[] coldescs;
	DDStatistics ddcolumns;
	OPLResultSetMetaData resultSetMetaData;

	ddcolumns = new DDStatistics();
	ddcolumns.tableQualifier = catalog != null ? catalog : "";
	ddcolumns.tableOwner = schema != null ? schema : "";
	ddcolumns.tableName = table != null ? table : "";
	ddcolumns.unique = (short)(unique ? 0 : 1);
	ddcolumns.accuracy = (short)(approximate ? 0 : 1);
	hStmt = createHStmt();
	try {
	    server.dbsv_statistics(hStmt, ddcolumns);
	    coldescs = server.dbsv_describecolumns(hStmt);
	} catch (DRVException e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	} catch (Exception e) {
	    try {
		server.dbsv_endcursor(hStmt);
	    } catch (Exception e1) {}
	    throw OPLMessage.makeException(e);
	}
	resultSetMetaData = new OPLResultSetMetaData(coldescs);
	return new OPLResultSet(server, conn, hStmt, resultSetMetaData, 0);
    }

    /**
     * Maps each JDBC type to SQL_SCROLL_OPTIONS bits. Forward-only needs its own bit,
     * scroll-insensitive needs the static bit, and scroll-sensitive needs any of keyset-driven,
     * dynamic or mixed. A mask of 0x11 supports forward-only and insensitive but not sensitive;
     * unknown types give false.
     */
    public boolean supportsResultSetType(int type)
	throws SQLException
    {
	int info = doGetInteger(SQL_SCROLL_OPTIONS);

	switch (type) {
	case ResultSet.TYPE_FORWARD_ONLY:
	    if ((info & SQL_SO_FORWARD_ONLY) == SQL_SO_FORWARD_ONLY)
		return true;
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    if ((info & SQL_SO_STATIC) == SQL_SO_STATIC)
		return true;
	    return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    if ((info & SQL_SO_KEYSET_DRIVEN) == SQL_SO_KEYSET_DRIVEN ||
                (info & SQL_SO_DYNAMIC) == SQL_SO_DYNAMIC ||
                (info & SQL_SO_MIXED) == SQL_SO_MIXED)
		return true;
	    return false;
	}
	return false;
    }

    /**
     * Forward-only results are reported as read-only only, with no server call. Scrollable types
     * read a per-cursor attribute mask: read-only needs SQL_CA2_READ_ONLY_CONCURRENCY, and
     * updatable needs the optimistic-values bit (0x8). A mask with only lock or row-version
     * concurrency (0x2 or 0x4) therefore answers false for updatable.
     */
    public boolean supportsResultSetConcurrency(int type,
						int concurrency)
	throws SQLException
    {
	int info = 0;

	switch (type) {
	case ResultSet.TYPE_FORWARD_ONLY:
	    return concurrency == ResultSet.CONCUR_READ_ONLY;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    // Compared case-insensitively, so "dynamic" and "DYNAMIC" both select dynamic attributes;
	    // a missing option or any other value selects keyset attributes.
	    String cursorType = (String) connOptions.get("CursorModel");
            boolean dynamicCursor = (cursorType != null && cursorType.equalsIgnoreCase("Dynamic"));
            if (dynamicCursor) {
                try {
                    info = doGetInteger(SQL_DYNAMIC_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    // A failed lookup is not cached, so the attribute code is tried again on the
                    // next call before this fallback is used.
                    return _checkRsConcurrency(concurrency);
                }
            }
            else {
                try {
                    info = doGetInteger(SQL_KEYSET_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    return _checkRsConcurrency(concurrency);
                }
            }

	    if (concurrency == ResultSet.CONCUR_READ_ONLY && (info & SQL_CA2_READ_ONLY_CONCURRENCY) == SQL_CA2_READ_ONLY_CONCURRENCY)
		return true;
	    if (concurrency == ResultSet.CONCUR_UPDATABLE && (info & SQL_CA2_OPT_VALUES_CONCURRENCY) == SQL_CA2_OPT_VALUES_CONCURRENCY)
		return true;
	    return false;
	// Scroll-insensitive results read the static cursor attributes, with the same bit tests and
	// fallback as the sensitive branch.
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		info = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    } catch (Exception e) {
		return _checkRsConcurrency(concurrency);
	    }
	    if (concurrency == ResultSet.CONCUR_READ_ONLY && (info & SQL_CA2_READ_ONLY_CONCURRENCY) == SQL_CA2_READ_ONLY_CONCURRENCY)
		return true;
	    if (concurrency == ResultSet.CONCUR_UPDATABLE && (info & SQL_CA2_OPT_VALUES_CONCURRENCY) == SQL_CA2_OPT_VALUES_CONCURRENCY)
		return true;
	    return false;
	}
	return false;
    }

    /**
     * All six own/others visibility methods delegate to the matching detection method, so an "own"
     * and an "others" query for the same change and result type always give the same answer.
     */
    public boolean ownUpdatesAreVisible(int type)
	throws SQLException
    {
	return updatesAreDetected(type);
    }

    public boolean ownDeletesAreVisible(int type)
	throws SQLException
    {
	return deletesAreDetected(type);
    }

    public boolean ownInsertsAreVisible(int type)
	throws SQLException
    {
	return insertsAreDetected(type);
    }

    public boolean othersUpdatesAreVisible(int type)
	throws SQLException
    {
	return updatesAreDetected(type);
    }

    public boolean othersDeletesAreVisible(int type)
	throws SQLException
    {
	return deletesAreDetected(type);
    }

    public boolean othersInsertsAreVisible(int type)
	throws SQLException
    {
	return insertsAreDetected(type);
    }

    /**
     * For scroll-sensitive results, reads the attributes for the configured cursor model and tests
     * SQL_CA2_SENSITIVITY_UPDATES (0x40). For scroll-insensitive results, a failed lookup simply
     * returns false. Forward-only and unknown types return false.
     */
    public boolean updatesAreDetected(int type)
	throws SQLException
    {
	int info = 0;

	switch (type) {
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    String cursorType = (String) connOptions.get("CursorModel");
            boolean dynamicCursor = (cursorType != null && cursorType.equalsIgnoreCase("Dynamic"));
            if (dynamicCursor) {
                try {
	            info = doGetInteger(SQL_DYNAMIC_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    // Falls back to the SQL_STATIC_SENSITIVITY mask. This second lookup is outside
                    // any try, so its own failure propagates as an SQLException.
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_UPDATES) == SQL_SS_UPDATES)
		        return true;
		    return false;
                }
            }
            else {
                try {
                    info = doGetInteger(SQL_KEYSET_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_UPDATES) == SQL_SS_UPDATES)
		        return true;
		    return false;
                }
            }
	    if ((info & SQL_CA2_SENSITIVITY_UPDATES) == SQL_CA2_SENSITIVITY_UPDATES)
		return true;
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		info = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    } catch (Exception e) {
		return false;
	    }
	    if ((info & SQL_CA2_SENSITIVITY_UPDATES) == SQL_CA2_SENSITIVITY_UPDATES)
		return true;
	    return false;
	}
	return false;
    }

    /**
     * Same structure as updatesAreDetected, using the deletion bits: 0x20 in the cursor attributes
     * and SQL_SS_DELETIONS (0x2) in the fallback.
     */
    public boolean deletesAreDetected(int type)
	throws SQLException
    {
	int info = 0;

	switch (type) {
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    String cursorType = (String) connOptions.get("CursorModel");
            boolean dynamicCursor = (cursorType != null && cursorType.equalsIgnoreCase("Dynamic"));
            if (dynamicCursor) {
	        try {
		    info = doGetInteger(SQL_DYNAMIC_CURSOR_ATTRIBUTES2);
	        } catch (Exception e) {
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_DELETIONS) == SQL_SS_DELETIONS)
		        return true;
		    return false;
	        }
	    }
            else {
                try {
                    info = doGetInteger(SQL_KEYSET_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_DELETIONS) == SQL_SS_DELETIONS)
		        return true;
		    return false;
                }
            }
	    if ((info & SQL_CA2_SENSITIVITY_DELETIONS) == SQL_CA2_SENSITIVITY_DELETIONS)
		return true;
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		info = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    } catch (Exception e) {
		return false;
	    }
	    if ((info & SQL_CA2_SENSITIVITY_DELETIONS) == SQL_CA2_SENSITIVITY_DELETIONS)
		return true;
	    return false;
	}
	return false;
    }

    /**
     * Same structure again, using the addition bits: 0x10 in the cursor attributes and
     * SQL_SS_ADDITIONS (0x1) in the fallback.
     */
    public boolean insertsAreDetected(int type)
	throws SQLException
    {
	int info = 0;

	switch (type) {
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    String cursorType = (String) connOptions.get("CursorModel");
            boolean dynamicCursor = (cursorType != null && cursorType.equalsIgnoreCase("Dynamic"));
            if (dynamicCursor) {
	        try {
		    info = doGetInteger(SQL_DYNAMIC_CURSOR_ATTRIBUTES2);
	        } catch (Exception e) {
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_ADDITIONS) == SQL_SS_ADDITIONS)
		        return true;
		    return false;
	        }
	    }
            else {
                try {
                    info = doGetInteger(SQL_KEYSET_CURSOR_ATTRIBUTES2);
                } catch (Exception e) {
                    if ((doGetInteger(SQL_STATIC_SENSITIVITY) & SQL_SS_ADDITIONS) == SQL_SS_ADDITIONS)
		        return true;
		    return false;
                }
            }
	    if ((info & SQL_CA2_SENSITIVITY_ADDITIONS) == SQL_CA2_SENSITIVITY_ADDITIONS)
		return true;
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		info = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    } catch (Exception e) {
		return false;
	    }
	    if ((info & SQL_CA2_SENSITIVITY_ADDITIONS) == SQL_CA2_SENSITIVITY_ADDITIONS)
		return true;
	    return false;
	}
	return false;
    }

    public boolean supportsBatchUpdates()
	throws SQLException
    {
	return true;
    }

    /**
     * No server call: builds the seven-column JDBC layout and returns a result set made from it
     * alone, without a statement handle. The filter arguments are not consulted.
     */
    public ResultSet getUDTs(String catalog, String schema, String typeNamePattern, int types[])
	throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[7];
	coldescs[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, 1);
	coldescs[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, 1);
	coldescs[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, 0);
	coldescs[3] = new Coldesc("CLASS_NAME", Types.VARCHAR, 128, 0);
	coldescs[4] = new Coldesc("DATA_TYPE", Types.VARCHAR, 128, 0);
	coldescs[5] = new Coldesc("REMARKS", Types.VARCHAR, 255, 1);
	coldescs[6] = new Coldesc("BASE_TYPE", Types.SMALLINT, 0, 0);
        resultSetMetaData = new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    public Connection getConnection()
	throws SQLException
    {
	return conn;
    }

    public boolean supportsSavepoints()
	throws SQLException
    {
	// Reads a flag held by the connection instead of querying the server, so it is not cached
	// here.
	return conn.cn_hasSavepoints;
    }

    public boolean supportsNamedParameters()
	throws SQLException
    {
	return false;
    }

    public boolean supportsMultipleOpenResults()
	throws SQLException
    {
	return false;
    }

    public boolean supportsGetGeneratedKeys()
	throws SQLException
    {
	return false;
    }


    /**
     * Like getUDTs, returns only a fixed six-column layout and ignores its arguments.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
	throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[6];
	coldescs[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, 1);
	coldescs[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, 1);
	coldescs[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, 0);
	coldescs[3] = new Coldesc("SUPERTYPE_CAT", Types.VARCHAR, 128, 1);
	coldescs[4] = new Coldesc("SUPERTYPE_SCHEM", Types.VARCHAR, 128, 1);
	coldescs[5] = new Coldesc("SUPERTYPE_NAME", Types.VARCHAR, 128, 0);
        resultSetMetaData = new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * Returns only a fixed four-column layout; no server call is made.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
	throws SQLException
    {

	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[4];
	coldescs[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, 1);
	coldescs[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, 1);
	coldescs[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, 0);
	coldescs[3] = new Coldesc("SUPERTABLE_NAME", Types.VARCHAR, 128, 0);
        resultSetMetaData = new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * Returns only the fixed 21-column JDBC attribute layout; the arguments are not used.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern,
                                   String typeNamePattern, String attributeNamePattern)
	throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[21];
	coldescs[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, 1);
	coldescs[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, 1);
	coldescs[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, 0);
	coldescs[3] = new Coldesc("ATTR_NAME", Types.VARCHAR, 128, 0);
	coldescs[4] = new Coldesc("DATA_TYPE", Types.SMALLINT, 0, 0);
	coldescs[5] = new Coldesc("ATTR_TYPE_NAME", Types.VARCHAR, 128, 0);
	coldescs[6] = new Coldesc("ATTR_SIZE", Types.INTEGER, 0, 0);
	coldescs[7] = new Coldesc("DECIMAL_DIGITS", Types.INTEGER, 0, 0);
	coldescs[8] = new Coldesc("NUM_PREC_RADIX", Types.INTEGER, 0, 0);
	coldescs[9] = new Coldesc("NULLABLE", Types.INTEGER, 0, 0);
	coldescs[10] = new Coldesc("REMARKS", Types.VARCHAR, 255, 1);
	coldescs[11] = new Coldesc("ATTR_DEF", Types.VARCHAR, 128, 1);
	coldescs[12] = new Coldesc("SQL_DATA_TYPE", Types.INTEGER, 0, 0);
	coldescs[13] = new Coldesc("SQL_DATETIME_SUB", Types.INTEGER, 0, 0);
	coldescs[14] = new Coldesc("CHAR_OCTET_LENGTH", Types.INTEGER, 0, 0);
	coldescs[15] = new Coldesc("ORDINAL_POSITION", Types.INTEGER, 0, 0);
	coldescs[16] = new Coldesc("IS_NULLABLE", Types.VARCHAR, 128, 0);
	coldescs[17] = new Coldesc("SCOPE_CATALOG", Types.VARCHAR, 128, 1);
	coldescs[18] = new Coldesc("SCOPE_SCHEMA", Types.VARCHAR, 128, 1);
	coldescs[19] = new Coldesc("SCOPE_TABLE", Types.VARCHAR, 128, 1);
	coldescs[20] = new Coldesc("SOURCE_DATA_TYPE", Types.SMALLINT, 0, 1);
        resultSetMetaData = new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * True only for the holdability the connection uses at the moment of the call, so the answer
     * follows any later change to the connection.
     */
    public boolean supportsResultSetHoldability(int holdability)
	throws SQLException
    {
	return (conn.getHoldability() == holdability);
    }

    public int getResultSetHoldability()
	throws SQLException
    {
	return(conn.getHoldability());
    }

    /**
     * Parses the first dot-separated token of the SQL_DBMS_VER text, so "07.20.3207" gives 7. Text
     * with no tokens gives 0, and a non-numeric first token makes parseInt throw
     * NumberFormatException.
     */
    public int getDatabaseMajorVersion()
	throws SQLException
    {
	int major;
	// Use the ODBC SQL_DBMS_VER property to retreive both major & minor
	String version = doGetString(SQL_DBMS_VER);
	StringTokenizer st = new StringTokenizer(version, ".");

	if (st.hasMoreTokens())
	    major = Integer.parseInt(st.nextToken());
	else
	    major = 0;
	return (major);
    }

    /**
     * Skips the first token and parses the second, so "07.20.3207" gives 20 and "7" alone gives 0.
     */
    public int getDatabaseMinorVersion()
	throws SQLException
    {
	int minor = 0;

	// Use the ODBC SQL_DBMS_VER property to retreive both major & minor
	String version = doGetString(SQL_DBMS_VER);
	StringTokenizer st = new StringTokenizer(version, ".");

	// First we get rid of the major number
	if (st.hasMoreTokens()) {
	    st.nextToken();
	    // Then we are able to get the minor number
	    if (st.hasMoreTokens())
		minor = Integer.parseInt(st.nextToken());
	}
	return (minor);
    }

    /**
     * The JDBC level is fixed in code; together with getJDBCMinorVersion it reports 4.1.
     */
    public int getJDBCMajorVersion()
	throws SQLException
    {
        return 4;
    }

    public int getJDBCMinorVersion()
	throws SQLException
    {
        return 1;
    }

    public int getSQLStateType()
	throws SQLException
    {
	return(DatabaseMetaData.sqlStateXOpen);
    }

    public boolean locatorsUpdateCopy()
	throws SQLException
    {
	return(true);
    }

    public boolean supportsStatementPooling()
	throws SQLException
    {
       return(true);
    }

    public RowIdLifetime getRowIdLifetime()
	throws SQLException
    {
	return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    /**
     * Unlike the no-argument form, passes the caller's catalog and pattern through; inside
     * _getTables a null catalog becomes "" and a null pattern becomes "%".
     */
    public ResultSet getSchemas(String catalog, String schemaPattern)
	throws SQLException
    {
	int[] c = new int[2];

	// Column indexes taken from the tables result
	c[0] = 2;
	c[1] = 1;
	return _getTables(catalog, schemaPattern, "", null, c, -1, null);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax()
	throws SQLException
    {
        return(true);
    }

    public boolean autoCommitFailureClosesAllResultSets()
	throws SQLException
    {
	return(false);
    }

    /**
     * Returns only a fixed four-column layout with no server call.
     */
    public ResultSet getClientInfoProperties()
	throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[4];
	coldescs[0] = new Coldesc("NAME", Types.VARCHAR, 255, 0);
	coldescs[1] = new Coldesc("MAX_LEN", Types.INTEGER, 0, 0);
	coldescs[2] = new Coldesc("DEFAULT_VALUE", Types.VARCHAR, 255, 0);
	coldescs[3] = new Coldesc("DESCRIPTION", Types.VARCHAR, 255, 0);

        resultSetMetaData = (OPLResultSetMetaData)new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * Returns only the fixed six-column function layout; the filter arguments are ignored.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern,
                                  String functionNamePattern)
        throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[6];
	coldescs[0] = new Coldesc("FUNCTION_CAT", Types.VARCHAR, 255, 1);
	coldescs[1] = new Coldesc("FUNCTION_SCHEM", Types.VARCHAR, 255, 1);
	coldescs[2] = new Coldesc("FUNCTION_NAME", Types.VARCHAR, 255, 0);
	coldescs[3] = new Coldesc("REMARKS", Types.VARCHAR, 255, 0);
	coldescs[4] = new Coldesc("FUNCTION_TYPE", Types.VARCHAR, 255, 0);
	coldescs[5] = new Coldesc("SPECIFIC_NAME", Types.VARCHAR, 255, 0);
        resultSetMetaData = (OPLResultSetMetaData)new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * Returns only the fixed 17-column layout, with no server call and no filtering.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
                                        String functionNamePattern,
                                        String columnNamePattern)
        throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[17];
	coldescs[0] = new Coldesc("FUNCTION_CAT", Types.VARCHAR, 255, 1);
	coldescs[1] = new Coldesc("FUNCTION_SCHEM", Types.VARCHAR, 255, 1);
	coldescs[2] = new Coldesc("FUNCTION_NAME", Types.VARCHAR, 255, 0);
	coldescs[3] = new Coldesc("COLUMN_NAME", Types.VARCHAR, 255, 0);
	coldescs[4] = new Coldesc("COLUMN_TYPE", Types.VARCHAR, 255, 0);
	coldescs[5] = new Coldesc("DATA_TYPE", Types.SMALLINT, 0, 0);
	coldescs[6] = new Coldesc("TYPE_NAME", Types.VARCHAR, 255, 0);
	coldescs[7] = new Coldesc("PRECISION", Types.INTEGER, 0, 0);
	coldescs[8] = new Coldesc("LENGTH", Types.INTEGER, 0, 0);
	coldescs[9] = new Coldesc("SCALE", Types.SMALLINT, 0, 0);
	coldescs[10] = new Coldesc("RADIX", Types.SMALLINT, 0, 0);
	coldescs[11] = new Coldesc("NULLABLE", Types.SMALLINT, 0, 0);
	coldescs[12] = new Coldesc("REMARKS", Types.VARCHAR, 255, 0);
	coldescs[13] = new Coldesc("CHAR_OCTET_LENGTH", Types.INTEGER, 0, 0);
	coldescs[14] = new Coldesc("ORDINAL_POSITION", Types.INTEGER, 0, 0);
	coldescs[15] = new Coldesc("IS_NULLABLE", Types.VARCHAR, 3, 0);
	coldescs[16] = new Coldesc("SPECIFIC_NAME", Types.VARCHAR, 255, 0);
        resultSetMetaData = (OPLResultSetMetaData)new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData);
    }

    /**
     * Succeeds only when this object is an instance of iface. The ClassCastException thrown by
     * Class.cast becomes an SQLException that names the interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException 
    {
        try {
            return iface.cast(this);
        } catch (ClassCastException cce) {
            throw OPLMessage.makeExceptionV(OPLMessage.err_Unable_to_unwrap_to_XX, iface.toString());
        }
    }

    /**
     * Agrees with unwrap: true exactly when unwrap would succeed for the same interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException 
    {
        return iface.isInstance(this);
    }

    /**
     * Returns only a fixed twelve-column layout and makes no server call.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, 
        String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
	Coldesc[] coldescs;
	OPLResultSetMetaData resultSetMetaData;

	coldescs = new Coldesc[12];
	coldescs[0] = new Coldesc("TABLE_CAT", Types.VARCHAR, 255, 1);
	coldescs[1] = new Coldesc("TABLE_SCHEM", Types.VARCHAR, 255, 1);
	coldescs[2] = new Coldesc("TABLE_NAME", Types.VARCHAR, 255, 0);
	coldescs[3] = new Coldesc("COLUMN_NAME", Types.VARCHAR, 255, 0);
	coldescs[4] = new Coldesc("DATA_TYPE", Types.INTEGER, 0, 0);
	coldescs[5] = new Coldesc("COLUMN_SIZE", Types.INTEGER, 0, 0);
	coldescs[6] = new Coldesc("DECIMAL_DIGITS", Types.INTEGER, 0, 1);
	coldescs[7] = new Coldesc("NUM_PREC_RADIX", Types.INTEGER, 0, 0);
	coldescs[8] = new Coldesc("COLUMN_USAGE", Types.VARCHAR, 0, 0);
	coldescs[9] = new Coldesc("REMARKS", Types.VARCHAR, 255, 1);
	coldescs[10] = new Coldesc("CHAR_OCTET_LENGTH", Types.INTEGER, 0, 0);
	coldescs[11] = new Coldesc("IS_NULLABLE", Types.VARCHAR, 3, 0);
        
        resultSetMetaData = (OPLResultSetMetaData)new OPLResultSetMetaData(coldescs);
        return new OPLResultSet(server, conn, resultSetMetaData); 
    }

    public boolean generatedKeyAlwaysReturned() 
         throws SQLException 
    {
       return(false);
    }

}
