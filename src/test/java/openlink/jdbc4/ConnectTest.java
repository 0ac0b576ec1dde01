/*
 * Opens connections through DriverManager with a URL from StandIn.url or with user and password
 * properties, and checks isClosed and isValid around close. It also checks that a wrong password
 * raises the database's message, and what the Driver answers for a URL it does not own.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/**
 * Job 1: connect through DriverManager against the stand-in.
 */
public class ConnectTest
{
  @Test
  public void connectsWithUrlAndProperties () throws Exception
  {
    Connection c = DriverManager.getConnection (StandIn.url ("connect", null));
    assertFalse (c.isClosed ());
    assertTrue (c.isValid (5));
    c.close ();
    assertTrue (c.isClosed ());
    // isValid must turn false once the connection is closed.
    assertFalse (c.isValid (5));

    Properties p = new Properties ();
    p.setProperty ("user", "SA");
    p.setProperty ("password", "");
    c = DriverManager.getConnection ("jdbc:openlink://localhost:" + StandIn.port ()
				     + "/DATABASE=connect", p);
    assertTrue (c.isValid (5));
    c.close ();
  }

  @Test
  public void badLoginCarriesTheDatabaseMessage () throws Exception
  {
    // A first connection to database login succeeds, so the failure below comes from the password
    // alone.
    DriverManager.getConnection (StandIn.url ("login", null)).close ();
    Properties p = new Properties ();
    p.setProperty ("user", "SA");
    p.setProperty ("password", "wrong");
    try
      {
	DriverManager.getConnection ("jdbc:openlink://localhost:" + StandIn.port ()
				     + "/DATABASE=login", p);
	fail ("a bad password connected");
      }
    catch (SQLException e)
      {
	assertTrue (e.getMessage (), e.getMessage ().contains ("invalid authorization specification"));
      }
  }

  @Test
  public void foreignUrlGivesNullAndPropertyInfoListsTheOptions () throws Exception
  {
    Driver d = new Driver ();
    // As java.sql.Driver requires, a URL for another driver gives null rather than an exception.
    assertNull (d.connect ("jdbc:other://localhost/x", new Properties ()));
    assertFalse (d.acceptsURL ("jdbc:other://localhost/x"));
    DriverPropertyInfo[] info = d.getPropertyInfo ("jdbc:openlink://db.example:5001/UID=scott",
						   new Properties ());
    // Entries come in a fixed order: host at 0, port at 1, and the UID from the URL at 5.
    assertEquals ("HOST", info[0].name);
    assertEquals ("db.example", info[0].value);
    assertEquals ("5001", info[1].value);
    assertEquals ("scott", info[5].value);
    assertNotNull (info[5].description);
  }
}
