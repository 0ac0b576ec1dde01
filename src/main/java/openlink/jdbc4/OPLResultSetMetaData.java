/*
 * Answers JDBC column questions for a result set from an array of Coldesc entries, with two
 * optional ways to lay out the visible columns. When redirectCols is set, each visible 1-based
 * column maps through it to a 1-based position in desc; otherwise columns from firstPseudoCol
 * onward come from pseudoDesc and earlier ones from desc. Most per-column methods go through
 * check_index_meta, which checks the number, picks the Coldesc and then reads one field of it,
 * sometimes decoding it, as with the nullable flag bits and the server type codes.
 */
package openlink.jdbc4;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * JDBC meta data describing a set of db columns.
 *
 */
public class OPLResultSetMetaData implements ResultSetMetaData {

    /**
     * Indexed array of column infos.
     */
    protected Coldesc[] desc;


    /**
     * Visible column to 1-based desc position, indexed by column minus one; when set, its length
     * is the column count and pseudo columns are not consulted.
     */
    private	int redirectCols [];
    /**
     * First 1-based column served from pseudoDesc, or -1 when there are none; every column from
     * here onward is a pseudo column.
     */
    private int firstPseudoCol = -1;
    private Coldesc pseudoDesc[];
    /**
     * Number of pseudo columns, added to desc.length for the upper bound in both index checks;
     * zero when pseudoDesc is null.
     */
    private int add_cols;

    /**
     * Validates a 1-based column and returns where it lives: the redirected desc position, -1 for
     * a pseudo column, or the column itself. With desc null every index fails. Example:
     * firstPseudoCol 4 gives -1 for column 5 and 2 for column 2.
     */
    protected int check_index (int column) throws SQLException {
        if (desc == null
                || column < 1
                || column > desc.length + add_cols	||
                redirectCols != null && column > redirectCols.length)
            throw OPLMessage.makeException(OPLMessage.err_Column_Index_out_of_range);
        if (redirectCols != null)
            return (redirectCols[column - 1]);
        else	
            if (firstPseudoCol != -1 && column >= firstPseudoCol)
                return (-1);	
            else 
                return column;
    }
    /**
     * Same bounds check as check_index, but returns the Coldesc itself; redirect entries are
     * 1-based, hence the minus one, and column firstPseudoCol maps to pseudoDesc[0]. Example:
     * firstPseudoCol 4 and column 5 read pseudoDesc[1].
     */
    private Coldesc check_index_meta (int column) throws SQLException {
        if (desc == null
                || column < 1
                || column > desc.length + add_cols ||
                redirectCols != null && column > redirectCols.length)
            throw OPLMessage.makeException(OPLMessage.err_Column_Index_out_of_range);
        if (redirectCols != null)
            return desc[redirectCols[column - 1] - 1];
        else	
            if (firstPseudoCol != -1 && column >= firstPseudoCol)
                return  pseudoDesc[column - firstPseudoCol];	
            else 
                return desc[column - 1];
    }

    protected OPLResultSetMetaData( final Coldesc[] desc,	int redirectCols[],	int firstPseudoCol, Coldesc pseudoDesc[]) {
        this.desc =	desc;
        this.redirectCols = redirectCols;
        this.firstPseudoCol = firstPseudoCol;
        this.pseudoDesc = pseudoDesc;
        this.add_cols = pseudoDesc != null ? pseudoDesc.length : 0;	
    }

