/*
 * Writes XDR values into a fixed buffer and sends it as RPC record fragments. The first hdr_size
 * bytes of buf are kept for the fragment mark and, when encrypted, a 4-byte seed. write fills buf
 * and sends a non-final fragment each time it is full. flush sends the rest as the last fragment
 * and flushes the socket stream. The put methods encode big-endian words, longs and 4-byte padded
 * opaque data in the layout OPLRPCInputStream decodes.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.io.OutputStream;

class OPLRPCOutputStream
{
  protected String charSet;
  private byte[] buf;
  private byte[] tmp;
  private byte[] tbuf;
  private OutputStream out;
  private int count;
  private boolean encrypted;
  private int hdr_size;
  /**
   * Fixed constant mixed with the clock to form each fragment's starting key.
   */
  private long dcode = 0xdeadc0deL;
  /**
   * Key for the next encrypted fragment, held to 32 bits.
   */
  private long crypto;

  protected OPLRPCOutputStream(OutputStream os, int size, boolean enc, String cs)
  {
    out = os;
    buf = new byte[size];
    encrypted = enc;
    charSet = cs;
    tmp = new byte[8]; /* 64 bits */
    tbuf = new byte[8]; /* 64 bits */
    hdr_size = 4;

    /*
     * If we want encryption then we need few bytes more
     */
    if (encrypted == true)
    {
      // The seed takes 4 more header bytes, so the payload starts at offset 8 instead of 4.
      crypto = (within(dcode)^within(System.currentTimeMillis()));
      hdr_size += 4;
    }
    count = hdr_size;
  }

  private void write(int b) throws IOException
  {
    // A full buffer goes out as a non-final fragment before the byte is stored.
    if (count == buf.length)
    {
      /* Send current packet */
      sendPacket(false);
    }

    /*
     * Save the byte in the buffer
     */
    buf[count++] = (byte)b;
  }

  private void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  private long within(long k) {
    return k & 0xffffffffl;
  }

  protected void write(byte[] b, int off, int nbytes) throws IOException
  {
    while (nbytes > 0)
    {
      if (nbytes <= (buf.length - count))
      {
          System.arraycopy(b, off, buf, count, nbytes);
          count += nbytes;
          nbytes = 0;
      } else
      {
          // Fills buf exactly, sends it and loops on the rest. Example: 20000 bytes into an empty
          // 16384-byte buffer with a 4-byte header copy 16380 bytes, send them, then copy 3620.
          int nputbuff = (buf.length - count);
          System.arraycopy(b, off, buf, count, nputbuff);
          off += nputbuff;
          count += nputbuff;
          nbytes -= nputbuff;

          /* Send current packet */
          sendPacket(false);
      }
    }
  }

  protected void flush() throws IOException
  {
    sendPacket(true);
  }

  protected void close() throws IOException
  {
    flush();
    out.close();
  }

  private void sendPacket(boolean flush) throws IOException
  {
    int lw;

    // The length counts everything after the 4-byte mark, seed included, which is why the reader
    // subtracts 4 when bit 30 is set. With nothing buffered and no encryption no fragment is
    // written, but a flush still flushes the stream.
    if ((lw = (count - 4)) > 0)
    {
      if (flush == true)
        lw |= 0x80000000;

      if (encrypted == true)
      {
        lw |= 0x40000000;
        // This fragment's key is written unencrypted into bytes 4 to 7 so the reader can rebuild
        // the same byte sequence.
        buf[4] = (byte)(within(crypto>>24)&0xff);
        buf[5] = (byte)(within(crypto>>16)&0xff);
        buf[6] = (byte)(within(crypto>>8)&0xff);
        buf[7] = (byte)(within(crypto)&0xff);

        int n = count - hdr_size;
        int off = hdr_size;

        while (n-- > 0)
        {
          buf[off] = (byte)(within(buf[off++])^(crypto&0xff));
          // Same step as the reader's Decrypt: mod 2^32, then mod 199017.
          crypto = within(within((24298 * crypto)) + 99991);
          crypto = within((crypto % 199017));
        }

        // A fresh key is drawn after every encrypted fragment.
        crypto = within(within(dcode)^within(System.currentTimeMillis()));
      }

      buf[0] = (byte)((lw >> 24) & 0xff);
      buf[1] = (byte)((lw >> 16) & 0xff);
      buf[2] = (byte)((lw >> 8) & 0xff);
      buf[3] = (byte)((lw >> 0) & 0xff);

      /* Send record to stream */
      out.write(buf, 0, count);
    }

    if (flush == true) {
      /* Force flush */
      out.flush();
    }

    // Resets to just past the reserved header, ready for the next fragment.
    count = hdr_size;
  }

  protected void putInt(int i) throws IOException
  {
    tbuf[0] = (byte)((i >> 24) & 0xff);
    tbuf[1] = (byte)((i >> 16) & 0xff);
    tbuf[2] = (byte)((i >> 8) & 0xff);
    tbuf[3] = (byte)((i >> 0) & 0xff);
    write(tbuf, 0, 4);
  }

  protected void putShort(short s) throws IOException
  {
    // Sign-extended to a full 4-byte word, which getShort truncates back.
    putInt((int)s);
  }

  protected void putByte(byte b) throws IOException
  {
    putInt((int)b);
  }

  protected void putLong(long l) throws IOException
  {
    tbuf[0]=(byte)within(l>>56);
    tbuf[1]=(byte)within(l>>48);
    tbuf[2]=(byte)within(l>>40);
    tbuf[3]=(byte)within(l>>32);
    tbuf[4]=(byte)within(l>>24);
    tbuf[5]=(byte)within(l>>16);
    tbuf[6]=(byte)within(l>>8);
    tbuf[7]=(byte)within(l);
    write(tbuf, 0, 8);
  }

  protected void putFloat(float f) throws IOException
  {
    putInt(Float.floatToIntBits(f));
  }

  protected void putDouble(double d) throws IOException
  {
    putLong(Double.doubleToLongBits(d));
  }

  protected void putBoolean(boolean b) throws IOException
  {
    int i = ((b == false) ? 0 : 1);
    putInt(i);
  }

  protected void putChar(char c) throws IOException
  {
    putInt((int)c);
  }

  protected void putLocalString(String s) throws IOException
  {

  }

  protected void putString(String s, String cs) throws IOException {
    byte b[];
    int len;
    if (s == null) {
        putInt(0);
    } else {
        b = (cs != null ? s.getBytes(cs) : s.getBytes());
        len = b.length;
        // The byte count plus one is sent so that 0 can mean null and 1 an empty string, which
        // sends no data.
        putInt(len + 1);
        if (len > 0)
            put_opaque(b, len);
    }
  }

  protected void putString(String s) throws IOException
  {
    byte b[];
    int len;
    if (s == null) {
        putInt(0);
    } else {
        b = (charSet != null ? s.getBytes(charSet) : s.getBytes());
        len = b.length;
        putInt(len + 1);
        if (len > 0)
            put_opaque(b, len);
    }
  }

  protected void put_string(String s, int maxbuff) throws IOException
  {
    byte b[];
    int len;
    if (s == null) {
        putInt(0);
    } else {
        b = (charSet != null ? s.getBytes(charSet) : s.getBytes());
        len = b.length;
        if (len > maxbuff) {
            throw(new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_string)));
        }
        // Unlike putString, the exact length is sent once it passes the maxbuff check.
        putInt(len);
        put_opaque(b, len);
    }
  }

  protected void put_bytes(byte[] b, int maxbuff) throws IOException
  {
    int len = b.length;

    putInt(len);
    if (len > maxbuff)
    {
      throw(new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_bytes)));
    }
    put_opaque(b, 0, len);
  }

  protected void put_opaque(byte b[], int len) throws IOException
  {
    put_opaque(b, 0, len);
  }

  protected void put_opaque(byte b[], int off, int len) throws IOException
  {
    if (len == 0)
      return;

    /*
     * 32 bit alignment
     */
    int r = (len % 4);
    if (r > 0) r = 4 - r;

    write(b, off, len);

    if (r != 0)
      write(tmp, 0, r);
  }

  protected void put_opaque0(byte b[], int off, int len, int nulltn)
                                                    throws IOException
  {
    // An nulltn of 1 adds a zero terminator that counts toward the padding: 3 bytes plus the
    // terminator make 4 and need no pad.
    len += nulltn;
    if (len == 0)
      return;

    int r = (len % 4);
    if (r > 0) r = 4 - r;

    write(b, off, len - nulltn);
    if (nulltn == 1)
      write(0);
    if (r != 0)
      write(tmp, 0, r);
  }

  protected void put_chunk(byte b[], int off, int len) throws IOException
  {
    // Writes raw bytes with no length word and no padding.
    if (len == 0)
      return;
    write(b, off, len);
  }

  protected void put_rnd_bytes(int len, int nulltn) throws IOException
  {
    // Writes only the terminator and the padding that a payload of len bytes would need, without
    // the payload itself. Example: len 6 with nulltn 1 gives one zero byte and one pad byte.
    len += nulltn;
    if (len == 0)
      return;
    if (nulltn == 1)
      write(0);

    int r = (len % 4);
    if (r > 0) r = 4 - r;
    if (r != 0)
      write(tmp, 0, r);
  }
};
