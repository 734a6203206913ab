/*
 * Stand-in for com.zalbetra.workflow.util.Rendering, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.util;

import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws a workflow as a picture: a box per task at the task's location, with lines from each task
 * to its children and from its predecessors.
 */
public final class Rendering {

    private static final int BOX_WIDTH = 120;
    private static final int BOX_HEIGHT = 30;
    private static final int MARGIN = 20;

    private Rendering() {
    }

    public static void exportWorkflowAsJPG(Workflow wf, File output) throws IOException {
        List<Task> tasks = wf.taskList();
        int width = BOX_WIDTH + 2 * MARGIN;
        int height = BOX_HEIGHT + 2 * MARGIN;
        for (Task t : tasks) {
            Point p = t.getLocation();
            width = Math.max(width, p.x + BOX_WIDTH + 2 * MARGIN);
            height = Math.max(height, p.y + BOX_HEIGHT + 2 * MARGIN);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        for (Task t : tasks) {
            Point from = centre(t);
            for (Iterator i = t.getChildren(); i.hasNext();) {
                Point to = centre((Task) i.next());
                g.drawLine(from.x, from.y, to.x, to.y);
            }
            for (Iterator i = t.getPredecessors(); i.hasNext();) {
                Point to = centre((Task) i.next());
                g.drawLine(to.x, to.y, from.x, from.y);
            }
        }
        for (Task t : tasks) {
            Point p = t.getLocation();
            int x = p.x + MARGIN;
            int y = p.y + MARGIN;
            g.setColor(new Color(230, 236, 250));
            g.fillRect(x, y, BOX_WIDTH, BOX_HEIGHT);
            g.setColor(Color.BLACK);
            g.drawRect(x, y, BOX_WIDTH, BOX_HEIGHT);
            g.drawString(t.getName(), x + 5, y + BOX_HEIGHT / 2 + 5);
        }
        g.dispose();
        if (!ImageIO.write(image, "jpg", output)) {
            throw new IOException("No JPEG writer available");
        }
    }

    private static Point centre(Task t) {
        Point p = t.getLocation();
        return new Point(p.x + MARGIN + BOX_WIDTH / 2, p.y + MARGIN + BOX_HEIGHT / 2);
    }
}
