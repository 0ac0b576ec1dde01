package openlink.jdbc4;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Starts the stand-in broker and agent once, in-process on a free port, for the jobs' tests.
 */
class StandIn
{
  private static StandInServer server;

  /**
   * Synchronized so concurrent callers start only one server; port 0 takes any free port.
   */
  static synchronized int port () throws Exception
  {
    if (server == null)
      server = new StandInServer (0);
    return server.getPort ();
  }

  static String url (String database, String options) throws Exception
  {
    return "jdbc:openlink://localhost:" + port () + "/DATABASE=" + database + "/UID=SA/PWD="
      + (options != null ? "/" + options : "");
  }

  static Connection connect (String database) throws Exception
  {
    return DriverManager.getConnection (url (database, null));
  }
}
