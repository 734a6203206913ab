package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search engine's setup tools on the engine's install folder beside the install's bin, with its
 * servers stopped: a single command of idoltool and a command file run by idolsetup each set the
 * language of the content server's configuration.
 */
public class IdolToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void setTheLanguageOfTheContentServer() throws Exception {
        File home = folder.getRoot();
        File bin = folder.newFolder("bin");
        File idol = new File(home, "IDOLServer/IDOL");
        new File(idol, "content").mkdirs();
        File cfg = new File(idol, "AutonomyIDOLServer.cfg");
        // The file starts as englishUTF8 with UTF8 encoding, so each assertion below can pass only
        // if a tool rewrote it.
        Files.write(cfg.toPath(), "[LanguageTypes]\nDefaultLanguageType=englishUTF8\nDefaultEncoding=UTF8\n".getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("src/main/home/config/log4j.config").toPath(), new File(folder.newFolder("config"), "log4j.config").toPath());
        List<String> jvm = Collections.singletonList("-Dcom.cymelia.docushare.install=" + home);

        // The command is setlanguage followed by the language type and the encoding, given after
        // -s.
        JavaRun.Result tool = JavaRun.run(bin, null, jvm, IdolTool.class.getName(), "-s", "setlanguage", "frenchUTF8", "UTF8");
        String text = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
        // The message joins the tool's output and the file text, so a failure shows both.
        assertTrue(tool.output + text, text.contains("DefaultLanguageType=frenchUTF8"));

        // The setup file has a // comment line and one command line. It is written to config under
        // the install and passed to idolsetup by its bare name.
        Files.write(new File(home, "config/idol.setup").toPath(), "// language\nsetlanguage germanUTF8 UTF8\n".getBytes(StandardCharsets.UTF_8));
        JavaRun.Result setup = JavaRun.run(bin, null, jvm, IdolSetup.class.getName(), "idol.setup");
        text = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
        assertTrue(setup.output + text, text.contains("DefaultLanguageType=germanUTF8") && setup.output.contains("Done."));
    }
}
