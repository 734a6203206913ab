/*
 * Answers an authorized XML GET by asking the key-value directory service which LDAP servers may
 * be deleted. It sends an LDAPCommand named getDeletableServer with no arguments and returns the
 * service's document as XML, with no parsing or filtering.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/GetDeletableServers")
@Documentation("ShadowLdapGetDeletableServersDocumentation.xml")
public class ShadowLdapGetDeletableServers extends ShadowResource
{

	private final KVServiceProcessor kvServiceProcessor;
	private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
	@Inject
	private ShadowLdapUtil shadowLdapUtil;

	@Inject
	public ShadowLdapGetDeletableServers(KVServiceProcessor kvServiceProcessor)
	{
		this.kvServiceProcessor = kvServiceProcessor;
	}

	@Override
	@Get("xml")
	public Representation represent() throws ResourceException
	{
		// Unauthorized callers get 401 before any command is sent.
		if (!shadowLdapUtil.checkPermission())
		{
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
		}
		Document doc = null;
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "getDeletableServer");
		doc = kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
		// Whatever document runCommand returns is passed straight through, so its shape is set by
		// the service.
		return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
	}

}
