/*
 * Handles an authorized XML POST that removes one LDAP server entry from the directory service
 * configuration. The requested data/name is first checked with an isDeletable command to the
 * key-value service. Only a result of true, ignoring case, lets the code fetch the stored config,
 * drop the matching DirConfigLDAPServers child from a copy and post the whole copy back to the
 * same config URL. Once that save succeeds, push-mode sync and the user schema are updated, then
 * the Apache LDAP config when a path is set. Failures from these three steps are reported
 * together.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import javax.naming.directory.DirContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/delLDAPServer")
@Documentation("ShadowLdapDeleteServerDocumentation.xml")
public class ShadowLdapDeleteServer extends ShadowResource
{

	protected DirContext ctx;

	private final ShadowAccess shadowAccess;
	private final KVServiceProcessor kvServiceProcessor;
	private String errorMsg = "";
	/**
	 * Service name passed to runCommand; the same name is embedded in the config URL used in
	 * doPost.
	 */
	private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
	@Inject
	private ShadowLdapUtil shadowLdapUtil;

	@Inject
	private ShadowLdapServerConfig shadowLdapServerConfig;

	@Inject
	public ShadowLdapDeleteServer(ShadowAccess shadowAccess, KVServiceProcessor kvServiceProcessor)
	{
		this.shadowAccess = shadowAccess;
		this.kvServiceProcessor = kvServiceProcessor;
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException
	{
		// Permission is checked before the body is parsed, so an unauthorized caller gets 401
		// without the entity being validated.
		if (!shadowLdapUtil.checkPermission())
		{
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
		}
		Document document = getValidatedEntityAsDocument(entity);
		// doPost either returns a data element whose result is true or throws; it never returns a
		// false result.
		return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
	}

	/**
	 * Synchronized on this instance, so two calls on the same resource object cannot interleave
	 * the read, edit and write of the config.
	 */
	private synchronized Element doPost(Document document)
	{
		String url = "/elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config";
		Element eBasicConfig = JDOMUtil.selectElement(document, "data");
		// The name is trimmed, so " ldap1 " and "ldap1" select the same server.
		String serverName = eBasicConfig.getChild("name").getText().trim();
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "isDeletable");
		eLDAPCommand.addContent(new org.jdom.Element("ServerName").addContent(serverName));
		Document isDeletableDoc = kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
		// Any result other than true, ignoring case, falls to the final else and throws "Server is
		// not deletable".
		if (JDOMUtil.selectElement(isDeletableDoc, "data").getChild("result").getText()
			.equalsIgnoreCase("true"))
		{
			Document originalConfig = shadowAccess.get(url);
			// The clone is a detached deep copy, so removing a server from it leaves
			// originalConfig unchanged.
			Element eDirectoryServiceConfig = (Element) JDOMUtil.selectElement(originalConfig,
				"DirectoryServiceConfig").clone();
			List<Element> servers = eDirectoryServiceConfig.getChild("DirConfigLDAPServers")
				.getChildren();
			Element tmp = null;
			// Scans every server without breaking, so if two entries match the name ignoring case,
			// the later one is removed. For servers LdapA and ldapB and a request for LDAPB, tmp
			// ends at the second entry.
			for (Element server : servers)
			{
				if (JDOMUtil.selectElement(server, "Config/BasicConfig/ServerName").getText()
					.equalsIgnoreCase(serverName))
				{
					tmp = server;
				}
			}
			if (tmp == null)
			{
				throw new ResourceException(new WebSystemException("Invalided Server Name"));
			}
			eDirectoryServiceConfig.getChild("DirConfigLDAPServers").removeContent(tmp);
			XMLOutputter outputter = new XMLOutputter();
			// The posted body is the full DirectoryServiceConfig minus the removed server, so it
			// replaces the whole stored config, not just one entry.
			String sContent = outputter.outputString(eDirectoryServiceConfig);
			System.out.println("DELETE SERVER LOG: get eDirectoryServiceConfig for server " + serverName);
			Document doc = null;
			try
			{
				doc = shadowAccess.post(url, sContent);
			}
			catch (ResourceException e)
			{
				System.out.println(e);
				throw e;
			}
			// The //status path finds a status element at any depth of the response.
			Element eStatus = JDOMUtil.selectElement(doc, "//status");
			if (!eStatus.getText().equalsIgnoreCase("true"))
			{
				throw new ResourceException(new WebSystemException("Failed to delete LDAP config"));

			}
			else
			{
				// Each follow-up step has its own try, so one failure does not skip the next. By
				// this point the deletion is already saved and is not undone. If the schema and
				// Apache updates both fail, the message holds both texts, each followed by ";".
				try
				{
					shadowLdapServerConfig.processPUSHMode(serverName);
				}
				catch (Exception e)
				{
					errorMsg += shadowLdapServerConfig.getMsg("failedToUpdateSyncMode") + ";";
				}
				try
				{
					// Receives the edited copy, which no longer lists the deleted server.
					shadowLdapServerConfig.updateUserSchema(eDirectoryServiceConfig);
				}
				catch (Exception e)
				{
					errorMsg += shadowLdapServerConfig.getMsg("failedToUpdatePropertySchema") + ";";
				}
				boolean updateApache = false;
				// getChildTextTrim yields null when the element is absent. The resulting exception
				// is caught below and reported as an Apache update failure.
				try
				{
					// Only rewrite the Apache LDAP config when a config file path is set
					updateApache = eDirectoryServiceConfig.getChildTextTrim("ApacheLDAPConfigFilePath")
						.length() > 0;
					if (updateApache)
					{
						shadowLdapServerConfig.updateApacheWebServerLdapConf(eDirectoryServiceConfig);
					}
				}
				catch (Exception e)
				{
					errorMsg += shadowLdapServerConfig.getMsg("failedToUpdateApacheConf") + ";";
				}
				if (errorMsg.length() > 0)
				{
					throw new WebUserException(errorMsg);
				}
				else
				{
					Element eData = new Element("data");
					eData.addContent(new Element("result").addContent("true"));
					return eData;
				}
			}
		}
		else
		{
			throw new ResourceException(new WebSystemException("Server is not deletable"));
		}

	}
}
