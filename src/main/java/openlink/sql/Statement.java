/*
 * Extends java.sql.Statement with integer concurrency and cursor-type codes, setters and getters
 * for those settings, keyset and rowset sizes and bookmark use, and a getRowSet accessor typed to
 * this package's RowSet.
 */
package openlink.sql;

import java.sql.SQLException;

public interface Statement extends java.sql.Statement 
{
    // concurrency
    public final static int SQL_CONCUR_READ_ONLY = 1;
    /**
     * These codes run from 1 to 4 and differ from ResultSet's CONCUR_ constants, which start at
     * 1007, so the two sets cannot be swapped.
     */
    public final static int SQL_CONCUR_LOCK     = 2;
    public final static int SQL_CONCUR_ROWVER   = 3;
    public final static int SQL_CONCUR_VALUES   = 4;

    // cursor type
    public final static int SQL_CURSOR_FORWARD_ONLY     = 0;
    /**
     * Cursor codes start at 0 for forward-only, unlike ResultSet's TYPE_ constants, which start at
     * 1003.
     */
    public final static int SQL_CURSOR_KEYSET_DRIVEN    = 1;
    public final static int SQL_CURSOR_DYNAMIC          = 2;
    public final static int SQL_CURSOR_STATIC           = 3;
    
    public RowSet getRowSet() throws SQLException;

    /**
     * All of these settings are plain int values in both setter and getter.
     */
    public void setConcurrency(int value) throws SQLException;

    public void setCursorType(int value) throws SQLException;

    public void setKeySetSize(int value) throws SQLException;    
    
    public void setRowSetSize(int value) throws SQLException;
    
    public int getConcurrency() throws SQLException;
    
    public int getCursorType() throws SQLException;
    
    public int getKeySetSize() throws SQLException;
    
    public int getRowSetSize() throws SQLException;
    
    public void useBookmarks(boolean value) throws SQLException;
}
