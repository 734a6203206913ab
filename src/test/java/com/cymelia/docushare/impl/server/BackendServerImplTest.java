package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import org.junit.Test;

/**
 * The core server started as the README starts it (CoreServer): the monitor runs BackendServerImpl
 * and starts its services. A client in another JVM then reaches the server through DSFactory and
 * reads, as guest, the title of the All Users group from the database.
 */
public class BackendServerImplTest {

    @Test
    public void startsOnPostgreSQLAndAnswersAClient() throws Exception {
        // CoreServer.start returns the startup output, and this line marks a completed start.
        String output = CoreServer.start();
        assertTrue(output, output.contains("The server is up and running"));

        // The client runs in another JVM and receives only the first of the server's options.
        JavaRun.Result client = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS.subList(0, 1), Client.class.getName());
        // The licence is expired, so isLicenseValid is false while reads still succeed.
        assertTrue(client.output, client.output.contains("All Users") && client.output.contains("licence valid: false"));
    }

    /** The client: connects through the RMI registry and reads an object of the database as guest. */
    public static class Client {
        public static void main(String[] args) throws Exception {
            // 1099 is the standard RMI registry port.
            DSServer server = DSFactory.createServer("localhost", 1099);
            DSSession session = server.createSession();
            System.out.println("licence valid: " + server.isLicenseValid());
            System.out.println("title: " + session.getObject(server.all_users_handle()).getTitle());
            // System.exit ends the client JVM even if threads of the remote connection are still
            // running.
            System.exit(0);
        }
    }
}
