package openlink.jdbc4;

import java.io.IOException;

/**
 * Error messages of the last failed call on a handle. A message may end in "[SQLSTATE:xxxxx]".
 * Written as the message count, the messages, then the native error.
 */
class ErrInfo {
    String[] messages;
    int nativeError;

    protected static void _put(ErrInfo _this, OPLRPCOutputStream _output)
	throws IOException
    {
	// The count goes first so that _get can size the array before it reads the strings.
	_output.putInt(_this.messages.length);
	for (int i = 0; i < _this.messages.length; i++)
	    _output.putString(_this.messages[i]);
	_output.putInt(_this.nativeError);
    }

    protected static ErrInfo _get(OPLRPCInputStream _input)
	throws IOException
    {
	ErrInfo _this = new ErrInfo();
	int count = _input.getInt();
	// A negative count is refused before allocating; a zero count gives an empty array.
	if (count < 0)
	    throw new IOException("Invalid message count: " + count);
	_this.messages = new String[count];
	for (int i = 0; i < count; i++)
	    _this.messages[i] = _input.getString();
	_this.nativeError = _input.getInt();
	return _this;
    }
}
