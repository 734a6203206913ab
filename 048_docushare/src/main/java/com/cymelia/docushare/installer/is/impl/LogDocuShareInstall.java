/*
 * A ProductAction bean that keeps installer options as text properties with defaults, each exposed
 * through a getter and setter pair.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.product.ProductAction;

public class LogDocuShareInstall extends ProductAction
{
	/**
	 * The flags are held as the strings "true" or "false" rather than booleans, so whoever reads
	 * them must compare or parse the text; anything else passed to a setter is stored unchanged.
	 */
	private String docushareLog = "false";
	private String forceStdOut = "false";
	/**
	 * The version default is dotted text and is never parsed here.
	 */
	private String docushareVersion = "03.00.01";
	private String upgraderInstall = "false";
	/**
	 * Holds free text with no check against a fixed set of values.
	 */
	private String installType = "ds3";
	private String bit32Only = "false";
	private String cleanUp = "true";
	private String skipAdminCheck = "false";
	private String crypto = "CRYPTO_KEY_PLACEHOLDER";
	private String dslicense = "LICENSE_PLACEHOLDER";

	/**
	 * The public no-argument constructor lets the action be created with no arguments and then
	 * filled through the setters.
	 */
	public LogDocuShareInstall()
	{}
	
	public void setDocushareLog(String docushareLog)
	{
		this.docushareLog = docushareLog;
	}
	
	public String getDocushareLog()
	{
		return this.docushareLog;
	}

	public String getBit32Only()
	{
		return this.bit32Only;
	}

	public void setBit32Only(String bit32Only)
	{
		this.bit32Only = bit32Only;
	}


	public void setForceStdOut(String forceStdOut)
	{
		this.forceStdOut = forceStdOut;
	}
	
	public String getForceStdOut()
	{
		return this.forceStdOut;
	}

	public void setDocushareVersion(String docushareVersion)
	{
		this.docushareVersion = docushareVersion;
	}
	
	public String getDocushareVersion()
	{
		return this.docushareVersion;
	}

	public void setUpgraderInstall(String upgraderInstall)
	{
		this.upgraderInstall = upgraderInstall;
	}
	
	public String getUpgraderInstall()
	{
		return this.upgraderInstall;
	}

	public void setInstallType(String installType)
	{
		this.installType = installType;
	}
	
	public String getInstallType()
	{
		return this.installType;
	}

	public String getCleanUp()
	{
		return this.cleanUp;
	}
	
	public void setCleanUp(String cleanUp)
	{
		this.cleanUp = cleanUp;
	}

    public void setSkipAdminCheck(String skipAdminCheck)
    {
        this.skipAdminCheck = skipAdminCheck;
    }
    
    public String getSkipAdminCheck()
    {
        return this.skipAdminCheck;
    }

	public String getCrypto()
	{
		return this.crypto;
	}
	public void setCrypto(String crypto)
	{
		this.crypto = crypto;
	}
	
	public String getDslicense()
	{
		return this.dslicense;
	}
	public void setDslicense(String license)
	{
		this.dslicense = license;
	}

}
