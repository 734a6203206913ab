/*
 * Feeds two empty lines to askQuestionPassword through a replaced System.in and captures
 * System.out. It expects the current value abc back, and a prompt that masks the value with eight
 * asterisks rather than one per character.
 */
package com.cymelia.docushare.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineUtilsTest {

    /** Enter twice keeps the current password, and the prompt does not tell its length. */
    @Test
    public void passwordPromptKeepsTheCurrentValueAndHidesItsLength() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The original streams are put back in finally, so a failed call does not leave later
        // tests reading and writing the fakes.
        try {
            System.setIn(new ByteArrayInputStream("\n\n".getBytes("UTF-8")));
            System.setOut(new PrintStream(shown, true, "UTF-8"));
            assertEquals("abc", CommandLineUtils.askQuestionPassword("Database password", "abc"));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("Database password [********] ? "));
    }
}
