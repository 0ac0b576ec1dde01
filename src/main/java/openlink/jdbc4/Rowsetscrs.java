package openlink.jdbc4;

import java.io.IOException;
import java.util.Arrays;

/** Row status array and data for a rowset.
 */
class Rowsetscrs
{
  int[] rowStatus;
  Dataset ds;		// null, if rowStatus is null


  /**
   * Putter for Rowsetscrs
   */
  protected static void _put(Rowsetscrs r, OPLRPCOutputStream out)
          throws IOException
  {
    // putting data
    if (r == null || r.rowStatus == null || r.rowStatus.length == 0)
    {
      // a zero count stands alone, as _get reads it
      out.putInt(0);
      return;
    }
    else
    {
      out.putInt(r.rowStatus.length);
    }

    // Wire order is count, dataset, then count status ints; _get reads in the same order.
    Dataset._put(r.ds, out);

    for (int i = 0; i < r.rowStatus.length; i++)
        out.putInt(r.rowStatus[i]);
  }


  /**
   * Getter for Rowsetscrs
   */
  protected static Rowsetscrs _get(OPLRPCInputStream in, Coldesc[] cd)
          throws IOException
  {
    int numR;
    Rowsetscrs r = new Rowsetscrs();

    numR = in.getInt();

    // A zero count means no dataset and no status values follow.
    if (numR == 0)
    {
      r.rowStatus = null;
      r.ds = null;
    }
    else
    {
      // A negative count is rejected before anything is read or allocated.
      if (numR < 0)
        throw new IOException("Invalid row count: " + numR);

      r.ds = Dataset._get(in, cd);

      // the array grows as status values arrive from the stream
      int[] status = new int[Math.min(numR, 1024)];
      for (int i = 0; i < numR; i++)
      {
        // Capacity doubles but is capped at numR, so memory grows only as values actually arrive:
        // numR 3000 gives 1024, 2048, then 3000.
        if (i == status.length)
          status = Arrays.copyOf(status, (int) Math.min((long) numR, 2L * status.length));
        // note: rowStatus contains numRows integers
        status[i] = in.getInt();
      }
      // The array length is exactly numR here.
      r.rowStatus = status;
    }

    return r;
  }
}
