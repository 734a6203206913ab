/*
 * Parses text fields into Java values, where each field is a char array or byte array slice given
 * by offset and length. The targets are timestamps, BigDecimal, double and float, signed and
 * unsigned integers of several widths, and raw bytes from hex; convertBytesToHex turns bytes back
 * into hex text. Nearly every conversion has a char[] and a byte[] overload with the same logic,
 * and a malformed character raises SQLException("Invalid format."). Signed integer parsers strip a
 * leading sign and call their unsigned twins, while convertToDecimal and convertToDouble call
 * convertToInt32 for the exponent and convertToDouble also calls convertToInt64 for its digits.
 * convertToDouble then scales through exponentMultiply or exponentDivide, which multiply by
 * entries of the static power tables at the bottom of the class and assemble IEEE 754 bits. All
 * state is static: the symbol fields and a shared StringBuffer that convertBytesToHex locks while
 * it uses it.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds no instance state: every member is static and package-level, so callers in the package use
 * the class as a set of functions.
 */
class BaseCsvDataConvert {
	private static String s_footprint = "$Revision:   1.5.1.1  $";

	/**
	 * These text symbols are matched only by their leading characters in convertToDouble: two of
	 * NaNSymbol, three of PositiveInfinitySymbol and four of NegativeInfinitySymbol, so a field
	 * such as "Nax" also reads as NaN.
	 */
	static String NaNSymbol = "NaN";
	static String PositiveInfinitySymbol = "Infinity";
	static String NegativeInfinitySymbol = "-Infinity";
	/**
	 * NegativeSign and NumberDecimalSeparator drive the decimal and double parsers only; the
	 * integer parsers compare with the literal '-' instead. Both are static and not final, so a
	 * change applies to every thread and every later call.
	 */
	static char NegativeSign = '-';
	static char NumberDecimalSeparator = '.';
	/**
	 * hasHexPrefix and the hex parsers test the first two characters against both spellings, lower
	 * case first.
	 */
	static String HexPrefixUpper = "0X";
	static String HexPrefixLower = "0x";

	/**
	 * Shared scratch buffer for convertBytesToHex. The locking of each single StringBuffer method
	 * is not enough here, because clearing, appending and toString must happen as one unit, so the
	 * method holds the buffer's monitor for the whole sequence.
	 */
	static StringBuffer s_stringBuilder = new StringBuffer();

	/**
	 * Returns two lowercase hex digits per byte for length bytes starting at offset, and an empty
	 * string for a length of zero. For the bytes {0x0A, -1} the result is "0aff".
	 */
	static String convertBytesToHex(byte[] bytes, int offset, int length) {
		synchronized (s_stringBuilder) {
			// The buffer still holds the previous caller's text, so it is emptied first.
			s_stringBuilder.delete(0, s_stringBuilder.length());

			for (int i = 0; i < length; i++) {
				// Masking with 0xFF drops the sign extension of negative bytes, and OR-ing 0x100
				// forces a three-digit hex string, so substring(1) always leaves two digits with
				// any leading zero kept: 0x0A becomes 0x10A, then "10a", then "0a"; -1 becomes
				// 0x1FF, then "1ff", then "ff".
				s_stringBuilder.append(Integer.toHexString((bytes[offset + i] & 0xFF) | 0x100).substring(1));
			}

			return s_stringBuilder.toString();
		}
	}

	/**
	 * Time spans use the same layouts and result type as timestamps; this overload only forwards
	 * to convertToTimestamp.
	 */
	static BaseTimestamp convertToTimeSpan(char[] bytes, int offset, int length) throws SQLException {
		return convertToTimestamp(bytes, offset, length);
	}

	static BaseTimestamp convertToTimeSpan(byte[] bytes, int offset, int length) throws SQLException {
		return convertToTimestamp(bytes, offset, length);
	}

	/**
	 * Picks a layout by slice length: 7 and 8 are times, 10 is a date in one of three orders, 18
	 * and 19 are year-first date-times, and any other length goes to a general tokenizer that also
	 * reads fractional seconds and a trailing zone offset. In the fixed layouts only the digit
	 * positions are tested, and each digit's value is its low four bits, since '0' through '9' are
	 * 0x30 through 0x39. The month given to BaseTimestamp is zero-based, as Calendar.MONTH is, so
	 * parsed months are reduced by one.
	 */
	static BaseTimestamp convertToTimestamp(char[] bytes, int offset, int length) throws SQLException {
		// Seven characters mean a one-digit hour, so the separators sit at indexes 1 and 4 and are
		// not examined.
		if (length == 7) {
			// 0:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				// Every failed digit check ends the parse with the same message; no partial value
				// is returned.
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}

			// Worked: "9:05:30" gives hour 9, minute 0 * 10 + 5 = 5 and second 3 * 10 + 0 = 30.
			int hour = bytes[offset] & 0xF;
			int minute = (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int second = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);

			// A time alone is given year 1970, month index 0 and day 1, with zero nanoseconds.
			return new BaseTimestamp(1970, 0, 1, hour, minute, second, 0, null);
		}
		else if (length == 8) {
			// 00:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
				throw new SQLException("Invalid format.");
			}

			// With two hour digits the groups move one place right: "23:59:58" reads hour 23 from
			// indexes 0-1, minute 59 from 3-4 and second 58 from 6-7.
			int hour = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
			int minute = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
			int second = (bytes[offset + 6] & 0xF) * 10 + (bytes[offset + 7] & 0xF);

