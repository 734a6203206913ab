package com.cymelia.docushare;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/** A temporary file handed to a content element is removed when the element is destroyed. */
public class FileContentElementTest {

    @Test
    public void destroyDeletesATemporaryFileThatWasNeverOpened() throws Exception {
        File f = File.createTempFile("content", ".txt");
        // Removes the file at exit if destroy leaves it behind.
        f.deleteOnExit();

        // true marks the file as temporary. It is destroyed without ever being opened.
        new FileContentElement(f.getPath(), true).destroy();

        assertFalse(f.exists());
    }
}
