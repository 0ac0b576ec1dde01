package openlink.jdbc4;

/*  
    This module defines the connection parameters (DRV_CONNECT macro)
    Each parameter is a 32 bit value made up of these fields :
    1)  Logical Area of the driver which is intended to use the 
                parameter: for example, connection options are examined 
                by the OPLConnect class, while others are used in communication 
                with the server by the Api class.  Providing this information 
                in the parameter definition is both a convenience for the
                developer (the exact connection 'area' need not be remembered)
                and for improving performance (instead of constructing 
                a fixed set of if-then-else or case statements, which may be 
                of differing lengths, a switch statement, associated 
                with the integral 'area' field, 
                can be used to jump immediately to the code relevant for the 
                connection area of the parameter.
                Driver, connection and cursor areas are defined.
    2)  The type of the parameter value, either:
                String (0x01000000), Long (0x02000000), Short (0x03000000)
                or Bool (0x04000000)
    3)  The kind of value (information, error, option, ODBC only)
    4)  An integer value identifying the parameter within its area and kind.
                In many cases, two (or more) parameters are 
                assigned the same internal integral code -- if both are 
                performing the same function but are different 
                because of distinctions related to 'backward compatibility'.
 */

@SuppressWarnings("unused")
class OPLDef {

    // JDBC data types
    protected static final int jString        =1;
    protected static final int jBoolean       =2;
    /**
     * These codes are the driver's own numbering from 1 to 16 and do not coincide with the SQL_*
     * type numbers below. For example, jInteger is 3 while SQL_INTEGER is 4.
     */
    protected static final int jInteger       =3;
    protected static final int jLong          =4;
    protected static final int jBigDecimal    =5;
    protected static final int jFloat         =6;
    protected static final int jDouble        =7;
    protected static final int jBytes         =8;
    protected static final int jDate          =9;
    protected static final int jTime          =10;
    protected static final int jTimestamp     =11;
    protected static final int jInputStream   =12;
    protected static final int jByte          =13;
    protected static final int jShort         =14;
    protected static final int jBlob          =15;
    protected static final int jClob          =16;
    
//  Type_Area  
    protected static final int L_DRIVER =0x10000000;
    /**
     * The area sits in the top four bits (28-31), the value type in bits 24-27, the kind in bits
     * 16-23 and the identifier in the low 16 bits. The fields can be OR'ed together without
     * overlapping as long as each identifier stays below 0x10000.
     */
    protected static final int L_CONNECT    =0x20000000;
    protected static final int L_CURSOR =0x30000000;
    /**
     * T_VOID is zero, so OR'ing it in leaves the type field empty. Such a code carries only area,
     * kind and identifier, e.g. DRVC_DRIVER_SSL_NEGOTIATE = 0x10000000 | 0x00030000 | 2 =
     * 0x10030002.
     */
    protected static final int T_VOID   =0x00000000;
//  Type_Type 
    protected static final int T_STRING =0x01000000;
    /**
     * Types are consecutive numbers, not one bit each: T_SHORT (3) contains the bits of both
     * T_STRING (1) and T_LONG (2). Extract the field with code & 0x0F000000 and compare it whole
     * rather than testing single bits.
     */
    protected static final int T_LONG   =0x02000000;
    protected static final int T_SHORT  =0x03000000;
    protected static final int T_BOOL   =0x04000000;
//  Type_Info
    protected static final int I_INFO   =0x00010000;    // Values for information
    /**
     * Kinds are numbered the same way, 1 to 4, so I_OPPAR (3) overlaps I_INFO and I_ERROR bitwise.
     * Compare code & 0x00FF0000 as a whole.
     */
    protected static final int I_ERROR  =0x00020000;    // Values that cause errors
    protected static final int I_OPPAR  =0x00030000;    // Values only for setconnectoption / setstmtoption
    protected static final int I_ODBC   =0x00040000;    // Values only for ODBC driver


/*========Driver Specific values========*/
    protected static final int DRVC_DRIVER_SSL_NEGOTIATE        =(L_DRIVER | T_VOID | I_OPPAR | 2);


/*========Connection Specific values========*/
    protected static final int DRVC_CONN_COMPATIBILITY_LEVEL        =(L_CONNECT | T_LONG   | I_INFO | 0);
    /**
     * Example: L_CONNECT | T_LONG | I_INFO | 1 = 0x20000000 | 0x02000000 | 0x00010000 | 1 =
     * 0x22010001.
     */
    protected static final int DRVC_CONN_BIND_CONVERSIONS           =(L_CONNECT | T_LONG   | I_INFO | 1);
    protected static final int DRVC_CONN_BIND_SUPPORT               =(L_CONNECT | T_LONG   | I_INFO | 2);
    protected static final int DRVC_CONN_MORERES_SUPPORT            =(L_CONNECT | T_LONG   | I_INFO | 3);
    protected static final int DRVC_CONN_PARAMOP_SUPPORT            =(L_CONNECT | T_LONG   | I_INFO | 4);
    protected static final int DRVC_CONN_SPOUT_DEFER_FETCH  =(L_CONNECT | T_LONG   | I_INFO | 5);
    protected static final int DRVC_CONN_SCRLCUR_SUPPORT            =(L_CONNECT | T_LONG   | I_INFO | 6);
    protected static final int DRVC_CONN_LOCK_BY_UPDATE             =(L_CONNECT | T_LONG   | I_INFO | 7);
    protected static final int DRVC_CONN_DYNMIXCUR_SUPPORT  =(L_CONNECT | T_LONG   | I_INFO | 8);
    protected static final int DRVC_CONN_MAX_STMT_PARAMS            =(L_CONNECT | T_LONG   | I_INFO | 9);
    protected static final int DRVC_CONN_V2_DAE                                 =(L_CONNECT | T_LONG   | I_INFO | 10);
    protected static final int DRVC_CONN_USE_RVC                                =(L_CONNECT | T_LONG   | I_INFO | 11);
    protected static final int DRVC_CONN_ODBC_VERSION                   =(L_CONNECT | T_LONG   | I_INFO | 12);

