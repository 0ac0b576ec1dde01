/*
 * Decodes a reply holding a counted descriptor array followed by a dataset; the descriptors are
 * read first because Dataset._get needs them to decode the rows.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.util.ArrayList;

class Fetchprocjres {
  Coldesc[] desc;
  Dataset fetchdata;

  /* ****************************************************************
   *  * get
   *   */
  protected static Fetchprocjres _get(OPLRPCInputStream in) throws IOException
    {
      Fetchprocjres arg = new Fetchprocjres();
      int count = in.getInt();
      // A negative count is rejected as a stream error.
      if (count < 0)
	throw new IOException("Invalid descriptor count: " + count);
      ArrayList<Coldesc> list = new ArrayList<Coldesc>();
      for (int i_desc = 0; i_desc < count; i_desc++)
	list.add(Coldesc._get(in));
      arg.desc = list.toArray(new Coldesc[list.size()]);
      arg.fetchdata = Dataset._get(in, arg.desc);
      return arg;
    }
}
