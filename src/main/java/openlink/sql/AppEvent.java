package openlink.sql;

import java.sql.Connection;
import java.util.EventObject;

//
// This class represents events that can occur as a result of
// failover capable connections which are currently used. This includes
// events to signal that failover succeeded or was aborted.
public class AppEvent extends EventObject
{
    private static final int EV_FAILOVER_BASE = 0x10;

    public static final int EV_NONE = 0x0;
    /**
     * Failover codes start at EV_FAILOVER_BASE, so success is 0x10 and abort is 0x11; EV_NONE (0)
     * stays distinct from both.
     */
    public static final int	EV_FAILOVER_SUCCESS	= EV_FAILOVER_BASE;
    public static final int EV_FAILOVER_ABORT = (EV_FAILOVER_BASE) + 1;

    private int eventId = EV_NONE;

  static final long serialVersionUID = -4490463989228707082L;

    /**
     * The connection becomes the event source, so getSource() returns it; id should be one of the
     * EV_ constants.
     */
    public AppEvent(Connection connection, int id)
    {
        super(connection);
		eventId = id;
    }

    public int getEventId()
    {
        return eventId;
    }
}