    /**
     * Plain layout: columns map one-to-one onto desc, pseudoDesc stays null and add_cols stays
     * zero.
     */
    protected OPLResultSetMetaData( final Coldesc[] desc) {
        this.desc =	desc;
        this.redirectCols = null;
        this.firstPseudoCol = -1;	
    }
    /**
     * {@inheritDoc}
     *
     */
    public int getColumnCount()
    throws SQLException {
        // Pseudo columns extend the list, so the count is the last pseudo position: firstPseudoCol
        // 4 with two pseudo columns gives 4 + 2 - 1 = 5. A redirect array wins over pseudo
        // columns, the same order check_index_meta uses.
        if (desc == null) 
            return 0;
        else 
            if (redirectCols != null) return (redirectCols.length);
            else 
                if (pseudoDesc != null) return (firstPseudoCol + pseudoDesc.length - 1);
                else return(desc.length);
    }
    /**
     * {@inheritDoc}
     */
    public boolean isAutoIncrement(final int column)
    throws SQLException {
        // Fixed answer that never checks the index, so an out-of-range column does not throw here,
        // nor in isCaseSensitive or isCurrency.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCaseSensitive(final int column)
    throws SQLException {
        return false;
    }
    /**
     * {@inheritDoc}
     *
     */
    public boolean isSearchable(final int column)
    throws SQLException {
        // Switches on the raw server sqlType, not the mapped value from getColumnType, so the
        // server's own wide-character and date codes are listed beside the java.sql.Types ones;
        // binary and unlisted types give false.
        switch (check_index_meta(column).sqlType) {
            case OPLDef.SQL_WLONGVARCHAR:
            case OPLDef.SQL_WVARCHAR:
            case OPLDef.SQL_WCHAR:
            case Types.BIT: /*-7*/
            case Types.TINYINT: /*-6 */
            case Types.BIGINT: /*-5*/
            case Types.LONGVARCHAR: /* -1 */
            case Types.CHAR: /* 1 */
            case Types.NUMERIC: /* 2 */
            case Types.DECIMAL: /* 3 */
            case Types.INTEGER: /* 4 */
            case Types.SMALLINT: /* 5 */
            case Types.FLOAT: /* 6 */
            case Types.REAL: /* 7*/
            case Types.DOUBLE: /* 8 */
            case OPLDef.SQL_DATE:
            case OPLDef.SQL_TIME:
            case OPLDef.SQL_TIMESTAMP:
            case Types.VARCHAR:/* 12 */
            case Types.DATE: /* 91 */
            case Types.TIME: /* 92*/
            case Types.TIMESTAMP: /*93*/
                return true;
            default:
                return false;	
        }  	
    }
    /**
     * {@inheritDoc}
     */
    public boolean isCurrency(final int column)
    throws SQLException {
        return false;
    }
    /**
     * {@inheritDoc}
     */
    public int isNullable(final int column)
    throws SQLException {
        // The low four bits of nullable hold the nullability value and the bits above hold the
        // update code read by isReadOnly and its siblings; for example 0x21 gives 1 here.
        return (check_index_meta(column).nullable & 0xF);
    }
    /**
     * {@inheritDoc}
     *
     */
    public boolean isSigned(final int column)
    throws SQLException {
        // BIT is counted as signed along with the numeric types; character, date and other codes
        // give false.
        switch (check_index_meta(column).sqlType) {
            case Types.BIGINT: /*-5 */
            case Types.TINYINT: /* -6 */
            case Types.BIT:	/* -7 */
            case Types.SMALLINT: /* 5 */
            case Types.INTEGER: /* 4 */
            case Types.DECIMAL: /* 3 */
            case Types.NUMERIC: /* 2 */
            case Types.DOUBLE: /* 8 */
            case Types.FLOAT: /* 6 */
            case Types.REAL: /* 7 */
                return true;
            default:
                return false;
        }
    }
    /**
     * {@inheritDoc}
     *
     */
    public int getColumnDisplaySize(final int column)
    throws SQLException {
        return (check_index_meta(column).display);
    }
    /**
     * {@inheritDoc}
     *
     */
    public String getColumnLabel(final int column)
    throws SQLException {
        final Coldesc coldesc = check_index_meta(column);
        // A non-empty label wins and columnName is the fallback, so an alias is the label.
        return (coldesc.label != null && coldesc.label.length() > 0) ? coldesc.label : coldesc.columnName;
    }
    /**
     * {@inheritDoc}
     *
     */
    public String getColumnName(final int column)
    throws SQLException {
        final Coldesc coldesc = check_index_meta(column);
        // Reverse priority of getColumnLabel: a non-empty columnName wins and label is the
        // fallback.
        return (coldesc.columnName != null && coldesc.columnName.length() > 0) ? coldesc.columnName : coldesc.label;
    }
    /**
     * {@inheritDoc}
     *
     */
    public String getSchemaName(final int column)
    throws SQLException {
        final String ownerName = check_index_meta(column).ownerName;
        // A missing owner becomes an empty string rather than null; getTableName and
        // getCatalogName follow the same rule.
        return (ownerName != null) ? ownerName : "";
    }
    /**
     * {@inheritDoc}
     *
     */
    public int getPrecision(final int column)
    throws SQLException {
        return (check_index_meta(column).precision);
    }
    /**
     * {@inheritDoc}
     *
     */
    public int getScale(final int column)
    throws SQLException {
        return (check_index_meta(column).scale);
    }

    /**
     * {@inheritDoc}
     *
     */
    public String getTableName(final int column)
    throws SQLException {
        final String tableName = check_index_meta(column).tableName;
        return (tableName != null) ? tableName : "";
    }
    /**
     * {@inheritDoc}
     *
     */
    public String getCatalogName(final int column)
    throws SQLException {
        final String qualifierName =  check_index_meta(column).qualifierName;
        return (qualifierName != null) ? qualifierName : "";
    }
    /**
     * Maps the server's column sql types onto java.sql.Types.
     *
     * <p>{@inheritDoc}
     */
    public int getColumnType(final int column)
    throws SQLException {
        // Server codes for wide characters and dates are folded into their java.sql.Types
        // equivalents; any other code passes through unchanged.
        final int sqlType = check_index_meta(column).sqlType;
        switch (sqlType) {
            case OPLDef.SQL_WCHAR:
                return Types.CHAR;

            case OPLDef.SQL_WVARCHAR:
                return Types.VARCHAR;

            case OPLDef.SQL_WLONGVARCHAR:
                return Types.LONGVARCHAR;

            case OPLDef.SQL_DATE:
                return Types.DATE;

            case OPLDef.SQL_TIME:
                return Types.TIME;

            case OPLDef.SQL_TIMESTAMP:
                return Types.TIMESTAMP;

            default:
                return sqlType;
        }
    }
    /**
     * {@inheritDoc}
     */
    public String getColumnTypeName(final int column)
    throws SQLException {
        // Empty string for every column, returned without checking the index.
        return "";
    }
    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly(final int column)
    throws SQLException {
        // An update code of 1 means read-only. Example: nullable 0x11 gives 1 - 1 = 0, so true.
        if (((check_index_meta(column).nullable >> 4) - 1) == 0 )
            return true;
        else
            return false;
    }
    /**
     * {@inheritDoc}
     *
     */
    public boolean isWritable(final int column)
    throws SQLException {
        // Exact complement of isReadOnly: any update code other than 1, including 0, counts as
        // writable.
        if (((check_index_meta(column).nullable >> 4) -1 ) != 0)
            return true;
        else
            return false;
    }
    /**
     * {@inheritDoc}
     */
    public boolean isDefinitelyWritable(final int column)
    throws SQLException {
        // Only update code 2 qualifies, so 0x21 is true here and in isWritable, while code 0 is
        // writable but not definitely writable.
        if (((check_index_meta(column).nullable >> 4) - 1) == 1)
            return true;
        else
            return false;
    }
    /**
     * {@inheritDoc}
     *
     */
    public String getColumnClassName(int column)
    throws SQLException { 
        // Switches on the mapped type from getColumnType, so server wide-character and date codes
        // arrive as CHAR, VARCHAR, DATE and so on, and that call also does the index check;
        // unlisted types fall back to String.
        switch (getColumnType(column)) {
            case Types.VARCHAR: /* 12 */
            case Types.CHAR: /* 1 */	
            case Types.LONGVARCHAR: /* -1 */
                return "java.lang.String";
            case Types.BIT: /* -7 */
                return "java.lang.Boolean";
            case Types.INTEGER: /* 4 */
            case Types.TINYINT: /* -6 */
            case Types.SMALLINT: /* 5 */
                return "java.lang.Integer";
            case Types.BIGINT: /* -5 */
                return "java.lang.Long";
            case Types.FLOAT: /* 6 */
            case Types.REAL:/* 7 */  /* mapping to float */
                return "java.lang.Float";
            case Types.DOUBLE: /* 8 */
                return "java.lang.Double";
            case Types.NUMERIC: /* 2 */
            case Types.DECIMAL: /* 3 */
                return "java.math.BigDecimal";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.LONGVARBINARY: /* -4 */
            case Types.VARBINARY: /* -3 */
            case Types.BINARY: /* -2 */
                return "byte[]";
            default:
                return "java.lang.String";
        }
    }
    //
    // JDBC 4.0 part of ResultSetMetaData interface
    // --------------------------- JDBC 4.0 ----------------------------------
    //

    /**
     * {@inheritDoc}
     *
     */
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        try {
            // Class.cast succeeds for any class or interface this object is an instance of; a
            // failed cast becomes an SQLException naming the requested type.
            return iface.cast(this);
        } catch (final ClassCastException cce) {
            throw OPLMessage.makeExceptionV(OPLMessage.err_Unable_to_unwrap_to_XX,
                    iface.toString());
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        // Same instance test that unwrap's cast relies on, so true here means unwrap returns this
        // object.
        return iface.isInstance(this);
    }
}
