package com.cymelia.raptor.kite.service;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The CSV intake as the content intake service runs it once started read-write: the queue's
 * watcher picks a batch file up from its folder and hands it to the CSV uploader, which first
 * asks the repository (through the shadow application) which of the batch's documents an earlier
 * run already uploaded. Without the licensed services that names no user and ends the batch
 * before its transformation; the batch stays in the folder and is taken up again on a later pass.
 */
public class CsvIntakeTest {

    @Test
    public void picksTheBatchUpAndHoldsItWhileTheRepositoryIsDown() throws Exception {
        assertEquals(Arrays.asList("start: true", "found 2 times", "refused: no user", "transforms 0", "stop: true",
                "batch kept"), IsolatedWebApp.run(Intake.class));
    }

    public static class Intake implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                ContentIntakeService service = new ContentIntakeService();
                injector.injectMembers(service);
                Path watch = Files.createDirectories(home.resolve("watch"));
                // the batch ends before its transformation, so any file stands in for it
                Path transform = Files.write(home.resolve("metadata.xsl"), "<x/>".getBytes("UTF-8"));
                Element queue = new Element("queue").setAttribute("name", "reports").setAttribute("class", "csv")
                        .setAttribute("threads", "1")
                        .addContent(new Element("watchFolder").setText(watch.toString()))
                        .addContent(new Element("transformationFilePath").setText(transform.toString()));
                Element config = new Element("config").addContent(
                        new Element("service").addContent(new Element("queues").addContent(queue)));
                // the uploader reaches the repository through the shadow application
                ShadowRestletApplication shadow = injector.getInstance(ShadowRestletApplication.class);
                shadow.prestart();
                shadow.start();
                List<String> results = new ArrayList<String>();
                results.add(result(service, "start", config));
                Path batch = Files.write(watch.resolve("batch.csv"),
                        "\"title\",\"file\"\n\"Q1 report\",q1.txt\n".getBytes(StandardCharsets.UTF_8));
                Document diagnostics = null;
                // a batch that ended unfinished is taken up again on a later pass
                for (int i = 0; i < 150; i++) {
                    diagnostics = service.process(command("diagnostics", null));
                    if (Integer.parseInt(JDOMUtil.ref(diagnostics, "//queue[@name='reports']/dataFilesFound", "0")) >= 2) {
                        break;
                    }
                    Thread.sleep(200);
                }
                results.add("found " + JDOMUtil.ref(diagnostics, "//queue[@name='reports']/dataFilesFound", "0") + " times");
                // the service's token, which the processor gets from the licensed OAuth service, names no user
                results.add(JDOMUtil.ref(diagnostics, "//queue[@name='reports']/errors/error[1]", "")
                        .contains("WebAuthorizationException: User cannot be null") ? "refused: no user" : "not refused");
                results.add("transforms " + JDOMUtil.ref(diagnostics, "//queue[@name='reports']/transformsStarted", ""));
                results.add(result(service, "stop", null));
                shadow.stop();
                results.add(Files.exists(batch) ? "batch kept" : "batch gone");
                return results;
            });
        }

        private static String result(ContentIntakeService service, String name, Element config) throws Exception {
            Document answer = service.process(command(name, config));
            return (name + ": " + JDOMUtil.ref(answer, "/service/" + name + "/status", "") + " "
                    + JDOMUtil.ref(answer, "/service/" + name + "/problem", "")).trim();
        }

        private static Document command(String name, Element config) {
            Element command = new Element(name);
            if (config != null) {
                command.addContent(config);
            }
            if ("start".equals(name)) {
                command.setAttribute("mode", "readWrite");
            }
            return new Document(new Element("service").addContent(command));
        }
    }
}
