/*
 * Turns one bound JDBC parameter into a parameter of a TDS remote procedure call and serializes
 * it. A caller first fills the object through one of the initialize methods. For user and
 * row-update parameters, prepareData maps several inputs onto wire settings: the JDBC SQL type,
 * the value's runtime kind, the native type hint, the protocol version and the server version.
 * From these it picks a TDS type code, a declared maximum length, an actual length and an index
 * into nativeTypeNames, converts the value where needed and copies it into the parameter's own
 * BaseData. write then emits the name, status flags, type info, collation and value, and may still
 * widen a non-Unicode string once its encoded byte count is known. recordState and hasStateChanged
 * let a caller see whether a later binding picked a different declared type.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseCharacterStreamWrapper;
import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.jdbc.db2base.BaseData;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseInputStreamWrapper;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseTimestamp;
import com.cymelia.docushare.db2util.UtilByteArray;
import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Fields set by one initialize call stay until another call overwrites them. For example,
 * maxLength and serverReportedNativeType are read by prepareData before it assigns them, so values
 * left by the caller or an earlier binding affect the mapping.
 */
public final class TDSRPCParameter
{
	private static String footprint = "$Revision:   3.53.1.2  $";


	// Upper bounds for the lengths of large object parameters
	private int MAX_IMAGE_BYTES = Integer.MAX_VALUE;
	private int MAX_TEXT_BYTES = Integer.MAX_VALUE;
	private int MAX_NTEXT_BYTES = Integer.MAX_VALUE;
	private int MAX_NTEXT_CHARS = 1073741823; // 2^30 - 1


	/**
	 * Fixed at construction. It supplies the protocol and server versions, collation,
	 * transliterators and the exception factory used by every method below.
	 */
	private TDSConnection conn;
	/**
	 * Cached at construction. Below 2, BIGINT travels as a varchar string; below 3, long values
	 * fall back to text, ntext and image instead of the max types.
	 */
	private int tdsVersion;

	private BaseExceptions exceptions;

	// parameter name such as @P1; null for internal parameters
	protected String paramName;

	/**
	 * Chosen by prepareData or the output initializers, or set directly by
	 * initializeInternalParam. write dispatches on it and may still change -89 to 35 for a string
	 * whose encoded bytes exceed 8000.
	 */
	protected byte tdsType;  // TDS data type written for this parameter
	/**
	 * Set only by initializeUserParam, from nativeTypeNames plus an OUTPUT suffix for output
	 * bindings; internal parameters set it to null.
	 */
	protected String nativeTypeName;
	/**
	 * Taken from the input binding; when null, write falls back to the connection's non-Unicode
	 * transliterator.
	 */
	protected UtilTransliterator transliterator =  null;  // encoder for non-Unicode character data of this parameter

	// whether this is an input parameter or an output parameter or both
	protected boolean						isInput, isOutput;

	// maximum length declared for the parameter
	public int maxLength;

	/**
	 * Length as written: a byte count for fixed types and binary data, the measured count for
	 * strings and streams until write re-encodes non-Unicode text, -1 for a null variable-length
	 * value and 0 for a null fixed-length one.
	 */
	protected int actualLength;

	// precision used for decimal and numeric parameters
	protected int precision;

	// scale of decimal and numeric parameters
	protected int scale;

	// holder for input value
	public BaseData data;

	/* nativeTypeNameIndex is the index of the parameter's native type in nativeTypeNames
	 */
	private int nativeTypeNameIndex;
	/* describedNativeTypeNameIndex is the nativeTypeNameIndex saved by the last recordState call
	 */
	private int describedNativeTypeNameIndex;

	// If true, this TDSRPCParameter is being used in a cursor update SQL.  parameters are distinguished by name, not ordinal position
	public boolean							isForRowUpdate;

	// If true, the parameters were set by name, not ordinal position
	public boolean							wasSetByName;

	// native type reported by the server, if known
	public String								serverReportedNativeType;

	/*
	 * Indices into nativeTypeNames.
	 */
	static final int BIT = 0;
	/**
	 * Each index below DECIMAL_28 names exactly one entry of nativeTypeNames.
	 */
	static final int TINYINT = 1;
	static final int SMALLINT = 2;
	static final int INT = 3;
	static final int BIGINT = 4;
	static final int DATETIME = 5;
	static final int VARCHAR = 6;
	static final int NVARCHAR = 7;
	static final int TEXT = 8;
	static final int NTEXT = 9;
	static final int VARBINARY = 10;
	static final int IMAGE = 11;
	static final int REAL = 12;
	static final int FLOAT = 13;
	static final int DECIMAL_28 = 14;
	/**
	 * DECIMAL_28 is followed by 29 entries for scales 0 to 28, so decimal(38,0) sits at 14 + 29 =
	 * 43. The same spacing puts NUMERIC_28 at 82 and NUMERIC_38 at 111, and the long types start
	 * after numeric(38,38) at 149.
	 */
	static final int DECIMAL_38 = 43;
	static final int NUMERIC_28 = 82;
	static final int NUMERIC_38 = 111;
	static final int VARBINARYMAX = 150;
	static final int VARCHARMAX = 151;
	static final int NVARCHARMAX = 152;
	static final int XML = 153;

	/*
	 * Native type names used in parameter declarations, indexed by the constants above.
	 * Decimal and numeric entries are followed by one entry per scale.
	 */
	static final String [] nativeTypeNames =
		{
			"bit","tinyint", "smallint", "int", "bigint", "datetime", "varchar(8000)", "nvarchar(4000)", "text", "ntext",
			"varbinary(8000)", "image", "real", "float", "decimal(28,0)",
			"decimal(28,1)", "decimal(28,2)", "decimal(28,3)", "decimal(28,4)", "decimal(28,5)", "decimal(28,6)", "decimal(28,7)", "decimal(28,8)", "decimal(28,9)", "decimal(28,10)",
			"decimal(28,11)", "decimal(28,12)", "decimal(28,13)", "decimal(28,14)", "decimal(28,15)", "decimal(28,16)", "decimal(28,17)", "decimal(28,18)", "decimal(28,19)", "decimal(28,20)",
			"decimal(28,21)", "decimal(28,22)", "decimal(28,23)", "decimal(28,24)", "decimal(28,25)", "decimal(28,26)", "decimal(28,27)", "decimal(28,28)",
			"decimal(38,0)",
			"decimal(38,1)", "decimal(38,2)", "decimal(38,3)", "decimal(38,4)", "decimal(38,5)", "decimal(38,6)", "decimal(38,7)", "decimal(38,8)", "decimal(38,9)", "decimal(38,10)",
			"decimal(38,11)", "decimal(38,12)", "decimal(38,13)", "decimal(38,14)", "decimal(38,15)", "decimal(38,16)", "decimal(38,17)", "decimal(38,18)", "decimal(38,19)", "decimal(38,20)",
			"decimal(38,21)", "decimal(38,22)", "decimal(38,23)", "decimal(38,24)", "decimal(38,25)", "decimal(38,26)", "decimal(38,27)", "decimal(38,28)", "decimal(38,29)", "decimal(38,30)",
			"decimal(38,31)", "decimal(38,32)", "decimal(38,33)", "decimal(38,34)", "decimal(38,35)", "decimal(38,36)", "decimal(38,37)", "decimal(38,38)",
			"numeric(28,0)",
			"numeric(28,1)", "numeric(28,2)", "numeric(28,3)", "numeric(28,4)", "numeric(28,5)", "numeric(28,6)", "numeric(28,7)", "numeric(28,8)", "numeric(28,9)", "numeric(28,10)",
			"numeric(28,11)", "numeric(28,12)", "numeric(28,13)", "numeric(28,14)", "numeric(28,15)", "numeric(28,16)", "numeric(28,17)", "numeric(28,18)", "numeric(28,19)", "numeric(28,20)",
			"numeric(28,21)", "numeric(28,22)", "numeric(28,23)", "numeric(28,24)", "numeric(28,25)", "numeric(28,26)", "numeric(28,27)", "numeric(28,28)",
			"numeric(38,0)",
			"numeric(38,1)", "numeric(38,2)", "numeric(38,3)", "numeric(38,4)", "numeric(38,5)", "numeric(38,6)", "numeric(38,7)", "numeric(38,8)", "numeric(38,9)", "numeric(38,10)",
			"numeric(38,11)", "numeric(38,12)", "numeric(38,13)", "numeric(38,14)", "numeric(38,15)", "numeric(38,16)", "numeric(38,17)", "numeric(38,18)", "numeric(38,19)", "numeric(38,20)",
			"numeric(38,21)", "numeric(38,22)", "numeric(38,23)", "numeric(38,24)", "numeric(38,25)", "numeric(38,26)", "numeric(38,27)", "numeric(38,28)", "numeric(38,29)", "numeric(38,30)",
			"numeric(38,31)", "numeric(38,32)", "numeric(38,33)", "numeric(38,34)", "numeric(38,35)", "numeric(38,36)", "numeric(38,37)", "numeric(38,38)",
			"varbinary(max)",
			"varchar(max)", "nvarchar(max)", "xml"
	};

