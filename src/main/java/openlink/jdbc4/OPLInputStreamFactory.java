/*
 * Builds input streams that read one column value of one result row from a server statement in
 * chunks, converting each chunk into the byte form the caller asked for. The factory records the
 * column, the row and the data type to request from the server; each create method returns an
 * anonymous OPLInputStream whose getCount sets the chunk size and whose ConvertToBytes decodes a
 * chunk. The stream owns one 32768-byte buffer, refills it through Api getdata calls only when it
 * has been read out, and serves bytes from it. Column and row are kept zero-based and sent to the
 * server plus one.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.io.InputStream;

class OPLInputStreamFactory {

    /**
     * Holds the type requested from the server, not the column type given to the constructor;
     * getData rejects any chunk whose received CType differs from it.
     */
    private int fetchType;
    private int col;
    private int row;
    /**
     * Both the size of each stream's buffer and the base for every getCount request, so the chunk
     * sizes below are fractions of it chosen to keep converted output within the buffer.
     */
    private static final int defaultBufSize = 32768;

    protected OPLInputStreamFactory(int fetchType, int col, int row) {
        // map the column type to the data type requested from the server
        switch (fetchType) {
            // A long binary column is fetched as binary, a long wide one as wide characters, and
            // anything else as SQL_C_CHAR. The streams below branch on these fetched values.
            case Coldesc.CTYPE_LBIN:
                this.fetchType = Coldesc.CTYPE_BIN;
                break;
            case Coldesc.CTYPE_WLCHR:
                this.fetchType = Coldesc.CTYPE_WCHR;
                break;
            default:
                this.fetchType = OPLDef.SQL_C_CHAR;
                break;
        }
        this.col = col;
        this.row = row;
    }

    // Implementation for the InputStream class
    protected InputStream createBinaryStream(Api api, int handleStmt, boolean jCalls) {
        return new OPLInputStream(api, handleStmt, jCalls) {
            protected int getCount() {
                // The result length for wide characters is len * 2 bytes. Requesting 16384 keeps
                // that within the 32768-byte buffer when len does not exceed the bytes received.
                return fetchType == Coldesc.CTYPE_WCHR ? defaultBufSize / 2 : defaultBufSize;
            }

            // Wide data arrives as UTF-8 and is decoded by Utf8_UBin into two-byte units; it
            // returns the unit count or -1, so the byte length is that count times two. Any other
            // type is copied unchanged.
            protected int ConvertToBytes(byte[] buf, byte[] data) throws IOException {
                if (fetchType == Coldesc.CTYPE_WCHR) {
                    try {
                        int len = 0;
                        if ((len = OPLDataConvert.Utf8_UBin(buf, 0, buf.length, data, 0)) != -1)
                            return len * 2;
                        else
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        // The converter's index error is reported as the same invalid-argument
                        // IOException, so callers of read only ever see IOException.
                        throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));                    }
                    catch (DataConvertException X) {
                        throw new IOException(X.toString());
                    }
                } else {
                    System.arraycopy(buf, 0, data, 0, buf.length);
                }
                // Reached only on the non-wide path, where output length equals input length.
                return buf.length;
            }
        };
    }

    /**
     * The optional charSet names the encoding of plain character data; it is kept on the stream
     * and used by getCount and ConvertToBytes.
     */
    protected InputStream createASCIIStream(Api api, int handleStmt, boolean jCalls, String charSet) {
        return new OPLInputStream(api, handleStmt, jCalls, charSet) {
            protected int getCount() {
                // Bin2Hex writes two bytes per input byte, so a 16384-byte request fills the
                // 32768-byte buffer exactly. Text re-encoded from charSet may take up to four bytes
                // a character, so a quarter is asked for.
                return fetchType == Coldesc.CTYPE_BIN ? defaultBufSize / 2
                    : fetchType == OPLDef.SQL_C_CHAR && charSet != null ? defaultBufSize / 4 : defaultBufSize;
            }

            protected int ConvertToBytes(byte[] buf, byte[] data) throws IOException {
                switch (fetchType) {
                    case Coldesc.CTYPE_BIN:
                        if (OPLDataConvert.Bin2Hex(buf, 0, buf.length, data, 0))
                            return buf.length * 2;
                        else
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                    // Decodes the UTF-8 chunk and re-encodes it with the platform default charset,
                    // so the output length can differ from the input length.
                    case Coldesc.CTYPE_WCHR:
                        byte[] temp = new String(buf, 0, buf.length, "UTF8").getBytes();
                        System.arraycopy(temp, 0, data, 0, temp.length);
                        return temp.length;
                    // Plain character data is copied raw when no charSet was given; otherwise it
                    // is decoded from charSet and re-encoded with the platform default charset.
                    default:
                        if (charSet == null) {
                            System.arraycopy(buf, 0, data, 0, buf.length);
                            return buf.length;
                        } else {
                            byte[] ch = new String(buf, 0, buf.length, charSet).getBytes();
                            System.arraycopy(ch, 0, data, 0, ch.length);
                            return ch.length;
                        }
                }
            }
        };
    }

    protected InputStream createUTF8Stream(Api api, int handleStmt, boolean jCalls) {
        return new OPLInputStream(api, handleStmt, jCalls) {
            protected int getCount() {
                return fetchType == Coldesc.CTYPE_WCHR ? defaultBufSize / 4 : defaultBufSize;
            }

            // Wide chunks are passed through as received UTF-8. For any other fetch type the
            // result is 0, so fill leaves count at 0 and read reports end of stream at once.
            protected int ConvertToBytes(byte[] buf, byte[] data) throws IOException {
                if (fetchType == Coldesc.CTYPE_WCHR) {
                    System.arraycopy(buf, 0, data, 0, buf.length);
                    return buf.length;
                }
                else {
                    return 0;
                }
            }
        };

    }

    protected InputStream createUnicodeStream(Api api, int handleStmt, boolean jCalls) {
        return new OPLInputStream(api, handleStmt, jCalls) {
            protected int getCount() {
                // Sized so the output fits 32768 bytes. For binary, Bin2Uni writes four bytes per
                // input byte (8192 × 4); otherwise the output is two bytes per byte (16384 × 2).
                return fetchType == Coldesc.CTYPE_BIN ? defaultBufSize / 4 : defaultBufSize / 2;
            }

            // Binary bytes become four output bytes each through Bin2Uni; wide UTF-8 is decoded as
            // in the binary stream; plain characters become two bytes each through Ascii2Uni.
            protected int ConvertToBytes(byte[] buf, byte[] data) throws IOException {
                int len = 0;
                switch (fetchType) {
                    case Coldesc.CTYPE_BIN:
                        if (OPLDataConvert.Bin2Uni(buf, 0, buf.length, data, 0))
                            return buf.length * 4;
                        else
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                    case Coldesc.CTYPE_WCHR:
                        try {
                            if ((len = OPLDataConvert.Utf8_UBin(buf, 0, buf.length, data, 0)) != -1)
                                return len * 2;
                            else
                                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                        }
                        catch (ArrayIndexOutOfBoundsException e) {
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));                        }
                        catch (DataConvertException X) {
                            throw new IOException(X.toString());
                        }
                    default:
                        if (OPLDataConvert.Ascii2Uni(buf, 0, buf.length, data, 0))
                            return buf.length * 2;
                        else
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                }
            }
        };
    }

    /**
     * Keeps converted bytes in buffer, with position the next unread index and count the number of
     * valid bytes; reads stay within position to count and trigger a refill only when the two
     * meet.
     */
    abstract protected class OPLInputStream extends InputStream {
        private byte[] buffer;
        private int count;
        private int position;
        private boolean jCalls;
        private int handleStmt;
        private Api api;
        protected String charSet;

        protected abstract int getCount();

        protected abstract int ConvertToBytes(byte[] buf, byte[] data) throws IOException;

        protected OPLInputStream(Api api, int handleStmt, boolean jCalls) {
            this(api, handleStmt, jCalls, null);
        }

        protected OPLInputStream(Api api, int handleStmt, boolean jCalls, String charSet) {
            count = 0;
            position = 0;
            this.api = api;
            this.handleStmt = handleStmt;
            this.jCalls = jCalls;
            this.charSet = charSet;
            buffer = new byte[defaultBufSize];
        }

        /**
         * A zero handle marks the stream closed; close sets it, so every public read path fails
         * after close.
         */
        private void ensureOpen() throws IOException {
            if (handleStmt == 0)
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Stream_is_closed));
        }

        /**
         * Requests up to getCount units of column col+1, row row+1, through the j variant when
         * jCalls is set; any failure in the call is rethrown as IOException carrying the original
         * message.
         */
        private int getData() throws IOException {
            if (handleStmt == 0)
                throw new IOException();
            int ret = -1;
            Getdatares receive;
            try {
                if (jCalls)
                    receive = api.dbsv_getdataj(handleStmt, col + 1, row + 1, getCount());
                else
                    receive = api.dbsv_getdata(handleStmt, col + 1, row + 1, getCount());
            }
            catch (DRVException e) {
                throw new IOException(e.toString());
            }
            catch (Exception e) {
                throw new IOException(e.toString());
            }
            // A zero cbRemaining or a null receive buffer means the value is exhausted, and -1 is
            // returned to signal end of data.
            if (receive.cbRemaining != 0 && receive.RcvBuff != null) {
                if (receive.CType == fetchType)
                    return ConvertToBytes(receive.RcvBuff, buffer);
                else
                    throw new IOException(OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));
            }
            return ret;
        }

        /**
         * Resetting position and count first means an empty or failed fetch leaves the buffer
         * empty; a result of 0 or -1 both leave count at 0.
         */
        private void fill() throws IOException {
            position = 0;
            count = 0;
            int len = getData();
            if (len > 0)
                count = len;
        }

        public synchronized int read() throws IOException {
            ensureOpen();
            if (position >= count) {
                fill();
                if (position >= count)
                    return -1;
            }
            // Masking turns the signed byte into 0 to 255, so a data byte can never be mistaken
            // for -1; for example byte 0xF0 is -16 in Java but returns 240.
            return buffer[position++] & 0xff;
        }

        /**
         * Copies at most what is buffered and refills only when the buffer is empty, so one call
         * makes at most one server request.
         */
        private int read1(byte[] b, int off, int len) throws IOException {
            int avail = count - position;
            if (avail <= 0) {
                fill();
                avail = count - position;
                if (avail <= 0)
                    return -1;
            }
            int cnt = (avail < len) ? avail : len;
            System.arraycopy(buffer, position, b, off, cnt);
            position += cnt;
            return cnt;
        }

        public synchronized int read(byte[] data, int offset, int length)
                throws IOException {
            ensureOpen();
            // OR of the four values is negative exactly when one is negative, which catches a
            // negative offset or length, an int overflow of offset+length, and a range past the
            // array end. Example: offset 10, length 5, array length 12 gives 12-15 = -3, so it
            // throws.
            if ((offset | length | offset + length | data.length - (offset + length)) < 0) {
                throw new IndexOutOfBoundsException();
            }
            // A zero-length request returns 0 without contacting the server.
            if (length == 0)
                return 0;
            int n = read1(data, offset, length);
            if (n <= 0)
                return n;
            // Keeps pulling chunks until the request is filled or the value ends, so a large read
            // may span several server calls; -1 is returned only when nothing was read.
            while (n < length) {
                int n1 = read1(data, offset + n, length - n);
                if (n1 <= 0)
                    break;
                n += n1;
            }
            return n;
        }

        public synchronized int available() throws IOException {
            ensureOpen();
            // Counts only bytes already in the buffer, not what the server still holds, so it is 0
            // right after the stream is created.
            return count - position;
        }

        /**
         * Does not check whether the stream is open; calling it again simply repeats the
         * assignments.
         */
        public synchronized void close() throws IOException {
            handleStmt = 0;
            buffer = null;
            api = null;
        }
    }
}
