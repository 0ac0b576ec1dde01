/*
 * Exercises OPLHeapBlob and OPLHeapClob directly, with no connection, tracing searches, writes
 * past the end and truncation on small known values.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.Writer;
import java.sql.SQLException;

import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;

import org.junit.Test;

/**
 * The heap LOBs' rules: 1-based positions, search, overwrite and growth, truncation.
 */
public class HeapLobTest
{
  @Test
  public void blobPositionsSetAndTruncate () throws Exception
  {
    // Offset 1 and length 5 skip the leading 9, giving {1, 2, 3, 1, 2}, so {1, 2} is found at 1
    // and, searching from 2, at 4.
    OPLHeapBlob b = new OPLHeapBlob (new byte[] { 9, 1, 2, 3, 1, 2 }, 1, 5);
    assertEquals (5, b.length ());
    assertEquals (1, b.position (new byte[] { 1, 2 }, 1));
    assertEquals (4, b.position (new byte[] { 1, 2 }, 2));
    assertEquals (-1, b.position (new byte[] { 2, 1 }, 1));
    // Position 5 overwrites the last 2 and appends 8 and 9, so the blob grows to 7 bytes; asking
    // for 10 returns those 7.
    b.setBytes (5, new byte[] { 7, 8, 9 });
    assertArrayEquals (new byte[] { 1, 2, 3, 1, 7, 8, 9 }, b.getBytes (1, 10));
    b.truncate (2);
    assertArrayEquals (new byte[] { 1, 2 }, b.getBytes (1, 2));
    try
      {
	b.truncate (3);
	fail ("truncate grew the blob");
      }
    catch (SQLException e)
      {
      }
    try
      {
	b.getBytes (0, 1);
	fail ("position 0 was accepted");
      }
    catch (SQLException e)
      {
      }
  }

  @Test
  public void clobPositionsSetWriterAndTruncate () throws Exception
  {
    OPLHeapClob c = new OPLHeapClob ("hello world");
    assertEquals (7, c.position ("world", 1));
    assertEquals (-1, c.position ("hello", 2));
    assertEquals ("lo w", c.getSubString (4, 4));
    c.setString (7, "there!");
    assertEquals ("hello there!", c.getSubString (1, 100));
    // 13 is one past the 12 chars, the append point, so closing the writer adds "?" at the end.
    Writer w = c.setCharacterStream (13);
    w.write ("?");
    w.close ();
    assertEquals ("hello there!?", c.getSubString (1, 100));
    c.truncate (5);
    assertEquals (5, c.length ());
    c.free ();
    try
      {
	c.length ();
	fail ("a freed clob answered");
      }
    catch (SQLException e)
      {
      }
  }
}
