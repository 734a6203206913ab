/*
 * Holds one bind parameter: its type description, its input bytes and the output values read back
 * for it. setInfo or copy fill in the description, writeData sends the input to an
 * OracleDataConsumer according to m_nativeBindType, and readData decodes rowCount output values
 * from an OracleDataProvider into per-row arrays. m_numOutputValues is set by readData and cleared
 * by nullifyOutputValue, and the output getters check indexes against it and throw error 7049 when
 * out of range.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.oracle.net8.OracleDataConsumer;
import com.cymelia.docushare.jdbc.oracle.net8.OracleDataProvider;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.SQLException;

public class OracleInternalParameter
{

	private static String footprint = "$Revision:   1.14.1.0  $";

	public int m_nativeBindType;
	public int m_precision;
	public int m_scale;
	public long m_maxlen;
	public int m_direction = OracleInternalParameter.IN;
	/**
	 * -1 means no actual direction was given, so isActualOutputParam falls back to m_direction;
	 * setInfo puts it back to -1.
	 */
	private int m_actualDirection = -1;
	public int m_charSetId;
	public int m_charSetForm;
	public UtilTransliterator m_transliterator;
	public byte[] m_nativeDataIn;
	public int m_nativeDataInLength;
	public int m_nativeDataInOffset;
	/**
	 * One byte array per row read by readData, where a null entry marks a null value;
	 * m_nativeDataOutLength holds the matching lengths.
	 */
	private byte[][] m_nativeDataOut;
	private int[] m_nativeDataOutLength;
	private int m_numOutputValues = 0;

	public BaseParameter m_baseParameter;

	public OracleColumn[] m_columnDescriptions;

	public static final byte IN		= 0x20;
	public static final byte OUT	= 0x10;
	public static final byte UNKNOWN	= (byte)0xFF;

	// This byte array is used to represent null values
	private static byte[] nullValue = new byte[0];



	/**
	 * Also clears m_baseParameter and the actual direction, so a reused object carries no stream
	 * or direction from an earlier bind.
	 */
	public void setInfo(int n, int p, int s, int maxlen, int charSetId,
		int charSetForm, UtilTransliterator t)
	{
		m_nativeBindType     = n;
		m_precision          = p;
		m_scale              = s;
		m_maxlen             = maxlen;
		m_charSetId          = charSetId;
		m_charSetForm        = charSetForm;
		m_transliterator     = t;
		m_baseParameter      = null;
		m_actualDirection    = -1;
	}


	/**
	 * Direction values are bit flags: with m_direction = IN|OUT = 0x30, 0x30 & 0x10 is nonzero and
	 * this returns true, but after setActualDirection(IN) it tests 0x20 & 0x10 = 0 and returns
	 * false.
	 */
	public boolean isActualOutputParam()
	{
		if ( m_actualDirection == -1 )
			return ( m_direction & OracleInternalParameter.OUT ) != 0;
		else
			return ( m_actualDirection & OracleInternalParameter.OUT ) != 0;
	}


	public void setActualDirection( int direction )
	{
		m_actualDirection = direction;
	}


	public void nullifyOutputValue()
	{
		m_numOutputValues = 0;
	}


	/**
	 * Copies the description, both directions and the stream parameter, but not the input bytes or
	 * any output values.
	 */
	public void copy( OracleInternalParameter original )
	{
		m_nativeBindType   = original.m_nativeBindType;
		m_precision        = original.m_precision;
		m_scale            = original.m_scale;
		m_maxlen           = original.m_maxlen;
		m_charSetId        = original.m_charSetId;
		m_charSetForm      = original.m_charSetForm;
		m_transliterator   = original.m_transliterator;
		m_direction        = original.m_direction;
		m_actualDirection  = original.m_actualDirection;
		m_baseParameter    = original.m_baseParameter;
	}


	/**
	 * Rejects only a count above one; otherwise the first row's bytes are returned.
	 */
	public byte[] getSingleOutputValue( BaseExceptions exceptions )
		throws SQLException
	{
		if ( m_numOutputValues > 1 )
			throw exceptions.getException( 7049 );

		return m_nativeDataOut[ 0 ];
	}


	public int getSingleOutputValueLength( BaseExceptions exceptions )
		throws SQLException
	{
		if ( m_numOutputValues > 1 )
			throw exceptions.getException( 7049 );

		return m_nativeDataOutLength[ 0 ];
	}


	public byte[] getOutputValue( int i, BaseExceptions exceptions )
		throws SQLException
	{
		if ( i >= m_numOutputValues )
			throw exceptions.getException( 7049 );

		return m_nativeDataOut[ i ];
	}


	public int getOutputValueLength( int i, BaseExceptions exceptions )
		throws SQLException
	{
		if ( i >= m_numOutputValues )
			throw exceptions.getException( 7049 );

		return m_nativeDataOutLength[ i ];
	}


	public byte[][] getAllOutputValues()
	{
		return m_nativeDataOut;
	}


	public int getNumOutputValues()
	{
		//	A single null output value counts as no value.
		if ( m_numOutputValues == 1 )
			return m_nativeDataOut[ 0 ] == null ? 0 : 1;

		return m_numOutputValues;
	}


	/**
	 * Keeps the existing buffer when it is large enough and does not clear it, so only
	 * m_nativeDataInOffset and m_nativeDataInLength say which bytes are valid.
	 */
	public void setupNativeDataInBuffer(int size)
	{
		if (m_nativeDataIn == null || size > m_nativeDataIn.length)
		{
			m_nativeDataIn = new byte[size];
		}
	}


	public void readData(int rowCount, OracleDataProvider in) throws UtilException, SQLException
	{
		byte[] data = null;
		byte[] raw;

		// Each call replaces the output arrays, so values from a previous read are dropped.
		m_nativeDataOut       = new byte[rowCount][];
		m_nativeDataOutLength = new int[rowCount];
		m_numOutputValues     = rowCount;

		switch (m_nativeBindType)
		{
		case 1:
		case 2:
		case 6:
		case 8:
		case 11:
		case 12:
		case 23:
		case 24:
		case 96:
		case 100:
		case 101:
		case 102:
		case 104:
		case 180:
		case 181:
		case 208:
		case 231:
			for (int i=0; i < rowCount; i++)
			{
				// Every row is a length-prefixed value followed by a two-byte indicator, where
				// zero means not null.
				raw = in.readCLR(4000);

				if ((int) in.readB2() == 0) // Not null
				{
					m_nativeDataOut[i] = raw;
					m_nativeDataOutLength[i] = raw.length;
				}
				else
				{
					m_nativeDataOut[i] = null;
				}
			}
			break;

		// Skips three length-prefixed sections, then reads a two-byte field, the value length and
		// another two-byte field before the value itself.
		case 109:
			for (int i=0; i < rowCount; i++)
			{
				int somelen = in.readB4();
				if (somelen > 0)
				{
					in.readCLR(somelen);
				}

				somelen = in.readB4();
				if (somelen > 0)
				{
					in.readCLR(somelen);
				}

				somelen = in.readB4();
				if (somelen> 0)
				{
					in.readCLR(somelen);
				}

				in.readB2();

				int len = in.readB4();

				in.readB2();

				byte[] data1;
				if (len > 0)
				{
					data1 = in.readCLR(len);

					// When byte 4 is 1 the value becomes the shared empty array instead of null.
					if (data1[4] == 1)
					{
						data1 = nullValue;
					}
					else
					{
						// Skip the header in front of the value
						int start = 0;

						// The header length to strip is chosen from bytes in the value; for
						// example, if byte 2 is not 0xFE and byte 7 is 25, start is 28, so a
						// 100-byte value keeps its last 72 bytes.
						if (data1[2] == (byte)0xFE) // Really big length
						{

							if (data1[9] != 2)
							{
								start = 12; // 11;

							}
							else if (data1[8] == 1)
							{

								start = 0; // keep the whole value
							}
							else if (data1[10] == 2)
							{

								start = 0; // keep the whole value
							}
							else if (data1[11] == 25)
							{

								start = 32; // 31;
							}
							else
							{

								start = 12; // 11;
							}
						}
						else if (data1[7] == 25)
						{

							start = 28; // 27
						}
						else if (data1[7] == 20)
						{
							start = 8;
						}
						else
						{

							start = 8; // 7
						}

						byte buf[] = new byte[len - start];
						System.arraycopy(data1, start, buf,
									0, len - start);
						data1 = buf;
					}
				}
				else
				{
					data1 = nullValue;

				}

				if ((int) in.readB2() == 0) // Not null
				{
					m_nativeDataOut[i] = data1;
					m_nativeDataOutLength[i] = data1.length;
				}
				else
				{
					m_nativeDataOut[i] = null;
				}
			} // for
			break;
		case 112:
		case 113:
		case 114:
			for (int i=0; i < rowCount; i++)
			{
				// A zero four-byte prefix means no value is sent; otherwise up to m_maxlen bytes
				// are read.
				if (in.readB4() != 0)
					data = in.readCLR((int)m_maxlen);
				else
					data = null;

				if ((int) in.readB2() == 0) // Not null
				{
					m_nativeDataOut[i] = data;
					m_nativeDataOutLength[i] = data.length;
				}
				else
				{
					m_nativeDataOut[i] = null;
				}
			}
			break;

		default:
			UtilDebug.ElleFen_assert("Unexpected output parameter type", false);
			break;
		}
	}


	/**
	 * Any exception raised while writing, including ones from reading the stream, is replaced by
	 * UtilException 1030.
	 */
	public void writeData(OracleDataConsumer out) throws UtilException
	{
		try{

		switch (m_nativeBindType)
		{
		case 1:
		case 8:
		{
			// A stream held by m_baseParameter takes precedence over m_nativeDataIn; its
			// characters go through m_transliterator.
			if (m_baseParameter != null)
			{
				out.writeCLR(m_baseParameter.getCharacterStreamReader(-1,
					m_baseParameter.connection, m_baseParameter.connection.getExceptions()),
					m_transliterator);
			}
			else
			{
				if (m_nativeDataIn == null)
				{
					// A single zero byte stands for no input value.
					out.writeByte((byte)0);
				}
				else
				{
					out.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);

				}
			}
			break;
		}
		case 23:
		case 24:
		{
			if (m_baseParameter != null)
			{
				out.writeCLR(m_baseParameter.getBinaryStream(-1,
					m_baseParameter.connection, m_baseParameter.connection.getExceptions()));
			}
			else
			{
				if (m_nativeDataIn == null)
				{
					out.writeByte((byte)0);
				}
				else
				{
					out.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
				}
			}
			break;
		}

		case 109:
			if (m_nativeDataIn == null)
			{
				// No data: send an empty value with a null indicator
				out.writeZero();
				out.writeZero();
				out.writeZero();
				out.writeB2((short) 0);
				out.writeB4(0);
				out.writeB2((short) 1);
			}
			else
			{
				out.writeZeros(4);

				// The length is cast to short, so a value is described correctly only while its
				// length fits in 16 bits.
				out.writeB2((short) m_nativeDataInLength);

				// Indicator
				out.writeB2((short) 1);
				out.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
			}
			break;

		case 112:
		case 113:
			// These two types prefix the value with the buffer size, then fall through to the
			// shared value writing below.
			out.writeB4(m_maxlen); // Buffer Size

			// INTENTIONAL FALL-THRU
		case 6:
		case 12:
		case 96:
		case 100:
		case 101:
		case 102:
		case 180:
		case 181:
		case 231:
			// The value
			if (m_nativeDataIn == null)
			{
				out.writeByte((byte)0);
			}
			else
			{
				out.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
			}
			break;

		default:
			UtilDebug.ElleFen_assert("Unexpected data type", false);
			break;
		}
		}catch(Exception e){throw new UtilException(1030);}
	}
}
