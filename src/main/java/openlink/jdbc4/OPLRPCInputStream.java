/*
 * Reads XDR values from an RPC record stream made of fragments. Each fragment starts with a 4-byte
 * mark: the top bit flags the last fragment of a record and the low bits give its length, while
 * bit 30 flags an encrypted fragment that opens with a 4-byte seed. fillInputBuf and read move raw
 * bytes through buf and undo the XOR stream when crypted is set. readBytes stays inside the
 * current fragment and opens the next one as needed, and the get methods decode big-endian words
 * and padded opaque data on top.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.io.InputStream;

class OPLRPCInputStream
{
  protected String charSet;
  private byte[] buf;
  private byte[] tmp;
  private byte[] tbuf;
  private InputStream in;
  private int fbtbc; /* fragment bytes to be consumed */
  private boolean lastFrag;
  private boolean crypted;
  private int in_boundry;
  private int in_finger;
  /**
   * Running key of the current encrypted fragment; each decoded byte advances it.
   */
  private long crypti;

  protected OPLRPCInputStream(InputStream is, int size, String cs)
  {
    in = is;
    charSet = cs;
    buf = new byte[size];
    in_finger = in_boundry = 0;
    // With lastFrag true and fbtbc 0, the first skipRecord returns at once and clears lastFrag, so
    // the first read opens a fragment.
    lastFrag = true;
    tmp = new byte[8]; /* 64 bits */
    tbuf = new byte[8]; /* 64 bits */
  }

  private void fillInputBuf() throws IOException
  {
    int nrcvd = in.read(buf, 0, buf.length);
    // A closed stream is reported as a network read error rather than returned as -1.
    if (nrcvd < 0)
    {
      throw new IOException(OPLMessage.getMessage(OPLMessage.err_network_read_error));
    }

    in_finger = 0;
    in_boundry = nrcvd;
  }

  private void read(byte[] b, int off, int nbytes) throws IOException
  {
    while (nbytes > 0)
    {
      int notconsumed = in_boundry - in_finger;

      if (notconsumed == 0)
      {
        fillInputBuf();
        continue;
      }

      int nputbuff = (nbytes < notconsumed ? nbytes : notconsumed);
      System.arraycopy(buf, in_finger, b, off, nputbuff);
      // Decrypting as bytes leave buf keeps the key in step with the stream position across
      // refills.
      if (crypted == true)
        Decrypt(b, off, nputbuff);
      in_finger += nputbuff;
      off += nputbuff;
      nbytes -= nputbuff;
    }
  }

  private void setInputFragment() throws IOException
  {
    // Cleared first so the mark and seed are read raw. Example: mark 0x80000010 is a last fragment
    // of 16 bytes. Mark 0xC000000C is a last, encrypted fragment whose 12 bytes are a 4-byte seed
    // and 8 data bytes.
    crypted = false;
    read(tmp, 0, 4);
    int lw = (((tmp[0] & 0xff) << 24) | ((tmp[1] & 0xff) << 16)
              | ((tmp[2] & 0xff) << 8) | ((tmp[3] & 0xff) << 0));
    lastFrag = ((lw & 0x80000000) != 0);
    fbtbc = ((lw & 0x7fffffff));
    if ((lw & 0x40000000) != 0)
    {
      read(tmp, 0, 4);
      crypti = ((long)((tmp[0] & 0xff) << 24)
                | ((tmp[1] & 0xff) << 16)
                | ((tmp[2] & 0xff) << 8)
                | ((tmp[3] & 0xff) << 0));
      // Keeps the seed as an unsigned 32-bit value, since the int shifts above can yield a
      // negative number.
      crypti &= 0xffffffffL;
      crypted = true;
      fbtbc = ((lw & 0x3fffffff) - 4);
    }
  }

  private void Decrypt(byte[] b, int off, int nbytes)
  {
    while (nbytes-- > 0)
    {
        // Each byte is XORed with the key's low byte. The key then steps by a linear rule, taken
        // mod 2^32 and then mod 199017, and the writer must step its key the same way.
        byte t = (byte)((long)(b[off])^(crypti&0xff));
        b[off++] = t;
        crypti = ((24298 * crypti) + 99991) & 0xffffffffL;
        crypti %= 199017;
    }
  }

  private void skipInputBytes(int n) throws IOException
  {
    while (n > 0)
    {
      int notconsumed = in_boundry - in_finger;
      if (notconsumed == 0)
      {
        fillInputBuf();
        continue;
      }
      int nputbuff = (n < notconsumed ? n : notconsumed);
      in_finger += nputbuff;
      n -= nputbuff;
    }
  }

  protected void skipRecord() throws IOException
  {
    // Skips the unread rest of each fragment until the last one is consumed. Clearing lastFrag
    // afterwards makes the next readBytes read a new mark.
    while (fbtbc > 0 || !lastFrag)
    {
      skipInputBytes(fbtbc);
      fbtbc = 0;
      if (!lastFrag)
        setInputFragment();
    }

    lastFrag = false;
  }

  private boolean atEof() throws IOException
  {
    while (fbtbc > 0 && !lastFrag)
    {
      skipInputBytes(fbtbc);
    }
    fbtbc = 0;
    if (!lastFrag)
      setInputFragment();
    return (in_finger == in_boundry);
  }

  private void readBytes(byte[] b, int off, int nbytes) throws IOException
  {
    while (nbytes > 0)
    {
      if (fbtbc == 0)
      {
        if (lastFrag)
        {
          // A request for more bytes than the record holds means the two sides disagree on the
          // message layout.
          throw new IOException(OPLMessage.getMessage(OPLMessage.err_protocol_mismatch));
        }
        setInputFragment();
        continue;
      }

      int nf = (nbytes < fbtbc ? nbytes : fbtbc);
      read(b, off, nf);
      off += nf;
      fbtbc -= nf;
      nbytes -= nf;
    }
  }

  protected boolean getBoolean() throws IOException
  {
    // Any positive word is true; zero and negative values are false.
    return (getInt() > 0);
  }

  protected byte getByte() throws IOException
  {
    // Bytes and shorts travel as full 4-byte words and are truncated here.
    return ((byte)getInt());
  }

  protected short getShort() throws IOException
  {
    return ((short)getInt());
  }

  protected int getInt() throws IOException
  {
    readBytes(tbuf, 0, 4);
    return (((tbuf[0] & 0xff) << 24) | ((tbuf[1] & 0xff) << 16)
          | ((tbuf[2] & 0xff) << 8) | ((tbuf[3] & 0xff) << 0));
  }

  protected long getLong() throws IOException
  {
    readBytes(tbuf, 0, 8);
    return((((long)(tbuf[0]&0xff))<<56)
            |(((long)(tbuf[1]&0xff))<<48)
            |(((long)(tbuf[2]&0xff))<<40)
            |(((long)(tbuf[3]&0xff))<<32)
            |(((long)(tbuf[4]&0xff))<<24)
            |(((long)(tbuf[5]&0xff))<<16)
            |(((long)(tbuf[6]&0xff))<<8)
            |(((long)(tbuf[7]&0xff))<<0));
  }

  protected float getFloat() throws IOException
  {
    return(Float.intBitsToFloat(getInt()));
  }

  protected double getDouble() throws IOException
  {
    return(Double.longBitsToDouble(getLong()));
  }

  protected String getLocalString() throws IOException
  {
    // Consumes nothing from the stream.
    return(new String(""));
  }

  protected String getString(String cs) throws IOException
  {
    String ret;
    // The length word counts one byte more than is sent. So 0 means null and 1 means an empty
    // string, while "abc" arrives as 4, then 3 bytes and 1 pad byte.
    int len = getInt();
    if (len == 0)
      return(null);
    byte bytes[] = new byte[len-1];
    get_opaque(bytes, 0, len-1);
    ret = (cs != null?
            new String(bytes, cs):
            new String(bytes));
    return(ret);
  }

  protected String getString() throws IOException
  {
    String ret;
    int len = getInt();
    if (len == 0)
      return(null);
    byte bytes[] = new byte[len-1];
    get_opaque(bytes, 0, len-1);
    ret = (charSet != null?
            new String(bytes, charSet):
            new String(bytes));
    return(ret);
  }

  protected String get_string(int maxbuff) throws IOException
  {
    String ret;
    int len = getInt();
    // Here the length is exact and is checked against maxbuff before allocating; only -1 yields
    // null.
    if (len > maxbuff)
      throw(new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_string)));
    if (len+1 == 0)
      return(null);
    byte bytes[] = new byte[len];
    get_opaque(bytes, 0, len);
    ret = (charSet != null?
            new String(bytes, charSet):
            new String(bytes));
    return(ret);
  }

  protected byte[] get_bytes(int maxbuff) throws IOException
  {
    int len = getInt();
    if (len > maxbuff)
      throw(new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_bytes)));
    // A zero length gives null, not an empty array.
    if (len == 0)
      return(null);
    byte bytes[] = new byte[len];
    get_opaque(bytes, 0, len);
    return(bytes);
  }

  protected byte[] get_opaque(int len) throws IOException
  {
    byte b[] = new byte[len];
    get_opaque(b, 0, len);
    return(b);
  }

  protected void get_opaque(byte[] bytes, int off, int len) throws IOException
  {
    if (len == 0)
      return;

    /*
     * Calculate and skip bytes for 32 bit alignment.
     */
    int r = (len % 4);
    if (r > 0) r = 4 - r;

    readBytes(bytes, off, len);
    if (r != 0)
      readBytes(tmp, 0, r);
  }
};
