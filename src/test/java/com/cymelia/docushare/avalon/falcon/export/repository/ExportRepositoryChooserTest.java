/*
 * Builds export configurations as JDOM preference documents, loads them into the injector's
 * ExportRepositoryConfig inside an associated session, and asks ExportRepositoryChooser for
 * repositories by location name. One test records, in order, the class and path of a directory
 * location, the status and message for a tape-type location and for an unknown name, and the
 * result of exporting a handle into the directory. The other test sets different configurations in
 * two nested sessions and expects a chooser obtained in the first to answer from the first one's
 * configuration.
 */
package com.cymelia.docushare.avalon.falcon.export.repository;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.avalon.falcon.export.bean.ExportDirectoryBean;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * Export as the Export resource runs it: the site's export locations are loaded into the session's
 * ExportRepositoryConfig, and the chooser hands out the repository of the location's type.
 */
public class ExportRepositoryChooserTest {

    @Test
    public void choosesTheRepositoryOfTheConfiguredLocation() throws Exception {
        // Choose enters the English locale, so these messages are the English ones. A configured
        // tape location and an unknown name both give the same 400 message.
        assertEquals(Arrays.asList(
                "ExportLocalDirectory /srv/export",
                "400 No export location named tape is configured.",
                "400 No export location named nowhere is configured.",
                "400 The object could not be written to the folder /srv/export."), IsolatedWebApp.run(Choose.class));
    }

    @Test
    public void eachRequestChoosesFromItsOwnSiteConfiguration() throws Exception {
        // /srv/a shows that setting /srv/b in the second session did not change what a chooser
        // obtained in the first session resolves.
        assertEquals("/srv/a", IsolatedWebApp.run(TwoSites.class));
    }

    public static class TwoSites implements Callable<String> {
        @Override
        public String call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                ShadowSessionImplFactory sessions = injector.getInstance(ShadowSessionImplFactory.class);
                // Each associate is paired with a dissociate in a finally block, in reverse order,
                // so the second session is gone before the chooser is asked and the first is
                // removed last.
                ShadowSessionImpl first = sessions.associate();
                try {
                    injector.getInstance(ExportRepositoryConfig.class).setConfig(site("/srv/a"));
                    ExportRepositoryChooser chooser = injector.getInstance(ExportRepositoryChooser.class);
                    ShadowSessionImpl second = sessions.associate();
                    try {
                        injector.getInstance(ExportRepositoryConfig.class).setConfig(site("/srv/b"));
                    } finally {
                        second.dissociate();
                    }
                    return ((ExportDirectoryBean) chooser.getExportRepository("archive").getExportRepositoryBean()).getPath();
                } finally {
                    first.dissociate();
                }
            });
        }

        /**
         * Builds a preferences document with one directory location named archive at the given
         * path, reusing Choose.target for the name and type elements.
         */
        private static Document site(String path) {
            return new Document(new Element("preferences").addContent(new Element("exportConfigTargets")
                    .addContent(Choose.target("archive", "directory").addContent(
                            new Element("basicConfig").addContent(new Element("path").setText(path))))));
        }
    }

    public static class Choose implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                ThreadLocaleProvider locale = injector.getInstance(ThreadLocaleProvider.class);
                // enter returns the locale it replaced, and exit restores it in the finally block
                // after the session is dissociated.
                Locale previous = locale.enter(Locale.ENGLISH);
                ShadowSessionImpl session = injector.getInstance(ShadowSessionImplFactory.class).associate();
                try {
                    // archive is a directory location with a basicConfig path, while tape has only
                    // a name and a type.
                    Element targets = new Element("exportConfigTargets")
                            .addContent(target("archive", "directory").addContent(
                                    new Element("basicConfig").addContent(new Element("path").setText("/srv/export"))))
                            .addContent(target("tape", "tape"));
                    injector.getInstance(ExportRepositoryConfig.class)
                            .setConfig(new Document(new Element("preferences").addContent(targets)));
                    ExportRepositoryChooser chooser = injector.getInstance(ExportRepositoryChooser.class);

                    List<String> results = new ArrayList<String>();
                    ExportRepository archive = chooser.getExportRepository("archive");
                    results.add(archive.getClass().getSimpleName() + " "
                            + ((ExportDirectoryBean) archive.getExportRepositoryBean()).getPath());
                    // Each name either yields a repository, recorded as chosen, or a
                    // WebUserException, recorded as its status code and friendly message.
                    for (String name : new String[] {"tape", "nowhere"}) {
                        try {
                            chooser.getExportRepository(name);
                            results.add("chosen " + name);
                        } catch (WebUserException e) {
                            results.add(e.getStatus().getCode() + " " + e.getFriendlyMessage());
                        }
                    }
                    try {
                        // The expected list wants exporting Document-404 to fail with a 400 saying
                        // the object could not be written to the folder.
                        archive.export("Document-404");
                        results.add("exported");
                    } catch (WebUserException e) {
                        results.add(e.getStatus().getCode() + " " + e.getFriendlyMessage());
                    }
                    return results;
                } finally {
                    session.dissociate();
                    locale.exit(previous);
                }
            });
        }

        private static Element target(String name, String type) {
            return new Element("exportConfigTarget")
                    .addContent(new Element("name").setText(name))
                    .addContent(new Element("type").setText(type));
        }
    }
}
