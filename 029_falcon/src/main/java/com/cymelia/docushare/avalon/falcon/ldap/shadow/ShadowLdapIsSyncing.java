/*
 * Reports whether a named LDAP server is syncing by forwarding an isSyncing LDAPCommand to the
 * key-value directory service. GET takes the name from the ServerName query parameter, and POST
 * takes it from the data/name element of a validated XML body. Both build the same command and
 * return the service's reply unchanged. Each entry point checks permission first and answers 401
 * when the check fails.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/isSyncing")
@Documentation("ShadowLdapIsSyncingDocumentation.xml")
public class ShadowLdapIsSyncing extends ShadowResource
{
	private final KVServiceProcessor kvServiceProcessor;
	private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
	@Inject
	private ShadowLdapUtil shadowLdapUtil;

	@Inject
	public ShadowLdapIsSyncing(KVServiceProcessor kvServiceProcessor)
	{
		this.kvServiceProcessor = kvServiceProcessor;
	}

	@Override
	@Get("xml")
	public Representation represent() throws ResourceException
	{
		if (!shadowLdapUtil.checkPermission())
		{
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
		}
		Document doc = null;
		// A missing ServerName parameter becomes an empty string, so the command is still sent
		// with an empty ServerName element instead of failing here. Unlike the POST path, the
		// value is not trimmed.
		String serverName = getQueryParameter("ServerName") != null ? getQueryParameter("ServerName")
			: "";
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "isSyncing");
		eLDAPCommand.addContent(new org.jdom.Element("ServerName").addContent(serverName));
		doc = kvServiceProcessor.runCommand(LDAP_SERVICE, new org.jdom.Document(eLDAPCommand));
		return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException
	{
		if (!shadowLdapUtil.checkPermission())
		{
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
		}
		Document document = getValidatedEntityAsDocument(entity);
		return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
	}

	private Document doPost(Document document)
	{
		Element eBasicConfig = JDOMUtil.selectElement(document, "data");
		// The POST name is trimmed, so " ldap1 " is sent as "ldap1".
		String serverName = eBasicConfig.getChild("name").getText().trim();
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "isSyncing");
		eLDAPCommand.addContent(new org.jdom.Element("ServerName").addContent(serverName));
		// The reply document is returned as is, so GET and POST callers see the same format for
		// the same server.
		Document doc = kvServiceProcessor.runCommand(LDAP_SERVICE, new org.jdom.Document(
			eLDAPCommand));
		return doc;
	}
}
