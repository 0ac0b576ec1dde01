/*
 * Turns numeric error ids into driver messages and SQLExceptions. Each lookup joins the prefix
 * "jdbc.err." with an id and reads the text from the openlink.jdbc4.messages bundle through one
 * shared instance. The argument overloads fill placeholders with MessageFormat. The make* builders
 * put "[OpenLink][OPLJDBC4]" before the text and default to SQLSTATE HY000. The Api overloads
 * first ask the server for error info on a statement or connection handle and fall back to the
 * local message only when nothing comes back.
 */
package openlink.jdbc4;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.MessageFormat;

import openlink.util.BaseMessage;

class OPLMessage extends BaseMessage
{
    /**
     * The numeric value of each id is used as a key suffix, so err_Stream_is_closed looks up
     * "jdbc.err.57"; the bundle needs a key for every id that is raised.
     */
    protected static final int err_Unknown_error = -1;
    protected static final int err_Error = 1;
    protected static final int err_Support = 2;
    protected static final int err_noConn = 3;
    protected static final int err_noStmt = 4;
    protected static final int err_Fetch = 5;
    protected static final int err_closedResult = 6;
    protected static final int err_invalidRow = 7;
    protected static final int err_InvalidCol = 8;
    protected static final int err_Could_not_get_Int_info = 9;
    protected static final int err_Could_not_get_String_info = 10;
    protected static final int err_Invalid_hex_number = 11;
    protected static final int err_Unsupported_sqlType_of_parameter = 12;
    protected static final int err_Column_Index_out_of_range = 13;
    protected static final int err_Invalid_column_name = 14;
    protected static final int err_Could_not_get_cursor_name = 15;
    protected static final int err_Invalid_data_type_for_column = 16;
    protected static final int err_updateObject_unsupports_class = 17;
    protected static final int err_XX_was_called_when_the_insert_row_is_off = 18;
    protected static final int err_Unsupported_data_type = 19;
    protected static final int err_bindColumn_unsupports_a_null_dataArray = 20;
    protected static final int err_bindColumn_unsupports_class = 21;
    protected static final int err_bindColumn_unsupports_the_length_of_array_more_than_size_of_rowset = 22;
    protected static final int err_Could_not_call_XX_when_the_cursor_on_the_insert_row = 23;
    protected static final int err_Could_not_call_XX_on_a_TYPE_FORWARD_ONLY_result_set = 24;
    protected static final int err_Could_not_call_XX_on_a_CONCUR_READ_ONLY_result_set = 25;
    protected static final int err_Could_not_call_XX_when_the_rowset_has_a_binding_data = 26;
    protected static final int err_No_row_is_currently_available = 27;
    protected static final int err_Error_has_occurred_in_XX_call = 28;
    protected static final int err_XX_has_an_invalid_value = 29;
    protected static final int err_Server_doesnt_support_the_requested_ResultSet_type = 30;
    protected static final int err_No_results_returned = 31;
    protected static final int err_Results_returned = 32;
    protected static final int err_Unsupported_type_of_stream = 33;
    protected static final int err_Unknown_type_of_object = 34;
    protected static final int err_Invalid_parameter_index_XX = 35;
    protected static final int err_paramIndex_is_out_of_bounds = 36;
    protected static final int err_PreparedStatement_doesnt_support_the_function_XX = 37;
    protected static final int err_Unsupported_type_of_object = 38;
    protected static final int err_Could_not_convert_parameter_to_targetSqlType = 39;
    protected static final int err_Method_XX_not_yet_implemented = 40;
    protected static final int err_Could_not_convert_parameter_to_XX = 41;
    protected static final int err_RPC_deserialization_error = 42;
    protected static final int err_Unknown_type_ = 43;
    protected static final int err_Invalid_arguments_for_hex_converter = 44;
    protected static final int err_Could_not_convert_XX_to_YY = 45;
    protected static final int err_Only_fields_with_data_are_supported = 46;
    protected static final int err_Could_not_convert_value_of_field_to_XX = 47;
    protected static final int err_Unsupported_type_of_field = 48;
    protected static final int err_Could_not_set_XX_value_to_field = 49;
    protected static final int err_Connection_failed = 50;
    protected static final int err_Could_not_get_XX_info = 51;
    protected static final int err_Could_not_obtain_statement_handle = 52;
    protected static final int err_Could_not_translate_statement = 53;
    protected static final int err_Deferred_fetch_is_supported_only_for_ = 54;
    protected static final int err_Error_in_storage_of_long_datatype = 55;
    protected static final int err_ServerType_is_undefined = 56;
    protected static final int err_Stream_is_closed = 57;
    protected static final int err_RPC_protocol_error = 58;
    protected static final int err_network_read_error = 59;
    protected static final int err_protocol_mismatch = 60;
    protected static final int err_Bad_size_of_string = 61;
    protected static final int err_Bad_size_of_bytes = 62;
    protected static final int err_Bad_length_of_InputStream_parameter = 63;
    protected static final int err_Names_of_columns_are_not_found = 64;
    protected static final int err_Result_set_returned_for_batch_update = 65;
    protected static final int err_Unsupported_type_of_indicator = 66;
    protected static final int err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0 = 67;
    protected static final int err_The_XX_isn_t_supported_in_the_current_state_of_cursor = 68;
    protected static final int err_Wrong_number_of_parameters = 69;
    protected static final int err_Invalid_arguments_for_utf8_converter = 70;
    protected static final int err_Invalid_utf8_sequence = 71;
    protected static final int err_DBMS_agent_doesn_t_support_the_unicode_feature = 72;
    protected static final int err_Only_DDL_and_DML_command_can_be_executed = 73;
    protected static final int err_Invalid_value_for_the_parameter_XX_in_the_method_YY = 74;
    protected static final int err_Connection_failed_loginTimeout_has_expired = 75;
    protected static final int err_The_holdability_mode_XX_isnt_supported = 76;
    protected static final int err_Unsupported_XX_mode = 77;
    protected static final int err_DBMS_agent_doesn_t_support_the_savepoints_calls = 78;
    protected static final int err_Can_not_get_the_numeric_ID_of_named_savepoint = 79;
    protected static final int err_Can_not_get_the_name_of_un_named_savepoint = 80;
    protected static final int err_Names_of_parameters_are_not_found = 81;
    protected static final int err_Invalid_parameter_name = 82;
    protected static final int err_DBMS_agent_doesn_t_support_the_binding_parameters_by_name = 83;
    protected static final int err_SSL_connection_not_supported = 84;
    protected static final int err_The_requested_database_agent_doesn_t_support_SSL = 85;
    protected static final int err_Please_install_JSSE = 86;
    protected static final int err_Transaction_state = 87;
    protected static final int err_DBMS_agent_doesn_t_support_the_XA_calls = 88;
    protected static final int err_ClientInfo_property_not_supported = 89;
    protected static final int err_Unable_to_unwrap_to_XX = 90;

