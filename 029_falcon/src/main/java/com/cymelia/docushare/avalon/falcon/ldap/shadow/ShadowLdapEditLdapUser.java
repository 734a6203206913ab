/*
 * Handles an XML POST that edits the LDAP user named in the URL path. After a permission check,
 * the validated request body is turned into an editLdapUser LDAPCommand document. That document
 * goes to the key-value service processor for the directory service, whose reply document is
 * returned as the XML response. Each command carries either profile fields or a new password,
 * never both.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/{username}")
@Documentation("ShadowLdapEditLdapUserDocumentation.xml")
public class ShadowLdapEditLdapUser extends ShadowResource
{
	private final KVServiceProcessor kvServiceProcessor;
	private final ShadowLdapUtil shadowLdapUtil;
	private final MutableProvider<String> remoteUserNameProvider;
	/**
	 * Service name passed to runCommand, selecting which backend service handles the command.
	 */
	private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";

	@Inject
	public ShadowLdapEditLdapUser(KVServiceProcessor kvServiceProcessor, ShadowLdapUtil shadowLdapUtil,
		@Named("remoteUserName") MutableProvider<String> remoteUserNameProvider)
	{
		this.kvServiceProcessor = kvServiceProcessor;
		this.shadowLdapUtil = shadowLdapUtil;
		this.remoteUserNameProvider = remoteUserNameProvider;
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException
	{
		// users edit themselves; anyone else needs the admin check the sibling LDAP endpoints make
		if (!getRequest().getAttributes().get("username").equals(remoteUserNameProvider.get())
			&& !shadowLdapUtil.checkPermission())
		{
			// Thrown before the body is read, so no command is built for a rejected caller.
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
		}
		Document document = getValidatedEntityAsDocument(entity);
		return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
	}

	private Document doPost(Document document)
	{
		// The user name comes from the {username} path segment, not the body, so the body cannot
		// name a different user than the one checked in acceptRepresentation.
		String userName = (String) getRequest().getAttributes().get("username");
		Element eRequest = JDOMUtil.selectElement(document, "request");
		String[] propNameList = { "serverName", "givenName", "lastName", "email" };
		String[] passwordNameList = { "serverName", "password" };
		// A password child switches the request to a password change: only serverName and password
		// are copied, and any name or email fields in the body are ignored.
		propNameList = eRequest.getChild("password") == null ? propNameList : passwordNameList;
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "editLdapUser");
		eLDAPCommand.addContent(new org.jdom.Element("userName").addContent(userName));
		// Each selected field becomes a same-named child after userName, in list order, holding
		// the trimmed text of the matching request child; for example, a givenName of " x " is
		// sent as "x".
		for (String propName : propNameList)
		{
			eLDAPCommand.addContent(new org.jdom.Element(propName).addContent(eRequest.getChild(propName)
				.getText().trim()));
		}
		return kvServiceProcessor.runCommand(LDAP_SERVICE, new org.jdom.Document(eLDAPCommand));
	}
}
