package openlink.util;

import java.io.Reader;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * An NClob held in memory: a heap Clob of national characters.
 */
public class OPLHeapNClob extends OPLHeapClob implements NClob
{
  /**
   * Adds nothing to OPLHeapClob; all position rules are inherited.
   */
  public OPLHeapNClob()
  {
    super();
  }

  public OPLHeapNClob(String s)
  {
    super(s);
  }

  public OPLHeapNClob(Reader r) throws SQLException
  {
    super(r);
  }
}
