/*
 * Guice assisted-inject factory; the two String arguments are told apart by their @Assisted names.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface FalconObjectsManagerFactory{
    FalconObjectsManager create(@Assisted("token") String token, @Assisted("servername") String serverName)  ;
    
}