    /**
     * The identifier is 13 here while SQL_CURRENT_QUALIFIER is 109. DRVC_CONN_CURRENT_QUALIFIER
     * below uses 109 with I_OPPAR, so the two codes differ in both kind and identifier.
     */
    protected static final int DRVC_CONN_CURRENT_CATALOG    =(L_CONNECT | T_STRING | I_INFO | 13);      // connection equivalent to SQL_CURRENT_QUALIFIER
    protected static final int DRVC_CONN_EXECUTE2_SUPPORT           =(L_CONNECT | T_LONG   | I_INFO | 14);
    protected static final int DRVC_CONN_DEFER_LONG_DATA_FETCH  =(L_CONNECT | T_LONG   | I_INFO | 15);
    protected static final int DRVC_CONN_JCALLS_SUPPORT             =(L_CONNECT | T_STRING | I_INFO | 16);
    protected static final int DRVC_CONN_UNICODE_SUPPORT            =(L_CONNECT | T_LONG   | I_INFO | 19);
    protected static final int DRVC_CONN_MULTIPLE_ACTIVE_STMTS_EMUL =(L_CONNECT | T_LONG   | I_INFO | 22);


/*========Cursor Specific values========*/
    protected static final int DRVC_CURS_ROWS_AFFECTED              =(L_CURSOR | T_LONG   | I_INFO | 0);
    /**
     * Shares identifier 0 with DRVC_CURS_ROWS_AFFECTED. Only the kind field (I_OPPAR versus
     * I_INFO) keeps the two codes apart, so a switch on the identifier alone would treat them as
     * one.
     */
    protected static final int DRVC_CURS_QUERY_TIMEOUT              =(L_CURSOR | T_LONG   | I_OPPAR| 0);
    protected static final int DRVC_CURS_MAX_ROWS                   =(L_CURSOR | T_LONG   | I_OPPAR| 1);
    protected static final int DRVC_CURS_NO_SCAN_MODE               =(L_CURSOR | T_LONG   | I_OPPAR| 2);
    protected static final int DRVC_CURS_MAX_LENGTH                 =(L_CURSOR | T_LONG   | I_OPPAR| 3);
    protected static final int DRVC_CURS_ASYNC_ENABLE               =(L_CURSOR | T_LONG   | I_OPPAR| 4);
    protected static final int DRVC_CURS_BIND_TYPE                  =(L_CURSOR | T_LONG   | I_OPPAR| 5);
    protected static final int DRVC_CURS_CURSOR_TYPE                =(L_CURSOR | T_LONG   | I_OPPAR| 6);
    protected static final int DRVC_CURS_CONCURRENCY                =(L_CURSOR | T_LONG   | I_OPPAR| 7);
    protected static final int DRVC_CURS_KEYSET_SIZE                =(L_CURSOR | T_LONG   | I_OPPAR| 8);
    protected static final int DRVC_CURS_ROWSET_SIZE                =(L_CURSOR | T_LONG   | I_OPPAR| 9);
    protected static final int DRVC_CURS_SIMULATE_CURSOR    =(L_CURSOR | T_LONG   | I_OPPAR| 10);
    protected static final int DRVC_CURS_RETRIEVE_DATA              =(L_CURSOR | T_LONG   | I_OPPAR| 11);
    protected static final int DRVC_CURS_USE_BOOKMARKS              =(L_CURSOR | T_LONG   | I_OPPAR| 12);
    protected static final int DRVC_CURS_GET_BOOKMARK               =(L_CURSOR | T_LONG   | I_OPPAR| 13);
    protected static final int DRVC_CURS_GET_ROW_NUMBER             =(L_CURSOR | T_LONG   | I_OPPAR| 14);


