package com.cymelia.docushare.directory;

/**
  * The SPI object created by the DirectoryFactory and returned by DirectoryFactory.createServer
  * serves two primary functions.  The first is to authenticate a user based on user
  * name, password and domain.  The second is to synchronize DocuShare with an external directory.
  *
  * @see DirectoryFactory
  */
public interface DirectoryServer
{

  /**
   * Authenticate user based on user name, password and domain
   *
   * @param sUserName  DocuShare user name
   * @param sPassword  DocuShare password (unencrypted)
   * @param sDomain    DocuShare domain
   * @exception        DirectoryException
   * @return           true if user and password are correct
   *
   */
  public boolean authenticate(String sUserName, String sPassword, String sDomain)
    throws DirectoryException;

  /**
   * Synchronize DocuShare user and group info with a domain.
   *
   * @param sDomain     DocuShare domain
   * @param sFilter     filter
   * @exception         DirectoryException
   *
   */
  public void synchronize(String sDomain, String sFilter)
    throws DirectoryException;

  /**
   * Releases the server.
   */
	public void close();
}
