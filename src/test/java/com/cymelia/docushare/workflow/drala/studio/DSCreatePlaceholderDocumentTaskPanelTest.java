/*
 * Checks that the placeholder document task's editor panel carries the task's title attribute both
 * ways. Text typed into the panel's title field is written to the task by saveAll, and a title
 * already stored on the task shows in the field of a newly built panel. Each test makes a fresh
 * workflow, takes its task by the workflow's ID, and finds the title field by its position in the
 * panel's component tree.
 */
package com.cymelia.docushare.workflow.drala.studio;

import static org.junit.Assert.assertEquals;

import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;

import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

/** The task editor panel of a placeholder document task. */
public class DSCreatePlaceholderDocumentTaskPanelTest {

    private static Task newTask() {
        Workflow wf = WorkflowManager.createWorkflow("Placeholder", null, null, null);
        // The task is looked up by the new workflow's ID, so each test works on a task of its own.
        return WorkflowManager.getTask(wf.getId());
    }

    /** The title field, the text field of the panel's second row. */
    private static JTextField titleField(DSCreatePlaceholderDocumentTaskPanel panel) {
        // Both the casts and the indexes depend on the panel's layout: if it changes, a
        // ClassCastException or ArrayIndexOutOfBoundsException fails the test before any assertion
        // runs.
        Container row = (Container) panel.getComponent(1);
        return (JTextField) row.getComponent(1);
    }

    @Test
    public void savesTheTitleTyped() throws Exception {
        Task t = newTask();
        DSCreatePlaceholderDocumentTaskPanel panel = new DSCreatePlaceholderDocumentTaskPanel(t.getId(), null, null, "Placeholder");
        titleField(panel).setText("Minutes");

        panel.saveAll();

        assertEquals("Minutes", t.retrieveAttribute("title"));
    }

    @Test
    public void showsTheTitleSaved() throws Exception {
        Task t = newTask();
        // The title is stored before the panel is constructed, and no reload is called afterwards,
        // so the field's text has to come from the panel reading the task while it is built.
        t.storeAttribute("title", "Minutes", "java.lang.String");

        DSCreatePlaceholderDocumentTaskPanel panel = new DSCreatePlaceholderDocumentTaskPanel(t.getId(), null, null, "Placeholder");

        assertEquals("Minutes", titleField(panel).getText());
    }
}
