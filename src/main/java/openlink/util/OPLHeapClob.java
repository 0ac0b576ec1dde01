/*
 * Keeps a Clob's text in a StringBuilder. Every reading, searching and writing method first calls
 * checkPos, which rejects a freed object and turns a 1-based position into a 0-based index,
 * accepting one past the end so that writes can append. The writers from setCharacterStream and
 * setAsciiStream only buffer; their text reaches the builder through setString when they are
 * closed.
 */
package openlink.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A Clob held in memory. Positions are 1-based, as in java.sql.Clob.
 */
public class OPLHeapClob implements Clob
{
  /**
   * Set to null by free; checkPos then throws an SQLException for each later call.
   */
  private StringBuilder clobData;

  public OPLHeapClob()
  {
    clobData = new StringBuilder();
  }

  public OPLHeapClob(String s)
  {
    clobData = new StringBuilder(s);
  }

  public OPLHeapClob(Reader r) throws SQLException
  {
    try
    {
      StringWriter w = new StringWriter();
      char[] buf = new char[8192];
      int n;
      while ((n = r.read(buf)) != -1)
        w.write(buf, 0, n);
      r.close();
      clobData = new StringBuilder(w.toString());
    }
    catch (IOException e)
    {
      throw new SQLException(e.toString(), "HY000");
    }
  }

  /**
   * Accepts pos 1 to length+1: with 11 chars, pos 12 gives index 11, the append point; length is
   * only checked for sign.
   */
  private int checkPos(long pos, long length) throws SQLException
  {
    if (clobData == null)
      throw new SQLException("Clob has been freed", "HY000");
    if (pos < 1 || pos > clobData.length() + 1 || length < 0)
      throw new SQLException("Invalid position or length: " + pos + ", " + length, "22023");
    return (int) pos - 1;
  }

  public long length() throws SQLException
  {
    // Position 1 is always in range, so this call only rejects a freed Clob.
    checkPos(1, 0);
    return clobData.length();
  }

  public String getSubString(long pos, int length) throws SQLException
  {
    int from = checkPos(pos, length);
    // The end is clamped to the data, so pos 4 and length 100 on "hello world" give "lo world".
    return clobData.substring(from, Math.min(clobData.length(), from + length));
  }

  public Reader getCharacterStream() throws SQLException
  {
    checkPos(1, 0);
    return new StringReader(clobData.toString());
  }

  public Reader getCharacterStream(long pos, long length) throws SQLException
  {
    int from = checkPos(pos, length);
    // Here a range past the end throws instead of being shortened.
    if (from + length > clobData.length())
      throw new SQLException("Invalid length: " + length, "22023");
    return new StringReader(clobData.substring(from, from + (int) length));
  }

  public InputStream getAsciiStream() throws SQLException
  {
    checkPos(1, 0);
    return new ByteArrayInputStream(clobData.toString().getBytes(StandardCharsets.US_ASCII));
  }

  public long position(String searchstr, long start) throws SQLException
  {
    int from = checkPos(start, 0);
    int i = clobData.indexOf(searchstr, from);
    // Back to 1-based: "world" at index 6 of "hello world" is reported as 7.
    return i < 0 ? -1 : i + 1;
  }

  public long position(Clob searchstr, long start) throws SQLException
  {
    return position(searchstr.getSubString(1, (int) searchstr.length()), start);
  }

  public int setString(long pos, String str) throws SQLException
  {
    return setString(pos, str, 0, str.length());
  }

  public int setString(long pos, String str, int offset, int len) throws SQLException
  {
    int from = checkPos(pos, len);
    int end = Math.min(clobData.length(), from + len);
    // Replaces at most len characters and appends the rest: "there!" at pos 7 of "hello world"
    // replaces indexes 6 to 10 and grows the text to 12 chars.
    clobData.replace(from, end, str.substring(offset, offset + len));
    return len;
  }

  public OutputStream setAsciiStream(final long pos) throws SQLException
  {
    final Writer w = setCharacterStream(pos);
    return new java.io.ByteArrayOutputStream()
    {
      public void close() throws IOException
      {
        // The bytes are decoded as US-ASCII and passed on only at close; the writer's own close
        // then stores them.
        w.write(new String(toByteArray(), StandardCharsets.US_ASCII));
        w.close();
      }
    };
  }

  public Writer setCharacterStream(final long pos) throws SQLException
  {
    checkPos(pos, 0);
    return new StringWriter()
    {
      public void close() throws IOException
      {
        try
        {
          // pos is checked again against the length at close time, and a failure surfaces as an
          // IOException.
          setString(pos, toString());
        }
        catch (SQLException e)
        {
          throw new IOException(e.getMessage());
        }
      }
    };
  }

  public void truncate(long len) throws SQLException
  {
    checkPos(1, 0);
    // truncate only shortens; len must lie between 0 and the current length.
    if (len < 0 || len > clobData.length())
      throw new SQLException("Invalid length: " + len, "22023");
    clobData.setLength((int) len);
  }

  public void free() throws SQLException
  {
    clobData = null;
  }
}
