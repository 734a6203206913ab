/*
 * Answers XML command documents for a directory service and returns an XML reply for each,
 * choosing the action by the name of the first element under the service root. State is kept
 * between calls: the token and mode captured by start, the running flag and the live directory
 * service, so the outcome of stop, setConfig, changeMode and runCommand depends on earlier calls.
 * Config-bearing commands copy the supplied config into the injected config holder before the
 * service is restarted. runCommand passes LDAP sub-commands to an access object built from the
 * stored token and wraps each answer in a data element with result and optional errormsg children.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.falcon.directory.util.LdapConstant;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class KVServiceImpl implements KVService
{
	private static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
	@Inject
	private DirectoryServiceConfig ldapConfig;
	@Inject
	private DirectoryServiceFactory ldapServiceFactory;
	@Inject
	private DirectoryServerAccessFactory ldapServiceAccessFactory;
	/**
	 * Taken from the start command and passed to every factory create call that takes a token, and
	 * into the config holder by setConfig.
	 */
	private String token;
	/**
	 * Set by start and changeMode and null until then, so start and stop do nothing before a mode
	 * is known; it also gates which runCommand sub-commands are allowed.
	 */
	private String mode;
	private DirectoryService ldapService;
	/**
	 * True only between a start that created the service and a shutdown that reported success.
	 */
	private boolean running = false;

	public Document process(Document doc) throws KVException
	{
		// The local name of the first child becomes the command, so <service><stop/></service>
		// yields "stop"; a name that is not a KVService.Commands constant makes valueOf throw
		// IllegalArgumentException instead of reaching the default branch.
		String command = JDOMUtil.selectElement(doc, "/service/*").getName();
		cat.debug("LDAP process:" + command);

		if (command == null)
		{
			return getFailureDocument("noCommand", "No command given");
		}

		switch (KVService.Commands.valueOf(command))
		{
			case start:
				mode = JDOMUtil.ref(doc, "/service/start/@mode", "readWrite");
				// The token must be stored before setConfig, because setConfig copies it into the
				// config holder; the config is stored before start so the new service is created
				// after it.
				token = JDOMUtil.ref(doc, "/service/start/token", "");
				setConfig(doc, "/service/start/config");
				start();
				return getSuccessDocument(command);
			case stop:
				// stop reports false only when a running service in readWrite or shrinkWrap mode
				// fails to shut down.
				if (stop())
				{
					return getSuccessDocument(command);
				}
				else
				{
					return getFailureDocument(command, "Falcon is currently syncing with LDAP Servers");
				}
			case changeMode:
				String newMode = JDOMUtil.ref(doc, "/service/changeMode/@mode", "readWrite");
				if (newMode != mode)
				{
					// Switching to readWrite sets the mode before calling start, because start
					// only acts when the mode is already readWrite.
					if ("readWrite".equals(newMode))
					{
						mode = newMode;
						start();
					}
					else if ("readOnly".equals(newMode))
					{
						// stop runs while the old mode is still set, since it only shuts the
						// service down when the current mode is readWrite or shrinkWrap; the mode
						// changes only after the shutdown succeeds.
						if (!stop())
						{
							return getFailureDocument(command, "Falcon is currently syncing with LDAP Servers");
						}
						mode = newMode;
					}
					else if ("modifySchema".equals(newMode))
					{
						if (!stop())
						{
							return getFailureDocument(command, "Falcon is currently syncing with LDAP Servers");
						}
						mode = newMode;
					}
					else if ("upgrade".equals(newMode))
					{
						if (!stop())
						{
							return getFailureDocument(command, "Falcon is currently syncing with LDAP Servers");
						}
						mode = newMode;
					}
					else if ("shrinkWrap".equals(newMode))
					{
						// shrinkWrap sets the mode without stopping, so a running service keeps
						// running and a later stop still recognises this mode.
						mode = newMode;
					}
				}
				// A mode value matching none of the branches leaves the mode unchanged and still
				// reports success.
				return getSuccessDocument(command);
			case checkConfig:
			{
				// checkConfig returns null when every enabled server connects, otherwise the first
				// failure text, which becomes the problem element.
				String checkFailure = checkConfig(JDOMUtil.selectElement(doc, "/service/checkConfig/config"));
				return (checkFailure == null) ? getSuccessDocument(command) : getFailureDocument(command, checkFailure);
			}
			case getConfigSchema:
			{
				Element eService = new Element("service");
				Element eCmd = new Element("getConfigSchema");
				eCmd.addContent(new Element("status").addContent("true"));
				Element eSchema = new Element("schema");
				eSchema.setAttribute("type", "rnc");
				eSchema.setAttribute("src", "shadow:/asset/falcon.Ldap/rnc/KVServiceDirectoryConfig.rnc");
				eCmd.addContent(eSchema);
				eService.addContent(eCmd);
				return new Document(eService);
			}
			case setConfig:
			{
				// The new config is applied only after a successful stop; start then rebuilds the
				// service, but only if the mode is readWrite.
				if (stop())
				{
					setConfig(doc, "/service/setConfig/config");
					start();
					cat.info("KVServiceImpl: setConfig KvService");
					return getSuccessDocument(command);
				}
				else
				{
					return getFailureDocument(command, "Falcon is currently syncing with LDAP Servers");
				}
			}
			case runCommand:
				// addSingleUser is allowed only in install mode and does not require a running
				// service; every other sub-command needs readWrite mode and a running service,
				// otherwise a KVException is thrown.
				if (JDOMUtil.selectAttribute(doc, "/service/runCommand/command/LDAPCommand/@name").getValue().trim().equalsIgnoreCase("addSingleUser"))
				{
					if ("install".equals(mode))
					{
						return new Document(runCommand(JDOMUtil.selectElement(doc, "/service/runCommand/command")));
					}
					throw new KVException(5, "addSingleUser can only be run in install mode");
				}
				else
				{
					if ("readWrite".equals(mode))
					{
						if (running)
						{
							return new Document(runCommand(JDOMUtil.selectElement(doc, "/service/runCommand/command")));
						}
						throw new KVException(1038, "LDAP service is not running");
					}
					throw new KVException(5, "LDAP service is not in readWrite mode");
				}
			case diagnostics:
				// Diagnostics do not check mode or running state.
				return new Document(ldapServiceAccessFactory.create(token).diagnosis());
			default:
				// Commands declared in KVService.Commands but not handled here return null.
				return null;
		}
	}

	/**
	 * Dispatches on the trimmed name attribute of the LDAPCommand child, ignoring case; each
	 * branch builds a new access object from the token, and a name matching no branch returns
	 * null.
	 */
	private Element runCommand(Element selectElement)
	{
		// TODO: should not be hardcoded
		Element eCommand = JDOMUtil.selectElement(selectElement, "LDAPCommand");

		String commandName = eCommand.getAttributeValue("name").trim();


		// TODO: perhaps avoid code duplication in the future

		if (commandName.equalsIgnoreCase("testConnection"))
		{
			// testConnection returns null on success and a message otherwise, so null maps to
			// result true.
			if (this.testConnection(eCommand.getChild("BasicConfig")) == null)
			{
				return new Element("data").addContent(new Element("result").addContent("true"));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false"));
			}
		}
		else if (commandName.equalsIgnoreCase("searchLdapServer"))
		{
			String curServer = eCommand.getChildText("ServerName");
			String searchValue = eCommand.getChildText("SearchValue").trim();
			// Only the text "true", in any case, counts as a user search; anything else searches
			// non-user entries.
			boolean isUser = eCommand.getChildText("IsUser").equalsIgnoreCase("true") ? true : false;
			String searchProp = eCommand.getChildText("searchProp");
			String filter = eCommand.getChildText("filter").trim();
			return ldapServiceAccessFactory.create(token).searchLdapServer(searchValue, curServer, searchProp, filter, isUser);
		}
		else if (commandName.equalsIgnoreCase("syncServer"))
		{
			String serverName = eCommand.getChild("ServerName").getText().trim();
			// syncServer returns null on success, so the success reply carries an empty errormsg
			// and the failure reply carries the returned text.
			String errorMsg = ldapServiceAccessFactory.create(token).syncServer(serverName);
			if (errorMsg == null)
			{
				return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(""));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false")).addContent(new Element("errormsg").addContent(errorMsg));
			}
		}
		else if (commandName.equalsIgnoreCase("isSyncing"))
		{
			String serverName = eCommand.getChild("ServerName").getText().trim();
			if (ldapServiceAccessFactory.create(token).isSyncing(serverName))
			{
				return new Element("data").addContent(new Element("result").addContent("true"));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false"));
			}
		}
		else if (commandName.equalsIgnoreCase("isDeletable"))
		{
			String serverName = eCommand.getChild("ServerName").getText().trim();
			if (ldapServiceAccessFactory.create(token).isDeletable(serverName))
			{
				return new Element("data").addContent(new Element("result").addContent("true"));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false"));
			}
		}
		else if (commandName.equalsIgnoreCase("getDeletableServer"))
		{
			return ldapServiceAccessFactory.create(token).getDeletableServer();
		}
		else if (commandName.equalsIgnoreCase("addSingleUser"))
		{
			String serverName = eCommand.getChild("ServerName").getText().trim();
			String rdn = eCommand.getChild("rdn").getText().trim();
			String userRole = eCommand.getChild("userRole").getText().trim();
			String result = ldapServiceAccessFactory.create(token).addSingleUser(rdn, serverName, userRole);
			// Success is judged only by the absence of the "[ERROR]" prefix, and the full returned
			// string is sent back as errormsg either way.
			if (!result.startsWith("[ERROR]"))
			{
				return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(result));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false")).addContent(new Element("errormsg").addContent(result));
			}

		}
		else if (commandName.equalsIgnoreCase("stopSyncing"))
		{
			String serverName = eCommand.getChild("ServerName").getText().trim();

			if (ldapServiceAccessFactory.create(token).stopSyncing(serverName))
			{
				return new Element("data").addContent(new Element("result").addContent("true"));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false"));
			}
		}
		else if (commandName.equalsIgnoreCase("validateUser"))
		{
			String userHandle = eCommand.getChild("userHandle").getText().trim();
			String password = eCommand.getChild("password").getText().trim();
			String result = ldapServiceAccessFactory.create(token).validateUser(userHandle, password);
			if (!result.startsWith("[ERROR]"))
			{
				return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(result));
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false")).addContent(new Element("errormsg").addContent(result));
			}

		}
		else if (commandName.equalsIgnoreCase("createLdapUser"))
		{
			String[] propNameList = {"serverName", "userName", "givenName", "lastName", "email", "password"};
			String serverName = eCommand.getChild("serverName").getText().trim();
			String userName = eCommand.getChild("userName").getText().trim();
			String givenName = eCommand.getChild("givenName").getText().trim();
			String lastName = eCommand.getChild("lastName").getText().trim();
			String email = eCommand.getChild("email").getText().trim();
			String password = eCommand.getChild("password").getText().trim();
			String usrLevelGrp = eCommand.getChild("UserLevelGroupAssigned").getText().trim();

			try
			{
				// The string returned by createLdapUser is used as the rdn for addSingleUser,
				// which assigns the group taken from UserLevelGroupAssigned.
				String result = ldapServiceAccessFactory.create(token).createLdapUser(serverName, userName, givenName, lastName, email, password);

				String rdn = result;
				result = ldapServiceAccessFactory.create(token).addSingleUser(rdn, serverName, usrLevelGrp);
				if (!result.startsWith("[ERROR]"))
				{
					return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(result));
				}
				else
				{
					// A failed group assignment is reported as a WebUserException with message key
					// LDAP_ErrorCode_81 rather than as a false result.
					throw new WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");
				}
			}
			catch (WebUserException e)
			{
				throw e;
			}
		}
		else if (commandName.equalsIgnoreCase("editLdapUser"))
		{
			String serverName = eCommand.getChild("serverName").getText().trim();
			String userName = eCommand.getChild("userName").getText().trim();
			String result = "";

			try
			{
				// The presence of a password child selects the password-changing call; without it
				// the given name, last name and email are updated instead.
				if (eCommand.getChild("password") == null)
				{
					String givenName = eCommand.getChild("givenName").getText().trim();
					String lastName = eCommand.getChild("lastName").getText().trim();
					String email = eCommand.getChild("email").getText().trim();
					result = ldapServiceAccessFactory.create(token).editLdapUser(serverName, userName, givenName, lastName, email);
				}
				else
				{
					String password = eCommand.getChild("password").getText().trim();
					result = ldapServiceAccessFactory.create(token).editLdapUser(serverName, userName, password);
				}

				String rdn = result;
				// The edit result is used as the rdn for editSingleUser and then echoed back as
				// errormsg.
				ldapServiceAccessFactory.create(token).editSingleUser(rdn, serverName);
				return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(result));
			}
			catch (WebUserException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// Any other failure, including a missing child element, is reported with message
				// key LDAP_ErrorCode_81.
				throw new WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");
			}

		}
		else if (commandName.equalsIgnoreCase("deleteLdapUser"))
		{
			String serverName = eCommand.getChild("serverName").getText().trim();
			String userName = eCommand.getChild("userName").getText().trim();
			String result = "";

			result = ldapServiceAccessFactory.create(token).deleteLdapUser(serverName, userName);
			if (!result.startsWith("[ERROR]"))
			{
				String rdn = result;
				try
				{
					// If this follow-up step throws, the deletion still reports result true, but
					// errormsg becomes "sync failed" instead of the returned string.
					ldapServiceAccessFactory.create(token).editSingleUser(rdn, serverName);
					return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent(result));
				}
				catch (Exception e)
				{
					return new Element("data").addContent(new Element("result").addContent("true")).addContent(new Element("errormsg").addContent("sync failed"));
				}
			}
			else
			{
				return new Element("data").addContent(new Element("result").addContent("false")).addContent(new Element("errormsg").addContent(result));
			}
		}

		return null;
	}

	/**
	 * Expects DirectoryServiceConfig/DirConfigLDAPServers under the given config element and
	 * treats each child as one server entry. Servers whose Enabled text is "false", in any case,
	 * are skipped. For example, with three servers where the second is disabled and the third
	 * cannot connect, the third server's message is returned. If every server is disabled, the
	 * result is null and the check passes.
	 */
	private String checkConfig(Element selectElement)
	{
		Element eServerTable = JDOMUtil.selectElement(selectElement, "DirectoryServiceConfig/DirConfigLDAPServers");
		if (eServerTable == null)
		{
			return "config format error";
		}

		List<Element> lElements = eServerTable.getChildren();
		if (lElements.size() < 1)
		{
			return "no LDAP server given, bad config";
		}

		for (Element element : lElements)
		{
			Element eEnable = JDOMUtil.selectElement(element, "Config/BasicConfig/Enabled");

			if (eEnable.getText().equalsIgnoreCase("false"))
			{	// TODO: not sure if this is the proper way to handle disabled LDAP servers
				continue;
			}

			Element eBasicConfig = JDOMUtil.selectElement(element, "Config/BasicConfig");
			// The loop stops at the first enabled server that fails.
			String connResult = testConnection(eBasicConfig);
			if (connResult != null)
			{
				return connResult;
			}
		}

		return null;
	}

	/**
	 * Returns null when the server in BasicConfig accepts a connection, otherwise a short reason.
	 * Uses an access object created without a token.
	 */
	private String testConnection(Element eBasicConfig)
	{
		try
		{
			String host = eBasicConfig.getChildText("Hosts").trim();
			// A non-numeric Port, or a non-numeric AgentType two lines below, throws
			// NumberFormatException and produces the port message.
			int iPort = Integer.valueOf(eBasicConfig.getChildText("Port")).intValue();
			String sFallbackHosts = eBasicConfig.getChildText("FallbackHost").trim();
			String sPrincipal = eBasicConfig.getChildText("AgentDN").trim();
			String sCredentials = eBasicConfig.getChildText("AgentPassword").trim();
			String agentType = eBasicConfig.getChild("AgentType").getText().trim();
			// AgentType 0 means an anonymous bind; any other integer binds with AgentDN and
			// AgentPassword.
			boolean bAnonymous = Integer.valueOf(agentType) != 0 ? false : true;
			// Boolean.valueOf yields true only for "true" in any case, so an absent EnableSSL
			// means no SSL.
			boolean bSSL = Boolean.valueOf(eBasicConfig.getChildText("EnableSSL")).booleanValue();

			if (!ldapServiceAccessFactory.create().testServerConnection(host, iPort, sFallbackHosts, sPrincipal, sCredentials, bAnonymous, bSSL))
			{
				return "Connection failed";
			}
			else
			{
				return null;
			}

		}
		catch (NumberFormatException nfe)
		{
			return "port value is not a valid integer";
		}
		catch (Exception e)
		{
			System.err.println("LDAP test Connection met exception: " + e);
			return "required connection info is missing";
		}
	}

	/**
	 * Creates a new directory service from the current token on each real start; does nothing if
	 * the service is already running or the mode is not readWrite.
	 */
	private void start()
	{
		if (!running && ("readWrite".equals(mode)))
		{
			ldapService = ldapServiceFactory.create(token);
			ldapService.start();
			running = true;
			cat.info("KVServiceImpl: LDAP KvService Started");
		}
	}

	private void setConfig(Document doc, String xpath)
	{
		// The first element matched by xpath is cloned, which in JDOM gives a detached copy that
		// can be placed in a new Document; an xpath with no match makes get(0) throw
		// IndexOutOfBoundsException.
		Element config = Element.class.cast(((Element) JDOMUtil.selectElements(doc, xpath).get(0)).clone());
		ldapConfig.setConfig(new Document(config));
		// Copies the token held at this moment, so callers set the token first.
		ldapConfig.setToken(token);
	}

	/**
	 * Returns true when there is nothing to stop, including modes other than readWrite and
	 * shrinkWrap. Returns false only when shutdown fails, and in that case running stays true so a
	 * later stop tries again.
	 */
	private boolean stop()
	{
		if (("readWrite".equals(mode) || "shrinkWrap".equals(mode))
				&& running)
		{
			if (!ldapService.shutdown())
			{
				return false;
			}
			running = false;
		}

		return true;
	}

	private Document getSuccessDocument(String command)
	{
		// Produces <service><command><status>true</status></command></service>, using the command
		// name as the element name.
		Element service = new Element("service").addContent(new Element(command).addContent(new Element("status").addContent("true")));
		return new Document(service);
	}

	private Document getFailureDocument(String command, String reason)
	{
		Element service = new Element("service");
		Element status = new Element("status").addContent("false");
		Element com = new Element(command).addContent(status);
		service.addContent(com);
		// The problem element is added only for a non-null reason.
		if (reason != null)
		{
			com.addContent(new Element("problem").addContent(reason));
		}

		return new Document(service);
	}

	public static void main(String[] args)
	{
		try
		{
			// Builds <service><start mode=""><config>…</config></start></service> around the
			// config fetched below and runs it through process.
			Element root = new Element("service"),
					start = new Element("start").setAttribute("mode", ""),
					config = new Element("config");

			// Fetches this service's stored config over HTTP with basic authentication.
			ClientResource resource = new ClientResource(LdapConstant.LDAP_SERVER + LdapConstant.LDAP_SHADOWPATH
					+ "elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config");
			ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
			ChallengeResponse authentication = new ChallengeResponse(scheme, "testuser", "<password>");
			resource.setChallengeResponse(authentication);
			Document result = parse(resource.get());
			config.addContent(Element.class.cast(result.getRootElement().clone()));

			start.addContent(config);
			root.addContent(start);
			Document doc = new Document(root);
			KVServiceImpl service = new KVServiceImpl();

			service.process(doc);
		}
		catch (Exception e)
		{
		}
	}//main()

	//TODO: move this to a common util
	private static Document parse(Representation representation) throws ResourceException
	{
		try
		{
			// Names the JDK's internal Xerces SAX parser explicitly, and the Xerces feature set
			// below relies on that parser.
			SAXBuilder builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			// reject DOCTYPE declarations so no external entities are resolved
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return builder.build(representation.getStream());
		}
		catch (JDOMException e)
		{
			// JDOM parse errors and I/O errors are both wrapped in ResourceException, so callers
			// handle a single exception type.
			throw new ResourceException(e);
		}
		catch (IOException e)
		{
			throw new ResourceException(e);
		}
	}
}
