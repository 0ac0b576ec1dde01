/*
 * Decodes one reply record from the RPC input stream: a status, a row-set size, two descriptor
 * arrays and a processed-row count, read in exactly that order.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.util.ArrayList;

class Executejres {
  int sts;
  int rowSetSize;
  Coldesc[] colDesc;
  Coldesc[] parDesc;
  int rowsProcessed;

  /* ****************************************************************
   *  * get
   *   */
  protected static Executejres _get(OPLRPCInputStream in) throws IOException
    {
      Executejres arg = new Executejres();
      arg.sts = in.getInt();
      arg.rowSetSize = in.getInt();
      arg.colDesc = getColdescs(in);
      arg.parDesc = getColdescs(in);
      arg.rowsProcessed = in.getInt();
      return arg;
    }

  /**
   * Reads a count, then that many descriptors; zero gives an empty array and a negative count
   * fails as a stream error.
   */
  private static Coldesc[] getColdescs(OPLRPCInputStream in) throws IOException
    {
      int count = in.getInt();
      if (count < 0)
	throw new IOException("Invalid descriptor count: " + count);
      ArrayList<Coldesc> list = new ArrayList<Coldesc>();
      for (int i = 0; i < count; i++)
	list.add(Coldesc._get(in));
      return list.toArray(new Coldesc[list.size()]);
    }
}
