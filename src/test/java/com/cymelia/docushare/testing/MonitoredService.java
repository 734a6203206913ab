package com.cymelia.docushare.testing;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A service of the running core server (CoreServer) started the way the monitor starts a java
 * server of its Monitor.xml: the service's main class in a JVM of its own, with the install's
 * security policy, working in the install home. Once the service has exported its DSService, the
 * monitor hands it out (DSConnect) and the service is told to start, with the credential of
 * DSServer when it needs one, after it no longer reports "Booting". close() stops it and ends its
 * JVM.
 */
public final class MonitoredService implements AutoCloseable {

    /**
     * The same password that CoreServer uses for the server's DSService; change both together.
     */
    private static final String SERVICE_PASSWORD = "123";

    private final String name;
    private final Process process;
    /**
     * The pump thread appends to it while output() and awaitOutput read it.
     */
    private final StringBuffer output = new StringBuffer();
    private DSService service;

    private MonitoredService(String name, Process process) {
        this.name = name;
        this.process = process;
    }

    /**
     * Launches mainClass with args, waits for the DSService it exports under name, and starts it.
     * The answer of startService is in started().
     */
    public static MonitoredService start(String name, boolean needsCredential, Class<?> mainClass, String... args)
        throws Exception {
        CoreServer.start();
        // A copy, so nothing is ever added to the shared, fixed-size CoreServer.OPTIONS.
        List<String> options = new ArrayList<String>(CoreServer.OPTIONS);
        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(options, mainClass.getName(), args));
        pb.directory(CoreServer.HOME);
        pb.redirectErrorStream(true);
        final MonitoredService ms = new MonitoredService(name, pb.start());
        // Closed so the service sees end of input right away.
        ms.process.getOutputStream().close();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(ms.process.getInputStream(), StandardCharsets.UTF_8));
        Thread pump = new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = reader.readLine()) != null;) {
                        ms.output.append(line).append('\n');
                    }
                } catch (java.io.IOException e) {
                    // the stream ends with the process
                }
            }
        };
        // A daemon, so an open stream does not keep the test JVM alive.
        pump.setDaemon(true);
        pump.start();
        try {
            ms.service = ms.await();
            ms.started = ms.startService(needsCredential);
        } catch (Exception | Error e) {
            ms.close();
            throw e;
        }
        return ms;
    }

    private boolean started;

    /** What startService answered. */
    public boolean started() {
        return started;
    }

    /** The service's DSService, as the monitor hands it out. */
    public DSService service() {
        return service;
    }

    /** What the service's JVM printed so far. */
    public String output() {
        return output.toString();
    }

    /** Waits until output() holds text, at most the given seconds; returns output(). */
    public String awaitOutput(String text, int seconds) throws InterruptedException {
        // Computed in long, so a large seconds value cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (output.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return output();
    }

    private DSService await() throws Exception {
        // Waits up to 60 seconds. The loop also stops if the service's JVM exits, and the error
        // then carries the last connect failure and the output.
        long end = System.currentTimeMillis() + 60000;
        Exception last = null;
        while (System.currentTimeMillis() < end && process.isAlive()) {
            try {
                Remote r = DSConnect.connect(name, 1);
                // Until the export happens, connect may fail or give something else; only a
                // DSService ends the wait.
                if (r instanceof DSService) {
                    return (DSService) r;
                }
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(name + " did not export its DSService (" + last + "):\n" + output);
    }

    private boolean startService(boolean needsCredential) throws Exception {
        // Polls at most 60 times, 0.5 seconds apart (30 seconds), while the state is "Booting";
        // after that the start is tried anyway.
        for (int i = 0; i < 60 && "Booting".equals(service.statusService(SERVICE_PASSWORD).getServiceState()); i++) {
            Thread.sleep(500);
        }
        ServiceStatus status = new ServiceStatus(name, "Starting", "ReadWrite");
        if (!needsCredential) {
            return service.startService(SERVICE_PASSWORD, status);
        }
        // DSServer's credential, obtained with the same service password.
        DSCredential credential = ((DSService) DSConnect.connect("DSServer", 1)).getCredential(SERVICE_PASSWORD);
        return service.startService(SERVICE_PASSWORD, status, credential);
    }

    /** Stops the service, ends its JVM and has the monitor forget its handles. */
    @Override
    public void close() throws Exception {
        try {
            // stopService is called only when the service was reached and its JVM still runs.
            if (service != null && process.isAlive()) {
                service.stopService(SERVICE_PASSWORD);
            }
        } catch (Exception e) {
            // the JVM is ended below anyway
        } finally {
            // Always ends the JVM, even when stopping threw.
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            // Clears the name's handles, so the next start under the same name waits for its own
            // export.
            try {
                ((MonitorServiceControl) DSConnect.connect("monitor", 0)).removeServiceAddresses(name, name);
            } catch (Exception e) {
                // nothing was handed out
            }
        }
    }
}
