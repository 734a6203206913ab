/*
 * Builds WorkflowApplication objects from application XML files in a per-test temporary folder,
 * checking the display name fallback and that a missing file makes construction fail.
 */
package com.cymelia.docushare.subscription.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Application files of the subscription workflows, read without a locale. */
public class WorkflowApplicationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void anApplicationWithoutDisplayNameShowsItsName() throws Exception {
        File f = dir.newFile("reviewapp.xml");
        try (Writer w = new FileWriter(f)) {
            // The XML carries an ApplicationName but no display name of its own, so getDisplayName
            // must fall back to Review.
            w.write("<Application><ApplicationName>Review</ApplicationName><EventMask>add</EventMask>"
                + "<CreationTransformation><stylesheet/></CreationTransformation>"
                + "<WorkflowTemplate><workflow/></WorkflowTemplate></Application>");
        }
        assertEquals("Review", new WorkflowApplication(f).getDisplayName());
    }

    @Test(expected = RuntimeException.class)
    public void anUnreadableApplicationIsNotBuilt() {
        // No file of this name is ever created in the folder, so the constructor must throw a
        // RuntimeException instead of returning an object.
        new WorkflowApplication(new File(dir.getRoot(), "missingapp.xml"));
    }
}