    // internal cursor state/position params (obtained in get_option operation)
    protected static final int DRVC_CURS_GET_LASTROWID              =(L_CURSOR | T_LONG   | I_OPPAR| 1048);
    protected static final int DRVC_CURS_GET_LASTSERIAL             =(L_CURSOR | T_LONG   | I_OPPAR| 1049);
    /**
     * Identifiers 1048-1050 lie far above the 0-14 option range but still fit the 16-bit field.
     * 1050 is 0x041A, giving 0x30000000 | 0x02000000 | 0x00030000 | 0x041A = 0x3203041A.
     */
    protected static final int DRVC_CURS_CONCUR_VAL_EXTENT  =(L_CURSOR | T_LONG   | I_OPPAR| 1050);


//  The following ODBC values are included in the JDBC compilation because they are values to configure or 
//  retrieve information from the ODBC driver

/*  ODBC Specific  - prefaced with SQL, not DRV_                           */
    protected static final int SQL_TXN_ISOLATION                = 108;
    /**
     * These ODBC values are bare numbers without area, type or kind bits. The DRVC_CONN_* codes
     * below reuse them as their identifier field.
     */
    protected static final int SQL_CURRENT_QUALIFIER            = 109;
    protected static final int SQL_CURSOR_COMMIT_BEHAVIOR   = 23;


// ========ODBC Connection Specific values========
    protected static final int DRVC_CONN_AUTOCOMMIT_MODE        =(L_CONNECT | T_LONG   | I_OPPAR | 0);
    /**
     * Shares identifier 1 with DRVC_CONN_BIND_CONVERSIONS; again only the kind field separates
     * them.
     */
    protected static final int DRVC_CONN_READONLY_MODE          =(L_CONNECT | T_LONG   | I_OPPAR | 1);
    /**
     * Identifier 108 matches SQL_TXN_ISOLATION, giving 0x20000000 | 0x02000000 | 0x00030000 | 0x6C
     * = 0x2203006C.
     */
    protected static final int DRVC_CONN_TXN_ISOLATION          =(L_CONNECT | T_LONG   | I_OPPAR | 108);
    protected static final int DRVC_CONN_CURRENT_QUALIFIER      =(L_CONNECT | T_STRING | I_OPPAR | 109);
    /**
     * The only code in this file with kind I_ODBC; its identifier 23 matches
     * SQL_CURSOR_COMMIT_BEHAVIOR.
     */
    protected static final int DRVC_CONN_CURSOR_COMMIT_BEHAVIOR         =(L_CONNECT | T_LONG   | I_ODBC | 23);
    protected static final int DRVC_CONN_EVENT_CALLBACK         = (L_CONNECT | T_LONG  | I_OPPAR | 1280);


//  ========ODBC Cursor Specific values========

