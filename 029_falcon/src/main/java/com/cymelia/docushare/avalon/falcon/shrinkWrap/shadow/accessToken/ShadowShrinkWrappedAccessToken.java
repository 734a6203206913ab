package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken;

import java.util.List;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Defined methods necessary for shrink wrapped object to execute rule etc.
 * 
 */
public interface ShadowShrinkWrappedAccessToken {
    /**
     * Take an element object(ShrinkWrapped object or Container) and replace
     * access token with disclosure of user name.
     * 
     * @param eObject
     * @return eObject with disclosed user name, if token present
     * @throws Exception
     */
    public Element replaceTokenWithOwnerHandleIfAny(Element eObject) throws Exception;

    /**
     * Get service name
     * 
     * @return service name.
     */
    public String getServiceName();

    /**
     * get of properties that contain access tokens
     * 
     * @param className
     * @return List of properties
     */
    public List<String> getAccessTokenProperties(String className);

    /**
     * Request access token for a give user.
     * 
     * @param userName
     * @param password
     * @return access token
     * @throws ResourceException
     * @throws Exception
     */
    public String requestAccessToken(String userName, String password) throws ResourceException, Exception;

}
