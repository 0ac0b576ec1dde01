/*
 * Extends the JDBC Connection with add and remove registration of AppEventListener instances.
 */
package openlink.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface AppConnection extends Connection
{

    public void addAppEventListener(AppEventListener af)
      throws SQLException;
    
    
    public void removeAppEventListener(AppEventListener af) 
      throws SQLException;
}
