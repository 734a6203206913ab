/*
 * Builds the metadata for one Oracle result column from the native type code and sizes the server
 * reports, and maps the column's character set id to a code page name. The constructor first
 * resets the base fields, then records the name, nullability and character set. A switch on the
 * native type code then fills in the JDBC type, type name, precision, scale, display size, and the
 * define length and scale used to fetch the value. Some branches read connection options that
 * change the reported JDBC type or the number precision. getExportColumnCodePage reads only
 * charSetId, which the constructor sets.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.Types;

public class OracleColumn extends BaseColumn
{
   private static String footprint = "$Revision:   3.25.1.0  $";
   /**
    * Native type code passed to the constructor; it selects the switch branch that sets every
    * other type property.
    */
   public int OCINativeType;	
   public boolean isSupportedColumnType;
    
   /**
    * Character set id reported for the column; for id 2000 with form 2 the constructor halves the
    * character lengths, and getExportColumnCodePage maps the id to a code page name.
    */
   public int charSetId;
   /**
    * Form 2 makes varchar2, char and character lob columns report their national variants
    * nvarchar2, nchar and nclob.
    */
   public int charSetForm;
   public UtilTransliterator transliterator;

   /**
    * Byte length used to fetch the column; it is set per type and raised to at least 1 at the end
    * of the constructor. For national columns it keeps the byte count from before halving, so it
    * can exceed precision.
    */
   public int m_defineMaxLength;
   /**
    * Scale used when fetching; numbers and timestamps fetch with 0 even when the reported scale is
    * not 0.
    */
   public int m_defineScale;

   /**
    * Set before the switch when the define length is 0; the long and long raw branches run
    * afterwards and clear it again.
    */
   public boolean isAlwaysNull;
   public byte[] data;
   public int len;
   public int indicator;
   public OracleColumn(int OCINativeType, String name, int defineLength,
      int precision, int displaySize, int scale, int nullable,
      int dbCharSetId, int dbCharSetForm, OracleImplConnection con,
      UtilTransliterator transliterator)
   {
      // Called before any field is set here, so whatever it assigns is overwritten by the values
      // below.
      super.initializeFields();
      this.OCINativeType = OCINativeType;
      this.isSupportedColumnType = true;
      // Any positive nullable flag means nullable, and 0 or a negative value means no nulls; the
      // rowid branch later forces no nulls.
      this.isNullable = nullable > 0 ? java.sql.ResultSetMetaData.columnNullable 
                      : java.sql.ResultSetMetaData.columnNoNulls;
      this.name = name;
      this.label = name;
      this.charSetId = dbCharSetId;
      this.charSetForm = dbCharSetForm;
      this.transliterator = transliterator;

      /* A zero define length marks a column that is always null. */
      if (defineLength == 0)
         this.isAlwaysNull = true;

      switch (this.OCINativeType) {

         case 1: {   /* varchar2 */
            if (this.charSetForm == 2) {
               this.typeName = "nvarchar2";
               // With JDBC 3 types turned on, the national column reports plain VARCHAR instead of
               // NVARCHAR, while the type name stays nvarchar2.
               setType((con.connection.getUseJDBC3Types())? Types.VARCHAR : Types.NVARCHAR);
            }
            else {
               this.typeName = "varchar2";
               setType(Types.VARCHAR);
            }
            // Saved before the halving below, so the fetch length stays the full byte count.
            this.m_defineMaxLength = defineLength;
            // Integer division: a define length of 41 with charSetId 2000 and form 2 gives
            // precision 20, and the define length stays 41.
            if ((this.charSetId == 2000) && (this.charSetForm == 2))
               defineLength = (defineLength / 2);
            // A zero or negative length still reports precision 1, for example for an always-null
            // column.
            this.precision = (defineLength < 1) ? 1 : defineLength;
            this.displaySize = displaySize;
            this.scale = 0;
            this.isCaseSensitive = true;
            this.isSigned = false;
            this.m_defineScale = this.scale;
            break;
         }

         case 2: {   /*  number data type */
            boolean setAsNumber;
            this.m_defineMaxLength = 22;
            boolean allowMaxFloat = con.getAllowMaxFloat();
            // Scale -127 with a nonzero precision marks a float; precision 0 with scale -127 or 0
            // marks an unconstrained number; every other pair is treated as number with a
            // precision and a scale.
            if ((precision != 0) && (scale == -127)) {
               this.typeName = "float";
               if (allowMaxFloat) {
                  /* binary precision to decimal digits */
                  this.precision = (int) ((double) (precision) * 0.30103);
                  this.scale = -127;
               }
               else {
                  // Without the allow-max-float option, the float is reported as DOUBLE with 15
                  // digits, scale 0 and display size 25, set further down.
                  this.precision = 15;
                  this.scale = 0;
               }
               setAsNumber = allowMaxFloat;  /* DECIMAL if allowMaxFloat is set, otherwise DOUBLE */
            }
            else if ((precision == 0) && (scale == -127 || scale == 0)) {   /* number with no precision and no scale */
               this.typeName = "number";
               setType(Types.DECIMAL);
               this.displaySize = 40 ;
               // Option value 1 reports precision 38 and scale 127 for an unconstrained number,
               // and any other value reports 0 and 0. The break skips the shared display size
               // code, so the display size stays 40 and the define scale stays at its default of
               // 0.
               if(con.getNumberPrecisionScaleOption() == 1) {
                  this.precision = 38;
                  this.scale = 127;
               }
               else {
                  this.precision = 0;
                  this.scale = 0;
               } 
               break;
            }
            else {    /* regular number */
               this.typeName = "number";
               this.precision = precision;
               this.scale = scale;
               setAsNumber = true;
            }       

            if (setAsNumber) {
               setType(Types.DECIMAL);

               // Worked display sizes: number(10,2) gives 10 + 1 = 11, plus 1 for the radix point,
               // so 12; number(5,-3) gives 6 + 3 = 9; precision 0 with scale 2 starts at 22 and
               // gives 23.
               if (this.precision == 0)
                  this.displaySize = 22;
               else
                  this.displaySize = this.precision + 1; /* sign chars */
               /* radix point */
               if (this.scale > 0)
                  this.displaySize += 1;
               /* scientific notation */
               if (this.scale < 0)
                  this.displaySize -= this.scale;
            }
            else {   /* treat as a float type (DOUBLE) */
               setType(Types.DOUBLE);
               this.displaySize = 25;
            }

            this.m_defineScale = 0;
            break;   /* end number data type */
         }

         case 8: { /* long */
            setType(Types.LONGVARCHAR);

            this.typeName = "long";
            // Long types report Integer.MAX_VALUE for precision and display size, and the same
            // value becomes the define length.
            this.precision = Integer.MAX_VALUE;
            this.displaySize = Integer.MAX_VALUE;
            this.scale = 0;
            this.isCaseSensitive = true;
            this.isSigned = false;
            this.isSearchable = 1;
            // Clears the flag set before the switch for a zero define length, so a long column is
            // never marked always null.
            this.isAlwaysNull = false;
            this.m_defineMaxLength = this.precision;
            this.m_defineScale = this.scale;
            break;   /* end long data type */
         }
         case 24: {   /* long raw */
            setType(Types.LONGVARBINARY);

            this.typeName = "long raw";
            this.precision = Integer.MAX_VALUE;
            this.displaySize = Integer.MAX_VALUE;
            this.scale = 0;
            this.isSigned = false;
            this.isSearchable = 1;
            this.isAlwaysNull = false;
            this.m_defineMaxLength = this.precision;
            this.m_defineScale = this.scale;
            break;   /* end long raw data type */
         }
         case 113: {   /* blob */
            setType(Types.BLOB);

            this.typeName = "blob";
            this.precision = Integer.MAX_VALUE;
            this.displaySize = Integer.MAX_VALUE;
            this.scale = 0;
            this.isSigned = false;
            this.isSearchable = 1;
            // The define length comes from the connection's maxLocatorLength, not from the
            // defineLength argument.
            this.m_defineMaxLength = con.maxLocatorLength;
            this.m_defineScale = this.scale;
            break;
         }
         case 114: {   /* bfile */
            // bfile reports the same BLOB type as blob, but unlike blob it is marked not writable.
            setType(Types.BLOB);

            this.typeName = "bfile";
            this.precision = Integer.MAX_VALUE;
            this.displaySize = Integer.MAX_VALUE;
            this.scale = 0;
            this.isSigned = false;
            this.isSearchable = 1;
            this.isWritable = false;
            this.m_defineMaxLength = con.maxLocatorLength;
            this.m_defineScale = this.scale;
            break;
         }
         case 12: {   /* date */
            setType(Types.TIMESTAMP);
            this.typeName = "date";
            // date reports TIMESTAMP with 19 digits and display size 19, but its define length is
            // 7.
            this.precision = 19;
            this.scale = 0;
            this.displaySize = 19;
            this.isSigned = false;
            this.m_defineMaxLength = 7;
            this.m_defineScale = 0;
            break;
         }
         case 23: {   /* Variable length raw array */
            setType(Types.VARBINARY);

            this.typeName = "raw";
            this.precision = defineLength;
            // Display size is twice the byte length, so a raw of 16 bytes shows 32 characters.
            this.displaySize = (this.precision * 2);
            this.scale = 0;
            this.isSigned = false;
            this.m_defineMaxLength = defineLength;
            this.m_defineScale = this.scale;
            break;
         }
         case 96: {   /* Fixed length char array */
            if (this.charSetForm == 2) {
               this.typeName = "nchar";
               setType((con.connection.getUseJDBC3Types())? Types.CHAR : Types.NCHAR);
            }
            else {
               this.typeName = "char";
               setType(Types.CHAR);
            }
            this.m_defineMaxLength = defineLength;
            if (this.charSetId == 2000 && this.charSetForm == 2)
               defineLength = defineLength / 2;
            this.precision = (defineLength < 1) ? 1 : defineLength;
            this.displaySize = displaySize;
            this.scale = 0;
            this.isCaseSensitive = true;
            this.isSigned = false;
            this.m_defineScale = this.scale;
            break;
         }
         case 11:
         // Codes 11 and 104 both report a fixed 18-character rowid that is never null, not
         // writable and fetched as 18 bytes.
         case 104:  /* Rowid string */
         {
            setType(Types.VARCHAR);

            this.typeName = "rowid";
            this.isNullable = java.sql.ResultSetMetaData.columnNoNulls;
            this.precision = 18;
            this.displaySize = 18;
            this.scale = 0;
            this.isSigned = false;
            this.isWritable = false;
            this.isCaseSensitive = true;
            this.m_defineMaxLength = 18;
            this.m_defineScale = this.scale;
            break;    /* end rowid */
         }
         case 208: /* urowid */
         {
            setType(Types.VARCHAR);
    
            this.typeName = "urowid";
            this.scale = 0;
            this.isSigned = false;
            // urowid takes all three lengths from defineLength; a zero length leaves precision and
            // display size at 0, while the define length is raised to 1 after the switch.
            this.m_defineMaxLength = defineLength;
            this.displaySize = defineLength;
            this.precision = defineLength;
            this.isWritable = false;
            this.isCaseSensitive = true;
            this.m_defineScale = this.scale;
            break;    /* end urowid */
         }
         case 180: {   /* timestamp */
            /* The precision is 19 to support YYYY-MM-DD HH24:MI:SS and no fractional
               seconds scale of 9 is supported which is 29 digits. Add 1 if scale exists
                for the dot. */
            setType(Types.TIMESTAMP);
            this.typeName = "timestamp";

            // For scale 6 this gives 19 + 1 + 6 = 26; with scale 0 the dot is not counted and
            // precision is 19.
            this.precision = 19 + ((scale > 0)? 1 : 0) + scale;
            this.scale = scale;
            this.displaySize = this.precision;
            this.isSigned = false;
            this.m_defineMaxLength = 11;
            this.m_defineScale = 0;
            break;
         }
         case 181: {   /* timestamp with time zone */
            // With FetchTSWTZasTimestamp set, the column reports TIMESTAMP sized like a plain
            // timestamp. Otherwise it reports VARCHAR with 7 more characters, so scale 6 gives
            // precision 33, and the reported scale is 0.
            if (con.FetchTSWTZasTimestamp) {
                setType(Types.TIMESTAMP);
                this.precision = 19 + ((scale > 0)? 1 : 0) + scale;
                this.scale = scale;
                this.displaySize = this.precision;
                this.isSigned = false;
            } else {
                setType(Types.VARCHAR);
                this.precision = 19 + ((scale > 0)? 1 : 0) + scale + 7;
                this.displaySize = this.precision;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
            }
            this.typeName = "timestamp with time zone";
            // Both paths fetch with define length 13 and define scale 0.
            this.m_defineMaxLength = 13;
            this.m_defineScale = 0;
            break;
        }
        case 231: {   /* timestamp with local time zone */
            /* The precision is 19 to support YYYY-MM-DD HH24:MI:SS and no fractional
               seconds scale of 9 is supported which is 29 digits. Add 1 if scale exists
                for the dot. */
            setType(Types.TIMESTAMP);
            this.typeName = "timestamp with local time zone";

            this.precision = 19 + ((scale > 0)? 1 : 0) + scale;
            this.scale = scale;
            this.displaySize = this.precision;
            this.isSigned = false;
            this.m_defineMaxLength = 11;
            this.m_defineScale = 0;
            break;
        }
        case 183: {   /* interval day to second */
            // Only the type and name are set here; the other properties keep the values from
            // initializeFields, and the define length becomes 1 through the rule after the switch.
            setType(Types.DECIMAL);
            this.typeName = "interval day to second";
            break;
        }
        case 112: {  /* character lob */
        	if (this.charSetForm == 2) {
        		this.typeName = "nclob";
        		setType((con.connection.getUseJDBC3Types())? Types.CLOB : Types.NCLOB);
        	}
        	else {
        		this.typeName = "clob";
        		setType(Types.CLOB);
        	}
        	this.precision = Integer.MAX_VALUE;
        	this.displaySize = Integer.MAX_VALUE;
        	this.scale = 0;
        	this.isCaseSensitive = true;
            this.isSigned = false;
            this.isSearchable = 1;
            this.m_defineMaxLength = con.maxLocatorLength;
            this.m_defineScale = this.scale;
        	break;
        }
        case 100: {   /* binary_float */
        	setType(Types.REAL);
        	this.typeName = "binary_float";
           // binary_float and binary_double fetch as 4 and 8 bytes, and their define scale copies
           // whatever scale is already set.
           this.m_defineMaxLength = 4;
           this.m_defineScale = this.scale;
        	break;
        }
        case 101: {   /* binary_double */
        	setType(Types.DOUBLE);
        	this.typeName = "binary_double";
           this.m_defineMaxLength = 8;
           this.m_defineScale = this.scale;
        	break;
        }
        case 109: {  /* xmltype */
            // reported as CLOB when JDBC3 types are used
        	setType((con.connection.getUseJDBC3Types())?  Types.CLOB : Types.SQLXML); 
            this.typeName = "XMLTYPE";
            this.precision = Integer.MAX_VALUE;
            this.displaySize = Integer.MAX_VALUE;
            this.scale = 0;
            this.isCaseSensitive = true;
            this.isSigned = false;
            this.isSearchable = 1;
            this.m_defineMaxLength = con.maxLocatorLength;
            this.m_defineScale = this.scale;
            break;
        }
        default:
         // Unlisted codes get only this type name; the JDBC type and sizes keep the values set
         // before the switch.
         this.typeName = "unknown";
         break;

      }
      /* The define length must be at least one byte. */
      if (this.m_defineMaxLength == 0) this.m_defineMaxLength = 1;
   }


   /**
    * Maps charSetId through a fixed switch and ignores charSetForm. Several ids share a name, for
    * example 5 and 90 both give IBM037, and 178 gives windows-1252. Any id not listed, including
    * 0, falls to UTF-8.
    */
   public String getExportColumnCodePage()
   {
      String exportColumnCodePage;
      switch ( this.charSetId ) {
      
         case 1:
            exportColumnCodePage = "us-ascii";
            break;
         
         case 2:
         case 31:
            exportColumnCodePage = "iso-8859-1";
            break;

         case 4:
            exportColumnCodePage = "IBM437";
            break;

         case 5:
            exportColumnCodePage = "IBM037";
            break;

         case 6:
            exportColumnCodePage = "IBM500";
            break;

         case 7:
            exportColumnCodePage = "IBM01140";
            break;

         case 8:
            exportColumnCodePage = "IBM285";
            break;

         case 9:
            exportColumnCodePage = "IBM01146";
            break;

         case 10:
            exportColumnCodePage = "IBM850";
            break;

         case 27:
            exportColumnCodePage = "IBM01148";
            break;
            
         case 32:
            exportColumnCodePage = "iso-8859-2";
            break;
            
         case 33:
            exportColumnCodePage = "iso-8859-3";
            break;
            
         case 34:
            exportColumnCodePage = "iso-8859-4";
            break;
            
         case 35:
            exportColumnCodePage = "iso-8859-5";
            break;
            
         case 37:
            exportColumnCodePage = "iso-8859-7";
            break;
            
         case 38:
            exportColumnCodePage = "iso-8859-8";
            break;
            
         case 39:
            exportColumnCodePage = "iso-8859-9";
            break;

         case 45:
            exportColumnCodePage = "windows-1258";
            break;
            
         case 46:
            exportColumnCodePage = "iso-8859-15";
            break;
          
         case 47:
            exportColumnCodePage = "iso-8859-13";
            break;

         case 70:
            exportColumnCodePage = "IBM420";
            break;

         case 90:
            exportColumnCodePage = "IBM037";
            break;

         case 91:
            exportColumnCodePage = "IBM500";
            break;

         case 92:
            exportColumnCodePage = "IBM424";
            break;

         case 93:
            exportColumnCodePage = "IBM1026";
            break;

         case 94:
            exportColumnCodePage = "IBM871";
            break;

         case 95:
            exportColumnCodePage = "IBM284";
            break;

         case 97:
            exportColumnCodePage = "IBM01140";
            break;

         case 98:
            exportColumnCodePage = "IBM01145";
            break;

         case 99:
            exportColumnCodePage = "IBM01148";
            break;

         case 150:
            exportColumnCodePage = "IBM852";
            break;

         case 152:
            exportColumnCodePage = "IBM866";
            break;

         case 154:
            exportColumnCodePage = "IBM862";
            break;

         case 155:
            exportColumnCodePage = "IBM855";
            break;

         case 156:
            exportColumnCodePage = "IBM857";
            break;

         case 160:
            exportColumnCodePage = "IBM860";
            break;

         case 161:
            exportColumnCodePage = "IBM861";
            break;
            
         case 170:
            exportColumnCodePage = "windows-1250";
            break;
           
         case 171:
            exportColumnCodePage = "windows-1251";
            break;
            
         case 174:
            exportColumnCodePage = "windows-1253";
            break;
              
         case 175:
            exportColumnCodePage = "windows-1255";
            break;
              
         case 177:
            exportColumnCodePage = "windows-1254";
            break;
              
         case 178:
            exportColumnCodePage = "windows-1252";
            break;

         case 179:
            exportColumnCodePage = "windows-1257";
            break;

         case 180:
            exportColumnCodePage = "IBM273";
            break;

         case 181:
            exportColumnCodePage = "IBM280";
            break;

         case 182:
            exportColumnCodePage = "IBM277";
            break;

         case 183:
            exportColumnCodePage = "IBM278";
            break;

         case 184:
            exportColumnCodePage = "IBM870";
            break;

         case 186:
            exportColumnCodePage = "IBM297";
            break;

         case 189:
            exportColumnCodePage = "IBM01141";
            break;

         case 190:
            exportColumnCodePage = "IBM865";
            break;

         case 197:
            exportColumnCodePage = "IBM775";
            break;

         case 198:
            exportColumnCodePage = "IBM01142";
            break;

         case 199:
            exportColumnCodePage = "IBM01143";
            break;

         case 200:
            exportColumnCodePage = "IBM01144";
            break;

         case 208:
            exportColumnCodePage = "IBM01147";
            break;

         case 301:
            exportColumnCodePage = "IBM870";
            break;

         case 312:
            exportColumnCodePage = "IBM1026";
            break;

         case 315:
            exportColumnCodePage = "IBM424";
            break;

         case 316:
            exportColumnCodePage = "IBM870";
            break;

         case 320:
            exportColumnCodePage = "IBM420";
            break;
            
         case 351:
         case 352:
            exportColumnCodePage = "MACINTOSH";
            break;

         case 385:
            exportColumnCodePage = "IBM869";
            break;

         case 390:
            exportColumnCodePage = "IBM863";
            break;

         case 560:
            exportColumnCodePage = "windows-1256";
            break;

         case 829:
         case 830:
         case 831:
         case 837:
            exportColumnCodePage = "euc-jp";
            break;

         case 832:
         case 834:
         case 838:
            exportColumnCodePage = "ibm-943_P14A-2000";
            break;

         case 840:
            exportColumnCodePage = "euc-kr";
            break;

         case 850:
         case 852:
            exportColumnCodePage = "GBK" ;
            break;

         case 865:
            exportColumnCodePage = "Big5" ;
            break;

         case 9996:
            exportColumnCodePage = "hz-gb-2312";
            break;

         case 9997:
            exportColumnCodePage = "iso-2022-kr";
            break;

         case 9999:
            exportColumnCodePage = "iso-2022-jp";
            break;

         // Anything not listed is treated as a unicode code page.
         default:
            exportColumnCodePage = "UTF-8";
            break;
      }

      // Every path, including the default, assigns a name, so the result is never null.
      return exportColumnCodePage;

   }

}
