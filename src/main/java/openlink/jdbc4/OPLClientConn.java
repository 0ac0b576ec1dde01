package openlink.jdbc4;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class OPLClientConn
{
   private static Hashtable<Object,Object> conns = new Hashtable<Object,Object> ();
   private static Hashtable<Object,Object> loadedLibs = new Hashtable<Object,Object> ();
   protected static int hmap;

   protected OPLBroker broker;
   protected Api agent;

   protected boolean isBridge;
   private int refcount;
   protected int hConn;

   protected static Hashtable domain_list;

   public static OPLClientConn connectAgent (
      String svr, int port, Properties attr, String charSet, boolean wide)
      throws IOException
   {
      OPLClientConn conn = null;
      RPCApi agent = null;
      String string_cb = wide ? "W\u007F\u0001\u0001" : "";

      /* User params */
      String userid  = attr.getProperty ("UID", "");
      String userpwd = attr.getProperty ("PWD", "");

      String svt = attr.getProperty ("SVT", "");
      String dsn = attr.getProperty ("DATABASE", "");
      String opts = attr.getProperty ("OPTIONS", "");
      boolean readonly = OPLUtility.getBoolAttr (attr, "READONLY", false);
      String application = attr.getProperty ("APPLICATION", "opljdbc4_2");

      conn = new OPLClientConn ();
      conn.broker = new OPLBroker (svr, port, charSet, attr);

      conn.isBridge = false;
      boolean useSSL = OPLUtility.getBoolAttr (attr, "USESSL", false);
      OPLBroker broker = conn.broker;
      try
      {
         if (svt == null)
            throw new IOException (OPLMessage.getMessage (OPLMessage.err_ServerType_is_undefined));
         if (useSSL) broker.SetupSSL();
         broker.Map (svt, dsn, opts, string_cb, userid, userpwd, readonly, application);
         agent = new RPCApi (svr, broker.port, charSet, attr);
	 if (useSSL)
	 {
	     agent.SetupSSL();
	 }
      }
      catch (IOException ex)
      {
         if (agent != null)
            agent.Close ();
         broker.Close ();
         throw ex;
      }

      hmap = broker.hmap;

      conn.hConn = broker.hdbc;
      conn.agent = agent;

      conns.put (conn.agent, conn);
      return conn;
   }

   public static void disconnectAgent (Api agent, int handle)
   {
      OPLClientConn conn = null;
      if (conns != null)
         conn = (OPLClientConn) conns.get (agent);
      if (conn != null)
      {
        if (! conn.isBridge && conn.broker != null)
        {
          conn.broker.hmap = handle;
          try
	  {
	      conn.broker.Unmap();
	  }
	  catch (IOException ex)
	  {
	  }
          ((OPLRPCClient) conn.agent).Close();
          conn.broker.Close ();
        }
        conns.remove (agent);
      }
   }
}
