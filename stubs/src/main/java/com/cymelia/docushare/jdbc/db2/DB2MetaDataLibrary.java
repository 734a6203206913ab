/*
 * Stand-in for DB2MetaDataLibrary of the bundled DB2 driver's implementation layer, whose DRDA wire
 * protocol is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetFilterDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetSortDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseTypeInfos;

/**
 * The catalog queries behind DatabaseMetaData for each DB2 platform (AS/400, MVS, UDB). They are
 * part of the driver layer that is not shipped, so asking for one reports it.
 */
public class DB2MetaDataLibrary {

    public String catalogName;
    private final DB2ImplConnection con;
    private final String catalogSchema;
    private final String catalogSchema2;

    public DB2MetaDataLibrary(DB2ImplConnection con, String catalogSchema, String catalogSchema2) {
        this.con = con;
        this.catalogSchema = catalogSchema;
        this.catalogSchema2 = catalogSchema2;
    }

    /**
     * Every builder below throws an unchecked exception instead of returning its query text, so a
     * caller that catches only SQLException will not catch it.
     */
    public String[] buildParameterSet(BaseResultSetFilterDescriptor p1, int p2, int p3) { throw UtilException.runtimeNotShipped(); }
    public BaseTypeInfos buildTypeInfo(BaseResultSetSortDescriptor p1) { throw UtilException.runtimeNotShipped(); }
    public String getAS400BestRowIdentifierString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400CatalogString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ColumnPrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400CrossReferenceString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ExportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400FunctionColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400FunctionString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ImportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400IndexInfoString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400PrimaryKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ProcedureColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400ProcedureString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400SchemaString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400TablePrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400TableString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getAS400VersionColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSBestRowIdentifierString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSCatalogString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSColumnPrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSCrossReferenceString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSExportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSFunctionColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSFunctionString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSImportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSIndexInfoString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSPrimaryKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSProcedureColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSProcedureString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSSchemaString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSTablePrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getMVSTableString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2, boolean p3) { throw UtilException.runtimeNotShipped(); }
    public String getMVSVersionColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getTableString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String[] getTableTypeNames() { throw UtilException.runtimeNotShipped(); }
    public String getUDBBestRowIdentifierString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBCatalogString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBColumnPrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBCrossReferenceString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBExportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBFunctionColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBFunctionString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBImportedKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBIndexInfoString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBPrimaryKeysString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBProcedureColumnsString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBProcedureString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBSchemaString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBTablePrivilegeString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
    public String getUDBTableString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2, boolean p3) { throw UtilException.runtimeNotShipped(); }
    public String getUDBVersionColumnString(BaseResultSetFilterDescriptor p1, BaseResultSetSortDescriptor p2) { throw UtilException.runtimeNotShipped(); }
}
