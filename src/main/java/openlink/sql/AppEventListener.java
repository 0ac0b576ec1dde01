package openlink.sql;

import java.util.EventListener;

// The AppEventListener interface should be implemented by 
// classes that wish to be notified of failover events.
// appEventHappened on a particular instance of the listener interface 
// should be called if the event happened as a result of
// the connection that this instance of the interface was registered with 
public interface AppEventListener extends EventListener
{
    /**
     * Called with the event; e.getEventId() tells success from abort.
     */
    public void appEventHappened(AppEvent e);
}
