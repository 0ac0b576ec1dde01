/*
 * Writes long text and binary values through each JDBC way of sending them (streams, Blob, Clob,
 * NClob and plain setters), then reads them back through the various getters. writeAndRead runs
 * the same four inserts and checks under the URL options it is given, and the last two tests call
 * it with none and with DLF=Y. streamsReadInOddPieces feeds streams whose first read is short.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Job 7: long columns and LOBs, in the fetched row and left on the agent (DLF).
 */
public class LongDataTest
{
  /**
   * Letters a to z are chosen by i times seed modulo 26; with n at most 120000 and seed at most 7,
   * the product stays within int.
   */
  private static String text (int n, int seed)
  {
    StringBuilder sb = new StringBuilder (n);
    for (int i = 0; i < n; i++)
      sb.append ((char) ('a' + (i * seed) % 26));
    return sb.toString ();
  }

  /**
   * The cast keeps the low 8 bits of i times seed.
   */
  private static byte[] bin (int n, int seed)
  {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
      b[i] = (byte) (i * seed);
    return b;
  }

  private static byte[] readAll (InputStream in) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream ();
    in.transferTo (out);
    return out.toByteArray ();
  }

  /**
   * Reads in chunks of up to 1000 chars until read returns -1, since one read may return fewer
   * chars than asked for.
   */
  private static String readAll (Reader r) throws Exception
  {
    StringBuilder sb = new StringBuilder ();
    char[] buf = new char[1000];
    int n;
    while ((n = r.read (buf)) != -1)
      sb.append (buf, 0, n);
    return sb.toString ();
  }

  private static void writeAndRead (String options, String db) throws Exception
  {
    try (Connection c = DriverManager.getConnection (StandIn.url (db, options)))
      {
	c.createStatement ().execute ("create table lob (id int, c clob, b blob)");
	String t1 = text (120000, 7), t2 = text (110000, 3), t3 = text (100001, 5);
	byte[] b1 = bin (130000, 11), b2 = bin (101000, 13);
	PreparedStatement ps = c.prepareStatement ("insert into lob values (?, ?, ?)");
	ps.setInt (1, 1);
	// Row 1 sends the text as an ASCII byte stream and the bytes as a binary stream, each with its
	// length.
	ps.setAsciiStream (2, new ByteArrayInputStream (t1.getBytes (StandardCharsets.US_ASCII)), t1.length ());
	ps.setBinaryStream (3, new ByteArrayInputStream (b1), b1.length);
	ps.executeUpdate ();
	ps.setInt (1, 2);
	ps.setCharacterStream (2, new StringReader (t2), t2.length ());
	Blob blob = c.createBlob ();
	blob.setBytes (1, b2);
	ps.setBlob (3, blob);
	ps.executeUpdate ();
	ps.setInt (1, 3);
	Clob clob = c.createClob ();
	// Row 3 fills a Clob through its writer and leaves the BLOB null.
	Writer w = clob.setCharacterStream (1);
	w.write (t3);
	w.close ();
	ps.setClob (2, clob);
	ps.setNull (3, java.sql.Types.BLOB);
	ps.executeUpdate ();
	ps.setInt (1, 4);
	NClob nclob = c.createNClob ();
	nclob.setString (1, t1);
	ps.setClob (2, nclob);
	ps.setBytes (3, b1);
	ps.executeUpdate ();

	// Ordered by id, so the checks below meet rows 1 to 4 in turn.
	ResultSet rs = c.createStatement ().executeQuery ("select id, c, b from lob order by id");
	assertTrue (rs.next ());
	assertEquals (t1, rs.getString (2));
	assertArrayEquals (b1, readAll (rs.getBinaryStream (3)));
	assertTrue (rs.next ());
	assertEquals (t2, readAll (rs.getCharacterStream (2)));
	assertArrayEquals (b2, rs.getBytes (3));
	assertTrue (rs.next ());
	assertEquals (t3, new String (readAll (rs.getAsciiStream (2)), StandardCharsets.US_ASCII));
	assertNull (rs.getBlob (3));
	assertTrue (rs.wasNull ());
	assertTrue (rs.next ());
	Clob back = rs.getClob (2);
	assertEquals (t1.length (), back.length ());
	// Clob positions are 1-based, so position 50001 with length 100 matches String indexes 50000
	// to 50099.
	assertEquals (t1.substring (50000, 50100), back.getSubString (50001, 100));
	Blob bback = rs.getBlob (3);
	assertArrayEquals (b1, bback.getBytes (1, (int) bback.length ()));
	assertFalse (rs.next ());
      }
  }

  /* a stream whose first read gives three bytes, as network streams may */
  private static InputStream inPieces (byte[] b)
  {
    return new SequenceInputStream (new ByteArrayInputStream (b, 0, 3),
				    new ByteArrayInputStream (b, 3, b.length - 3));
  }

  @Test
  public void streamsReadInOddPieces () throws Exception
  {
    try (Connection c = StandIn.connect ("pieces"))
      {
	c.createStatement ().execute ("create table pc (id int primary key, c clob, b blob)");
	String t = text (1000, 7);
	// UTF-16BE uses two bytes for each of these letters, so the three-byte first read ends in the
	// middle of the second char.
	byte[] u = t.getBytes (StandardCharsets.UTF_16BE);
	PreparedStatement ps = c.prepareStatement ("insert into pc values (1, ?, X'00')");
	ps.setUnicodeStream (1, inPieces (u), u.length);
	ps.executeUpdate ();

	ResultSet rs = c.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
	  .executeQuery ("select id, c, b from pc");
	assertTrue (rs.next ());
	assertEquals (t, rs.getString (2));
	// The ASCII stream for the BLOB column is given as hex text: eight digits for four bytes, and
	// the three-byte first piece splits the pair 02.
	byte[] hex = "0102A0FF".getBytes (StandardCharsets.US_ASCII);
	rs.updateAsciiStream (3, inPieces (hex), hex.length);
	rs.updateRow ();
	rs = c.createStatement ().executeQuery ("select b from pc");
	assertTrue (rs.next ());
	assertArrayEquals (new byte[] { 1, 2, (byte) 0xa0, (byte) 0xff }, rs.getBytes (1));
      }
  }

  @Test
  public void longValuesInTheRow () throws Exception
  {
    writeAndRead (null, "longrow");
  }

  @Test
  public void longValuesLeftOnTheAgent () throws Exception
  {
    // Both tests create table lob, each in its own database name.
    writeAndRead ("DLF=Y", "longdlf");
  }
}
