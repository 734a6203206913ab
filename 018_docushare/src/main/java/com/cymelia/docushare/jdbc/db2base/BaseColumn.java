/*
 * Holds the descriptive metadata of one result column in public fields, which callers read and
 * overwrite directly. initializeFields fills the defaults, and when a SQL type is given, setType
 * adds that type's size defaults from BaseData.getInfoForSQLType. getTransliterator supplies the
 * column's character-set converter, preferring an instance already set over one built from
 * transliteratorCharSet.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.ResultSetMetaData;

public class BaseColumn {
    private static String footprint =
        "$Revision:   3.6.1.0  $";

    public String catalogName;
    public int displaySize;
    public String label;
    public String name;
    public int type;
    public String typeName;
    public int precision;
    public int scale;
    public String schemaName;
    public String tableName;
    public boolean isAutoIncrement;
    public boolean isAutoIncrementDeterminedPostDescribe = false;
    public boolean isCaseSensitive;
    public boolean isCurrency;
    public boolean isDefinitelyWritable;
    /**
     * Holds one of the ResultSetMetaData nullability constants; it starts as
     * columnNullableUnknown.
     */
    public int isNullable;
    public boolean isReadOnly;
    public boolean isWritable;
    /**
     * Holds one of the four constants below; it starts as SEARCHABLE.
     */
    public int isSearchable;
    public static final int UNSEARCHABLE = 1;
    public static final int LIKE_ONLY = 2;
    public static final int EXCEPT_LIKE = 3;
    public static final int SEARCHABLE = 4;
    public boolean isHidden;
    public boolean isSigned;
    public boolean isKey;

    public int baseDataType;
    public UtilTransliterator transliterator;
    public String transliteratorCharSet;

    public BaseColumn(int type) {
        // Defaults come first so that setType only overrides the entries the type provides.
        initializeFields();
        setType(type);
    }

    public BaseColumn() {
        initializeFields();
    }
    public void initializeFields() {
        catalogName = "";
        // label and name start as null, while the other strings start empty.
        label = null;
        name = null;
        typeName = "";
        schemaName = "";
        tableName = "";

        isAutoIncrement = false;
        isCaseSensitive = false;
        isCurrency = false;
        isDefinitelyWritable = false;
        isWritable = true;
        isReadOnly = false;
        isNullable = ResultSetMetaData.columnNullableUnknown;
        isSearchable = BaseColumn.SEARCHABLE;
        isHidden = false;

        displaySize = 0;
        precision = 0;
        scale = 0;

        isSigned = true;
        isKey = false;
    }
    public void setType(int type) {
        this.type = type;
        
        int[] tempInfo;
        // The returned array holds, in order, display size, precision, scale and base data type.
        tempInfo = BaseData.getInfoForSQLType(this.type);
        
        // Take the type's defaults; -1 means no default for that entry
        if (tempInfo[0] != -1) {
            displaySize = tempInfo[0];
        }
        
        if (tempInfo[1] != -1) {
            precision = tempInfo[1];
        }
        
        if (tempInfo[2] != -1) {
            scale = tempInfo[2];
        }

        if (tempInfo[3] != -1) {
            baseDataType = tempInfo[3];
        }
    }

    public UtilTransliterator getTransliterator() {
        UtilTransliterator transliterator = null;

        if (this.transliterator != null) {
            transliterator = this.transliterator;
        }
        else if (this.transliteratorCharSet != null) {
            try {
                // A transliterator built from the charset is returned but not stored in
                // this.transliterator, so each such call builds a new one.
                transliterator =
                    UtilTransliterator.GetNewTransliterator(transliteratorCharSet);
            }
            catch (UtilException e) {
            }
        }
        
        return transliterator;
    }
    
    public String getExportColumnCodePage() {
        return "unknown";
    }
}
