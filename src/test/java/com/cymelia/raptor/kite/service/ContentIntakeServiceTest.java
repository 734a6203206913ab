package com.cymelia.raptor.kite.service;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The content intake (Kolvir) service as KVServiceProcessor drives it: injected by the web
 * application's injector, then sent its commands as documents.
 */
public class ContentIntakeServiceTest {

    @Test
    public void checksQueuesAndStartsOnlyWhenTheyAreValid() throws Exception {
        List<String> results = IsolatedWebApp.run(Commands.class);
        assertEquals(Arrays.asList(
                "getInitialConfig: <service><queues /></service>",
                "checkConfig: false Queue fax names an unknown uploader class fax",
                "checkConfig: false The watch folder /nonexistent/kite does not exist or is not a folder.",
                "checkConfig: false The transformation file nothing.xsl cannot be found.",
                "start: true",
                "diagnostics: true",
                "runCommand: false Illegal Request",
                "stop: true"), results);
    }

    public static class Commands implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                ContentIntakeService service = new ContentIntakeService();
                injector.injectMembers(service);
                Path watch = Files.createDirectories(home.resolve("watch"));
                Path transform = Files.write(home.resolve("metadata.xsl"), "<x/>".getBytes("UTF-8"));
                List<String> results = new ArrayList<String>();
                // as from the administration pages: a request's locale and shadow session
                ThreadLocaleProvider locale = injector.getInstance(ThreadLocaleProvider.class);
                Locale previous = locale.enter(Locale.ENGLISH);
                ShadowSessionImpl session = injector.getInstance(ShadowSessionImplFactory.class).associate();
                try {
                Document initial = service.process(command("getInitialConfig", null));
                results.add("getInitialConfig: " + JDOMUtil.jdomToString(initial).replaceAll("<\\?xml.*\\?>\\s*", "").trim());
                results.add(result(service, command("checkConfig", queue("fax", watch.toString(), transform.toString()))));
                results.add(result(service, command("checkConfig", queue("csv", "/nonexistent/kite", transform.toString()))));
                results.add(result(service, command("checkConfig", queue("csv", watch.toString(), "nothing.xsl"))));
                Document start = command("start", queue("csv", watch.toString(), transform.toString()));
                start.getRootElement().getChild("start").setAttribute("mode", "readOnly");
                results.add(result(service, start));
                results.add(result(service, command("diagnostics", null)));
                results.add(result(service, command("runCommand", null)));
                results.add(result(service, command("stop", null)));
                } finally {
                    session.dissociate();
                    locale.exit(previous);
                }
                return results;
            });
        }

        private static String result(ContentIntakeService service, Document command) throws Exception {
            String name = command.getRootElement().getChildren().get(0) instanceof Element
                    ? ((Element) command.getRootElement().getChildren().get(0)).getName() : "";
            Document answer = service.process(command);
            String problem = JDOMUtil.ref(answer, "/service/" + name + "/problem", "");
            return (name + ": " + JDOMUtil.ref(answer, "/service/" + name + "/status", "") + " " + problem).trim();
        }

        private static Element queue(String uploader, String watchFolder, String transform) {
            Element queue = new Element("queue").setAttribute("name", uploader).setAttribute("class", uploader)
                    .setAttribute("threads", "1")
                    .addContent(new Element("watchFolder").setText(watchFolder))
                    .addContent(new Element("transformationFilePath").setText(transform));
            return new Element("config").addContent(
                    new Element("service").addContent(new Element("queues").addContent(queue)));
        }

        private static Document command(String name, Element config) {
            Element command = new Element(name);
            if (config != null) {
                command.addContent(config);
            }
            return new Document(new Element("service").addContent(command));
        }
    }
}
