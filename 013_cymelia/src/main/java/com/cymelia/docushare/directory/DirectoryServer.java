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
   * @param sDomain    DocuShare domain
   * @param sUserName  DocuShare user name
   * @param sPassword  DocuShare password (unencrypted)
   * @exception        DirectoryException
   * @return           true if user and password are correct
   *
   */
  public boolean authenticate(String sDomain, String sUserName, String sPassword)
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
   * Synchronize one DocuShare user with a domain.
   *
   * @param sDomain     DocuShare domain
   * @param sUsername   DocuShare user name
   * @param sOption     synchronization option, e.g. "skipLastSyncCheck"
   * @exception         DirectoryException
   *
   */
  public void synchronize(String sDomain, String sUsername, String sOption)
    throws DirectoryException;

  /**
   * Brings the user or group behind the handle up to date with the directory of the domain.
   */
  public void synchronize(String sDomain, com.cymelia.docushare.DSHandle principal)
    throws DirectoryException;

  /**
   * Releases the server.
   */
	public void close();
}
