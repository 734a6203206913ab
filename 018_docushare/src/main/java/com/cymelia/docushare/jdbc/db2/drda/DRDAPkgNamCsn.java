/*
 * Bundles the database, collection and package names, the section number and the consistency token
 * that openQuery writes through writePKGNAMCSN. The package name and section number can be changed
 * later, so one instance can serve several sections.
 */
package com.cymelia.docushare.jdbc.db2.drda;

public class DRDAPkgNamCsn
{
    private static String footprint = "$Revision:   3.3.8.0  $";

    public String databaseName;
    public String collectionId;
    public String packageName;
    public String consistencyToken;

    public int    sectionNumber;
    public byte[] queryInstanceId;

    /**
     * A null consistencyToken falls back to the fixed string JDBC4DB2. queryInstanceId is not set
     * here and stays null.
     */
    public DRDAPkgNamCsn(String databaseName, 
                         String collectionId, 
                         String packageName, 
                         int    sectionNumber,
                         String consistencyToken)
    {
        this.databaseName = databaseName;
        this.collectionId = collectionId;
        this.packageName  = packageName;
        this.sectionNumber = sectionNumber;

        if (consistencyToken != null)
          this.consistencyToken = consistencyToken;
        else
          this.consistencyToken = "JDBC4DB2";
    }

    public void setPackageName(String pkgName)
    {
      packageName = pkgName;
    }

    public void setSectionNumber(int sectionNumber)
    {
      this.sectionNumber = sectionNumber;
    }

    public int getSectionNumber()
    {
      return this.sectionNumber;
    }
}
