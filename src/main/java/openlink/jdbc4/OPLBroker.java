/*
 * RPC client for a broker service whose calls all follow one pattern: CallHdr, arguments written
 * to xdrOut, GetReply, then reply fields read from xdrIn in order. Map sends connection parameters
 * and stores the returned port, hdbc and hmap. Unmap releases the handle in hmap. SetupSSL asks
 * the server to switch to SSL and then starts the handshake.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.util.Properties;

public class OPLBroker extends OPLRPCClient
{
   public int hdbc;
   public int hmap;
   public int port;
   public String charSet;

   public OPLBroker (String svr, int port, String charSet, Properties attr) throws IOException
   {
      super (svr, port, 300272, 1, charSet, attr);
      this.charSet = charSet;

   }

   /**
    * dsn, opts, uid and pwd are encoded with charSet, and the other strings with null.
    */
   public void Map (String svt, String dsn, String opts, String string_cb,
      String uid, String pwd, boolean readonly, String app)
    throws IOException
   {
      CallHdr (1);
      xdrOut.putString (svt, null);
      xdrOut.putString (dsn, charSet);
      xdrOut.putString (opts, charSet);
      xdrOut.putString (string_cb, null);
      xdrOut.putString (uid, charSet);
      xdrOut.putString (pwd, charSet);
      xdrOut.putBoolean (readonly);
      xdrOut.putInt (0);    /* Execution Flags */
      xdrOut.putString ("jdbc", null);
      xdrOut.putString (app, null);
      xdrOut.putString (null, null);
      xdrOut.putInt (110264);
      GetReply ();
      // Every reply field is read before val is checked, so port, hdbc and hmap are set even when
      // the call then throws.
      int val  = xdrIn.getInt ();
      String s = xdrIn.getString (null);
      port     = xdrIn.getInt ();
      hdbc     = xdrIn.getInt ();
      hmap     = xdrIn.getInt ();
      xdrIn.getBoolean ();

      // A nonzero status becomes an IOException that joins the server text with a localized
      // message looked up by that code.
      if (val != 0)
       throw new IOException (s + " : " + OPLMessage.getResourceString ("drv.err." + val));
   }

   /**
    * Sends whatever hmap holds, set by Map or assigned by a caller; the returned status is read
    * and discarded.
    */
   public void Unmap () throws IOException {
      CallHdr (2);
      xdrOut.putInt (hmap);
      GetReply ();
      xdrIn.getInt (); /*val*/
   }

   public void SetupSSL()
   throws IOException
   {
      CallHdr (7);
      GetReply ();
      int status = xdrIn.getInt ();
      if (status != 0)
	  throw new IOException (OPLMessage.getMessage (OPLMessage.err_The_requested_database_agent_doesn_t_support_SSL));

      // LinkageError, raised when a needed class cannot be linked, gets the JSSE install message;
      // any other failure is rewrapped as an IOException.
      try
      {
	  StartSSLHandshake();
      }
      catch (LinkageError e)
      {
	  throw new IOException (OPLMessage.getMessage (OPLMessage.err_Please_install_JSSE) + "\n" + e.toString());
      }
      catch (Exception e)
      {
	  throw new IOException (e.toString());
      }
  }
}
