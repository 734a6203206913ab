package com.cymelia.falcon.directory.service;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The directory (LDAP) Kolvir service as KVServiceProcessor and the LDAP administration resources
 * drive it: the server table of a configuration is checked by connecting to each enabled server,
 * and LDAP commands run only while the service runs read-write.
 */
public class KVServiceImplTest {

    @Test
    public void checksServerTablesAndGatesCommandsOnTheMode() throws Exception {
        assertEquals(Arrays.asList(
                "checkConfig: false config format error",
                "checkConfig: false no LDAP server given, bad config",
                "checkConfig: true",
                "checkConfig: false Connection failed",
                "checkConfig: false port value is not a valid integer",
                "checkConfig: true",
                "start: true",
                "testConnection: LDAP service is not in readWrite mode",
                "addSingleUser: addSingleUser can only be run in install mode"), IsolatedWebApp.run(Commands.class));
    }

    public static class Commands implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                KVServiceImpl service = new KVServiceImpl();
                injector.injectMembers(service);
                List<String> results = new ArrayList<String>();
                int closedPort;
                try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    closedPort = socket.getLocalPort();
                }
                results.add(result(service, command("checkConfig", new Element("DirectoryServiceConfig"))));
                results.add(result(service, command("checkConfig", servers())));
                try (ServerSocket ldap = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    Thread answer = answerOneBind(ldap);
                    results.add(result(service, command("checkConfig", servers(server("true", ldap.getLocalPort())))));
                    answer.join(5000);
                }
                results.add(result(service, command("checkConfig", servers(server("true", closedPort)))));
                Element badPort = server("true", 0);
                badPort.getChild("Config").getChild("BasicConfig").getChild("Port").setText("ldap");
                results.add(result(service, command("checkConfig", servers(badPort))));
                results.add(result(service, command("checkConfig", servers(server("false", closedPort)))));

                Document start = command("start", servers(server("true", closedPort)));
                start.getRootElement().getChild("start").setAttribute("mode", "readOnly");
                results.add(result(service, start));
                results.add(ldapCommand(service, "testConnection"));
                results.add(ldapCommand(service, "addSingleUser"));
                return results;
            });
        }

        /** Answers the anonymous bind of one connection with success, as an LDAP server does. */
        private static Thread answerOneBind(final ServerSocket ldap) {
            Thread thread = new Thread(() -> {
                try (Socket socket = ldap.accept()) {
                    InputStream in = socket.getInputStream();
                    in.read();
                    int length = in.read();
                    byte[] request = new byte[length];
                    for (int read = 0; read < length;) {
                        read += in.read(request, read, length - read);
                    }
                    byte messageId = request[2];
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[] {0x30, 0x0c, 0x02, 0x01, messageId, 0x61, 0x07, 0x0a, 0x01, 0x00, 0x04, 0x00, 0x04, 0x00});
                    out.flush();
                    while (in.read() >= 0) {
                        // until the client unbinds and closes
                    }
                } catch (Exception e) {
                    // the test's result shows a failed connection
                }
            });
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        private static String ldapCommand(KVServiceImpl service, String name) {
            Element command = new Element("runCommand").addContent(new Element("command").addContent(
                    new Element("LDAPCommand").setAttribute("name", name)));
            try {
                service.process(new Document(new Element("service").addContent(command)));
                return name + ": ran";
            } catch (KVException e) {
                return name + ": " + e.getMessage();
            }
        }

        private static String result(KVServiceImpl service, Document command) throws Exception {
            String name = ((Element) command.getRootElement().getChildren().get(0)).getName();
            Document answer = service.process(command);
            String problem = JDOMUtil.ref(answer, "/service/" + name + "/problem", "");
            return (name + ": " + JDOMUtil.ref(answer, "/service/" + name + "/status", "") + " " + problem).trim();
        }

        private static Element server(String enabled, int port) {
            Element basic = new Element("BasicConfig")
                    .addContent(new Element("Enabled").setText(enabled))
                    .addContent(new Element("Hosts").setText("127.0.0.1"))
                    .addContent(new Element("Port").setText(Integer.toString(port)))
                    .addContent(new Element("FallbackHost").setText(""))
                    .addContent(new Element("AgentDN").setText(""))
                    .addContent(new Element("AgentPassword").setText(""))
                    .addContent(new Element("AgentType").setText("0"))
                    .addContent(new Element("EnableSSL").setText("false"));
            return new Element("Server").addContent(new Element("Config").addContent(basic));
        }

        private static Element servers(Element... servers) {
            Element table = new Element("DirConfigLDAPServers");
            for (Element server : servers) {
                table.addContent(server);
            }
            return new Element("DirectoryServiceConfig").addContent(table);
        }

        private static Document command(String name, Element config) {
            return new Document(new Element("service").addContent(
                    new Element(name).addContent(new Element("config").addContent(config))));
        }
    }
}
