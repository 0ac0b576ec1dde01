package openlink.jdbc4;

import java.io.IOException;

/**
 * Answer of the batch call: the batch error, then the count and one update count per command
 * that ran.
 */
class Executebatchres {
    int[] results;
    int batchError;

    protected static Executebatchres _get(OPLRPCInputStream _input)
	throws IOException
    {
	Executebatchres _this = new Executebatchres();
	// The error precedes the count. results covers only the commands that ran, so it may be
	// shorter than the batch.
	_this.batchError = _input.getInt();
	int count = _input.getInt();
	if (count < 0)
	    throw new IOException("Invalid result count: " + count);
	_this.results = new int[count];
	for (int i = 0; i < count; i++)
	    _this.results[i] = _input.getInt();
	return _this;
    }
}