			return new BaseTimestamp(1970, 0, 1, hour, minute, second, 0, null);
		}
		else if (length == 10) {
			// 07/19/1999
			// 19.07.1999
			// 1999-07-19

			int year;
			int month;
			int day;

			// The character at index 2 chooses the order. '/' means month/day/year and '.' means
			// day.month.year. Anything else means year-month-day, where index 2 must then be a
			// year digit, which the third branch checks.
			if (bytes[offset + 2] == '/') {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				// Worked: "07/19/1999" gives month 7, day 19 and year 1 * 1000 + 9 * 100 + 9 * 10
				// + 9 = 1999.
				month = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
				day = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
				year = (bytes[offset + 6] & 0xF) * 1000 + (bytes[offset + 7] & 0xF) * 100 + (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}
			else if (bytes[offset + 2] == '.') {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				// Worked: "19.07.1999" puts the day first, giving day 19 and month 7; the year
				// comes from the last four digits as in the branch above.
				day = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
				month = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
				year = (bytes[offset + 6] & 0xF) * 1000 + (bytes[offset + 7] & 0xF) * 100 + (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}
			else {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				// In the year-first form the separators sit at indexes 4 and 7, so "1999-07-19"
				// reads the year from 0-3, the month from 5-6 and the day from 8-9.
				year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
				month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
				day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}

			// Dates get midnight with zero nanoseconds; month 7 is passed as index 6.
			return new BaseTimestamp(year, month - 1, day, 0, 0, 0, 0, null);
		}
		else if (length == 18) {
			// 1999/07/19 0:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 11] < '0' || bytes[offset + 11] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 13] < '0' || bytes[offset + 13] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 14] < '0' || bytes[offset + 14] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 16] < '0' || bytes[offset + 16] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 17] < '0' || bytes[offset + 17] > '9') {
				throw new SQLException("Invalid format.");
			}

			// Eighteen characters mean a year-first date-time with a one-digit hour at index 11,
			// as in "1999/07/19 8:15:00".
			int year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
			int day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			// One digit only, so the hour is 0 to 9 here; the minute starts at index 13 and the
			// second at index 16.
			int hour = bytes[offset + 11] & 0xF;
			int minute = (bytes[offset + 13] & 0xF) * 10 + (bytes[offset + 14] & 0xF);
			int second = (bytes[offset + 16] & 0xF) * 10 + (bytes[offset + 17] & 0xF);

			return new BaseTimestamp(year, month - 1, day, hour, minute, second, 0, null);
		}
		else if (length == 19) {
			// 1999/07/19 00:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 11] < '0' || bytes[offset + 11] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 12] < '0' || bytes[offset + 12] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 14] < '0' || bytes[offset + 14] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 15] < '0' || bytes[offset + 15] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 17] < '0' || bytes[offset + 17] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 18] < '0' || bytes[offset + 18] > '9') {
				throw new SQLException("Invalid format.");
			}

			// Nineteen characters move the time one place right: the hour comes from 11-12, the
			// minute from 14-15 and the second from 17-18.
			int year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
			int day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			int hour = (bytes[offset + 11] & 0xF) * 10 + (bytes[offset + 12] & 0xF);
			int minute = (bytes[offset + 14] & 0xF) * 10 + (bytes[offset + 15] & 0xF);
			int second = (bytes[offset + 17] & 0xF) * 10 + (bytes[offset + 18] & 0xF);

			// This length has no room for a fraction, so nanoseconds stay zero.
			return new BaseTimestamp(year, month - 1, day, hour, minute, second, 0, null);
		}
		else {
			// General tokenizer. i indexes the current slot of parts, state is 1 only while
			// reading digits after a '.', and fractionSize counts those digits so the fraction can
			// be scaled afterwards. Each separator closes one slot, so the final i is the number
			// of separators seen, and that count decides the layout below.
			int i = 0;
			int state = 0;
			int fractionSize = 0;

			// Nine slots cover year, month, day, hour, minute, second, fraction and two offset
			// fields, the largest case read below.
			int[] parts = new int[9];
			// Set to -1 by a '-' once five separators have been passed, and then applied to both
			// the offset hours and the offset minutes.
			int sign = 1;

			// Convert the value to ints.

			for (int j = 0; j < length; j++) {
				// Digits accumulate in decimal into the current slot: "0750" after a '.' leaves
				// parts[i] = 750 and fractionSize 4.
				if (bytes[offset + j] >= '0' && bytes[offset + j] <= '9') {
					parts[i] = parts[i] * 10 + (bytes[offset + j] & 0xF);
					if (state != 0) {
						fractionSize = fractionSize + 1;
					}
				}
				else if (i > 4 && (bytes[offset + j] == '+' || bytes[offset + j] == '-')) {
					// After the fifth separator a '+' or '-' starts the zone offset instead of
					// separating fields. This is why '-' works as a date separator in
					// "1999-07-19", but a '-' in the time part is read as a sign.
					if (bytes[offset + j] == '-') {
						sign = -1;
					}
					// Right after fraction digits the sign also closes the fraction slot, so the
					// offset hours land in the next slot. Without a fraction, the offset digits go
					// straight into the slot already opened by the space before the sign.
					if (state != 0) {
						state = 0;
						i = i + 1;
					}
					// The sign must not reach the separator branch below, which would open an
					// extra slot.
					continue;
				}
				else if (bytes[offset + j] == '.' || (bytes[offset + j] == ' ') || (bytes[offset + j] == ':') || (bytes[offset + j] == '-') || (bytes[offset + j] == '/')) {
					// Only '.' turns on fraction counting; any other separator turns it off, so
					// digits of later slots are not counted as fraction.
					state = (bytes[offset + j] == '.') ? 1 : 0;
					i = i + 1;
				}
				else {
					// Any other character, letters included, is rejected.
					throw new SQLException("Invalid format.");
				}
			}

			// i is one less than the number of slots filled: 2 means hour:minute:second, 3 adds a
			// fraction, 5 is a date-time and 6 a date-time with fraction. Any other count reaches
			// the offset branch. A fraction becomes nanoseconds as parts / 10^fractionSize * 10^9,
			// so "12:30:45.25" gives 25 / 100 * 10^9 = 250000000.
			if (i == 2) {
				// 00:00:00

				return new BaseTimestamp(1970, 0, 1, parts[0], parts[1], parts[2], 0, null);
			}
			else if (i == 3) {
				// 00:00:00.000
				return new BaseTimestamp(1970, 0, 1, parts[0], parts[1], parts[2], (int)(((double)parts[3] / (double)Int64Powers[fractionSize]) * 1000000000), null);
			}
			else if (i == 5) {
				// 1999/07/19 00:00:00

				return new BaseTimestamp(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5], 0, null);
			}
			else if (i == 6) {
				// 1999/07/19 00:00:00.000

				return new BaseTimestamp(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5], (int)(((double)parts[6] / (double)Int64Powers[fractionSize]) * 1000000000), null);
			}
			else {
				// Adjust for the timezone

				// Set the initial date.

				Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Zone offsets are applied through a GMT Calendar so that adding hours or minutes
				// rolls over into the day, month and year. Calendar.set takes the zero-based
				// month, hence parts[1] - 1.
				date.set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5]);

				// A nonzero fractionSize means a fraction slot was read, which pushes the offset
				// hours and minutes to slots 7 and 8; without a fraction they sit in slots 6 and
				// 7.
				if (fractionSize > 0) {
					// The signed offset is added to the parsed fields: "1999/07/19
					// 20:00:00.5+8:00" becomes 1999-07-20 04:00:00 with 500000000 nanoseconds.
					date.add(Calendar.HOUR, sign * parts[7]);
					date.add(Calendar.MINUTE, sign * parts[8]);

					// 1999/07/19 00:00:00.000+8:00

					return new BaseTimestamp(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND), (int)(((double)parts[6] / (double)Int64Powers[fractionSize]) * 1000000000), null);
				}
				else {
					// 1999/07/19 00:00:00 +8:00

					date.add(Calendar.HOUR, sign * parts[6]);
					// Worked: "1999/07/19 00:00:00 -5:30" has sign -1, so 5 hours and 30 minutes
					// are subtracted, giving 1999-07-18 18:30:00.
					date.add(Calendar.MINUTE, sign * parts[7]);

					// Calendar.MONTH is already zero-based, so the month is passed without the - 1
					// used in the other branches.
					return new BaseTimestamp(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND), 0, null);
				}
			}
		}
	}

	/**
	 * Byte-array twin of the char[] version, with the same layouts and results. Java bytes are
	 * signed, so any byte at or above 0x80 is negative and fails every digit and separator test.
	 */
	static BaseTimestamp convertToTimestamp(byte[] bytes, int offset, int length) throws SQLException {
		if (length == 7) {
			// 0:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}

			// Worked: the bytes of "7:45:09" give hour 7, minute 45 and second 9.
			int hour = bytes[offset] & 0xF;
			int minute = (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int second = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);

			return new BaseTimestamp(1970, 0, 1, hour, minute, second, 0, null);
		}
		else if (length == 8) {
			// 00:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
				throw new SQLException("Invalid format.");
			}

			int hour = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
			int minute = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
			int second = (bytes[offset + 6] & 0xF) * 10 + (bytes[offset + 7] & 0xF);

			return new BaseTimestamp(1970, 0, 1, hour, minute, second, 0, null);
		}
		else if (length == 10) {
			// 07/19/1999
			// 19.07.1999
			// 1999-07-19

			int year;
			int month;
			int day;

			// The same index-2 rule as in the char version picks month-first, day-first or
			// year-first order.
			if (bytes[offset + 2] == '/') {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				month = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
				day = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
				year = (bytes[offset + 6] & 0xF) * 1000 + (bytes[offset + 7] & 0xF) * 100 + (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}
			else if (bytes[offset + 2] == '.') {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 4] < '0' || bytes[offset + 4] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 7] < '0' || bytes[offset + 7] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				day = (bytes[offset] & 0xF) * 10 + (bytes[offset + 1] & 0xF);
				month = (bytes[offset + 3] & 0xF) * 10 + (bytes[offset + 4] & 0xF);
				year = (bytes[offset + 6] & 0xF) * 1000 + (bytes[offset + 7] & 0xF) * 100 + (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}
			else {
				if (bytes[offset] < '0' || bytes[offset] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
					throw new SQLException("Invalid format.");
				}
				if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
					throw new SQLException("Invalid format.");
				}

				year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
				month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
				day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			}

			return new BaseTimestamp(year, month - 1, day, 0, 0, 0, 0, null);
		}
		else if (length == 18) {
			// 1999/07/19 0:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 11] < '0' || bytes[offset + 11] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 13] < '0' || bytes[offset + 13] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 14] < '0' || bytes[offset + 14] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 16] < '0' || bytes[offset + 16] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 17] < '0' || bytes[offset + 17] > '9') {
				throw new SQLException("Invalid format.");
			}

			int year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
			int day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			int hour = bytes[offset + 11] & 0xF;
			int minute = (bytes[offset + 13] & 0xF) * 10 + (bytes[offset + 14] & 0xF);
			int second = (bytes[offset + 16] & 0xF) * 10 + (bytes[offset + 17] & 0xF);

			return new BaseTimestamp(year, month - 1, day, hour, minute, second, 0, null);
		}
		else if (length == 19) {
			// 1999/07/19 00:00:00

			if (bytes[offset] < '0' || bytes[offset] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 1] < '0' || bytes[offset + 1] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 2] < '0' || bytes[offset + 2] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 3] < '0' || bytes[offset + 3] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 5] < '0' || bytes[offset + 5] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 6] < '0' || bytes[offset + 6] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 8] < '0' || bytes[offset + 8] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 9] < '0' || bytes[offset + 9] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 11] < '0' || bytes[offset + 11] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 12] < '0' || bytes[offset + 12] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 14] < '0' || bytes[offset + 14] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 15] < '0' || bytes[offset + 15] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 17] < '0' || bytes[offset + 17] > '9') {
				throw new SQLException("Invalid format.");
			}
			if (bytes[offset + 18] < '0' || bytes[offset + 18] > '9') {
				throw new SQLException("Invalid format.");
			}

			int year = (bytes[offset] & 0xF) * 1000 + (bytes[offset + 1] & 0xF) * 100 + (bytes[offset + 2] & 0xF) * 10 + (bytes[offset + 3] & 0xF);
			int month = (bytes[offset + 5] & 0xF) * 10 + (bytes[offset + 6] & 0xF);
			int day = (bytes[offset + 8] & 0xF) * 10 + (bytes[offset + 9] & 0xF);
			int hour = (bytes[offset + 11] & 0xF) * 10 + (bytes[offset + 12] & 0xF);
			int minute = (bytes[offset + 14] & 0xF) * 10 + (bytes[offset + 15] & 0xF);
			int second = (bytes[offset + 17] & 0xF) * 10 + (bytes[offset + 18] & 0xF);

			return new BaseTimestamp(year, month - 1, day, hour, minute, second, 0, null);
		}
		else {
			// The tokenizer below matches the char version slot for slot; "1999/07/19
			// 00:00:00.123" ends with i = 6 and fractionSize 3.
			int i = 0;
			int state = 0;
			int fractionSize = 0;

			int[] parts = new int[9];
			int sign = 1;

			// Convert the value to ints.

			for (int j = 0; j < length; j++) {
				if (bytes[offset + j] >= '0' && bytes[offset + j] <= '9') {
					parts[i] = parts[i] * 10 + (bytes[offset + j] & 0xF);
					if (state != 0) {
						fractionSize = fractionSize + 1;
					}
				}
				else if (i > 4 && (bytes[offset + j] == '+' || bytes[offset + j] == '-')) {
					if (bytes[offset + j] == '-') {
						sign = -1;
					}
					if (state != 0) {
						state = 0;
						i = i + 1;
					}
					continue;
				}
				else if (bytes[offset + j] == '.' || (bytes[offset + j] == ' ') || (bytes[offset + j] == ':') || (bytes[offset + j] == '-') || (bytes[offset + j] == '/')) {
					state = (bytes[offset + j] == '.') ? 1 : 0;
					i = i + 1;
				}
				else {
					throw new SQLException("Invalid format.");
				}
			}

			if (i == 2) {
				// 00:00:00

				return new BaseTimestamp(1970, 0, 1, parts[0], parts[1], parts[2], 0, null);
			}
			else if (i == 3) {
				// 00:00:00.000
				return new BaseTimestamp(1970, 0, 1, parts[0], parts[1], parts[2], (int)(((double)parts[3] / (double)Int64Powers[fractionSize]) * 1000000000), null);
			}
			else if (i == 5) {
				// 1999/07/19 00:00:00

				return new BaseTimestamp(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5], 0, null);
			}
			else if (i == 6) {
				// 1999/07/19 00:00:00.000

				return new BaseTimestamp(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5], (int)(((double)parts[6] / (double)Int64Powers[fractionSize]) * 1000000000), null);
			}
			else {
				// Holds the nanoseconds for whichever offset branch runs; it stays zero when the
				// input had no fraction.
				int nanoSeconds = 0;

				// Adjust for the timezone

				// Set the initial date.

				Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				date.set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5]);

				if (fractionSize > 0) {
					date.add(Calendar.HOUR, sign * parts[7]);
					date.add(Calendar.MINUTE, sign * parts[8]);
					// Worked: a fraction of "123" gives 123 / 1000 * 10^9 = 123000000 nanoseconds,
					// computed in double and then truncated by the cast.
					nanoSeconds = (int)(((double)parts[6] / (double)Int64Powers[fractionSize]) * 1000000000);

					// 1999/07/19 00:00:00.000+8:00

					return new BaseTimestamp(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND), nanoSeconds, null);
				}
				else {
					// 1999/07/19 00:00:00 +8:00

					date.add(Calendar.HOUR, sign * parts[6]);
					date.add(Calendar.MINUTE, sign * parts[7]);
					nanoSeconds = 0;

					return new BaseTimestamp(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND), nanoSeconds, null);
				}
			}
		}
	}

	/**
	 * Builds a BigDecimal in two passes. The first pass validates characters and records the first
	 * significant character (begin), the last significant digit (end), the separator (comma), the
	 * exponent marker (e) and the first nonzero character after it (ebody). The second pass
	 * multiplies the digits from begin to end into a 96-bit value held as four 24-bit limbs,
	 * appending zeros for a positive exponent. The scale comes from the fraction digits kept and
	 * any negative exponent.
	 */
	static BigDecimal convertToDecimal(char[] bytes, int offset, int length) throws SQLException {
		// Only a leading NegativeSign makes the result negative; the digits are always gathered as
		// a magnitude and the sign is applied at the end.
		boolean negative = bytes[offset] == NegativeSign;
		int e = -1;
		int ebody = -1;
		int comma = -1;
		int begin = -1;
		int end = -1;

		for (int i = 0; i < length; i++) {
			char c = bytes[offset + i];
			// Allowed characters are digits, 'e', 'E', space, both sign characters and the
			// separator; any other character fails the scan.
			if ((c < '0' || c > '9') && (c != 'e' && c != 'E' && c != ' ' && c != NegativeSign && c != '+' && c != NumberDecimalSeparator)) {
				throw new SQLException("Invalid format.");
			}

			// begin lands on the first character that is not a space, zero, minus sign or
			// separator, so leading zeros never enter the digit loop: in "0.05" begin is the 5.
			if (begin == -1 && c != ' ' && c != '0' && c != NegativeSign && c != NumberDecimalSeparator) {
				begin = i;
			}

			// e keeps the last exponent marker seen; later code tests it against -1 and, when
			// there is no separator, uses it to bound the integer digits.
			if (c == 'e' || c == 'E') {
				e = i;
			}
			else if (c == NumberDecimalSeparator) {
				comma = i;
			}
			else if (c == '0' || c == ' ') {
				// Zeros before the separator and the exponent are significant. Others are skipped.
				if (c == '0' && comma == -1 && e == -1) {
					// Worked: in "100.5" the two zeros move end to index 2 before the 5 moves it
					// to index 4, so the digits 1005 get scale 1.
					end = i;
				}
			}
			else if (e == -1) {
				// end is the last significant digit before any exponent marker. Fraction zeros
				// never move it, so trailing fraction zeros are dropped from the scale. For
				// example, "1.500" gives end at the 5.
				end = i;
			}
			else if (ebody == -1) {
				// ebody is the first character after the marker that is neither zero nor space,
				// such as the '-' in "1.5e-3". Leading exponent zeros are therefore not passed on,
				// so "1e05" reads exponent 5. A marker followed only by zeros leaves ebody at -1
				// and the exponent at zero.
				ebody = i;
			}
		}

		int exponent = 0;
		if (ebody != -1) {
			// The exponent slice runs from ebody to the end of the field, so it may start with a
			// sign, which convertToInt32 accepts.
			exponent = convertToInt32(bytes, offset + ebody, length - ebody);
		}

		// Without a separator every character up to the marker, or the end, belongs to the
		// integer, so end is reset to include trailing zeros. With a separator, each kept fraction
		// digit lowers the exponent by one: "12.340" has end 4 and comma 2, so the exponent
		// becomes -2 and the digits 1234 later get scale 2.
		if (comma == -1) {
			end = (e == -1) ? length - 1 : e - 1;
		}
		else if (end > comma) {
			exponent = exponent - (end - comma);
		}

		// A value that would need more than 28 fraction digits after trimming yields zero instead
		// of a rounded result.
		if (exponent < -28) {
			return new BigDecimal(BigInteger.ZERO);
		}

		// begin stays -1 when the field holds only zeros, spaces, minus signs and separators, as
		// in "-0.000", whose value is zero.
		if (begin == -1) {
			return new BigDecimal(BigInteger.ZERO);
		}

		// A positive exponent is carried out by appending that many zero digits, so "1.5e3"
		// (exponent 3 - 1 = 2) becomes 1500 with scale zero.
		int zeros = (exponent > 0) ? exponent : 0;

		int p4 = 0, p3 = 0, p2 = 0, p1 = 0, p0 = 0;
		// nowpart marks the highest limb in use, counting down from 3 (only p0) to 0 (p3 reached).
		// Limbs above it are still zero, so a digit only needs to be multiplied through the limbs
		// in use.
		int nowpart = 3;

		// If nothing set end, the loop bound falls back to the whole field.
		if (end == -1) {
			end = length;
		}

		// Runs from the first significant character through end, then zeros more times. Separators
		// inside the range are skipped, and a sign or exponent marker met here fails.
		for (int i = begin; i < (end + 1) + (zeros); i++) {
			int value;

			// Positions past end only exist because of the padding for a positive exponent, and
			// each contributes a zero digit.
			if (zeros != 0 && i >= end + 1) {
				value = 0;
			}
			else {
				char c = bytes[offset + i];
				if (c >= '0' && c <= '9') {
					value = c & 0xF;
				}
				else if (c == NumberDecimalSeparator) {
					continue;
				}
				else {
					throw new SQLException("Invalid format.");
				}
			}

			long d;
			int d3;

			// Each limb holds 24 bits: p0 * 10 + digit is split into the low 24 bits kept in p0
			// and a carry d3 passed upward. Worked: at the last digit of "16777217", p0 = 1677721
			// * 10 + 7 = 16777217, which leaves p0 = 1 and carries 1 into p1, so the value is 1 *
			// 2^24 + 1.
			d = (((long)p0) * 10) + value;
			d3 = (int)(d >> 24);
			p0 = (int)d & 16777215;
			// While only p0 is in use and nothing carries out of it, the higher limbs are still
			// zero and need no work.
			if (nowpart == 3 && d3 == 0) {
				continue;
			}

			if (nowpart == 3) {
				nowpart = 2;
			}
			// The next limb is multiplied by ten and receives the carry from below, the same step
			// as for p0.
			d = (((long)p1) * 10) + d3;
			d3 = (int)(d >> 24);
			p1 = (int)d & 16777215;
			if (nowpart == 2 && d3 == 0) {
				continue;
			}

			if (nowpart == 2) {
				nowpart = 1;
			}

			d = (((long)p2) * 10) + d3;
			d3 = (int)(d >> 24);
			p2 = (int)d & 16777215;
			if (nowpart == 1 && d3 == 0) {
				continue;
			}

			if (nowpart == 1) {
				nowpart = 0;
			}

			d = (((long)p3) * 10) + d3;
			d3 = (int)(d >> 24);
			p3 = (int)d & 16777215;
			// A carry out of p3 means the digits no longer fit in 96 bits, and the method returns
			// at once without building daa.
			if (d3 != 0) {
				if (negative) {
					return new BigDecimal(Double.MIN_VALUE);
				}

				return new BigDecimal(Double.MAX_VALUE);
			}
		}

		// The four limbs are laid out most significant first, three bytes each, the big-endian
		// two's-complement order that BigInteger(byte[]) reads.
		byte[] daa = new byte[12];
		daa[0] = (byte)(p3 >> 16);
		daa[1] = (byte)(p3 >> 8);
		daa[2] = (byte)p3;

		daa[3] = (byte)(p2 >> 16);
		daa[4] = (byte)(p2 >> 8);
		daa[5] = (byte)p2;

		daa[6] = (byte)(p1 >> 16);
		daa[7] = (byte)(p1 >> 8);
		daa[8] = (byte)p1;

		daa[9] = (byte)(p0 >> 16);
		daa[10] = (byte)(p0 >> 8);
		daa[11] = (byte)p0;

		BigInteger a = new BigInteger(daa);
		if (negative) {
			a = a.negate();
		}
		// With a positive exponent the zeros are already part of the integer, so the scale is
		// zero; otherwise -exponent is the number of fraction digits kept.
		if (exponent > 0) {
			return new BigDecimal(a);
		}

		return new BigDecimal(a, -exponent);
	}

	/**
	 * Byte-array twin of the char[] convertToDecimal, with the same two passes and limb
	 * arithmetic. Comparisons use signed byte values, so bytes at or above 0x80 are rejected by
	 * the first pass.
	 */
	static BigDecimal convertToDecimal(byte[] bytes, int offset, int length) throws SQLException {
		boolean negative = bytes[offset] == NegativeSign;
		int e = -1;
		int ebody = -1;
		int comma = -1;
		int begin = -1;
		int end = -1;

		for (int i = 0; i < length; i++) {
			byte c = bytes[offset + i];
			if ((c < '0' || c > '9') && (c != 'e' && c != 'E' && c != ' ' && c != NegativeSign && c != '+' && c != NumberDecimalSeparator)) {
				throw new SQLException("Invalid format.");
			}

			if (begin == -1 && c != ' ' && c != '0' && c != NegativeSign && c != NumberDecimalSeparator) {
				begin = i;
			}

			if (c == 'e' || c == 'E') {
				e = i;
			}
			else if (c == NumberDecimalSeparator) {
				comma = i;
			}
			else if (c == '0' || c == ' ') {
				// Zeros before the separator and the exponent are significant. Others are skipped.
				if (c == '0' && comma == -1 && e == -1) {
					end = i;
				}
			}
			else if (e == -1) {
				// As in the char version, only a nonzero digit before the exponent marker, or a
				// sign character, moves end here; "1.500" stops at the 5.
				end = i;
			}
			else if (ebody == -1) {
				ebody = i;
			}
		}

		int exponent = 0;
		if (ebody != -1) {
			exponent = convertToInt32(bytes, offset + ebody, length - ebody);
		}

		if (comma == -1) {
			end = (e == -1) ? length - 1 : e - 1;
		}
		else if (end > comma) {
			exponent = exponent - (end - comma);
		}

		if (exponent < -28) {
			return new BigDecimal(BigInteger.ZERO);
		}

		if (begin == -1) {
			return new BigDecimal(BigInteger.ZERO);
		}

		int zeros = (exponent > 0) ? exponent : 0;

		int p4 = 0, p3 = 0, p2 = 0, p1 = 0, p0 = 0;
		int nowpart = 3;

		if (end == -1) {
			end = length;
		}

		for (int i = begin; i < (end + 1) + (zeros); i++) {
			int value;

			if (zeros != 0 && i >= end + 1) {
				value = 0;
			}
			else {
				byte c = bytes[offset + i];
				if (c >= '0' && c <= '9') {
					value = c & 0xF;
				}
				else if (c == NumberDecimalSeparator) {
					continue;
				}
				else {
					throw new SQLException("Invalid format.");
				}
			}

			long d;
			int d3;

			// Worked: parsing "255" leaves p0 = 255 after three steps with no carry, so the last
			// three bytes of daa are 0x00, 0x00, 0xFF.
			d = (((long)p0) * 10) + value;
			d3 = (int)(d >> 24);
			p0 = (int)d & 16777215;
			if (nowpart == 3 && d3 == 0) {
				continue;
			}

			if (nowpart == 3) {
				nowpart = 2;
			}
			d = (((long)p1) * 10) + d3;
			d3 = (int)(d >> 24);
			p1 = (int)d & 16777215;
			if (nowpart == 2 && d3 == 0) {
				continue;
			}

			if (nowpart == 2) {
				nowpart = 1;
			}

			d = (((long)p2) * 10) + d3;
			d3 = (int)(d >> 24);
			p2 = (int)d & 16777215;
			if (nowpart == 1 && d3 == 0) {
				continue;
			}

			if (nowpart == 1) {
				nowpart = 0;
			}

			d = (((long)p3) * 10) + d3;
			d3 = (int)(d >> 24);
			p3 = (int)d & 16777215;
			if (d3 != 0) {
				if (negative) {
					return new BigDecimal(Double.MIN_VALUE);
				}

				return new BigDecimal(Double.MAX_VALUE);
			}
		}

		byte[] daa = new byte[12];
		daa[0] = (byte)(p3 >> 16);
		daa[1] = (byte)(p3 >> 8);
		daa[2] = (byte)p3;

		daa[3] = (byte)(p2 >> 16);
		daa[4] = (byte)(p2 >> 8);
		daa[5] = (byte)p2;

		daa[6] = (byte)(p1 >> 16);
		daa[7] = (byte)(p1 >> 8);
		daa[8] = (byte)p1;

		daa[9] = (byte)(p0 >> 16);
		daa[10] = (byte)(p0 >> 8);
		daa[11] = (byte)p0;

		BigInteger a = new BigInteger(daa);
		if (negative) {
			a = a.negate();
		}
		if (exponent > 0) {
			return new BigDecimal(a);
		}

		return new BigDecimal(a, -exponent);
	}

	/**
	 * After checking the special symbols, runs a scan like convertToDecimal's to locate begin,
	 * end, the separator and the exponent. A field with no separator is read as one signed 64-bit
	 * integer. Otherwise the integer and fraction digits are joined into one long v, the exponent
	 * is lowered by the number of fraction digits, and v is scaled by exponentMultiply or
	 * exponentDivide, with the sign applied last.
	 */
	static double convertToDouble(char[] bytes, int offset, int length) throws SQLException {
		// Only the first two, three or four characters are compared, in the order NaN, positive
		// infinity, negative infinity. "-Infinity" is not caught by the second test because its
		// first character is the sign.
		if (length > 1 && bytes[offset] == NaNSymbol.charAt(0) && bytes[offset + 1] == NaNSymbol.charAt(1)) {
			return Double.NaN;
		}
		else if (length > 2 && bytes[offset] == PositiveInfinitySymbol.charAt(0) && bytes[offset + 1] == PositiveInfinitySymbol.charAt(1) && bytes[offset + 2] == PositiveInfinitySymbol.charAt(2)) {
			return Double.POSITIVE_INFINITY;
		}
		else if (length > 3 && bytes[offset] == NegativeInfinitySymbol.charAt(0) && bytes[offset + 1] == NegativeInfinitySymbol.charAt(1) && bytes[offset + 2] == NegativeInfinitySymbol.charAt(2) && bytes[offset + 3] == NegativeInfinitySymbol.charAt(3)) {
			return Double.NEGATIVE_INFINITY;
		}

		boolean negative = bytes[offset] == NegativeSign;
		int e = -1;
		int ebody = -1;
		int comma = -1;
		int begin = -1;
		int end = -1;

		for (int i = 0; i < length; i++) {
			char c = bytes[offset + i];
			if ((c < '0' || c > '9') && (c != 'e' && c != 'E' && c != ' ' && c != NegativeSign && c != '+' && c != NumberDecimalSeparator)) {
				throw new SQLException("Invalid format.");
			}

			if (begin == -1 && c != ' ' && c != '0' && c != NegativeSign && c != NumberDecimalSeparator) {
				begin = i;
			}

			if (c == 'e' || c == 'E') {
				e = i;
			}
			else if (c == NumberDecimalSeparator) {
				comma = i;
			}
			else if (c == '0' || c == ' ') {
				// Skip.
			}
			else if (e == -1) {
				// Unlike convertToDecimal, zeros never move end here, so end marks the last
				// nonzero digit before any marker: "100.0" ends at the 1 and reads as 100 with no
				// fraction digits.
				end = i;
			}
			else if (ebody == -1) {
				// As in convertToDecimal, the first nonzero character after the marker starts the
				// exponent slice, so "2.5e-3" passes "-3" to convertToInt32.
				ebody = i;
			}
		}

		if (comma == -1) {
			// Without a separator the whole field, sign included, is parsed by convertToInt64 and
			// widened to double.
			return convertToInt64(bytes, offset, length);
		}

		long v = 0;
		int exponent = 0;

		if (ebody != -1) {
			exponent = convertToInt32(bytes, offset + ebody, length - ebody);
		}

		// When digits precede the separator, the integer part is read from begin up to it. The
		// fraction digits up to end are then appended by multiplying by 10 to the power of their
		// count. Worked: "12.25" gives v = 12 * 100 + 25 = 1225.
		if (comma > begin) {
			v = convertToInt64(bytes, offset + begin, comma - begin);
			if (comma < end) {
				v = (v * Int64Powers[end - comma]) + convertToInt64(bytes, offset + comma + 1, end - comma);
			}
		}
		else {
			// With nothing significant before the separator, begin lies after it and the digits
			// from begin to end form v directly: "0.05" gives v = 5.
			v = convertToInt64(bytes, offset + begin, end - begin + 1);
		}

		// Each fraction digit folded into v lowers the power of ten by one, so "12.25" and "0.05"
		// both end with exponent -2.
		if (comma != -1 && end > comma) {
			exponent = exponent - (end - comma);
		}

		// Exponents outside -325 to 308 raise ArithmeticException, which is unchecked and is not
		// an SQLException.
		if (exponent > 308 || exponent < -325) {
			throw new ArithmeticException();
		}

		// v holds the magnitude without the sign. The scaled result is negated afterwards, so
		// positive infinity from exponentMultiply becomes negative infinity for a negative field.
		if (exponent >= 0) {
			if (negative) {
				return -(exponentMultiply(v, exponent));
			}

			return exponentMultiply(v, exponent);
		}

		if (negative) {
			return -(exponentDivide(v, -exponent));
		}

		// Worked: exponentDivide(1225, 2) scales 1225 down by two decimal places, giving 12.25.
		return exponentDivide(v, -exponent);
	}

	/**
	 * Byte-array twin of the char[] convertToDouble. The special symbols are compared against
	 * widened signed bytes, so only their ASCII spellings match.
	 */
	static double convertToDouble(byte[] bytes, int offset, int length) throws SQLException {
		if (length > 1 && bytes[offset] == NaNSymbol.charAt(0) && bytes[offset + 1] == NaNSymbol.charAt(1)) {
			return Double.NaN;
		}
		else if (length > 2 && bytes[offset] == PositiveInfinitySymbol.charAt(0) && bytes[offset + 1] == PositiveInfinitySymbol.charAt(1) && bytes[offset + 2] == PositiveInfinitySymbol.charAt(2)) {
			return Double.POSITIVE_INFINITY;
		}
		else if (length > 3 && bytes[offset] == NegativeInfinitySymbol.charAt(0) && bytes[offset + 1] == NegativeInfinitySymbol.charAt(1) && bytes[offset + 2] == NegativeInfinitySymbol.charAt(2) && bytes[offset + 3] == NegativeInfinitySymbol.charAt(3)) {
			return Double.NEGATIVE_INFINITY;
		}

		// The sign is taken from the first byte only; v is later built from digits that exclude
		// it.
		boolean negative = bytes[offset] == NegativeSign;
		int e = -1;
		int ebody = -1;
		int comma = -1;
		int begin = -1;
		int end = -1;

		for (int i = 0; i < length; i++) {
			byte c = bytes[offset + i];
			if ((c < '0' || c > '9') && (c != 'e' && c != 'E' && c != ' ' && c != NegativeSign && c != '+' && c != NumberDecimalSeparator)) {
				throw new SQLException("Invalid format.");
			}

			if (begin == -1 && c != ' ' && c != '0' && c != NegativeSign && c != NumberDecimalSeparator) {
				begin = i;
			}

			if (c == 'e' || c == 'E') {
				e = i;
			}
			else if (c == NumberDecimalSeparator) {
				comma = i;
			}
			else if (c == '0' || c == ' ') {
				// Skip.
			}
			else if (e == -1) {
				end = i;
			}
			else if (ebody == -1) {
				ebody = i;
			}
		}

		if (comma == -1) {
			return convertToInt64(bytes, offset, length);
		}

		long v = 0;
		int exponent = 0;

		if (ebody != -1) {
			exponent = convertToInt32(bytes, offset + ebody, length - ebody);
		}

		if (comma > begin) {
			v = convertToInt64(bytes, offset + begin, comma - begin);
			if (comma < end) {
				// Worked: "3.5" gives v = 3 * 10 + 5 = 35 and, after the adjustment below,
				// exponent -1.
				v = (v * Int64Powers[end - comma]) + convertToInt64(bytes, offset + comma + 1, end - comma);
			}
		}
		else {
			v = convertToInt64(bytes, offset + begin, end - begin + 1);
		}

		if (comma != -1 && end > comma) {
			exponent = exponent - (end - comma);
		}

		if (exponent > 308 || exponent < -325) {
			throw new ArithmeticException();
		}

		if (exponent >= 0) {
			if (negative) {
				return -(exponentMultiply(v, exponent));
			}

			return exponentMultiply(v, exponent);
		}

		if (negative) {
			return -(exponentDivide(v, -exponent));
		}

		return exponentDivide(v, -exponent);
	}

	/**
	 * Parses as double and narrows, so the float is the nearest float to that double.
	 */
	static float convertToFloat(char[] bytes, int offset, int length) throws SQLException {
		return (float)convertToDouble(bytes, offset, length);
	}

	static float convertToFloat(byte[] bytes, int offset, int length) throws SQLException {
		return (float)convertToDouble(bytes, offset, length);
	}

	/**
	 * Lengths 1 to 3 are computed directly from the low four bits, without checking that the
	 * characters are digits; longer fields go through a checked loop. The result is cast to byte,
	 * so values above 127 wrap: "200" returns -56 and "255" returns -1. A length of zero returns
	 * 0.
	 */
	static byte convertToUInt8(char[] bytes, int offset, int length) throws SQLException {
		switch (length) {
			case 3:
				return (byte)(((bytes[offset] & 0xF) * 100) + ((bytes[offset + 1] & 0xF) * 10) + (bytes[offset + 2] & 0xF));
			case 2:
				return (byte)(((bytes[offset] & 0xF) * 10) + (bytes[offset + 1] & 0xF));
			case 1:
				return (byte)(bytes[offset] & 0xF);
			default:
				byte value = 0;
				for (int i = 0; i < length; i++) {
					char c = bytes[offset + i];
					if (c < '0' || c > '9') {
						throw new SQLException("Invalid format.");
					}
					// Each step wraps to a byte, so only the low eight bits of the decimal value
					// survive.
					value = (byte)((value * 10) + (c & 0xF));
				}
				return value;
		}
	}

	static byte convertToUInt8(byte[] bytes, int offset, int length) throws SQLException {
		switch (length) {
			case 3:
				return (byte)(((bytes[offset] & 0xF) * 100) + ((bytes[offset + 1] & 0xF) * 10) + (bytes[offset + 2] & 0xF));
			case 2:
				return (byte)(((bytes[offset] & 0xF) * 10) + (bytes[offset + 1] & 0xF));
			case 1:
				return (byte)(bytes[offset] & 0xF);
			default:
				byte value = 0;
				for (int i = 0; i < length; i++) {
					byte c = bytes[offset + i];
					if (c < '0' || c > '9') {
						throw new SQLException("Invalid format.");
					}
					value = (byte)((value * 10) + (c & 0xF));
				}
				return value;
		}
	}

	/**
	 * A leading '-' negates the unsigned parse of the rest; "-128" parses 128 as byte -128, and
	 * negating and casting back gives -128 again. A leading '+' is not stripped here, unlike in
	 * convertToInt32 and convertToInt64.
	 */
	static byte convertToInt8(char[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return (byte)(-1 * convertToUInt8(bytes, offset + 1, length - 1));
		}
		else {
			return convertToUInt8(bytes, offset, length);
		}
	}

	static byte convertToInt8(byte[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return (byte)(-1 * convertToUInt8(bytes, offset + 1, length - 1));
		}
		else {
			return convertToUInt8(bytes, offset, length);
		}
	}

	/**
	 * True only for a field of at least two characters starting with "0x" or "0X"; shorter fields
	 * return false without reading the array.
	 */
	static boolean hasHexPrefix(char[] bytes, int offset, int length) {
		if (length < 2) {
			return false;
		}

		if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
				|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean hasHexPrefix(byte[] bytes, int offset, int length) {
		if (length < 2) {
			return false;
		}

		if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
				|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Sizes the result from the digit count after any prefix, rounded down, then fills it through
	 * the five-argument overload, which strips the same prefix again. Worked: "0x1F2E" gives the
	 * 2-byte array {0x1F, 0x2E}.
	 */
	static byte[] convertHexToBytes(char[] bytes, int offset, int length) throws SQLException {
		byte[] value;

		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				value = new byte[(length - 2) / 2];
			}
			else {
				value = new byte[length / 2];
			}
		}
		else {
			value = new byte[length / 2];
		}

		convertHexToBytes(bytes, offset, length, value, 0);

		return value;
	}

	/**
	 * Writes digit pairs into value starting at valueOffset; the first digit of each pair becomes
	 * the high nibble.
	 */
	static void convertHexToBytes(char[] bytes, int offset, int length, byte[] value, int valueOffset) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		// Each byte is built by adding into its current content, so leftover bytes would corrupt
		// the result; this loop clears indexes from valueOffset up to length / 2 - 1.
		for (int i = valueOffset; i < length / 2; i++) {
			value[i] = 0;
		}

		int v = valueOffset;
		for (int i = 0; i < length; i++) {
			char d = bytes[offset + i];
			// Letters map to ten and up because their low four bits run from 1 for 'A' or 'a' to 6
			// for 'F' or 'f', plus 9: 'C' (0x43) gives 3 + 9 = 12.
			if ((d >= 'A' && d <= 'F') || (d >= 'a' && d <= 'f')) {
				value[v] = (byte)(value[v] + ((d & 0x0F) + 9));
			}
			else if (d >= '0' && d <= '9') {
				value[v] = (byte)(value[v] + (d & 0x0F));
			}
			else {
				throw new SQLException("Invalid format.");
			}

			// A digit at an even position is shifted four bits up to form the high nibble; the
			// following odd digit is added below it, and then v moves to the next byte. Worked:
			// "1F" gives 1, then 0x10, then 0x10 + 15 = 0x1F.
			if (i % 2 == 0) {
				value[v] = (byte)(value[v] << 4);
			}
			else {
				v++;
			}
		}
	}

	/**
	 * Byte-array twin, with the same prefix rule, clearing and nibble packing.
	 */
	static void convertHexToBytes(byte[] bytes, int offset, int length, byte[] value, int valueOffset) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		for (int i = valueOffset; i < length / 2; i++) {
			value[i] = 0;
		}

		int v = valueOffset;
		for (int i = 0; i < length; i++) {
			byte d = bytes[offset + i];
			if ((d >= 'A' && d <= 'F') || (d >= 'a' && d <= 'f')) {
				value[v] = (byte)(value[v] + ((d & 0x0F) + 9));
			}
			else if (d >= '0' && d <= '9') {
				value[v] = (byte)(value[v] + (d & 0x0F));
			}
			else {
				throw new SQLException("Invalid format.");
			}

			if (i % 2 == 0) {
				value[v] = (byte)(value[v] << 4);
			}
			else {
				v++;
			}
		}
	}

	/**
	 * Each digit shifts the value left four bits and adds the digit, so "0xFF" gives 255 and
	 * "FFFFFFFF" gives -1. With more than eight digits the earliest ones are shifted out, and an
	 * empty field or a bare prefix yields 0.
	 */
	static int convertHexToInt32(char[] bytes, int offset, int length) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		int value = 0;

		for (int i = 0; i < length; i++) {
			char b = bytes[offset + i];
			if ((b >= 'A' && b <= 'F') || (b >= 'a' && b <= 'f')) {
				value = (value << 4) + ((b & 0xF) + 9);
			}
			else if (b >= '0' && b <= '9') {
				value = (value << 4) + (b & 0xF);
			}
			else {
				throw new SQLException("Invalid format.");
			}
		}

		return value;
	}

	static int convertHexToInt32(byte[] bytes, int offset, int length) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		int value = 0;

		for (int i = 0; i < length; i++) {
			byte b = bytes[offset + i];
			if ((b >= 'A' && b <= 'F') || (b >= 'a' && b <= 'f')) {
				value = (value << 4) + ((b & 0xF) + 9);
			}
			else if (b >= '0' && b <= '9') {
				value = (value << 4) + (b & 0xF);
			}
			else {
				throw new SQLException("Invalid format.");
			}
		}

		return value;
	}

	/**
	 * Same accumulation in 16 bits with a cast after every step, so "FFFF" gives -1 and only the
	 * last four digits count.
	 */
	static short convertHexToInt16(char[] bytes, int offset, int length) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		short value = 0;

		for (int i = 0; i < length; i++) {
			char b = bytes[offset + i];
			if ((b >= 'A' && b <= 'F') || (b >= 'a' && b <= 'f')) {
				value = (short)((value << 4) + ((b & 0xF) + 9));
			}
			else if (b >= '0' && b <= '9') {
				value = (short)((value << 4) + (b & 0xF));
			}
			else {
				throw new SQLException("Invalid format.");
			}
		}

		return value;
	}

	static short convertHexToInt16(byte[] bytes, int offset, int length) throws SQLException {
		if (length >= 2) {
			if ((bytes[offset] == HexPrefixLower.charAt(0) && bytes[offset + 1] == HexPrefixLower.charAt(1))
					|| (bytes[offset] == HexPrefixUpper.charAt(0) && bytes[offset + 1] == HexPrefixUpper.charAt(1))) {
				offset = offset + 2;
				length = length - 2;
			}
		}

		short value = 0;

		for (int i = 0; i < length; i++) {
			byte b = bytes[offset + i];
			if ((b >= 'A' && b <= 'F') || (b >= 'a' && b <= 'f')) {
				value = (short)((value << 4) + ((b & 0xF) + 9));
			}
			else if (b >= '0' && b <= '9') {
				value = (short)((value << 4) + (b & 0xF));
			}
			else {
				throw new SQLException("Invalid format.");
			}
		}

		return value;
	}

	/**
	 * Every length takes the same checked loop. The value is cast to short after each step, so
	 * values above 32767 wrap: "65535" gives -1.
	 */
	static short convertToUInt16(char[] bytes, int offset, int length) throws SQLException {
		short value = 0;

		switch (length) {
			case 5:
			default:
				for (int i = 0; i < length; i++) {
					char c = bytes[offset + i];
					if (c < '0' || c > '9') {
						throw new SQLException("Invalid format.");
					}
					value = (short)((value * 10) + (c & 0xF));
				}
				break;
		}

		return value;
	}

	/**
	 * Same loop, but it advances offset itself instead of adding i; the caller's offset is
	 * unaffected because Java passes ints by value.
	 */
	static short convertToUInt16(byte[] bytes, int offset, int length) throws SQLException {
		short value = 0;

		for (int i = 0; i < length; i++) {
			byte c = bytes[offset++];
			if (c < '0' || c > '9') {
				throw new SQLException("Invalid format.");
			}
			value = (short)((value * 10) + (c & 0xF));
		}

		return value;
	}

	/**
	 * A leading '-' negates the unsigned parse of the rest; "-32768" parses 32768 as -32768, and
	 * the negated value casts back to -32768.
	 */
	static short convertToInt16(char[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return (short)(-1 * convertToUInt16(bytes, offset + 1, length - 1));
		}
		else {
			return convertToUInt16(bytes, offset, length);
		}
	}

	static short convertToInt16(byte[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return (short)(-1 * convertToUInt16(bytes, offset + 1, length - 1));
		}
		else {
			return convertToUInt16(bytes, offset, length);
		}
	}

	/**
	 * Decimal digits accumulate in an int with no overflow check, so values past 2147483647 wrap
	 * around.
	 */
	static int convertToUInt32(char[] bytes, int offset, int length) throws SQLException {
		int value = 0;

		switch (length) {
			default:
				for (int i = 0; i < length; i++) {
					char c = bytes[offset + i];
					if (c < '0' || c > '9') {
						throw new SQLException("Invalid format.");
					}
					value = (value * 10) + (c & 0xF);
				}
				break;
		}

		return value;
	}

	static int convertToUInt32(byte[] bytes, int offset, int length) throws SQLException {
		int value = 0;

		for (int i = 0; i < length; i++) {
			byte c = bytes[offset++];
			if (c < '0' || c > '9') {
				throw new SQLException("Invalid format.");
			}
			value = (value * 10) + (c & 0xF);
		}

		return value;
	}

	/**
	 * Strips one leading '-' or '+' before the unsigned parse. "-2147483648" still comes out
	 * right, because the unsigned parse wraps to Integer.MIN_VALUE and multiplying by -1 leaves it
	 * there. A lone sign gives 0, since the remaining length is zero.
	 */
	static int convertToInt32(char[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return -1 * convertToUInt32(bytes, offset + 1, length - 1);
		}
		else if (bytes[offset] == '+') {
			return convertToUInt32(bytes, offset + 1, length - 1);
		}
		else {
			return convertToUInt32(bytes, offset, length);
		}
	}

	static int convertToInt32(byte[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return -1 * convertToUInt32(bytes, offset + 1, length - 1);
		}
		else if (bytes[offset] == '+') {
			return convertToUInt32(bytes, offset + 1, length - 1);
		}
		else {
			return convertToUInt32(bytes, offset, length);
		}
	}

	/**
	 * Same digit loop on a long; values past Long.MAX_VALUE wrap.
	 */
	static long convertToUInt64(char[] bytes, int offset, int length) throws SQLException {
		long value = 0;

		switch (length) {
			default:
				for (int i = 0; i < length; i++) {
					char c = bytes[offset + i];
					if (c < '0' || c > '9') {
						throw new SQLException("Invalid format.");
					}
					value = (value * 10) + (c & 0xF);
				}
				break;
		}

		return value;

	}

	static long convertToUInt64(byte[] bytes, int offset, int length) throws SQLException {
		long value = 0;

		for (int i = 0; i < length; i++) {
			byte c = bytes[offset + i];
			if (c < '0' || c > '9') {
				throw new SQLException("Invalid format.");
			}
			value = (value * 10) + (c & 0xF);
		}

		return value;

	}

	/**
	 * Strips one sign as convertToInt32 does; "-9223372036854775808" returns Long.MIN_VALUE
	 * because the wrapped unsigned result is its own negation.
	 */
	static long convertToInt64(char[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return -convertToUInt64(bytes, offset + 1, length - 1);
		}
		else if (bytes[offset] == '+') {
			return convertToUInt64(bytes, offset + 1, length - 1);
		}
		else {
			return convertToUInt64(bytes, offset, length);
		}
	}

	static long convertToInt64(byte[] bytes, int offset, int length) throws SQLException {
		if (bytes[offset] == '-') {
			return -convertToUInt64(bytes, offset + 1, length - 1);
		}
		else if (bytes[offset] == '+') {
			return convertToUInt64(bytes, offset + 1, length - 1);
		}
		else {
			return convertToUInt64(bytes, offset, length);
		}
	}

	/**
	 * Scales op1 down by exponent decimal places, as convertToDouble uses it, without dividing.
	 * op1 is multiplied by the 64-bit entry DivisorsOf10Mantissa[exponent], and the 128-bit
	 * product is normalised so its leading bit sits at bit 52 of productHi. The matching binary
	 * exponent from DivisorsOf10Exponent, plus the normalising shifts, becomes the exponent field.
	 * Results below the normal double range are shifted into a subnormal or become 0.0.
	 */
	static double exponentDivide(long op1, int exponent) throws SQLException {
		long op2 = DivisorsOf10Mantissa[exponent];
		long op2Exp = DivisorsOf10Exponent[exponent];

		// 128 bit product of op1 and op2, kept as productHi:productLo.
		long loLoProd = (op1 & 0x0FFFFFFFFL) * (op2 & 0x0FFFFFFFFL);
		// The product is formed from 32-bit halves so each partial product fits in 64 bits when
		// read as unsigned: low times low, high times high and two cross terms, whose halves are
		// added at bit 0 and bit 32.
		long hiHiProd = ((op1 >> 32) & 0x0FFFFFFFFL) * ((op2 >> 32) & 0x0FFFFFFFFL);
		long curProd = ((op1 >> 32) & 0x0FFFFFFFFL) * (op2 & 0x0FFFFFFFFL);
		long hiProd = hiHiProd + ((curProd >> 32) & 0x0FFFFFFFFL);
		long shifted = curProd << 32;
		long loProd;
		// Adding two 64-bit words as unsigned carries into hiProd when both top bits are set, or
		// when exactly one is set and the sum's top bit is clear; these branches test those cases
		// through the signs.
		if (loLoProd < 0) {
			loProd = loLoProd + shifted;
			if (shifted < 0) {
				hiProd = hiProd + 1;
			}
			else if (loProd >= 0) {
				hiProd = hiProd + 1;
			}
		}
		else {
			loProd = loLoProd + shifted;
			if (shifted < 0 && loProd >= 0) {
				hiProd = hiProd + 1;
			}
		}

		// The second cross term is added the same way, leaving the full product in
		// productHi:productLo.
		curProd = (op1 & 0x0FFFFFFFFL) * ((op2 >> 32) & 0x0FFFFFFFFL);
		long productHi = hiProd + ((curProd >> 32) & 0x0FFFFFFFFL);
		shifted = curProd << 32;
		long productLo;
		if (loProd < 0) {
			productLo = loProd + shifted;
			if (shifted < 0) {
				productHi = productHi + 1;
			}
			else if (productLo >= 0) {
				productHi = productHi + 1;
			}
		}
		else {
			productLo = loProd + shifted;
			if (shifted < 0 && productLo >= 0) {
				productHi = productHi + 1;
			}
		}

		// Normalize the mantissa to 53 bits.
		if (productHi == 0) {
			// With an empty high word the leading bits are in productLo. When its top bit is set
			// it is halved to keep it positive, and op2Exp is raised by one to match.
			long mantissa;
			if (productLo >= 0) {
				mantissa = productLo;
			}
			else {
				mantissa = (productLo >> 1) & 0x7FFFFFFFFFFFFFFFL;
				op2Exp += 1;
			}

			// Binary search over HighestBit, whose entry k is 2^k, leaves high as the index of the
			// highest set bit: for 1225 it ends with high = 10, since 1024 <= 1225 < 2048.
			int low = 0;
			int high = HighestBit.length - 1;
			do {
				int mid = (low + high) / 2;
				if (mantissa < HighestBit[mid]) {
					high = mid - 1;
				}
				else {
					low = mid + 1;
				}
			} while (low <= high);

			// Fewer than 53 significant bits are shifted left into productHi; op2Exp drops by the
			// shift and also by 64, because the bits move from the low word to the high word.
			if (high < 52) {
				int shift = 52 - high;
				productHi = mantissa << shift;
				op2Exp -= shift + 64;
			}
			else {
				// Bits beyond 53 are shifted right, and the dropped bits go to the top of
				// productLo, where its sign bit serves as the rounding bit below.
				int shift = high - 52;
				productLo = mantissa << (64 - shift);
				productHi = mantissa >> shift;
				op2Exp += shift - 64;
			}
		}
		else if (productHi < 0x0010000000000000L || productHi >= 0x0020000000000000L) {
			// The high word lies outside 2^52 to 2^53 - 1, so it is shifted until its top bit is
			// bit 52.
			int low = 0;
			int high = HighestBit.length - 1;
			do {
				int mid = (low + high) / 2;
				if (productHi < HighestBit[mid]) {
					high = mid - 1;
				}
				else {
					low = mid + 1;
				}
			} while (low <= high);

			if (high < 52) {
				int shift = 52 - high;
				// Shifting left pulls the top shift bits of productLo into productHi. For a
				// negative productLo the shift is done in two steps with a mask, because >> copies
				// the sign bit.
				if (productLo >= 0) {
					productHi = (productHi << shift) | ((productLo >> (64 - shift)) & 0x7FFFFFFFFFFFFFFFL);
				}
				else {
					productHi = (productHi << shift) | (((productLo >> 1) & 0x7FFFFFFFFFFFFFFFL) >> (63 - shift));
				}
				productLo <<= shift;
				op2Exp -= shift;
			}
			else {
				// Shifting right moves the lost low bits of productHi into the top of productLo,
				// replacing its old content, and op2Exp rises by the shift.
				int shift = high - 52;
				productLo = productHi << (64 - shift);
				productHi >>= shift;
				op2Exp += shift;
			}
		}

		// The 52 bits below the leading one become the fraction field of a double, with a fixed
		// exponent field ORed above them. The top bit of productLo, the first bit dropped, rounds
		// the fraction up by one, and a carry out of the fraction simply raises the exponent
		// field.
		long bits = (productHi & 0x000FFFFFFFFFFFFFL) | 0x4330000000000000L;
		if (productLo < 0) {
			bits++;
		}
		// The table exponent, adjusted by the normalising shifts, is added into the exponent
		// field.
		long result = bits + ((op2Exp + 2) << 52);
		if (result < 0 || (result & 0x7FF0000000000000L) == 0) {
			// Exponent underflow: shift the mantissa into a subnormal value.
			long exp = op2Exp + (2 + ((bits & 0x7FF0000000000000L) >> 52));
			// v starts from the normalised mantissa and is shifted right by the distance below the
			// smallest exponent; a shift above 52 leaves nothing, so 0.0 is returned.
			long v = productHi;
			int sh;
			if (exp <= 0) {
				sh = (int) -exp;
			}
			else {
				sh = 0;
			}
			if (sh > 52) {
				return 0.0;
			}
			if (sh > 0) {
				v = v >> sh;
			}
			// The final halving rounds up when the bit shifted out is 1, so a v of 7 gives 4 and a
			// v of 6 gives 3.
			if ((v & 1) == 0) {
				result = v >> 1;
			}
			else {
				result = (v >> 1) + 1;
			}
		}
		return Double.longBitsToDouble(result);
	}

	/**
	 * Scales op1 up by exponent decimal places through the same 128-bit multiply and normalisation
	 * as exponentDivide, using PowersOf10Mantissa and PowersOf10Exponent. Entries up to index 18
	 * are exact powers of ten, so for those exponents the product is exact before the final
	 * rounding to 53 bits. Results beyond the double range are set to positive infinity.
	 */
	static double exponentMultiply(long op1, int exponent) {
		long op2 = PowersOf10Mantissa[exponent];
		long op2Exp = PowersOf10Exponent[exponent];

		// 128 bit product of op1 and op2, kept as productHi:productLo.
		long loLoProd = (op1 & 0x0FFFFFFFFL) * (op2 & 0x0FFFFFFFFL);
		long hiHiProd = ((op1 >> 32) & 0x0FFFFFFFFL) * ((op2 >> 32) & 0x0FFFFFFFFL);
		long curProd = ((op1 >> 32) & 0x0FFFFFFFFL) * (op2 & 0x0FFFFFFFFL);
		long hiProd = hiHiProd + ((curProd >> 32) & 0x0FFFFFFFFL);
		long shifted = curProd << 32;
		long loProd;
		if (loLoProd < 0) {
			loProd = loLoProd + shifted;
			if (shifted < 0) {
				hiProd = hiProd + 1;
			}
			else if (loProd >= 0) {
				hiProd = hiProd + 1;
			}
		}
		else {
			loProd = loLoProd + shifted;
			if (shifted < 0 && loProd >= 0) {
				hiProd = hiProd + 1;
			}
		}

		curProd = (op1 & 0x0FFFFFFFFL) * ((op2 >> 32) & 0x0FFFFFFFFL);
		long productHi = hiProd + ((curProd >> 32) & 0x0FFFFFFFFL);
		shifted = curProd << 32;
		long productLo;
		if (loProd < 0) {
			productLo = loProd + shifted;
			if (shifted < 0) {
				productHi = productHi + 1;
			}
			else if (productLo >= 0) {
				productHi = productHi + 1;
			}
		}
		else {
			productLo = loProd + shifted;
			if (shifted < 0 && productLo >= 0) {
				productHi = productHi + 1;
			}
		}

		// Normalize the mantissa to 53 bits.
		if (productHi == 0) {
			long mantissa;
			if (productLo >= 0) {
				mantissa = productLo;
			}
			else {
				mantissa = (productLo >> 1) & 0x7FFFFFFFFFFFFFFFL;
				op2Exp += 1;
			}

			int low = 0;
			int high = HighestBit.length - 1;
			do {
				int mid = (low + high) / 2;
				if (mantissa < HighestBit[mid]) {
					high = mid - 1;
				}
				else {
					low = mid + 1;
				}
			} while (low <= high);

			if (high < 52) {
				int shift = 52 - high;
				productHi = mantissa << shift;
				op2Exp -= shift + 64;
			}
			else {
				int shift = high - 52;
				productLo = mantissa << (64 - shift);
				productHi = mantissa >> shift;
				op2Exp += shift - 64;
			}
		}
		else if (productHi < 0x0010000000000000L || productHi >= 0x0020000000000000L) {
			int low = 0;
			int high = HighestBit.length - 1;
			do {
				int mid = (low + high) / 2;
				if (productHi < HighestBit[mid]) {
					high = mid - 1;
				}
				else {
					low = mid + 1;
				}
			} while (low <= high);

			if (high < 52) {
				int shift = 52 - high;
				if (productLo >= 0) {
					productHi = (productHi << shift) | ((productLo >> (64 - shift)) & 0x7FFFFFFFFFFFFFFFL);
				}
				else {
					productHi = (productHi << shift) | (((productLo >> 1) & 0x7FFFFFFFFFFFFFFFL) >> (63 - shift));
				}
				productLo <<= shift;
				op2Exp -= shift;
			}
			else {
				int shift = high - 52;
				productLo = productHi << (64 - shift);
				productHi >>= shift;
				op2Exp += shift;
			}
		}

		// Unlike exponentDivide, no fixed exponent field is ORed in here; the whole exponent, with
		// its fixed offset, is added as one sum.
		long bits = productHi & 0x000FFFFFFFFFFFFFL;
		if (productLo < 0) {
			bits++;
		}
		long result = bits + ((op2Exp + 1139) << 52);
		// A set sign bit or an all-ones exponent field after the sum counts as overflow;
		// convertToDouble negates the infinity for negative input.
		if (result < 0 || (result & 0x7FF0000000000000L) == 0x7FF0000000000000L) {
			// Overflow gives positive infinity.
			result = 0x7FF0000000000000L;
		}
		return Double.longBitsToDouble(result);
	}

	/**
	 * Per-exponent 64-bit multipliers for exponentDivide, indexed by the number of decimal places
	 * to remove and paired element for element with DivisorsOf10Exponent. Index 0 is never reached
	 * from convertToDouble, which calls exponentDivide only for a negative exponent.
	 */
	static long[] DivisorsOf10Mantissa = { 0L, 7378697629483820646L, 5902958103587056517L, 4722366482869645214L,
			7555786372591432342L, 6044629098073145874L, 4835703278458516699L, 7737125245533626718L,
			6189700196426901374L, 4951760157141521100L, 7922816251426433759L, 6338253001141147007L,
			5070602400912917606L, 8112963841460668170L, 6490371073168534536L, 5192296858534827629L,
			8307674973655724206L, 6646139978924579365L, 5316911983139663492L, 8507059173023461587L,
			6805647338418769269L, 5444517870735015415L, 8711228593176024665L, 6968982874540819732L,
			5575186299632655785L, 8920298079412249257L, 7136238463529799405L, 5708990770823839524L,
			9134385233318143239L, 7307508186654514591L, 5846006549323611673L, 4676805239458889338L,
			7482888383134222941L, 5986310706507378353L, 4789048565205902682L, 7662477704329444292L,
			6129982163463555433L, 4903985730770844347L, 7846377169233350955L, 6277101735386680764L,
			5021681388309344611L, 8034690221294951378L, 6427752177035961102L, 5142201741628768882L,
			8227522786606030211L, 6582018229284824169L, 5265614583427859335L, 8424983333484574936L,
			6739986666787659949L, 5391989333430127959L, 8627182933488204734L, 6901746346790563787L,
			5521397077432451030L, 8834235323891921648L, 7067388259113537318L, 5653910607290829855L,
			9046256971665327767L, 7237005577332262214L, 5789604461865809771L, 4631683569492647817L,
			7410693711188236507L, 5928554968950589206L, 4742843975160471365L, 7588550360256754183L,
			6070840288205403347L, 4856672230564322677L, 7770675568902916284L, 6216540455122333027L,
			4973232364097866422L, 7957171782556586274L, 6365737426045269020L, 5092589940836215216L,
			8148143905337944345L, 6518515124270355476L, 5214812099416284381L, 8343699359066055009L,
			6674959487252844007L, 5339967589802275206L, 8543948143683640330L, 6835158514946912264L,
			5468126811957529811L, 8749002899132047697L, 6999202319305638158L, 5599361855444510526L,
			8958978968711216842L, 7167183174968973474L, 5733746539975178779L, 9173994463960286046L,
			7339195571168228837L, 5871356456934583070L, 4697085165547666456L, 7515336264876266329L,
			6012269011901013063L, 4809815209520810451L, 7695704335233296721L, 6156563468186637377L,
			4925250774549309902L, 7880401239278895842L, 6304320991423116674L, 5043456793138493339L,
			8069530869021589343L, 6455624695217271474L, 5164499756173817179L, 8263199609878107487L,
			6610559687902485990L, 5288447750321988792L, 8461516400515182067L, 6769213120412145653L,
			5415370496329716523L, 8664592794127546436L, 6931674235302037149L, 5545339388241629719L,
			8872543021186607551L, 7098034416949286041L, 5678427533559428832L, 9085484053695086132L,
			7268387242956068905L, 5814709794364855124L, 4651767835491884100L, 7442828536787014559L,
			5954262829429611647L, 4763410263543689318L, 7621456421669902909L, 6097165137335922327L,
			4877732109868737862L, 7804371375789980578L, 6243497100631984463L, 4994797680505587570L,
			7991676288808940112L, 6393341031047152090L, 5114672824837721672L, 8183476519740354675L,
			6546781215792283740L, 5237424972633826992L, 8379879956214123187L, 6703903964971298550L,
			5363123171977038840L, 8580997075163262144L, 6864797660130609715L, 5491838128104487772L,
			8786941004967180435L, 7029552803973744348L, 5623642243178995479L, 8997827589086392766L,
			7198262071269114212L, 5758609657015291370L, 9213775451224466192L, 7371020360979572954L,
			5896816288783658363L, 4717453031026926690L, 7547924849643082704L, 6038339879714466164L,
			4830671903771572931L, 7729075046034516689L, 6183260036827613352L, 4946608029462090681L,
			7914572847139345090L, 6331658277711476072L, 5065326622169180858L, 8104522595470689372L,
			6483618076376551498L, 5186894461101241198L, 8299031137761985917L, 6639224910209588734L,
			5311379928167670987L, 8498207885068273579L, 6798566308054618863L, 5438853046443695091L,
			8702164874309912145L, 6961731899447929716L, 5569385519558343773L, 8911016831293350036L,
			7128813465034680029L, 5703050772027744023L, 9124881235244390437L, 7299904988195512350L,
			5839923990556409880L, 4671939192445127904L, 7475102707912204646L, 5980082166329763717L,
			4784065733063810974L, 7654505172902097558L, 6123604138321678046L, 4898883310657342437L,
			7838213297051747899L, 6270570637641398319L, 5016456510113118655L, 8026330416180989849L,
			6421064332944791879L, 5136851466355833503L, 8218962346169333605L, 6575169876935466884L,
			5260135901548373507L, 8416217442477397612L, 6732973953981918089L, 5386379163185534471L,
			8618206661096855154L, 6894565328877484123L, 5515652263101987299L, 8825043620963179678L,
			7060034896770543742L, 5648027917416434994L, 9036844667866295990L, 7229475734293036792L,
			5783580587434429434L, 4626864469947543547L, 7402983151916069675L, 5922386521532855740L,
			4737909217226284592L, 7580654747562055347L, 6064523798049644278L, 4851619038439715422L,
			7762590461503544676L, 6210072369202835741L, 4968057895362268592L, 7948892632579629748L,
			6359114106063703798L, 5087291284850963039L, 8139666055761540862L, 6511732844609232690L,
			5209386275687386152L, 8335018041099817843L, 6668014432879854274L, 5334411546303883419L,
			8535058474086213471L, 6828046779268970777L, 5462437423415176621L, 8739899877464282594L,
			6991919901971426075L, 5593535921577140860L, 8949657474523425376L, 7159725979618740301L,
			5727780783694992241L, 9164449253911987585L, 7331559403129590068L, 5865247522503672055L,
			4692198018002937644L, 7507516828804700230L, 6006013463043760184L, 4804810770435008147L,
			7687697232696013035L, 6150157786156810428L, 4920126228925448343L, 7872201966280717348L,
			6297761573024573879L, 5038209258419659103L, 8061134813471454565L, 6448907850777163652L,
			5159126280621730921L, 8254602048994769474L, 6603681639195815579L, 5282945311356652464L,
			8452712498170643942L, 6762169998536515153L, 5409735998829212123L, 8655577598126739396L,
			6924462078501391517L, 5539569662801113214L, 8863311460481781142L, 7090649168385424913L,
			5672519334708339931L, 9076030935533343889L, 7260824748426675111L, 5808659798741340089L,
			4646927838993072071L, 7435084542388915314L, 5948067633911132251L, 4758454107128905801L,
			7613526571406249282L, 6090821257124999425L, 4872657005699999540L, 7796251209119999264L,
			6237000967295999411L, 4989600773836799529L, 7983361238138879247L, 6386688990511103397L,
			5109351192408882718L, 8174961907854212349L, 6539969526283369879L, 5231975621026695903L,
			8371160993642713445L, 6696928794914170756L, 5357543035931336605L, 8572068857490138568L,
			6857655085992110854L, 5486124068793688683L, 8777798510069901893L, 7022238808055921515L,
			5617791046444737212L, 8988465674311579539L, 7190772539449263631L, 5752618031559410905L,
			9204188850495057448L, 7363351080396045958L, 5890680864316836766L, 4712544691453469413L,
			7540071506325551061L, 6032057205060440849L, 4825645764048352679L, 7721033222477364287L,
			6176826577981891429L, 4941461262385513143L, 7906338019816821029L, 6325070415853456824L,
			5060056332682765459L, 8096090132292424734L, 6476872105833939787L, 5181497684667151830L,
			8290396295467442928L, 6632317036373954342L, 5305853629099163474L, 8489365806558661558L,
			6791492645246929246L, 5433194116197543397L, 8693110585916069435L, 6954488468732855548L,
			5563590774986284439L, 8901745239978055102L, 7121396191982444081L, 5697116953585955265L,
			9115387125737528424L, 7292309700590022739L, 5833847760472018192L, 4667078208377614553L,
			7467325133404183285L, 5973860106723346628L, 4779088085378677303L, 7646540936605883684L,
			6117232749284706947L, 4893786199427765558L, 7830057919084424892L, 6264046335267539914L,
			5011237068214031931L, 8017979309142451090L, 6414383447313960872L, 5131506757851168697L,
			8210410812561869916L, 6568328650049495933L, 5254662920039596746L, 8407460672063354794L,
			6725968537650683835L, 5380774830120547068L, 8609239728192875309L, 6887391782554300247L,
			5509913426043440198L, 8815861481669504316L, 7052689185335603453L, 5642151348268482763L,
			9027442157229572420L, 7221953725783657936L, 5777562980626926349L };

	/**
	 * Binary exponent adjustments matching DivisorsOf10Mantissa index for index; a change to one
	 * table needs the matching change to the other.
	 */
	static long[] DivisorsOf10Exponent = { 0L, -4L, -7L, -10L, -14L, -17L, -20L, -24L, -27L, -30L, -34L, -37L, -40L,
			-44L, -47L, -50L, -54L, -57L, -60L, -64L, -67L, -70L, -74L, -77L, -80L, -84L, -87L, -90L, -94L, -97L, -100L,
			-103L, -107L, -110L, -113L, -117L, -120L, -123L, -127L, -130L, -133L, -137L, -140L, -143L, -147L, -150L,
			-153L, -157L, -160L, -163L, -167L, -170L, -173L, -177L, -180L, -183L, -187L, -190L, -193L, -196L, -200L,
			-203L, -206L, -210L, -213L, -216L, -220L, -223L, -226L, -230L, -233L, -236L, -240L, -243L, -246L, -250L,
			-253L, -256L, -260L, -263L, -266L, -270L, -273L, -276L, -280L, -283L, -286L, -290L, -293L, -296L, -299L,
			-303L, -306L, -309L, -313L, -316L, -319L, -323L, -326L, -329L, -333L, -336L, -339L, -343L, -346L, -349L,
			-353L, -356L, -359L, -363L, -366L, -369L, -373L, -376L, -379L, -383L, -386L, -389L, -392L, -396L, -399L,
			-402L, -406L, -409L, -412L, -416L, -419L, -422L, -426L, -429L, -432L, -436L, -439L, -442L, -446L, -449L,
			-452L, -456L, -459L, -462L, -466L, -469L, -472L, -476L, -479L, -482L, -486L, -489L, -492L, -495L, -499L,
			-502L, -505L, -509L, -512L, -515L, -519L, -522L, -525L, -529L, -532L, -535L, -539L, -542L, -545L, -549L,
			-552L, -555L, -559L, -562L, -565L, -569L, -572L, -575L, -579L, -582L, -585L, -588L, -592L, -595L, -598L,
			-602L, -605L, -608L, -612L, -615L, -618L, -622L, -625L, -628L, -632L, -635L, -638L, -642L, -645L, -648L,
			-652L, -655L, -658L, -662L, -665L, -668L, -672L, -675L, -678L, -681L, -685L, -688L, -691L, -695L, -698L,
			-701L, -705L, -708L, -711L, -715L, -718L, -721L, -725L, -728L, -731L, -735L, -738L, -741L, -745L, -748L,
			-751L, -755L, -758L, -761L, -765L, -768L, -771L, -775L, -778L, -781L, -784L, -788L, -791L, -794L, -798L,
			-801L, -804L, -808L, -811L, -814L, -818L, -821L, -824L, -828L, -831L, -834L, -838L, -841L, -844L, -848L,
			-851L, -854L, -858L, -861L, -864L, -868L, -871L, -874L, -877L, -881L, -884L, -887L, -891L, -894L, -897L,
			-901L, -904L, -907L, -911L, -914L, -917L, -921L, -924L, -927L, -931L, -934L, -937L, -941L, -944L, -947L,
			-951L, -954L, -957L, -961L, -964L, -967L, -971L, -974L, -977L, -980L, -984L, -987L, -990L, -994L, -997L,
			-1000L, -1004L, -1007L, -1010L, -1014L, -1017L, -1020L, -1024L, -1027L, -1030L, -1034L, -1037L, -1040L,
			-1044L, -1047L, -1050L, -1054L, -1057L, -1060L, -1064L, -1067L, -1070L, -1073L, -1077L, -1080L, -1083L,
			-1087L, -1090L, -1093L, -1097L, -1100L, -1103L, -1107L, -1110L, -1113L, -1117L, -1120L, -1123L, -1127L,
			-1130L, -1133L, -1137L, -1140L, -1143L, -1147L, -1150L, -1153L, -1157L, -1160L, -1163L };

	/**
	 * Entry k is 2^k for k from 0 to 62, the search table for the highest set bit. Bit 63 is
	 * absent, so the search assumes a nonnegative value.
	 */
	static long[] HighestBit = { 0x0000000000000001L,
			0x0000000000000002L, 0x0000000000000004L, 0x0000000000000008L,
			0x0000000000000010L, 0x0000000000000020L, 0x0000000000000040L,
			0x0000000000000080L, 0x0000000000000100L, 0x0000000000000200L,
			0x0000000000000400L, 0x0000000000000800L, 0x0000000000001000L,
			0x0000000000002000L, 0x0000000000004000L, 0x0000000000008000L,
			0x0000000000010000L, 0x0000000000020000L, 0x0000000000040000L,
			0x0000000000080000L, 0x0000000000100000L, 0x0000000000200000L,
			0x0000000000400000L, 0x0000000000800000L, 0x0000000001000000L,
			0x0000000002000000L, 0x0000000004000000L, 0x0000000008000000L,
			0x0000000010000000L, 0x0000000020000000L, 0x0000000040000000L,
			0x0000000080000000L, 0x0000000100000000L, 0x0000000200000000L,
			0x0000000400000000L, 0x0000000800000000L, 0x0000001000000000L,
			0x0000002000000000L, 0x0000004000000000L, 0x0000008000000000L,
			0x0000010000000000L, 0x0000020000000000L, 0x0000040000000000L,
			0x0000080000000000L, 0x0000100000000000L, 0x0000200000000000L,
			0x0000400000000000L, 0x0000800000000000L, 0x0001000000000000L,
			0x0002000000000000L, 0x0004000000000000L, 0x0008000000000000L,
			0x0010000000000000L, 0x0020000000000000L, 0x0040000000000000L,
			0x0080000000000000L, 0x0100000000000000L, 0x0200000000000000L,
			0x0400000000000000L, 0x0800000000000000L, 0x1000000000000000L,
			0x2000000000000000L, 0x4000000000000000L };

	/**
	 * Multipliers for exponentMultiply, indexed by decimal exponent. Indexes 0 to 18 are the exact
	 * powers 1 to 10^18, and from index 19 on each entry pairs with a nonzero binary exponent in
	 * PowersOf10Exponent.
	 */
	static long[] PowersOf10Mantissa = { 1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L,
			1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L,
			1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L, 5000000000000000000L,
			6250000000000000000L, 7812500000000000000L, 4882812500000000000L, 6103515625000000000L,
			7629394531250000000L, 4768371582031250000L, 5960464477539062500L, 7450580596923828125L,
			4656612873077392578L, 5820766091346740722L, 7275957614183425903L, 9094947017729282379L,
			5684341886080801486L, 7105427357601001858L, 8881784197001252323L, 5551115123125782702L,
			6938893903907228377L, 8673617379884035472L, 5421010862427522170L, 6776263578034402712L,
			8470329472543003390L, 5293955920339377119L, 6617444900424221398L, 8271806125530276748L,
			5169878828456422967L, 6462348535570528709L, 8077935669463160887L, 5048709793414475554L,
			6310887241768094443L, 7888609052210118054L, 4930380657631323783L, 6162975822039154729L,
			7703719777548943412L, 4814824860968089632L, 6018531076210112040L, 7523163845262640050L,
			4701977403289150031L, 5877471754111437539L, 7346839692639296924L, 9183549615799121156L,
			5739718509874450722L, 7174648137343063403L, 8968310171678829253L, 5605193857299268283L,
			7006492321624085354L, 8758115402030106693L, 5473822126268816683L, 6842277657836020854L,
			8552847072295026067L, 5345529420184391292L, 6681911775230489115L, 8352389719038111394L,
			5220243574398819621L, 6525304467998524526L, 8156630584998155658L, 5097894115623847286L,
			6372367644529809108L, 7965459555662261385L, 4978412222288913365L, 6223015277861141707L,
			7778769097326427133L, 4861730685829016958L, 6077163357286271198L, 7596454196607838997L,
			4747783872879899373L, 5934729841099874217L, 7418412301374842771L, 4636507688359276732L,
			5795634610449095915L, 7244543263061369894L, 9055679078826712367L, 5659799424266695229L,
			7074749280333369037L, 8843436600416711296L, 5527147875260444560L, 6908934844075555700L,
			8636168555094444625L, 5397605346934027890L, 6747006683667534863L, 8433758354584418579L,
			5271098971615261612L, 6588873714519077015L, 8236092143148846269L, 5147557589468028918L,
			6434446986835036147L, 8043058733543795184L, 5026911708464871990L, 6283639635581089987L,
			7854549544476362484L, 4909093465297726553L, 6136366831622158191L, 7670458539527697739L,
			4794036587204811087L, 5992545734006013858L, 7490682167507517323L, 4681676354692198327L,
			5852095443365247908L, 7315119304206559886L, 9143899130258199857L, 5714936956411374911L,
			7143671195514218638L, 8929588994392773298L, 5580993121495483311L, 6976241401869354139L,
			8720301752336692674L, 5450188595210432921L, 6812735744013041151L, 8515919680016301439L,
			5322449800010188399L, 6653062250012735499L, 8316327812515919374L, 5197704882822449609L,
			6497131103528062011L, 8121413879410077514L, 5075883674631298446L, 6344854593289123058L,
			7931068241611403822L, 4956917651007127389L, 6196147063758909236L, 7745183829698636545L,
			4840739893561647841L, 6050924866952059801L, 7563656083690074751L, 4727285052306296719L,
			5909106315382870899L, 7386382894228588624L, 4616489308892867890L, 5770611636116084862L,
			7213264545145106078L, 9016580681431382598L, 5635362925894614123L, 7044203657368267654L,
			8805254571710334568L, 5503284107318959105L, 6879105134148698881L, 8598881417685873602L,
			5374300886053671001L, 6717876107567088751L, 8397345134458860939L, 5248340709036788087L,
			6560425886295985109L, 8200532357869981386L, 5125332723668738366L, 6406665904585922958L,
			8008332380732403697L, 5005207737957752311L, 6256509672447190388L, 7820637090558987986L,
			4887898181599367491L, 6109872726999209364L, 7637340908749011705L, 4773338067968132315L,
			5966672584960165394L, 7458340731200206743L, 4661462957000129214L, 5826828696250161518L,
			7283535870312701897L, 9104419837890877372L, 5690262398681798357L, 7112827998352247947L,
			8891034997940309933L, 5556896873712693708L, 6946121092140867135L, 8682651365176083919L,
			5426657103235052449L, 6783321379043815562L, 8479151723804769452L, 5299469827377980908L,
			6624337284222476135L, 8280421605278095168L, 5175263503298809480L, 6469079379123511850L,
			8086349223904389813L, 5053968264940243633L, 6317460331175304541L, 7896825413969130677L,
			4935515883730706673L, 6169394854663383341L, 7711743568329229176L, 4819839730205768235L,
			6024799662757210294L, 7530999578446512867L, 4706874736529070542L, 5883593420661338178L,
			7354491775826672722L, 9193114719783340903L, 5745696699864588064L, 7182120874830735080L,
			8977651093538418850L, 5611031933461511781L, 7013789916826889727L, 8767237396033612159L,
			5479523372521007599L, 6849404215651259499L, 8561755269564074374L, 5351097043477546483L,
			6688871304346933104L, 8361089130433666380L, 5225680706521041488L, 6532100883151301860L,
			8165126103939127325L, 5103203814961954578L, 6379004768702443222L, 7973755960878054028L,
			4983597475548783767L, 6229496844435979709L, 7786871055544974637L, 4866794409715609148L,
			6083493012144511435L, 7604366265180639294L, 4752728915737899558L, 5940911144672374448L,
			7426138930840468060L, 4641336831775292537L, 5801671039719115672L, 7252088799648894590L,
			9065110999561118238L, 5665694374725698898L, 7082117968407123623L, 8852647460508904529L,
			5532904662818065330L, 6916130828522581663L, 8645163535653227079L, 5403227209783266924L,
			6754034012229083655L, 8442542515286354569L, 5276589072053971606L, 6595736340067464507L,
			8244670425084330634L, 5152919015677706646L, 6441148769597133308L, 8051435961996416635L,
			5032147476247760397L, 6290184345309700496L, 7862730431637125620L, 4914206519773203512L,
			6142758149716504390L, 7678447687145630488L, 4799029804466019055L, 5998787255582523819L,
			7498484069478154774L, 4686552543423846733L, 5858190679279808417L, 7322738349099760521L,
			9153422936374700651L, 5720889335234187907L, 7151111669042734884L, 8938889586303418605L,
			5586805991439636628L, 6983507489299545785L, 8729384361624432231L, 5455865226015270144L,
			6819831532519087681L, 8524789415648859601L, 5327993384780537250L, 6659991730975671563L,
			8324989663719589454L, 5203118539824743409L, 6503898174780929261L, 8129872718476161576L,
			5081170449047600985L, 6351463061309501231L, 7939328826636876539L, 4962080516648047837L,
			6202600645810059796L, 7753250807262574745L, 4845781754539109216L, 6057227193173886520L,
			7571533991467358150L, 4732208744667098843L, 5915260930833873554L, 7394076163542341943L,
			4621297602213963714L, 5776622002767454643L, 7220777503459318304L, 9025971879324147880L,
			5641232424577592425L, 7051540530721990531L, 8814425663402488164L, 5509016039626555102L,
			6886270049533193878L, 8607837561916492348L, 5379898476197807717L, 6724873095247259646L,
			8406091369059074558L, 5253807105661921599L, 6567258882077401998L, 8209073602596752498L,
			5130671001622970311L };

	/**
	 * Binary exponents for PowersOf10Mantissa, index for index; zero wherever the mantissa is the
	 * exact power itself.
	 */
	static long[] PowersOf10Exponent = { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 1L,
			4L, 7L, 11L, 14L, 17L, 21L, 24L, 27L, 31L, 34L, 37L, 40L, 44L, 47L, 50L, 54L, 57L, 60L, 64L, 67L, 70L, 74L,
			77L, 80L, 84L, 87L, 90L, 94L, 97L, 100L, 104L, 107L, 110L, 114L, 117L, 120L, 124L, 127L, 130L, 133L, 137L,
			140L, 143L, 147L, 150L, 153L, 157L, 160L, 163L, 167L, 170L, 173L, 177L, 180L, 183L, 187L, 190L, 193L, 197L,
			200L, 203L, 207L, 210L, 213L, 217L, 220L, 223L, 227L, 230L, 233L, 236L, 240L, 243L, 246L, 250L, 253L, 256L,
			260L, 263L, 266L, 270L, 273L, 276L, 280L, 283L, 286L, 290L, 293L, 296L, 300L, 303L, 306L, 310L, 313L, 316L,
			320L, 323L, 326L, 329L, 333L, 336L, 339L, 343L, 346L, 349L, 353L, 356L, 359L, 363L, 366L, 369L, 373L, 376L,
			379L, 383L, 386L, 389L, 393L, 396L, 399L, 403L, 406L, 409L, 413L, 416L, 419L, 423L, 426L, 429L, 432L, 436L,
			439L, 442L, 446L, 449L, 452L, 456L, 459L, 462L, 466L, 469L, 472L, 476L, 479L, 482L, 486L, 489L, 492L, 496L,
			499L, 502L, 506L, 509L, 512L, 516L, 519L, 522L, 525L, 529L, 532L, 535L, 539L, 542L, 545L, 549L, 552L, 555L,
			559L, 562L, 565L, 569L, 572L, 575L, 579L, 582L, 585L, 589L, 592L, 595L, 599L, 602L, 605L, 609L, 612L, 615L,
			618L, 622L, 625L, 628L, 632L, 635L, 638L, 642L, 645L, 648L, 652L, 655L, 658L, 662L, 665L, 668L, 672L, 675L,
			678L, 682L, 685L, 688L, 692L, 695L, 698L, 702L, 705L, 708L, 712L, 715L, 718L, 721L, 725L, 728L, 731L, 735L,
			738L, 741L, 745L, 748L, 751L, 755L, 758L, 761L, 765L, 768L, 771L, 775L, 778L, 781L, 785L, 788L, 791L, 795L,
			798L, 801L, 805L, 808L, 811L, 814L, 818L, 821L, 824L, 828L, 831L, 834L, 838L, 841L, 844L, 848L, 851L, 854L,
			858L, 861L, 864L, 868L, 871L, 874L, 878L, 881L, 884L, 888L, 891L, 894L, 898L, 901L, 904L, 908L, 911L, 914L,
			917L, 921L, 924L, 927L, 931L, 934L, 937L, 941L, 944L, 947L, 951L, 954L, 957L, 961L };

	/**
	 * Entry k is 10^k for k from 0 to 18, written in hex. convertToTimestamp divides fractions by
	 * 10^fractionSize, and convertToDouble multiplies the integer part by 10^(fraction digits), so
	 * both index it by a digit count that must stay within 0 to 18.
	 */
	private static long[] Int64Powers = { 0x0000000000000001L,
			0x000000000000000AL, 0x0000000000000064L, 0x00000000000003E8L,
			0x0000000000002710L, 0x00000000000186A0L, 0x00000000000F4240L,
			0x0000000000989680L, 0x0000000005F5E100L, 0x000000003B9ACA00L,
			0x00000002540BE400L, 0x000000174876E800L, 0x000000E8D4A51000L,
			0x000009184E72A000L, 0x00005AF3107A4000L, 0x00038D7EA4C68000L,
			0x002386F26FC10000L, 0x016345785D8A0000L, 0x0DE0B6B3A7640000L };

}