	/**
	 * Preallocated names for the first parameters set by ordinal position.
	 */
	static final String[] commonParamNames = {
			"@P1",
			"@P2",
			"@P3",
			"@P4",
			"@P5",
			"@P6",
			"@P7",
			"@P8",
			"@P9",
			"@P10",
			"@P11",
			"@P12",
			"@P13",
			"@P14",
			"@P15",
			"@P16",
			"@P17",
			"@P18",
			"@P19",
			"@P20"};


	/**
	 * precision picks the 28-digit or the 38-digit decimal and numeric table for the parameter's
	 * lifetime. The value holder is created once here and refilled on every initialization.
	 */
	public TDSRPCParameter(TDSConnection conn, int precision)
	{
		this.conn = conn;
		this.tdsVersion = this.conn.getTDSVersion();
		this.precision = precision;
		exceptions = this.conn.exceptions;

		// Borrowed from the connection implementation, so parameters built on the same connection
		// share one StringBuffer in convertBigDecimaltoPlainString.
		this.stringBufferForConversion= ((SQLServerImplConnection) this.conn.connection.implConnection).stringBufferForConversion;

		data = new BaseData(this.conn.connection);
	}

	// initializes a parameter used internally by the driver
	public final void initializeInternalParam(byte tdsType, boolean isInput, boolean isOutput,
			int maxLength, int actualLength, int scale, String value)
	{
		// Sets the wire fields directly without mapping through prepareData, so the caller must
		// pass a tdsType, lengths and scale that write and writeLength handle. The value is held
		// as a string.
		this.tdsType = tdsType;
		this.isInput = isInput;
		this.isOutput = isOutput;
		this.maxLength = maxLength;
		this.actualLength = actualLength;
		this.scale = scale;
		data.setString(value);

		// Clears the name and the row-update flag; write emits a name only when isForRowUpdate or
		// wasSetByName is set, and wasSetByName is left as it was.
		this.nativeTypeName = null;
		this.paramName = null;
		this.isForRowUpdate = false;
	}

	final public void initializeInternalParam(byte tdsType, boolean isInput, boolean isOutput,
			int maxLength, int actualLength, int scale, int value)
	{
		// Same as the string variant but stores an int. write's branch for the chosen tdsType
		// reads it; for example, case 38 with actualLength 4 calls getIntegerNoConvert.
		this.tdsType = tdsType;
		this.isInput = isInput;
		this.isOutput = isOutput;
		this.maxLength = maxLength;
		this.actualLength = actualLength;
		this.scale = scale;
		data.setInteger(value);

		this.nativeTypeName = null;
		this.paramName = null;
		this.isForRowUpdate = false;
	}

	// initializes the parameter from the user supplied parameter at position id
	final public void initializeUserParam(int id, BaseParameters ups, boolean isUnicodeConnection,int userSuppliedType) throws SQLException
	{
		// Either binding can be null, but not both, or the sqlType read below fails. For an
		// output-only position, prepareData gets a null data argument, which it reaches only
		// behind isInput tests.
		BaseParameter inParam = ups.getInput(id);
		BaseParameter outParam = ups.getOutput(id);

		isInput = (null != inParam);

		isOutput = (null != outParam);

		int userSuppliedSqlType ;
		int nativeType = java.sql.Types.NULL;
		// When both bindings exist, the output binding's SQL type decides the mapping.
		if(isOutput) {
			userSuppliedSqlType = outParam.sqlType;
		}
		else{
			userSuppliedSqlType = inParam.sqlType;
		}

		// The native type hint comes only from the input binding; for output-only parameters it
		// stays Types.NULL.
		if(isInput){
			nativeType = inParam.nativeType;
			transliterator = inParam.transliterator;
		}

		// parameter order 1: parameters were set by name
		if(ups.parameterOrder == 1) {
			// Named bindings keep their names, and write sends them. Positional ones get @P<id>,
			// but write sends only a zero name length for them.
			wasSetByName = true;
			if(isOutput)
				paramName = outParam.name;
			else
				paramName = inParam.name;
		}
		else{
			wasSetByName = false;
			// id is one-based: id 3 reads commonParamNames[2], "@P3", while id 21 lies past the
			// table and builds "@P21".
			if (id > commonParamNames.length){
				StringBuffer pName = new StringBuffer("@P");
				pName.append(id);
				paramName = pName.toString();
			} else {
				paramName = commonParamNames[id - 1];
			}
		}



		// Only an output binding's scale reaches prepareData; an input-only decimal takes its
		// scale from the value itself.
		this.prepareData(userSuppliedSqlType,nativeType,isInput,inParam,isOutput,isOutput?outParam.scale:0,isUnicodeConnection,userSuppliedType);

		// Relies on prepareData having set nativeTypeNameIndex. A NUMERIC of precision 38 and
		// scale 4 reads index 111 + 4, "numeric(38,4)", and an output binding appends " OUTPUT".
		nativeTypeName = nativeTypeNames[nativeTypeNameIndex];
		if(isOutput){
			nativeTypeName = nativeTypeName + " OUTPUT";
		}

		isForRowUpdate = false;
	}


	/**
	 * Initializes the parameter for a row update, using the column's type and name.
	 *
	 * @param c
	 * @param data
	 * @throws SQLException
	 */
	final public void initializeURSParam(BaseColumn c, BaseData data) throws SQLException
	{
		// Row-update values are always input and are mapped with no native type hint, scale 0,
		// userSuppliedType 0 and Unicode string handling. A varchar column value of 10 characters
		// therefore becomes nvarchar(4000).
		this.prepareData(c.type,0,true,data,false,0,true,0);

		// The name is "@" plus the column name. isForRowUpdate makes write send this name instead
		// of relying on ordinal position.
		paramName = "@"+c.name;
		isForRowUpdate = true;
	}


