/*
 * Declares a ResultSet extension for cursor positioning, column binding, bookmarks and multi-row
 * lock, unlock, refresh, delete, update and add operations, each able to throw SQLException.
 */
package openlink.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowSet extends ResultSet
{
    /**
     * The column is chosen by int index, and the bound value may be any Object.
     */
    public void bindColumn(int col, Object object) throws SQLException;
    
    public boolean next() throws SQLException;

    /**
     * prior and the move methods sit beside ResultSet's own previous, absolute and relative rather
     * than replacing them.
     */
    public boolean prior() throws SQLException;

    public boolean first() throws SQLException;

    public boolean last() throws SQLException;

    public boolean moveAbsolute(int row) throws SQLException;

    public boolean moveRelative(int row) throws SQLException;

    public boolean usingBookmarks() throws SQLException;

    /**
     * Bookmarks are plain int values, so a getBookmark result has the type setBookmark accepts.
     */
    public int getBookmark() throws SQLException;

    public boolean setBookmark(int bookmark) throws SQLException;

    public boolean lock(int numRows) throws SQLException;

    public boolean unlock(int numRows) throws SQLException;

    public boolean refresh(int numRows) throws SQLException;

	public boolean delete(int numRows) throws SQLException;

	public boolean update(int numRows) throws SQLException;

	public boolean add(int numRows) throws SQLException;

	public boolean setRow(int row) throws SQLException;
    
    public int getRowNumber() throws SQLException;
}
