/*
 * Answers JDBC parameter metadata queries from an array of column descriptors, one per statement
 * parameter. Each per-parameter method validates the 1-based index through check_index and reads
 * the matching descriptor. getParameterType maps driver-specific type codes to java.sql.Types, and
 * getParameterClassName builds on that mapping. The parameter mode comes from a two-character
 * label prefix.
 */
package openlink.jdbc4;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class OPLParameterMetaData implements ParameterMetaData
{
  /**
   * May be null, which reads as zero parameters, and any index then fails.
   */
  protected Coldesc[] desc;

  /**
   * Returns the index unchanged, so callers subtract 1 inline; 0 or a value above desc.length
   * throws.
   */
  private int check_index(int param) throws SQLException
  {
    if (desc == null || param < 1 || param > desc.length)
      throw OPLMessage.makeException(OPLMessage.err_Column_Index_out_of_range);

    return param;
  }

  protected OPLParameterMetaData(Coldesc[] desc)
  {
    this.desc = desc;
  }

  public int getParameterCount() throws SQLException
  {
    if (desc == null)
      return 0;
    return desc.length;
  }

  public int isNullable(int param) throws SQLException
  {
    // Keeps only the low four bits of the nullable flag; a stored 0x11 yields 1.
    return ((int)desc[check_index(param)-1].nullable) & 0xF;
  }

  public boolean isSigned(int param) throws SQLException
  {
    // Tests the stored code directly, not the mapped code from getParameterType.
    switch (desc[check_index(param)-1].sqlType) {
    case Types.BIT:
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.DECIMAL:
    case Types.NUMERIC:
      return true;

    default:
      return false;
    }
  }

  public int getPrecision(int param) throws SQLException
  {
    return (int)desc[check_index(param)-1].precision;
  }

  public int getScale(int param) throws SQLException
  {
    return (int)desc[check_index(param)-1].scale;
  }

  public int getParameterType(int param) throws SQLException
  {
    // maps the driver's wide-character and legacy date/time codes to JDBC types
    switch (desc[check_index(param)-1].sqlType) {
      case OPLDef.SQL_WLONGVARCHAR:
        return Types.LONGVARCHAR;
      case OPLDef.SQL_WVARCHAR:
        return Types.VARCHAR;
      case OPLDef.SQL_WCHAR:
        return Types.CHAR;
      case OPLDef.SQL_DATE:
        return Types.DATE;
      case OPLDef.SQL_TIME:
        return Types.TIME;
      case OPLDef.SQL_TIMESTAMP:
        return Types.TIMESTAMP;
      default:
        // Codes not listed above pass through unchanged.
        return desc[check_index(param)-1].sqlType;
    }
  }

 public String getParameterTypeName(int param) throws SQLException
  {
    return "";
  }

  public String getParameterClassName(int param) throws SQLException
  {
    // Switches on the mapped type, and any type not listed is reported as String.
    switch (getParameterType(param)) {
    case Types.BIT:
      return "java.lang.Boolean";
    case Types.TINYINT:
      return "java.lang.Integer";
    case Types.SMALLINT:
      return "java.lang.Integer";
    case Types.INTEGER:
      return "java.lang.Integer";
    case Types.BIGINT:
      return "java.lang.Long";
    case Types.REAL:
      return "java.lang.Float";
    case Types.FLOAT:
      return "java.lang.Float";
    case Types.DOUBLE:
      return "java.lang.Double";
    case Types.DECIMAL:
      return "java.math.BigDecimal";
    case Types.NUMERIC:
      return "java.math.BigDecimal";
    case Types.BINARY:
      return "byte[]";
    case Types.VARBINARY:
      return "byte[]";
    case Types.LONGVARBINARY:
      return "byte[]";
    case Types.CHAR:
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
      return "java.lang.String";
    case Types.DATE:
      return "java.sql.Date";
    case Types.TIME:
      return "java.sql.Time";
    case Types.TIMESTAMP:
      return "java.sql.Timestamp";
    default:
      return "java.lang.String";
    }
  }

  public int getParameterMode(int param) throws SQLException
  {
    // A label starting "*B", "*O" or "*I" gives InOut, Out or In; for example "*Ox" is Out. A null
    // label, a label shorter than two characters or any other prefix gives unknown.
    String lb = desc[check_index(param)-1].label;

    if (lb != null && lb.length() > 1) {
      char firstChar = lb.charAt(0);
      char secondChar = lb.charAt(1);

      if (firstChar == '*') {
	switch (secondChar) {
	case 'B':
	  return ParameterMetaData.parameterModeInOut;
	case 'O':
	  return ParameterMetaData.parameterModeOut;
	case 'I':
	  return ParameterMetaData.parameterModeIn;
	}
      }
    }
    return ParameterMetaData.parameterModeUnknown;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    try
    {
      // Only this object itself can be returned; a failed cast becomes a SQLException naming the
      // interface.
      return iface.cast(this);
    }
    catch(ClassCastException e)
    {
      throw OPLMessage.makeExceptionV(OPLMessage.err_Unable_to_unwrap_to_XX, iface.toString());
    }
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
      return iface.isInstance(this);
  }
};
