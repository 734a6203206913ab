package com.cymelia.docushare.eip.util;

/**
 * Converts between bytes and their hexadecimal text, two digits a byte.
 */
public class HexCodec {

	private HexCodec() {
	}

	/**
	 * The bytes of a hexadecimal text such as "48656c6c6f"; digits may be upper or lower case.
	 */
	public static byte[] HexToByteArray(String hex) {
		// Null gives an empty array instead of an exception, unlike an odd length or a bad digit.
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hexadecimal digits");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hexadecimal digit at " + (2 * i));
			}
			// For example, "48" gives 0x48, which is 72.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
