package it.rennotec.aida;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * AIDA link started as its own program (Spring Boot) against the running server, with its
 * settings on the command line: it checks its download folder and logs in to the server named by
 * aida.host and aida.port. This site refuses password logins (its licence is expired), so the
 * login is refused and the application run fails; a download folder that is missing ends the
 * program before any login.
 */
public class AIDALinkApplicationTest {

    private File folder;

    @After
    public void tearDown() {
        JavaRun.delete(folder);
    }

    @Test
    public void logsInToTheServerFromItsDownloadFolderCheck() throws Exception {
        CoreServer.start();
        folder = Files.createTempDirectory("aida").toFile();

        // The download folder named here does not exist, so the run must end with exit code 0 and
        // no exception in its output, before any login.
        JavaRun.Result missing = JavaRun.run(folder, null, CoreServer.OPTIONS, AIDALinkApplication.class.getName(),
            "--aida.host=localhost", "--aida.port=1099", "--aida.username=admin", "--aida.password=secret",
            "--aida.download-folder=" + new File(folder, "none"));
        assertTrue(missing.output, missing.exitCode == 0 && !missing.output.contains("Exception"));

        // the refused login ends the application run; the server's client threads keep the JVM
        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(CoreServer.OPTIONS, AIDALinkApplication.class.getName(),
            "--aida.host=localhost", "--aida.port=1099", "--aida.username=admin", "--aida.password=secret",
            "--aida.download-folder=" + folder));
        // The process runs in the temporary folder and writes its output to a file there, so
        // tearDown removes both.
        pb.directory(folder);
        // Standard error goes into the same file, so the stack trace with its "Caused by" line is
        // read from it.
        pb.redirectErrorStream(true);
        File out = new File(folder, "aida.out");
        pb.redirectOutput(out);
        Process aida = pb.start();
        String output = "";
        try {
            // Polls the file every half second, for at most 60 seconds, until a cause is printed.
            for (long end = System.currentTimeMillis() + 60000; !output.contains("Caused by") && System.currentTimeMillis() < end;) {
                Thread.sleep(500);
                output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            }
        } finally {
            // Killed in every case, since the process does not exit by itself; the wait for it
            // lasts at most 10 seconds.
            aida.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        assertTrue(output, output.contains("Failed to execute ApplicationRunner"));
        assertTrue(output, output.contains("Caused by: com.cymelia.docushare.DSException"));
    }
}
