package openlink.jdbc4;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

/**
 * STAND-IN for the request broker and the database agent (RPC program 300272, versions 1 and 2),
 * which cannot be had here. One process: the broker listens on the port of the setting
 * (argument 1, else the system property openlink.standin.port, else 5000), the agent on a port of
 * its own that Map reports. TLS (USESSL) takes the key of the key store that the system
 * properties openlink.standin.keystore and openlink.standin.keystore.password name; without
 * one it is refused. Every SQL statement goes to an in-memory HSQLDB database named by the
 * DATABASE option. Both ends use the driver's own codecs (OPLRPCInputStream, OPLRPCOutputStream,
 * Coldesc, Dataset, ...).
 */
public class StandInServer
{
  private final ServerSocket brokerSocket;
  private final ServerSocket agentSocket;
  private final StandInAgent agent = new StandInAgent ();
  private volatile boolean running = true;

  public StandInServer (int port) throws IOException
  {
    this (port, null, null);
  }

  public StandInServer (int port, String keyStore, String password) throws IOException
  {
    if (keyStore != null)
      try
	{
	  java.security.KeyStore ks = java.security.KeyStore.getInstance (new java.io.File (keyStore),
									  password.toCharArray ());
	  javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance (
	    javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm ());
	  kmf.init (ks, password.toCharArray ());
	  agent.tls = javax.net.ssl.SSLContext.getInstance ("TLS");
	  agent.tls.init (kmf.getKeyManagers (), null, null);
	}
      catch (java.security.GeneralSecurityException e)
	{
	  throw new IOException (e);
	}
    brokerSocket = new ServerSocket (port);
    agentSocket = new ServerSocket (0);
    accept (brokerSocket, true);
    accept (agentSocket, false);
  }

  public int getPort ()
  {
    return brokerSocket.getLocalPort ();
  }

  public void stop ()
  {
    running = false;
    try
      {
	brokerSocket.close ();
	agentSocket.close ();
      }
    catch (IOException e)
      {
      }
  }

  private void accept (final ServerSocket ss, final boolean broker)
  {
    Thread t = new Thread (() -> {
      while (running)
	{
	  try
	    {
	      final Socket s = ss.accept ();
	      Thread w = new Thread (() -> serve (s, broker));
	      w.setDaemon (true);
	      w.start ();
	    }
	  catch (IOException e)
	    {
	      return;
	    }
	}
    });
    t.setDaemon (true);
    t.start ();
  }

  /**
   * One RPC connection: reads each call record, answers it with the reply header and the
   * procedure's results.
   */
  private void serve (Socket s, boolean broker)
  {
    StandInAgent.Wire w = new StandInAgent.Wire (s);
    try
      {
	while (true)
	  {
	    w.in.skipRecord ();
	    int xid = w.in.getInt ();
	    w.in.getInt ();		/* RPC_CALL */
	    w.in.getInt ();		/* RPC version */
	    // Program and version are never checked, so a call to any program or version is served; an
	    // ONC RPC server would answer PROG_UNAVAIL or PROG_MISMATCH.
	    w.in.getInt ();		/* program */
	    w.in.getInt ();		/* version */
	    int proc = w.in.getInt ();
	    // Credential and verifier are each read as a flavor and a length with no body, so only
	    // empty AUTH_NONE ones parse. ONC RPC lets either carry an opaque body.
	    for (int i = 0; i < 4; i++)
	      w.in.getInt ();	/* auth */
	    w.out.putInt (xid);
	    w.out.putInt (1);	/* RPC_REPLY */
	    for (int i = 0; i < 4; i++)
	      w.out.putInt (0);
	    if (broker)
	      brokerCall (proc, w);
	    else
	      agent.call (proc, w);
	    w.out.flush ();
	    w.afterReply ();
	  }
      }
    catch (Exception e)
      {
	if (!(e instanceof IOException))
	  e.printStackTrace ();
	try
	  {
	    s.close ();
	  }
	catch (IOException e1)
	  {
	  }
      }
  }

  private void brokerCall (int proc, StandInAgent.Wire w) throws IOException
  {
    switch (proc)
      {
      case 1:			/* Map */
	{
	  String svt = w.in.getString (null);
	  String database = w.in.getString ();
	  String opts = w.in.getString ();
	  String wide = w.in.getString (null);
	  String uid = w.in.getString ();
	  String pwd = w.in.getString ();
	  boolean readonly = w.in.getBoolean ();
	  w.in.getInt ();		/* flags */
	  w.in.getString (null);	/* "jdbc" */
	  w.in.getString (null);	/* application */
	  w.in.getString (null);
	  w.in.getInt ();
	  int val = 0;
	  String msg = null;
	  int h = 0;
	  try
	    {
	      h = agent.openSession (database, uid, pwd, readonly, wide != null && wide.startsWith ("W"));
	    }
	  catch (SQLException e)
	    {
	      val = StandInAgent.drvError (e);
	      if (val == 15)
		val = 50;
	      msg = e.getMessage ();
	    }
	  w.out.putInt (val);
	  w.out.putString (msg, null);
	  w.out.putInt (agentSocket.getLocalPort ());
	  w.out.putInt (h);
	  w.out.putInt (h);
	  w.out.putBoolean (false);
	  break;
	}
      case 7:			/* SSL setup: the handshake follows the answer */
	w.out.putInt (agent.tls != null ? 0 : 1);
	if (agent.tls != null)
	  w.startTls (agent.tls);
	break;
      case 2:			/* Unmap */
	agent.closeSession (w.in.getInt ());
	w.out.putInt (0);
	break;
      default:
	w.out.putInt (1);
      }
  }

  public static void main (String[] args) throws Exception
  {
    int port = Integer.parseInt (args.length > 0 ? args[0]
				 : System.getProperty ("openlink.standin.port", "5000"));
    StandInServer s = new StandInServer (port, System.getProperty ("openlink.standin.keystore"),
					 System.getProperty ("openlink.standin.keystore.password"));
    System.out.println ("stand-in broker listening on port " + s.getPort ());
    Thread.currentThread ().join ();
  }
}
