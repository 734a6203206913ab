package com.cymelia.docushare.crypto;

/**
 * Conversions between bytes and their hexadecimal text form (two lower-case
 * digits a byte), as keys and encrypted values are stored as text.
 */
public class CryptoUtils
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private CryptoUtils()
	{
	}

	public static String toHexString(byte[] data)
	{
		// Two characters per byte. An empty array gives an empty string.
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			sb.append(toHexString(data[i]));
		}
		return sb.toString();
	}

	/**
	 * Returns the two hex digits of the low byte of value.
	 */
	public static String toHexString(int value)
	{
		// Only the low 8 bits count. For example, -1 gives "ff", and 300 (0x12c) gives "2c".
		return new String(new char[] { DIGITS[(value >> 4) & 0xf], DIGITS[value & 0xf] });
	}

	/**
	 * Parses hex text (two digits a byte, either case) back into bytes.
	 */
	public static byte[] toByteArray(String hex)
	{
		if (hex.length() % 2 != 0)
		{
			throw new CryptoException(new IllegalArgumentException("odd number of hex digits"));
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
			{
				throw new CryptoException(new IllegalArgumentException("not a hex digit at " + (2 * i)));
			}
			// For example, "A7" gives hi 10 and lo 7, so 0xa7, which is stored as the signed byte
			// -89.
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
