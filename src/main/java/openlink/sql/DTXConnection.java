package openlink.sql;

import java.sql.SQLException;

import openlink.jdbc4.XID;

//
//    Interface  definitions for Virtuoso JTA/JTS  
//    support, which is used by implementations of JTA for Virtuoso JDBC. 
//
//    The DTXConnection interface is used to supply the 
//    XA capabilities required to implement JTA and JTS.
public interface DTXConnection extends AppConnection
{
    // return values from the xa_* API
    public final static int XA_OK 		= 0;			// normal execution

    // XA return values for the transaction manager
    public final static int XA_RBBASE 	= 100;			// inclusive lower bound of the rollback codes

    public final static int XA_RBROLLBACK	= XA_RBBASE;	// rollback was caused by an unspecified reason
    public final static int XA_RBCOMMFAIL	= XA_RBBASE + 1;// rollback was caused by a comunication failure
    public final static int XA_RBDEADLOCK	= XA_RBBASE + 2;// a deadlock was detected
    public final static int XA_RBINTEGRITY  = XA_RBBASE + 3;// condition that violates the integrity of the resourec
    public final static int XA_RBOTHER 		= XA_RBBASE + 4;// resource manager rolled back the transaction for unknown rea
    public final static int XA_RBPROTO 		= XA_RBBASE + 5;// protocol error 
    public final static int XA_RBTIMEOUT    = XA_RBBASE + 6;// transaction branch took too long
    public final static int XA_RBTRANSIENT  = XA_RBBASE + 7;// may retry the work
    /**
     * XA_RBEND equals XA_RBTRANSIENT (107), so the rollback range XA_RBBASE..XA_RBEND is 100..107
     * inclusive; a new rollback code must move this bound too.
     */
    public final static int XA_RBEND 		= XA_RBBASE + 7;// inclusive uper bound of the rollback codes
    /**
     * The positive codes below 100 sit outside the rollback range and must not be read as
     * rollbacks.
     */
    public final static int XA_NOMIGRATE 	= 9;			// resuming must happen where it started

    public final static int XA_HEURHAZ 		= 8;			// the transaction branch may have been heuristically completed 
    public final static int XA_HEURCOM 		= 7;			// the transaction branch has been heuristically commited

    public final static int XA_HEURRB 		= 6;			// the transaction branch has been heuristically rolled back

    public final static int XA_HEURMIX 		= 5;			// the transaction branch has been heuristically committed and rolled back 
    public final static int XA_RETRY 		= 4;			// the routine returned with no effect and may be reissued
    public final static int XA_RDONLY 		= 3;			// the transaction was read-only and has been committed

    //
    // return values from the XA call
    //
    public final static int XAER_ASYNC 		= -2;      		// asynchronous operation error
    /**
     * Negative values are errors from the call itself, not transaction outcomes; XA_OK is 0.
     */
    public final static int	XAER_RMERR 		= -3;      		// a resource manager error occured in the transaction branch
    public final static int	XAER_NOTA		= -4;      		// the XID is not valid
    public final static int	XAER_INVAL	 	= -5;      		// invalid arguments were given
    public final static int	XAER_PROTO	 	= -6;      		// routine invoked in an improper context
    public final static int	XAER_RMFAIL 	= -7;      		// resource manager unavailable
    public final static int	XAER_DUPID 		= -8;      		// the XID already exists
    public final static int	XAER_OUTSIDE 	= -9;      		// resource manager is doing work outside a global transaction

    //
    // flags for xa_start, xa_end, xa_rollback, xa_prepare, 
    // xa_commit, xa_recover, xa_forget, xa_complete and xa_open
    //

    // 	start / end
    public final static int TMNOFLAGS  		= 0;

    // 	xa_start
    public final static int TMREGISTER 		= 1;			// resource manager is dynamically registered
    /**
     * The small start/end flags (1, 2, 4) are plain values, while the flags from TMASYNC down are
     * single bits that can be OR'ed together.
     */
    public final static int TMNOMIGRATE		= 2;	 		// resumption must take place on the same calling thread

    // 	xa_end
    public final static int TMUSEASYNC		= 4;

    // bit options for the following flags may be OR'ed together
    public final static int TMASYNC  		= 0x80000000; 	// asynchronous operation
    /**
     * TMASYNC is the sign bit, so a flag word holding it is negative; test bits with a mask, not
     * with a comparison against zero.
     */
    public final static int TMONEPHASE 		= 0x40000000; 	// caller is using one-phase optimization
    public final static int TMFAIL 			= 0x20000000; 	// dissociates caller and marks the transaction branch rollback-only
    public final static int TMNOWAIT 		= 0x10000000; 	// return if blocking condition exists
    public final static int TMRESUME 		= 0x08000000; 	// caller is resuming association with a suspended transaction 
    public final static int TMSUCCESS 		= 0x04000000;	// dissociates caller from a transaction branch
    public final static int TMSUSPEND 		= 0x02000000;	// caller is suspending (not ending) its association with a transaction branch

    // xa_recover
    public final static int TMSTARTRSCAN 	= 0x01000000; 	// start a recovery scan
    /**
     * TMSTARTRSCAN and TMENDRSCAN can be OR'ed to scan recovery in one call.
     */
    public final static int TMENDRSCAN 		= 0x00800000; 	// end a recovery scan

    // xa_rollback
    public final static int TMMULTIPLE 		= 0x00400000; 	// reserved flag

    // xa_start
    public final static int TMJOIN			= 0x00200000; 	// resuming work behalf of a transaction branch
    /**
     * TMMIGRATE is the lowest of the bit flags (0x00100000), above the plain values.
     */
    public final static int TMMIGRATE		= 0x00100000;

    // JTS extensions
    public int xa_open  (int Flags)      								throws DTXException, SQLException;
    public int xa_close (int Flags) 	   							 	throws DTXException, SQLException;
    /**
     * fOnePhase selects one-phase commit, matching TMONEPHASE, without a prepare first.
     */
    public int xa_commit(XID pXid, boolean fOnePhase)   			  	throws DTXException, SQLException;    		// like commit
    public int xa_end   (XID pXid, int upFlags) 					  	throws DTXException, SQLException;    		// like end
    public int xa_forget(XID pXid) 									 	throws DTXException, SQLException;			// like forget
    public int xa_GetTransactionTimeout()								throws DTXException, SQLException;			// like get_life_time
    /**
     * The timeout is in seconds; the boolean reports whether the value was accepted.
     */
    public boolean xa_SetTransactionTimeout(int a_seconds)				throws DTXException, SQLException;			// like set_life_time
    public int xa_prepare(XID xid)										throws DTXException, SQLException;			// like prepare
    /**
     * The flags decide where the recovery scan starts or ends; the result holds the XIDs found.
     */
    public XID[] xa_recover(int Flags) 									throws DTXException, SQLException;				// like recover
    public int xa_rollback(XID xid)										throws DTXException, SQLException;			// like rollback
    public int xa_start (XID xid, int flags)							throws DTXException, SQLException;			// like start

    /**
     * Maps a driver error code to whether the connection itself is gone, which callers use to tell
     * a lost link from an ordinary failure.
     */
    public boolean isConnectionLost(int errorCode);
}
