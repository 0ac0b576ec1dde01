/*
 * Keeps one process-wide pool of byte arrays, sorted by ascending length, for reuse as fetch
 * buffers. getBuffer takes the smallest pooled array that is large enough or allocates a new one,
 * and putBuffer puts an array back in sorted order. Releasing a connection or a statement trims
 * the pool to at most twice the statement count.
 */
package openlink.jdbc4;

import java.util.Vector;

final class BufferCache
{
    /**
     * New arrays are never smaller than 16384 bytes: a request for 100 bytes allocates 16384,
     * while one for 20000 allocates exactly 20000.
     */
    private final static int d_minBufferSize = 16*1024;
    static private Vector d_cache = new Vector ();
    static private int d_memoryCached = 0;
    /**
     * Starts at 2, and decStatement never takes it below 1; while it is below 2, no trimming
     * happens.
     */
    static private int numStmts = 2;
    static private int numConns = 0;

    static private int d_hits = 0, d_misses = 0;
    static private Object lck = new Object ();
    static private Object clck = new Object ();

    protected static void incConnection ()
    {
	synchronized (BufferCache.clck)
	{
		BufferCache.numConns ++;
	}
    }

    protected static void decConnection ()
    {
	synchronized (BufferCache.clck)
	{
	    if (BufferCache.numConns > 0)
		BufferCache.numConns --;
	}
	if (BufferCache.numStmts < 2)
	    return;
	synchronized (BufferCache.d_cache)
	{
	    // Drops the smallest arrays first until the size is at most twice numStmts: with numStmts
	    // 3 and 8 pooled arrays, the two shortest are removed.
	    while ((BufferCache.numStmts * 2) < BufferCache.d_cache.size ())
	    {
		byte[] buf = (byte[]) BufferCache.d_cache.get (0);
		BufferCache.d_cache.remove (0);
		BufferCache.d_memoryCached -= buf.length;
	    }
	}
    }

    protected static void incStatement ()
    {
	synchronized (BufferCache.clck)
	{
	    BufferCache.numStmts ++;
	}
    }

    protected synchronized static void decStatement ()
    {
	synchronized (BufferCache.clck)
	{
	    if (BufferCache.numStmts > 1)
		BufferCache.numStmts --;
	}
	if (BufferCache.numStmts < 2)
	    return;
	synchronized (BufferCache.d_cache)
	{
	    while ((BufferCache.numStmts * 2) < BufferCache.d_cache.size ())
	    {
		byte[] buf = (byte[]) BufferCache.d_cache.get (0);
		BufferCache.d_cache.remove (0);
		BufferCache.d_memoryCached -= buf.length;
	    }
	}
    }

    protected static byte[] getBuffer (int fetchSize)
    {
	synchronized (BufferCache.d_cache)
	{
	    // Because the list is ascending, the first fit is also the smallest fit; that array leaves
	    // the pool and counts as a hit.
	    for (int i = 0; i < BufferCache.d_cache.size (); i++)
	    {
		byte[] buf = (byte[]) BufferCache.d_cache.get (i);
		if (buf.length < fetchSize)
		    continue;
		BufferCache.d_cache.remove (i);
		BufferCache.d_memoryCached -= buf.length;
		BufferCache.d_hits++;
		return buf;
	    }
	}
	synchronized (BufferCache.lck)
	{
	    BufferCache.d_misses ++;
	}
	return (new byte[Math.max (fetchSize, BufferCache.d_minBufferSize)]);
    }

    protected static void putBuffer (byte buf[])
    {
	if (buf == null)
	    return;

	boolean added;
	synchronized (BufferCache.d_cache)
	{
	    BufferCache.d_memoryCached += buf.length;
	    added = false;
	    for (int i = 0; i < BufferCache.d_cache.size (); i++)
	    {
		byte [] buff = (byte[]) BufferCache.d_cache.get (i);
		// Inserting before the first strictly longer array keeps the list ascending; an
		// equal-length array goes after the existing ones.
		if (buff.length > buf.length)
		{
		    BufferCache.d_cache.add (i, buf);
		    added = true;
		    break;
		}
	    }
	    if (added == false)
		BufferCache.d_cache.add (buf);
	}
    }
}
