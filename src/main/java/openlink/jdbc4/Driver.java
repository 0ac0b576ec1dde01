/*
 * Accepts jdbc:openlink URLs and opens an OPLConnection for each one. connect merges the URL and
 * the caller's Properties into one property set through OPLUtility.urlToInfo, then reads the host
 * and port from its _HOST and _PORT keys. getPropertyInfo parses the URL the same way and reports
 * the value of each known URL key. The class registers one instance with DriverManager when it
 * loads, so loading it is enough to make it usable.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: accepts jdbc:openlink://host:port/KEY=value/... URLs and opens an OPLConnection
 * through the request broker. It registers itself with DriverManager when its class loads.
 */
public class Driver implements java.sql.Driver
{
  private static final String[] urlProps = {
    "host", "port", "svt", "dsn", "database", "uid", "pwd", "readonly", "fbs", "options",
    "cursormodel", "concurrencytype", "charset", "unicode", "dlf", "mase", "application",
    "encrypted", "usessl", "timeout"
  };

  static
  {
    try
    {
      // A failed registration is swallowed, so loading the class never fails because of it.
      DriverManager.registerDriver(new Driver());
    }
    catch (SQLException e)
    {
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    // Returning null for a URL this driver does not accept lets DriverManager try the next
    // registered driver.
    if (url == null || !acceptsURL(url))
      return null;

    Properties props = OPLUtility.urlToInfo(url, info != null ? info : new Properties());
    try
    {
      // A missing or non-numeric _PORT makes Integer.parseInt throw NumberFormatException, which
      // is reported as a failed connection, the same as an IOException.
      return new OPLConnection(props.getProperty("_HOST"),
                               Integer.parseInt(props.getProperty("_PORT")), props, url);
    }
    catch (IOException e)
    {
      throw OPLMessage.makeException(OPLMessage.err_Connection_failed, e);
    }
    catch (NumberFormatException e)
    {
      throw OPLMessage.makeException(OPLMessage.err_Connection_failed, e);
    }
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return OPLUtility.acceptsURL(url);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    // info is cloned here, so urlToInfo works on a copy rather than on the caller's object.
    Properties props = OPLUtility.urlToInfo(url, info != null ? (Properties) info.clone() : new Properties());
    DriverPropertyInfo[] dpi = new DriverPropertyInfo[urlProps.length];
    for (int i = 0; i < urlProps.length; i++)
    {
      String key = urlProps[i].toUpperCase();
      // Host and port, the first two keys, are stored under _HOST and _PORT; every other key is
      // stored under its upper-cased name.
      String value = props.getProperty(i < 2 ? "_" + key : key);
      dpi[i] = new DriverPropertyInfo(key, value);
      dpi[i].description = OPLMessage.getResourceString("url.prop." + urlProps[i]);
    }
    return dpi;
  }

  public int getMajorVersion()
  {
    return 4;
  }

  public int getMinorVersion()
  {
    return 49;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw OPLMessage.makeFExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getParentLogger()'");
  }
}
