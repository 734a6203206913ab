package com.cymelia.docushare.resource.jdbc.spi;

import com.cymelia.docushare.jdbcx.db2.DB2DataSource;
import com.cymelia.docushare.jdbcx.db2base.BaseDataSource;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnectionFactoryCommon;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAUtil;

/**
 * Resource adapter factory whose bean properties are stored directly on the DB2DataSource passed
 * to the superclass. Every accessor casts nativeDataSource to DB2DataSource, so the data source
 * created in the constructor must stay of that type.
 */
public class DB2ManagedConnectionFactory
	extends JCAManagedConnectionFactoryCommon {

	// Informs source code control of the file revision
	private static String footprint = "$Revision:   3.18.2.0  $";

	/**
	 * Creates the factory backed by a new DB2DataSource.
	 */
	public DB2ManagedConnectionFactory() {
		// The data source is created here and handed to the superclass, which exposes it as
		// nativeDataSource. Each instance owns its own DB2DataSource, so property values set on
		// one factory are not shared with another.
		super("DB2", new DB2DataSource());
	}
		
	/** 
	 * Getter for ForceFixRow.
	 * @return ForceFixRow
	 */
	public Boolean getForceFixRow() {
		// Wraps the primitive in a Boolean so the property is exposed with the same wrapper type
		// the setter accepts.
		return new Boolean(((DB2DataSource) nativeDataSource).getForceFixRow());
	}

	/** 
	 * Setter for ForceFixRow.
	 * @param b the value for ForceFixRow
	 */
	public void setForceFixRow(Boolean b) {
		// A null argument is ignored and the current value stays, so this setter cannot reset the
		// property. The same rule holds for every Boolean and Integer setter in this class.
		if (b == null) {
			return;
		}
		// Tracing happens only while a log writer is set. The writer is checked again after the
		// update, so a writer set or removed in between affects only the exit line.
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setForceFixRow(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setForceFixRow(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setForceFixRow");
		}
	}
	
	/**
	 *  Get the locationName
	 *  @return String - locationName
	 */
	public String getLocationName() {
		return ((DB2DataSource) nativeDataSource).getLocationName();
	}

	/**
	 *  Set the Location Name
	 */
	public void setLocationName(String str) {
		// Null and empty strings are both ignored, so a value set earlier can never be cleared
		// through this setter. The other String setters that use the same guard behave the same
		// way.
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setLocationName(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setLocationName(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setLocationName");
		}
	}

	/**
	 *  Get the CollectionId
	 *  @return String - collectionID
	 */
	public String getCollectionId() {
		return ((DB2DataSource) nativeDataSource).getCollectionId();
	}

	/**
	 *  Set the value for collection ID
	 */
	public void setCollectionId(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setCollectionId(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setCollectionId(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setCollectionId");
		}
	}

	/**
	 *  Get the packageCollection
	 *  @return String packageCollection
	 */
	public String getPackageCollection() {
		return ((DB2DataSource) nativeDataSource).getPackageCollection();
	}

	/**
	 *  Set the packageCollections
	 */
	public void setPackageCollection(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setPackageCollection(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setPackageCollection(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setPackageCollection");
		}
	}

	/**
	 *  Get the PackageName
	 *  @return String packageName
	 */
	public String getPackageName() {
		return ((DB2DataSource) nativeDataSource).getPackageName();
	}
		
	/**
	 *  Set the package name
	 */
	public void setPackageName(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setPackageName(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setPackageName(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setPackageName");
		}
	}

	/**
	 *  Get the with hold cursors setting
	 *  @return Boolean withHoldCursor Settings
	 */
	public Boolean getWithHoldCursors() {
		return new Boolean(((DB2DataSource) nativeDataSource).getWithHoldCursors());
	}
		
	/**
	 *  Set the WithHold Cursor
	 */
	public void setWithHoldCursors(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setWithHoldCursors(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setWithHoldCursors(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setWithHoldCursors");
		}
	}

	/**
	 *  Get the cancel timeout
	 *  @return Boolean
	 */
	public Boolean getEnableCancelTimeout() {
		return new Boolean(((DB2DataSource) nativeDataSource).getEnableCancelTimeout());
	}
		
	/**
	 *  Set the enable cancel timeout
	 */
	public void setEnableCancelTimeout(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setEnableCancelTimeout(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setEnableCancelTimeout(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setEnableCancelTimeout");
		}
	}

	/**
	 *  Get the default package flag
	 *  @return Boolean 
	 */
	public Boolean getCreateDefaultPackage() {
		return new Boolean(((DB2DataSource) nativeDataSource).getCreateDefaultPackage());
	}
		
	/**
	 *  Set the default package flag
	 */
	public void setCreateDefaultPackage(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setCreateDefaultPackage(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setCreateDefaultPackage(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setCreateDefaultPackage");
		}
	}

	/**
	 * Get the grant execute flag
	 * @return Boolean grantExecute
	 */
	public Boolean getGrantExecute() {
		return new Boolean(((DB2DataSource) nativeDataSource).getGrantExecute());
	}

	/**
	 * Set the grant execute flag
	 */
	public void setGrantExecute(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setGrantExecute(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setGrantExecute(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setGrantExecute");
		}
	}

	/**
	 * Get the grantee value
	 * @return String grantee 
	 */
	public String getGrantee() {
		return ((DB2DataSource) nativeDataSource).getGrantee();
	}

	/**
	 * Set the grantee value
	 */
	public void setGrantee(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setGrantee(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setGrantee(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setGrantee");
		}
	}

	/**
	 * Get the DB2 isolation level
	 *
	 */
	public String getIsolationLevel() {
		return ((DB2DataSource) nativeDataSource).getIsolationLevel();
	}

	/**
	 * Set the DB2 isolation level
	 *
	 */
	public void setIsolationLevel(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setIsolationLevel(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setIsolationLevel(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setIsolationLevel");
		}
	}

	/**
	 * Get the dynamicsection
	 * @return Integer
	 * 
	 */
	public Integer getDynamicSections() {
		// Wraps the int in an Integer to match the type the setter accepts.
		return new Integer(((DB2DataSource) nativeDataSource).getDynamicSections());
	}


	/**
	 * Set the Dynamic Section
	 */
	public void setDynamicSections(Integer i) {
		if (i == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setDynamicSections(Integer i)");
			logger.println("i = " + i);
		}
		((DB2DataSource) nativeDataSource).setDynamicSections(i.intValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setDynamicSections");
		}
	}

	/**
	 * Get the values to be appended to create table statements.
	 *
	 */
	public String getAddToCreateTable() {
		return ((DB2DataSource) nativeDataSource).getAddToCreateTable();
	}

	/**
	 * Set the values to be appended to create table statements.
	 *
	 */
	public void setAddToCreateTable(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setAddToCreateTable(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setAddToCreateTable(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setAddToCreateTable");
		}
	}

	/**
	 * Get the replace package status
	 * @return Boolean replacePackage
	 */
	public Boolean getReplacePackage() {
		return new Boolean(((DB2DataSource) nativeDataSource).getReplacePackage());
	}
		
	/**
	 * Set the replace package
	 *
	 */
	public void setReplacePackage(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setReplacePackage(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setReplacePackage(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setReplacePackage");
		}
	}

	/**
	 * Get the DB2 package owner
	 *
	 */
	public String getPackageOwner() {
		return ((DB2DataSource) nativeDataSource).getPackageOwner();
	}

	/**
	 * Set the DB2 package owner
	 *
	 */
	public void setPackageOwner(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setPackageOwner(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setPackageOwner(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setPackageOwner");
		}
	}

	/**
	 * Get the DB2 DefaultQualifier
	 *
	 */
	public String getDefaultQualifier() {
		return ((DB2DataSource) nativeDataSource).getDefaultQualifier();
	}

	/**
	 * Set the DB2 DefaultQualifier
	 *
	 */
	public void setDefaultQualifier(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setDefaultQualifier(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setDefaultQualifier(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setDefaultQualifier");
		}
	}

	/**
	 * Get the DB2 version name
	 * 
	 * @return String - version name
	 */
	public String getVersionName() {
		return ((DB2DataSource) nativeDataSource).getVersionName();
	}

	/**
	 * Set the DB2 version name
	 * 
	 * @param str - version name
	 */
	public void setVersionName(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setVersionName(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setVersionName(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setVersionName");
		}
	}

	/**
	 * Get the alternate ID
	 * 
	 * @return String
	 */
	public String getAlternateID() {
		return ((DB2DataSource) nativeDataSource).getAlternateID();
	}

	/**
	 * Set the alternate ID
	 * 
	 * @param str String
	 */
	public void setAlternateID(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setAlternateID(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setAlternateID(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setAlternateID");
		}
	}

	/**
	 * Get whether newlines should be stripped
	 * 
	 * @return Boolean
	 */
	public Boolean getStripNewlines() {
		return new Boolean(((DB2DataSource) nativeDataSource).getStripNewlines());
	}

	/**
	 * Set whether newlines should be stripped
	 * 
	 * @param b Boolean
	 */
	public void setStripNewlines(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setStripNewlines(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setStripNewlines(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setStripNewlines");
		}
	}

	/**
	 * whether to drop the default package
	 * @return Boolean dropDefaultPackage
	 */
	public Boolean getDropDefaultPackage() {
		return new Boolean(((DB2DataSource) nativeDataSource).getDropDefaultPackage());
	}

	/**
	 *  Set whether to drop the default package
	 *  @param b Boolean
	 */
	public void setDropDefaultPackage(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setDropDefaultPackage(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setDropDefaultPackage(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setDropDefaultPackage");
		}
	}

	/** 
	 * Getter for allowImplicitResultSetCloseForXA
	 * @return Boolean allowImplicitResultSetCloseForXA
	 */
	public Boolean getAllowImplicitResultSetCloseForXA() {
		return new Boolean(((DB2DataSource) nativeDataSource).getAllowImplicitResultSetCloseForXA());
	}
		
	/** 
	 * Setter for allowImplicitResultSetCloseForXA
	 * @param b Boolean
	 */
	public void setAllowImplicitResultSetCloseForXA(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setAllowImplicitResultSetCloseForXA(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setAllowImplicitResultSetCloseForXA(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setAllowImplicitResultSetCloseForXA");
		}
	}
		
	/**
	 *  Get whether streams are sent as BLOBs.
	 *  
	 * @return Boolean sendStreamAsBlob
	 */
	public Boolean getSendStreamAsBlob() {
		return new Boolean(((DB2DataSource) nativeDataSource).getSendStreamAsBlob());
	}
		
	/**
	 *  Set whether streams are sent as BLOBs.
	 *
	 * @param b Boolean
	 */
	public void setSendStreamAsBlob(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setSendStreamAsBlob(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setSendStreamAsBlob(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setSendStreamAsBlob");
		}
	}

	/**
	 *  Get charSetFor65535
	 *
	 * @return String charSetFor65535
	 */
	public String getCharSetFor65535() {
		return ((DB2DataSource) nativeDataSource).getCharSetFor65535();
	}
		
	/**
	 *  Set charSetFor65535
	 *
	 * @param str String
	 */
	public void setCharSetFor65535(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setVersionName(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setCharSetFor65535(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setVersionName");
		}
	}

	/** 
	 * Getter for the useCurrentSchema property.
	 * @return Boolean useCurrentSchema
	 */
	public Boolean getUseCurrentSchema() {
		return new Boolean(((DB2DataSource) nativeDataSource).getUseCurrentSchema());
	}
		
	/** 
	 * Setter for the useCurrentSchema property.
	 * @param b Boolean useCurrentSchema
	 */
	public void setUseCurrentSchema(Boolean b) {
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setDropDefaultPackage(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setUseCurrentSchema(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setDropDefaultPackage");
		}
	}
		
	/**
	 * Get the security mechanism
	 *
	 * @return String - security mechanism
	 */
	public String getSecurityMechanism() {
		return ((DB2DataSource) nativeDataSource).getSecurityMechanism();
	}
		
	/**
	 * Get the authentication method
	 *
	 * @return String - authentication method
	 */
	public String getAuthenticationMethod() {
		return ((DB2DataSource) nativeDataSource).getAuthenticationMethod();
	}
		
	/**
	 * Set the security mechanism
	 *
	 * @param str - a String. (See getSecurityMechanism)
	 */
	public void setSecurityMechanism(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setSecurityMechanism(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setSecurityMechanism(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setSecurityMechanism");
		}
	}
		
	/**
	 * Set the authentication method
	 *
	 * @param str - a String. (See getAuthenticationMethod)
	 */
	public void setAuthenticationMethod(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setAuthenticationMethod(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setAuthenticationMethod(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setAuthenticationMethod");
		}
	}
		
	/** 
	 * Getter for the catalogSchema property.
	 * @return String catalogSchema
	 */
	public String getCatalogSchema() {
		return ((DB2DataSource) nativeDataSource).getCatalogSchema();
	}

	/** 
	 * Setter for the catalogSchema property.
	 * @param str String catalogSchema
	 */
	public void setCatalogSchema(String str) {
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setVersionName(String str)");
			logger.println("str = " + str);
		}
		((DB2DataSource) nativeDataSource).setCatalogSchema(str);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setVersionName");
		}
	}

	/**
	 * Get the encryption method.
	 *
	 * @return The encryption method
	 */
	public String getEncryptionMethod() {
		return ((DB2DataSource) nativeDataSource).getEncryptionMethod();
	}

	/**
	 * set the encryption method
	 * 
	 * @param encryptionMethod The encryption method
	 */
	public void setEncryptionMethod(String encryptionMethod) {
		// Unlike the guarded setters, this passes null or empty input through to the data source
		// unchanged, so it can clear a value set earlier. The certificate, key store, trust store
		// and function path setters do the same.
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.EncryptionMethod(String encryptionMethod)");
			logger.println("encryptionMethod = " + encryptionMethod);
		}
		((DB2DataSource) nativeDataSource).setEncryptionMethod(encryptionMethod);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.EncryptionMethod");
		}
	}

	/**
	 * Get The describe XMLDescribeType
	 * @return The value of XMLDescribeType
	 */
	public String getXMLDescribeType() {
		return ((DB2DataSource) nativeDataSource).getXMLDescribeType();
	}

	/**
	 * Sets the describe XMLDescribeType
	 * 
	 * @param XMLDescribeType the value of XMLDescribeType
	 */
	public void setXMLDescribeType(String XMLDescribeType) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setXMLDescribeType(String XMLDescribeType)");
			logger.println("XMLDescribeType = " + XMLDescribeType);
		}
		((DB2DataSource) nativeDataSource).setXMLDescribeType(XMLDescribeType);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setXMLDescribeType");
		}
	}

	/**
	 * Get whether to validate the server certificate
	 * 
	 * @return Boolean validateServerCertificate
	 */
	public Boolean getvalidateServerCertificate() {
		return new Boolean(((DB2DataSource) nativeDataSource).getValidateServerCertificate());
	}

	/**
	 * set whether to validate the server certificate
	 * 
	 * @param b Boolean
	 */
	public final void setValidateServerCertificate(Boolean b) {
		// A null argument leaves the current validation setting unchanged. The method is final, so
		// subclasses cannot change this handling.
		if (b == null) {
			return;
		}
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setValidateServerCertificate(Boolean b)");
			logger.println("b = " + b);
		}
		((DB2DataSource) nativeDataSource).setValidateServerCertificate(b.booleanValue());
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setValidateServerCertificate");
		}
	}

	/**
	 * Get the host name in certificate
	 * 
	 * @return String hostNameInCertificate
	 */
	public String getHostNameInCertificate() {
		return ((DB2DataSource) nativeDataSource).getHostNameInCertificate();
	}

	/**
	 * Sets the host name in certificate
	 * 
	 * @param hostNameInCertificate the host name
	 */
	public void setHostNameInCertificate(String hostNameInCertificate) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setHostNameInCertificate(String hostNameInCertificate)");
			logger.println("hostNameInCertificate = " + hostNameInCertificate);
		}
		((DB2DataSource) nativeDataSource).setHostNameInCertificate(hostNameInCertificate);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setXMLDescribeType");
		}
	}

	/**
	 * Gets the key password
	 * 
	 * @return the password
	 */
	public String getKeyPassword() {
		return ((DB2DataSource) nativeDataSource).getKeyPassword();
	}

	/**
	 * Sets the key password
	 * 
	 * @param keyPasswordArg the password
	 */
	public void setKeyPassword(String keyPasswordArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setKeyPassword(String keyPasswordArg)");
			// The password is masked in the trace output and the real value is never written to
			// the log writer. Keep it masked if this logging is changed.
			logger.println("keyPasswordArg = ********");
		}
		((DB2DataSource) nativeDataSource).setKeyPassword(keyPasswordArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setKeyPassword");
		}
	}

	/**
	 * Gets the key store
	 * 
	 * @return the key store
	 */
	public String getKeyStore() {
		return ((DB2DataSource) nativeDataSource).getKeyStore();
	}

	/**
	 * Sets the key store
	 * 
	 * @param keyStoreArg the key store
	 */
	public void setKeyStore(String keyStoreArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setKeyStore(String keyStoreArg)");
			logger.println("keyStoreArg = " + keyStoreArg);
		}
		((DB2DataSource) nativeDataSource).setKeyStore(keyStoreArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setKeyStore");
		}
	}

	/**
	 * Gets the key store password
	 * 
	 * @return the key store password
	 */
	public String getKeyStorePassword() {
		return ((DB2DataSource) nativeDataSource).getKeyStorePassword();
	}

	/**
	 * Sets the key store password
	 * 
	 * @param keyStorePasswordArg the key store password
	 */
	public void setKeyStorePassword(String keyStorePasswordArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setKeyStorePassword(String keyStorePasswordArg)");
			// Masked in the trace output in the same way as the key password.
			logger.println("keyStorePasswordArg = ********");
		}
		((DB2DataSource) nativeDataSource).setKeyStorePassword(keyStorePasswordArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setKeyStorePassword");
		}
	}

	/**
	 * Gets the trust store
	 * 
	 * @return the trust store
	 */
	public String getTrustStore() {
		return ((DB2DataSource) nativeDataSource).getTrustStore();
	}

	/**
	 * Sets the trust store
	 * 
	 * @param trustStoreArg the trust store
	 */
	public void setTrustStore(String trustStoreArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setTrustStore(String trustStoreArg)");
			logger.println("trustStoreArg = " + trustStoreArg);
		}
		((DB2DataSource) nativeDataSource).setTrustStore(trustStoreArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setTrustStore");
		}
	}

	/**
	 * Gets the trust store password
	 * 
	 * @return the trust store password
	 */
	public String getTrustStorePassword() {
		return ((DB2DataSource) nativeDataSource).getTrustStorePassword();
	}

	/**
	 * Sets the trust store password
	 * 
	 * @param trustStorePasswordArg the trust store password
	 */
	public void setTrustStorePassword(String trustStorePasswordArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setTrustStorePassword(String trustStorePasswordArg)");
			// Masked in the trace output in the same way as the key password.
			logger.println("trustStorePasswordArg = ********");
		}
		((DB2DataSource) nativeDataSource).setTrustStorePassword(trustStorePasswordArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setTrustStorePassword");
		}
	}

	/**
	 * Get the current function path for the data source.
	 * @return the current function path
	 */
	public String getCurrentFunctionPath() {
		return ((DB2DataSource) nativeDataSource).getCurrentFunctionPath();
	}

	/**
	 * Sets the current function path
	 * 
	 * @param currentFunctionPathArg the function path
	 */
	public void setCurrentFunctionPath(String currentFunctionPathArg) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ManagedConnectionFactory.setCurrentFunctionPath(String currentFunctionPathArg)");
			logger.println("currentFunctionPathArg = " + currentFunctionPathArg);
		}
		((DB2DataSource) nativeDataSource).setCurrentFunctionPath(currentFunctionPathArg);
		if (logger.getLogWriter() != null) {
			logger.printExit("ManagedConnectionFactory.setCurrentFunctionPath");
		}
	}

	/**
	 * @param ds1
	 * @param ds2
	 * @return Returns true if all of the db2 specific properties are the same
	 *         on two datasources
	 */
	protected boolean implCompareProperties(BaseDataSource ds1, BaseDataSource ds2) {
		// Stays false unless both arguments are DB2DataSource instances and every listed property
		// matches. A mix of types, or a null argument, therefore counts as unequal.
		boolean is_Eq = false;
		if ((ds1 instanceof DB2DataSource) && (ds2 instanceof DB2DataSource)) {
			DB2DataSource dsDB2One = (DB2DataSource) ds1;
			DB2DataSource dsDB2Two = (DB2DataSource) ds2;
			//DB2 specific properties
			if (!(JCAUtil.isEqual(dsDB2One.getLocationName(), dsDB2Two.getLocationName()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getCollectionId(), dsDB2Two.getCollectionId()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getPackageName(), dsDB2Two.getPackageName()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getGrantee(), dsDB2Two.getGrantee()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getIsolationLevel(), dsDB2Two.getIsolationLevel()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getAddToCreateTable(), dsDB2Two.getAddToCreateTable()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getPackageOwner(), dsDB2Two.getPackageOwner()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getDefaultQualifier(), dsDB2Two.getDefaultQualifier()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getVersionName(), dsDB2Two.getVersionName()))) {
				return false;
			}
			//boolean
			if (dsDB2One.getForceFixRow() != dsDB2Two.getForceFixRow()) {
				return false;
			}
			if (dsDB2One.getWithHoldCursors() != dsDB2Two.getWithHoldCursors()) {
				return false;
			}
			if (dsDB2One.getCreateDefaultPackage() != dsDB2Two.getCreateDefaultPackage()) {
				return false;
			}
			if (dsDB2One.getGrantExecute() != dsDB2Two.getGrantExecute()) {
				return false;
			}
			if (dsDB2One.getReplacePackage() != dsDB2Two.getReplacePackage()) {
				return false;
			}
			if (dsDB2One.getDropDefaultPackage() != dsDB2Two.getDropDefaultPackage()) {
				return false;
			}
			//Int
			if (dsDB2One.getDynamicSections() != dsDB2Two.getDynamicSections()) {
				return false;
			}
			if (dsDB2One.getStripNewlines() != dsDB2Two.getStripNewlines()) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getAlternateID(), dsDB2Two.getAlternateID()))) {
				return false;
			}
			// This property is compared here and included in the hash string, but this class has
			// no getter or setter for it.
			if (dsDB2One.getCodePageOverride() != dsDB2Two.getCodePageOverride()) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getEncryptionMethod(), dsDB2Two.getEncryptionMethod()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getXMLDescribeType(), dsDB2Two.getXMLDescribeType()))) {
				return false;
			}
			// The key and trust store passwords take part in the comparison. Two factories that
			// differ only by a password are therefore treated as different.
			if (!(JCAUtil.isEqual(dsDB2One.getKeyPassword(), dsDB2Two.getKeyPassword()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getKeyStore(), dsDB2Two.getKeyStore()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getKeyStorePassword(), dsDB2Two.getKeyStorePassword()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getTrustStore(), dsDB2Two.getTrustStore()))) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getTrustStorePassword(), dsDB2Two.getTrustStorePassword()))) {
				return false;
			}
			if (dsDB2One.getValidateServerCertificate() != dsDB2Two.getValidateServerCertificate()) {
				return false;
			}
			if (!(JCAUtil.isEqual(dsDB2One.getHostNameInCertificate(), dsDB2Two.getHostNameInCertificate()))) {
				return false;
			}
			// This is reached only after every check above has passed. Adding a property means
			// adding a check before this line.
			is_Eq = true; //SETTING to true
		}
		return is_Eq;
	}

	/**
	 * Builds a string from the DB2 properties for use in hashing. It must stay consistent with
	 * implCompareProperties, so two data sources that compare equal must produce the same string
	 * here.
	 */
	protected String implGetHashString() {
		// Values are appended without separators, so "ab"+"c" and "a"+"bc" give the same text.
		// That only makes collisions more likely; equal inputs still give equal strings.
		StringBuffer sb = new StringBuffer();
		if (this.nativeDataSource instanceof DB2DataSource) {
			DB2DataSource ds = (DB2DataSource) this.nativeDataSource;
			// Appending a boolean writes "true" or "false", and an int is written in decimal. The
			// order of the appends below fixes the layout of the result, so reordering them
			// changes every hash string.
			sb.append(ds.getForceFixRow());
			// StringBuffer.append writes a null String as the text "null". An unset property and
			// the literal value "null" therefore contribute the same characters.
			sb.append(ds.getLocationName());
			sb.append(ds.getCollectionId());
			sb.append(ds.getPackageName());
			sb.append(ds.getWithHoldCursors());
			sb.append(ds.getCreateDefaultPackage());
			sb.append(ds.getGrantExecute());
			sb.append(ds.getGrantee());
			sb.append(ds.getIsolationLevel());
			sb.append(ds.getDynamicSections());
			sb.append(ds.getAddToCreateTable());
			sb.append(ds.getReplacePackage());
			sb.append(ds.getPackageOwner());
			sb.append(ds.getDefaultQualifier());
			sb.append(ds.getVersionName());
			sb.append(ds.getDropDefaultPackage());
			sb.append(ds.getStripNewlines());
			sb.append(ds.getAlternateID());
			sb.append(ds.getCodePageOverride());
			sb.append(ds.getEncryptionMethod());
			sb.append(ds.getXMLDescribeType());
			return sb.toString();
		}
		// If the data source is not a DB2DataSource, no DB2 properties contribute and the result
		// is the empty string.
		return "";
	}

}
