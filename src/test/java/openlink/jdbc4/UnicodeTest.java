/*
 * Tests text beyond ASCII, including a surrogate pair, on connections with UNICODE=Y, with and
 * without DLF=Y. Each round empties table u and inserts two rows. The first row has TEXT in the
 * varchar and a value of at least 70000 characters in the clob, sent as a character stream. The
 * second row has TEXT plus '!' in the varchar and TEXT in the clob. The values are read back as
 * strings, UTF-16BE bytes, streams and an NClob, and TEXT is also used inside a literal in a WHERE
 * clause.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

/**
 * Job 13: wide text both ways on a UNICODE=Y connection.
 */
public class UnicodeTest
{
  /**
   * Mixes Greek, Cyrillic and CJK text, an emoji written as a surrogate pair, and a Latin letter
   * with a diaeresis.
   */
  private static final String TEXT = "Ωμέγα Жук 漢字 \uD83D\uDE00 ü";

  /**
   * Drains the reader in chunks of up to 100 chars until read answers -1.
   */
  private static String readAll (Reader r) throws Exception
  {
    StringBuilder sb = new StringBuilder ();
    char[] buf = new char[100];
    int n;
    while ((n = r.read (buf)) != -1)
      sb.append (buf, 0, n);
    return sb.toString ();
  }

  @Test
  public void wideTextInVarcharAndClob () throws Exception
  {
    StringBuilder big = new StringBuilder ();
    // Repeats TEXT until the text reaches at least 70000 chars.
    while (big.length () < 70000)
      big.append (TEXT);
    String longText = big.toString ();
    for (String options : new String[] { "UNICODE=Y", "UNICODE=Y/DLF=Y" })
      try (Connection c = DriverManager.getConnection (StandIn.url ("unicode", options)))
	{
	  c.createStatement ().execute ("create table if not exists u (id int, v varchar(60), c clob)");
	  c.createStatement ().execute ("delete from u");
	  PreparedStatement ps = c.prepareStatement ("insert into u values (?, ?, ?)");
	  ps.setInt (1, 1);
	  ps.setString (2, TEXT);
	  ps.setNCharacterStream (3, new StringReader (longText), longText.length ());
	  ps.executeUpdate ();
	  ps.setInt (1, 2);
	  ps.setNString (2, TEXT + "!");
	  ps.setString (3, TEXT);
	  ps.executeUpdate ();

	  ResultSet rs = c.createStatement ().executeQuery ("select id, v, c from u order by id");
	  assertEquals (Types.VARCHAR, rs.getMetaData ().getColumnType (2));
	  assertTrue (rs.next ());
	  assertEquals (TEXT, rs.getString (2));
	  byte[] utf16 = TEXT.getBytes (StandardCharsets.UTF_16BE);
	  // getBytes and getUnicodeStream on the varchar both give the text as UTF-16 big-endian
	  // bytes.
	  assertArrayEquals (utf16, rs.getBytes (2));
	  assertArrayEquals (utf16, rs.getUnicodeStream (2).readAllBytes ());
	  assertEquals (longText, rs.getString (3));
	  assertTrue (rs.next ());
	  assertEquals (TEXT + "!", rs.getNString (2));
	  assertEquals (TEXT + "!", readAll (rs.getNCharacterStream (2)));
	  assertEquals (TEXT, rs.getNClob (3).getSubString (1, 100));
	  assertFalse (rs.next ());

	  // TEXT is placed in the SQL literal itself, so the match also depends on the statement text
	  // carrying it intact.
	  rs = c.createStatement ().executeQuery ("select v from u where v = '" + TEXT + "'");
	  assertTrue (rs.next ());
	}
  }
}
