/*
 * Stores a fixed-point decimal as a 64-bit unscaled integer plus a count of fractional digits, so
 * the number is mValue divided by 10 to the power mScale. A value is built from two 32-bit halves,
 * or from a little-endian byte array read either as magnitude plus sign or as two's complement,
 * and setDecimal refills an existing object the same way. It reads back as a double, a truncated
 * long, a plain decimal string or a big-endian 8-byte array, with private hex helpers for
 * formatting bytes and longs.
 */
package com.cymelia.docushare.db2util;

public class UtilSmallDecimal {
	
  static String footprint =
        "$Revision:   3.2.2.0  $";

	/**
	 * Unscaled integer value, e.g. 12345 with mScale 2 stands for 123.45.
	 */
	long mValue;
	/**
	 * Digits after the decimal point; doubleValue indexes Scale with it, so it must lie in 0..20.
	 */
	int mScale;

	// Handy table to help in the inserting of zeroes in the toString conversion
	// of the decimal.
	final private static char Zeroes[] = 
	{
		'0','0','0','0','0','0','0','0','0','0',
		'0','0','0','0','0','0','0','0','0','0'
	};

	// Handy table of powers of 10 for scaling the decimal.
	final private static double Scale[] = {
		1.0,10.0,100.0,1000.0,10000.0,100000.0,1000000.0,10000000.0,100000000.0,
		1000000000.0,10000000000.0,100000000000.0,1000000000000.0,10000000000000.0,
		100000000000000.0,1000000000000000.0,10000000000000000.0,100000000000000000.0,
		1000000000000000000.0,10000000000000000000.0,100000000000000000000.0
	};

	/**
	 * Powers of ten up to 10^18, the largest that fits in a long, which is why longValue stops at
	 * scale 18.
	 */
	final private static long ScaleL[] = {
	1,10L,100L,1000L,10000L,100000L,1000000L,10000000L,100000000L,
	1000000000L,10000000000L,100000000000L,1000000000000L,10000000000000L,
	100000000000000L,1000000000000000L,10000000000000000L,100000000000000000L,
	1000000000000000000L
	};	

	final private static boolean Debug = false;

	/** Creates new SmallDecimal */
	public UtilSmallDecimal(int hiHalf, int loHalf, int scale)
	{
		super();
		// The high half goes into the upper 32 bits; the low half is masked so its sign bit cannot
		// fill those bits with ones, e.g. hiHalf 0 and loHalf -1 give 4294967295, not -1.
		mValue = hiHalf;
		mValue <<= 32;
		mValue |= ((long)loHalf)&0xFFFFFFFFL;
		mScale = scale;
	}

	/** Creates new SmallDecimal byte array */
	public UtilSmallDecimal(byte bytes[], int sign, int scale)
	{
		super();
		init(bytes,sign,scale);
	}

	/** Creates new SmallDecimal byte array */
	public UtilSmallDecimal(byte bytes[], int sign)
	{
		super();
		init(bytes,sign);
	}

