/*
 * Hands each scenario class to IsolatedWebApp.run and compares the list of strings it returns with
 * the expected lines, so each test is one comparison. Each scenario starts an in-memory UnboundID
 * LDAP server on a loopback port picked by the system. It configures a server named ldap1 into the
 * directory service through XML commands sent to KVServiceImpl.process, then takes the resulting
 * DirectoryServer from DSServerChooser. Ldap holds the steps shared with the other scenarios:
 * start, configure and the XML builders. Every scenario shuts the LDAP server down in finally and
 * closes the DirectoryServer it obtained.
 */
package com.cymelia.falcon.directory.service;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The directory service against an LDAP server (an in-memory one): the configured server is
 * checked with the agent's bind, the service started read-write answers testConnection, and the
 * server it configures is searched and its users created and deleted, as the LDAP administration
 * resources do through the service.
 */
public class DirectoryServerTest {

    @Test
    public void bindsSearchesAndManagesUsersOfTheConfiguredServer() throws Exception {
        // The expected lines follow Ldap.call in order. A wrong agent password fails checkConfig
        // with a Connection failed problem, and the right one passes. Start and testConnection
        // succeed, and alice is found with her mail. Creating bob returns his DN, and a sn=Jones
        // search finds one entry. Deleting bob returns the DN again, and the same search then
        // finds none.
        assertEquals(Arrays.asList(
                "checkConfig: false Connection failed",
                "checkConfig: true",
                "start: true",
                "testConnection: true",
                "uid=alice,dc=example,dc=com alice@example.com",
                "uid=bob,dc=example,dc=com",
                "1 found",
                "uid=bob,dc=example,dc=com",
                "0 found"), IsolatedWebApp.run(Ldap.class));
    }

    /**
     * A server with a user access filter: a group lists its members, and a search after the paged
     * listing of the filtered users still sees every user.
     */
    @Test
    public void readsMembersAndAllUsersUnderAnAccessFilter() throws Exception {
        // The group lists alice as its only member. 1001 is the 1000 generated users plus alice,
        // counted both by the filtered listing and by the empty-filter search run after it.
        assertEquals(Arrays.asList(
                "[uid=alice,dc=example,dc=com]",
                "1001 filtered",
                "1001 found"), IsolatedWebApp.run(FilteredLdap.class));
    }

    /** The server refuses the change listener, so the persistent search ends with its error. */
    @Test
    public void persistentSearchEndsWhenTheListenerFails() throws Exception {
        // Passes only if persistentSearch ends by throwing a NamingException within the 30-second
        // wait. A normal return records ended instead, and a timeout is not caught at all.
        assertEquals(Arrays.asList("ended with NamingException"), IsolatedWebApp.run(RefusedListener.class));
    }

