/*
 * Opens a TCP connection to an RPC server and frames each call with an ONC RPC style header.
 * CallHdr drops the unread rest of the previous reply and writes the call header. The caller then
 * writes arguments to xdrOut. GetReply sends them as a final fragment and checks the reply header
 * before results are read from xdrIn. Both streams sit on sock, are replaced together when SSL
 * starts, and are dropped together by Close.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Properties;

class OPLRPCClient
{
  protected OPLRPCOutputStream xdrOut;
  protected OPLRPCInputStream xdrIn;
  protected String charSet;
  protected String host;
  /**
   * Pre-incremented by each CallHdr, so the first call sends 1; GetReply rejects a reply carrying
   * any other value.
   */
  protected int xid;
  protected int prog;
  protected int vers;
  protected int port;
  protected Socket sock;

  public OPLRPCClient()
  {
  }

  public OPLRPCClient(String h, int p, int program, int version, String cs, Properties props) throws IOException
  {
    ClientConnect(h, p, program, version, cs, props);
  }

  public void ClientConnect(String h, int p, int program, int version, String cs, Properties props) throws IOException
  {
    boolean optEncryption = OPLUtility.getBoolAttr(props, "ENCRYPTED", false);
    boolean optUseSSL = OPLUtility.getBoolAttr(props, "USESSL", false);
    boolean optTCPNoDelay = OPLUtility.getBoolAttr(props, "TCPNODELAY", true);
    // TIMEOUT is in seconds and is turned into milliseconds below: the default 60 gives an
    // SO_TIMEOUT of 60000.
    int optTimeout = OPLUtility.getIntAttr(props, "TIMEOUT", 60);
    int optTCPRBUF = OPLUtility.getIntAttr(props, "TCPRBUF", 0);
    int optTCPSBUF = OPLUtility.getIntAttr(props, "TCPSBUF", 0);

    /*
     * The encrypted option is turned off when SSL is used.
     */
    if (optUseSSL)
      optEncryption = false;

    sock = new Socket(h, p);

    /*
     * Set timeout
     */
    sock.setSoTimeout(optTimeout * 1000);

    /*
     * Set send/receive buffer sizes/behavior
     */
    sock.setTcpNoDelay(optTCPNoDelay);
    // A positive TCPRBUF or TCPSBUF only switches the setting on; the size applied is 16 KB
    // whatever the value given.
    if (optTCPRBUF > 0)
      sock.setReceiveBufferSize(16 * 1024);
    if (optTCPSBUF > 0)
      sock.setSendBufferSize(16 * 1024);

    xdrOut = new OPLRPCOutputStream(sock.getOutputStream(), 16 * 1024, optEncryption, cs);
    xdrIn = new OPLRPCInputStream(sock.getInputStream(), 16 * 1024, cs);
    prog = program;
    vers = version;
    charSet = cs;
    this.host = h;
    this.port = p;
  }

  public void Close()
  {
    // A second Close, or one made before any connect, does nothing; close errors are swallowed so
    // the fields are still cleared.
    if (sock == null)
    {
      return;
    }

    try
    {
      sock.close();
    }
    catch (Exception ex)
    {
    }
    sock = null;
    xdrIn = null;
    xdrOut = null;
  }

  protected void CallHdr(int xprog) throws IOException
  {
    xdrIn.skipRecord();
    xdrOut.putInt(++xid);
    xdrOut.putInt(0); /* RPC_CALL */
    // RPC version 2, then program, version and procedure; the four zeros that follow are a null
    // credential and a null verifier, each a flavor and a zero length.
    xdrOut.putInt(2);
    xdrOut.putInt(prog);
    xdrOut.putInt(vers);
    xdrOut.putInt(xprog);
    xdrOut.putInt(0); /* auth_null */
    xdrOut.putInt(0);
    xdrOut.putInt(0);
    xdrOut.putInt(0);
  }

  protected void GetReply() throws IOException
  {
    // Sending the call as a last fragment is what lets the server answer. The six words checked
    // are xid, reply type, accepted status, verifier flavor, verifier length and accept status 0.
    xdrOut.flush();
    if (xdrIn.getInt() != xid
        || xdrIn.getInt() != 1 /* RPC_REPLY */
        || xdrIn.getInt() != 0 /* RPC_MSG_ACCEPTED */
        || xdrIn.getInt() != 0 /* auth_none */
        || xdrIn.getInt() != 0
        || xdrIn.getInt() != 0
       )
    {
      // The rest of the bad reply is skipped so the stream stays on a record boundary for the next
      // call.
      xdrIn.skipRecord();
      throw new IOException(OPLMessage.getMessage(OPLMessage.err_RPC_protocol_error));
    }
  }

  protected void StartSSLHandshake() throws IOException
  {
    // The streams are rebuilt on the wrapped socket with built-in encryption off.
    sock = SSLHelper.StartSSL(sock, host, port);
    xdrOut = new OPLRPCOutputStream(sock.getOutputStream(), 16 * 1024, false, charSet);
    xdrIn = new OPLRPCInputStream(sock.getInputStream(), 16 * 1024, charSet);
  }

  /*
   * Set the socket SO_TIMEOUT
   */
  protected void setSocketTimeout(int timeout) throws SQLException
  {
    try {
      // This timeout is in milliseconds, unlike TIMEOUT; -1 leaves the current setting.
      if (timeout != -1)
        sock.setSoTimeout(timeout);
    } catch (SocketException ex) {
      throw new SQLException("Unable to set socket timeout : " + ex.getMessage(), "S1000");
    }
  }
};
