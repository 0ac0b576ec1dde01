/*
 * Sends a parameter value that comes from an InputStream over the RPC output stream, converting it
 * on the way to the column type the server expects. The constructor records the stream, the byte
 * count it must deliver, the kind of data in it and the target fetch type; _put then reads in
 * chunks of at most defaultBufSize bytes, converts each chunk inside the same buffer and writes
 * it. Conversions that turn several input bytes into one output byte carry an incomplete group to
 * the front of the buffer for the next read.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.io.InputStream;

final class OPLStreamSaver {
    /**
     * Kinds of stream content; typeStream holds one of these.
     */
    protected static final int S_ASCII      = 0x1;
    protected static final int S_BINARY		= 0x2;
    protected static final int S_UNICODE	= 0x3;
    protected static final int S_CHARACTER	= 0x4;

    protected InputStream stream;
    /**
     * Exact number of bytes the stream must supply, not the number written, which differs whenever
     * the data is converted.
     */
    protected int length;
    protected int fetchType;	
    protected int typeStream;

    private static final int defaultBufSize = 32768;

    /**
     * Only stores its arguments; nothing is read until _put.
     */
    protected OPLStreamSaver(final int typeStream, final InputStream stream, final int length, final int fetchType) {
        this.typeStream = typeStream;
        this.stream = stream;
        this.length = length;
        this.fetchType = fetchType;
    }



    /**
     * Writes exactly length stream bytes as one value: a width header, a zero byte, the converted
     * data, then put_rnd_bytes with the same width. A short stream raises message 63, and a
     * fetchType other than CTYPE_LCHR or CTYPE_LBIN raises message 42. An unknown typeStream writes
     * nothing.
     */
    protected void _put(final OPLRPCOutputStream p, final int parmSize) throws IOException {
        // One buffer serves for both reading and converting, and each read is bounded so the
        // converted output fits back into it.
        final byte[] buf = new byte[defaultBufSize];	
        // In the converting branches, the count of carried bytes at the front of buf; in the
        // binary-to-hex branch, the fixed read offset.
        int pos = 0; 
        int nn; 
        // Raw bytes consumed from the stream so far; each loop stops at end of stream or once this
        // reaches length.
        int written = 0;
        switch(fetchType) {
            case Coldesc.CTYPE_LCHR:
                switch(typeStream) {
                    case S_ASCII:
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, length + parmSize));
                        p.putByte((byte)0);
                        // With length zero the first read asks for zero bytes and gets 0, so only
                        // the header and the zero byte are sent.
                        do {
                            nn = Math.min(buf.length, length - written);
                            nn = stream.read (buf, pos, nn);
                            if (nn > 0) {
                                p.write(buf, pos, nn);
                                written += nn;
                            }
                        } while((nn > 0) && (written < length));
                        if(written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(length, parmSize);
                        break;

                    case S_BINARY: {
                        // Each byte becomes two hex characters, so the declared width doubles.
                        final int writelen = length * 2;
                        /* raw bytes go to the upper half, their hex form to the lower half */
                        pos = buf.length / 2;
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, writelen + parmSize));
                        p.putByte((byte)0);
                        do {
                            // At most half a buffer is read, so its hex form, twice as long, fits
                            // in the whole buffer: 16384 bytes give 32768 characters.
                            nn = Math.min(pos, length - written);
                            nn = stream.read(buf, pos, nn);
                            if (nn > 0) {
                                if (!OPLDataConvert.Bin2Hex(buf, pos, nn, buf, 0))
                                    throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                                p.write(buf, 0, nn * 2);
                                written += nn;
                            }
                        } while((nn > 0) && (written < length));
                        if(written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(writelen, parmSize);
                        break;
                    }

                    case S_UNICODE:	{
                        // Each two-byte character is narrowed to one byte, halving the width: 10
                        // stream bytes send 5 characters.
                        final int writelen = length / 2;
                        int written_uni = 0;	
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, writelen + parmSize));
                        p.putByte((byte)0);
                        do {
                            // The read is capped by the space left after any carried byte, so
                            // carry plus new data never overflows the buffer.
                            nn = Math.min(buf.length - pos, length - written);
                            nn = stream.read (buf, pos, nn);
                            if (nn > 0) {
                                written += nn;
                                // nn now counts carried plus new bytes; for example one carried
                                // byte plus 4 new ones gives 5, writing 2 characters and carrying
                                // 1.
                                nn += pos;
                                OPLDataConvert.Uni2Ascii(buf, nn, buf, 0);
                                written_uni = nn / 2;
                                p.write(buf,0, written_uni);
                                // an odd byte waits at the front for the rest of its character
                                pos = nn % 2;
                                System.arraycopy(buf, nn - pos, buf, 0, pos);
                            }
                        } while((nn > 0) && (written < length));
                        if(written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(writelen, parmSize);
                        break;
                    }
                    default:	
                }
                break;	
            case Coldesc.CTYPE_LBIN:
                switch(typeStream) {
                    case S_ASCII: {
                        // Two hex digits make one byte, so the width is half the stream length;
                        // unlike the character branches, no parmSize is added for binary columns.
                        final int writelen = length / 2;
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, writelen));
                        p.putByte((byte)0);
                        do {
                            nn = Math.min(buf.length - pos, length - written);
                            nn = stream.read (buf, pos, nn);
                            if (nn > 0) {
                                written += nn;
                                nn += pos;
                                try {
                                    // A conversion failure is rethrown as IOException, the only
                                    // checked exception _put declares.
                                    OPLDataConvert.Hex2Bin(buf, nn, buf, 0);
                                } catch(final DataConvertException de) { throw new IOException(de.toString()); }		
                                p.write(buf, 0, nn / 2);
                                // an odd digit waits at the front for the rest of its pair
                                pos = nn % 2;
                                System.arraycopy(buf, nn - pos, buf, 0, pos);
                            }
                        } while((nn > 0) && (written < length));
                        if(written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(writelen, 0);
                        break;
                    }
                    case S_BINARY:
                        // Raw copy with no conversion, so the width equals length.
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, length));
                        p.putByte((byte)0);
                        do {
                            nn = Math.min(buf.length, length - written);
                            nn = stream.read (buf, pos, nn);
                            if (nn > 0) {
                                p.write(buf, pos, nn);
                                written += nn;
                            }
                        } while((nn > 0) && (written < length));
                        if(written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(length, 0);
                        break; 

                    case S_UNICODE: {
                        // Each output byte comes from two hex digits stored as two-byte
                        // characters, four stream bytes in all: 10 stream bytes write 2 bytes and
                        // carry 2.
                        final int writelen = length / 4;
                        p.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, writelen));
                        p.putByte((byte)0);
                        do {
                            nn = Math.min(buf.length - pos, length - written);
                            nn = stream.read (buf, pos, nn);
                            if (nn > 0) {
                                written += nn;
                                nn += pos;
                                try {
                                    OPLDataConvert.UHex2Bin(buf, nn, buf, 0);
                                } catch(final DataConvertException de) { throw new IOException(de.toString()); }		
                                p.write(buf, 0, nn / 4);
                                // the bytes of an unfinished pair wait at the front
                                pos = nn % 4;
                                System.arraycopy(buf, nn - pos, buf, 0, pos);
                            }
                        } while((nn > 0) && (written < length));	
                        if (written != length) throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
                        p.put_rnd_bytes(writelen, 0);
                        break;
                    }
                    default:
                }
                break;	
            default:
                // Any fetch type other than the two long types throws here before anything is
                // written.
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));
        }
    }
}
