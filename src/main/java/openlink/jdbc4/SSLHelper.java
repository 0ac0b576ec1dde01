/*
 * Wraps an already connected socket in client-side TLS. It points the JVM trust store at a chosen
 * file, layers an SSL socket over the given one, requires the certificate to match the host, and
 * completes the handshake before returning.
 */
package openlink.jdbc4;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class SSLHelper
{
  protected static Socket StartSSL(Socket in_s, String host, int port) throws IOException
  {
    SSLSocket s;
    SSLSocketFactory socketFactory;
    String truststore_name;

    String userHome = System.getProperty("user.home") + File.separator;
    truststore_name = userHome + ".keystore";

    String sts = System.getProperty("openlink.truststore.path");

    // This sets a JVM-wide system property, so it also affects other TLS users in the process.
    if (sts != null)
      System.setProperty("javax.net.ssl.trustStore", sts);
    else
      System.setProperty("javax.net.ssl.trustStore", truststore_name);

    socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    // Passing true means closing the returned socket also closes in_s.
    s = (SSLSocket) socketFactory.createSocket(in_s, host, port, true);

    // act as the client side of the handshake
    s.setUseClientMode(true);

    // the server's certificate must be issued for the host connected to
    SSLParameters params = s.getSSLParameters();
    params.setEndpointIdentificationAlgorithm("HTTPS");
    s.setSSLParameters(params);

    // Handshaking here makes certificate or host-name failures surface as an IOException from this
    // call, not on first I/O.
    s.startHandshake();
    return s;
  }
}