  /**
   * Built when the class loads, so every static method below can use the bundle without setup.
   */
  private static OPLMessage msg = new OPLMessage();

  private  OPLMessage()
  {
    // getMessage reads this prefix on each call to build its key.
    msgPrefix = "jdbc.err.";
    init("openlink.jdbc4.messages");
  }

  protected static String getResourceString(String resourceKey)
  {
    // Looks up a key as given, without the error prefix.
    return msg.getBundle(resourceKey);
  }

  protected static String getMessage(int id)
  {
    // For example, id 50 reads the bundle entry "jdbc.err.50".
    return msg.getBundle(msg.msgPrefix + id);
  }

  protected static String getMessage(int id, Object[] args)
  {
    // MessageFormat fills {0}, {1} and so on from args in order; args the template does not
    // reference are ignored.
    return MessageFormat.format(getMessage(id), args);
  }

  protected static String getMessage(int id, String arg)
  {
    // Wraps the single argument so it fills {0}.
    Object[] args = {arg};
    return getMessage(id, args);
  }

  protected static SQLException makeException(int id)
  {
    // A local id carries no SQLSTATE of its own, so the general-error state HY000 is used.
    return new SQLException("[OpenLink][OPLJDBC4]" + getMessage(id), "HY000");
  }

  protected static SQLException makeExceptionV(int id, String arg)
  {
    Object[] args = {arg};
    // The argument fills {0} in the message template.
    return new SQLException("[OpenLink][OPLJDBC4]" + getMessage(id, args), "HY000");
  }

  protected static SQLFeatureNotSupportedException makeFExceptionV(int id, String arg)
  {
    Object[] args = {arg};
    // Same text as makeExceptionV, but typed as SQLFeatureNotSupportedException so callers can
    // report an unsupported feature.
    return new SQLFeatureNotSupportedException("[OpenLink][OPLJDBC4]" + getMessage(id, args), "HY000");
  }

  protected static SQLException makeExceptionV(int id, String arg, String arg1)
  {
    Object[] args = {arg, arg1};
    return new SQLException("[OpenLink][OPLJDBC4]" + getMessage(id, args), "HY000");
  }

