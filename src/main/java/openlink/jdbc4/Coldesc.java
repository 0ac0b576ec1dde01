/*
 * Describes one result or parameter column and the fixed width of one encoded entry of its values.
 * A descriptor is either built from an SQL type code and length, which picks a C fetch type,
 * precision and display size, or read from an RPC stream by _get. Both paths end by computing
 * xdr_width from fetchType and fetchLength. _put and _get move the same thirteen fields in the
 * same order, while offset and xdr_width are never sent and are rebuilt locally.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

class Coldesc {

  /**
   * The label is written and read with this fixed limit of 40, so both ends must use the same
   * value.
   */
  private static final int MAXLABELNAME = 40;

  /* C data type */
  protected static final int CTYPE_VOID           =    0;
  /**
   * These codes travel as the int fetchType field and select the branch in XDR_width, so their
   * values must match the peer's.
   */
  protected static final int CTYPE_CHR            =    1;
  protected static final int CTYPE_BIT1           =    2;
  protected static final int CTYPE_SGN8           =    3;
  protected static final int CTYPE_SGN16          =    4;
  protected static final int CTYPE_SGN32          =    5;
  protected static final int CTYPE_UNS8           =    6;
  protected static final int CTYPE_UNS16          =    7;
  protected static final int CTYPE_UNS32          =    8;
  protected static final int CTYPE_FLT32          =    9;
  protected static final int CTYPE_FLT64          =   10;
  protected static final int CTYPE_DATE           =   11;
  protected static final int CTYPE_TIME           =   12;
  protected static final int CTYPE_TIMESTAMP      =   13;
  protected static final int CTYPE_BIN            =   14;
  protected static final int CTYPE_LCHR           =   15;
  protected static final int CTYPE_LBIN           =   16;
  protected static final int CTYPE_VCHR           =   17;
  protected static final int CTYPE_VCHR8          =   18;
  protected static final int CTYPE_VCHR16         =   19;
  protected static final int CTYPE_VCHR32         =   20;
  protected static final int CTYPE_VBIN8          =   21;
  protected static final int CTYPE_VBIN16         =   22;
  protected static final int CTYPE_VBIN32         =   23;
  protected static final int CTYPE_WCHR           =   24;
  protected static final int CTYPE_WVCHR          =   25;
  protected static final int CTYPE_WLCHR          =   26;
  protected static final int CTYPE_WVCHR32        =   27;

  /* C sizes */
  protected static final int SIZE_C_BIT1          =    1;
  protected static final int SIZE_C_SGN8          =    1;
  protected static final int SIZE_C_SGN16         =    2;
  protected static final int SIZE_C_SGN32         =    4;
  protected static final int SIZE_C_UNS8          =    1;
  protected static final int SIZE_C_UNS16         =    2;
  protected static final int SIZE_C_UNS32         =    4;
  protected static final int SIZE_C_FLT32         =    4;
  protected static final int SIZE_C_FLT64         =    8;
  protected static final int SIZE_C_DATE          =    6;
  protected static final int SIZE_C_TIME          =    6;
  protected static final int SIZE_C_TIMESTAMP     =   16;
  protected static final int SIZE_C_LBIN          =    8;
  protected static final int SIZE_C_LCHR          =    8;
  protected static final int SIZE_C_WLCHR         =    8;

  protected final static int UTF8MAX = 4;

  protected String        label;
  protected String        qualifierName;
  protected String        ownerName;
  protected String        tableName;
  protected String        columnName;
  protected short         dbType;
  protected int           sqlType;
  protected int           nullable;
  protected int           precision;
  protected short         scale;
  protected int           display;
  protected int           fetchType;
  protected int           fetchLength;
  protected int           offset;             /* Cursors - offset from the curr cursor pos */
  protected int           xdr_width;          /* XDR width of a single entry. */

  /**
   * Computes one entry's width from fetchType and fetchLength, so it must run after both are
   * final; this is why the (int, int) constructor and init call it last. The long types (LCHR,
   * LBIN, WLCHR), VOID and any unknown code all get 0.
   */
  private int XDR_width ()
  {
    int           width = 0;

    switch (fetchType)
      {
      case CTYPE_VOID:
        break;
      // Every integer type and FLT32 takes 4 bytes, so a TINYINT entry is as wide as an INTEGER
      // one.
      case CTYPE_BIT1:
      case CTYPE_SGN8:
      case CTYPE_SGN16:
      case CTYPE_SGN32:
      case CTYPE_UNS8:
      case CTYPE_UNS16:
      case CTYPE_UNS32:
      case CTYPE_FLT32:
        width = SIZE_C_UNS32;
        break;
      case CTYPE_FLT64:
        width = SIZE_C_FLT64;
        break;
      // DATE and TIME both take 6 + 6 = 12 bytes, and TIMESTAMP takes 6 + 6 + 16 = 28.
      case CTYPE_DATE:
      case CTYPE_TIME:
        width = SIZE_C_DATE + SIZE_C_TIME;
        break;
      case CTYPE_TIMESTAMP:
        width = SIZE_C_DATE + SIZE_C_TIME + SIZE_C_TIMESTAMP;
        break;
      // Fixed CHR and BIN entries are exactly fetchLength bytes; a zero or negative length leaves
      // the width at 0.
      case CTYPE_CHR:
      case CTYPE_BIN:
        if (fetchLength > 0)
          width = fetchLength;
        break;
      case CTYPE_LCHR:
      case CTYPE_LBIN:
      case CTYPE_WLCHR:
        break;
      // Varying types add a 4-byte length to the data: fetchLength 10 gives 14, and fetchLength 0
      // still gives 4.
      case CTYPE_VCHR:
      case CTYPE_VCHR8:
      case CTYPE_VCHR16:
      case CTYPE_VCHR32:
      case CTYPE_VBIN8:
      case CTYPE_VBIN16:
      case CTYPE_VBIN32:
        if (fetchLength > 0)
          width = fetchLength + SIZE_C_UNS32;
        else
          width = SIZE_C_UNS32;
        break;
      // Wide types reserve UTF8MAX bytes per character plus the 4-byte length: fetchLength 10
      // gives 10 * 4 + 4 = 44.
      case CTYPE_WCHR:
        if (fetchLength > 0)
          width = fetchLength * UTF8MAX + SIZE_C_UNS32;
        else
          width = SIZE_C_UNS32;
        break;
      case CTYPE_WVCHR:
      case CTYPE_WVCHR32:
        if (fetchLength > 0)
          width = fetchLength * UTF8MAX + SIZE_C_UNS32;
        else
          width = SIZE_C_UNS32;
        break;
      default:
        width = 0;
        break;
      }
    return width;
  }

  protected Coldesc()
  {
  }

  /**
   * nullable is still 0 after the (int, int) call, so the OR leaves it equal to the argument.
   */
  protected Coldesc (String lbl, int dbtype, int len, int nullable)
                   throws SQLException
  {
    this (dbtype, len);
    this.label = lbl;
    this.nullable |= nullable;
  }

  /**
   * Builds a descriptor from a java.sql.Types or OPLDef code and a length len, choosing fetchType,
   * precision and display and then deriving xdr_width. The name fields, dbType, scale and nullable
   * stay at their defaults, and any code not listed throws the unsupported-type SQLException.
   */
  protected Coldesc (int dbtype, int len)
                   throws SQLException
  {
    sqlType = dbtype;
    fetchLength = len;
    offset = 0;

    switch (sqlType)
      {
      // Fixed CHAR is fetched as varying VCHR text, so CHAR(10) gets an xdr_width of 10 + 4 = 14.
      case Types.CHAR:
      case Types.VARCHAR:
        fetchType = CTYPE_VCHR;
        precision = display = fetchLength;
        break;
      case Types.LONGVARCHAR:
        fetchType = CTYPE_LCHR;
        precision = display = fetchLength;
        break;
      // NULL forces fetchLength to 1 whatever len was, giving an xdr_width of 1 + 4 = 5.
      case Types.NULL:
        fetchType = CTYPE_VCHR;
        fetchLength = 1;
        precision = 1;
        display = 1;
        break;
      // BIGINT travels as VCHR32 text and len is kept as fetchLength, so BIGINT with len 20 gets
      // an xdr_width of 24.
      case Types.BIGINT:
        fetchType = CTYPE_VCHR32;
        precision = 20;
        display = 20;
        break;
      // display is two more than len: NUMERIC with len 10 gets precision 10 and display 12.
      case Types.NUMERIC:
      case Types.DECIMAL:
        fetchType = CTYPE_VCHR32;
        precision = fetchLength;
        display = fetchLength + 2;
        break;
      case Types.INTEGER:
        fetchType = CTYPE_SGN32;
        precision = 10;
        display = 11;
        break;
      case Types.BIT:
        fetchType = CTYPE_BIT1;
        precision = 1;
        display = 1;
        break;
      case Types.SMALLINT:
        fetchType = CTYPE_SGN16;
        precision = 5;
        display = 6;
        break;
      case Types.TINYINT:
        fetchType = CTYPE_SGN8;
        precision = 3;
        display = 4;
        break;
      case Types.DOUBLE:
      case Types.FLOAT:
        fetchType = CTYPE_FLT64;
        precision = 15;
        display = 22;
        break;
      case Types.REAL:
        fetchType = CTYPE_FLT32;
        precision = 7;
        display = 13;
        break;
      // These are the ODBC codes, not Types.DATE/TIME/TIMESTAMP (91-93). Passing 91-93 reaches
      // the default and throws.
      case OPLDef.SQL_DATE:
        fetchType = CTYPE_DATE;
        precision = 10;
        display = 10;
        break;
      case OPLDef.SQL_TIME:
        fetchType = CTYPE_TIME;
        precision = 8;
        display = 8;
        break;
      case OPLDef.SQL_TIMESTAMP:
        fetchType = CTYPE_TIMESTAMP;
        precision = 25;
        display = 25;
        break;
      case Types.BINARY:
      case Types.VARBINARY:
        fetchType = CTYPE_VBIN32;
        precision = fetchLength;
        display = precision * 2;
        break;
      case Types.LONGVARBINARY:
        fetchType = CTYPE_LBIN;
        precision = fetchLength;
        display = precision * 2;
        break;
      // Both wide character types use WVCHR, so WCHAR(10) gets an xdr_width of 10 * 4 + 4 = 44.
      case OPLDef.SQL_WVARCHAR:
      case OPLDef.SQL_WCHAR:
        fetchType = CTYPE_WVCHR;
        precision = display = fetchLength;
        break;
      case OPLDef.SQL_WLONGVARCHAR:
        fetchType = CTYPE_WLCHR;
        precision = display = fetchLength;
        break;
      default:
        throw (OPLMessage.makeException (OPLMessage.err_Unsupported_sqlType_of_parameter));
      }
    xdr_width = XDR_width ();
  }

  /**
   * Writes the thirteen wire fields in the order _get reads them; changing one side without the
   * other misaligns every later field.
   */
  protected static void
  _put(Coldesc _this, OPLRPCOutputStream _output)
    throws IOException
  {
    _output.put_string (_this.label, MAXLABELNAME);
    _output.putString (_this.qualifierName);
    _output.putString (_this.ownerName);
    _output.putString (_this.tableName);
    _output.putString (_this.columnName);
    _output.putShort (_this.dbType);
    _output.putInt (_this.sqlType);
    _output.putInt (_this.nullable);
    _output.putInt (_this.precision);
    _output.putShort (_this.scale);
    _output.putInt (_this.display);
    _output.putInt (_this.fetchType);
    _output.putInt (_this.fetchLength);
  }

  /**
   * Reads a descriptor in _put's order and then calls init, because offset and xdr_width are not
   * on the wire and the long types need their fetch types forced.
   */
  protected static Coldesc
  _get(OPLRPCInputStream _input)
    throws IOException
  {
    Coldesc _this = new Coldesc();

    _this.label = _input.get_string (MAXLABELNAME);
    _this.qualifierName = _input.getString();
    _this.ownerName = _input.getString();
    _this.tableName = _input.getString();
    _this.columnName = _input.getString();
    _this.dbType = _input.getShort();
    _this.sqlType = _input.getInt();
    _this.nullable = _input.getInt();
    _this.precision = _input.getInt();
    _this.scale = _input.getShort();
    _this.display = _input.getInt();
    _this.fetchType = _input.getInt();
    _this.fetchLength = _input.getInt();
    _this.init();

    return _this;
  }

  /**
   * Forces the long types' fetchType from sqlType, whatever the stream sent, so that XDR_width
   * gives them 0; it then resets offset and recomputes xdr_width, while other types keep the
   * received fetchType.
   */
  protected void init()
  {
    switch (sqlType)
      {
      case OPLDef.SQL_WLONGVARCHAR:
        fetchType = CTYPE_WLCHR;
        break;
      case Types.LONGVARBINARY:
        fetchType = CTYPE_LBIN;
        break;
      case Types.LONGVARCHAR:
        fetchType = CTYPE_LCHR;
        break;
      }
    offset = 0;             /* Cursors - offset from the curr cursor pos */
    xdr_width = XDR_width ();          /* XDR width of a single entry. */
  }
}
