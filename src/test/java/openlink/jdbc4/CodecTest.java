/*
 * Checks the wire codecs by encoding into a byte array and decoding the same bytes, and checks URL
 * parsing through OPLUtility.urlToInfo. roundTrip is the shared path: put, flush, read back,
 * skipRecord, get. The rowset test follows the same order and ends with a sentinel integer.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Types;
import java.util.Properties;

import org.junit.Test;

/**
 * Rules of the wire codecs and of URL parsing that the jobs rest on.
 */
public class CodecTest
{
  private static Dataset roundTrip (Dataset ds) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
    OPLRPCOutputStream out = new OPLRPCOutputStream (bytes, 1024, false, null);
    Dataset._put (ds, out);
    out.flush ();
    OPLRPCInputStream in = new OPLRPCInputStream (new ByteArrayInputStream (bytes.toByteArray ()), 1024, null);
    in.skipRecord ();
    return Dataset._get (in, null);
  }

  @Test
  public void datasetRoundTripKeepsFixedVariableLongAndNullCells () throws Exception
  {
    OPLConnection conn = StandInAgent.codec (null, false);
    Coldesc[] cols = { new Coldesc (Types.INTEGER, 0), new Coldesc (Types.VARCHAR, 10),
		       new Coldesc (Types.LONGVARBINARY, 0), new Coldesc (9, 0) };
    // getEmpty is given 2 and the decoded copy must have nRows 2; column 3, of type 9, receives a
    // date.
    Dataset ds = Dataset.getEmpty (2, cols, 0);
    // Each byte is i cast to byte, so a shifted or cut long value changes the compared array.
    byte[] big = new byte[5000];
    for (int i = 0; i < big.length; i++)
      big[i] = (byte) i;
    ds.getVar (null, 1, 0, 0, conn).setInt (-42);
    ds.getVar (null, 1, 0, 1, conn).setString ("abc");
    ds.getVar (null, 1, 0, 2, conn).setBytes (big);	/* kept as an OPLStreamSaver */
    ds.getVar (null, 1, 0, 3, conn).setDate (java.sql.Date.valueOf ("2021-03-04"));
    // Row 1 sets only column 2, so its other three cells must come back null.
    ds.getVar (null, 1, 1, 2, conn).setBytes (new byte[] { 7 });
    assertTrue (ds.longdata[2] instanceof OPLStreamSaver);

    Dataset back = roundTrip (ds);
    assertEquals (2, back.nRows);
    assertEquals (-42, back.getVar (null, 1, 0, 0, conn).getInt ());
    assertEquals ("abc", back.getVar (null, 1, 0, 1, conn).getString ());
    assertArrayEquals (big, back.getVar (null, 1, 0, 2, conn).getBytes ());
    assertEquals ("2021-03-04", back.getVar (null, 1, 0, 3, conn).getDate ().toString ());
    assertTrue (back.getVar (null, 1, 1, 0, conn).isNull ());
    assertTrue (back.getVar (null, 1, 1, 1, conn).isNull ());
    assertArrayEquals (new byte[] { 7 }, back.getVar (null, 1, 1, 2, conn).getBytes ());
    assertTrue (back.getVar (null, 1, 1, 3, conn).isNull ());
  }

  @Test
  public void emptyOrNullRowsetWritesItsZeroCountAlone () throws Exception
  {
    // Both the empty rowset and the null one must read back with a null rowStatus.
    Rowsetscrs empty = new Rowsetscrs ();
    empty.rowStatus = new int[0];
    empty.ds = Dataset.getEmpty (1, new Coldesc[] { new Coldesc (Types.INTEGER, 0) }, 0);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
    OPLRPCOutputStream out = new OPLRPCOutputStream (bytes, 1024, false, null);
    Rowsetscrs._put (empty, out);
    Rowsetscrs._put (null, out);
    // Read last: if either rowset wrote more than its zero count, getInt would land on those bytes
    // instead of 77.
    out.putInt (77);
    out.flush ();
    OPLRPCInputStream in = new OPLRPCInputStream (new ByteArrayInputStream (bytes.toByteArray ()), 1024, null);
    in.skipRecord ();
    assertNull (Rowsetscrs._get (in, null).rowStatus);
    assertNull (Rowsetscrs._get (in, null).rowStatus);
    assertEquals (77, in.getInt ());
  }

  @Test
  public void urlToInfoSplitsHostPortOptionsAndQuotes ()
  {
    Properties user = new Properties ();
    user.setProperty ("user", "scott");
    user.setProperty ("password", "tiger");
    // Keys come back upper-cased, the quoted OPTIONS value keeps its slash without the quotes, and
    // user and password turn into UID and PWD.
    Properties p = OPLUtility.urlToInfo ("jdbc:openlink://db.example:5001/database=sales/"
					 + "OPTIONS='a=b/c'/ReadOnly=Y", user);
    assertEquals ("db.example", p.getProperty ("_HOST"));
    assertEquals ("5001", p.getProperty ("_PORT"));
    assertEquals ("sales", p.getProperty ("DATABASE"));
    assertEquals ("a=b/c", p.getProperty ("OPTIONS"));
    assertEquals ("Y", p.getProperty ("READONLY"));
    assertEquals ("scott", p.getProperty ("UID"));
    assertEquals ("tiger", p.getProperty ("PWD"));

    // With no host or port, localhost and 5000 apply; DSN=acct gives SVT ODBC and DATABASE acct.
    p = OPLUtility.urlToInfo ("jdbc:openlink:///DSN=acct", new Properties ());
    assertEquals ("localhost", p.getProperty ("_HOST"));
    assertEquals ("5000", p.getProperty ("_PORT"));
    assertEquals ("ODBC", p.getProperty ("SVT"));
    assertEquals ("acct", p.getProperty ("DATABASE"));

    // The later ServerType replaces the SVT given before it.
    p = OPLUtility.urlToInfo ("jdbc:openlink://h/SVT=ODBC/ServerType=Oracle 8", new Properties ());
    assertEquals ("Oracle 8", p.getProperty ("SVT"));
  }
}