	// Little-endian magnitude; each byte is masked with 0xFF
	// so that sign extension doesn't occur 
	private void init(byte[] bytes, int sign, int scale)
	{
		int length = bytes.length;

		// Only the first eight bytes are read, lowest first; shorter arrays fill the low-order
		// bytes and an empty array gives 0, e.g. {0x39, 0x30} gives 0x3039 = 12345.
		if(length>=8)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40 & 0xFF0000000000L) |
			          ((long)bytes[6] << 48 & 0xFF000000000000L) |
			          ((long)bytes[7] << 56 & 0xFF00000000000000L));
		else if(length==7)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40 & 0xFF0000000000L) |
			          ((long)bytes[6] << 48 & 0xFF000000000000L));
		else if(length==6)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40 & 0xFF0000000000L));
		else if(length==5)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L));
		else if(length==4)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L));
		else if(length==3)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000));	
		else if(length==2)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00));
		else if(length==1)
			mValue = (((long)bytes[0] & 0xFF));
		else
			mValue = 0;

		// The bytes hold only a magnitude, so a negative sign argument negates the assembled
		// value.
		if(sign<0) mValue = -mValue;
		mScale = scale;
	}

	// Little-endian two's complement value; the lower bytes are masked with 0xFF
	// so that sign extension only comes from the highest byte 
	private void init(byte[] bytes, int scale)
	{
		int length = bytes.length;
		// Every byte but the highest present is masked, so the top byte's sign extends through the
		// upper bits, e.g. {0x00, 0x80} gives -32768 and {0xFF} gives -1.
		if(length>=8)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40 & 0xFF0000000000L) |
			          ((long)bytes[6] << 48 & 0xFF000000000000L) |
			          ((long)bytes[7] << 56));
		else if(length==7)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40 & 0xFF0000000000L) |
			          ((long)bytes[6] << 48));
		else if(length==6)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32 & 0xFF00000000L) |
			          ((long)bytes[5] << 40));
		else if(length==5)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24 & 0xFF000000L) |
			          ((long)bytes[4] << 32));
		else if(length==4)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16 & 0xFF0000) |
			          ((long)bytes[3] << 24));
		else if(length==3)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8 & 0xFF00) |
			          ((long)bytes[2] << 16));	
		else if(length==2)
			mValue = (((long)bytes[0] & 0xFF) |
			          ((long)bytes[1] << 8));
		else if(length==1)
			mValue = (((long)bytes[0]));
		else
			mValue = 0;

		mScale = scale;
	}

	/**
	 * Replaces both value and scale, so one object can be reused across rows.
	 */
	public void setDecimal(byte[] bytes, int sign, int scale)
	{
		init(bytes,sign,scale);
	}
	public void setDecimal(byte[] bytes, int scale)
	{
		init(bytes,scale);
	}
	public double doubleValue()
	{
		// Floating-point division by 10^mScale; large unscaled values can lose precision in the
		// double.
		return mValue/Scale[mScale];
	}
	public long longValue()
	{
		// Scales beyond 18 have no long power of ten and yield 0; otherwise long division
		// truncates toward zero, e.g. -12345 at scale 2 gives -123.
		if(mScale>18) return 0;
		return mValue/ScaleL[mScale];
	}
	public String toString()
	{
		StringBuffer sBuf = new StringBuffer(24);
		sBuf.append(mValue);
		if(mScale>0)
		{
			// Counts leading zeros needed so at least one digit precedes the point; the minus sign
			// does not count as a digit, hence the increment. E.g. 5 at scale 3: filler 2, three
			// zeros give "0005", then "0.005"; -5 at scale 3 gives "-0005" then "-0.005"; 12345 at
			// scale 2 gives filler -3, no zeros, then "123.45".
			int filler = mScale-sBuf.length();
			if(mValue<(long)0) filler++;
			if(filler>=0)
			{
				if(mValue>=(long)0) sBuf.insert(0,Zeroes,0,filler+1);
				else sBuf.insert(1,Zeroes,0,filler+1);
			}
			// The point goes mScale characters from the end.
			sBuf.insert(sBuf.length()-mScale,'.');
		}
		return sBuf.toString();	
	}
	public byte[] toByteArray()
	{
		// Writes the value big-endian, lowest byte last, which is the opposite order from the
		// little-endian input of init; the scale is not included.
		byte[] buf = new byte[8];	
		long value = mValue;
		buf[7] = (byte)(value);
		value >>= 8;
		buf[6] = (byte)(value);
		value >>= 8;
		buf[5] = (byte)(value);
		value >>= 8;
		buf[4] = (byte)(value);
		value >>= 8;
		buf[3] = (byte)(value);
		value >>= 8;
		buf[2] = (byte)(value);
		value >>= 8;
		buf[1] = (byte)(value);
		value >>= 8;
		buf[0] = (byte)(value);
		return buf;
	}
	public int getScale()
	{
		return mScale;
	}

	// debug utilities
	private char hex(int val)
	{
		// Maps 0..15 to a lowercase hex digit and anything else to '?'.
		switch(val)
		{
		case 0: return '0';
		case 1: return '1';
		case 2: return '2';
		case 3: return '3';
		case 4: return '4';
		case 5: return '5';
		case 6: return '6';
		case 7: return '7';
		case 8: return '8';
		case 9: return '9';
		case 10: return 'a';
		case 11: return 'b';
		case 12: return 'c';
		case 13: return 'd';
		case 14: return 'e';
		case 15: return 'f';
		}
		return '?';
	}
	private String hex(byte val)
	{
		char[] buf = new char[2];
		// High nibble first, so 0x3A gives "3a".
		buf[0] = hex((val & 0xF0)>>4);
		buf[1] = hex(val & 0xF);
		return new String(buf);
	}
	private String hex(long val)
	{
		char[]buf = new char[16];
		String s;
		long tmp = val;
		for(int i=0;i<8;i++)
		{
			// Each pass takes the lowest remaining byte and writes its two digits from the right
			// end of buf, so the result reads most significant byte first, 16 characters long.
			tmp = val&0xFFL;
			s = hex((byte)(tmp));
			val >>= 8;
			buf[14-(i*2)] = s.charAt(0);
			buf[15-(i*2)] = s.charAt(1);
		}
		return new String(buf);
	}
}
