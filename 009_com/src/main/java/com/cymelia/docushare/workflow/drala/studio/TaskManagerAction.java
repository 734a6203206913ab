/*
 * Swing action that, when fired, fetches the TaskManager through TaskManager.getTaskManager() and
 * makes it visible; the three-argument constructor sets the action's text and icon.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.gui.taskmanager.TaskManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public final class TaskManagerAction extends AbstractAction
{

	public TaskManagerAction()
	{
	}

	public TaskManagerAction(String text, Icon icon, Studio s)
	{
		super(text, icon);
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		TaskManager taskmanager = TaskManager.getTaskManager();
		taskmanager.setVisible(true);
	}
}
