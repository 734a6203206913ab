/*
 * Runs dsimport as its own Java process with a temporary install folder, to check its help and its
 * option parsing, and also calls DSCommand.confirm directly on a replaced standard input. setUp
 * builds a config folder holding the shipped logging configuration, a logs folder, and the -D
 * install property that points the process at them. tearDown deletes the folder again. Each bad
 * option is refused with exit code 1 while the arguments are read, before any server is needed.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A sub-command of the command-line tool (dsimport) started as the launch scripts start it, with
 * the install's logging configuration: its help, and the refusal of bad options before any
 * server is reached.
 */
public class DSCommandTest {

    private File home;
    private List<String> jvm;

    @Before
    public void setUp() throws Exception {
        // A new install folder for each test, with the shipped logging configuration copied under
        // config so the process finds it there.
        home = Files.createTempDirectory("dscommand").toFile();
        new File(home, "config").mkdirs();
        new File(home, "logs").mkdirs();
        Files.copy(new File("src/main/home/config/log4j.config").toPath(), new File(home, "config/log4j.config").toPath());
        jvm = Collections.singletonList("-Dcom.cymelia.docushare.install=" + home);
    }

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    private JavaRun.Result dsimport(String... args) throws Exception {
        return JavaRun.run(home, null, jvm, DSImport.class.getName(), args);
    }

    /**
     * The timeout stops a confirm that blocks on a read. The input holds an empty line, then "y",
     * then nothing, so the three calls see an empty answer, a yes and end of input.
     */
    @Test(timeout = 10000)
    public void anEmptyAnswerDeclinesAndLeavesTheNextLine() throws Exception {
        // System.in is global to the JVM, so the original is kept and put back in finally.
        InputStream in = System.in;
        try {
            System.setIn(new ByteArrayInputStream("\ny\n".getBytes(StandardCharsets.US_ASCII)));
            assertFalse(DSCommand.confirm(""));
            assertTrue(DSCommand.confirm(""));
            assertFalse(DSCommand.confirm(""));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void printsHelpAndRefusesBadOptions() throws Exception {
        // -h prints the help text and exits 0.
        JavaRun.Result help = dsimport("dsimport", "-h");
        assertEquals(help.output, 0, help.exitCode);
        assertTrue(help.output, help.output.contains("Add the objects as new objects."));

        // Each bad case exits 1: an unknown option is echoed, an option missing its value is
        // named, and an unknown log level is quoted.
        JavaRun.Result unknown = dsimport("dsimport", "-x", "add", "data.xml");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.output, unknown.output.contains("Error: -x"));

        JavaRun.Result noValue = dsimport("dsimport", "-d");
        assertEquals(1, noValue.exitCode);
        assertTrue(noValue.output, noValue.output.contains("Please specify option value for -d"));

        JavaRun.Result level = dsimport("dsimport", "-l", "loud", "add", "data.xml");
        assertEquals(1, level.exitCode);
        assertTrue(level.output, level.output.contains("Invalid log level: loud"));
    }
}