    public static class FilteredLdap implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            InMemoryDirectoryServer ldap = Ldap.start();
            try {
                // The 1000 generated users plus alice make up the 1001 that both counts expect.
                for (int i = 0; i < 1000; i++) {
                    ldap.add("dn: uid=u" + i + ",dc=example,dc=com", "objectClass: inetOrgPerson", "uid: u" + i,
                            "cn: u" + i, "sn: u" + i);
                }
                // The group names alice's DN through uniqueMember, which getGroup has to report
                // through get_alMember.
                ldap.add("dn: cn=staff,dc=example,dc=com", "objectClass: groupOfUniqueNames", "cn: staff",
                        "uniqueMember: uid=alice,dc=example,dc=com");
                return IsolatedWebApp.withInjector((injector, home) -> {
                    // The access filter objectClass=* matches any entry, so it narrows nothing and
                    // both counts are expected to be equal.
                    DirectoryServer directory = Ldap.configure(injector, ldap.getListenPort(), "objectClass=*");
                    List<String> results = new ArrayList<String>();
                    results.add(directory.getGroup("cn=staff,dc=example,dc=com").get_alMember().toString());
                    results.add(directory.getFilteredUsers().size() + " filtered");
                    // This search runs after getFilteredUsers; the expected 1001 requires that the
                    // earlier listing does not limit it.
                    results.add(directory.searchUser("").size() + " found");
                    directory.close();
                    return results;
                });
            } finally {
                ldap.shutDown(true);
            }
        }
    }

    public static class RefusedListener implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            InMemoryDirectoryServer ldap = Ldap.start();
            try {
                return IsolatedWebApp.withInjector((injector, home) -> {
                    // No access filter is added in this scenario.
                    DirectoryServer directory = Ldap.configure(injector, ldap.getListenPort(), null);
                    // The search runs in a FutureTask on a separate daemon thread. The test can
                    // then wait with a timeout and read any exception thrown as the cause of
                    // ExecutionException. The daemon flag keeps a search that is still running
                    // from holding the JVM open.
                    FutureTask<Void> search = new FutureTask<Void>(() -> {
                        directory.persistentSearch();
                        return null;
                    });
                    Thread thread = new Thread(search);
                    thread.setDaemon(true);
                    thread.start();
                    try {
                        search.get(30, TimeUnit.SECONDS);
                        return Arrays.asList("ended");
                    } catch (ExecutionException e) {
                        // For a NamingException only its kind is recorded, so the expected line
                        // does not depend on its message; any other cause is written out in full
                        // so that a mismatch shows it.
                        return Arrays.asList("ended with " + (e.getCause() instanceof NamingException
                                ? "NamingException" : e.getCause().toString()));
                    } finally {
                        // Closes the directory on every outcome, including a timeout, before the
                        // outer finally shuts the LDAP server down.
                        directory.close();
                    }
                });
            } finally {
                ldap.shutDown(true);
            }
        }
    }

    public static class Ldap implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            InMemoryDirectoryServer ldap = start();
            try {
                final int port = ldap.getListenPort();
                return IsolatedWebApp.withInjector((injector, home) -> {
                    // This KVServiceImpl gets its dependencies from the injector, as configure's
                    // does, and every command below goes through this one instance.
                    KVServiceImpl service = new KVServiceImpl();
                    injector.injectMembers(service);
                    List<String> results = new ArrayList<String>();
                    // The first checkConfig uses a wrong password and is expected to report a
                    // problem; the second uses secret, which matches the bind credential
                    // registered in start.
                    results.add(result(service, command("checkConfig", server(port, "wrong"))));
                    results.add(result(service, command("checkConfig", server(port, "secret"))));
                    // No mode attribute is set on this start, unlike configure, which sets
                    // readOnly.
                    results.add(result(service, command("start", server(port, "secret"))));

                    // testConnection goes inside a runCommand envelope carrying only the
                    // BasicConfig. Its answer is read at /data/result, not at the /service path
                    // that result() reads.
                    Element test = new Element("LDAPCommand").setAttribute("name", "testConnection")
                            .addContent(((Element) basic(port, "secret").clone()));
                    Document answer = service.process(new Document(new Element("service").addContent(
                            new Element("runCommand").addContent(new Element("command").addContent(test)))));
                    results.add("testConnection: " + JDOMUtil.ref(answer, "/data/result", ""));

                    // The server is looked up by the name ldap1 that basic puts in ServerName.
                    DirectoryServer directory = injector.getInstance(DSServerChooser.class).getServer("", "ldap1");
                    for (LDAPObjectBean user : directory.searchUser("uid=alice")) {
                        results.add(user.get_sRDN() + " " + user.get_hmProperties().get("mail"));
                    }
                    // The strings returned by createLdapUser and deleteLdapUser are recorded as
                    // they are; the expected list shows both as bob's DN.
                    results.add(directory.createLdapUser("bob", "Bob", "Jones", "", "pw"));
                    // Searching sn=Jones before and after the delete checks that the entry was
                    // created and then removed, giving one found, then zero.
                    results.add(directory.searchUser("sn=Jones").size() + " found");
                    results.add(directory.deleteLdapUser("bob"));
                    results.add(directory.searchUser("sn=Jones").size() + " found");
                    directory.close();
                    return results;
                });
            } finally {
                ldap.shutDown(true);
            }
        }

        /** An in-memory server holding the example domain and alice. */
        static InMemoryDirectoryServer start() throws Exception {
            // The base DN is the example domain, and the Directory Manager bind with password
            // secret is the agent credential that basic supplies.
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
            config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
            // Port 0 lets the system pick a free port, read later through getListenPort, so runs
            // do not clash over a fixed one.
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                    InetAddress.getLoopbackAddress(), 0, null));
            InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
            // The domain entry must be added before alice, since her DN sits below it.
            ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
            ldap.add("dn: uid=alice,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
                    "cn: Alice Smith", "givenName: Alice", "sn: Smith", "mail: alice@example.com");
            ldap.startListening();
            return ldap;
        }

        /** Sets the server up in the service, read-only so no sync runs, and connects to it. */
        static DirectoryServer configure(com.google.inject.Injector injector, int port, String accessFilter)
                throws Exception {
            KVServiceImpl service = new KVServiceImpl();
            injector.injectMembers(service);
            Document start = command("start", server(port, "secret"));
            // readOnly is set on the start element after the command is built rather than inside
            // server(), so the Ldap scenario's own start stays without it.
            start.getRootElement().getChild("start").setAttribute("mode", "readOnly");
            if (accessFilter != null) {
                // This chain of getChild calls follows the exact nesting that server() builds; if
                // that shape changes, one call returns null and this line throws.
                Element types = start.getRootElement().getChild("start").getChild("config")
                        .getChild("DirectoryServiceConfig").getChild("DirConfigLDAPServers").getChild("Server")
                        .getChild("Config").getChild("ServerTypeConfig");
                types.addContent(new Element("UserAccessFilter").setText(accessFilter));
            }
            service.process(start);
            // Returns the server that the start command registered under ldap1.
            return injector.getInstance(DSServerChooser.class).getServer("", "ldap1");
        }

        private static String result(KVServiceImpl service, Document command) throws Exception {
            // The command name is the root's first child, and the answer's status and problem are
            // read under /service/ followed by that name.
            String name = ((Element) command.getRootElement().getChildren().get(0)).getName();
            Document answer = service.process(command);
            String problem = JDOMUtil.ref(answer, "/service/" + name + "/problem", "");
            // When the problem is empty a trailing space is left, which trim removes: for example,
            // checkConfig: true.
            return (name + ": " + JDOMUtil.ref(answer, "/service/" + name + "/status", "") + " " + problem).trim();
        }

        private static Element basic(int port, String password) {
            // Holds the agent connection settings: host, the port the in-memory server picked, the
            // example root, and the Directory Manager DN with the given password. Only the
            // password varies between commands.
            return new Element("BasicConfig")
                    .addContent(new Element("ServerName").setText("ldap1"))
                    .addContent(new Element("Enabled").setText("true"))
                    .addContent(new Element("Hosts").setText("localhost"))
                    .addContent(new Element("Port").setText(Integer.toString(port)))
                    .addContent(new Element("FallbackHost").setText(""))
                    .addContent(new Element("NamespaceRoot").setText("dc=example,dc=com"))
                    .addContent(new Element("AgentDN").setText("cn=Directory Manager"))
                    .addContent(new Element("AgentPassword").setText(password))
                    .addContent(new Element("AgentType").setText("1"))
                    .addContent(new Element("EnableSSL").setText("false"))
                    .addContent(new Element("EnableSubtreeSearch").setText("true"));
        }

        private static Element server(int port, String password) {
            // The user type maps entries of class inetOrgPerson, the class that alice and the
            // generated users carry.
            Element types = new Element("ServerTypeConfig")
                    .addContent(new Element("ServerType").setText("1"))
                    .addContent(new Element("ObjectDataUser").addContent(new Element("ObjectDataLists").addContent(
                            new Element("ObjectDataList")
                                    .addContent(new Element("ObjectClass").setText("inetOrgPerson"))
                                    .addContent(new Element("MemberOfAttribute").setText("")))));
            // Maps the LDAP mail attribute to dsx/email; the Ldap scenario reads mail from a found
            // user's properties under the LDAP name.
            Element mail = new Element("GlobalPropertyMap").addContent(new Element("row")
                    .addContent(new Element("DSProperty").setText("dsx/email"))
                    .addContent(new Element("LDAPAttribute").setText("mail")));
            // Combines the basic settings, the type settings, a sync schedule and the user
            // property map into one server Config.
            Element serverConfig = new Element("Config").addContent(basic(port, password)).addContent(types)
                    .addContent(new Element("SyncSchedule").addContent(new Element("SyncScheduleMode").setText("0")))
                    .addContent(new Element("GlobalPropertyMapUsers").addContent(mail));
            // Builds the config element that configure walks down through DirectoryServiceConfig,
            // DirConfigLDAPServers, Server and Config.
            return new Element("config").addContent(new Element("DirectoryServiceConfig").addContent(
                    new Element("DirConfigLDAPServers").addContent(new Element("Server").addContent(serverConfig))));
        }

        private static Document command(String name, Element config) {
            // Wraps the named command and its config under a service root, the shape that process
            // receives and result() reads back.
            return new Document(new Element("service").addContent(new Element(name).addContent(config)));
        }
    }
}
