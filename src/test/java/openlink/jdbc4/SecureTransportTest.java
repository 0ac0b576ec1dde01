/*
 * Tests encrypted transport. TLS succeeds to a server started with a freshly generated key store
 * and fails by certificate name. TLS is refused by a server without a key store. Packets are
 * scrambled with the ENCRYPTED=Y option. Each successful connection runs query against its own
 * database.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Job 12: TLS to the broker and the agent, and scrambled packets.
 */
public class SecureTransportTest
{
  private static int query (Connection c) throws SQLException
  {
    // The table is created only if it is absent and gains one row of 7 per call, so the sum is 7
    // on the first call for each database.
    c.createStatement ().execute ("create table if not exists sec (n int)");
    c.createStatement ().executeUpdate ("insert into sec values (7)");
    ResultSet rs = c.createStatement ().executeQuery ("select sum(n) from sec");
    rs.next ();
    return rs.getInt (1);
  }

  @Test
  public void tlsWithTheStandInsKey () throws Exception
  {
    File ks = new File ("target/standin-test.jks");
    ks.delete ();
    // Generates an RSA key pair for CN=localhost into a JKS key store with the JDK's keytool; the
    // test stops unless keytool exits with 0.
    Process p = new ProcessBuilder (System.getProperty ("java.home") + "/bin/keytool", "-genkeypair",
				    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				    "-dname", "CN=localhost", "-validity", "2", "-storetype", "JKS",
				    "-keystore", ks.getPath (), "-storepass", "changeit",
				    "-keypass", "changeit").inheritIO ().start ();
    assertEquals (0, p.waitFor ());
    // Points the truststore property at the same key store, so the client can verify the server's
    // self-signed certificate.
    System.setProperty ("openlink.truststore.path", ks.getPath ());
    // Port 0 lets the server take a free port, which getPort reads back for the URL.
    StandInServer tls = new StandInServer (0, ks.getPath (), "changeit");
    try (Connection c = DriverManager.getConnection ("jdbc:openlink://localhost:" + tls.getPort ()
						     + "/DATABASE=tls/UID=SA/PWD=/USESSL=Y"))
      {
	assertEquals (7, query (c));
      }
    try
      {
	/* the certificate names localhost, not this address */
	DriverManager.getConnection ("jdbc:openlink://127.0.0.1:" + tls.getPort ()
				     + "/DATABASE=tls/UID=SA/PWD=/USESSL=Y").close ();
	fail ("TLS to a host the certificate does not name connected");
      }
    catch (SQLException e)
      {
	assertTrue (e.getMessage (), e.getMessage ().contains ("SSLHandshakeException"));
      }
    finally
      {
	tls.stop ();
      }
  }

  @Test
  public void tlsRefusedByAStandInWithoutKey () throws Exception
  {
    try
      {
	DriverManager.getConnection (StandIn.url ("tls", "USESSL=Y"));
	fail ("TLS without a key store connected");
      }
    catch (SQLException e)
      {
	// Without a key store the USESSL option is refused, and the message must contain driver
	// message 85.
	assertTrue (e.getMessage (), e.getMessage ().contains (OPLMessage.getMessage (85)));
      }
  }

  @Test
  public void scrambledPackets () throws Exception
  {
    try (Connection c = DriverManager.getConnection (StandIn.url ("scrambled", "ENCRYPTED=Y")))
      {
	assertEquals (7, query (c));
      }
  }
}