    //bookmarks
    protected static final int SQL_UB_OFF               = 0;
    protected static final int SQL_UB_ON                    =       1;

// cursor cancurrency
    protected static final int SQL_CONCUR_READ_ONLY         =1;
    protected static final int SQL_CONCUR_LOCK	            =2;
    protected static final int SQL_CONCUR_ROWVER	    =3;
    protected static final int SQL_CONCUR_VALUES	    =4;

// cursor types
    protected static final int SQL_CURSOR_FORWARD_ONLY              =0;
    protected static final int SQL_CURSOR_KEYSET_DRIVEN     =1;
    protected static final int SQL_CURSOR_DYNAMIC                      =       2;
    protected static final int SQL_CURSOR_STATIC	    =3;

// row insert/update/delete status
    protected static final int SQL_ROW_SUCCESS              = 0;
    protected static final int SQL_ROW_DELETED              = 1;
    protected static final int SQL_ROW_UPDATED              = 2;
    protected static final int SQL_ROW_NOROW                = 3;
    protected static final int SQL_ROW_ADDED                = 4;
    protected static final int SQL_ROW_ERROR                = 5;
    protected static final int SQL_ROW_SUCCESS_WITH_INFO    = 6;

// row status processing values (for depending operations)
    protected static final int SQL_ROW_PROCEED              = 0;
    protected static final int SQL_ROW_IGNORE               = 1;

// cursor (row) states
    protected static final int BEFOREFIRST                  = 0;
    /**
     * States run in scroll order from BEFOREFIRST (0) to AFTERLAST (4). NOROWS and INSERTROW come
     * after and are not positions in that order, so a range check such as state <= AFTERLAST
     * covers only the scroll positions.
     */
    protected static final int FIRSTROW                     = 1;
    protected static final int BODYROW                      = 2;
    protected static final int LASTROW                      = 3;
    protected static final int AFTERLAST                    = 4;
    protected static final int NOROWS                       = 5;
    protected static final int INSERTROW                    =       6;      //virtual state

// rowset definitions
    protected static final int RS_BEFORE_START              =       0;
    /**
     * These markers are all zero or negative and pairwise distinct, so none of them collides with
     * a positive row number.
     */
    protected static final int RS_UNKNOWN                   =       -1;     // actual rowcount unknown
    protected static final int RS_ALL                       =       -2;
    protected static final int RS_AFTER_END                 =       -3;
    protected static final int RS_OVEREND                   =       -4;     // used to overend attempt while fetching forward

// types of last cursor position
    protected static final int RS_POS_UNKNOWN               =       0;      // before/after row position is unknown
    protected static final int RS_POS_START                 =       1;      // row position before/at start
    protected static final int RS_POS_OVRST                 =       2;      // row position overstart while retrieving backwards
    protected static final int RS_POS_WTHN                  =       3;      // row position within rowset
    protected static final int RS_POS_OVREND                =       4;      // row position overend while retrieving forward
    protected static final int RS_POS_END                   =       5;      // row position after/at end

// bookmark and row number statement attributes
    protected static final int SQL_USE_BOOKMARKS    =       12;
    protected static final int SQL_GET_BOOKMARK             =       13;
    protected static final int SQL_ROW_NUMBER               =       14;

// fetch scrollability values for SQLFetchScroll
    protected static final int SQL_FETCH_NEXT               =         1;
    protected static final int SQL_FETCH_FIRST              =         2;
    protected static final int SQL_FETCH_LAST               =         3;
    protected static final int SQL_FETCH_PRIOR              =         4;
    protected static final int SQL_FETCH_ABSOLUTE   =         5;
    protected static final int SQL_FETCH_RELATIVE   	=         6;
    protected static final int SQL_FETCH_BOOKMARK	=         8;

// Bulk and Set Pos operations
    protected static final int SQL_POSITION                 =         0;
    protected static final int SQL_REFRESH                  =         1;
    protected static final int SQL_UPDATE                   =         2;
    protected static final int SQL_DELETE                   =         3;
    protected static final int SQL_ADD                      =         4;

// lock type for updates or refresh
    protected static final int SQL_LOCK_NO_CHANGE   =         0;
    protected static final int SQL_LOCK_EXCLUSIVE          	=         1;
    protected static final int SQL_LOCK_UNLOCK              = 2;