	/**
	 * Maps one value to a TDS type, lengths and native type index, and converts the value in place
	 * to the kind write expects. The data argument shadows the field: conversions act on the
	 * caller's BaseData, and only the final populate copies the result into this.data. maxLength
	 * is read before it is overwritten, so a 65535 already held selects a max type in the hinted
	 * and null branches.
	 */
	private void prepareData(
							int userSuppliedSqlType,
							int nativeType,
							boolean isInput,
							BaseData data,
							boolean isOutput,
							int userSuppliedScale,
							boolean isUnicodeConnection,
							int userSuppliedType
							) throws SQLException{

			// Map the JDBC type to a TDS type and a native type name
						switch (userSuppliedSqlType)
			{
				case java.sql.Types.LONGNVARCHAR:
				case java.sql.Types.NCHAR:
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.NCLOB:
					// Only the local flag changes. It steers the default branches below to
					// nvarchar for the N-types even on a non-Unicode connection.
					isUnicodeConnection = true;
					// fall through
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.CLOB:
				case java.sql.Types.SQLXML:
					{
						// XML gets its own TDS type only with protocol version 3 or more and
						// server major version 9 or more; otherwise SQLXML continues down the
						// character path below.
						if (userSuppliedSqlType == java.sql.Types.SQLXML && conn.tdsVersion >= 3
								&& conn.databaseMajorVersion >= 9)
						{
							this.tdsType = -15;
							nativeTypeNameIndex = XML;
							// Non-stream values become strings, while kinds 14, 15 and 18 keep
							// their stream form. A null or output-only XML keeps actualLength 0,
							// though write's null path sends an 8-byte -1 for XML whatever
							// actualLength is.
							if (isInput && !data.isNull)
							{
								// streams and readers are sent as they are
								if (data.getType() != 15 && data.getType() != 14 && data.getType() != 18)
									data.setString(data.getString(-1,exceptions));
							}
							else
								actualLength = 0;
							break;
						}

						// For a non-null input, the value's kind decides how its length is
						// measured. The native type hint then fixes the declared type; with no
						// hint, the measured length picks between the short and long types.
						if (isInput && !data.isNull)
						{
							switch (data.getType())
							{
								// Kinds 14, 16 and 17 are not expected for character SQL types and
								// reach a debug assertion.
								case 14:
								case 16:
								case 17:
									UtilDebug.ElleFen_assert("Unexpected input stream.", false);
									break;
								case 15:
								{
									// Kind 15 is read through getASCIIStreamNoConvert. Its length
									// comes from the wrapper's determineLength, and write calls
									// getLength on the same stream again.
									actualLength = getLength(data.getASCIIStreamNoConvert());
									switch (nativeType)
									{
										// Hints -25 and -17 both declare nvarchar. A maxLength of
										// 65535 set beforehand is kept and selects nvarchar(max);
										// otherwise maxLength becomes 8000.
										case -25:
										case -17:
											if (maxLength == 65535) {
												nativeTypeNameIndex = NVARCHARMAX;
												tdsType = -25;
												break;
											}
											nativeTypeNameIndex = NVARCHAR;
											maxLength = 8000;
											tdsType = -25;
											break;
										case 35:
											nativeTypeNameIndex = TEXT;
											maxLength = MAX_TEXT_BYTES;
											tdsType = 35;
											break;
										case 39:
										case 47:
											if (maxLength == 65535) {
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
										case 99:
											nativeTypeNameIndex = NTEXT;
											maxLength = MAX_NTEXT_BYTES;
											tdsType = 99;
											break;
										default:
											// With no hint, up to 8000 characters fit
											// varchar(8000). For example, 9000 characters become
											// varchar(max) with maxLength 65535, or text on
											// protocol versions below 3.
											if (actualLength > 8000)
											{
												if (this.tdsVersion < 3)
												{
													nativeTypeNameIndex = TEXT;
													maxLength = MAX_TEXT_BYTES;
													tdsType = 35;
													break;
												}
												nativeTypeNameIndex = VARCHARMAX;
												maxLength = 65535;
												tdsType = -89;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
									}
									break;
								}
								case 18:
								{
									// Kind 18 is a character reader. Without a hint its threshold
									// is 4000 characters, matching the nvarchar(4000) entry, with
									// maxLength 8000.
									actualLength = getLength(data.getCharacterStreamReaderNoConvert());
									switch (nativeType)
									{
										case -25:
										case -17:
											if (maxLength == 65535) {
												nativeTypeNameIndex = NVARCHARMAX;
												tdsType = -25;
												break;
											}
											nativeTypeNameIndex = NVARCHAR;
											maxLength = 8000;
											tdsType = -25;
											break;
										case 35:
											nativeTypeNameIndex = TEXT;
											maxLength = MAX_TEXT_BYTES;
											tdsType = 35;
											break;
										case 39:
										case 47:
											if (maxLength == 65535) {
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
										case 99:
											nativeTypeNameIndex = NTEXT;
											maxLength = MAX_NTEXT_BYTES;
											tdsType = 99;
											break;
										default:
											if (actualLength > 4000)
											{
												if (this.tdsVersion < 3)
												{
													nativeTypeNameIndex = NTEXT;
													maxLength = MAX_NTEXT_BYTES;
													tdsType = 99;
													break;
												}
												nativeTypeNameIndex = NVARCHARMAX;
												maxLength = 65535;
												tdsType = -25;
												break;
											}
											nativeTypeNameIndex = NVARCHAR;
											maxLength = 8000;
											tdsType = -25;
											break;
									}
									break;
								}
								case 20:
								{
									// A Clob is replaced by its character stream, so write reads a
									// reader. Its long length is narrowed to int for actualLength.
									Clob clob = data.getClobNoConvert();
									long length = clob.length();
									if (length > MAX_NTEXT_CHARS) {}
									actualLength = (int) length;
									data.setCharacterStreamReader(clob.getCharacterStream());
									switch (nativeType)
									{
										case -25:
										case -17:
											if (maxLength == 65535) {
												nativeTypeNameIndex = NVARCHARMAX;
												tdsType = -25;
												break;
											}
											nativeTypeNameIndex = NVARCHAR;
											maxLength = 8000;
											tdsType = -25;
											break;
										case 35:
											nativeTypeNameIndex = TEXT;
											maxLength = MAX_TEXT_BYTES;
											tdsType = 35;
											break;
										case 39:
										case 47:
											if (maxLength == 65535) {
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
										case 99:
											nativeTypeNameIndex = NTEXT;
											maxLength = MAX_NTEXT_BYTES;
											tdsType = 99;
											break;
										// With no hint, a Clob always takes nvarchar(max), or
										// ntext below protocol version 3, whatever its length.
										default:
											if (this.tdsVersion < 3)
											{
												nativeTypeNameIndex = NTEXT;
												tdsType = 99;
												maxLength = MAX_NTEXT_BYTES;
												break;
											}
											nativeTypeNameIndex = NVARCHARMAX;
											tdsType = -25;
											maxLength = 65535;
											break;
									}
									break;
								}
								// Any other kind is turned into a string; for example, a
								// BigDecimal of 1E+4 is sent as "10000". actualLength is then the
								// character count.
								default:
								{
									// type 8: BigDecimal, sent without exponent notation
									if (data.getType() == 8)
										data.setString(convertBigDecimaltoPlainString((BigDecimal) data.getObject()));
									else
										data.setString(data.getString(-1,exceptions));
									actualLength = data.getStringNoConvert().length();
									switch (nativeType)
									{
										case -25:
										case -17:
											if (maxLength == 65535) {
												nativeTypeNameIndex = NVARCHARMAX;
												tdsType = -25;
												break;
											}
											nativeTypeNameIndex = NVARCHAR;
											maxLength = 8000;
											tdsType = -25;
											break;
										case 35:
											nativeTypeNameIndex = TEXT;
											maxLength = MAX_TEXT_BYTES;
											tdsType = 35;
											break;
										case 39:
										case 47:
											if (maxLength == 65535) {
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
										case 99:
											nativeTypeNameIndex = NTEXT;
											maxLength = MAX_NTEXT_BYTES;
											tdsType = 99;
											break;
										default:
											// On a Unicode connection the limit is 4000 characters
											// before ntext or nvarchar(max); otherwise it is 8000
											// before text or varchar(max). A 5000-character string
											// becomes nvarchar(max) on a Unicode connection at
											// protocol 3 but stays varchar(8000) on a non-Unicode
											// one, where write may still widen it after encoding.
											if (isUnicodeConnection)
											{
												if (actualLength > 4000)
												{
													if (this.tdsVersion < 3)
													{
														nativeTypeNameIndex = NTEXT;
														maxLength = MAX_NTEXT_BYTES;
														tdsType = 99;
														break;
													}
													nativeTypeNameIndex = NVARCHARMAX;
													tdsType = -25;
													maxLength = 65535;
													break;
												}
												nativeTypeNameIndex = NVARCHAR;
												maxLength = 8000;
												tdsType = -25;
												break;
											}
											// ascii connection mode
											if (this.actualLength > 8000)
											{
												if (this.tdsVersion < 3)
												{
													nativeTypeNameIndex = TEXT;
													maxLength = MAX_TEXT_BYTES;
													tdsType = 35;
													break;
												}
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
												maxLength = 65535;
												break;
											}
											nativeTypeNameIndex = VARCHAR;
											maxLength = 8000;
											tdsType = -89;
											break;
									}
									break;
								}
							}
						}
						else if (isInput && data.isNull)
						{
							// A null input has nothing to measure. actualLength -1 becomes the
							// 16-bit null length in write, and the connection mode picks nvarchar
							// or varchar.
							actualLength = -1;

							if(isUnicodeConnection)
							{
								if(maxLength == 65535) {
									nativeTypeNameIndex = NVARCHARMAX;
									tdsType = -25;
								}else {
									nativeTypeNameIndex = NVARCHAR;
									tdsType = -25;
									maxLength = 8000;
								}
							}
							else
							{
								if(maxLength == 65535) {
									nativeTypeNameIndex = VARCHARMAX;
									tdsType = -89;
								}else{
									nativeTypeNameIndex = VARCHAR;
									tdsType = -89;
									maxLength = 8000;
								}
							}
						}else {
							// Output-only character parameters are typed from userSuppliedType and
							// the server-reported type instead of from a value.
							initializeUserStringOutputParam(userSuppliedType);
						}

						break;
					}
				case java.sql.Types.BIT:
					{
						if (isInput && !data.isNull)
						{
							// Other kinds are converted to boolean here, so write can call
							// getBooleanNoConvert.
							if (data.getType() != 9)
								data.setBoolean(data.getBoolean(exceptions));
							actualLength = 1;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = BIT;
						maxLength = 1;
						tdsType = 104;
						break;
					}
				case java.sql.Types.TINYINT:
					{
						if (isInput && !data.isNull)
						{
							// TINYINT is held as a short because 0 to 255 does not fit a signed
							// byte. Values such as 300 or -1 raise error 6024 before anything is
							// written.
							if (data.getType() != 3)
								data.setShort(data.getShort(exceptions));
							short val = data.getShortNoConvert();
							if (val < 0 || val > 255)
								throw exceptions.getException(6024);
							actualLength = 1;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = TINYINT;
						maxLength = 1;
						// TINYINT, SMALLINT, INT and BIGINT share tdsType 38; write tells them
						// apart by actualLength 1, 2, 4 or 8.
						tdsType = 38;
						break;
					}
				case java.sql.Types.BIGINT:
					{
						// Below protocol version 2, BIGINT goes as a varchar string; for example,
						// 123456789012 is sent as 12 characters.
						if (this.tdsVersion < 2)
						{
							// TYPE: VARCHAR

							String longAsString;
							if (!isInput || data.isNull)
							{
								actualLength = -1;
							}
							else
							{
								if (data.getType() != 5)
									data.setLong(data.getLong(exceptions));
								longAsString = data.getString(-1, exceptions);

								data.setString(longAsString);
								actualLength = longAsString.length();
							}

							nativeTypeNameIndex = VARCHAR;
							maxLength = 8000;
							this.tdsType = -89;

						}
						else
						{
							// TYPE: BIGINT

							if (isInput && !data.isNull)
							{
								if (data.getType() != 5)
									data.setLong(data.getLong(exceptions));
								actualLength = 8;
							}
							else
								actualLength = 0;

							nativeTypeNameIndex = BIGINT;
							tdsType = 38;
							maxLength = 8;
						}
						break;
					}
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.VARBINARY:
				case java.sql.Types.BINARY:
				case java.sql.Types.BLOB:
					{
						if (isInput && !data.isNull)
						{
							switch (data.getType())
							{
								case 14:
								case 15:
								{
									// Kinds 14 and 15 must be BaseInputStreamWrapper instances,
									// whose determineLength gives the byte count. More than 8000
									// bytes moves to varbinary(max), or to image below protocol
									// version 3.
									actualLength = (int) ((BaseInputStreamWrapper) data.getObject()).determineLength();
									if (actualLength > 8000)
									{
										if (this.tdsVersion < 3)
										{
											nativeTypeNameIndex = IMAGE;
											tdsType = 34;
											maxLength = MAX_IMAGE_BYTES;
											break;
										}
										nativeTypeNameIndex = VARBINARYMAX;
										tdsType = -91;
										maxLength = 65535;
										break;
									}
									nativeTypeNameIndex = VARBINARY;
									tdsType = -91;
									maxLength = 8000;
									break;
								}
								case 16:
								case 17:
									UtilDebug.ElleFen_assert("Unexpected input stream.", false);
									break;
								case 18:
									UtilDebug.ElleFen_assert("Unexpected input stream.", false);
									break;
								case 19:
								{
									// A Blob is replaced by its binary stream and always declared
									// image or varbinary(max), whatever its length.
									Blob blob = data.getBlob(null, null);
									long length = blob.length();
									if (length > MAX_IMAGE_BYTES) {}
									actualLength = (int) length;
									data.setBinaryStream(blob.getBinaryStream());
									if (this.tdsVersion < 3)
									{
										nativeTypeNameIndex = IMAGE;
										tdsType = 34;
										maxLength = MAX_IMAGE_BYTES;
										break;
									}
									nativeTypeNameIndex = VARBINARYMAX;
									tdsType = -91;
									maxLength = 65535;
									break;
								}
								default:
								{
									// Any other kind is converted to a byte array, and its length
									// is the byte count written.
									data.setBytes(data.getBytes(-1,exceptions));
									actualLength = data.getBytesNoConvert().length;
									if (actualLength > 8000)
									{
										if (this.tdsVersion < 3)
										{
											nativeTypeNameIndex = IMAGE;
											tdsType = 34;
											maxLength = MAX_IMAGE_BYTES;
											break;
										}
										nativeTypeNameIndex = VARBINARYMAX;
										tdsType = -91;
										maxLength = 65535;
										break;
									}
									nativeTypeNameIndex = VARBINARY;
									tdsType = -91;
									maxLength = 8000;
									break;
								}
							}
						}
						else if (isInput && data.isNull)
						{
							// A null binary input is always declared varbinary(8000) with null
							// length -1, even if maxLength held 65535.
							nativeTypeNameIndex = VARBINARY;
							tdsType = -91;
							maxLength = 8000;
							actualLength = -1;
						}
						else
						{
							// Output-only binary parameters are typed from userSuppliedType and
							// the server-reported type.
							initializeUserBinaryOutputParam(userSuppliedType);
						}
						break;
					}
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
					{
						/*
						 * The form of a TDS DECIMAL datum is:
						 * - 1 byte length
						 * - 1 byte sign
						 * - 16 bytes unsigned magnitude, little endian
						 */
						if (isInput && !data.isNull)
						{
							// 17 is one sign byte plus 16 magnitude bytes.
							actualLength = 17;

									// The value is normalized to a BigDecimal. A larger
									// output-binding scale then pads it, so 1.5 with scale 3
									// becomes 1.500; a smaller one never rounds, so 1.2345 keeps
									// scale 4.
									data.setBigDecimal(data.getBigDecimal(exceptions));
									int parameterScale = data.getBigDecimal(exceptions).scale(); // get scale of the BigDecimal we are given.


									//check to see if user supplied a scale on this parameter
									if(userSuppliedScale > parameterScale){
										this.scale = userSuppliedScale;
										data.setBigDecimal(data.getBigDecimal(exceptions).setScale(scale));
									}else {
										this.scale = parameterScale;

									}
						}
						else
						{
							actualLength = 0;

							// For null or output-only decimals, a negative requested scale falls
							// back to the connection's defaultScale. A scale above 38 is cut to 38
							// at precision 38 and to 28 otherwise.
							if (userSuppliedScale < 0) {
								this.scale = ((SQLServerImplConnection) conn.connection.implConnection).defaultScale;
							}else {
								this.scale = userSuppliedScale;
							}

							if (scale > 38) {
									if (precision == 38) {
											scale = 38;
									} else {
										scale = 28;
									}
							}
						}

							if (scale>38)
							{
									String[] args = {  data.getBigDecimal(exceptions).toString() };
									throw exceptions.getException(7013, args);
							}

								// NUMERIC and DECIMAL differ only in tdsType and table. Precision
								// 28 picks the 28-digit block; any other precision picks the
								// 38-digit one.
								if (userSuppliedSqlType == java.sql.Types.NUMERIC) {
									tdsType = 108;
									nativeTypeNameIndex = (precision==28? NUMERIC_28: NUMERIC_38);
								} else {
									tdsType = 106;
									nativeTypeNameIndex = (precision==28?DECIMAL_28: DECIMAL_38);
								}

						// The scale is the offset into the chosen block: DECIMAL_28 + 3 = 17 reads
						// "decimal(28,3)".
						nativeTypeNameIndex = nativeTypeNameIndex + scale;
						maxLength = 17;
						break;

					}
				case java.sql.Types.INTEGER:
					{
						if (isInput && !data.isNull)
						{
							if (data.getType() != 4)
								data.setInteger(data.getInteger(exceptions));
							actualLength = 4;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = INT;
						maxLength = 4;
						tdsType = 38;
						break;
					}
				case java.sql.Types.SMALLINT:
					{
						if (isInput && !data.isNull)
						{
							if (data.getType() != 3)
								data.setShort(data.getShort(exceptions));
							actualLength = 2;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = SMALLINT;
						maxLength = 2;
						tdsType = 38;
						break;
					}
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					{
						if (isInput && !data.isNull)
						{
							if (data.getType() != 7)
								data.setDouble(data.getDouble(exceptions));
							actualLength = 8;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = FLOAT;
						maxLength = 8;
						tdsType = 109;
						break;
					}
				case java.sql.Types.REAL:
					{
						if (isInput && !data.isNull)
						{
							if (data.getType() != 6)
								data.setFloat(data.getFloat(exceptions));
							actualLength = 4;
						}
						else
							actualLength = 0;
						nativeTypeNameIndex = REAL;
						maxLength = 4;
						tdsType = 109;
						break;
					}
				case java.sql.Types.DATE:
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP:
					{
						// On protocol versions up to 3 against a server of major version 10 or
						// more, the value starts out as an nvarchar string. This covers input-only
						// dates and output parameters that the server reports as date, time,
						// datetime2 or datetimeoffset. Input values below may still switch to
						// datetime.
						if ((this.tdsVersion<= 3) && (conn.databaseMajorVersion>=10) && (!isOutput || serverReportedNativeType != null &&
								(serverReportedNativeType.equalsIgnoreCase("date")
								|| serverReportedNativeType.equalsIgnoreCase("time")
								|| serverReportedNativeType.equalsIgnoreCase("datetime2")
								|| serverReportedNativeType.equalsIgnoreCase("datetimeoffset")
										))
									)
						{
							nativeTypeNameIndex = NVARCHAR;
							maxLength = 8000;
							tdsType = -25;

							if(isInput && !data.isNull ) {
								if(! isOutput ) {
									// Hints -14, -13, -12 and -11 send the value as a string.
									// Hints 61 and 111 try datetime first and fall back to a
									// string when conversion fails.
									switch(nativeType) {
									case -14:
									case -13:
									case -12:
									case -11:
										data.setString(data.getString(-1,exceptions));
										break;
									case 61:
									case 111:
									{
											BaseTimestamp conversion = null;
											try {
												conversion = data.getTimestamp(exceptions);
												data.setTimestamp(conversion);
												actualLength = 8;
												nativeTypeNameIndex = DATETIME;
												maxLength = 8;
												tdsType = 111;
											}
											catch(SQLException consumedandSetControlledAsString) {
												data.setString(data.getString(-1,exceptions));
											}
									    // Validation runs only when the datetime conversion
									    // succeeded.
									    if (tdsType == 111)
									    {
									     TDSDateTime.validateTimestamp(exceptions, conversion);
									    }
									    break;
									}
									 default:
										 try {
												// Other hints convert the value to a timestamp and
												// validate it; if either step throws, the value
												// falls back to a string.
												BaseTimestamp conversion = data.getTimestamp(exceptions);
												TDSDateTime.validateTimestamp(exceptions, conversion);
												// The decimal text of the nanosecond count decides.
												// 0 or 500 have at most three digits and go as
												// datetime. 123000000 has nine digits and goes as a
												// string, unless truncateFractionalSeconds is on:
												// then the text is cut to "123", warning 7008 is
												// added and the value goes as datetime.
												String frac = Integer.toString(conversion.getNanos());
										        if (frac.length() > 3 && ((SQLServerImplConnection) conn.connection.implConnection).truncateFractionalSeconds) {
										        	frac = frac.substring(0,3);
										            conn.connection.implConnection.warnings.add(7008);
										          }

												if( frac.length() > 3) {
													data.setString(data.getString(-1,exceptions));
												}
												else {
													data.setTimestamp(conversion);
													actualLength = 8;
													nativeTypeNameIndex = DATETIME;
													maxLength = 8;
													tdsType = 111;
												}
												break;
											}
											catch(SQLException consumedandSetControlledAsString) {
												data.setString(data.getString(-1,exceptions));
												break;
											}
									}
								}
								else {
									// Input/output dates in this mode are always sent as strings.
									data.setString(data.getString(-1,exceptions));
								}
							}
							else{
								// Null or output-only values use -1, the 16-bit null length for
								// nvarchar.
								actualLength = -1;
							}
							break;
						}
						else {
							// TYPE: DATETIME
							nativeTypeNameIndex = DATETIME;
							// Otherwise the type is datetime. A value that cannot be converted is
							// sent as a string, whose declared type follows the native hint as on
							// the character path.
							maxLength = 8;
							tdsType = 111;
							if (isInput && !data.isNull){
								try {
									data.setTimestamp(data.getTimestamp(exceptions));
									actualLength = 8;
								} catch(SQLException s) {
									// not convertible to a timestamp: send it as a string
									data.setString(data.getString(23,exceptions));
									actualLength = -1;
									switch (nativeType){
										case -25:
										case -17:{
											if(maxLength == 65535){
												nativeTypeNameIndex = NVARCHARMAX;
												tdsType = -25;
											}else {
												nativeTypeNameIndex = NVARCHAR;
												maxLength = 8000;
												tdsType = -25;
											}
											break;
										}
										case 35:
											nativeTypeNameIndex = TEXT;
											maxLength = MAX_TEXT_BYTES;
											tdsType = 35;
											break;
										case 39:
										case 47:{
											if(maxLength == 65535){
												nativeTypeNameIndex = VARCHARMAX;
												tdsType = -89;
											}else {
												nativeTypeNameIndex = VARCHAR;
												maxLength = 8000;
												tdsType = -89;
											}
											break;
										}
										case 99:
											nativeTypeNameIndex = NTEXT;
											maxLength = MAX_NTEXT_BYTES;
											tdsType = 99;
											break;
										default:{
											if(isUnicodeConnection){
												nativeTypeNameIndex  = NVARCHAR;
												maxLength = 8000;
												tdsType = -25;
											}else {
												nativeTypeNameIndex = VARCHAR;
												maxLength = 8000;
												tdsType = -89;
											}
											break;
										}
									}
								}
								// check that the timestamp fits in a DATETIME
								if (tdsType == 111)
								{
									TDSDateTime.validateTimestamp(exceptions, data.getTimestamp(exceptions));
								}
							}
							else{
								// Null or output-only datetimes send length 0.
								actualLength = 0;
							}
							break;
						}
					}
				default:
					{
						// Error 6022 covers any SQL type with no case above, for example
						// Types.ARRAY.
						throw exceptions.getException(6022);
					}
			}


					// Only input values are copied into the parameter's own holder; output-only
					// parameters are set to null, so write takes its null path.
					if (isInput)
						this.data.populate(data);
					else
					{
						this.data.setNull(0);
					}



}

	/*************************************************************************************************************************************
	 * @param writer
	 * @throws UtilException
	 * @throws SQLException
	 *
	 * Writes the RPC parameter: name, status flags, type info and value.
	 */
		final void write(SQLServerByteOrderedDataWriter writer)
				throws UtilException, SQLException
		{
			// A named parameter sends a one-byte length followed by the name; a positional one
			// sends a single zero byte.
			if (isForRowUpdate || wasSetByName)
			{
				writer.writeInt8(paramName.length());
				writer.writeString(paramName);
			}
			else
			{
				writer.writeInt8((byte) 0);
			}

			// Bit 1 of the status byte marks an output parameter.
			int flags = 0;
			if (isOutput)
				flags |= 1;

			writer.writeInt8(flags);

			// prepareData counted characters, not bytes. For example, 5000 characters that encode
			// to 10000 bytes overflow varchar(8000), so the type is widened to varchar(max), or
			// text below protocol 3, before the type byte goes out.
			byte[] bytesForLongString = null;
			// encode non-Unicode strings up front so that the byte length is known
			if (tdsType == -89 && data.getType() == 10 && (maxLength!=65535))
			{
				try {
					if (actualLength > 0) {
						int bytecount[] = new int[1];
						if (transliterator != null) {
							bytesForLongString = transliterator.encode(data.getStringNoConvert(), bytecount);
						}
						else {
							bytesForLongString = conn.nonUnicodeTransliterator.encode(data.getStringNoConvert(), bytecount);
						}
						// From here on actualLength is the encoded byte count, which the -89 and
						// 35 branches below write.
						actualLength = bytecount[0];
						if (actualLength > 8000)
						{
							if (tdsVersion < 3)
							{
								nativeTypeNameIndex = TEXT;
								maxLength = MAX_TEXT_BYTES;
								tdsType = 35;
							}
							else
							{
								nativeTypeNameIndex = VARCHARMAX;
								maxLength = 65535;
								tdsType = -89;
							}
						}
					}
				}
				catch (UtilException e) {

							}

			}

			writer.writeInt8(tdsType);
			// For max types this writes 65535 as the 16-bit length.
			writeLength(writer,  maxLength);

			// Decimal and numeric type info carries precision and scale after the one-byte maximum
			// length 17.
			if (tdsType == 106 ||  tdsType == 108)
			{

				writer.writeInt8(  precision);
				writer.writeInt8(  scale);
			}

			// From protocol version 2 on, character types carry the connection's collation bytes
			// in their type info.
			if ((this.conn.getTDSVersion() >= 2) && (tdsType == -81 || tdsType == -89 || tdsType == 35 || tdsType == -17 || tdsType == -25 || tdsType == 99))
				writer.writeBytes(conn.getSQLCollation());

			if (!data.isNull)
			{
				switch (tdsType)
				{
				case -91:
				case -83:
				{
					// Max binary values go as a PLP body, taken from the stream for kind 14 and
					// from the byte array otherwise. Short values use a 16-bit length.
					if (maxLength == 65535)
					{
						if (data.getType() == 14)
						{
							writer.writePLPBody(data.getBinaryStreamNoConvert(),getLength(data.getBinaryStreamNoConvert()), false);
							break;
						}
						writer.writePLPBody(data.getBytesNoConvert(), actualLength, false);
						break;
					}
					if (data.getType() == 14)
					{
						writer.writeStreamWithLength16(data.getBinaryStreamNoConvert(),getLength(data.getBinaryStreamNoConvert()));
						break;
					}
					writer.writeInt16(actualLength);
					writer.writeBytes(data.getBytesNoConvert());
					break;
				}

				case -89:
				{
					if (maxLength == 65535)
					{
						// Pre-encoded bytes are written as they are. Otherwise the writer's
						// transliterator is set to this parameter's or the connection's
						// non-Unicode one, so conversion happens while writing.
						if (bytesForLongString != null)
						{
							writer.writePLPBody(bytesForLongString, actualLength, false);
							break;
						}
						if (transliterator != null) {
							writer.transliterator = this.transliterator;
						}
						else {
							writer.transliterator = conn.nonUnicodeTransliterator;
						}
						if (data.getType() == 10)
						{
							writer.writePLPBody(data.getStringNoConvert(),-1, true);
						}
						else if (data.getType() == 18)
						{
							writer.writePLPBody(data.getCharacterStreamReaderNoConvert(),getLength(data.getCharacterStreamReaderNoConvert()), true);
						}
						else
						{
							writer.writePLPBody(data.getASCIIStreamNoConvert(),getLength(data.getASCIIStreamNoConvert()), true);
						}
						//Reset it to the connection level unicode transliterator for next parameter
						writer.transliterator = conn.unicodeTransliterator;
						break;
					}
					// Short varchar reuses the bytes encoded above, with their byte count as the
					// 16-bit length.
					if (bytesForLongString != null)
					{
						writer.writeInt16(actualLength);
						writer.writeBytes(bytesForLongString, 0, actualLength);
						break;
					}
					if (transliterator != null) {
						writer.transliterator = this.transliterator;
					}
					else {
						writer.transliterator = conn.nonUnicodeTransliterator;
					}
					if (data.getType() == 10)
					{
						writer.writeStringWithLength16(data.getStringNoConvert());
					}
					else if (data.getType() == 18)
					{
						writer.writeReaderWithLength16(data.getCharacterStreamReaderNoConvert(),
								getLength(data.getCharacterStreamReaderNoConvert()));
					}
					else
					{
						writer.writeAsciiStreamWithLength16(data.getASCIIStreamNoConvert(),
								getLength(data.getASCIIStreamNoConvert()));
					}
					writer.transliterator = conn.unicodeTransliterator;
					break;
				}

				case -25:
				{
					// nvarchar always uses the connection's Unicode transliterator for max values.
					// Short strings go through writeStringAsUCS2WithLength16, and streams use the
					// length from getLength.
					if (maxLength==65535)
					{
						writer.transliterator = conn.unicodeTransliterator;

						if (data.getType() == 10)
						{
							writer.writePLPBody(data.getStringNoConvert(),-1, true);
							break;
						}
						if (data.getType() == 15)
						{
							writer.writePLPBody(data.getASCIIStreamNoConvert(),getLength(data.getASCIIStreamNoConvert()), true);
							break;
						}
						writer.writePLPBody(data.getCharacterStreamReaderNoConvert(),getLength(data.getCharacterStreamReaderNoConvert()), true);
						break;
					}
					if (data.getType() == 10)
					{
						writer.writeStringAsUCS2WithLength16(data.getStringNoConvert());
						break;
					}
					if (data.getType() == 15)
					{
						writer.writeAsciiStreamWithLength16(data.getASCIIStreamNoConvert(),
								getLength(data.getASCIIStreamNoConvert()));
						break;
					}
					writer.writeReaderWithLength16(data.getCharacterStreamReaderNoConvert(),
							getLength(data.getCharacterStreamReaderNoConvert()));
					break;
				}

				case -15:
				{
					// XML is always a PLP body. The last argument is true for character sources
					// and false for the binary stream, and a string passes its character count.
					writer.transliterator = conn.unicodeTransliterator;
					if (data.getType() == 15)
					{
						writer.writePLPBody(data.getASCIIStreamNoConvert(),getLength(data.getASCIIStreamNoConvert()), true);
						break;
					}
					if (data.getType() == 14)
					{
						writer.writePLPBody(data.getBinaryStreamNoConvert(),getLength(data.getBinaryStreamNoConvert()), false);
						break;
					}
					if (data.getType() == 18)
					{
						writer.writePLPBody(data.getCharacterStreamReaderNoConvert(),getLength(data.getCharacterStreamReaderNoConvert()), true);
						break;
					}
					String value = data.getStringNoConvert();
					writer.writePLPBody(value, value.length(), true);
					break;
				}

				case 34:
				{
					// Image values use a 32-bit length, from the stream for kind 14 and from
					// actualLength for a byte array.
					if (data.getType() == 14)
					{
						writer.writeStreamWithLength32(data.getBinaryStreamNoConvert(),getLength(data.getBinaryStreamNoConvert()));
					}else{
						writer.writeInt32(actualLength);
						writer.writeBytes(data.getBytesNoConvert());
					}

					break;
				}

				case 35:
				{
					// Text reuses pre-encoded bytes when write widened the type above; otherwise
					// it converts while writing with a 32-bit length.
					if(bytesForLongString != null) {
						writer.writeInt32(actualLength);
						writer.writeBytes(bytesForLongString, 0, actualLength);
					}
					else {
						if (transliterator != null) {
							writer.transliterator = this.transliterator;
						}
						else {
							writer.transliterator = conn.nonUnicodeTransliterator;
						}

						if (data.getType() == 10)
						{
							writer.writeStringWithLength32(data.getStringNoConvert());
						}
						else if (data.getType() == 18)
						{
							writer.writeReaderWithLength32(data.getCharacterStreamReaderNoConvert(),
									getLength( data.getCharacterStreamReaderNoConvert()));
						}
						else
						{
							writer.writeAsciiStreamWithLength32(data.getASCIIStreamNoConvert(),
									getLength(data.getASCIIStreamNoConvert()));
						}
						//Reset it to the connection level unicode transliterator for next parameter
						writer.transliterator = conn.unicodeTransliterator;
					}
					break;
				}

				case 38:
					// The width is both the length prefix and the choice of accessor. For example,
					// a TINYINT of 200 is held as short 200 and written as the single byte 0xC8.
					writer.writeInt8(actualLength);

					// Force appropriate conversion to the desired integral type
					if (actualLength == 1)
						writer.writeInt8((byte) data.getShortNoConvert());
					else if (actualLength == 2)
						writer.writeInt16(data.getShortNoConvert());
					else if (actualLength == 4)
						writer.writeInt32(data.getIntegerNoConvert());
					else if (actualLength == 8)
						writer.writeInt64(data.getLongNoConvert());
					else
					{
						UtilDebug.ElleFen_assert("Unexpected TDS_INTN actualLength defined", actualLength == 0);
					}
					break;

				case 48:
					// Types 48, 52, 56, 62 and 127 are never chosen by prepareData or the output
					// initializers. Only initializeInternalParam can set them, and they carry no
					// length prefix.
					writer.writeInt8(data.getByte(exceptions));
					break;

				case 52:
					writer.writeInt16(data.getShortNoConvert());
					break;

				case 56:
					writer.writeInt32(data.getIntegerNoConvert());
					break;

				case 62:
					writer.writeIEEE64BitDouble(data.getDoubleNoConvert());
					break;

				case 99:
				{
					if (data.getType() == 10)
					{
						writer.writeStringAsUCS2WithLength32(data.getStringNoConvert());
					}
					else if (data.getType() == 15)
					{
						writer.writeAsciiStreamWithLength32(data.getASCIIStreamNoConvert(),
								getLength(data.getASCIIStreamNoConvert()));
					}
					else
					{
						writer.writeReaderWithLength32(data.getCharacterStreamReaderNoConvert(),
								getLength(data.getCharacterStreamReaderNoConvert()));
					}
					break;
				}

				case 104:
					// A non-null bit is a length byte of 1 followed by 0 or 1.
					writer.writeInt8(1);
					writer.writeInt8(data.getBooleanNoConvert() ? 1 : 0);
					break;

				case 106:
				case 108:
				{
					// Example: -12.34 gives sign byte 0 and magnitude 1234. Its big-endian bytes
					// 04 D2 are reversed to D2 04 and padded with zeros to 16 bytes.
					BigDecimal value = data.getBigDecimalNoConvert();

					// Write the total byte length of the datum
					writer.writeInt8(actualLength);

					// Write the sign
					writer.writeInt8(value.signum() == -1 ? 0 : 1);

					// remove BigDecimal's scale to give us the integer value of the decimal
					BigDecimal decimal = value.abs();
					// get the big endian bytes of the integer value
					byte temp[] = decimal.movePointRight(decimal.scale()).toBigInteger().toByteArray();

					// Flip big endian to little endian
					UtilByteArray.reverse(temp);

					// temp can be at most 16 bytes, or it is too long
					if (temp.length > 16)
					{
						// toByteArray keeps a sign bit, so any magnitude of 2^127 or more needs 17
						// bytes and raises error 7013.
						String[] args = {  value.toString() };
						throw exceptions.getException(7013, args);
					}

					// Write the value padded to 16 bytes
					byte bytes[] = UtilByteArray.allocate(16,0);

					System.arraycopy(temp, 0, bytes, 0, temp.length);
					writer.writeBytes(bytes);

					break;
				}

				case 109:
					// Length 4 selects a 32-bit float and length 8 a 64-bit double, matching REAL
					// and FLOAT from prepareData.
					writer.writeInt8(actualLength);
					if (actualLength == 4)
						writer.writeIEEE32BitFloat(data.getFloatNoConvert());
					else if (actualLength == 8)
						writer.writeIEEE64BitDouble(data.getDoubleNoConvert());
					else
					{
						UtilDebug.ElleFen_assert("Unexpected TDS_FLTN actualLength defined", false);
					}
					break;

				case 111:
				{
					// toDaysFraction splits the timestamp into two ints, written after the length
					// byte 8.
					int temp[] = TDSDateTime.toDaysFraction(data.getTimestampNoConvert());

					writer.writeInt8(actualLength);

					writer.writeInt32(temp[0]);
					writer.writeInt32(temp[1]);
					break;
				}

				case 127:
					writer.writeInt64(data.getLongNoConvert());
					break;

				default:
					UtilDebug.ElleFen_assert("Unexpected tdsType", false);
					break;
			}
		}
		else if(
					((maxLength==65535) &&
						((tdsType == -89)
								|| (tdsType == -25)
								|| (tdsType == -91)
									))
						|| tdsType == -15
							)
				writer.writeInt64(-1L);
			else
			{
				// Max types and XML already got the 8-byte -1 above. All other nulls send
				// actualLength through writeLength: -1 for null strings and binary, 0 for null
				// numbers, bits and datetimes.
				writeLength(writer, actualLength);
			}
		}

	/**
	 * Writes a length in the width the TDS type uses: 2 bytes for the binary, varchar and nvarchar
	 * codes, and 4 bytes for image, text and ntext. Nullable fixed types use 1 byte and fixed
	 * types nothing. write uses it both for the maximum length in type info and for the null
	 * length.
	 */
	private void writeLength(SQLServerByteOrderedDataWriter writer, int length)
			throws UtilException
	{
		switch (this.tdsType)
		{
		case -91:
		case -89:
		case -83:
		{
			// length as int16 on 2 bytes
			writer.writeInt16(length);
			break;
		}
		case -25:
		{
			// length as int16 on 2 bytes
			writer.writeInt16(length);
			break;
		}
		case -15:
		{
			// XML type info holds a single zero byte here, whatever length is passed.
			writer.writeInt8(0);
			break;
		}
		case 34:
		case 35:
		{
			// length as int32 on 4 bytes
			writer.writeInt32(length);
			break;
		}
		case 38:
		case 104:
		case 106:
		case 108:
		case 109:
		case 111:
		{
			// length as int8 on 1 byte
			writer.writeInt8(length);
			break;
		}
		case 48:
		case 50:
		case 52:
		case 56:
		case 61:
		case 62:
		case 127:
		{
			// fixed length types, no length written
			break;
		}
		case 99:
		{
			// length as int32 on 4 bytes
			writer.writeInt32(length);
			break;
		}

		default:
		{
			UtilDebug.ElleFen_assert("Unexpected tdsType", false);
			break;
		}
		}
	}
	/*
	 * Whether the native type has changed since the last recordState call.
	 */
	final boolean hasStateChanged() {

		// Only the native type index is compared, so a change of length within the same declared
		// type is not reported; for example, 10 versus 100 characters of varchar(8000).
		if (describedNativeTypeNameIndex != nativeTypeNameIndex) {
				return true;
		}
		return false;
	}

	//
	// Saves the current native type for later hasStateChanged checks
	final void recordState() {
		// Before the first call the recorded index is 0, the bit entry, so a first bit binding
		// reports no change.
		this.describedNativeTypeNameIndex = nativeTypeNameIndex;
	}

	private int getLength(InputStream s) throws SQLException {
		// The cast requires the stream to be a BaseInputStreamWrapper; the long from
		// determineLength is narrowed to int.
		BaseInputStreamWrapper b = ((BaseInputStreamWrapper) s);
		return (int) b.determineLength();
	}

	private int getLength(Reader s) throws SQLException{
		// The cast requires a BaseCharacterStreamWrapper; its long length is narrowed to int the
		// same way.
		BaseCharacterStreamWrapper c = ((BaseCharacterStreamWrapper) s);
		return (int) c.determineLength();
	}


	/**
	 * convertBigDecimaltoPlainString clears this buffer with setLength(0) before each use.
	 */
	StringBuffer stringBufferForConversion;

	/**
	 * Output-only parameters have no value, so actualLength -1 is their null length. With
	 * userSuppliedType 2 and a server-reported type, xml selects the XML type, and varchar, char
	 * or varchar(max) set nativeType 1, the non-Unicode choice. A maxLength of 65535 already held
	 * chooses the max form; anything else becomes 8000.
	 */
	final void initializeUserStringOutputParam(int userSuppliedType) throws SQLException{

				int nativeType = userSuppliedType;
				actualLength = -1;

				if(userSuppliedType == 2 && serverReportedNativeType != null) {
					if(serverReportedNativeType.equals("xml")){
						nativeTypeNameIndex = XML;
						tdsType = -15;
						return;
					}
					if(serverReportedNativeType.equals("varchar") || serverReportedNativeType.equals("char") || serverReportedNativeType.equals("varchar(max)")){
						nativeType = 1;
					}
				}

					if(maxLength == 65535){
						if(nativeType == 1) {
							nativeTypeNameIndex = VARCHARMAX;
							tdsType = -89;
						}
						else
						{
							nativeTypeNameIndex = NVARCHARMAX;
							tdsType = -25;
						}
					}
					else
					{
						if(nativeType == 1)
						{
							nativeTypeNameIndex = VARCHAR;
							tdsType = -89;
						}
						else
						{
							nativeTypeNameIndex = NVARCHAR;
							tdsType = -25;
						}
						maxLength = 8000;
					}
	}

		final void initializeUserBinaryOutputParam(int userSuppliedType) throws SQLException{
							// Only userSuppliedType 2 with a server-reported varbinary(max)
							// declares varbinary(max); every other case gets varbinary(8000).
							// actualLength -1 makes write send the null length.
							if(userSuppliedType == 2 && serverReportedNativeType != null
									&& serverReportedNativeType.equals("varbinary(max)")) {
								nativeTypeNameIndex = VARBINARYMAX;
								tdsType = -91;
								maxLength = 65535;
							}
							else
							{
								nativeTypeNameIndex = VARBINARY;
								tdsType = -91;
								maxLength = 8000;
							}

					actualLength = -1;
	}

	/**
	 * Builds the plain decimal text from the unscaled digits and the scale whenever toString would
	 * use exponent form.
	 */
	final String convertBigDecimaltoPlainString(BigDecimal BD)
	{
		String strVal = BD.toString();
		//if strVal does not contain the exponent 'E', no need to do any of the pre-processing
		if(strVal.indexOf('E') == -1)
			return strVal;

		//if scale < 0, explicity set it to 0, so that we don't get values like "1E+4" for BigDecimal(10000)
		//for which, toString() returns "1E+4" and not "10000"
		if(BD.scale() < 0)
			BD=BD.setScale(0);

		//optimization for plain unscaled values
		if(BD.scale() == 0)
			return BD.unscaledValue().toString();

		// Example: 1.23E-10 has unscaled value 123 and scale 12, so precision is 3 and
		// decimalIndex is 3 - 12 = -9.
		String unscaledStrWithoutSign = BD.unscaledValue().abs().toString();
		int signum = BD.signum();
		int precision = unscaledStrWithoutSign.length();
		int scale = BD.scale();
		String retval;
		// decimalIndex counts the digits before the point; for example, unscaled 12345 with scale
		// 2 gives 3 and "123.45". A negative value is the number of zeros after "0.".
		int decimalIndex = precision - scale;
		if( decimalIndex == 0 )
		{
			// no integral value, prepend 0.
			return signum < 0 ? "-0." + unscaledStrWithoutSign : "0." + unscaledStrWithoutSign;
		}

		else if (decimalIndex > 0)
		{
			this.stringBufferForConversion.setLength(0);
			this.stringBufferForConversion.append(unscaledStrWithoutSign);
			this.stringBufferForConversion.insert(decimalIndex,'.');
			//put back sign if required
			if( signum < 0 )
				this.stringBufferForConversion.insert(0, '-');
			retval = this.stringBufferForConversion.toString();
			return retval; 
		}
		
		else  //decimalIndex is less than zero, prepend "0." + zeros
		{
			this.stringBufferForConversion.setLength(0);
			// Capacity covers "-0.", the -decimalIndex zeros and the digits. 1.23E-10 becomes
			// "0.000000000123", with nine zeros.
			this.stringBufferForConversion.ensureCapacity(unscaledStrWithoutSign.length() - decimalIndex + 3);

			this.stringBufferForConversion.append( signum < 0 ? "-0." : "0." );
			for( int zeros=0 ; zeros < (-decimalIndex) ; zeros++)
				this.stringBufferForConversion.append('0');
			this.stringBufferForConversion.append(unscaledStrWithoutSign);

			return this.stringBufferForConversion.toString();
		}

	}
}
