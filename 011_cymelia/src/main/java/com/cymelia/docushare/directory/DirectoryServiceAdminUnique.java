package com.cymelia.docushare.directory;

import java.rmi.Remote;

/**
 * The administration service particular to one directory provider, beside the common
 * DirectoryServiceAdmin; DirectoryServiceAdmin.getUniqueAdminService hands it out.
 */
public interface DirectoryServiceAdminUnique extends Remote {
}