    //possible errors raised by opl..
    protected static final int ER_DRV_NOT_CAPABLE =         43;
    protected static final int ER_INVALID_CRSTATE =         64;
    protected static final int ER_NO_MORE_RESULTS =         73;
    protected static final int ER_OPT_VAL_CHANGED =         75;
    protected static final int ER_HAVE_OUTPARAMS  =         80;     //introduced by JDBC (no more results but there are output parameters)
    protected static final int ER_SCRL_RSLTSET_START  =     85;
    protected static final int ER_SCRL_RSLTSET_END    =     86;
    // when srv returns >1 row from DELETE operation
    protected static final int ER_ROWS_UPDTD_DLTD     =     92;

//// ODBC (SQL) data types
    protected static final int SQL_UNKNOWN_TYPE     =  0;
    protected static final int SQL_CHAR             =  1;
    protected static final int SQL_NUMERIC          =  2;
    protected static final int SQL_DECIMAL          =  3;
    protected static final int SQL_INTEGER          =  4;
    protected static final int SQL_SMALLINT         =  5;
    protected static final int SQL_FLOAT            =  6;
    protected static final int SQL_REAL             =  7;
    protected static final int SQL_DOUBLE           =  8;
    protected static final int SQL_DATETIME         =  9;
    protected static final int SQL_VARCHAR          = 12;
    //added for compatibility with ODBC3
    protected static final int SQL_TYPE_DATE        = 9+82;
    /**
     * ODBC 3 date/time codes: 9+82 = 91, 9+83 = 92, 9+84 = 93.
     */
    protected static final int SQL_TYPE_TIME        = 9+83;
    protected static final int SQL_TYPE_TIMESTAMP   = 9+84;
    //aliases
    protected static final int SQL_DATE             = SQL_DATETIME;
    /**
     * The older aliases are SQL_DATE = 9, SQL_TIME = 10 and SQL_TIMESTAMP = 11. They differ from
     * the 91-93 codes above, so a comparison against one set will not match the other.
     */
    protected static final int SQL_TIME             = SQL_DATETIME+1;
    protected static final int SQL_TIMESTAMP        = SQL_DATETIME+2;

//other (driver specific ones)
    protected static final int SQL_LONGVARCHAR      = -1;
    protected static final int SQL_BINARY           = -2;
    protected static final int SQL_VARBINARY        = -3;
    protected static final int SQL_LONGVARBINARY    = -4;
    protected static final int SQL_BIGINT           = -5;
    protected static final int SQL_TINYINT          = -6;
    protected static final int SQL_BIT              = -7;
    //unicode types
    protected static final int SQL_WCHAR            = -8;
    protected static final int SQL_WVARCHAR         = -9;
    protected static final int SQL_WLONGVARCHAR     =  -10;


//// ODBC C data types
    protected static final int SQL_C_BINARY                = SQL_BINARY;
    /**
     * C types reuse the SQL type numbers, so a SQL_C_* value compares directly with the matching
     * SQL_* code.
     */
    protected static final int SQL_C_BIT           = SQL_BIT;
    protected static final int SQL_C_CHAR          = SQL_CHAR;
    protected static final int SQL_C_DATE          = SQL_DATE;
    /**
     * 99 lies outside every SQL type number defined here, so it cannot be mistaken for a concrete
     * type.
     */
    protected static final int	SQL_C_DEFAULT	   = 99;
    protected static final int SQL_C_DOUBLE        = SQL_DOUBLE;
    /**
     * Maps to SQL_REAL (7), not SQL_FLOAT (6).
     */
    protected static final int SQL_C_FLOAT         = SQL_REAL;
    protected static final int SQL_C_LONG          = SQL_INTEGER;
    protected static final int SQL_C_SHORT         = SQL_SMALLINT;
    protected static final int SQL_C_TIME          = SQL_TIME;
    protected static final int SQL_C_TIMESTAMP     = SQL_TIMESTAMP;
    protected static final int SQL_C_TINYINT       = SQL_TINYINT;
    protected static final int SQL_C_NUMERIC  	   = SQL_NUMERIC;
/* Unicode C data type */
    protected static final int SQL_C_WCHAR         = SQL_WCHAR;


//// ODBC parameter types
    protected static final int SQL_PARAM_TYPE_UNKNOWN   = 0x0000;
    protected static final int SQL_PARAM_INPUT	        = 0x0001;
    protected static final int SQL_PARAM_INPUT_OUTPUT   = 0x0002;
    protected static final int SQL_RESULT_COL           = 0x0003;
    protected static final int SQL_PARAM_OUTPUT         = 0x0004;
    protected static final int SQL_RETURN_VALUE         = 0x0005;


//// ODBC transaction isolation
    protected static final int SQL_TXN_READ_UNCOMMITTED = 0x0001;
    /**
     * Isolation levels are separate bits (1, 2, 4, 8), so several can be combined into one mask
     * and tested with &.
     */
    protected static final int SQL_TXN_READ_COMMITTED   = 0x0002;
    protected static final int SQL_TXN_REPEATABLE_READ  = 0x0004;
    protected static final int SQL_TXN_SERIALIZABLE		= 0x0008;


//// ODBC attribute access
    protected static final int SQL_ATTR_READONLY         = 0x0000;
    protected static final int SQL_ATTR_WRITE		     = 0x0001;
    protected static final int SQL_ATTR_READWRITE_UNKNOWN= 0x0002;


//// ODBC cursor commit behaviour
    protected static final int SQL_CB_DELETE= 0x0000;
    protected static final int SQL_CB_CLOSE                 = 0x0001;
    protected static final int SQL_CB_PRESERVE              = 0x0002;


// Savepoint actions
    protected static final int SVPNT_SET                   = 0;
    protected static final int SVPNT_ROLLBACK              = 1;
    protected static final int SVPNT_RELEASE               = 2;

}
