/*
 * Reversibly encodes text: encrypt turns the UTF-8 bytes into hex, XORs that hex text with the key
 * bytes by cycling index, and writes each result byte as two hex digits; decrypt reverses these
 * steps. The password helpers wrap both and hand back their input on any failure.
 */
package com.cymelia.docushare.eip.util;

import javax.xml.bind.DatatypeConverter;

public final class SimpleCrypto {

	private static final byte[] kXORMe = ("").getBytes();

	public static String encrypt(String value) throws Exception
	{
		String ret=value;
		if (value==null || value.isEmpty()) return ret;

		value=javax.xml.bind.DatatypeConverter.printHexBinary(value.getBytes("UTF-8"));

		byte[] src=value.getBytes("UTF-8");

		for (int i=0; i<src.length; i++)
			src[i]^=kXORMe[i%kXORMe.length];

		StringBuffer buf = new StringBuffer();
		buf.append("");
		for (byte aSrc : src) {
			String st = Integer.toHexString(aSrc);
			if (st.length() > 2)
				st = st.substring(2);
			// A one-digit value such as 0xa becomes "0a", so each byte takes two characters for
			// decrypt to split.
			if (st.length() == 1)
				buf.append('0');
			buf.append(st);
		}

		return buf.toString();
	}

	public static String decrypt(String value) throws Exception
	{
		String ret=value;
		if (value==null || value.isEmpty() || value.length()<=3 || !value.startsWith("")) return ret;

		String temp=value.substring(2);

		byte[] dst=new byte[temp.length()/2];
		int idx=0;

		while (temp.length()>0)
		{
			String chunck=temp.substring(0,2);
			temp=temp.substring(2);

			try
			{
				int i=Integer.decode(""+chunck);
				dst[idx++]=(byte)i;
			}
			catch(Exception e)
			{
				throw new EIPException("Corrupted String");		}
		}

		// The XOR is undone only when every slot was filled; otherwise ret still holds the input.
		if (idx>=dst.length)
		{
			for (int i=0; i<dst.length; i++)
				dst[i]^=kXORMe[i%kXORMe.length];

			ret=new String(dst,"UTF-8");
		}

		// Undoes the hex step of encrypt, giving back the original UTF-8 text.
		byte[] bytes = javax.xml.bind.DatatypeConverter.parseHexBinary(ret);
		ret=new String(bytes,"utf-8");

		return ret;
	}

	public static String getDecodedPassword(String password) {
		try {
			if (password.length() <= 3 || !password.startsWith("")) return password;
				password = SimpleCrypto.decrypt(password);
			return password;
		} catch(Exception e) {
			return (password);
		}
	}

	public static String getEncodedPassword(String password) {
		try {
			if (password.length() <= 3 || !password.startsWith("")) {
				password = SimpleCrypto.encrypt(password);
			}
			return password;
		} catch(Exception e) {
			return (password);
		}
	}
}
