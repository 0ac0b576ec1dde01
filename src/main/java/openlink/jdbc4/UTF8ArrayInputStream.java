package openlink.jdbc4;

import java.io.IOException;
import java.io.InputStream;

/** UTF8ArrayInputStream
 *
 *  Provide input object for reading bytewise UTF8 char array
 *
 */

public class UTF8ArrayInputStream extends InputStream
{
  private boolean isClosed = false;
  private char ch;
  /** the low surrogate that follows ch, or 0 */
  private char low;
  /**
   * side 0 means the next read decodes a new character and returns its high byte; side 1 means it
   * returns the low byte of ch; side 2 means it returns the high byte of ch, a low surrogate.
   */
  private int side;
  private byte[] buf;
  private int pos;
  private int count;
  private int count_bytes;

  public UTF8ArrayInputStream(byte[] b)
  {
    buf = b;
    pos = 0;
    count = b.length;
    // available() reports this value; read() decrements it once per returned byte, two bytes per
    // decoded character.
    count_bytes = 2 * OPLDataConvert.utf8_length(buf, pos, buf.length);
  }

  public UTF8ArrayInputStream(byte[] b, int offset, int length)
  {
    buf = b;
    pos = offset;
    count = Math.min(offset + length, b.length);
    count_bytes = 2 * OPLDataConvert.utf8_length(buf, offset, length);
  }

  /*
   * Returns the decoded characters as two bytes each, high byte first.
   */
  public synchronized int read() throws java.io.IOException
  {
    int c, c2, c3, c4;

    // The end of input is decided only by count_bytes, not by pos or count.
    if (count_bytes <= 0)
      // all bytes have been read
      return -1;
    else
    {

      if (side == 0)
      {
        c = ((int) buf[pos++] & 0xff);
        // The top nibble gives the sequence length: 0 to 7 one byte, 12 and 13 two, 14 three, 15
        // four. Nibbles 8 to 11 are continuation bytes and are rejected as leads.
        switch (c >> 4)
        {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            ch = (char) c;
            break;

          case 12:
          case 13:
            c2 = ((int) buf[pos++] & 0xff);
            if ((c2 & 0xC0) != 0x80)
              throw new IOException("DataConvertException");

            // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            ch = (char) (((c & 0x1F) << 6) | (c2 & 0x3F));
            break;

          case 14:
            c2 = ((int) buf[pos++] & 0xff);
            c3 = ((int) buf[pos++] & 0xff);
            if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
              throw new IOException("DataConvertException");

            // Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
            ch = (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
            break;

          case 15: // four-byte UTF8 sequence
          {
            // Only lead bytes F0 to F4 are accepted; F5 to FF throw.
            switch (c & 0xF)
            {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                c2 = ((int) buf[pos++] & 0xff);
                c3 = ((int) buf[pos++] & 0xff);
                c4 = ((int) buf[pos++] & 0xff);
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80) || ((c4 & 0xC0) != 0x80))
                  throw new IOException("DataConvertException");

                int cp = ((c & 0x07) << 18) |
                        ((c2 & 0x3F) << 12) |
                        ((c3 & 0x3F) << 6) |
                        ((c4 & 0x3F) << 0);
                // a surrogate pair: the high one now, the low one after it
                ch = Character.highSurrogate(cp);
                low = Character.lowSurrogate(cp);

                side = 1;
                count_bytes--;
                return ((int) ch >> 8) & 0xFF;

              default:
                throw new IOException("DataConvertException");
            }
          }

          default:
            throw new IOException("DataConvertException");
        }

        side = 1;
        count_bytes--;
        // The high byte comes first and the low byte on the next call: 0xE9 is returned as 0x00,
        // then 0xE9.
        return (int) ch >> 8;
      }
      else if (side == 2)
      {
        side = 1;
        count_bytes--;
        return (int) ch >> 8;
      }
      else
      {
        side = 0;
        count_bytes--;
        int b = (int) ch & 0xff;
        if (low != 0)
        {
          ch = low;
          low = 0;
          side = 2;
        }
        return b;
      }
    }
  }

  /**
   ** Returns amount of available bytes
   **/
  public synchronized int available()
  {
    // This counts the remaining output bytes, not unread input bytes.
    return count_bytes;
  }

  /**
   ** Closes stream
   **/
  public synchronized void close() throws IOException
  {
    isClosed = true;
  }
}
