/*
 * Assisted factory that supplies the token and server bean for DirectoryPushService.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.bean.ServerBean;

public interface DirectoryPushServiceFactory
{
    public DirectoryPushService create(@Assisted String token, @Assisted ServerBean serverBean);
}
