/*
 * Serves a GET at /shadow/falcon/remoteLoginUser that reports the current remote user as XML.
 * represent reads the name from the named mutable provider and the handle from the user-handle
 * provider, and builds a user element with the name as text and the handle as an attribute. Each
 * part is left out when its provider returns null, so the smallest reply is an empty user element.
 */
package com.cymelia.docushare.avalon.falcon.changeUser.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * The Restlet resource interface class.
 */
@BaseRoute("/shadow")
@Path("/falcon/remoteLoginUser")
public class ChangeLoginUserResource extends ShadowResource {
    /**
     * Bound under the name "remoteUserName"; this resource only reads it and never sets it.
     */
    private final MutableProvider<String> remoteUserNameProvider;
    private final UserHandleProvider userHandleProvider;
    
    @Inject
    ChangeLoginUserResource(
        @Named("remoteUserName")MutableProvider<String> remoteUserNameProvider,
        UserHandleProvider userHandleProvider) {
        this.remoteUserNameProvider = remoteUserNameProvider;
        this.userHandleProvider = userHandleProvider;
    }

    @Get("xml")
    public Representation represent () throws ResourceException {
        final Element root = new Element("user");
        
        final String userName = remoteUserNameProvider.get();
        if (userName != null) {
            root.addContent(userName);
        }
        
        final String userHandle = userHandleProvider.get();
        if (userHandle != null) {
            root.setAttribute("handle", userHandle);
        }
        
        // The reply document is built fresh on each request around the new root, so nothing is
        // shared between calls.
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }
}
