/*
 * Holds one batched statement's SQL text, bindings and parameter data, and writes them to an RPC
 * stream.
 */
package openlink.jdbc4;

import java.io.IOException;

class Batch {
    String request;
    Bindesc[] desc;
    Dataset parameters;

    protected Batch (String s, Bindesc[] d, Dataset ds)
    {
	request = s;
	desc = d;
	parameters = ds;
    }

    protected static void _put(Batch _this, OPLRPCOutputStream _output)
	throws IOException
    {
	_output.putString(_this.request);

	// A null desc is written as count 0, the same as an empty array; a 1 or 0 flag then says
	// whether a Dataset follows.
	if (_this.desc != null) {
	    _output.putInt(_this.desc.length);
	    for (int _i = 0; _i < _this.desc.length; _i++) {
		Bindesc._put(_this.desc[_i], _output);
	    }
	} else {
	    _output.putInt(0);
	}

	if (_this.parameters != null) {
	    _output.putInt(1);
	    Dataset._put(_this.parameters, _output);
	} else {
	    _output.putInt(0);
	}
    }
}