  protected static SQLException makeException(Exception e)
  {
    // Only the exception's toString, which includes its class name, goes into the text; it is not
    // set as the cause.
    return new SQLException("[OpenLink][OPLJDBC4]" + e.toString(), "HY000");
  }

  protected static SQLException makeException(int id, Exception e)
  {
    // The local message comes first, then a newline, then the wrapped exception's toString.
    return new SQLException("[OpenLink][OPLJDBC4]" + getMessage(id) + ":\n" + e.toString(), "HY000");
  }

  protected static SQLException makeException(Api api, int handle, int id)
  {
    // The handle is passed as handle1 with no second handle and no DRVException, so only the
    // server's info for this handle can supply text; a zero handle or no messages gives null and
    // the local id is used.
    SQLException retval = makeException(api, handle, 0, null);
    if (retval == null)
      return makeException(id);
    return retval;
  }

  protected static SQLException makeExceptionV(Api api, int handle, int id, String arg)
  {
    // Same fallback as above, with the argument filling the local message template.
    SQLException retval = makeException(api, handle, 0, null);
    if (retval == null)
      return makeExceptionV(id, arg);
    return retval;
  }

  /**
   * Builds an exception chain from server error info. Error info comes from the DRVException when
   * it has any, otherwise from dbsv_errinfo for handle1 and then handle2. Returns null when there is
   * nothing to report, which lets the two overloads above fall back to a local message.
   */
  protected static SQLException makeException(Api api, int handle1, int handle2, DRVException de)
  {
    // Head of the chain; stays null when there are no server messages.
    SQLException nextexp = null;

    // With both handles zero the server is never asked; only the DRVException's own message can
    // produce a result.
    if (handle1 != 0 || handle2 != 0) {
      try {

	// Errors already attached to the DRVException take precedence over a new server query.
	ErrInfo info = de != null ? de.errors : null;

	if (info == null) {
	  if (handle1 != 0)
	    info = api.dbsv_errinfo(handle1);
	  // handle2 is consulted when handle1 is zero or gave no messages.
	  if (handle2 != 0 && (info == null || info.messages.length == 0))
	    info = api.dbsv_errinfo(handle2);
	}

	// Only the first message gets the driver prefix and becomes the returned head. All messages
	// share info.nativeError as the vendor code.
	if (info.messages.length > 0) {
	  // For "Table missing [SQLSTATE:42S02]" the marker is at index 14, so the text is "Table
	  // missing " and the state is characters 24 to 29, "42S02"; anything after the state is
	  // dropped.
	  int sst;
	  // a message may carry its SQLSTATE as "[SQLSTATE:xxxxx]"
	  if ((sst = info.messages[0].indexOf("[SQLSTATE:")) != -1)
	    nextexp = new SQLException("[OpenLink][OPLJDBC4]" + info.messages[0].substring(0, sst),
	        info.messages[0].substring(sst + 10, sst + 15), info.nativeError);
	  else
	    nextexp = new SQLException("[OpenLink][OPLJDBC4]" + info.messages[0], "HY000", info.nativeError);

	  // setNextException appends to the end of the chain, so the server's message order is kept.
	  for (int i = 1; i < info.messages.length; i++) {
	    SQLException exp;
	    if ((sst = info.messages[i].indexOf("[SQLSTATE:")) != -1)
	      exp = new SQLException(info.messages[i].substring(0, sst),
	          info.messages[i].substring(sst + 10, sst + 15), info.nativeError);
	    else
	      exp = new SQLException(info.messages[i], "HY000", info.nativeError);
	    nextexp.setNextException(exp);
	  }
	}
      }
      catch(java.lang.Exception e) {
	// Any exception while fetching or reading the error info is replaced by the local
	// unknown-error message (id -1), and the original is discarded.
	return makeException(err_Unknown_error);
      }
    }

    // The DRVException message is read as a five-character SQLSTATE, one separator character, then
    // the text. For example, "42000 Syntax error" gives state 42000 and text "Syntax error", with
    // de.errcode as the vendor code.
    if (nextexp == null && de != null) {
      String msg = de.getMessage();
      return new SQLException(msg.substring(6), msg.substring(0, 5), de.errcode);
    }
    return nextexp;
  }

  protected static BatchUpdateException makeBatchException(int id, int[] updc)
  {
	  // The caller's update counts are handed to the BatchUpdateException with the message.
	  return new BatchUpdateException("[OpenLink][OPLJDBC4]" + getMessage(id), "HY000", updc);
  }
};
