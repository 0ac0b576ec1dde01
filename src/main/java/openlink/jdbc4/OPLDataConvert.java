/*
 * Static helpers that convert between raw bytes, ASCII hex digits and two-byte big-endian
 * character buffers, plus UTF-8 decoding into that two-byte form. Most write into a
 * caller-supplied array at outOffset. The boolean ones return false without writing when input is
 * null or a bound check fails. The hex decoders throw DataConvertException on a non-hex digit.
 */
package openlink.jdbc4;

class OPLDataConvert
{
    /**
     * Uppercase digit table indexed by a nibble value 0-15.
     */
    protected final static String hex = "0123456789ABCDEF";

    /**
     * Writes two uppercase hex digits per input byte, so out needs 2*inLength bytes from
     * outOffset; e.g. byte 0x3C gives '3','C'.
     */
    protected static boolean Bin2Hex (byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
    {
	if (in == null)
	    return false;

	if (inLength > (in.length - inOffset)
	    || (inLength * 2) > (out.length - outOffset))
	    return false;

	int enoffset = inOffset + inLength;
	while (inOffset < enoffset)
	{
	    // The byte is sign-extended, but masking each nibble with 0x0f keeps indexes in 0-15; e.g.
	    // -1 gives 'F','F'.
	    int b = in[inOffset++];
	    out[outOffset++] = (byte)hex.charAt((b >>> 4) & 0x0f);
	    out[outOffset++] = (byte)hex.charAt(b & 0x0f);
	}
	return true;
    }

    /**
     * Same encoding as Bin2Hex, into a new array of length 2*inLength; null input yields null.
     */
    protected static byte[] Bin2HexArr (byte[] in, int inOffset, int inLength)
    {
	if (in == null)
	    return null;

	byte[] out = new byte[inLength * 2];

	int enoffset = inOffset + inLength;
	int outOffset = 0;
	while (inOffset < enoffset)
	{
	    int b = in[inOffset++];
	    out[outOffset++] = (byte)hex.charAt((b >>> 4) & 0x0f);
	    out[outOffset++] = (byte)hex.charAt(b & 0x0f);
	}
	return out;
    }

    /**
     * Decodes pairs of hex characters from the first inLen chars, rounding enlen down to even so
     * an odd trailing char is ignored; e.g. inLen 5 decodes 2 bytes. A null out does nothing.
     */
    protected static void HexString2Bin (String in, int inLen, byte[] out, int outOffset)
	throws DataConvertException
    {
	if (out == null)
	    return;

	int enlen = (inLen / 2)  * 2;
	int inOffset = 0;
	while (inOffset < enlen)
	{
	    int b1 = Character.digit (in.charAt (inOffset), 16);
	    int b2 = Character.digit (in.charAt (inOffset + 1), 16);
	    if (b1 == -1 || b2 == -1)
		throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_hex_number));
	    // e.g. 'A','F' gives 10*16+15 = 175, stored as the byte -81.
	    out[outOffset++] = (byte)((b1 * 16) + b2);
	    inOffset+=2;
	}
    }

    /**
     * Same as HexString2Bin, but reads the characters from a byte array, each byte cast to char.
     */
    protected static void Hex2Bin (byte[] in, int inLen, byte[] out, int outOffset)
	throws DataConvertException
    {
	if (out == null)
	    return;

	int enlen = (inLen / 2) * 2;
	int inOffset = 0;
	while (inOffset < enlen)
	{
	    int b1 = Character.digit ((char)in[inOffset], 16);
	    int b2 = Character.digit ((char)in[inOffset + 1], 16);
	    if (b1 == -1 || b2 == -1)
		throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_hex_number));
	    out[outOffset++] = (byte)((b1 * 16) + b2);
	    inOffset+=2;
	}
    }

    /**
     * Reads input in groups of four bytes as two big-endian characters: hex digits are taken from
     * positions 1 and 3, and the high bytes at 0 and 2 are skipped unchecked. Bytes past the last
     * full group of four are ignored.
     */
    protected static void UHex2Bin (byte[] in, int inLen, byte[] out, int outOffset)
	throws DataConvertException
    {
	if (out == null)
	    return;

	int enlen = (inLen / 4) * 4;
	int inOffset = 0;
	while (inOffset < enlen)
	{
	    int b1 = Character.digit ((char)in[inOffset + 1], 16);
	    int b2 = Character.digit ((char)in[inOffset + 3], 16);
	    if (b1 == -1 || b2 == -1)
		throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_hex_number));
	    out[outOffset++] = (byte)((b1 * 16) + b2);
	    inOffset+=4;
	}
    }


    /**
     * Keeps only the low byte of each two-byte big-endian character, one output byte per pair, so
     * characters above 0xFF lose their high byte.
     */
    protected static void Uni2Ascii (byte[] in, int inLen, byte[] out, int outOffset)
    {
	if (out == null)
	    return;

	int enlen = (inLen / 2)  * 2;
	int inOffset = 0;
	while (inOffset < enlen)
	{
	    out[outOffset++] = (byte)in[inOffset + 1]; /* least sig. byte */
	    inOffset+=2;
	}
    }


    /**
     * Widens each byte into a two-byte big-endian character with a zero high byte, so out needs
     * 2*inLength bytes from outOffset.
     */
    protected static boolean Ascii2Uni (byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
    {
	if (in == null)
	    return false;
	if (inLength > in.length
	    || (inLength * 2) > (out.length - outOffset))
	    return false;

	int enoffset = inOffset + inLength;
	while (inOffset < enoffset)
	{
	    out[outOffset++] = 0;  /* Pad most sig. byte */
	    out[outOffset++] = (byte)in[inOffset++];/* least sig. byte */
	}
	return true;
    }


    /**
     * Writes each byte as two hex digits, each widened to a two-byte character, so one input byte
     * needs four output bytes; e.g. 0x3C becomes 0,'3',0,'C'.
     */
    protected static boolean Bin2Uni (byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
    {
	if (in == null)
	    return false;

	if (inLength > in.length
	    || (inLength * 4) > (out.length - outOffset))
	    return false;

	int enoffset = inOffset + inLength;
	while (inOffset < enoffset)
	{
	    int b = in[inOffset++];
	    out[outOffset++] = 0;  /* Pad most sig. byte */
	    out[outOffset++] = (byte)hex.charAt((b >>> 4) & 0x0f);
	    out[outOffset++] = 0; /* Pad most sig. byte */
	    out[outOffset++] = (byte)hex.charAt(b & 0x0f); /* least sig. byte */
	}
	return true;
    }

    /**
     * Joins byte pairs high byte first into chars; masking with 0xFF stops sign extension, and an
     * odd final byte is dropped because the count is b.length/2.
     */
    protected static String Uni2String (byte[] b)
    {
	if (b == null)
	    return null;
	char[] c = new char[b.length / 2];
	for (int i = 0; i < c.length; i++)
	    c[i] =  (char) (((b[i * 2] & 0xFF) << 8) + (b[i * 2 + 1] & 0xFF));
	return new String (c);
    }

    protected static String Uni2String (byte[] b, int offset, int len)
    {
	if (b == null)
	    return null;
	char[] c = new char[len / 2];
	for (int i = 0; i < c.length; i++)
	    c[i] =  (char) (((b[offset++] & 0xFF) << 8) + (b[offset++] & 0xFF));
	return new String (c);
    }

    /**
     * Counts the chars a UTF-8 span decodes to: each lead byte counts one and the following
     * 10xxxxxx bytes are skipped; e.g. E2 82 AC counts 1.
     */
    protected static int utf8_length (byte[] sutf8, int offset, int length)
    {
	int strlen = 0;
	int utf8end = offset + length;
	while (offset < utf8end)
	{
	    // a four-byte sequence stands for a surrogate pair, two characters
	    if ((sutf8[offset++] & 0xF8) == 0xF0)
		strlen++;
	    while((offset < utf8end) && (((sutf8[offset]) & 0xC0) == 0x80) )
		offset++;
	    strlen++;
	}
	return strlen;
    }

    /**
     * Decodes UTF-8 into two-byte big-endian chars at outoffset and returns how many chars were
     * written, so outUStr needs twice that many bytes. It returns -1 for null input or a length
     * beyond the array, and malformed bytes throw DataConvertException.
     */
    protected static int Utf8_UBin (byte[] utf8, int offset, int length, byte[] outUStr, int outoffset)
	throws DataConvertException
    {
	if (utf8 == null)
	    return -1;
	if (length > utf8.length)
	    return -1;
	char c;
	int char2, char3, char4;
	int count = 0;
	int utf8end = offset + length;

	while (offset < utf8end)
	{
	    c = (char) (utf8[offset++] & 0xff);
	    // Dispatches on the top nibble of the lead byte; nibbles 8-11 mark bare continuation bytes
	    // and fall to default.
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
		/* 0xxxxxxx*/
		break;
	    case 12:
	    case 13:
		/* 110x xxxx   10xx xxxx*/
		char2 = (int) (utf8[offset++] & 0xff);
		if ((char2 & 0xC0) != 0x80)
		    throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_utf8_sequence));
		// e.g. C3 A9 gives (0x03<<6)|0x29 = 0xE9.
		c = (char) (((c & 0x1F) << 6) |
		    ((char2 & 0x3F) << 0));
		break;
	    case 14:
		/* 1110 xxxx  10xx xxxx  10xx xxxx */
		char2 = (int) utf8[offset++] & 0xff;
		char3 = (int) utf8[offset++] & 0xff;
		if (((char2 & 0xC0) != 0x80) ||
		    ((char3 & 0xC0) != 0x80))
		    throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_utf8_sequence));
		c = (char) (((c & 0x0F) << 12) |
		    ((char2 & 0x3F) << 6) |
		    ((char3 & 0x3F) << 0));
		break;
	    case 15:
		// Only lead bytes F0-F4 are accepted; F5-FF throw.
		switch (c & 0x0F)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		    /* 1111 0xxx  10xx xxxx  10xx xxxx  10xx xxxx */
		    char2 = (int) utf8[offset++] & 0xff;
		    char3 = (int) utf8[offset++] & 0xff;
		    char4 = (int) utf8[offset++] & 0xff;
		    if (((char2 & 0xC0) != 0x80) ||
		       ((char3 & 0xC0) != 0x80) ||
		       ((char4 & 0xC0) != 0x80))
		    	throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_utf8_sequence));
		    /* the high surrogate here, the low one below */
		    int cp = ((c & 0x07) << 18) |
			  ((char2 & 0x3F) << 12) |
			  ((char3 & 0x3F) << 6) |
			  ((char4 & 0x3F) << 0);
		    // e.g. F0 9F 98 80 gives cp 0x1F600, written as D8 3D here and as DE 00 by the shared
		    // write after the switch, so count rises by 2.
		    outUStr[outoffset++] = (byte) (Character.highSurrogate (cp) >> 8);
		    outUStr[outoffset++] = (byte) Character.highSurrogate (cp);
		    count++;
		    c = Character.lowSurrogate (cp);
		    break;
		default:
		    throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_utf8_sequence));
		}
		break;
	    default:
		throw new DataConvertException(OPLMessage.getMessage (OPLMessage.err_Invalid_utf8_sequence));
	    }
	    // Every path that gets here writes one char, high byte first.
	    outUStr[outoffset++] = (byte) ((c >> 8) & 0xFF); /* Most sig. byte */
	    outUStr[outoffset++] = (byte) (c & 0xFF);  /* Least sig. byte */
	    count++;
	}
	return count;
    }
}
